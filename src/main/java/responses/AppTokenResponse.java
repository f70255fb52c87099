/*
 * Reply holding the token; Gson fills the field by reflection, so no setter is needed.
 */
package responses;

public class AppTokenResponse {

	private String token;

	public String getToken() {
		return token;
	}
}
