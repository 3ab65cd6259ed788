/* Stand-in for the andhttp library (not on Maven Central): why a request failed. */
package com.socogame.andhttp.exception;

public class RequestException extends Exception {
	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
