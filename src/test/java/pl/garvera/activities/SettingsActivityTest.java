/*
 * Drives the settings screen reached from the dashboard through Robolectric and the Host helpers,
 * and checks that each choice is stored in Preferences and reaches the screens that use it. Each
 * test opens a dashboard through ProfileTest.openProfile, clicks the settings entry and takes the
 * activity it started with Host.next. Dialog pickers are fragments looked up by tag after
 * Host.settle has let their transaction run. Results go back to the dashboard by hand with
 * receiveResult on its shadow, and background work is awaited with Host.waitFor.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.enums.FuelType;
import pl.garvera.utils.Preferences;
import pl.inapp.IabHelper;
import standin.Host;

@RunWith(Host.Runner.class)
public class SettingsActivityTest {

	/**
	 * Clicks the dashboard's settings row and shows the activity it started; the cast holds only
	 * while that activity is a FragmentActivity, which the dialog lookups need for its support
	 * fragment manager.
	 */
	private static FragmentActivity settings(Activity dashboard) {
		dashboard.findViewById(R.id.rlSettings).performClick();
		return (FragmentActivity) Host.next(dashboard);
	}

	/**
	 * Settles first so the dialog fragment's pending commit has run; before that findFragmentByTag
	 * gives null and getView then throws a NullPointerException.
	 */
	private static View dialog(FragmentActivity activity, String tag) {
		Host.settle();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	@Test
	public void aNewRadiusReachesTheNextStationsRequest() {
		final DashboardActivity dashboard = (DashboardActivity) ProfileTest.openProfile(null, null);
		FragmentActivity settings = settings(dashboard);
		settings.findViewById(R.id.etSettingsDistance).performClick();
		// The distance field opens the picker tagged DISTANCE_DIALOG_TAG, whose number picker is
		// then set to 3.
		View picker = dialog(settings, "DISTANCE_DIALOG_TAG");
		((NumberPicker) picker.findViewById(R.id.npDistance)).setValue(3);
		// Confirming stores the pick; finishing settings sets the result that receiveResult then
		// hands to the dashboard.
		picker.findViewById(R.id.btnPickDistance).performClick();
		settings.finish();
		shadowOf(dashboard).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
				shadowOf(settings).getResultIntent());
		// Station 8 lies outside the 5 km range that AsyncGetStationsTest checks, so its arrival
		// shows the dashboard asked for stations again with the new radius.
		assertTrue(Host.waitFor(() -> dashboard.getStationById(8) != null));
	}

	@Test
	public void theShareToggleKeepsItsValueForAFacebookUser() {
		Activity dashboard = ProfileTest.openProfile(ProfileTest.EMAIL, "Facebook");
		// Starts with sharing off so that the click below has to turn it on.
		Preferences.getInstance(dashboard).setShareOnFB(false);
		CheckBox share = (CheckBox) settings(dashboard).findViewById(R.id.cbSettingsShareOnFb);
		// isShown is false if the box or any parent is hidden, so this checks both visibility and
		// the unchecked start.
		assertTrue(share.isShown() && !share.isChecked());
		share.performClick();
		// A second settings activity reads the value afresh, so this checks the stored choice, not
		// the old view's state.
		assertTrue(((CheckBox) settings(dashboard).findViewById(R.id.cbSettingsShareOnFb)).isChecked());
		assertTrue(Preferences.getInstance(dashboard).isShareOnFB());
	}

	@Test
	public void fuelsToUpdateAndDefaultFuelAreStoredAndUsed() {
		DashboardActivity dashboard = (DashboardActivity) ProfileTest.openProfile(ProfileTest.EMAIL, "NormalLogin");
		// Config.seletedItems is static and outlives activities; clearing it keeps earlier picks
		// out of this test.
		Config.seletedItems.clear();
		Activity settings = settings(dashboard);
		settings.findViewById(R.id.updationView).performClick();
		FragmentActivity fuels = (FragmentActivity) Host.next(settings);
		// Two fuel boxes are ticked; with the list cleared first, the stored list below must be
		// exactly [1, 2].
		fuels.findViewById(R.id.cbPb95).performClick();
		fuels.findViewById(R.id.cblpg).performClick();
		fuels.findViewById(R.id.etSettingsFuel).performClick();
		// Value 1 in the default fuel picker must give PB_95 as the current fuel of the fresh
		// dashboard at the end.
		View picker = dialog(fuels, "DEFAULTFUEL_DIALOG_TAG");
		((NumberPicker) picker.findViewById(R.id.npDefaultFuel)).setValue(1);
		picker.findViewById(R.id.btnDefaultFuel).performClick();
		assertEquals("[1, 2]", Preferences.getInstance(fuels).getDefaultFuelList());

		((TabHost) dashboard.findViewById(R.id.tabHost)).setCurrentTab(2);
		// The tab activities live in the dashboard's private LocalActivityManager, so it is read
		// by reflection.
		LocalActivityManager tabs = ReflectionHelpers.getField(dashboard, "localActivityManager");
		final ListView rows = (ListView) tabs.getActivity("TAB_ADD").findViewById(R.id.lvPrices);
		// Waits for more than three rows so the first three can be read; the adapter is unwrapped
		// because the list carries headers or footers.
		assertTrue(Host.waitFor(() -> rows.getCount() > 3));
		android.widget.ListAdapter prices = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// Rows 1 and 2 are the ticked fuels, so only their boxes are checked and their price
		// fields enabled; row 0 is neither.
		for (int i = 0; i < 3; i++) {
			View row = prices.getView(i, null, rows);
			assertEquals(i == 1 || i == 2, ((CheckBox) row.findViewById(R.id.cbFuelUpdation)).isChecked());
			assertEquals(i == 1 || i == 2, row.findViewById(R.id.etPrice).isEnabled());
		}
		// Host.launch starts the launcher activity anew, and the dashboard it opens must read the
		// stored default fuel.
		DashboardActivity next = (DashboardActivity) Host.next(Host.launch());
		assertEquals(FuelType.PB_95, next.getCurrentFuelType());
	}

	@Test
	public void theDefaultFuelPickerRestoredInANewProcessStoresThePick() {
		Activity settings = settings(ProfileTest.openProfile(ProfileTest.EMAIL, "NormalLogin"));
		settings.findViewById(R.id.updationView).performClick();
		Activity fuels = Host.next(settings);
		fuels.findViewById(R.id.etSettingsFuel).performClick();
		// Settles so the picker dialog is showing when the state is saved.
		Host.settle();
		Bundle state = new Bundle();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnSaveInstanceState(fuels, state);
		// Puts the static state back as a new process would, so only the saved Bundle carries the
		// dialog over.
		Host.prepare();
		// setup(state) creates, starts and restores the activity from the bundle, which recreates
		// the dialog fragment.
		FragmentActivity restored = Robolectric.buildActivity(FuelPrizeUpdationActivity.class, fuels.getIntent()).setup(state).get();
		View picker = dialog(restored, "DEFAULTFUEL_DIALOG_TAG");
		((NumberPicker) picker.findViewById(R.id.npDefaultFuel)).setValue(3);
		// Value 3 must map to the pb98 string, both in the field and in the stored default fuel.
		picker.findViewById(R.id.btnDefaultFuel).performClick();
		assertEquals(restored.getString(R.string.pb98), ((EditText) restored.findViewById(R.id.etSettingsFuel)).getText().toString());
		assertEquals(restored.getString(R.string.pb98), Preferences.getInstance(restored).getDefaultFuel());
	}

	@Test
	public void removeAdsStaysUnpaidAndOnlyAPaidPurchaseHidesTheBanners() {
		DashboardActivity dashboard = (DashboardActivity) ProfileTest.openProfile(null, null);
		LocalActivityManager tabs = ReflectionHelpers.getField(dashboard, "localActivityManager");
		final View banner = tabs.getActivity("TAB_MAP").findViewById(R.id.addViewMapaMap);
		// The banner must be visible and filled before any purchase, so the later GONE shows a
		// change.
		assertTrue(Host.waitFor(() -> banner.getVisibility() == View.VISIBLE && ((ViewGroup) banner).getChildCount() > 0));

		Activity settings = settings(dashboard);
		Instrumentation phone = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pauses the dashboard as settings covering it would, so the resume below is a real return
		// to it.
		phone.callActivityOnPause(dashboard);
		settings.findViewById(R.id.remove_ads).performClick();
		// Without a paid purchase the flag stays false after the first click.
		assertFalse(Preferences.getInstance(settings).isPurchesAuth());
		// IabHelper.paid is static; Host.prepare puts IabHelper's static fields back to their
		// first values for later tests.
		IabHelper.paid = true;
		settings.findViewById(R.id.remove_ads).performClick();
		assertTrue(Preferences.getInstance(settings).isPurchesAuth());

		settings.finish();
		// Only once the dashboard resumes is the banner expected to go.
		phone.callActivityOnResume(dashboard);
		assertTrue(Host.waitFor(() -> banner.getVisibility() == View.GONE));
	}
}
