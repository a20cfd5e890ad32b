package pl.garvera.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Calls the points url it is given (the url carries the count and the token) and hands the reply
 * body to the listener, or calls onError when the call fails or the status is not 200.
 */
public class PointsUploadTask extends AsyncTask<String, Long, String> {

	public PointsUploadTask(Context context,
			pl.garvera.fragments.dialogs.AsyncTaskListener cDListener) {
		this.cDListener = cDListener;
	}

	private pl.garvera.fragments.dialogs.AsyncTaskListener cDListener;

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		if (res != null)
			cDListener.onSucess(res);
		else
			cDListener.onError();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		String responseString = null;
		try {
			response = httpclient.execute(new HttpGet(params[0]));
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
			} else {
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return responseString;
	}
}
