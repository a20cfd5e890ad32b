/*
 * Adds or removes a station from the user's favourites on the server, off the UI thread, and
 * reports the outcome to a weakly held callback. The constructor snapshots the station's id and
 * favourite flag. doInBackground uses that flag to choose between DELETE and POST, and turns a
 * reply that reports failure into a WsException. Transport, state and server errors are all caught
 * and stored in the ReturnValue instead of thrown. onPostExecute then routes that value to the
 * matching callback method on the UI thread.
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
import pl.garvera.connectivity.models.AddDeleteFavourite;
import pl.garvera.connectivity.models.Station;
import pl.garvera.connectivity.models.UploadStationOrPriceResponse;
import pl.garvera.enums.ErrorCode;

/**
 * 
 * Asynchronic wrapper for adding or removing station to favorites.
 * 
 */
public class AsyncAddToFavourite extends AsyncTask<Void, Void, ReturnValue<Void>> {

	private final static String TAG = AsyncAddToFavourite.class.getSimpleName();

	private long stationId;
	/**
	 * Captured once at construction. It decides both which request is sent and which new state is
	 * reported on success, so later changes to the Station object do not affect a running task.
	 */
	private boolean isFavourite;
	private String authToken;
	/**
	 * Held weakly so a pending task does not keep a closed screen alive. Every use checks get()
	 * for null, and the result is silently dropped if the listener has been collected.
	 */
	private WeakReference<AddToFavouriteCallback> callback;

	/**
	 * 
	 * Default constructor.
	 * 
	 * @param station
	 *            Reference to the station for which to add or remove from
	 *            favorites
	 */
	public AsyncAddToFavourite( String authToken, Station station, AddToFavouriteCallback callback ) {
		// Only the id and flag are copied, so the task keeps no reference to the Station itself.
		this.authToken = authToken;
		this.isFavourite = station.isFavourite();
		this.stationId = station.getId();
		this.callback = new WeakReference<AsyncAddToFavourite.AddToFavouriteCallback>(callback);
	}

	@Override
	protected ReturnValue<Void> doInBackground( Void... params ) {
		ReturnValue<Void> ret = new ReturnValue<Void>();
		String sendUrl = "https://fuelstations.example/api/favourite";
		String request = null;
		ConnectionManager.MethodType method;
		// A station that is already a favourite is removed with DELETE and its id in the path,
		// with no body; for example, id 42 gives ".../favourite/42". Otherwise the id is sent with
		// POST as a JSON body.
		if (this.isFavourite) {
			method = ConnectionManager.MethodType.DELETE;
			sendUrl += "/" + this.stationId;
		} else {
			method = ConnectionManager.MethodType.POST;
			AddDeleteFavourite addDeleteFavourite = new AddDeleteFavourite();
			addDeleteFavourite.setStation_id(this.stationId);
			request = JSONConverter.getInstance().toJson(addDeleteFavourite);
		}
		try {
			ConnectionManager connection = new ConnectionManager(sendUrl, method, this.authToken, request);
			TypeToken<UploadStationOrPriceResponse> typeToken = new TypeToken<UploadStationOrPriceResponse>() {};
			UploadStationOrPriceResponse response = connection.performHTTPConnection(typeToken);
			// A parsed reply can still report failure. Rethrowing it as WsException sends it to
			// the same catch path as transport errors, carrying the server's code and message.
			if ( !response.isSuccess() ) {
				AbstractResponse.Error error = response.getError();
				throw new WsException(ErrorCode.valueOf(error.getError_code()), "" + error.getError_code() + "; " + error.getMessage());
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

	@Override
	protected void onPostExecute( ReturnValue<Void> result ) {
		if (this.callback.get() != null) {
			if (result == null) {
				this.callback.get().onAddToFavouriteCancelled();
			} else if (result.isSuccessful()) {
				// Success means the flag flipped, so the reported state is the negation of the
				// captured one: a station that was a favourite reports false.
				this.callback.get().onAddToFavouriteSuccess(!this.isFavourite);
			} else if (result.isWSException()) {
				this.callback.get().onWSException(result.getWsException());
			} else {
				this.callback.get().onAddToFavouriteFailed(result.getException());
			}
		}
	}

	/**
	 * Android calls this instead of onPostExecute once the task is cancelled, so the callback
	 * learns of cancellation here.
	 */
	@Override
	protected void onCancelled() {
		if (this.callback.get() != null) {
			this.callback.get().onAddToFavouriteCancelled();
		}
	}

	/**
	 * Lets a recreated screen reattach to a task that is still running. Later callbacks go to the
	 * new listener only.
	 */
	public void setCallback( AddToFavouriteCallback newCallback ) {
		this.callback = new WeakReference<AsyncAddToFavourite.AddToFavouriteCallback>(newCallback);
	}

	public interface AddToFavouriteCallback extends WebApiCallback {
		public void onAddToFavouriteSuccess( boolean isFavourite );

		public void onAddToFavouriteFailed( Exception e );

		public void onAddToFavouriteCancelled();
	}
}
