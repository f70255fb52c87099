/*
 * A gallery item of an event, kept in event_content and looked up by event id or url. It holds
 * tags, a viewed flag and a deleted mark; only deleted can be changed from outside.
 */
package com.telnovo.api.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo of the event gallery.
 */
@DatabaseTable(tableName = "event_content")
public class EventContent {

	/**
	 * Assigned by the database on insert, and excluded from serialization by transient.
	 */
	@DatabaseField(generatedId = true)
	private transient int dbId;
	@DatabaseField(index = true)
	private String eventId;
	/**
	 * Indexed so a row can be found by its url.
	 */
	@DatabaseField(index = true)
	private String url;
	/**
	 * The list is stored as one serialized column.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<String> tags;
	@DatabaseField
	private boolean vista;
	@DatabaseField
	private boolean deleted;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller reach this object.
	 */
	public List<String> getTags() {
		return tags;
	}

	public boolean isVista() {
		return vista;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Only flags the row; the row stays until it is deleted from the table.
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
