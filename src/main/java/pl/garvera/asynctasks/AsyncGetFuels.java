/*
 * Fetches the available fuel types with an authenticated GET and passes them to a weakly held
 * callback on the UI thread. doInBackground catches connection, state and server errors and stores
 * them in the ReturnValue instead of throwing. onPostExecute and onCancelled map that value to
 * success, failure or cancellation. setCallback lets a new listener take over a task that is still
 * running.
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
import pl.garvera.connectivity.models.Fuel;

/**
 * 
 * Contacts with the server to load all the available fuels.
 * 
 */
public class AsyncGetFuels extends AsyncTask<Void, Void, ReturnValue<List<Fuel>>> {

	private static final String TAG = AsyncGetFuels.class.getSimpleName();
	private WeakReference<GetFuelsCallback> callback;
	/**
	 * Only forwarded to ConnectionManager; it is not checked here, so a null token reaches the
	 * connection as is.
	 */
	private String authToken;

	/**
	 * 
	 * Default constructor.
	 */
	public AsyncGetFuels(String authToken, GetFuelsCallback getFuelsCallback) {
		this.authToken = authToken;
		this.callback = new WeakReference<AsyncGetFuels.GetFuelsCallback>(getFuelsCallback);
	}

	@Override
	protected ReturnValue<List<Fuel>> doInBackground( Void... params ) {
		ReturnValue<List<Fuel>> ret = new ReturnValue<List<Fuel>>();

		try {
			String sendUrl = "https://fuelstations.example/api/fuel";
			ConnectionManager connection = new ConnectionManager(sendUrl, ConnectionManager.MethodType.GET, this.authToken);
			TypeToken<List<Fuel>> typeToken = new TypeToken<List<Fuel>>() {};
			// The reply is parsed directly as a list with no envelope, so a successful parse is
			// treated as success.
			List<Fuel> fuels = connection.performHTTPConnection(typeToken);
			ret.setResult(fuels);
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
	protected void onPostExecute( ReturnValue<List<Fuel>> result ) {
		if (this.callback.get() != null) {
			if (result == null) {
				this.callback.get().onGetFuelsCancelled();
			} else if (result.isSuccessful()) {
				this.callback.get().onGetFuelsSuccess(result.getResult());
			} else {
				this.callback.get().onGetFuelsFailed(result.getException());
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (this.callback.get() != null) {
			this.callback.get().onGetFuelsCancelled();
		}
	}

	public void setCallback( GetFuelsCallback newCallback ) {
		this.callback = new WeakReference<AsyncGetFuels.GetFuelsCallback>(newCallback);
	}

	public interface GetFuelsCallback {
		public void onGetFuelsSuccess( List<Fuel> fuels );

		public void onGetFuelsFailed( Exception e );

		public void onGetFuelsCancelled();
	}
}
