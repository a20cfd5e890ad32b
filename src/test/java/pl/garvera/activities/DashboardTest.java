package pl.garvera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
		dialog(splash, SplashActivity.BOOT_DIALOG_TAG).getDialog().findViewById(R.id.btnCancel).performClick();
		DashboardActivity dashboard = (DashboardActivity) Host.next(splash);
		Host.deliverLocation(Host.LATITUDE, Host.LONGITUDE);
		assertTrue(Host.waitFor(() -> dashboard.getCurrentStations() != null));
		return dashboard;
	}

	static DialogFragment dialog(Activity activity, String tag) {
		return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
	}

	static Activity tab(DashboardActivity dashboard, int index) {
		return LoggedIn.tab(dashboard, DashboardActivity.DashboardTabs.values()[index]);
	}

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
		assertNull(Host.next(splash));

		Preferences.getInstance(splash).setAuthToken(StandIn.token("kierowca@mail.example"), Config.NORMAL_LOGIN);
		Activity again = Host.launch();
		assertTrue(Host.next(again) instanceof DashboardActivity);
		assertTrue(again.isFinishing());
	}

	@Test
	public void firstRegisterPickerSavesTheFuelsToUpdateAndTheDefaultFuel() {
		DashboardActivity dashboard = openDashboard();
		assertTrue(Host.waitFor(() -> dialog(dashboard, "FIRST_BOOT_DIALOG_TAG") != null));
		View picker = dialog(dashboard, "FIRST_BOOT_DIALOG_TAG").getDialog().getWindow().getDecorView();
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
		assertEquals(priced + 1, map.getMarkers().size());

		mapTab.findViewById(R.id.ibFilterStations).performClick();
		assertTrue(Host.waitFor(() -> {
			DialogFragment brands = dialog(mapTab, "BRAND_DIALOG_TAG");
			return brands != null && ((ListView) brands.getDialog().findViewById(R.id.lvBrands)).getCount() > 0;
		}));
		ListView brands = (ListView) dialog(mapTab, "BRAND_DIALOG_TAG").getDialog().findViewById(R.id.lvBrands);
		brands.performItemClick(brands.getChildAt(0), 0, 0);
		assertTrue(map.getMarkers().size() < priced + 1);

		dashboard.findViewById(R.id.ibSearch).performClick();
		Host.settle();
		View address = dialog(mapTab, "ADDRESS_DIALOG_TAG").getDialog().getWindow().getDecorView();
		((TextView) address.findViewById(R.id.etDialogStreet)).setText("Marszałkowska 100");
		((TextView) address.findViewById(R.id.etDialogCity)).setText("Warszawa");
		address.findViewById(R.id.btnDialogSelect).performClick();
		assertTrue(Host.waitFor(() -> map.getCameraPosition().target.latitude < 52.24));
		assertTrue(Host.waitFor(() -> dashboard.getStationById(7) == null && dashboard.getStationById(6) != null));
	}

	@Test
	public void fuelSwitchOnOneTabReachesTheOthers() {
		DashboardActivity dashboard = openDashboard();
		Activity mapTab = tab(dashboard, 0);
		Activity listTab = tab(dashboard, 1);
		RadioButton lpgOnList = (RadioButton) listTab.getWindow().getDecorView().findViewWithTag(FuelType.LPG.name());
		lpgOnList.performClick();
		assertEquals(FuelType.LPG, dashboard.getCurrentFuelType());
		assertTrue(((RadioButton) mapTab.getWindow().getDecorView().findViewWithTag(FuelType.LPG.name())).isChecked());
	}

	private static List<Station> listed(Activity tab) {
		ListView list = (ListView) tab.findViewById(R.id.lvStations);
		return ((StationsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getStations();
	}

	@Test
	public void listPutsSponsorsFirstSortsByDistanceOrPriceAndSearches() {
		DashboardActivity dashboard = openDashboard();
		Activity listTab = tab(dashboard, 1);
		List<Station> stations = listed(listTab);
		assertTrue(stations.get(0).getIs_sponsor());
		for (int i = 2; i < stations.size(); i++) {
			assertTrue(stations.get(i - 1).getDistance() <= stations.get(i).getDistance());
		}

		listTab.findViewById(R.id.llDoubleFilterRight).performClick();
		stations = listed(listTab);
		FuelType fuel = dashboard.getCurrentFuelType();
		assertTrue(stations.get(0).getIs_sponsor());
		for (int i = 2; i < stations.size(); i++) {
			assertTrue(fuel.getPrice(stations.get(i - 1)).getPrice() <= fuel.getPrice(stations.get(i)).getPrice());
		}

		dashboard.findViewById(R.id.ibSearch).performClick();
		((TextView) dashboard.findViewById(R.id.etSearch)).setText("okopowa");
		assertEquals(1, listed(listTab).size());
		assertEquals(6, listed(listTab).get(0).getId());
	}

	@Test
	public void favouritesTabShowsTheFavouritesOfALoggedInUser() throws Exception {
		Host.prepare();
		String token = StandIn.token("tankowiec@mail.example");
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setAuthToken(token, Config.NORMAL_LOGIN);
		HttpURLConnection post = (HttpURLConnection) new URL(Config.API_URL + Config.METHOD_GET_FAVOURITES).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Authorization", "Token token=\"" + token + "\"");
		post.getOutputStream().write("{\"station_id\":5}".getBytes("UTF-8"));
		assertEquals(200, post.getResponseCode());

		DashboardActivity dashboard = (DashboardActivity) Host.next(Host.launch());
		Host.deliverLocation(Host.LATITUDE, Host.LONGITUDE);
		Activity favourites = tab(dashboard, 3);
		assertTrue(Host.waitFor(() -> ((ListView) favourites.findViewById(R.id.lvStations)).getCount() > 0));
		ListView list = (ListView) favourites.findViewById(R.id.lvStations);
		assertEquals(5L, ((Station) list.getItemAtPosition(list.getHeaderViewsCount())).getId());
	}

	@Test
	public void adSetupFillsConfigAndTheListOpensWithoutAToken() {
		DashboardActivity dashboard = openDashboard();
		assertTrue(Config.ADD_SHOW_POINTS > 0);
		assertEquals(Config.fuelIdsName.size(), Config.ADsIDS320.size());
		assertTrue(Config.fuelIdsName.contains(FuelType.ON.name()));
		Activity listTab = tab(dashboard, 1);
		assertFalse(listTab.isFinishing());
		assertTrue(Host.waitFor(() -> ((ViewGroup) listTab.findViewById(R.id.largeIdStacje)).getChildCount() > 0));
	}

	@Test
	public void withoutProvidersAFixOrATokenTheDashboardAsksAndALoginReturnsToTheTab() {
		Host.prepare();
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setFirstBoot(false);
		Activity splash = Host.launch();
		splash.findViewById(R.id.btnContinue).performClick();
		DashboardActivity dashboard = (DashboardActivity) Host.next(splash);
		assertTrue(dialog(dashboard, "LOCATION_DIALOG_TAG") instanceof EnableLocationDialogFragment);

		dialog(dashboard, "LOCATION_DIALOG_TAG").dismiss();
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		dashboard.refreshContentAndObtainUserPosition();
		ShadowLooper.idleMainLooper(Config.LOCATION_AWAITING_TIME, TimeUnit.MILLISECONDS);
		assertTrue(dialog(dashboard, "LOCATION_DIALOG_TAG") instanceof TryAgainDialogFragment);
		// Without a fix, stations around a place are no stations to add prices to
		dashboard.refreshContent(new LatLng(Host.LATITUDE, Host.LONGITUDE));
		assertTrue(Host.waitFor(() -> dashboard.getCurrentStations() != null));
		assertTrue(DashboardActivity.stationsAddPriceList.isEmpty());

		tab(dashboard, 2);
		assertEquals(1, Utils.LOGINDIALOG_FLAG);
		assertTrue(dialog(dashboard, "LOGIN_DIALOG_TAG") instanceof LoginDialogFragment);
		// A login started there ends on the add-price tab
		dialog(dashboard, "LOGIN_DIALOG_TAG").getDialog().findViewById(R.id.btnFbLogin).performClick();
		Activity again = Host.next(dashboard);
		again.findViewById(R.id.btnFbLogin).performClick();
		assertTrue(Host.waitFor(again::isFinishing));
		TabHost tabs = (TabHost) Host.next(again).findViewById(R.id.tabHost);
		assertEquals(DashboardActivity.DashboardTabs.TAB_ADD.name(), tabs.getCurrentTabTag());
	}
}
