/* Stand-in for the Weibo SDK's request runner: it reaches no server. On a background thread it
 * checks the request (access token, status text, the picture file for an upload) and answers
 * through the listener: onComplete with the post it made, onError or onIOException when a check
 * fails. */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;
import java.io.FileNotFoundException;

public class AsyncWeiboRunner {

	public static void request(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				String token = params.getValue("access_token");
				String status = params.getValue("status");
				String pic = params.getValue("pic");
				if (token == null || token.length() == 0) {
					listener.onError(new WeiboException("no access_token"));
				} else if (status == null || status.length() == 0) {
					listener.onError(new WeiboException("no status"));
				} else if (url.endsWith("/upload.json") && (pic == null || new File(pic).length() == 0)) {
					listener.onIOException(new FileNotFoundException(pic));
				} else {
					listener.onComplete("{\"text\":\"" + status + "\",\"pic\":\"" + pic + "\",\"size\":"
							+ (pic == null ? 0 : new File(pic).length()) + "}");
				}
			}
		}.start();
	}
}
