/* Stand-in for the Weibo SDK (a sign-in and social service that no registry serves): an access
 * token with its expiry time. */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	/** The time, in milliseconds since the epoch, at which the token stops being valid. */
	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
