/*
 * Posts to moderator for one event with no body; the reply is parsed only as a plain Object.
 */
package requests;

public class ModeratorEventRequest extends ApiRequest<Object> {

	public ModeratorEventRequest(String eventId) {
		super(Object.class, "POST", "moderator?eventId=" + encode(eventId), null);
	}
}
