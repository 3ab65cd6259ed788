/* Stand-in for the andhttp library (not on Maven Central): one name and value of a form post. */
package com.socogame.andhttp.utils;

public class RequestParameter {
	private final String name;
	private final String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
