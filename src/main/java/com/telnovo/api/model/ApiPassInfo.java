/*
 * Name, nickname and photo of a pass, as the API returns them.
 */
package com.telnovo.api.model;

public class ApiPassInfo {

	private String name;
	private String nickname;
	private String photo;

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}
}
