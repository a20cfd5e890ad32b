package pl.garvera.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.garvera.fragments.dialogs.AsyncTaskListener;
import pl.garvera.utils.Utils;

/**
 * Posts an invite credit to the url it is given (the url carries the count and the token) and hands
 * the reply body to the listener, or calls onError when the call fails or the status is not 200.
 */
public class PointsUploadTask extends AsyncTask<String, Void, String> {

	private static final String TAG = PointsUploadTask.class.getSimpleName();

	private AsyncTaskListener listener;

	public PointsUploadTask(Context context, AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Response code " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Points upload failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			listener.onSucess(result);
		} else {
			listener.onError();
		}
	}
}
