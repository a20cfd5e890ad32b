/*
 * Drives the add-price tab and the standalone add-price screen through their views, then checks
 * the result both on screen and in what StandIn reports. The first test picks a station in the
 * stations dialog, edits one price through the picker dialog and sends it. It checks the stored
 * price, the points gained and the toast that names them. A second, changed send for the same
 * station must meet a daily-limit toast and leave the price as it was. The second test opens
 * add-price from a station's details, lowers a price and hands the screen's result back to the
 * station to check what it shows.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.garvera.R;
import pl.garvera.activities.DashboardActivity.DashboardTabs;
import pl.garvera.utils.Preferences;
import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class AddPriceActivityTest {

	@Test
	public void tabSendsChosenStationsPriceForPointsOncePerDay() {
		DashboardActivity dashboard = LoggedIn.dashboard();
		AddPriceActivity addTab = LoggedIn.tab(dashboard, DashboardTabs.TAB_ADD);
		addTab.findViewById(R.id.etStation).performClick();
		// Settling lets the dialog opened by the click reach the fragment manager, so the tag
		// lookup below finds it.
		Host.settle();
		ListView stations = (ListView) ((DialogFragment) addTab.getSupportFragmentManager().findFragmentByTag("STATIONS_DIALOG"))
				.getDialog().findViewById(R.id.lvStations);
		// Position 1 is clicked, the second row, and the next assertion expects that station's
		// name and address on the tab.
		stations.performItemClick(stations.getChildAt(1), 1, 1);
		assertTrue(Host.screen(addTab).contains("BP, ul. Wybrzeże Helskie 1"));
		ListView prices = (ListView) addTab.findViewById(R.id.lvPrices);
		// Points are read before sending, so the difference taken afterwards is what this one send
		// earned.
		int points = StandIn.points(LoggedIn.EMAIL);

		// Row 1 of the prices list is the fuel being edited, and its price field opens the dialog
		// tagged PRICE_PICKER_TAG.
		prices.getChildAt(1).findViewById(R.id.etPrice).performClick();
		Host.settle();
		Dialog picker = ((DialogFragment) addTab.getSupportFragmentManager().findFragmentByTag("PRICE_PICKER_TAG")).getDialog();
		((NumberPicker) picker.findViewById(R.id.npZloty)).setValue(2); // 6.09 -> 5.09
		picker.findViewById(R.id.btnPickPrice).performClick();
		addTab.findViewById(R.id.btnSendPrices).performClick();
		// The toast marks the send's response as handled, so the server-side price and points are
		// read only after it.
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(5.09, StandIn.price(2, "ON"), 0.001);
		int given = StandIn.points(LoggedIn.EMAIL) - points;
		assertTrue(given > 0);
		// The toast must name exactly the points gained: 10 before and 25 after gives 15, so it
		// must contain "Otrzymujesz 15 punktów".
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Otrzymujesz " + given + " punktów"));

		// The toast reads the first response after a send (Config.pointResult): the dashboard's refresh ends first.
		AsyncTask<?, ?, ?> refresh = ReflectionHelpers.getField(dashboard, "asyncGetStations");
		Host.waitFor(() -> refresh.getStatus() == AsyncTask.Status.FINISHED);
		// Cleared so that the next wait sees only the toast of the second send.
		ShadowToast.reset();
		// Raising the same row's price makes the second send a change for the same station on the
		// same day.
		prices.getChildAt(1).findViewById(R.id.ibPriceInc).performClick();
		addTab.findViewById(R.id.btnSendPrices).performClick();
		assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("dzienny limit"));
		// The price keeps the first send's value because the second send was refused.
		assertEquals(5.09, StandIn.price(2, "ON"), 0.001);
	}

	@Test
	public void standaloneSendsPricesBackToStationScreen() {
		DashboardActivity dashboard = LoggedIn.dashboard();
		Preferences.getInstance(dashboard).setShareOnFB(false);
		StationActivity station = LoggedIn.nearestStation(dashboard);
		station.findViewById(R.id.tvStationAddPrices).performClick();
		// Host.next gives the activity that the station screen started, here the add-price screen.
		AddPriceActivity addPrice = (AddPriceActivity) Host.next(station);
		((ListView) addPrice.findViewById(R.id.lvPrices)).getChildAt(1).findViewById(R.id.ibPriceDec).performClick();
		addPrice.findViewById(R.id.btnSendPrices).performClick();
		assertTrue(Host.waitFor(() -> addPrice.isFinishing()));
		assertEquals(6.18, StandIn.price(1, "ON"), 0.001);
		// The station does not get the add-price result here on its own, so the result code and
		// intent are passed in with receiveResult; the screen must then show the new price and not
		// the old one.
		shadowOf(station).receiveResult(addPrice.getIntent(), shadowOf(addPrice).getResultCode(), shadowOf(addPrice).getResultIntent());
		String screen = Host.screen(station);
		assertTrue(screen, screen.contains("6.18") && !screen.contains("6.19"));
	}
}
