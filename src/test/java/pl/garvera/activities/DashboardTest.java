/*
 * Exercises the dashboard and its four tabs from the launcher on, mostly for a user without an
 * account; tab index 0 is the map, 1 the list, 2 add-price and 3 favourites. openDashboard takes
 * the splash's continue path and waits for stations near the delivered fix. The other tests build
 * on it, or store a token first to skip the splash. The tests cover map pins, brand filter and
 * address search, list order and search, and one fuel choice shared by all tabs. They also cover
 * banner counts after a pause and resume, favourites and their request URLs, and ad configuration.
 * The last test follows the dialogs that appear without location providers, a fix or a login.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.connectivity.models.Station;
import pl.garvera.enums.FuelType;
import pl.garvera.fragments.dialogs.EnableLocationDialogFragment;
import pl.garvera.fragments.dialogs.LoginDialogFragment;
import pl.garvera.fragments.dialogs.TryAgainDialogFragment;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;
import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class DashboardTest {

	/** From the launcher through "continue without an account" into the dashboard, with a fix. */
	static DashboardActivity openDashboard() {
		Host.prepare();
		Activity splash = Host.launch();
		splash.findViewById(R.id.btnContinue).performClick();
		Host.settle();
		// Cancelling the boot dialog lets the splash start the dashboard, which Host.next then
		// returns.
		dialog(splash, SplashActivity.BOOT_DIALOG_TAG).getDialog().findViewById(R.id.btnCancel).performClick();
		DashboardActivity dashboard = (DashboardActivity) Host.next(splash);
		// The fix comes after the dashboard exists, and the wait ends once the stations near it
		// are set.
		Host.deliverLocation(Host.LATITUDE, Host.LONGITUDE);
		assertTrue(Host.waitFor(() -> dashboard.getCurrentStations() != null));
		return dashboard;
	}

	/**
	 * Gives null while no fragment has the tag, which callers poll to wait for a dialog to appear.
	 */
	static DialogFragment dialog(Activity activity, String tag) {
		return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * index is the DashboardTabs ordinal: 1 picks values()[1].
	 */
	static Activity tab(DashboardActivity dashboard, int index) {
		return LoggedIn.tab(dashboard, DashboardActivity.DashboardTabs.values()[index]);
	}

	/**
	 * Only a tab holding the fragment with id map, the map tab at index 0, has a map to return.
	 */
	static GoogleMap map(Activity activity) {
		return ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void splashShowsItsChoicesOrGoesStraightToTheDashboardWithAStoredLogin() {
		Host.prepare();
		Activity splash = Host.launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btnContinue).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_update_info).getVisibility());
		assertTrue(((TextView) splash.findViewById(R.id.tvProfileShareFB)).getText().toString().contains("regulamin"));
		// Without a stored token the splash starts nothing until a choice is made.
		assertNull(Host.next(splash));

		// With a token stored, a new launch goes straight on to the dashboard and finishes the
		// splash.
		Preferences.getInstance(splash).setAuthToken(StandIn.token("kierowca@mail.example"), Config.NORMAL_LOGIN);
		Activity again = Host.launch();
		assertTrue(Host.next(again) instanceof DashboardActivity);
		assertTrue(again.isFinishing());
	}

	@Test
	public void firstRegisterPickerSavesTheFuelsToUpdateAndTheDefaultFuel() {
		DashboardActivity dashboard = openDashboard();
		// The first-register picker opens on the dashboard after a delay, so it is polled for.
		assertTrue(Host.waitFor(() -> dialog(dashboard, "FIRST_BOOT_DIALOG_TAG") != null));
		View picker = dialog(dashboard, "FIRST_BOOT_DIALOG_TAG").getDialog().getWindow().getDecorView();
		// Ticking cblpg adds LPG to the fuels to update. The default fuel is set through its own
		// dialog with number-picker value 2, which the checks below expect both as "2" in the
		// saved list and as LPG for the current fuel.
		picker.findViewById(R.id.cblpg).performClick();
		picker.findViewById(R.id.etSettingsFuelDialog).performClick();
		Host.settle();
		View defaults = dialog(dashboard, "DEFAULTFUEL_DIALOG_TAG").getDialog().getWindow().getDecorView();
		net.simonvt.numberpicker.NumberPicker fuels = (net.simonvt.numberpicker.NumberPicker) defaults.findViewById(R.id.npDefaultFuel);
		fuels.setValue(2);
		defaults.findViewById(R.id.btnDefaultFuel).performClick();
		Host.settle();
		picker.findViewById(R.id.btnOkUpdation).performClick();

		Preferences preferences = Preferences.getInstance(dashboard);
		assertFalse(preferences.isFirstRegister());
		assertTrue(preferences.getDefaultFuelList().contains("2"));
		assertEquals(FuelType.LPG, dashboard.getCurrentFuelType());
	}

	@Test
	public void mapPinsTheCurrentFuelFiltersByBrandAndSearchesAnAddress() {
		DashboardActivity dashboard = openDashboard();
		Activity mapTab = tab(dashboard, 0);
		GoogleMap map = map(mapTab);
		int priced = 0;
		for (Station station : dashboard.getCurrentStations()) {
			priced += dashboard.getCurrentFuelType().getPrice(station) != null ? 1 : 0;
		}
		// Only stations priced for the current fuel get a pin, plus one more marker: 5 priced
		// stations give 6 markers.
		assertEquals(priced + 1, map.getMarkers().size());

		mapTab.findViewById(R.id.ibFilterStations).performClick();
		assertTrue(Host.waitFor(() -> {
			DialogFragment brands = dialog(mapTab, "BRAND_DIALOG_TAG");
			return brands != null && ((ListView) brands.getDialog().findViewById(R.id.lvBrands)).getCount() > 0;
		}));
		ListView brands = (ListView) dialog(mapTab, "BRAND_DIALOG_TAG").getDialog().findViewById(R.id.lvBrands);
		// Picking the first brand must remove some pins, leaving fewer markers than before.
		brands.performItemClick(brands.getChildAt(0), 0, 0);
		assertTrue(map.getMarkers().size() < priced + 1);

		// The dashboard's search button opens the address dialog, which lives on the map tab's
		// fragment manager.
		dashboard.findViewById(R.id.ibSearch).performClick();
		Host.settle();
		View address = dialog(mapTab, "ADDRESS_DIALOG_TAG").getDialog().getWindow().getDecorView();
		((TextView) address.findViewById(R.id.etDialogStreet)).setText("Marszałkowska 100");
		((TextView) address.findViewById(R.id.etDialogCity)).setText("Warszawa");
		address.findViewById(R.id.btnDialogSelect).performClick();
		// The camera must move to the searched address, south of 52.24. Stations then reload
		// around it, so station 7 drops out and station 6 is present.
		assertTrue(Host.waitFor(() -> map.getCameraPosition().target.latitude < 52.24));
		assertTrue(Host.waitFor(() -> dashboard.getStationById(7) == null && dashboard.getStationById(6) != null));
	}

	@Test
	public void mapShowsAStationOpenPastMidnightAsOpen() {
		DashboardActivity dashboard = openDashboard();
		Activity mapTab = tab(dashboard, 0);
		GoogleMap map = map(mapTab);
		// Opened an hour ago, closes two hours before this time tomorrow
		SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		// Open one hour ago and close two hours ago on the clock: at 14:00 that is open 13:00 and
		// close 12:00. The closing hour then comes before the opening hour, a range that runs past
		// midnight.
		ReflectionHelpers.setField(dashboard.getStationById(2), "open_time", hours.format(new Date(now - 3600000)));
		ReflectionHelpers.setField(dashboard.getStationById(2), "close_time", hours.format(new Date(now - 7200000)));
		// markersMap links each pin id to a station id, which finds station 2's pin. Its info
		// window is then built through the adapter set on the map.
		Map<String, Long> stationOfPin = ReflectionHelpers.getField(mapTab, "markersMap");
		GoogleMap.InfoWindowAdapter infoWindow = ReflectionHelpers.getField(map, "infoWindowAdapter");
		View contents = null;
		for (Marker pin : map.getMarkers()) {
			if (Long.valueOf(2).equals(stationOfPin.get(pin.getId()))) {
				contents = infoWindow.getInfoContents(pin);
			}
		}
		assertEquals(View.GONE, contents.findViewById(R.id.tvStationOpened).getVisibility());
	}

	@Test
	public void tabsKeepOneBannerOfEachKindOverResumesAndFuelTaps() {
		DashboardActivity dashboard = openDashboard();
		// Each tab is shown once, so all four tab activities exist before the pause.
		for (int i = 0; i < 4; i++) {
			tab(dashboard, i);
		}
		// The dashboard resumes, with its tabs, as after a station's details
		Instrumentation phone = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pause and resume run through the instrumentation's lifecycle calls. The banner
		// containers checked below must still hold one view each afterwards.
		phone.callActivityOnPause(dashboard);
		phone.callActivityOnResume(dashboard);
		// Tabs 0, 1 and 3 each get an LPG tap; tab 2 is left out.
		for (int i : new int[] { 0, 1, 3 }) {
			tab(dashboard, i).getWindow().getDecorView().findViewWithTag(FuelType.LPG.name()).performClick();
		}
		Host.settle();
		// Row i lists the banner containers of tab i, and each must hold exactly one child.
		int[][] banners = { { R.id.addViewMapaMap, R.id.largeId }, { R.id.addViewMapa, R.id.largeIdStacje },
				{ R.id.addViewMapaAddprice }, { R.id.addViewMapa, R.id.largeId } };
		for (int i = 0; i < 4; i++) {
			for (int id : banners[i]) {
				assertEquals(1, ((ViewGroup) tab(dashboard, i).findViewById(id)).getChildCount());
			}
		}
		// Without a login no favourites load, so the tab shows no spinner
		assertEquals(View.GONE, tab(dashboard, 3).findViewById(R.id.pbListProgress).getVisibility());
	}

	@Test
	public void fuelSwitchOnOneTabReachesTheOthers() {
		DashboardActivity dashboard = openDashboard();
		Activity mapTab = tab(dashboard, 0);
		Activity listTab = tab(dashboard, 1);
		RadioButton lpgOnList = (RadioButton) listTab.getWindow().getDecorView().findViewWithTag(FuelType.LPG.name());
		// A tap on the list tab's LPG button must set the dashboard's fuel and check the map tab's
		// button, found by the fuel's name used as the view tag.
		lpgOnList.performClick();
		assertEquals(FuelType.LPG, dashboard.getCurrentFuelType());
		assertTrue(((RadioButton) mapTab.getWindow().getDecorView().findViewWithTag(FuelType.LPG.name())).isChecked());
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter for its header rows, so the stations
	 * are read from the wrapped StationsListAdapter.
	 */
	private static List<Station> listed(Activity tab) {
		ListView list = (ListView) tab.findViewById(R.id.lvStations);
		return ((StationsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getStations();
	}

	@Test
	public void listPutsSponsorsFirstSortsByDistanceOrPriceAndSearches() {
		DashboardActivity dashboard = openDashboard();
		Activity listTab = tab(dashboard, 1);
		List<Station> stations = listed(listTab);
		// Position 0 must be a sponsor, so order is checked from position 1 on, pair by pair:
		// items 1 and 2, then 2 and 3, and so on.
		assertTrue(stations.get(0).getIs_sponsor());
		for (int i = 2; i < stations.size(); i++) {
			assertTrue(stations.get(i - 1).getDistance() <= stations.get(i).getDistance());
		}

		// The right filter switches to price order for the current fuel, with a sponsor still
		// first.
		listTab.findViewById(R.id.llDoubleFilterRight).performClick();
		stations = listed(listTab);
		FuelType fuel = dashboard.getCurrentFuelType();
		assertTrue(stations.get(0).getIs_sponsor());
		for (int i = 2; i < stations.size(); i++) {
			assertTrue(fuel.getPrice(stations.get(i - 1)).getPrice() <= fuel.getPrice(stations.get(i)).getPrice());
		}

		dashboard.findViewById(R.id.ibSearch).performClick();
		((TextView) dashboard.findViewById(R.id.etSearch)).setText("okopowa");
		// The search text typed into etSearch must leave one station listed, the one with id 6.
		assertEquals(1, listed(listTab).size());
		assertEquals(6, listed(listTab).get(0).getId());
	}

	/**
	 * The pl-rPL qualifiers run the app in a Polish locale, whose default number format uses a
	 * comma decimal separator; the URL checks below expect dots.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "pl-rPL")
	public void favouritesTabShowsTheFavouritesOfALoggedInUser() throws Exception {
		Host.prepare();
		String token = StandIn.token("tankowiec@mail.example");
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setAuthToken(token, Config.NORMAL_LOGIN);
		// Station 5 becomes a favourite straight over HTTP, with the token in the Authorization
		// header, before the app starts, so the favourites tab has one to list.
		HttpURLConnection post = (HttpURLConnection) new URL(Config.API_URL + Config.METHOD_GET_FAVOURITES).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Authorization", "Token token=\"" + token + "\"");
		post.getOutputStream().write("{\"station_id\":5}".getBytes("UTF-8"));
		assertEquals(200, post.getResponseCode());

		// With the token stored, the splash goes on to the dashboard without any tap.
		DashboardActivity dashboard = (DashboardActivity) Host.next(Host.launch());
		Host.deliverLocation(Host.LATITUDE, Host.LONGITUDE);
		Activity favourites = tab(dashboard, 3);
		assertTrue(Host.waitFor(() -> ((ListView) favourites.findViewById(R.id.lvStations)).getCount() > 0));
		ListView list = (ListView) favourites.findViewById(R.id.lvStations);
		// The first item after the header rows must be station 5.
		assertEquals(5L, ((Station) list.getItemAtPosition(list.getHeaderViewsCount())).getId());
		// Asked with dotted coordinates in the app's Polish locale, favourites with the search radius
		String asked = ReflectionHelpers.getField(ReflectionHelpers.getField(favourites, "asyncGetStations"), "sendUrl");
		assertTrue(asked, asked.contains("latitude=52.259") && asked.contains("range=" + Config.distanceDefaultSetting));
		String near = ReflectionHelpers.getField(ReflectionHelpers.getField(dashboard, "asyncGetStations"), "sendUrl");
		assertTrue(near, near.contains("&latitude=52.259"));
	}

	@Test
	public void adSetupFillsConfigAndTheListOpensWithoutAToken() {
		DashboardActivity dashboard = openDashboard();
		// Ad setup must have filled Config: a positive points value, and one ad id per fuel name
		// with ON among the names.
		assertTrue(Config.ADD_SHOW_POINTS > 0);
		assertEquals(Config.fuelIdsName.size(), Config.ADsIDS320.size());
		assertTrue(Config.fuelIdsName.contains(FuelType.ON.name()));
		Activity listTab = tab(dashboard, 1);
		// Without a token the list tab must stay open and fill its large banner container.
		assertFalse(listTab.isFinishing());
		assertTrue(Host.waitFor(() -> ((ViewGroup) listTab.findViewById(R.id.largeIdStacje)).getChildCount() > 0));
	}

	@Test
	public void withoutProvidersAFixOrATokenTheDashboardAsksAndALoginReturnsToTheTab() {
		Host.prepare();
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the dashboard must ask for location with the enable-location
		// dialog.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setFirstBoot(false);
		Activity splash = Host.launch();
		splash.findViewById(R.id.btnContinue).performClick();
		DashboardActivity dashboard = (DashboardActivity) Host.next(splash);
		assertTrue(dialog(dashboard, "LOCATION_DIALOG_TAG") instanceof EnableLocationDialogFragment);

		dialog(dashboard, "LOCATION_DIALOG_TAG").dismiss();
		// With the network provider on but no fix delivered, waiting out LOCATION_AWAITING_TIME on
		// the main looper must bring the try-again dialog.
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		dashboard.refreshContentAndObtainUserPosition();
		ShadowLooper.idleMainLooper(Config.LOCATION_AWAITING_TIME, TimeUnit.MILLISECONDS);
		assertTrue(dialog(dashboard, "LOCATION_DIALOG_TAG") instanceof TryAgainDialogFragment);
		// Without a fix, stations around a place are no stations to add prices to
		dashboard.refreshContent(new LatLng(Host.LATITUDE, Host.LONGITUDE));
		assertTrue(Host.waitFor(() -> dashboard.getCurrentStations() != null));
		assertTrue(DashboardActivity.stationsAddPriceList.isEmpty());

		// Showing the add-price tab without a login must record 1 in Utils.LOGIN_DIALOG_TAB and
		// open the login dialog.
		tab(dashboard, 2);
		assertEquals(1, Utils.LOGIN_DIALOG_TAB);
		assertTrue(dialog(dashboard, "LOGIN_DIALOG_TAG") instanceof LoginDialogFragment);
		// A login started there ends on the add-price tab
		dialog(dashboard, "LOGIN_DIALOG_TAG").getDialog().findViewById(R.id.btnFbLogin).performClick();
		// The dialog's button opens a login screen, and that screen's own button logs in and
		// finishes it. The dashboard started afterwards must be on TAB_ADD.
		Activity again = Host.next(dashboard);
		again.findViewById(R.id.btnFbLogin).performClick();
		assertTrue(Host.waitFor(again::isFinishing));
		TabHost tabs = (TabHost) Host.next(again).findViewById(R.id.tabHost);
		assertEquals(DashboardActivity.DashboardTabs.TAB_ADD.name(), tabs.getCurrentTabTag());
	}
}
