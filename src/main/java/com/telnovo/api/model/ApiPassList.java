/*
 * A list of guest passes with an updateTs value.
 */
package com.telnovo.api.model;

import java.util.List;

public class ApiPassList {

	private Double updateTs;
	private List<ApiEventPass> apiEventPassList;

	public Double getUpdateTs() {
		return updateTs;
	}

	public List<ApiEventPass> getApiEventPassList() {
		return apiEventPassList;
	}
}
