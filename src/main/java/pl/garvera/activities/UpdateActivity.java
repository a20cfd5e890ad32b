/*
 * Lets the user change their username. A tap on the update button with a non-empty name builds the
 * request URL from the name and the auth token, shows a progress dialog and starts
 * UpdateusernameTask. The task fetches that URL on a background thread through JSONParser.hitUrl,
 * reading the url field that the click handler wrote just before execute. On the UI thread the
 * result decides the outcome: a non-null response shows a toast and runs onLoginCallbackSuccess,
 * which returns RESULT_OK and finishes the screen. A null response shows a different toast and
 * leaves the screen open.
 */
package pl.garvera.activities;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.garvera.R;
import pl.garvera.asynctasks.UserLogin;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.JSONParser;
import pl.garvera.utils.Utils;

public class UpdateActivity extends AbstractActivity implements UserLogin.LoginCallback {

	/**
	 * Tag under which the progress dialog is shown, so onLoginCallbackSuccess can find the dialog
	 * in the fragment manager again.
	 */
	private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";
	private ArrayList<String> values = new ArrayList<String>();
	String url;
	private ProgressBarDialogFragment progressDialog;
	private JSONParser daJsonParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		final Typeface sansLight = Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this);
		
		daJsonParser = new JSONParser();
	
		final TextView usernameText = (TextView) findViewById(R.id.usernameText);
		final TextView title = (TextView) findViewById(R.id.title);
		final EditText username = (EditText) findViewById(R.id.username_value);
		final Button change = (Button) findViewById(R.id.update_button);

		usernameText.setTypeface(sansLight);
		title.setTypeface(sansLight);
		username.setTypeface(sansLight);
		change.setTypeface(sansLight);
		
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field only shows a toast; no request is made.
				if(!TextUtils.isEmpty(username.getText())){
					values.clear();
					values.add(username.getText().toString());
					values.add(getAuthToken());
					
					url = "https://fuel-app.example/api/user/update_username?username="+Uri.encode(username.getText().toString())+"&auth_token="+getAuthToken();
					// Uri.encode already escapes the username, so this only turns literal spaces
					// elsewhere in the string, such as in the token, into %20.
					url = url.replace(" ", "%20");
					
					progressDialog = ProgressBarDialogFragment.newInstance(getString(R.string.processing));
					progressDialog.show(getSupportFragmentManager(),PROGRESS_DIALOG_TAG);
		
					// doInBackground does not read the JSONObject argument; the request comes from
					// the url field set above.
					new UpdateusernameTask().execute(new JSONObject());
				}else
				{
					Toast.makeText(UpdateActivity.this.getApplicationContext(), "Wypełnij nazwę użytkownika", Toast.LENGTH_SHORT).show();
				}
				
			}

		});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});
		
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		// No session status callback is provided for this screen.
		return null;
	}
	
	class UpdateusernameTask extends AsyncTask<JSONObject, JSONObject, String> {

		@Override
		protected String doInBackground(final JSONObject... jobj) {

			return daJsonParser.hitUrl(url);
			
		}
		
		@Override
		protected void onPostExecute(final String result) {
		
			// This runs on the UI thread, so the dialog is dismissed here whatever the result.
			progressDialog.dismiss();
			
			if(result != null){
				Toast.makeText(getApplicationContext(), "Poprzednia nazwa użytkownika została pomyślnie zmieniona.", Toast.LENGTH_SHORT).show();
				// Reuses the login success path, which dismisses any dialog still found by tag,
				// reports RESULT_OK to the caller, logs the Flurry event and closes the screen.
				onLoginCallbackSuccess();	
			}else
			{
				Toast.makeText(getApplicationContext(), "Podana nazwa użytkownika już istnieje.", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	public void onLoginCallbackSuccess() {
			
		final ProgressBarDialogFragment dialogFragment = (ProgressBarDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
		if(dialogFragment != null){
			dialogFragment.dismiss();
		}
		setResult(RESULT_OK);
		FlurryAgent.logEvent("event_niezarejestrowany");
		finish();
		
	}
	@Override
	public void onLoginCallbackFailed(Exception e) {
		
	}
	@Override
	public void onLoginCallbackCancelled() {
		
	}
}
