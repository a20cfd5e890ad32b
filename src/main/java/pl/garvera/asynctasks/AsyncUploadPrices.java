/*
 * Uploads a list of fuel prices as a JSON array on a background thread, appending an object that
 * carries the device id, and reports the outcome to an UploadPricesCallback. doInBackground
 * records failures in a ReturnValue. onPostExecute then routes a WsException to onWSException and
 * any other failure to onUploadPricesFailed. The callback is held weakly and can be swapped with
 * setCallback.
 */
package pl.garvera.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.garvera.Config;
import pl.garvera.connectivity.ConnectionManager;
import pl.garvera.connectivity.JSONConverter;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.UploadFuel;
import pl.garvera.connectivity.models.UploadStationOrPriceResponse;

/**
 * Background task that uploads prices to server
 *
 */
public class AsyncUploadPrices extends
		AsyncTask<Void, Void, ReturnValue<Void>> {

	private static final String TAG = AsyncUploadPrices.class.getSimpleName();

	private List<UploadFuel> pricesToUpload;
	private String authToken;

	private WeakReference<UploadPricesCallback> callback;

	/**
	 * Extends WebApiCallback so that WsException failures arrive through onWSException rather than
	 * through onUploadPricesFailed.
	 */
	public interface UploadPricesCallback extends WebApiCallback {

		public void onUploadPricesSuccess();

		public void onUploadPricesCancelled();

		public void onUploadPricesFailed(Exception e);
	}

	public AsyncUploadPrices(List<UploadFuel> prices, String authToken,
			UploadPricesCallback callback) {
		pricesToUpload = prices;
		this.authToken = authToken;
		this.callback = new WeakReference<UploadPricesCallback>(callback);
	}

	/*
	 * Posts the prices, with the device id appended, to the web service
	 */
	@Override
	protected ReturnValue<Void> doInBackground(Void... params) {
		ReturnValue<Void> ret = new ReturnValue<Void>();
		try {
			String sendUrl = "https://api.stationprices.example/api/price/create_new";
			// The list is serialized first, then reparsed as a JSONArray so the device id entry
			// can be added.
			String requestJson = JSONConverter.getInstance().toJson(
					pricesToUpload);
			
			
			 
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(requestJson);
				JSONObject android_IdObj = new JSONObject();
				try {
					android_IdObj.put("device_id", Config.android_id);
					// The device entry goes last. For example, a two-price list [{…},{…}] becomes
					// [{…},{…},{"device_id":…}].
					jsonArray.put(android_IdObj);
					requestJson=jsonArray.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			System.out.println("---converted "+jsonArray);	
				
			} catch (JSONException e) {
				// If the string does not parse as an array, requestJson keeps the plain serialized
				// list and is sent without the device id.
				e.printStackTrace();
			}
			
			
			
			
			Log.d(TAG, requestJson);
			
			System.out.println("Request json >> "+requestJson);

			ConnectionManager connection = new ConnectionManager(sendUrl,
					ConnectionManager.MethodType.POST, authToken, requestJson);
			TypeToken<UploadStationOrPriceResponse> typeToken = new TypeToken<UploadStationOrPriceResponse>() {
			};
			// Only exceptions mark a failure here. The content of the reply does not change ret.
			UploadStationOrPriceResponse response = connection
					.performHTTPConnection(typeToken);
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
	 * Callback
	 */
	@Override
	protected void onPostExecute(ReturnValue<Void> result) {
		
		System.out.println("result>.   "+result.toString());
		if (callback.get() != null) {
			if (result == null) {
				callback.get().onUploadPricesCancelled();
			} else if (result.isSuccessful()) {
				callback.get().onUploadPricesSuccess();
			} else if (result.isWSException()) {
				callback.get().onWSException(result.getWsException());
			} else {
				callback.get().onUploadPricesFailed(result.getException());
			}
		}

	}

	@Override
	protected void onCancelled() {
		// Runs in place of onPostExecute when the task was cancelled.
		if (callback.get() != null) {
			callback.get().onUploadPricesCancelled();
		}
	}

	/**
	 * Replaces only the weak reference, so the pending upload reports to the new callback.
	 */
	public void setCallback(UploadPricesCallback newCallback) {
		callback = new WeakReference<UploadPricesCallback>(newCallback);
	}

	

}
