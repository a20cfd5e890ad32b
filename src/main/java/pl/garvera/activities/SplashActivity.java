/*
 * Shows the sign-in screen and sends the user to the dashboard, either at once or after a server
 * login through AsyncLogin with a Facebook or Google token. onCreate picks the route from stored
 * state: an open Facebook session resumes the Facebook login, a stored auth token with a user
 * session goes straight on, and anything else leaves the buttons waiting. A Facebook tap opens a
 * session whose status callback starts AsyncLogin. A Google tap connects a PlusClient whose
 * onConnected runs the inner login task, which fetches an OAuth token off the main thread and then
 * starts AsyncLogin. AsyncLogin reports back through the LoginCallback methods, and a running
 * AsyncLogin is kept across configuration changes and reattached in onCreate.
 */
package pl.garvera.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import java.io.IOException;
import java.util.Arrays;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncLogin;
import pl.garvera.fragments.dialogs.FirstBootDialogFragment;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

/**
 * Also acts as the first-boot dialog's listener, which forwards its choices to the same buttons,
 * and as the PlusClient's connection and failure callbacks.
 */
public class SplashActivity extends AbstractActivity implements AsyncLogin.LoginCallback,
		FirstBootDialogFragment.FirstBootDialogListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	public static final String TAG = SplashActivity.class.getSimpleName();

	private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";
	protected static final String BOOT_DIALOG_TAG = "BootDialog";
	/**
	 * The server login in progress, if any. It is restored from the retained instance in onCreate
	 * and replaced by each new login, and a finished task counts as no task.
	 */
	private AsyncLogin asyncLogin;
	private Button btnFbLogin;
	private Button googleLogin;

	private Button Login;
	private Button Register;

	/* Request code used to invoke sign in user interactions. */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	/* Client used to interact with Google APIs. */
	private PlusClient mPlusClient;

	/**
	 * The last failed PlusClient connection, kept so a Google button tap can start its resolution.
	 * It is null until a failure arrives and is reset after any activity result.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Static, so it holds the AccountManager set by whichever instance ran onCreate last.
	 */
	public static AccountManager accountManager;
	Account accountNew;
	/**
	 * Google OAuth token, written by the login task's background thread and by onAccountSelected,
	 * and read in the task's onPostExecute.
	 */
	String _Token;
	/**
	 * Shown by a Google tap while no failure is stored. While it is visible, onConnectionFailed
	 * treats the user as having asked to sign in.
	 */
	private ProgressDialog mConnectionProgressDialog;
	Preferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		final ImageView splash = (ImageView) findViewById(R.id.splash_update_info);
		// gplus
		mPlusClient = new PlusClient.Builder(this, this, this)
				.setVisibleActivities("http://schemas.google.com/AddActivity", "http://schemas.google.com/BuyActivity")
				.setScopes("https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/plus.me",
						"https://www.googleapis.com/auth/userinfo.email").build();

		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage(getString(R.string.loading));

		TextView tv = (TextView) findViewById(R.id.tvProfileShareFB);
		String text = "Logując się lub rejestrując się akceptujesz  \n <a href=\"http://www.app.example/regulamin\">regulamin</a>";

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(Html.fromHtml(text));

		accountManager = AccountManager.get(this);
		// The returned account array is discarded; only the manager itself is used later, by
		// onAccountSelected.
		accountManager.getAccountsByType("com.google");

		Log.d(TAG, "Facebook session: " + Session.getActiveSession().getState());
		// Non-null only after a configuration change while a login was still running, because a
		// finished task is not retained. The new activity then becomes its callback target.
		asyncLogin = (AsyncLogin) getLastCustomNonConfigurationInstance();

		if (asyncLogin != null) {
			asyncLogin.setCallback(this);
		}

		// An open Facebook session resumes the Facebook server login, unless share-login is set or
		// a retained task is already doing it. A stored token plus a user session skips login, and
		// a token without a session is cleared as stale.
		if (!Preferences.getInstance(this).isShareLogin()
				&& Session.getActiveSession().getState() == SessionState.OPENED) {
			if (asyncLogin == null) {
				startDashboard(true);
			}
		} else if (getAuthToken() != null && getUserSession() != null) {
			// The return value is ignored; only Config.isVersionChanged is set before the
			// dashboard opens.
			versionupdate();
			startDashboard(false);
		} else {
			if (getAuthToken() != null) {
				clearAuthToken();
			}
		}

		// With no token stored, the update info image shows while the splash flag is unset.
		// Touching it sets the flag so it stays hidden on later starts, and returning false lets
		// the touch pass on.
		if (getAuthToken() == null) {
			if (Preferences.getInstance(this).getSplash())
				;
			else
				splash.setVisibility(View.VISIBLE);
			preferences = Preferences.getInstance(this);
			try {
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// A stored version that differs from the installed one, e.g. "1.2" against "1.3",
				// also shows the image, but still only while the splash flag is unset.
				if (preferences.getVersion() != null && !preferences.getVersion().equalsIgnoreCase(versionName)) {
					if (!Preferences.getInstance(this).getSplash()) {
						splash.setVisibility(View.VISIBLE);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			splash.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					splash.setVisibility(View.GONE);
					Config.isVersionChanged = false;
					Preferences.getInstance(SplashActivity.this).setSplash(true);
					return false;
				}
			});
		}

		Login = (Button) findViewById(R.id.login);
		Login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Request code 101 is shared with registration, and onActivityResult treats
				// RESULT_OK from either screen as a finished login.
				startActivityForResult(new Intent(SplashActivity.this, LoginActivity.class), 101);
			}
		});

		Register = (Button) findViewById(R.id.register);
		Register.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// This sets this activity's own result for its caller. The registration screen's
				// outcome arrives in onActivityResult.
				setResult(RESULT_OK);
				startActivityForResult(new Intent(SplashActivity.this, RegistrationActivity.class), 101);
			}
		});

		googleLogin = (Button) findViewById(R.id.googleLogin);
		googleLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// connect() returns before the connection exists, and its outcome arrives in
				// onConnected or onConnectionFailed. If the client is already connected, the tap
				// does nothing further here.
				mPlusClient.connect();
				if (!mPlusClient.isConnected()) {
					// With no stored failure, the dialog marks a sign-in as requested so that
					// onConnectionFailed resolves the next failure. With a stored failure, its
					// resolution screen starts now and returns through onActivityResult.
					if (mConnectionResult == null) {
						mConnectionProgressDialog.show();

					} else {
						try {
							mConnectionResult.startResolutionForResult(SplashActivity.this, REQUEST_CODE_RESOLVE_ERR);
						} catch (IntentSender.SendIntentException e) {
							// Try connecting again.
							mConnectionResult = null;
							mPlusClient.connect();
						}
					}
				}

			}
		});

		initializeView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Connecting on resume collects any failure before a tap, so the Google button can resolve
		// it at once.
		mPlusClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The default account is cleared before disconnecting, so the next connect does not
		// silently reuse the last account. The client reconnects right away.
		if (mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
			mPlusClient.disconnect();
			mPlusClient.connect();
		}
	}

	private String onAccountSelected(final Account account) throws OperationCanceledException, AuthenticatorException,
			IOException {
		// Both the callback and the getResult call below write _Token. getResult blocks until the
		// request ends, so this method must not run on the main thread.
		AccountManagerFuture<Bundle> accFut = accountManager.getAuthToken(account,
				"oauth2:https://www.googleapis.com/auth/userinfo.profile", null, this,
				new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							accountNew = account;
							Bundle bnd = future.getResult();
							_Token = bnd.getString(AccountManager.KEY_AUTHTOKEN);
						} catch (OperationCanceledException e) {
						} catch (Exception e) {
						}

					}

				}, null);

		Bundle bnd = accFut.getResult();

		_Token = bnd.getString(AccountManager.KEY_AUTHTOKEN);

		return _Token;
	}
	
	@Override
	public AsyncLogin onRetainCustomNonConfigurationInstance() {
		// Only an unfinished task is retained, so a new activity never reattaches to a login that
		// has already reported.
		return (asyncLogin != null && !AsyncTask.Status.FINISHED.equals(asyncLogin.getStatus())) ? asyncLogin : null;
	}

	@SuppressLint("InlinedApi")
	private void initializeView() {
		// Login, Register and googleLogin are looked up again here only to set the light font;
		// their listeners were set in onCreate.
		Typeface light = Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this);
		
		Button btnNext;
		
		btnNext = (Button) findViewById(R.id.btnContinue);
		Login = (Button) findViewById(R.id.login);
		Login.setTypeface(light);
		Register = (Button) findViewById(R.id.register);
		Register.setTypeface(light);
		googleLogin = (Button) findViewById(R.id.googleLogin);
		googleLogin.setTypeface(light);
		

		btnNext.setTypeface(light);
		btnNext.setOnClickListener(continueClick);

		btnFbLogin = (Button) findViewById(R.id.btnFbLogin);
		btnFbLogin.setTypeface(light);
		btnFbLogin.setOnClickListener(facebookLoginClick);
	}

	private View.OnClickListener continueClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Continuing without a login first drops any stored auth token. On first boot the
			// dialog offers the sign-in choices again and answers through the
			// FirstBootDialogListener methods.
			clearAuthToken();

			if (Preferences.getInstance(SplashActivity.this).isFirstBoot()) {
				FirstBootDialogFragment bootDialog = FirstBootDialogFragment.newInstance(false);
				bootDialog.show(getSupportFragmentManager(), BOOT_DIALOG_TAG);

			} else {
				startDashboard(false);
			}

		}
	};

	private View.OnClickListener facebookLoginClick = new View.OnClickListener() {

		public void onClick(View v) {

			Session session = Session.getActiveSession();
			// A session that is neither opened nor closed, such as a fresh one, is opened with the
			// basic_info and email permissions. Otherwise openActiveSession, with the login UI
			// allowed, replaces it. Either way the result arrives through statusCallback.
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(SplashActivity.this).setPermissions(
						Arrays.asList("basic_info", "email")).setCallback(statusCallback));
			} else {
				Session.openActiveSession(SplashActivity.this, true, statusCallback);
			}

		}
	};

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	public void startDashboard(boolean withLogin) {

		// When true, the server login runs with the Facebook access token, and the activity stays
		// open under a progress dialog until a LoginCallback method fires. When false, the
		// dashboard opens and this activity finishes.
		if (withLogin) {
			// tutaj logowanie
			FlurryAgent.logEvent("event_rejestracja_fb");

			ProgressBarDialogFragment progressDialog = ProgressBarDialogFragment.newInstance(getString(R.string.logging));
			progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);

			Session session = Session.getActiveSession();
			asyncLogin = new AsyncLogin(session.getAccessToken(), this, this);
			asyncLogin.execute( "Facebook");
		} else {
			FlurryAgent.logEvent("event_niezarejestrowany");
			startActivity(new Intent(this, DashboardActivity.class));
			finish();
		}
	}

	@Override
	public void onLoginCallbackSuccess() {
		startDashboard(false);
	}

	@Override
	public void onLoginCallbackFailed(Exception e) {
		// The dialog is found by its tag, so one shown before a configuration change is still
		// dismissed.
		ProgressBarDialogFragment dialog = (ProgressBarDialogFragment) getSupportFragmentManager().findFragmentByTag(
				PROGRESS_DIALOG_TAG);

		if (dialog != null) {
			dialog.dismiss();
		}

		// This runs whichever provider started the login, so the next Facebook tap finds a closed
		// session and takes the openActiveSession branch.
		Session.getActiveSession().closeAndClearTokenInformation();

		Toast.makeText(this, R.string.garvera_login_failed, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onLoginCallbackCancelled() {
		ProgressBarDialogFragment dialog = (ProgressBarDialogFragment) getSupportFragmentManager().findFragmentByTag(
				PROGRESS_DIALOG_TAG);

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		return statusCallback;
	}

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d(TAG, state + " | " + exception);

			if (session.getPermissions() != null) {
				for (String permission : session.getPermissions()) {
					Log.d(TAG, permission);
				}
			}

			// An open session starts a login unless one is still running (an OPENED callback can
			// come again, e.g. on a token update).
			if (session.isOpened() && (asyncLogin == null || AsyncTask.Status.FINISHED.equals(asyncLogin.getStatus()))) {
				startDashboard(true);
			} else if (exception != null) {
				Log.w(TAG, "Facebook couldn't log in", exception);

				// A cancelled login leaves a closed session. Installing a fresh one lets the next
				// tap go through openForRead with the requested permissions.
				if (exception instanceof FacebookOperationCanceledException) {
					session.closeAndClearTokenInformation();

					Session newSession = new Session(SplashActivity.this);
					Session.setActiveSession(newSession);
				}
			}
		}
	}

	@Override
	public void facebookLoginClicked() {
		// The dialog's choices reuse the button handlers through simulated taps, so the buttons
		// must have been found in onCreate before the dialog reports.
		btnFbLogin.performClick();

	}

	@Override
	public void googleLoginClicked() {
		googleLogin.performClick();
	}

	@Override
	public void LoginClicked() {
		Login.performClick();
	}

	@Override
	public void RegisterClicked() {
		Register.performClick();
	}

	@Override
	public void continueCliecked() {
		// Unlike the continue button, this goes straight to the dashboard without clearing the
		// auth token.
		startDashboard(false);

	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// An OK result for code 101, from either login or registration, goes to the dashboard.
		if (responseCode == RESULT_OK && requestCode == 101) {
			startDashboard(false);

			finish();
		}
		// Every result, including a resolution or consent screen on REQUEST_CODE_RESOLVE_ERR,
		// clears the stored failure and reconnects. A resolved account then reaches onConnected,
		// and a new failure is stored afresh.
		mConnectionResult = null;

		mPlusClient.connect();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// When the dialog is not showing, the failure is only stored for the next tap.
		if (mConnectionProgressDialog.isShowing()) {
			// The user clicked the sign-in button already. Start to resolve
			// connection errors. Wait until onConnected() to dismiss the
			// connection dialog.
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mPlusClient.connect();
				}
			} else {
				mConnectionProgressDialog.dismiss();
			}
		}

		// Save the result so that it can be resolved when the user clicks
		// the sign in button.
		mConnectionResult = result;

	}

	@Override
	public void onConnected(Bundle arg0) {

		mConnectionProgressDialog.dismiss();
		String accountName = mPlusClient.getAccountName();

		Toast.makeText(this, accountName + " jest zalogowany.", Toast.LENGTH_LONG).show();

		// onConnected fires on any successful connect, including those from onResume and
		// onActivityResult, so each of them runs the token fetch and the server login.
		new login().execute(accountName);
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "disconnected");

	}

	/**
	 * Returns true, and sets Config.isVersionChanged, when the stored version is null or differs from the
	 * installed versionName, ignoring case. If the package lookup fails, it returns false and
	 * leaves Config.isVersionChanged unchanged.
	 */
	public boolean versionupdate() {
		boolean versionChanged = false;
		preferences = Preferences.getInstance(this);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Example: a stored "1.2" with an installed "1.2" gives false, while a stored "1.2"
			// with an installed "1.3", or no stored version, gives true. Nothing here writes the
			// installed version back.
			if (preferences.getVersion() != null && preferences.getVersion().equalsIgnoreCase(versionName)) {
				versionChanged = false;
				Config.isVersionChanged = false;
			} else {
				versionChanged = true;
				Config.isVersionChanged = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionChanged;

	}

	/**
	 * Fetches a Google OAuth token for the account name passed to execute, then starts the server
	 * login with it. _Token is reset first, so a failed fetch never reuses an earlier token.
	 */
	class login extends AsyncTask<String, Void, Void> {

		private Intent consent;

		@Override
		protected Void doInBackground(String... params) {
			_Token = null;
			try {
				// getToken blocks on the network, so it runs here in the background. A
				// UserRecoverableAuthException carries the consent screen's intent, which is kept
				// for onPostExecute.
				_Token = GoogleAuthUtil.getToken(SplashActivity.this, params[0],
						"oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email");

			} catch (UserRecoverableAuthException e1) {
				e1.printStackTrace();
				consent = e1.getIntent();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GoogleAuthException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Without a token (getToken threw) there is no login to run. A needed consent opens its
			// screen, which returns through onActivityResult, and that connects again.
			if (consent != null) {
				startActivityForResult(consent, REQUEST_CODE_RESOLVE_ERR);
				return;
			}
			if (_Token == null) {
				Toast.makeText(SplashActivity.this, R.string.garvera_login_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			ProgressBarDialogFragment progressDialog = ProgressBarDialogFragment.newInstance(getString(R.string.logging));
			progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);

			// The server login runs with the Google token under the provider label "Other". It
			// reports through the same LoginCallback methods as the Facebook path.
			asyncLogin = new AsyncLogin(_Token, SplashActivity.this, SplashActivity.this);
			asyncLogin.execute("Other");
		}

	}
}
