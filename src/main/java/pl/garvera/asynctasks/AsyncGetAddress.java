/*
 * Looks up the postal address for a coordinate pair through SimpleLocationManager off the UI
 * thread and hands it to a weakly held callback. The constructor rejects missing inputs up front.
 * onPreExecute signals the start, and onPostExecute chooses between success and failure from the
 * ReturnValue. Cancellation produces no callback, because onCancelled is empty and Android skips
 * onPostExecute after a cancel.
 */
package pl.garvera.asynctasks;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.garvera.location.SimpleLocationManager;

/**
 * 
 * Grab the address of the location.
 * 
 */
public class AsyncGetAddress extends AsyncTask<Void, Void, ReturnValue<Address>> {

	private static final String TAG = AsyncGetAddress.class.getName();
	private LatLng coordinates;
	private WeakReference<Context> context;
	private WeakReference<GetAddressCallback> callback;

	/**
	 * Failing fast here guarantees that doInBackground never sees null coordinates and that a
	 * callback exists when the task starts.
	 */
	public AsyncGetAddress(Context context, LatLng coordinates, GetAddressCallback getAddressCallback) throws IllegalArgumentException {
		if(context == null || getAddressCallback == null)
			throw new IllegalArgumentException("Missing context or location callback");
		
		if(coordinates == null)
			throw new IllegalArgumentException("Missing place coordinates");
		
		this.coordinates = coordinates;
		// The Context is held weakly so the lookup does not keep an Activity alive.
		this.context = new WeakReference<Context>(context);
		this.callback = new WeakReference<GetAddressCallback>(getAddressCallback);
	}

	@Override
	protected ReturnValue<Address> doInBackground(Void... params) {
		ReturnValue<Address> ret = new ReturnValue<Address>();
		// If the Context was collected, no lookup is attempted and the ReturnValue goes back with
		// neither a result nor an exception set.
		if(this.context.get() != null){
			try{
				ret.setResult(SimpleLocationManager.getInstance(this.context.get()).getLocationFromLatLng(this.coordinates));
			} catch(IOException e){
				Log.e(TAG, "Couldn't translate address to location");
				ret.setException(e);
			}
		} 
		return ret;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work, so the listener can show progress.
		if (this.callback.get() != null){
			this.callback.get().onGetAddressPreExecute();
		}
	}

	@Override
	protected void onPostExecute( ReturnValue<Address> result ) {
		if(this.callback.get() != null){
			if(result == null){
				this.callback.get().onGetAddressCancelled();
			} else if(result.isSuccessful()){
				this.callback.get().onGetAddressSuccess(result.getResult());
			} else {
				this.callback.get().onGetAddressFailure(result.getException());
			}
		}
	}

	/**
	 * Left empty, so a cancelled lookup notifies no one.
	 */
	@Override
	protected void onCancelled() {
	}

	/**
	 * Replaces the listener for later callbacks, for example after the screen is recreated.
	 */
	public void setCallback(GetAddressCallback newCallback){
		this.callback = new WeakReference<GetAddressCallback>(newCallback);
	}

	public interface GetAddressCallback{
		public void onGetAddressPreExecute();
		public void onGetAddressSuccess(Address location);
		public void onGetAddressFailure(Exception e);
		public void onGetAddressCancelled();
	}

}
