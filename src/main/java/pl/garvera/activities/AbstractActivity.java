/*
 * Base class for the app's screens. On creation it closes the screen if the device allows mock
 * locations. When a subclass supplies a Facebook session callback, it builds a UiLifecycleHelper
 * and forwards each lifecycle event and activity result to that helper. A completed Facebook share
 * dialog leads to a toast showing the point value stored in Preferences and to an
 * AsyncUploadFacebookShare run with the stored auth token. Each start and stop opens and closes an
 * analytics session. Helpers switch the views of a custom title bar, and the nested Intent
 * subclasses rebuild typed intents from received ones by reflection.
 */
package pl.garvera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.ads.doubleclick.DfpAdView;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import pl.garvera.R;
import pl.garvera.asynctasks.AsyncUploadFacebookShare;
import pl.garvera.enums.PointsValues;
import pl.garvera.fragments.dialogs.YesNoDialogFragment;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public abstract class AbstractActivity extends FragmentActivity implements YesNoDialogFragment.YesNoDialogCallback{

	private static final String YES_NO_DIALOG_TAG = "YES_NO_DIALOG_TAG";
	private static final String TAG = AbstractActivity.class.getSimpleName();

	private static final String COM_FACEBOOK_PLATFORM_EXTRA_COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";
	private static final String FACEBOOK_CANCEL = "cancel";

	/**
	 * Null when getSessionStatusCallback returns null. Every lifecycle forward below checks this,
	 * so screens without Facebook never touch the helper.
	 */
	protected UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the helper is built. finish() does not return out of onCreate, so the rest
		// of this method still runs for a screen that is closing.
		checkForMockLocations();

		if (getSessionStatusCallback() != null) {
			uiHelper = new UiLifecycleHelper(this, getSessionStatusCallback());
			uiHelper.onCreate(savedInstanceState);
		}
	}

	/**
	 * Reads the secure ALLOW_MOCK_LOCATION setting. Only the exact value "0" keeps the screen
	 * open; any other value shows a long toast and finishes the activity.
	 */
	private void checkForMockLocations(){
		String mockLocationsSetting = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

		if (mockLocationsSetting.equals("0")) {
			Log.v(TAG, "Position Mocking is currently off");
		} else {
			Toast.makeText(this, R.string.mock_locations, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (uiHelper != null) {
			// Handles results of Facebook dialogs that the helper tracks. A cancellation exception
			// is only logged, while any other error is logged and also shown as a toast.
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {

				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
					if (error instanceof FacebookOperationCanceledException) {
						Log.w(TAG, "Facebook posting cancelled");
					} else {
						Log.e(TAG, "Facebook posting failed", error);
						Toast.makeText(AbstractActivity.this, R.string.facebook_share_failed, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					// A dialog can report completion even when the user backed out. A completion
					// gesture extra equal to "cancel" marks that case, so neither the toast nor
					// the upload follows.
					if (data.containsKey(COM_FACEBOOK_PLATFORM_EXTRA_COMPLETION_GESTURE) && data.getString(COM_FACEBOOK_PLATFORM_EXTRA_COMPLETION_GESTURE).equals(FACEBOOK_CANCEL)) {
						Log.w(TAG, "Facebook posting cancelled");
					} else {
						Preferences preferences = Preferences.getInstance(AbstractActivity.this);
						int pointsValue = preferences.getPointsValue(PointsValues.FACEBOOK_SHARE);
						// The facebook_share_succ string is a format that takes the point value.
						// For example, a stored FACEBOOK_SHARE value of 5 puts 5 into the message.
						String shareString = String.format(getString(R.string.facebook_share_succ), pointsValue);
						Toast.makeText(AbstractActivity.this, shareString, Toast.LENGTH_SHORT).show();

						new AsyncUploadFacebookShare(getAuthToken()).execute();
					}
				}

			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("Flurry", "Starting: " + this.getClass().getSimpleName());

		// Logging and reporting options are set again before each session. onStartSession here
		// pairs with onEndSession in onStop, so each visible period of the activity gets one
		// session.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setReportLocation(true);
		FlurryAgent.setLogLevel(0);
		FlurryAgent.setUseHttps(false);
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("Flurry", "Stopping: " + this.getClass().getSimpleName());
		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (uiHelper != null) {
			uiHelper.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The helper stores its pending dialog state in this bundle, which onCreate later passes
		// back to uiHelper.onCreate.
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	/**
	 * With the handlers below, "yes" finishes the activity and "no" leaves it open, whatever tag
	 * is passed back.
	 */
	protected void showYesNoDialog(String title, String msg)	 {
		YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(title, msg, null);
		dialog.show(getSupportFragmentManager(), YES_NO_DIALOG_TAG);
	}

	@Override
	public void onNegativeButtonClick(String tag) {
		//Do nothing
	}

	@Override
	public void onPositiveButtonClick(String tag) {
		finish();
	}

	/**
	 * This and the following helpers look up title-bar views by id on each call. They need a
	 * content view whose layout holds those ids.
	 */
	protected void setTitle(String title) {
		TextView actionbarTitle = (TextView) findViewById(R.id.tvViewTitle);
		actionbarTitle.setText(title);
		actionbarTitle.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
	}

	protected void setMoreButtonVisibility(int visibility) {
		findViewById(R.id.ibMore).setVisibility(visibility);
	}

	protected void setSearchButtonVisibility(int visibility) {
		findViewById(R.id.ibSearch).setVisibility(visibility);
	}

	protected void setReportButtonVisibility(int visibility) {
		findViewById(R.id.ibReport).setVisibility(visibility);
	}

	protected void setBackButtonVisibility(int visibility) {
		findViewById(R.id.ibBack).setVisibility(visibility);
	}

	protected void setBackButtonAction() {
		findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setSearchButtonSelection(boolean selected) {
		findViewById(R.id.ibSearch).setSelected(selected);
	}

	protected void setSearchContainerVisibility(int visibility) {
		findViewById(R.id.llSearchContainer).setVisibility(visibility);
	}

	protected void setTitleVisibility(int visibility) {
		findViewById(R.id.tvViewTitle).setVisibility(visibility);
	}

	/**
	 * Return a callback to turn on Facebook session handling, or null to skip creating uiHelper.
	 */
	protected abstract Session.StatusCallback getSessionStatusCallback();

	/** Destroys a banner and takes it out of its container, so that the next banner replaces it. */
	protected static void removeBanner(DfpAdView banner, ViewGroup container) {
		// A null banner is skipped and the container is left untouched.
		if (banner != null) {
			banner.destroy();
			container.removeView(banner);
		}
	}

	protected String getAuthToken() {
		return Preferences.getInstance(getApplicationContext()).getAuthToken();
	}

	protected String getUserSession() {
		return Preferences.getInstance(getApplicationContext()).getUserSession();
	}

	protected void clearAuthToken() {
		Preferences preferences = Preferences.getInstance(getApplicationContext());
		preferences.setAuthToken(null, null);
	}

	/**
	 * Base for intents aimed at a given activity class. Subclasses read their own extras in
	 * initIntent.
	 */
	public static abstract class AbstractBaseIntent extends Intent {

		public static final String TAG = AbstractBaseIntent.class.getName();

		protected AbstractBaseIntent() {
			super();
		}

		protected AbstractBaseIntent(Context context, Class<? extends Activity> cls) {
			super(context, cls);
		}

		protected abstract void initIntent() throws IllegalArgumentException;
	}

	/**
	 * Base activity Intent.
	 */
	public static abstract class AbstractIntent extends AbstractBaseIntent {

		/**
		 * Basic constructor.
		 */
		protected AbstractIntent() {
			super();
		}

		/**
		 * Basic constructor.
		 * 
		 * @param context Activity context.
		 * @param cls Activity class.
		 */
		protected AbstractIntent(Context context, Class<? extends Activity> cls) {
			super(context, cls);
		}

		@Override
		protected void initIntent() throws IllegalArgumentException {
			// An intent without extras only logs a warning and skips init, so any fields that init
			// would fill from extras keep their defaults.
			if (getExtras() == null) {
				Log.w(TAG, "Empty bundle");
			} else {
				init();
			}
		}

		/**
		 * Initialization.
		 */
		protected abstract void init() throws IllegalArgumentException;

		/**
		 * Create instance of this intent on a specified intent.
		 * 
		 * @param src Source intent.
		 * @param clazz Class of this intent.
		 * @return This intent from passed broadcast intent.
		 */
		public static <T extends AbstractIntent> T fromIntent(Intent src, Class<T> clazz) {
			try {
				// getDeclaredConstructor plus setAccessible lets a protected or private
				// no-argument constructor be used. fillIn copies the source's data and extras, and
				// FILL_IN_COMPONENT also copies its component. init is called directly, not
				// through initIntent, so the empty-bundle check is bypassed here.
				Constructor<T> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				T ret = constructor.newInstance();
				ret.fillIn(src, Intent.FILL_IN_COMPONENT);
				ret.init();
				return ret;
			} catch (NoSuchMethodException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new IllegalArgumentException("Wrong class passed");
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getMessage(), e);
				throw e;
			} catch (InstantiationException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new IllegalArgumentException("Wrong class passed, missing appropriate constructor.");
			} catch (IllegalAccessException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new IllegalArgumentException("Wrong class passed, contructor is not accessible.");
			} catch (InvocationTargetException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new IllegalArgumentException("Wrong class passed, invocation impossible.");
			}
		}
	}
}
