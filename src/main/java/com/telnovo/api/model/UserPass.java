/*
 * Maps one row of the user_pass table through ORMLite: a pass with its event id, name, nickname
 * and photo, all stored as text columns.
 */
package com.telnovo.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's own pass for an event.
 */
@DatabaseTable(tableName = "user_pass")
public class UserPass {

	/**
	 * Primary key chosen by the caller, not generated by the database, so it has to be set before
	 * the row is created.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String eventId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String photo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
