/*
 * A ticket as parsed from the API. Serializable so it can travel as the "API_TICKET" intent extra.
 */
package com.telnovo.api.model;

import java.io.Serializable;

public class ApiTicket implements Serializable {

	private String ticketToken;
	private String type;
	private String eventId;
	private String admin_url;

	public String getTicketToken() {
		return ticketToken;
	}

	public String getType() {
		return type;
	}

	public String getEventId() {
		return eventId;
	}

	public String getAdmin_url() {
		return admin_url;
	}
}
