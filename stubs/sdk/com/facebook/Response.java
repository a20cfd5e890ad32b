// Stand-in for the Facebook SDK 3.x Response (sign-in service's Graph answer): the new object's id or an error.
package com.facebook;

public class Response {

	private final String id;
	private final FacebookRequestError error;

	Response(String id, FacebookRequestError error) {
		this.id = id;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "Response{id=" + id + ", error=" + error + "}";
	}
}
