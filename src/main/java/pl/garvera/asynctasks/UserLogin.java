/*
 * Logs in against a URL supplied by the caller on a background thread. It stores the returned auth
 * token under the label "NormalLogin", stores any point values in Preferences, and reports
 * success, cancellation or failure to its own LoginCallback on the UI thread. The integer passed
 * to execute() chooses GET for 0 and POST for any other value. Failures are collected in a
 * ReturnValue instead of being thrown. The callback and the context are held weakly, so the task
 * does not keep them alive.
 */
package pl.garvera.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import pl.garvera.connectivity.ConnectionManager;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.LoginResponse;
import pl.garvera.enums.ErrorCode;
import pl.garvera.enums.PointsValues;
import pl.garvera.utils.Preferences;

/**
 * Background task that logs in user
 * 
 */
public class UserLogin extends AsyncTask<Integer, Void, ReturnValue<Void>> {

	/**
	 * Uses the same log tag as AsyncLogin, so log entries from both tasks carry one tag.
	 */
	private static final String TAG = AsyncLogin.class.getSimpleName();
	private String loginUrl;
	
	

	/**
	 * callback listener class
	 */
	private WeakReference<LoginCallback> callback;
	/**
	 * Held weakly, so the task does not keep the context alive. It may be null by the time the
	 * reply arrives.
	 */
	private WeakReference<Context> context;

	/**
	 * A separate type from AsyncLogin.LoginCallback even though its methods match. Listeners
	 * passed here must implement this one.
	 */
	public interface LoginCallback {

		public void onLoginCallbackSuccess();

		public void onLoginCallbackCancelled();

		public void onLoginCallbackFailed(Exception e);
	}

	public UserLogin(String loginUrl, LoginCallback callback,
			Context context) {
		// Rejects a null or empty URL at construction, before any request is built.
		if (loginUrl == null || loginUrl.length() == 0) {
			System.out.println("facebookToken  "+loginUrl);
			
			throw new IllegalArgumentException("Missing Facebook Token");
		}

		this.loginUrl = loginUrl;
		this.callback = new WeakReference<LoginCallback>(callback);
		this.context = new WeakReference<Context>(context);
	}

	/*
	 * Sends the login request to loginUrl (the full URL) with GET
	 * when the parameter is 0, otherwise with POST
	 */
	@Override
	protected ReturnValue<Void> doInBackground(Integer... params) {
		ReturnValue<Void> ret = new ReturnValue<Void>();

		try {
			ConnectionManager connection;
			// params[0] is unboxed for the comparison, so it must be non-null. No auth token is
			// sent with either method.
			if(params[0]==0){
				connection = new ConnectionManager(loginUrl,
						ConnectionManager.MethodType.GET, null);}
			else
				connection = new ConnectionManager(loginUrl,
					ConnectionManager.MethodType.POST, null);

			TypeToken<LoginResponse> typeToken = new TypeToken<LoginResponse>() {
			};
			LoginResponse response = connection
					.performHTTPConnection(typeToken);
			
			// A reply with success false is wrapped as an INVALID_TOKEN WsException in the plain
			// exception slot. The callback receives it through getException.
			if (!response.isSuccess()) {
				ret.setException(new WsException(ErrorCode.INVALID_TOKEN,
						"Bad request: " + response.isSuccess()));
			} else {
				// If the context was collected, nothing is stored and the login is reported as
				// failed.
				if (context.get() != null) {

					Preferences.getInstance(context.get()).setAuthToken(
							response.getData().getAuth_token(), "NormalLogin");
					if(response.getData().getPoints()!=null){
					System.out.println("----save points >> "
							+ response.getData().getPoints());
					savePointsValues(response.getData().getPoints());
					}

				} else {
					ret.setException(new IllegalStateException(
							"Context became null"));
				}

			}

		} catch (IllegalStateException e) {
			Log.e(TAG, "Connection has to be reastarted");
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

	/*
	 * Stores point values received from the server
	 */
	private void savePointsValues(List<LoginResponse.Points> points) {
		for (LoginResponse.Points p : points) {
			PointsValues value;
			try {
				// valueOf matches constant names exactly and is case-sensitive. An unknown action
				// throws, and that entry is skipped.
				value = PointsValues.valueOf(p.getAction());
			} catch (IllegalArgumentException e) {
				continue; // an action this version of the app does not know
			}
			if (value != null) {
				System.out.println("--point value " + value + "  "
						+ p.getPoints_new());
				// Stores the entry's getPoints_new value under the matched action.
				Preferences.getInstance(context.get()).setPointsValue(value,
						p.getPoints_new());
			}
		}
	}

	/*
	 * Callback
	 */
	@Override
	protected void onPostExecute(ReturnValue<Void> result) {
		if (callback.get() != null) {
			// A null result is reported as a cancellation.
			if (result == null) {
				callback.get().onLoginCallbackCancelled();
			} else if (result.isSuccessful()) {
				callback.get().onLoginCallbackSuccess();
			} else {
				// When a WsException is present, it is passed on in preference to the plain
				// exception.
				callback.get().onLoginCallbackFailed(result.isWSException() ? result.getWsException() : result.getException());
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Runs in place of onPostExecute when the task was cancelled.
		if (callback.get() != null) {
			callback.get().onLoginCallbackCancelled();
		}
	}

	/**
	 * Replaces only the weak reference, so the pending login reports to the new callback.
	 */
	public void setCallback(LoginCallback newCallback) {
		callback = new WeakReference<LoginCallback>(newCallback);
	}
}
