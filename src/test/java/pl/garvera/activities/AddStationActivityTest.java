/*
 * Tests the add-station screen: its address field follows the map centre through geocoding, it
 * checks and submits a station, and it keeps a panned place over a recreation. The first test
 * reaches the screen through the footer row of the stations dialog on the add-price tab. It pans,
 * picks a brand, meets the empty-address toast and submits, then asks the server's nearby endpoint
 * for the new station. The pan helper moves the camera and replays a touch down and up on the map
 * view. The brands helper waits until the brands dialog's list has rows.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.activities.DashboardActivity.DashboardTabs;
import pl.garvera.utils.JSONParser;
import pl.garvera.utils.Preferences;
import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class AddStationActivityTest {

	@Test
	public void addsStationAtMapCentreWithGeocodedAddressAndBrand() {
		DashboardActivity dashboard = LoggedIn.dashboard();
		Preferences.getInstance(dashboard).setShareOnFB(false);
		AddPriceActivity addTab = LoggedIn.tab(dashboard, DashboardTabs.TAB_ADD);
		addTab.findViewById(R.id.etStation).performClick();
		Host.settle();
		ListView stations = (ListView) ((DialogFragment) addTab.getSupportFragmentManager().findFragmentByTag("STATIONS_DIALOG"))
				.getDialog().findViewById(R.id.lvStations);
		// The footer is the list's last row: with six rows it is at position 5.
		int footer = stations.getCount() - 1;
		// The footer's view is built with the adapter's getView, not taken from the list's
		// laid-out children.
		stations.performItemClick(stations.getAdapter().getView(footer, null, stations), footer, footer);
		AddStationActivity addStation = (AddStationActivity) Host.next(addTab);
		TextView address = (TextView) addStation.findViewById(R.id.etAddStationAddress);
		// Before any pan, the form holds the street geocoded for the position that LoggedIn
		// delivered.
		assertEquals("Stalowa 20", address.getText().toString());

		// The user drags the map to another place: the centre's address fills the form.
		pan(addStation, new LatLng(52.2571, 21.0329));
		// Geocoding the new centre is asynchronous, so the field is polled until it shows the
		// panned place's street.
		assertTrue(Host.waitFor(() -> address.getText().toString().equals("Inżynierska 3")));

		addStation.findViewById(R.id.etAddStationFirm).performClick();
		ListView brands = brands(addStation);
		// Row 1 is the brand that the nearby query at the end expects to find on the saved
		// station.
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		// An empty address makes the next send stop at validation with the provide_address toast.
		address.setText("");
		addStation.findViewById(R.id.btnAddStation).performClick();
		assertEquals(addStation.getString(R.string.provide_address), ShadowToast.getTextOfLatestToast());

		address.setText("Inżynierska 3");
		// Points are read before the valid send, so the difference is what adding the station
		// earned.
		int points = StandIn.points(LoggedIn.EMAIL);
		addStation.findViewById(R.id.btnAddStation).performClick();
		assertTrue(Host.waitFor(() -> addStation.isFinishing()));
		int given = StandIn.points(LoggedIn.EMAIL) - points;
		Preferences preferences = Preferences.getInstance(addStation);
		assertTrue(given > 0);
		// The success toast formats the points gained, then the total and monthly points that
		// Preferences holds after the send.
		assertEquals(String.format(addStation.getString(R.string.adding_station_success), given, preferences.getPoints(),
				preferences.getPointsMonth()), ShadowToast.getTextOfLatestToast());
		LoggedIn.assertOnlyHttps();
		// A range of 0.01 around the panned centre must return the new station with the chosen
		// brand and the typed street, so it was saved where the map stopped.
		String near = new JSONParser().hitUrl(Config.API_URL + "station/nearby?latitude=52.2571&longitude=21.0329&range=0.01");
		assertTrue(near, near.contains("\"name\":\"BP\"") && near.contains("Inżynierska 3"));

		// Opened for a place whose address the geocoder does not know (Łódź), the form has no street.
		addTab.startActivity(new AddStationActivity.AddStationIntent(51.7592, 19.4560, addTab));
		AddStationActivity far = (AddStationActivity) Host.next(addTab);
		// The progress bar turning GONE marks the lookup as finished, so the empty field is
		// checked after it ends and not before.
		assertTrue(Host.waitFor(() -> far.findViewById(R.id.pbDownloadProgress).getVisibility() == View.GONE));
		assertEquals("", ((TextView) far.findViewById(R.id.etAddStationAddress)).getText().toString());
	}

	/** The user drags the map to the place. */
	private static void pan(AddStationActivity addStation, LatLng place) {
		// moveCamera sets the new centre. A touch down and then up on the map fragment's first
		// child mimics the end of a drag. The shadow clock is advanced so the two events are also
		// 300 ms apart in the system's time.
		GoogleMap map = ReflectionHelpers.getField(addStation, "map");
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 13.5f));
		ViewGroup mapView = (ViewGroup) ((ViewGroup) addStation.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void keepsThePannedPlaceOverARotationAndMyPositionTakesTheFormBack() {
		// The screen is built directly from an AddStationIntent at the Host position, with no
		// splash or dashboard before it.
		Host.prepare();
		ActivityController<AddStationActivity> screen = Robolectric.buildActivity(AddStationActivity.class,
				new AddStationActivity.AddStationIntent(Host.LATITUDE, Host.LONGITUDE, RuntimeEnvironment.getApplication())).setup();
		pan(screen.get(), new LatLng(52.2571, 21.0329));
		TextView panned = (TextView) screen.get().findViewById(R.id.etAddStationAddress);
		assertTrue(Host.waitFor(() -> panned.getText().toString().equals("Inżynierska 3")));

		// recreate destroys and rebuilds the activity as a rotation does; the new instance must
		// still show the panned street.
		AddStationActivity rotated = screen.recreate().get();
		Host.settle();
		rotated.findViewById(R.id.etAddStationFirm).performClick();
		ListView brands = brands(rotated);
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		TextView address = (TextView) rotated.findViewById(R.id.etAddStationAddress);
		assertEquals("Inżynierska 3", address.getText().toString());
		// validateAndGetStation gives the latitude the station would be saved with; with a 1e-9
		// tolerance the panned 52.2571 must come through unchanged.
		assertEquals(52.2571, rotated.validateAndGetStation().getLatitude(), 1e-9);

		// The my-position button takes the form back to the Host position, so both the street and
		// the latitude return to it.
		rotated.findViewById(R.id.ibMyPosition).performClick();
		assertTrue(Host.waitFor(() -> address.getText().toString().equals("Stalowa 20")));
		assertEquals(Host.LATITUDE, rotated.validateAndGetStation().getLatitude(), 1e-9);
	}

	/** The brands dialog's list, once the brands have arrived from the server. */
	private static ListView brands(AddStationActivity screen) {
		// Each part appears at its own time: the fragment after the click, its Dialog, then the
		// rows once the brands arrive. More than one row is required because callers click
		// position 1.
		assertTrue(Host.waitFor(() -> {
			DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BrandsDialogTag");
			return dialog != null && dialog.getDialog() != null
					&& ((ListView) dialog.getDialog().findViewById(R.id.lvBrands)).getChildCount() > 1;
		}));
		return (ListView) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BrandsDialogTag"))
				.getDialog().findViewById(R.id.lvBrands);
	}
}
