package requests;

/**
 * Deletes the server's resource at path (relative to the API base URL).
 */
public class RemoteDeleteRequest extends ApiRequest<Object> {

	public RemoteDeleteRequest(String path) {
		super(Object.class, "DELETE", path, null);
	}
}
