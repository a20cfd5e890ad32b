/*
 * Fetches the list of station brands with an unauthenticated GET and delivers it to a weakly held
 * callback. doInBackground stores either the parsed list or the caught error in a ReturnValue.
 * onPostExecute and onCancelled turn that value into a success, failure or cancellation call on
 * the UI thread.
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
import pl.garvera.connectivity.models.StationBrand;

/**
 * 
 * Contacts with the server to load all the available brands.
 * 
 */
public class AsyncGetBrands extends AsyncTask<Void, Void, ReturnValue<List<StationBrand>>> {

	private static final String TAG = AsyncGetBrands.class.getSimpleName();
	/**
	 * Weak so the task does not keep its listener alive; a collected listener means the result is
	 * dropped.
	 */
	private WeakReference<GetBrandsCallback> callback;

	/**
	 * 
	 * Default constructor.
	 */
	public AsyncGetBrands(GetBrandsCallback getBrandsCallback) {
		this.callback = new WeakReference<AsyncGetBrands.GetBrandsCallback>(getBrandsCallback);
	}

	@Override
	protected ReturnValue<List<StationBrand>> doInBackground(Void... params) {
		ReturnValue<List<StationBrand>> ret = new ReturnValue<List<StationBrand>>();
		String sendUrl = "https://fuelstations.example/api/brand";
		try {
			// No auth token is passed, so the brand list is requested anonymously.
			ConnectionManager connection = new ConnectionManager(sendUrl, ConnectionManager.MethodType.GET, null);
			TypeToken<List<StationBrand>> typeToken = new TypeToken<List<StationBrand>>() {};
			// The body is parsed straight into a list through the TypeToken, with no success/error
			// envelope, so there is no isSuccess check here as in the other tasks.
			List<StationBrand> brands = connection.performHTTPConnection(typeToken);
			ret.setResult(brands);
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
	protected void onPostExecute( ReturnValue<List<StationBrand>> result ) {
		if (this.callback.get() != null) {
			if (result == null) {
				this.callback.get().onGetBrandsCancelled();
			} else if (result.isSuccessful()) {
				this.callback.get().onGetBrandsSuccess(result.getResult());
			} else {
				this.callback.get().onGetBrandsFailed(result.getException());
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (this.callback.get() != null) {
			this.callback.get().onGetBrandsCancelled();
		}
	}

	public interface GetBrandsCallback {
		public void onGetBrandsSuccess( List<StationBrand> brands );

		public void onGetBrandsFailed( Exception e );

		public void onGetBrandsCancelled();
	}
}
