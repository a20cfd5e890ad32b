/*
 * Adds a price as a logged-in user with Facebook sharing switched on. It lowers the second fuel's
 * price, sends the form, and checks that publish_actions was requested and that the points total
 * grows by both the add-price and the share values.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.facebook.Session;

import pl.garvera.R;
import pl.garvera.enums.PointsValues;
import pl.garvera.utils.Preferences;
import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class AbstractFacebookShareActivityTest {

	@Test
	public void uploadWithSharingOnPostsToFacebookForPoints() {
		DashboardActivity dashboard = LoggedIn.dashboard();
		Preferences.getInstance(dashboard).setShareOnFB(true);
		Session.openActiveSession(dashboard, true, null);
		StationActivity station = LoggedIn.nearestStation(dashboard);
		station.findViewById(R.id.tvStationAddPrices).performClick();
		AddPriceActivity addPrice = (AddPriceActivity) Host.next(station);
		// Read before sending, so the final check compares against this user's earlier total.
		int points = StandIn.points(LoggedIn.EMAIL);
		((ListView) addPrice.findViewById(R.id.lvPrices)).getChildAt(1).findViewById(R.id.ibPriceDec).performClick();
		addPrice.findViewById(R.id.btnSendPrices).performClick();
		assertTrue(Host.waitFor(() -> addPrice.isFinishing()));
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// The server credits the price and the post.
		Preferences preferences = Preferences.getInstance(dashboard);
		// The values come from Preferences rather than fixed numbers, e.g. 10 points before plus
		// values of 5 and 3 expects 18.
		int expected = points + preferences.getPointsValue(PointsValues.ADD_PRICE) + preferences.getPointsValue(PointsValues.FACEBOOK_SHARE);
		assertTrue(Host.waitFor(() -> StandIn.points(LoggedIn.EMAIL) == expected));
	}
}
