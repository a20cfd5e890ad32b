/*
 * Posts a share record with the user's auth token on a background thread and wraps the reply data,
 * or the failure, in a ReturnValue. Nothing is passed back: onPostExecute ignores the result, so
 * callers see no outcome of the upload.
 */
package pl.garvera.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import pl.garvera.connectivity.ConnectionManager;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.FacebookShareResponse;

public class AsyncUploadFacebookShare extends
		AsyncTask<Void, Void, ReturnValue<FacebookShareResponse.FacebookShare>> {

	private static final String TAG = AsyncUploadFacebookShare.class
			.getSimpleName();

	private String authToken;

	/**
	 * The token is handed to ConnectionManager as given. This constructor does no null or empty
	 * check.
	 */
	public AsyncUploadFacebookShare(String authToken) {
		this.authToken = authToken;
	}

	/*
	 * Posts the Facebook share to the web service
	 */
	@Override
	protected ReturnValue<FacebookShareResponse.FacebookShare> doInBackground(Void... params) {
		ReturnValue<FacebookShareResponse.FacebookShare> ret = new ReturnValue<FacebookShareResponse.FacebookShare>();

		Log.v(TAG, "Uploading facebook points");

		try {
			String sendUrl = "https://api.stationprices.example/api/user/share";
			ConnectionManager connection = new ConnectionManager(sendUrl,
					ConnectionManager.MethodType.POST, authToken);
			TypeToken<FacebookShareResponse> typeToken = new TypeToken<FacebookShareResponse>() {
			};
			FacebookShareResponse response = connection
					.performHTTPConnection(typeToken);
			// A reply with success false becomes a plain IOException, so isWSException stays false
			// for it.
			if (response.isSuccess()) {
				ret.setResult(response.getData());
			} else {
				ret.setException(new IOException("Database failure"));
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "Connection has to be reastarted");
			ret.setException(e);
		} catch (IOException e) {
			Log.e(TAG, "Connection failed", e);
			ret.setException(e);
		} catch (WsException e) {
			// Only a WsException thrown by the connection fills the WsException slot.
			Log.e(TAG, "WSException", e);
			ret.setWsException(e);
		}

		return ret;
	}

	/**
	 * Left empty, so the ReturnValue built above is discarded when the task finishes.
	 */
	@Override
	protected void onPostExecute(ReturnValue<FacebookShareResponse.FacebookShare> result) {

	}
}
