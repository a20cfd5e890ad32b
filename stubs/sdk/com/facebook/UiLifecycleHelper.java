// Stand-in for the Facebook SDK 3.x UiLifecycleHelper (sign-in service): keeps an activity's session callback on the active session while it is resumed, and hands share dialog results to the caller.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;
	private Session attachedSession;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		attachedSession = Session.getActiveSession();
		if (attachedSession != null) {
			attachedSession.addCallback(callback);
		}
	}

	public void onPause() {
		if (attachedSession != null) {
			attachedSession.removeCallback(callback);
			attachedSession = null;
		}
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/**
	 * A result for the tracked share dialog completes it: RESULT_OK with the result's extras, any
	 * other result code as cancelled. Other results are not the helper's.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		Bundle extras = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();
		if (dialogCallback == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			dialogCallback.onComplete(call, extras);
		} else {
			dialogCallback.onError(call, new FacebookOperationCanceledException("Share canceled by the user"), extras);
		}
	}
}
