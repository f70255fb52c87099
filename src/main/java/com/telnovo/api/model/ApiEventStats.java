/*
 * Counts for an event, kept as a serialized blob inside ApiEventInfo.
 */
package com.telnovo.api.model;

import java.io.Serializable;

public class ApiEventStats implements Serializable {

	private int photoCount;
	private int passCount;
	private int unseenCount;

	public int getPhotoCount() {
		return photoCount;
	}

	public int getPassCount() {
		return passCount;
	}

	public int getUnseenCount() {
		return unseenCount;
	}
}
