/*
 * Adds posting to the user's Facebook feed on top of AbstractActivity, and supplies the session
 * callback that makes the base class create its UiLifecycleHelper. shareOnFacebook needs an open
 * session and checks for the publish_actions permission. If the permission is missing, it stores
 * the bundle and requests the permission, and the session callback later posts the stored bundle.
 * The result of the post goes to analytics, triggers AsyncUploadFacebookShare on success, and is
 * passed to one of three abstract hooks.
 */
package pl.garvera.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import pl.garvera.R;
import pl.garvera.asynctasks.AsyncUploadFacebookShare;
import pl.garvera.utils.Preferences;

public abstract class AbstractFacebookShareActivity extends AbstractActivity {

	protected static final String TAG = AbstractFacebookShareActivity.class.getSimpleName();

	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set only while a permission request is outstanding. It is cleared together with
	 * pendingFacebookData once the deferred post is sent.
	 */
	private boolean pendingFacebookShare;
	private Bundle pendingFacebookData;

	/**
	 * Does nothing unless there is an open active session. With one, the app's stored auth token
	 * is required, or IllegalStateException is thrown.
	 */
	public void shareOnFacebook(Bundle data) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			String authToken = getAuthToken();
			if (authToken == null) {
				throw new IllegalStateException("Missing AUTH TOKEN");
			}

			List<String> permissions = session.getPermissions();
			// For example, session permissions of [public_profile] lack publish_actions, so the
			// share waits for the permission callback instead of posting now.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				pendingFacebookShare = true;
				pendingFacebookData = data;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			} else {
				performFacebookShare(data);
			}
		}
	}

	private void performFacebookShare(Bundle data) {
		Session session = Session.getActiveSession();
		Request request = new Request(session, "me/feed", data, HttpMethod.POST, new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				// Error code 200 takes its own path: the share-on-Facebook preference is switched
				// off and no toast is shown, unlike other errors.
				if (error != null && error.getErrorCode() == 200) {
					// The analytics event name depends on whether the concrete screen is
					// AddPriceActivity.
					if(AbstractFacebookShareActivity.this instanceof AddPriceActivity){
						FlurryAgent.logEvent("event_ceny_fb_brakzgody");
					}
					else{
						FlurryAgent.logEvent("event_dodanie_stacji_fb_brakzgody");
					}
					
					Preferences.getInstance(AbstractFacebookShareActivity.this).setShareOnFB(false);
					onFacebookShareError(error);
				} else if (error != null) {
					Log.e(TAG, "Sharing on FB failed: " + error.toString());
					Toast.makeText(getApplicationContext(), getString(R.string.facebook_share_failed), Toast.LENGTH_SHORT).show();
					onFacebookShareError(error);
				} else {
					if(AbstractFacebookShareActivity.this instanceof AddPriceActivity){
						FlurryAgent.logEvent("event_ceny_fb");
					}
					else{
						FlurryAgent.logEvent("event_dodanie_stacji_fb");
					}

					new AsyncUploadFacebookShare(getAuthToken()).execute();

					onFacebookShareCompleted();
				}
			}
		});
		// The request runs on a background task, so the callback above, and with it the subclass
		// hooks, fires later.
		new RequestAsyncTask(request).execute();
	}

	/**
	 * Returns true for an empty subset. Here the subset is always the one-element PERMISSIONS
	 * list.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		return statusCallback;
	}

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d(TAG, "SessionStatusCallback: " + state + " | " + exception);
			if (session.getPermissions() != null) {
				for (String permission : session.getPermissions()) {
					Log.d(TAG, permission);
				}
			}
			// Called on every session state change. The deferred post fires only when the session
			// is open, a token exists and a share is pending. Both pending fields are reset after
			// the post is queued, so a later state change does not post again.
			if (session.isOpened() && getAuthToken() != null && pendingFacebookShare) {
				if(AbstractFacebookShareActivity.this instanceof AddPriceActivity){
					FlurryAgent.logEvent("event_ceny_fb_zgoda");
				}
				else{
					FlurryAgent.logEvent("event_dodanie_stacji_fb_zgoda");
				}
				
				performFacebookShare(pendingFacebookData);
				pendingFacebookData = null;
				pendingFacebookShare = false;
			} else if (exception != null) {
				Log.w(TAG, "Facebook couldn't log in", exception);
				onFacebookShareFailed(exception);
			}
		}
	}

	protected abstract void onFacebookShareFailed(Exception exception);

	protected abstract void onFacebookShareCompleted();

	protected abstract void onFacebookShareError(FacebookRequestError error);

}
