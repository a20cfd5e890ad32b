/*
 * Checks, from a logged-in dashboard built by LoggedIn, the station details opened from a map pin
 * and the favourite toggle reaching the favourites tab. Screen text comes from Host.screen, which
 * lists visible TextView texts, and each assertion passes it as the message so a failure shows
 * what was on screen.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import pl.garvera.R;
import pl.garvera.activities.DashboardActivity.DashboardTabs;
import standin.Host;

@RunWith(Host.Runner.class)
public class StationActivityTest {

	@Test
	public void mapPinOpensStationDetails() {
		DashboardActivity dashboard = LoggedIn.dashboard();
		FuelMapActivity mapTab = LoggedIn.tab(dashboard, DashboardTabs.TAB_MAP);
		GoogleMap map = ReflectionHelpers.getField(mapTab, "map");
		// markersMap ties a marker id to a station id; the loop clicks the pin of station 2.
		Map<String, Long> stationOfPin = ReflectionHelpers.getField(mapTab, "markersMap");
		for (Marker pin : map.getMarkers()) {
			if (Long.valueOf(2).equals(stationOfPin.get(pin.getId()))) {
				map.clickMarker(pin);
			}
		}
		// The info window click starts the station activity that Host.next then shows.
		map.clickInfoWindow();
		Activity station = Host.next(dashboard);
		String screen = Host.screen(station);
		assertTrue(screen, screen.contains("BP") && screen.contains("ul. Wybrzeże Helskie 1, Warszawa")
				&& screen.contains("06:00") && screen.contains("22:00") && screen.contains("0.8 km"));
		// Builds the localized text for five hours followed by the word for ago, as the station
		// screen must show it.
		String fiveHoursAgo = station.getResources().getQuantityString(R.plurals.number_of_hours, 5, 5) + " "
				+ station.getString(R.string.ago);
		assertTrue(screen, screen.contains("6.09") && screen.contains(fiveHoursAgo));
	}

	@Test
	public void favouriteToggleReachesFavouritesTab() {
		DashboardActivity dashboard = LoggedIn.dashboard();
		StationActivity station = LoggedIn.nearestStation(dashboard);
		View favourite = station.findViewById(R.id.ibAddToFav);
		assertFalse(favourite.isSelected());
		favourite.performClick();
		// The toggle becomes selected only after the background request returns.
		assertTrue(Host.waitFor(() -> favourite.isSelected()));
		station.finish();
		// Finishing the station returns to the dashboard, whose favourites tab must then list it.
		String favourites = Host.screen(LoggedIn.tab(dashboard, DashboardTabs.TAB_FAV));
		assertTrue(favourites, favourites.contains("ul. Jagiellońska 56"));
		LoggedIn.assertOnlyHttps();
	}
}
