/*
 * Runs the main screen. onCreate reads the stored settings, starts the ad-setup download and
 * builds four tabs whose activities live in a LocalActivityManager, with a profile panel laid over
 * them. onResume asks the LocationManager for a fix, and locationReceived hands each accepted
 * position to the position listeners and then to refreshContent. refreshContent cancels any
 * running AsyncGetStations and starts a new one for the centre. The reply reaches
 * onGetStationsSuccess, which fills the shared add-price list and notifies the station listeners.
 * Every lifecycle call is forwarded to the local manager, so the tab activities follow this one.
 */
package pl.garvera.activities;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncGetProfile;
import pl.garvera.asynctasks.AsyncGetStations;
import pl.garvera.asynctasks.AsyncInvitePointTask;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.ProfileResponse;
import pl.garvera.connectivity.models.Station;
import pl.garvera.enums.FuelType;
import pl.garvera.fragments.dialogs.ApplicationInfoDialogFragment;
import pl.garvera.fragments.dialogs.AsyncTaskListener;
import pl.garvera.fragments.dialogs.DefaultFuelPickerDialogFragment;
import pl.garvera.fragments.dialogs.EnableLocationDialogFragment;
import pl.garvera.fragments.dialogs.FirstBootDialogFragment;
import pl.garvera.fragments.dialogs.InviteDialogFragment;
import pl.garvera.fragments.dialogs.LoginDialogFragment;
import pl.garvera.fragments.dialogs.TryAgainDialogFragment;
import pl.garvera.utils.JSONParser;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

/**
 * Hosts the tabs and the action bar they share. It holds the user's position, the stations around
 * the last centre and the current fuel type, and hands their changes to the tabs' listeners.
 */
public class DashboardActivity extends AbstractActivity implements TabHost.OnTabChangeListener,
		AsyncGetStations.GetStationsCallback, FirstBootDialogFragment.FirstBootDialogListener,
		DefaultFuelPickerDialogFragment.DefaultFuelPickerListener, LoginDialogFragment.LoginDialogListener,
		TryAgainDialogFragment.TryAgainDialogListener, AsyncGetProfile.GetProfileCallback {

	private static final String TAG = DashboardActivity.class.getSimpleName();
	private static final String FIRST_BOOT_DIALOG_TAG = "FIRST_BOOT_DIALOG_TAG";
	private static final String LOGIN_DIALOG_TAG = "LOGIN_DIALOG_TAG";
	/**
	 * Both location dialogs use this tag, whether they ask to enable a provider or to try again.
	 */
	private static final String LOCATION_DIALOG_TAG = "LOCATION_DIALOG_TAG";
	// The tabs start station details with this code; a change there refreshes the stations
	static final int STATION_REQUEST = 3;
	// The profile starts the settings with this code; a change there reloads the stations and the profile
	private static final int SETTINGS_REQUEST = 4;
	private static final String INVITE_DIALOG_TAG = "INVITE_DIALOG_TAG";
	private static final String ABOUT_DIALOG_TAG = "ABOUT_DIALOG_TAG";

	/** Stations within Config.MAX_DISTANCE_TO_ADD_PRICES km of the user, in the server's order. */
	public static List<Station> stationsAddPriceList = new ArrayList<Station>();

	/**
	 * Each constant's name() is its tab's tag in the TabHost, and onTabChanged turns the tag back
	 * into the constant with valueOf.
	 */
	public enum DashboardTabs {
		TAB_MAP(R.string.map, R.drawable.tab_map),
		TAB_LIST(R.string.stations, R.drawable.tab_stations),
		TAB_ADD(R.string.add_prices, R.drawable.tab_add),
		TAB_FAV(R.string.favourites, R.drawable.tab_fav);

		private final int titleResId;
		private final int iconResId;

		private DashboardTabs(int titleResId, int iconResId) {
			this.titleResId = titleResId;
			this.iconResId = iconResId;
		}

		/**
		 * Resolves the string on each call, so the title follows the current locale.
		 */
		public String getTitle(Context context) {
			return context.getString(titleResId);
		}
	}

	/**
	 * onGetStationsSuccess calls stationsUpdatedWithPosition when the request was centred on the
	 * user's own position, and stationsUpdated for any other centre.
	 */
	public interface StationsUpdateListener {
		void stationsUpdated(List<Station> stations);

		void stationsUpdatedWithPosition(List<Station> stations, LatLng position);
	}

	public interface SearchListener {
		void onSearchClicked(boolean selected);
	}

	/**
	 * locationReceived calls this before it requests the stations for the new position.
	 */
	public interface PositionUpdateListener {
		void positionUpdated(LatLng position);
	}

	/**
	 * setCurrentFuelType calls this only when the type actually changes.
	 */
	public interface FuelTypeChangeListener {
		void onFuelTypeChanged(FuelType fuelType);
	}

	/**
	 * onResume calls this when a token appears that was absent before.
	 */
	public interface LoginUpdateListener {
		void onLoginUpdateListener(String login);
	}

	/**
	 * The tabs register here. add does not check for duplicates, so a listener added twice is
	 * notified twice.
	 */
	private final List<StationsUpdateListener> stationsListeners = new ArrayList<StationsUpdateListener>();
	private final List<PositionUpdateListener> positionListeners = new ArrayList<PositionUpdateListener>();
	private final List<FuelTypeChangeListener> fuelTypeListeners = new ArrayList<FuelTypeChangeListener>();
	private final List<LoginUpdateListener> loginListeners = new ArrayList<LoginUpdateListener>();

	/**
	 * Runs locationTimeout on the main thread. Its callback is removed in onPause, in
	 * obtainUserPosition and when a fix arrives.
	 */
	private final Handler handler = new Handler();
	private LocalActivityManager localActivityManager;
	private TabHost tabHost;
	private LocationManager locationManager;
	/**
	 * Null until the first fix. While it is null, refreshContent measures distances from the
	 * centre instead.
	 */
	private Location currentLocation;
	/**
	 * True from a request in obtainUserPosition until the first fix, so that fix is accepted
	 * whatever its distance.
	 */
	private boolean awaitingPosition;
	/**
	 * Centre of the last stations request. It starts at the configured location, and every
	 * refreshContent(LatLng) replaces it.
	 */
	private LatLng centre = new LatLng(Config.STARTING_LOC_LAT, Config.STARTING_LOC_LON);
	private List<Station> currentStations;
	/**
	 * The stations request in flight, if any. A new refresh cancels it, so only the latest
	 * centre's reply is expected.
	 */
	private AsyncGetStations asyncGetStations;
	private FuelType currentFuelType;
	/**
	 * Token read in onCreate. onResume compares it with the stored one to notice a login made on
	 * another screen.
	 */
	private String authToken;
	/**
	 * True only on a fresh start with no saved state, and only while the preferences mark a first
	 * registration.
	 */
	private boolean showFirstBootDialog;
	/**
	 * Profile panel, added in onCreate as a sibling of the tab content.
	 */
	private View profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		Preferences preferences = Preferences.getInstance(this);
		authToken = getAuthToken();
		Config.distanceDefaultSetting = preferences.getDistance();
		Config.android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Stored as the list's toString(), for example "[0, 2]"
		Config.seletedItems.clear();
		// The stored text "[0, 2]" loses its brackets and spaces and becomes "0,2", then the
		// integers 0 and 2. "[]" gives one empty item, which the length check skips.
		if (preferences.getDefaultFuelList() != null) {
			for (String item : preferences.getDefaultFuelList().replaceAll("[\\[\\] ]", "").split(",")) {
				if (item.length() > 0) {
					// A non-numeric item would throw NumberFormatException here and end onCreate.
					Config.seletedItems.add(Integer.valueOf(item));
				}
			}
		}
		currentFuelType = getDefaultFuelType();
		showFirstBootDialog = savedInstanceState == null && preferences.isFirstRegister();
		// Starts the chain that ends in showFirstBootDialog (see AsyncGetAdSetup).
		new AsyncGetAdSetup().execute();

		findViewById(R.id.ibMore).setOnClickListener(moreClicked);
		findViewById(R.id.ibSearch).setOnClickListener(searchClicked);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// With singleMode false, all four tab activities can stay alive at once. dispatchCreate
		// restores them from the saved state.
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost = (TabHost) findViewById(R.id.tabHost);
		// The TabHost must be set up with the manager before addTab can use intents as tab
		// content.
		tabHost.setup(localActivityManager);
		// The More button lays the profile over the tabs' content
		ViewGroup content = (ViewGroup) tabHost.getTabContentView().getParent();
		// Inflated with the parent only for its layout parameters, then added by hand so it sits
		// over the tab content.
		profile = getLayoutInflater().inflate(R.layout.profile, content, false);
		profile.setVisibility(View.GONE);
		content.addView(profile);
		// The listener is set before the first addTab. Adding the first tab selects it, so
		// onTabChanged already sets the title and buttons for the map tab.
		tabHost.setOnTabChangedListener(this);
		tabHost.addTab(newTab(DashboardTabs.TAB_MAP).setContent(new FuelMapActivity.FuelMapIntent(this)));
		tabHost.addTab(newTab(DashboardTabs.TAB_LIST).setContent(new FuelListActivity.FuelListIntent(this)));
		tabHost.addTab(newTab(DashboardTabs.TAB_ADD).setContent(new AddPriceActivity.AddPriceIntent(this)));
		tabHost.addTab(newTab(DashboardTabs.TAB_FAV).setContent(new FavouriteActivity.FavouriteIntent(this)));
		// Back from a login that a tab's login dialog started: that tab again
		if (authToken != null) {
			// Utils.TAB_AFTER_LOGIN holds one of two markers, one for the add-prices tab and one
			// for the favourites tab. Any other value leaves the map tab selected. The marker is
			// then cleared so a later start does not switch tabs again.
			if ("cena".equals(Utils.TAB_AFTER_LOGIN)) {
				tabHost.setCurrentTabByTag(DashboardTabs.TAB_ADD.name());
			} else if ("uiuibo".equals(Utils.TAB_AFTER_LOGIN)) {
				tabHost.setCurrentTabByTag(DashboardTabs.TAB_FAV.name());
			}
			Utils.TAB_AFTER_LOGIN = "";
		}
	}

	/**
	 * Builds the indicator from the constant's icon and title, and tags the tab with the
	 * constant's name. onTabChanged and the search button rely on that tag.
	 */
	private TabHost.TabSpec newTab(DashboardTabs tab) {
		View indicator = getLayoutInflater().inflate(R.layout.single_tab, null);
		((ImageView) indicator.findViewById(R.id.ivTabImage)).setImageResource(tab.iconResId);
		((TextView) indicator.findViewById(R.id.tvTab)).setText(tab.getTitle(this));
		return tabHost.newTabSpec(tab.name()).setIndicator(indicator);
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
		// Back from a login screen: the tabs re-check what depends on the user
		if (authToken == null && getAuthToken() != null) {
			authToken = getAuthToken();
			for (LoginUpdateListener listener : loginListeners) {
				listener.onLoginUpdateListener(authToken);
			}
		}
		// This runs only while no fix is known. After the first fix, the updates requested in
		// obtainUserPosition keep arriving, because onPause does not remove them.
		if (currentLocation == null) {
			obtainUserPosition();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops a pending timeout so the try-again dialog does not appear over a paused screen.
		// onResume asks again while no fix is known.
		handler.removeCallbacks(locationTimeout);
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location updates requested in obtainUserPosition last until this point.
		locationManager.removeUpdates(locationListener);
		localActivityManager.dispatchDestroy(isFinishing());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == STATION_REQUEST && resultCode == RESULT_OK) {
			refreshContent();
		} else if (requestCode == SETTINGS_REQUEST && resultCode == RESULT_OK) {
			if (data != null) {
				// If the settings sent no "DistenceKey" extra, the current radius is kept.
				Config.distanceDefaultSetting = data.getIntExtra("DistenceKey", Config.distanceDefaultSetting);
			}
			refreshContent();
			showProfile();
		}
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		// Returns no callback for Facebook session changes. Logout closes the session directly in
		// onPositiveButtonClick.
		return null;
	}

	@Override
	public void onTabChanged(String tabId) {
		// valueOf works because newTab tags each tab with its constant's name.
		DashboardTabs tab = DashboardTabs.valueOf(tabId);
		setProfileVisibility(false);
		setTitle(tab.getTitle(this));
		((EditText) findViewById(R.id.etSearch)).setText("");
		setSearchButtonSelection(false);
		setSearchContainerVisibility(View.GONE);
		setTitleVisibility(View.VISIBLE);
		// Search exists only on the map and list tabs. The report button exists only on the
		// add-prices tab.
		setSearchButtonVisibility(tab == DashboardTabs.TAB_MAP || tab == DashboardTabs.TAB_LIST ? View.VISIBLE
				: View.GONE);
		setReportButtonVisibility(tab == DashboardTabs.TAB_ADD ? View.VISIBLE : View.GONE);
		// Adding prices and favourites need a login. LOGIN_DIALOG_TAB records 1 for add prices or
		// 2 for favourites before the dialog shows, and the tab still changes underneath it.
		if ((tab == DashboardTabs.TAB_ADD || tab == DashboardTabs.TAB_FAV) && getAuthToken() == null) {
			Utils.LOGIN_DIALOG_TAB = tab == DashboardTabs.TAB_ADD ? 1 : 2;
			LoginDialogFragment.newInstance().show(getSupportFragmentManager(), LOGIN_DIALOG_TAG);
		}
	}

	private final View.OnClickListener moreClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setProfileVisibility(profile.getVisibility() != View.VISIBLE);
		}
	};

	// Back closes the profile before the tab under it hears the key
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && profile.getVisibility() == View.VISIBLE) {
			// Both DOWN and UP are consumed so the tab never sees half a key press. The panel
			// closes on UP.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				setProfileVisibility(false);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void setProfileVisibility(boolean visible) {
		profile.setVisibility(visible ? View.VISIBLE : View.GONE);
		findViewById(R.id.ibMore).setSelected(visible);
		if (visible) {
			// Each opening re-reads the token and downloads the points again.
			showProfile();
		}
	}

	/** The profile: the user's points from the server and a logout, or without a token a login. */
	private void showProfile() {
		String token = getAuthToken();
		profile.findViewById(R.id.rlLogin).setVisibility(token == null ? View.VISIBLE : View.GONE);
		profile.findViewById(R.id.rlLogout).setVisibility(token == null ? View.GONE : View.VISIBLE);
		if (token != null) {
			// The result arrives in onGetProfileSuccess or onGetProfileFailed.
			new AsyncGetProfile(token, this).execute();
		}
	}

	@Override
	public void onGetProfileSuccess(ProfileResponse.Profile data) {
		Preferences.getInstance(this).setPoints(data.getPoints());
		Preferences.getInstance(this).setPointsMonth(data.getPoints_month());
		((TextView) profile.findViewById(R.id.tvNick)).setText(data.getNick());
		((TextView) profile.findViewById(R.id.tvPoints)).setText(getString(R.string.profile_points, data.getPoints()));
		((TextView) profile.findViewById(R.id.tvPointsMonth)).setText(getString(R.string.profile_points_month,
				data.getPoints_month()));
	}

	@Override
	public void onGetProfileFailed(Exception e) {
		Log.e(TAG, "onGetProfileFailed(); ", e);
		Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGetProfileCancelled() {
	}

	/** The profile's rows (android:onClick in the profile layout). */
	public void onProfileClicked(View row) {
		// An id not listed below does nothing.
		switch (row.getId()) {
		case R.id.rlSettings:
			// The result comes back to onActivityResult with SETTINGS_REQUEST.
			startActivityForResult(new SettingsActivity.SettingsIntent(this), SETTINGS_REQUEST);
			break;
		case R.id.rlRanking:
			startActivity(new UsersRatingActivity.UsersRatingIntent(this));
			break;
		case R.id.rlShareFB:
			InviteDialogFragment.newInstance(getString(R.string.share_on_fb), getString(R.string.share_on), null).show(
					getSupportFragmentManager(), INVITE_DIALOG_TAG);
			break;
		case R.id.rlAbout:
			ApplicationInfoDialogFragment.newInstance().show(getSupportFragmentManager(), ABOUT_DIALOG_TAG);
			break;
		case R.id.rlFeedback:
			// ACTION_SEND with the address as an array in EXTRA_EMAIL and no body. The chooser
			// lists every app that handles text/html.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.garvera_email) });
			emailIntent.setType("text/html");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
			break;
		case R.id.rlLogin:
			// Login goes through the splash screen, which also finishes this activity.
			openSplash();
			break;
		case R.id.rlLogout:
			showLogoutDialog();
			break;
		}
	}

	private final View.OnClickListener searchClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button's selected state is the search state. The current tab's activity must
			// implement SearchListener, and only the map and list tabs show this button.
			v.setSelected(!v.isSelected());
			((SearchListener) localActivityManager.getActivity(tabHost.getCurrentTabTag())).onSearchClicked(v
					.isSelected());
		}
	};

	/**
	 * Only position changes matter here. Provider changes are ignored, so a provider switched off
	 * later does not prompt again.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationReceived(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Posted only when no last known fix exists. A fix that arrives within
	 * Config.LOCATION_AWAITING_TIME removes it in locationReceived.
	 */
	private final Runnable locationTimeout = new Runnable() {
		@Override
		public void run() {
			TryAgainDialogFragment.newInstance().show(getSupportFragmentManager(), LOCATION_DIALOG_TAG);
		}
	};

	/**
	 * Each call starts over: earlier updates and a pending timeout are dropped first, so repeated
	 * calls from try-again or refresh never stack listeners.
	 */
	private void obtainUserPosition() {
		locationManager.removeUpdates(locationListener);
		handler.removeCallbacks(locationTimeout);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// With both providers off, the user is asked to enable location, nothing is requested and
		// awaitingPosition keeps its value.
		if (!gps && !network) {
			EnableLocationDialogFragment.newInstance().show(getSupportFragmentManager(), LOCATION_DIALOG_TAG);
			return;
		}
		awaitingPosition = true;
		// Both providers may feed the same listener. While awaitingPosition is true, whichever fix
		// comes first is accepted.
		if (gps) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Config.LOCATION_GPS_UPDATE_PERIOD,
					Config.LOCATION_GPS_UPDATE_DISTANCE, locationListener);
		}
		if (network) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					Config.LOCATION_NETWORK_UPDATE_PERIOD, Config.LOCATION_NETWORK_UPDATE_DISTANCE, locationListener);
		}
		// Takes GPS's cached fix when GPS is on, otherwise the network's. Using it at once spares
		// the tabs a wait. With GPS on, the network's cached fix is not consulted.
		Location last = locationManager.getLastKnownLocation(gps ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			locationReceived(last);
		} else {
			handler.postDelayed(locationTimeout, Config.LOCATION_AWAITING_TIME);
		}
	}

	/**
	 * The first fix after a request, or a move of more than Config.LOCATION_MINIMAL_DIFFERENCE
	 * metres, centres the tabs on the user and loads the stations around.
	 */
	private void locationReceived(Location location) {
		// Later fixes count only when they lie farther from the stored fix than the limit. Smaller
		// moves change neither currentLocation nor the stations, so distance is measured from the
		// last accepted fix, not the last reported one.
		if (awaitingPosition || currentLocation.distanceTo(location) > Config.LOCATION_MINIMAL_DIFFERENCE) {
			awaitingPosition = false;
			handler.removeCallbacks(locationTimeout);
			currentLocation = location;
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			for (PositionUpdateListener listener : positionListeners) {
				listener.positionUpdated(position);
			}
			// The user's position becomes the centre, so this request counts as one for the
			// current location.
			refreshContent(position);
		}
	}

	@Override
	public void onTryAgainClicked() {
		obtainUserPosition();
	}

	/**
	 * Refreshes only through a new position request. The next fix, or the cached one, is then
	 * accepted whatever its distance. With both providers off, nothing is loaded.
	 */
	public void refreshContentAndObtainUserPosition() {
		obtainUserPosition();
	}

	public void refreshContent() {
		// Repeats the last request's centre, for example after a station was changed.
		refreshContent(centre);
	}

	/**
	 * Loads the stations within the search radius of the centre, with their distance from the user
	 * (from the centre while the user's position is unknown).
	 */
	public void refreshContent(LatLng centre) {
		// Stored before the request because onGetStationsSuccess passes this field to the
		// listeners.
		this.centre = centre;
		LatLng me = currentLocation == null ? centre : new LatLng(currentLocation.getLatitude(),
				currentLocation.getLongitude());
		if (asyncGetStations != null) {
			// Cancels the previous request so that only this request's reply is expected.
			asyncGetStations.cancel(true);
		}
		// Longitude comes before latitude for both the centre and the user, with the radius
		// between them. Locale.US makes decimals use a dot, so 21.01 is sent rather than 21,01.
		String sendUrl = Config.API_URL
				+ String.format(Locale.US, Config.METHOD_GET_STATIONS, centre.longitude, centre.latitude,
						Config.distanceDefaultSetting, me.longitude, me.latitude);
		// The flag is true only when a position is known and the centre equals it, as when
		// locationReceived started the refresh. Any other centre passes false.
		asyncGetStations = new AsyncGetStations(sendUrl, currentLocation != null && me.equals(centre), this,
				getAuthToken());
		asyncGetStations.execute();
	}

	@Override
	public void onGetStationsPreExecute() {
	}

	@Override
	public void onGetStationsSuccess(List<Station> stations, boolean forCurrentLocalization) {
		// Kept for getCurrentStations and getStationById, whatever the centre.
		currentStations = stations;
		// Only stations around the user can be near enough to add prices
		if (forCurrentLocalization) {
			stationsAddPriceList.clear();
			for (Station station : stations) {
				// A station whose distance equals the limit is kept.
				if (station.getDistance() <= Config.MAX_DISTANCE_TO_ADD_PRICES) {
					stationsAddPriceList.add(station);
				}
			}
		}
		for (StationsUpdateListener listener : stationsListeners) {
			if (forCurrentLocalization) {
				// Here the stored centre equals the user's position.
				listener.stationsUpdatedWithPosition(stations, centre);
			} else {
				listener.stationsUpdated(stations);
			}
		}
	}

	@Override
	public void onGetStationsFailed(Exception e) {
		Log.e(TAG, "onGetStationsFailed(); ", e);
		Toast.makeText(this, R.string.get_stations_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGetStationsCancelled() {
	}

	@Override
	public void onWSException(WsException e) {
		Log.e(TAG, "onWSException(); ", e);
		// Shows the message tied to the server's error code.
		Toast.makeText(this, e.getErrorCode().getMsgResId(), Toast.LENGTH_SHORT).show();
	}

	public List<Station> getCurrentStations() {
		return currentStations;
	}

	public Station getStationById(long id) {
		// Linear search over the last loaded stations, returning null when the id is not among
		// them. It needs a finished stations load, since currentStations is null before one.
		for (Station station : currentStations) {
			if (station.getId() == id) {
				return station;
			}
		}
		return null;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public FuelType getCurrentFuelType() {
		return currentFuelType;
	}

	public void setCurrentFuelType(FuelType fuelType) {
		// Setting the same type again notifies nobody.
		if (currentFuelType != fuelType) {
			currentFuelType = fuelType;
			for (FuelTypeChangeListener listener : fuelTypeListeners) {
				listener.onFuelTypeChanged(fuelType);
			}
		}
	}

	/** R.array.defaultFuel names the fuels in FuelType order. */
	private FuelType getDefaultFuelType() {
		String[] names = getResources().getStringArray(R.array.defaultFuel);
		String defaultFuel = Preferences.getInstance(this).getDefaultFuel();
		// Matches by index, ignoring case: the i-th name maps to FuelType.values()[i], so the
		// array and the enum must keep the same order. No match, including a null stored value,
		// gives ON.
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(defaultFuel)) {
				return FuelType.values()[i];
			}
		}
		return FuelType.ON;
	}

	public void addStationUpdateListener(StationsUpdateListener listener) {
		stationsListeners.add(listener);
	}

	public void removeStationUpdateListener(StationsUpdateListener listener) {
		stationsListeners.remove(listener);
	}

	public void addPositionUpdateListener(PositionUpdateListener listener) {
		positionListeners.add(listener);
	}

	public void removePositionUpdateListener(PositionUpdateListener listener) {
		positionListeners.remove(listener);
	}

	public void addFuelTypeListener(FuelTypeChangeListener listener) {
		fuelTypeListeners.add(listener);
	}

	public void removeFuelTypeListener(FuelTypeChangeListener listener) {
		fuelTypeListeners.remove(listener);
	}

	public void addLoginUpdateListener(LoginUpdateListener listener) {
		// Login listeners have no remove method, so they stay registered for the activity's life.
		loginListeners.add(listener);
	}

	@Override
	public void onPickedDefaultValue(String value) {
		// The value is stored first because getDefaultFuelType reads it back from the preferences.
		Preferences.getInstance(getApplicationContext()).setDefaultFuelValue(value);
		setCurrentFuelType(getDefaultFuelType());
	}

	// Facebook and Google sign-in start from the splash screen
	private void openSplash() {
		startActivity(new Intent(this, SplashActivity.class));
		// The dashboard finishes, so the next time it opens it is rebuilt through onCreate and
		// reads the new token there.
		finish();
	}

	@Override
	public void onLoginOptionClicked() {
		openSplash();
	}

	@Override
	public void facebookLoginClicked() {
		openSplash();
	}

	@Override
	public void googleLoginClicked() {
		openSplash();
	}

	@Override
	public void RegisterClicked() {
		// After a registration RegistrationActivity opens the login screen
		Utils.OPEN_LOGIN_AFTER_REGISTRATION = 1;
		startActivity(new Intent(this, RegistrationActivity.class));
	}

	@Override
	public void LoginClicked() {
		// Unlike the splash path, the dashboard stays open here, and onResume notices the new
		// token when it returns.
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void continueCliecked() {
	}

	/** The profile's logout row asks here; the answer comes back to onPositiveButtonClick. */
	private void showLogoutDialog() {
		// The flag tells onPositiveButtonClick that the yes/no answer belongs to logout and not to
		// another dialog.
		Config.isFromLogoutView = true;
		showYesNoDialog(getString(R.string.logout), getString(R.string.sure_to_logout));
	}

	@Override
	public void onPositiveButtonClick(String tag) {
		// The dialog resets the flag only after this call. An open Facebook session would log the
		// user in again on the splash screen.
		if (Config.isFromLogoutView) {
			clearAuthToken();
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			openSplash();
		} else {
			// Answers from other dialogs go to the inherited handling.
			super.onPositiveButtonClick(tag);
		}
	}

	// The first-boot dialog's text tells the ad points and the points for joining, so it waits for
	// the ad setup and then for the points
	private final AsyncTaskListener invitePointsListener = new AsyncTaskListener() {
		@Override
		public void onSucess(Object param) {
			showFirstBootDialog();
		}

		@Override
		public void onError() {
			showFirstBootDialog();
		}
	};

	private void showFirstBootDialog() {
		// isFinishing covers a download that ends after the screen has closed.
		// commitAllowingStateLoss adds the dialog even after the state was saved, and such a
		// dialog is not restored.
		if (showFirstBootDialog && !isFinishing()) {
			// The argument tells the dialog whether a user is logged in.
			getSupportFragmentManager().beginTransaction()
					.add(FirstBootDialogFragment.newInstance(authToken != null), FIRST_BOOT_DIALOG_TAG)
					.commitAllowingStateLoss();
		}
	}

	/** Loads the ad units per fuel key and the monthly points from which no ads show. */
	private class AsyncGetAdSetup extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread. A null reply skips the parsing below.
			return new JSONParser().hitUrl(Config.API_URL + Config.METHOD_GET_ADDMANAGER);
		}

		@Override
		protected void onPostExecute(String result) {
			// With a null reply, the earlier lists and points stay as they were. A JSONException
			// part-way through leaves the lists cleared or partly filled, and ADD_SHOW_POINTS
			// unset.
			if (result != null) {
				try {
					JSONObject data = new JSONObject(result).getJSONObject("data");
					JSONArray ads = data.getJSONArray("ads");
					// The three lists are parallel: index i of each describes the same ad entry,
					// so they are cleared and filled together.
					Config.fuelIdsName.clear();
					Config.ADsIDS320.clear();
					Config.ADsIDSSmartBanner.clear();
					for (int i = 0; i < ads.length(); i++) {
						JSONObject ad = ads.getJSONObject(i);
						Config.fuelIdsName.add(ad.getString("fuel"));
						Config.ADsIDS320.add(ad.getString("ad_320"));
						Config.ADsIDSSmartBanner.add(ad.getString("ad_smart_banner"));
					}
					// Set last: FuelMapActivity's timer waits for it before it reads the lists
					Config.ADD_SHOW_POINTS = data.getInt("ad_show_points");
				} catch (JSONException e) {
					Log.e(TAG, "Wrong ad setup", e);
				}
			}
			// Runs whether or not the setup parsed, so the first-boot dialog is reached either
			// way.
			new AsyncInvitePointTask(DashboardActivity.this, invitePointsListener).execute(Config.API_URL
					+ Config.METHOD_GET_INVITEPOINTS);
		}
	}
}
