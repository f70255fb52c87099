/*
 * An event's information as parsed from the API and kept in the event_info table, one row per
 * event id. Object-valued fields are stored as serialized blobs, which is why ApiLocation and
 * ApiEventStats implement Serializable. TicketActivity carries the moderator flag and stats of an
 * existing row over into a fresh reply before updating.
 */
package com.telnovo.api.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An event's information as the API gives it, stored by its slashless event id.
 */
@DatabaseTable(tableName = "event_info")
public class ApiEventInfo implements Serializable {

	/**
	 * Primary key with no setter, so it is filled only from the API reply or a stored row.
	 */
	@DatabaseField(id = true)
	private String eventId;
	@DatabaseField
	private String code;
	@DatabaseField
	private String name;
	/**
	 * A primitive int, so a missing value reads as 0.
	 */
	@DatabaseField
	private int maxPhotoWidth;
	@DatabaseField
	private String person1;
	@DatabaseField
	private String person2;
	@DatabaseField
	private String date;
	@DatabaseField
	private String theme;
	/**
	 * Stored as one serialized column, so its fields cannot be queried separately.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ApiLocation location;
	@DatabaseField
	private String pass;
	/**
	 * The whole list goes into one serialized column. A null list stays null.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<String> images;
	@DatabaseField
	private String ticket;
	@DatabaseField
	private String titleImage;
	@DatabaseField
	private String liveshow;
	/**
	 * A primitive boolean, so an absent value reads as false.
	 */
	@DatabaseField
	private boolean active;
	/**
	 * Taken over from the stored row when TicketActivity updates an existing event.
	 */
	@DatabaseField
	private boolean moderator;
	/**
	 * Has a setter but no getter here.
	 */
	@DatabaseField
	private String moderatorUrl;
	/**
	 * Serialized into one column. TicketActivity copies it from the stored row so an update keeps
	 * it.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ApiEventStats apiEventStats;

	public String getEventId() {
		return eventId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMaxPhotoWidth() {
		return maxPhotoWidth;
	}

	public void setMaxPhotoWidth(int maxPhotoWidth) {
		this.maxPhotoWidth = maxPhotoWidth;
	}

	public String getPerson1() {
		return person1;
	}

	public void setPerson1(String person1) {
		this.person1 = person1;
	}

	public String getPerson2() {
		return person2;
	}

	public void setPerson2(String person2) {
		this.person2 = person2;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public ApiLocation getLocation() {
		return location;
	}

	public void setLocation(ApiLocation location) {
		this.location = location;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public String getLiveshow() {
		return liveshow;
	}

	public void setLiveshow(String liveshow) {
		this.liveshow = liveshow;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isModerator() {
		return moderator;
	}

	public void setModerator(boolean moderator) {
		this.moderator = moderator;
	}

	public void setModeratorUrl(String moderatorUrl) {
		this.moderatorUrl = moderatorUrl;
	}

	public ApiEventStats getApiEventStats() {
		return apiEventStats;
	}

	public void setApiEventStats(ApiEventStats apiEventStats) {
		this.apiEventStats = apiEventStats;
	}
}
