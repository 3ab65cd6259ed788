/* Stand-in for the Weibo SDK: the error a request reports through RequestListener.onError. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
