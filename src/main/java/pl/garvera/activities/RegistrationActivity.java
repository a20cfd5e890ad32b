/*
 * Collects username, email, password and confirmation. It checks them in order: all non-empty,
 * then email format, then password strength, then that the two passwords match. The values are
 * then sent by the inner Registration AsyncTask through JSONParser.getJSONFromUrl. The click
 * handler fills the shared values list and shows a tagged progress dialog.
 * Registration.onPostExecute dismisses that dialog, shows success or a mapped error message, and
 * may open LoginActivity once, depending on a static flag in Utils. The LoginCallback methods
 * dismiss the same dialog.
 */
package pl.garvera.activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.UserLogin;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.JSONParser;
import pl.garvera.utils.Utils;

public class RegistrationActivity extends AbstractActivity implements UserLogin.LoginCallback {
	
	public static final String TAG = SplashActivity.class.getSimpleName();

	protected static final String BOOT_DIALOG_TAG = "BootDialog";

	public static AccountManager accountManager;

	private Intent intent;

	private JSONParser daJsonParser;

	/**
	 * Filled on the UI thread just before the task is executed and read by doInBackground on the
	 * worker thread.
	 */
	private ArrayList<String> values = new ArrayList<String>();

	/**
	 * Field names are listed in the same order the values list is filled (email, password,
	 * username), and both are passed together to getJSONFromUrl, so the two orders must stay
	 * aligned.
	 */
	private String[] parameterOfRestitrationForm = {"email", "password", "username"};

	private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		daJsonParser = new JSONParser();
		
		Typeface sans_light = Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this);

		intent = new Intent(this, FuelMapActivity.class);

		TextView usernameText = (TextView) findViewById(R.id.usernameText);
		
		TextView title = (TextView) findViewById(R.id.title);

		TextView emailText = (TextView) findViewById(R.id.emailText);

		TextView passwordText = (TextView) findViewById(R.id.passwordText);

		TextView confirmText = (TextView) findViewById(R.id.confirmText);

		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		final EditText email = (EditText) findViewById(R.id.email);
		final EditText confirmpassword = (EditText) findViewById(R.id.confirmpassword);

		Button register = (Button) findViewById(R.id.signup);

		usernameText.setTypeface(sans_light);
		title.setTypeface(sans_light);
		emailText.setTypeface(sans_light);
		
		passwordText.setTypeface(sans_light);
		confirmText.setTypeface(sans_light);
		username.setTypeface(sans_light);
		password.setTypeface(sans_light);
		email.setTypeface(sans_light);
		confirmpassword.setTypeface(sans_light);
		

		register.setTypeface(sans_light);

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				
				// All four fields are required; an empty one skips every other check.
				if (!TextUtils.isEmpty(username.getText()) && !TextUtils.isEmpty(password.getText()) && !TextUtils.isEmpty(email.getText()) && !TextUtils.isEmpty(confirmpassword.getText())) {
					
					if (!Config.isValidEmail(email.getText())) {
						Toast t = Toast.makeText(getBaseContext(), getString(R.string.email_error), Toast.LENGTH_SHORT);
						// Gravity.BOTTOM with zero offsets places the toast at the bottom edge,
						// matching the other toasts on this screen.
						t.setGravity(Gravity.BOTTOM, 0, 0);
						t.show();
					} else if (!Pattern.matches("((?=(.*\\d)|(.*[\\W]))(?=.*[a-z])(?=.*[A-Z]).{8,20})", password.getText().toString())) {
						// Reached when the pattern fails. The lookaheads require a digit or
						// non-word character, a lowercase letter and an uppercase letter, and
						// Pattern.matches makes .{8,20} span the whole string. So Abcdefg1 passes,
						// abcdefg1 fails for lack of an uppercase letter, and Abcdefgh fails for
						// lack of a digit or symbol.
						Toast.makeText(getBaseContext(), "Twoje hasło musi miec\u0301 od 8 do 20 znako\u0301w oraz zawierac\u0301 małe i wielkie litery oraz cyfry lub znaki specjalne.", Toast.LENGTH_SHORT).show();
					} else if (!password.getText().toString().equals(confirmpassword.getText().toString())) {
							
						// String.equals compares exactly, so passwords differing only in letter
						// case are rejected here.
						Toast t = Toast.makeText(getBaseContext(), "Powtórz hasło. Oba hasła muszą być identyczne.", Toast.LENGTH_SHORT);
						t.setGravity(Gravity.BOTTOM, 0, 0);
						t.show();		
					} else {
						
						
						String RegistrationString = "http://demo.backend.example:8000/api/user/registerviawebservice?"
								+ "email=" + email.getText().toString() + "&password="
								+ password.getText().toString() + "&username="
								+ username.getText().toString();

						RegistrationString = RegistrationString.replace(" ", "%20");

						ProgressBarDialogFragment progress = ProgressBarDialogFragment
								.newInstance(getString(R.string.registering));

						progress.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);

						// values is a field kept across taps; without clearing it, a second
						// attempt would send six entries instead of three.
						values.clear();

						values.add(email.getText().toString());
						values.add(password.getText().toString());
						values.add(username.getText().toString());

						// doInBackground ignores its argument; the empty JSONObject only satisfies
						// the varargs signature.
						new Registration().execute(new JSONObject());
					}
				} else {
					
					Toast t = Toast.makeText(getBaseContext(), "Wszystkie pola są obowiązkowe", Toast.LENGTH_SHORT);

					
					
					t.setGravity(Gravity.BOTTOM, 0, 0);
					t.show();
				}
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// RESULT_CANCELED tells the caller that no registration happened.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	@Override
	public void onLoginCallbackFailed(Exception e) {
		ProgressBarDialogFragment progress = (ProgressBarDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(PROGRESS_DIALOG_TAG);
		if (progress != null) {
			progress.dismiss();
		}

		Toast t = Toast.makeText(this, R.string.garvera_login_failed, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.BOTTOM, 0, 0);
		t.show();
	}

	@Override
	public void onLoginCallbackCancelled() {
		ProgressBarDialogFragment progress = (ProgressBarDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(PROGRESS_DIALOG_TAG);
		if (progress != null) {
			progress.dismiss();
		}
	}

	@Override
	public void onLoginCallbackSuccess() {
		ProgressBarDialogFragment progress = (ProgressBarDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(PROGRESS_DIALOG_TAG);
		if (progress != null) {
			progress.dismiss();
		}
   
		// Unlike the Registration task's success path, this callback stays on the screen and never
		// opens the login screen.
		FlurryAgent.logEvent("event_niezarejestrowany");
		Toast t = Toast.makeText(getApplicationContext(), "Aby logować się adresem e-mail sprawdź pocztę i potwierdź adres.", Toast.LENGTH_SHORT);
		t.setGravity(Gravity.BOTTOM, 0, 0);
		t.show();
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		return null;
	}

	

	class Registration extends AsyncTask<JSONObject, JSONObject, JSONObject> {

		/**
		 * Endpoint used by the background request; the parameters come from
		 * parameterOfRestitrationForm and values.
		 */
		String URL = "https://api.backend.example/api/user/registerviawebservice?";

		@Override
		protected JSONObject doInBackground(JSONObject... jobj) {

			// Runs on a worker thread; a null return is treated by onPostExecute as a failed
			// registration.
			return daJsonParser.getJSONFromUrl(URL, parameterOfRestitrationForm, values, true, null);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// onPostExecute runs on the UI thread, so the fragment manager and toasts can be used
			// directly.
			ProgressBarDialogFragment progress = (ProgressBarDialogFragment) getSupportFragmentManager()
					.findFragmentByTag(PROGRESS_DIALOG_TAG);
			if (progress != null) {
				progress.dismiss();
			}

			if (result != null) {
				// optBoolean yields false when the key is missing or not a boolean, so a reply
				// without the flag counts as a failure.
				if (result.optBoolean("success")) {
					Toast t = Toast.makeText(getApplicationContext(), "Aby logować się adresem e-mail sprawdź pocztę i potwierdź adres.", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.BOTTOM, 0, 0);
					t.show();

					// The flag is a static int in Utils. Resetting it to 0 after opening the login
					// screen means later registrations won't open it again unless something sets
					// it back to 1.
					if (Utils.OPEN_LOGIN_AFTER_REGISTRATION == 1) {
						Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
						startActivity(intent);
						Utils.OPEN_LOGIN_AFTER_REGISTRATION = 0;
					}
					// The activity finishes after every successful registration, whether or not
					// the login screen was opened.
					RegistrationActivity.this.finish();
				} else {
					// The generic message is prepared first so it is still shown when there is no
					// error object or reading the message throws.
					Toast t = Toast.makeText(getApplicationContext(), "Rejestracja nie powiodła się.", Toast.LENGTH_LONG);
					JSONObject error = result.optJSONObject("error");
					if (error != null) {
						try {
							// getString throws JSONException when message is absent; the catch
							// leaves the generic toast in place. The comparison matches the whole
							// message, ignoring case only.
							if (error.getString("message").equalsIgnoreCase("Username already exists")) {
								t = Toast.makeText(getApplicationContext(), "Podana nazwa użytkownika już istnieje.", Toast.LENGTH_LONG);
							} else if (error.getString("message").equalsIgnoreCase("Email already exists")) {
								t = Toast.makeText(getApplicationContext(), "Użytkownik o podanym adresie e-mail już istnieje.", Toast.LENGTH_LONG);
							} else {
								t = Toast.makeText(getApplicationContext(), "Rejestracja nie powiodła się.", Toast.LENGTH_LONG);	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (t != null) {
						t.setGravity(Gravity.BOTTOM, 0, 0);
						t.show();
					}
				}
			} else {
				// A null result, meaning no parsed reply, gets the generic failure message at the
				// default toast position.
				Toast.makeText(getApplicationContext(), "Rejestracja nie powiodła się.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
