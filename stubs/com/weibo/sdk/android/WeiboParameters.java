/* Stand-in for the Weibo SDK: the named values of one request. */
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
