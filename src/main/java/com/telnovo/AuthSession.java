/*
 * Pairs a token with its ApiUser in two public, mutable fields.
 */
package com.telnovo;

import com.telnovo.api.model.ApiUser;

public final class AuthSession {

	public String token;
	
	public ApiUser user;
	
	public AuthSession (String token, ApiUser user) {
		this.token = token;
		this.user = user;
	}
	
	
}
