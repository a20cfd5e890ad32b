// Stand-in for the Facebook SDK 3.x Request (sign-in service's Graph call): answers from the session's state, without the network.
package com.facebook;

import android.os.Bundle;

public class Request {

	private final Session session;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/**
	 * An open session is needed, and a post needs the publish_actions permission (error 200
	 * otherwise, as the Graph API answers).
	 */
	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(new FacebookRequestError(190, "OAuthException", "An active access token must be used"));
		}
		if (httpMethod == HttpMethod.POST && !session.getPermissions().contains("publish_actions")) {
			return new Response(new FacebookRequestError(200, "OAuthException",
					"The user hasn't authorized the application to perform this action"));
		}
		return new Response(null);
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	public interface Callback {
		public void onCompleted(Response response);
	}
}
