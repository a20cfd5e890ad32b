// Stand-in for the Facebook SDK 3.x WebDialog (sign-in service's web feed dialog): shown, it completes at once with a new post id for an open session.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {

	private final Session session;
	private final OnCompleteListener listener;

	private WebDialog(Session session, OnCompleteListener listener) {
		this.session = session;
		this.listener = listener;
	}

	/**
	 * Answers the listener at once on the caller's thread and shows nothing, unlike the SDK, which
	 * opens a web view and answers when the user finishes.
	 */
	public void show() {
		if (listener == null) {
			return;
		}
		if (session == null || !session.isOpened()) {
			listener.onComplete(null, new FacebookException("The session is not open"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("post_id", UUID.randomUUID().toString().replace("-", ""));
		listener.onComplete(values, null);
	}

	public interface OnCompleteListener {
		public void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Session session;
		private OnCompleteListener listener;

		/**
		 * The context and parameters are ignored.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, listener);
		}
	}
}
