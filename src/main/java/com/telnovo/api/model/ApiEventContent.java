/*
 * An event's gallery items from the API, with an updateTs value.
 */
package com.telnovo.api.model;

import java.util.List;

public class ApiEventContent {

	private Double updateTs;
	private List<EventContent> content;

	public Double getUpdateTs() {
		return updateTs;
	}

	public List<EventContent> getContent() {
		return content;
	}
}
