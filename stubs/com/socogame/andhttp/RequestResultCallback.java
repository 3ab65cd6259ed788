/* Stand-in for the andhttp library (not on Maven Central): how a request answers. */
package com.socogame.andhttp;

public interface RequestResultCallback {
	void onSuccess(Object result);

	void onFail(Exception error);
}
