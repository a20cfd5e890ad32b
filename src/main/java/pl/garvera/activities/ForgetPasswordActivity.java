/*
 * Lets the user ask for a password reset by e-mail. The change button checks the address, shows a
 * progress dialog, writes the request address into the URL field and starts ForgetpasswordTask.
 * The task fetches that address off the main thread through JSONParser, then dismisses the dialog
 * and reports the outcome on the main thread. The URL field is the handoff between click and task,
 * so it must be set before execute.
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

import java.util.ArrayList;

import org.json.JSONObject;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.JSONParser;
import pl.garvera.utils.Utils;

public class ForgetPasswordActivity extends AbstractActivity {
	private ArrayList<String> values = new ArrayList<String>();
	private String[] parameterOfRestitrationForm = { "email",
			"password", "" };

	/**
	 * Created anew for each valid submit and dismissed in onPostExecute on both outcomes.
	 */
	private ProgressBarDialogFragment progressDialog;

	private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);

		Typeface sansLight = Utils.Fonts.OPEN_SANS_LIGHT
				.getTypeface(ForgetPasswordActivity.this);
		// Created before any click so doInBackground always has a parser.
		daJsonParser = new JSONParser();
		TextView usernameText = (TextView) findViewById(R.id.usernameText);
		TextView title = (TextView) findViewById(R.id.title);
		final EditText username = (EditText) findViewById(R.id.username);
		Button change = (Button) findViewById(R.id.change);
		usernameText.setTypeface(sansLight);
		title.setTypeface(sansLight);
		username.setTypeface(sansLight);
		change.setTypeface(sansLight);

		findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field and an invalid address show the same toast and start no request.
				if (TextUtils.isEmpty(username.getText())) {
					Toast.makeText(getBaseContext(), "Podaj adres e-mail.",
							Toast.LENGTH_SHORT).show();
				} else if (!Config.isValidEmail(username.getText())) {
					Toast.makeText(getBaseContext(), "Podaj adres e-mail.",
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = ProgressBarDialogFragment
							.newInstance(getString(R.string.processing));
					progressDialog.show(getSupportFragmentManager(),
							PROGRESS_DIALOG_TAG);
					URL = "https://fuel-app.example/api/user/reset_password?email="
							+ Uri.encode(username.getText().toString());
					// The empty JSONObject only satisfies the varargs signature; doInBackground
					// ignores its argument.
					new ForgetpasswordTask()
							.execute(new JSONObject[] { new JSONObject() });
				}

			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private JSONParser daJsonParser;

	/**
	 * Replaced on each valid submit with the encoded address appended.
	 */
	String URL = "https://fuel-app.example/api/user/reset_password?email=";

	class ForgetpasswordTask extends AsyncTask<JSONObject, JSONObject, String> {

		@Override
		protected String doInBackground(JSONObject... jObj) {
			// Runs on a background thread; the string or null from hitUrl decides the result
			// shown.
			return daJsonParser.hitUrl(URL);
		}

		@Override
		protected void onPostExecute(String response) {

			// Any non-null response counts as success whatever its content. A null one keeps the
			// screen open so the user can try again.
			if (response != null) {

				progressDialog.dismiss();
				Toast.makeText(getBaseContext(),
						"Hasło zostało wysłane do Ciebie.", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {

				progressDialog.dismiss();
				Toast.makeText(getBaseContext(),
						"Podano nieprawidłowy adres e-mail.", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		// This screen supplies no session status callback.
		return null;
	}
}
