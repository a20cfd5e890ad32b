// Stand-in for the Facebook SDK 3.x Session (sign-in service): opens with a generated access token for the phone's Facebook user, in memory, without the network.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	/** When set, the next login ends as if the user closed the login screen; a test may set it. */
	public static boolean cancelNextLogin;

	/** The phone's Facebook user, the same on every sign-in; a token names it after its first dot. */
	private static final String USER_ID = "100000000000001";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Makes a new session the active one and, when the login screen is allowed, opens it for read.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	/**
	 * The user signs in at once: the session gets a new token, for the same user each time, and the
	 * requested permissions. The request's callback hears the outcome together with the callbacks
	 * registered on the session.
	 */
	public void openForRead(OpenRequest openRequest) {
		if (cancelNextLogin) {
			cancelNextLogin = false;
			state = SessionState.CLOSED_LOGIN_FAILED;
			notifyCallbacks(openRequest.callback, new FacebookOperationCanceledException("Log in canceled by the user"));
			return;
		}
		accessToken = UUID.randomUUID().toString().replace("-", "") + "." + USER_ID;
		permissions.clear();
		permissions.addAll(openRequest.permissions);
		state = SessionState.OPENED;
		notifyCallbacks(openRequest.callback, null);
	}

	/** The user grants the asked permissions at once; the registered callbacks hear the update. */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		for (String permission : newPermissionsRequest.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		state = SessionState.OPENED_TOKEN_UPDATED;
		notifyCallbacks(null, null);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		state = SessionState.CLOSED;
		notifyCallbacks(null, null);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void notifyCallbacks(StatusCallback requestCallback, Exception exception) {
		List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
		if (requestCallback != null && !listeners.contains(requestCallback)) {
			listeners.add(requestCallback);
		}
		for (StatusCallback callback : listeners) {
			callback.call(this, state, exception);
		}
	}

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
