/*
 * Shows an email and password sign-in form, checks the input locally and builds a query URL that a
 * UserLogin task sends, with the result coming back through the three LoginCallback methods. A
 * progress dialog is shown just before the task starts. Each callback looks it up by
 * PROGRESS_DIALOG_TAG and dismisses it. On success the activity sets RESULT_OK and finishes so the
 * caller can react. The keyboard's Next and Previous actions move focus between the two fields.
 */
package pl.garvera.activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncLogin;
import pl.garvera.asynctasks.UserLogin;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.JSONParser;
import pl.garvera.utils.Utils;

public class LoginActivity extends AbstractActivity implements UserLogin.LoginCallback {

	public static final String TAG = SplashActivity.class.getSimpleName();
	
	private AsyncLogin asyncLogin;

	protected static final String BOOT_DIALOG_TAG = "BootDialog";

	public static AccountManager accountManager;

	private Intent intent;

	private JSONParser daJsonParser;

	private ArrayList<String> values = new ArrayList<String>();

	private String[] parameterOfRestitrationForm = {"email", "password"};

	/**
	 * The same tag is used to show the dialog and to find it in every callback, so changing only
	 * one side would leave the dialog on screen.
	 */
	private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		Typeface sans_light = Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this);

		intent = new Intent(this, DashboardActivity.class);

		daJsonParser = new JSONParser();

		TextView usernameText = (TextView) findViewById(R.id.usernameText);
		TextView passwordText = (TextView) findViewById(R.id.passwordText);

		TextView title = (TextView) findViewById(R.id.title);
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);

		username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;

				// Only the Next action is consumed; returning false for any other action leaves it
				// to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					password.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;

				// Mirror of the username listener: Previous sends focus back to the username
				// field.
				if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
					username.requestFocus();
					handled = true;
				}
				return handled;

			}
		});

		Button forgetPassword = (Button) findViewById(R.id.forgetPassword);
		Button signin = (Button) findViewById(R.id.signin);

		usernameText.setTypeface(sans_light);
		passwordText.setTypeface(sans_light);

		title.setTypeface(sans_light);

		username.setTypeface(sans_light);
		password.setTypeface(sans_light);

		forgetPassword.setTypeface(sans_light);
		signin.setTypeface(sans_light);

		findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before the email format is checked; otherwise only
				// the all-fields-required toast is shown.
				if (!TextUtils.isEmpty(username.getText()) && !TextUtils.isEmpty(password.getText())) {
					if (!Config.isValidEmail(username.getText())) {

						Toast.makeText(getBaseContext(), getString(R.string.email_error), Toast.LENGTH_SHORT).show();

					} else {
						String loginString = "https://api.backend.example/api/user/user_login?";

						// Uri.encode percent-escapes each value so characters such as & or = in a
						// password cannot split the query; for example a&b is sent as a%26b.
						loginString += "&service=user_auth&" + "email=" + Uri.encode(username.getText().toString()) + "&password="
								+ Uri.encode(password.getText().toString());

						loginString = loginString.replace(" ", "%20");

						loginString += "&new_version=above1.1";

						// The dialog must be shown before the task starts so that whichever
						// callback fires can find it by tag.
						ProgressBarDialogFragment progress = ProgressBarDialogFragment.newInstance(getString(R.string.logging));
						progress.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
						// This activity is passed in as the LoginCallback that receives the
						// outcome.
						new UserLogin(loginString, LoginActivity.this, LoginActivity.this).execute(1);
					}
				} else
					Toast.makeText(getBaseContext(), "Wszystkie pola są obowiązkowe", Toast.LENGTH_SHORT).show();
			}
		});

		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(i);

			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onLoginCallbackFailed(Exception e) {
		// findFragmentByTag returns null when no fragment with that tag is attached, so the check
		// avoids a NullPointerException.
		ProgressBarDialogFragment progress = (ProgressBarDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(PROGRESS_DIALOG_TAG);
		if (progress != null) {
			progress.dismiss();
		}

		// The exception is not shown; the user only gets the generic login-failed message.
		Toast.makeText(this, R.string.garvera_login_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoginCallbackCancelled() {
		// Cancellation only removes the dialog and leaves the form open for another try.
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

		// The result is set before finish so the starting activity receives RESULT_OK in
		// onActivityResult.
		setResult(RESULT_OK);
		FlurryAgent.logEvent("event_niezarejestrowany");
		finish();
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		// This screen supplies no session status callback.
		return null;
	}
}
