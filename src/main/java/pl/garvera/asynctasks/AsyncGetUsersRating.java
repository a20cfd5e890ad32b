/*
 * Fetches a user ranking from the server with an unauthenticated GET. UserRatingType chooses which
 * ranking endpoint is queried. doInBackground unwraps the response envelope, turns a reported
 * failure into a WsException, and stores the ratings or the caught error in a ReturnValue.
 * onPostExecute reports the result together with its ranking type, so one listener can serve both
 * rankings. onPreExecute and onCancelled signal the start and the cancellation.
 */
package pl.garvera.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import pl.garvera.connectivity.ConnectionManager;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.AbstractResponse;
import pl.garvera.connectivity.models.UserRating;
import pl.garvera.connectivity.models.UserRatingResponse;
import pl.garvera.enums.ErrorCode;

/**
 * 
 * Async task responsible for fetching user rating from the server. Type of ranking is driven by UserRatingType
 * enum.
 * 
 */
public class AsyncGetUsersRating extends AsyncTask<Void, Void, ReturnValue<List<UserRating>>> {

	/**
	 * Each constant overrides the abstract getUrl, so any new ranking type must supply its own
	 * endpoint before the code compiles.
	 */
	public enum UserRatingType {
		GENERAL {
			@Override
			public String getUrl() {
				return "https://fuelstations.example/api/ranking/index";
			}
		},
		MONTH {
			@Override
			public String getUrl() {
				return "https://fuelstations.example/api/ranking/month";
			}
		};

		public abstract String getUrl();
	}

	/**
	 * Log tag taken from the class name, so it follows a rename.
	 */
	private final static String TAG = AsyncGetUsersRating.class.getSimpleName();
	private WeakReference<GetUsersRatingsCallback> callback;
	private UserRatingType type;

	public AsyncGetUsersRating( UserRatingType type, GetUsersRatingsCallback callback ) {
		// A null type is rejected up front because doInBackground calls getUrl on it without a
		// check.
		if (type == null) {
			throw new IllegalArgumentException("Nie ustawiono typu rankingu");
		}
		this.type = type;
		this.callback = new WeakReference<AsyncGetUsersRating.GetUsersRatingsCallback>(callback);
	}

	@Override
	protected ReturnValue<List<UserRating>> doInBackground( Void... params ) {
		ReturnValue<List<UserRating>> ret = new ReturnValue<List<UserRating>>();
		try {
			// No auth token is passed, so the rankings are requested anonymously.
			ConnectionManager connection = new ConnectionManager(this.type.getUrl(), ConnectionManager.MethodType.GET, null);
			TypeToken<UserRatingResponse> typeToken = new TypeToken<UserRatingResponse>() {};
			UserRatingResponse response = connection.performHTTPConnection(typeToken);
			// The reply is an envelope. A reported failure is rethrown with the server's code and
			// message so it is stored as a WsException.
			if (!response.isSuccess()) {
				AbstractResponse.Error error = response.getError();
				throw new WsException(ErrorCode.valueOf(error.getError_code()), "" + error.getError_code() + "; " + error.getMessage());
			}
			ret.setResult(response.getData());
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

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the request starts. The callback method name is used
		// exactly as the interface declares it.
		if (this.callback.get() != null) {
			this.callback.get().onGetUserdRatingPreExecute();
		}
	}

	@Override
	protected void onPostExecute( ReturnValue<List<UserRating>> result ) {
		if (this.callback.get() != null) {
			if (result == null) {
				this.callback.get().onGetUsersRatingsCancelled();
			} else if (result.isSuccessful()) {
				// The requested type is returned with the list, so a listener that started both
				// GENERAL and MONTH can tell which ranking arrived.
				this.callback.get().onGetUsersRatingsSuccess(this.type, result.getResult());
			} else {
				// Server errors have no branch of their own here, so every failure ends in
				// onGetUsersRatingsFailed.
				this.callback.get().onGetUsersRatingsFailed(result.getException());
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (this.callback.get() != null) {
			this.callback.get().onGetUsersRatingsCancelled();
		}
	}

	/**
	 * Replaces the listener for later callbacks, for example after a screen is recreated while the
	 * task runs.
	 */
	public void setCallback( GetUsersRatingsCallback newCallback ) {
		this.callback = new WeakReference<AsyncGetUsersRating.GetUsersRatingsCallback>(newCallback);
	}

	public interface GetUsersRatingsCallback {
		public void onGetUserdRatingPreExecute();

		public void onGetUsersRatingsSuccess( UserRatingType type, List<UserRating> userRatings );

		public void onGetUsersRatingsFailed( Exception e );

		public void onGetUsersRatingsCancelled();
	}
}
