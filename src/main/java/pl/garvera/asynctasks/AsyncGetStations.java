/*
 * Loads stations from a URL built by the caller with an authenticated GET and passes them to a
 * weakly held callback. doInBackground unwraps the response envelope and turns a reported failure
 * into a WsException. onPostExecute splits outcomes into success, server error via onWSException,
 * other failure, or cancellation. The forCurrentLocalization flag does not change the request; it
 * is only handed back with the stations.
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
import pl.garvera.connectivity.models.Station;
import pl.garvera.connectivity.models.StationResponse;
import pl.garvera.enums.ErrorCode;

/**
 * 
 * Asynchronic wrapper for loading stations data
 * 
 */
public class AsyncGetStations extends AsyncTask<Void, Void, ReturnValue<List<Station>>> {

	private static final String TAG = AsyncGetStations.class.getSimpleName();
	/**
	 * Supplied whole by the caller, so query parameters such as position or filters are already
	 * encoded in it.
	 */
	private String sendUrl;
	/**
	 * Not used to build the request. It is only echoed back on success so the listener can tell
	 * which kind of query the stations answer.
	 */
	private boolean forCurrentLocalization;
	private WeakReference<GetStationsCallback> callback;
	private String authToken;

	/**
	 * 
	 * Default constructor
	 */
	public AsyncGetStations( String sendUrl, boolean forCurrentLocalization, GetStationsCallback callback, String authToken ) {
		this.sendUrl = sendUrl;
		this.forCurrentLocalization = forCurrentLocalization;
		this.callback = new WeakReference<AsyncGetStations.GetStationsCallback>(callback);
		this.authToken = authToken;
	}

	@Override
	protected ReturnValue<List<Station>> doInBackground( Void... params ) {
		ReturnValue<List<Station>> ret = new ReturnValue<List<Station>>();
		try {
			ConnectionManager connection = new ConnectionManager(this.sendUrl, ConnectionManager.MethodType.GET, this.authToken);
			TypeToken<StationResponse> typeToken = new TypeToken<StationResponse>() {};
			StationResponse response = connection.performHTTPConnection(typeToken);
			// A parsed envelope can still report failure; rethrowing it as WsException routes it
			// to the catch below, which stores it apart from transport errors.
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
		// Runs on the UI thread before the request starts, so the listener can show progress.
		super.onPreExecute();
		if (this.callback.get() != null) {
			this.callback.get().onGetStationsPreExecute();
		}
	}

	@Override
	protected void onPostExecute( ReturnValue<List<Station>> result ) {
		if (this.callback.get() != null) {
			if (result == null) {
				this.callback.get().onGetStationsCancelled();
			} else if (result.isSuccessful()) {
				this.callback.get().onGetStationsSuccess(result.getResult(), this.forCurrentLocalization);
			} else if(result.isWSException()){
				this.callback.get().onWSException(result.getWsException());
			} else 
			{
				this.callback.get().onGetStationsFailed(result.getException());
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (this.callback.get() != null) {
			this.callback.get().onGetStationsCancelled();
		}
	}

	/**
	 * Lets a recreated screen take over a request that is still running.
	 */
	public void setCallback( GetStationsCallback newCallback ) {
		this.callback = new WeakReference<AsyncGetStations.GetStationsCallback>(newCallback);
	}

	public interface GetStationsCallback extends WebApiCallback{
		public void onGetStationsPreExecute();

		public void onGetStationsSuccess( List<Station> stations, boolean forCurrentLocalization );

		public void onGetStationsFailed( Exception e );

		public void onGetStationsCancelled();
	}
}
