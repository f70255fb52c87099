/*
 * Posts the given ApiAppToken as JSON to apptoken and parses the reply as an AppTokenResponse.
 */
package requests;

import com.telnovo.api.model.ApiAppToken;

import responses.AppTokenResponse;

public class AppTokenRequest extends ApiRequest<AppTokenResponse> {

	public AppTokenRequest(ApiAppToken appToken) {
		super(AppTokenResponse.class, "POST", "apptoken", appToken);
	}
}
