/*
 * An event the user holds a pass for, in the event table, keyed by the stored event id.
 * TicketActivity creates one per ticket. ImageUploader looks one up by a photo's event id to get
 * the token it sends.
 */
package com.telnovo.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event the user has a pass for; eventId is the stored key (without "/", with the MODERATOR
 * suffix for a moderator pass).
 */
@DatabaseTable(tableName = "event")
public class Event {

	/**
	 * Primary key, so saving another Event with the same id replaces the row.
	 */
	@DatabaseField(id = true)
	private String eventId;
	/**
	 * Sent with each photo upload for this event.
	 */
	@DatabaseField
	private String token;
	/**
	 * Set to false for events added from a ticket in TicketActivity.
	 */
	@DatabaseField
	private boolean moderator;
	@DatabaseField
	private String moderatorUrl;
	/**
	 * Starts at 0.0 rather than null, so a new event has a timestamp of zero until one is stored.
	 */
	@DatabaseField
	private Double updateTs = 0.0d;
	/**
	 * Also starts at 0.0, for the same reason.
	 */
	@DatabaseField
	private Double passUpdateTs = 0.0d;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isModerator() {
		return moderator;
	}

	public void setModerator(boolean moderator) {
		this.moderator = moderator;
	}

	public String getModeratorUrl() {
		return moderatorUrl;
	}

	public void setModeratorUrl(String moderatorUrl) {
		this.moderatorUrl = moderatorUrl;
	}

	public Double getUpdateTs() {
		return updateTs;
	}

	public void setUpdateTs(Double updateTs) {
		this.updateTs = updateTs;
	}

	public Double getPassUpdateTs() {
		return passUpdateTs;
	}

	public void setPassUpdateTs(Double passUpdateTs) {
		this.passUpdateTs = passUpdateTs;
	}
}
