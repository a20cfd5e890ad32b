/*
 * Uploads one station as JSON with the auth token on a background thread and passes the station
 * data from the server to an UploadStationCallback. A reply with success false is turned into a
 * WsException built from the server's error code and message. As a result, server rejections reach
 * onWSException, while connection problems reach onUploadStationFailed. The callback is held
 * weakly and can be replaced with setCallback.
 */
package pl.garvera.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.garvera.connectivity.ConnectionManager;
import pl.garvera.connectivity.JSONConverter;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.AbstractResponse;
import pl.garvera.connectivity.models.Station;
import pl.garvera.connectivity.models.UploadStationOrPriceResponse;
import pl.garvera.enums.ErrorCode;

/**
 * Background task that uploads stations to server
 *
 */
public class AsyncUploadStation extends
		AsyncTask<Void, Void, ReturnValue<Station>> {

	private static final String TAG = AsyncUploadStation.class.getSimpleName();

	private Station stationToUpload;
	private String authToken;

	private WeakReference<UploadStationCallback> callback;

	public interface UploadStationCallback extends WebApiCallback {

		public void onUploadStationSuccess(Station s);

		public void onUploadStationCancelled();

		public void onUploadStationFailed(Exception e);
	}

	public AsyncUploadStation(Station station, String authToken,
			UploadStationCallback callback) {
		stationToUpload = station;
		this.authToken = authToken;
		this.callback = new WeakReference<UploadStationCallback>(callback);
	}

	/*
	 * Posts the station to the web service
	 */
	@Override
	protected ReturnValue<Station> doInBackground(Void... params) {
		ReturnValue<Station> ret = new ReturnValue<Station>();
		String sendUrl = "https://api.stationprices.example/api/station";
		try {

			// The whole station object is serialized and sent as the request body.
			String requestJson = JSONConverter.getInstance().toJson(
					stationToUpload);
			Log.d(TAG, requestJson);

			ConnectionManager connection = new ConnectionManager(sendUrl,
					ConnectionManager.MethodType.POST, authToken, requestJson);
			TypeToken<UploadStationOrPriceResponse> typeToken = new TypeToken<UploadStationOrPriceResponse>() {
			};
			UploadStationOrPriceResponse response = connection
					.performHTTPConnection(typeToken);
			if (response.isSuccess()) {
				// The reply data becomes the Station that onUploadStationSuccess receives.
				ret.setResult(response.getData());
			} else {
				AbstractResponse.Error error = response.getError();
				// The exception carries an ErrorCode derived from the server's code, and a message
				// of the form "code; message".
				throw new WsException(ErrorCode.valueOf(error.getError_code()),
						error.getError_code() + "" + "; " + error.getMessage());
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "Connection has to be reastarted");
			ret.setException(e);
		} catch (IOException e) {
			Log.e(TAG, "Connection failed", e);
			ret.setException(e);
		} catch (WsException e) {
			Log.e(TAG, "WSException", e);
			// Reached both by a connection failure and by the rejection branch above, so both fill
			// the WsException slot.
			ret.setWsException(e);
		}
		return ret;
	}

	/*
	 * Callback
	 */
	@Override
	protected void onPostExecute(ReturnValue<Station> result) {
		if (callback.get() != null) {
			// A null result is reported as a cancellation.
			if (result == null) {
				callback.get().onUploadStationCancelled();
			} else if (result.isSuccessful()) {
				callback.get().onUploadStationSuccess(result.getResult());
			} else if (result.isWSException()) {
				// A WsException goes to the WebApiCallback method, and other exceptions go to
				// onUploadStationFailed.
				callback.get().onWSException(result.getWsException());
			} else {
				callback.get().onUploadStationFailed(result.getException());
			}
		}

	}

	@Override
	protected void onCancelled() {
		// Runs in place of onPostExecute when the task was cancelled.
		if (callback.get() != null) {
			callback.get().onUploadStationCancelled();
		}
	}

	/**
	 * Replaces only the weak reference. A result that arrives later goes to the new callback.
	 */
	public void setCallback(UploadStationCallback newCallback) {
		callback = new WeakReference<UploadStationCallback>(newCallback);
	}


}
