/*
 * Geocodes a street and city into an Address through SimpleLocationManager off the UI thread and
 * reports it to a weakly held callback. The constructor requires only the context and callback.
 * doInBackground joins whichever address parts are present into a single query. onPreExecute
 * signals the start, and onPostExecute picks success or failure. Cancellation triggers no
 * callback, because onCancelled is empty.
 */
package pl.garvera.asynctasks;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.garvera.location.SimpleLocationManager;

public class AsyncGetLocation extends AsyncTask<Void, Void, ReturnValue<Address>> {

	private static final String TAG = AsyncGetLocation.class.getName();
	private String street;
	private String city;
	private WeakReference<Context> context;
	private WeakReference<GetLocationCallback> callback;

	/**
	 * Street and city may be null or empty; they are filtered when the query is built, not
	 * rejected here.
	 */
	public AsyncGetLocation(Context context, String street, String city, GetLocationCallback getLocationCallback) throws IllegalArgumentException {
		if(context == null || getLocationCallback == null)
			throw new IllegalArgumentException("Missing context or location callback");
		
		this.city = city;
		this.street = street;
		this.context = new WeakReference<Context>(context);
		this.callback = new WeakReference<GetLocationCallback>(getLocationCallback);
	}

	@Override
	protected ReturnValue<Address> doInBackground(Void... params) {
		ReturnValue<Address> ret = new ReturnValue<Address>();
		// If the Context was collected, no lookup runs and an empty ReturnValue is returned.
		if(this.context.get() != null){
			try{
				// With street "Main 1" and city "Krakow" the query is "Main 1,Krakow". With only
				// the city it is "Krakow" and has no leading comma, because the separator is set
				// only when a street is present. With neither part, the query stays empty.
				String address = "";
				String separator = "";
				if(!TextUtils.isEmpty(this.street)){
					address = this.street;
					separator = ",";
				}
				if(!TextUtils.isEmpty(this.city)){
					address += separator + this.city;
				} 
				
				// Only IOException from the geocoding lookup is caught; it is stored for
				// onPostExecute to report.
				ret.setResult(SimpleLocationManager.getInstance(this.context.get()).getLocationFromAddress(address));
			} catch(IOException e){
				Log.e(TAG, "Couldn't translate address to location");
				ret.setException(e);
			}
		} 
		return ret;
	}

	@Override
	protected void onPreExecute() {
		if (this.callback.get() != null){
			this.callback.get().onGetLocationPreExecute();
		}
	}

	@Override
	protected void onPostExecute( ReturnValue<Address> result ) {
		if(this.callback.get() != null){
			if(result == null){
				this.callback.get().onGetLocationCancelled();
			} else if(result.isSuccessful()){
				this.callback.get().onGetLocationSuccess(result.getResult());
			} else {
				this.callback.get().onGetLocationFailed(result.getException());
			}
		}
	}

	/**
	 * Left empty, so cancelling the task notifies no listener.
	 */
	@Override
	protected void onCancelled() {
	}

	public void setCallback(GetLocationCallback newCallback){
		this.callback = new WeakReference<GetLocationCallback>(newCallback);
	}

	public interface GetLocationCallback{
		public void onGetLocationPreExecute();
		public void onGetLocationSuccess(Address location);
		public void onGetLocationFailed(Exception e);
		public void onGetLocationCancelled();
	}

}
