/*
 * A guest pass of an event, stored in event_pass and passed between activities as a Parcelable.
 * The constructor reading the parcel and writeToParcel must list the fields in the same order.
 * copiar overwrites the content of a stored pass while keeping its database row.
 */
package com.telnovo.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A guest pass of an event.
 */
@DatabaseTable(tableName = "event_pass")
public class ApiEventPass implements Parcelable {

	/**
	 * Assigned by the database on insert. transient keeps it out of Java and Gson serialization,
	 * so a parsed pass starts at 0.
	 */
	@DatabaseField(generatedId = true)
	private transient int dbId;
	/**
	 * Indexed for lookups by event.
	 */
	@DatabaseField(index = true)
	private String eventId;
	@DatabaseField
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String photo;
	/**
	 * The array is stored as one serialized column.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private String[] tags;

	public ApiEventPass() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Changing one side alone misreads every
	 * later field.
	 */
	private ApiEventPass(Parcel in) {
		dbId = in.readInt();
		eventId = in.readString();
		id = in.readString();
		name = in.readString();
		nickname = in.readString();
		photo = in.readString();
		tags = in.createStringArray();
	}

	/**
	 * Copies every field of other but the DB identity.
	 */
	public void copiar(ApiEventPass other) {
		// dbId is left alone, so updating this object afterwards writes to its existing row.
		eventId = other.eventId;
		id = other.id;
		name = other.name;
		nickname = other.nickname;
		photo = other.photo;
		// The array is shared with other, not copied.
		tags = other.tags;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public String[] getTags() {
		return tags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// dbId travels in the parcel too, so an unparceled pass keeps its row identity.
		dest.writeInt(dbId);
		dest.writeString(eventId);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(nickname);
		dest.writeString(photo);
		dest.writeStringArray(tags);
	}

	/**
	 * Android rebuilds the pass from a parcel through this field.
	 */
	public static final Parcelable.Creator<ApiEventPass> CREATOR = new Parcelable.Creator<ApiEventPass>() {
		@Override
		public ApiEventPass createFromParcel(Parcel in) {
			return new ApiEventPass(in);
		}

		@Override
		public ApiEventPass[] newArray(int size) {
			return new ApiEventPass[size];
		}
	};
}
