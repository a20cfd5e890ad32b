/*
 * Fetches a JSON reply by HTTP GET on a background thread, then on the UI thread copies point
 * values from it into static Config fields and hands the raw reply to a listener. The URL is the
 * first argument to execute(). doInBackground returns the response body only for a 200 status, and
 * null for any other status or an I/O failure. onPostExecute treats null as the error case.
 */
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.garvera.Config;

public class AsyncInvitePointTask extends AsyncTask<String, Long, String> {
	private Context context;

	public AsyncInvitePointTask(Context context,
			pl.garvera.fragments.dialogs.AsyncTaskListener cDListener) {
		this.cDListener = cDListener;
		this.context = context;
	}

	/**
	 * Set in the constructor. onPostExecute calls onSucess with the raw reply when one arrived,
	 * and onError otherwise.
	 */
	private pl.garvera.fragments.dialogs.AsyncTaskListener cDListener;

	@Override
	protected void onPreExecute() {
		// TODO nic tu robimy na razie

	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		
		if(res!=null){
			
			try {
				JSONObject reply = new JSONObject(res);
               // Point values are copied only when the reply carries success set to true.
               if(reply.has("success")&& reply.optBoolean("success"))  
            		   
               {      JSONArray pointsArray=reply.optJSONObject("data").optJSONArray("points");
            	for(int i=0;i<pointsArray.length();i++){
            	JSONObject pointsEntry= 	pointsArray.getJSONObject(i);
            	// Action names are matched ignoring case, and entries naming neither action are
            	// skipped. For example {"action":"facebook_invites","points_new":"5"} sets
            	// Config.Invite_points to 5.
            	if(pointsEntry.optString("action").equalsIgnoreCase("FACEBOOK_INVITES"))
            		Config.Invite_points=Integer.parseInt(pointsEntry.optString("points_new")); 
            	
            	if(pointsEntry.optString("action").equalsIgnoreCase("REGISTER"))
            		Config.registrationPoint=Integer.parseInt(pointsEntry.optString("points_new")); 

            	
            	  }
            	   
               }
               
               
			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged here. The listener is still called
				// below with the same string.
				e.printStackTrace();
			}
			
			
		
		}
		// The listener receives the raw string, so onSucess runs whenever a 200 body arrived,
		// whatever its success flag or parse result.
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
			

			// Any status other than 200 becomes an IOException, so it shares the silent catch
			// below and leaves responseString null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				responseString = out.toString();
			} else {
				// The unread body stream is closed before the error is raised.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}
		return responseString;

	}

}
