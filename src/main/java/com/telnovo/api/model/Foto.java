/*
 * A photo, either shown in a grid or stored in the foto table as one of the user's own photos.
 * Stored photos start pending and not uploaded, with nextRetry at 0 so the uploader picks them up
 * at once. A successful upload stores remoteUrl and flips pendiente and subida. As a Parcelable,
 * the constructor reading the parcel and writeToParcel must keep the same field order.
 */
package com.telnovo.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo shown in a grid. Stored rows are the user's own photos: url is the local file,
 * remoteUrl the server's once uploaded.
 */
@DatabaseTable(tableName = "foto")
public class Foto implements Parcelable {

	/**
	 * Assigned by the database on insert, and 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Indexed for lookups by this value.
	 */
	@DatabaseField(index = true)
	private String androidId;
	@DatabaseField
	private String url;
	@DatabaseField
	private String remoteUrl;
	@DatabaseField(index = true)
	private String eventId;
	/**
	 * One of the three uploader conditions, together with subida false and a due nextRetry.
	 */
	@DatabaseField
	private boolean pendiente;
	@DatabaseField
	private boolean subida;
	@DatabaseField
	private boolean vista;
	/**
	 * Starts at 0, which is always at or before now, so a new photo is due for upload right away.
	 */
	@DatabaseField
	private Long nextRetry = 0L;

	public Foto() {
	}

	/**
	 * HomeActivity builds one with an empty androidId just to carry a url to the pager.
	 */
	public Foto(String androidId, String url) {
		this.androidId = androidId;
		this.url = url;
	}

	public Foto(String url, boolean vista) {
		this.url = url;
		this.vista = vista;
	}

	/**
	 * Booleans come back as ints, where 1 is true. The reads must keep the order of writeToParcel.
	 */
	private Foto(Parcel in) {
		id = in.readInt();
		androidId = in.readString();
		url = in.readString();
		remoteUrl = in.readString();
		eventId = in.readString();
		pendiente = in.readInt() == 1;
		subida = in.readInt() == 1;
		vista = in.readInt() == 1;
		nextRetry = in.readLong();
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getUrl() {
		return url;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public boolean isPendiente() {
		return pendiente;
	}

	public void setPendiente(boolean pendiente) {
		this.pendiente = pendiente;
	}

	public boolean isSubida() {
		return subida;
	}

	public void setSubida(boolean subida) {
		this.subida = subida;
	}

	public Long getNextRetry() {
		return nextRetry;
	}

	public void setNextRetry(Long nextRetry) {
		this.nextRetry = nextRetry;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(androidId);
		dest.writeString(url);
		dest.writeString(remoteUrl);
		dest.writeString(eventId);
		// Booleans are written as 1 or 0, matching the reads in the parcel constructor.
		dest.writeInt(pendiente ? 1 : 0);
		dest.writeInt(subida ? 1 : 0);
		dest.writeInt(vista ? 1 : 0);
		// nextRetry is unboxed here, so it must not be null when the photo is parceled.
		dest.writeLong(nextRetry);
	}

	/**
	 * Android rebuilds the photo from a parcel through this field, for example for the pager's
	 * "IMAGES" list.
	 */
	public static final Parcelable.Creator<Foto> CREATOR = new Parcelable.Creator<Foto>() {
		@Override
		public Foto createFromParcel(Parcel in) {
			return new Foto(in);
		}

		@Override
		public Foto[] newArray(int size) {
			return new Foto[size];
		}
	};
}
