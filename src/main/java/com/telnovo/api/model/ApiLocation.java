/*
 * An event's place, with a text description.
 */
package com.telnovo.api.model;

import java.io.Serializable;

public class ApiLocation implements Serializable {

	private String desc;

	public String getDesc() {
		return desc;
	}
}
