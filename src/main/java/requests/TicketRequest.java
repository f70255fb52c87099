/*
 * Looks up the ticket for a typed code, URL-encoded into the query.
 */
package requests;

import com.telnovo.api.model.ApiTicket;

public class TicketRequest extends ApiRequest<ApiTicket> {

	public TicketRequest(String code) {
		super(ApiTicket.class, "GET", "ticket?code=" + encode(code), null);
	}
}
