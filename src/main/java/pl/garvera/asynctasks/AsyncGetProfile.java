/*
 * Loads the signed-in user's profile with an authenticated GET and hands the profile to a weakly
 * held callback. The constructor requires a token. doInBackground unwraps the response envelope,
 * turning a reported failure into a WsException, and stores either the profile data or the caught
 * error in a ReturnValue. onPostExecute and onCancelled turn that into success, failure or
 * cancellation calls on the UI thread.
 */
package pl.garvera.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.garvera.connectivity.ConnectionManager;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.AbstractResponse;
import pl.garvera.connectivity.models.ProfileResponse;
import pl.garvera.enums.ErrorCode;

/**
 * 
 * Asynchronic wrapper for loading profile data
 * 
 */
public class AsyncGetProfile extends AsyncTask<Void, Void, ReturnValue<ProfileResponse.Profile>> {

	private static final String TAG = AsyncGetProfile.class.getSimpleName();
	private WeakReference<GetProfileCallback> callback;
	private String authToken;

	/**
	 * A null token is rejected here because the profile endpoint is called with it. A null
	 * callback is allowed: its WeakReference then yields null and every result is dropped.
	 */
	public AsyncGetProfile( String authToken, GetProfileCallback callback ) throws IllegalArgumentException {
		if (authToken == null) {
			throw new IllegalArgumentException("Missing authToken");
		}
		this.authToken = authToken;
		this.callback = new WeakReference<AsyncGetProfile.GetProfileCallback>(callback);
	}

	@Override
	protected ReturnValue<ProfileResponse.Profile> doInBackground( Void... params ) {
		ReturnValue<ProfileResponse.Profile> ret = new ReturnValue<ProfileResponse.Profile>();
		String sendUrl = "https://fuelstations.example/api/user/profile";
		try {
			ConnectionManager connection = new ConnectionManager(sendUrl, ConnectionManager.MethodType.GET, this.authToken);
			TypeToken<ProfileResponse> typeToken = new TypeToken<ProfileResponse>() {};
			ProfileResponse profileResponse = connection.performHTTPConnection(typeToken);
			// The reply is an envelope, so even a parsed response can report failure. Its code and
			// message are rethrown as WsException to reach the shared error path.
			if (!profileResponse.isSuccess()) {
				AbstractResponse.Error error = profileResponse.getError();
				throw new WsException(ErrorCode.valueOf(error.getError_code()), "" + error.getError_code() + "; " + error.getMessage());
			}
			// Only the profile data inside the envelope is returned to the caller.
			ret.setResult(profileResponse.getData());
		} catch (IllegalStateException e) {
			Log.e(TAG, "Connection has to be restarted");
			ret.setException(e);
		} catch (IOException e) {
			Log.e(TAG, "Connection failed", e);
			ret.setException(e);
		} catch (WsException e) {
			Log.e(TAG, "WSException", e);
			ret.setWsException(e);
		}
		return ret;
	}

	@Override
	protected void onPostExecute( ReturnValue<ProfileResponse.Profile> result ) {
		// Runs on the UI thread. Server errors have no branch of their own here, so they end in
		// onGetProfileFailed.
		if (this.callback.get() != null) {
			if (result == null) {
				this.callback.get().onGetProfileCancelled();
			} else if (result.isSuccessful()) {
				this.callback.get().onGetProfileSuccess(result.getResult());
			} else {
				this.callback.get().onGetProfileFailed(result.getException());
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (this.callback.get() != null) {
			this.callback.get().onGetProfileCancelled();
		}
	}

	public interface GetProfileCallback {
		public void onGetProfileSuccess( ProfileResponse.Profile profile );

		public void onGetProfileFailed( Exception e );

		public void onGetProfileCancelled();
	}
}
