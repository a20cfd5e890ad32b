package pl.garvera.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.widget.ListView;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.garvera.R;
import pl.garvera.asynctasks.UserLogin;
import pl.garvera.utils.Preferences;
import standin.Host;
import standin.StandIn;

/** Test helper: the dashboard of a user logged in by e-mail who has chosen ON as the fuel to update, near the seeded stations. */
final class LoggedIn {

	static final String EMAIL = "kierowca@mail.example";

	private LoggedIn() {
	}

	static DashboardActivity dashboard() {
		Host.prepare();
		final Application app = RuntimeEnvironment.getApplication();
		Preferences preferences = Preferences.getInstance(app);
		new UserLogin("https://api.backend.example/api/user/user_login?service=user_auth&email=" + EMAIL + "&password=Kierowca1",
				null, app).execute(1);
		Host.waitFor(() -> Preferences.getInstance(app).getAuthToken() != null);
		preferences.setFirstRegister(false);
		preferences.setDefaultFuelTypeList("[0]");
		DashboardActivity dashboard = (DashboardActivity) Host.next(Host.launch());
		Host.deliverLocation(Host.LATITUDE, Host.LONGITUDE);
		Host.waitFor(() -> dashboard.getCurrentStations() != null);
		return dashboard;
	}

	/** Every request that the stand-in served since the start went over https. */
	static void assertOnlyHttps() {
		for (String request : StandIn.requests()) {
			assertTrue(request, request.startsWith("https://"));
		}
	}

	/** Shows the tab and returns its activity. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(DashboardActivity dashboard, DashboardActivity.DashboardTabs tab) {
		((TabHost) dashboard.findViewById(R.id.tabHost)).setCurrentTab(tab.ordinal());
		Host.settle();
		LocalActivityManager lam = ReflectionHelpers.getField(dashboard, "localActivityManager");
		return (T) lam.getActivity(tab.name());
	}

	/** Opens the nearest station (Orlen, ul. Jagiellońska 56, id 1) from the list tab. */
	static StationActivity nearestStation(DashboardActivity dashboard) {
		FuelListActivity listTab = tab(dashboard, DashboardActivity.DashboardTabs.TAB_LIST);
		ListView list = (ListView) listTab.findViewById(R.id.lvStations);
		list.performItemClick(list.getChildAt(1), 1, 1);
		return (StationActivity) Host.next(dashboard);
	}
}
