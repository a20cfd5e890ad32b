package pl.garvera.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import pl.garvera.Config;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.Station;
import pl.garvera.enums.PriceLevel;
import standin.Host;

@RunWith(Host.Runner.class)
public class AsyncGetStationsTest implements AsyncGetStations.GetStationsCallback {

	private List<Station> stations;

	@Test
	public void returnsStationsWithinRangeWithDistanceAndPriceLevels() {
		Host.prepare();
		// The format takes the position twice, around the range of 5 that the distance check below
		// also uses.
		String url = Config.API_URL + String.format(Config.METHOD_GET_STATIONS, Host.LONGITUDE, Host.LATITUDE, 5,
				Host.LONGITUDE, Host.LATITUDE);
		new AsyncGetStations(url, true, this, null).execute();
		assertTrue(Host.waitFor(() -> stations != null));

		List<Long> ids = new ArrayList<Long>();
		for (Station station : stations) {
			ids.add(station.getId());
			// Every distance must be positive and within the requested range.
			assertTrue(station.getDistance() > 0 && station.getDistance() <= 5);
			for (Station.Price price : station.getPrices()) {
				// valueOf throws for a level name PriceLevel does not define, so this checks each
				// price's level.
				assertNotNull(PriceLevel.valueOf(price.getPrice_level()));
			}
		}
		// Seven stations are in range, 1 and 7 among them, while 8 and 9 lie outside it.
		assertEquals(7, ids.size());
		assertTrue(ids.contains(1L) && ids.contains(7L));
		assertTrue(!ids.contains(8L) && !ids.contains(9L));
	}

	@Override
	public void onGetStationsSuccess(List<Station> stations, boolean forCurrentLocalization) {
		this.stations = stations;
	}

	@Override
	public void onGetStationsPreExecute() {
	}

	@Override
	public void onGetStationsFailed(Exception e) {
		// Turning a failure into an AssertionError ends the test with its cause instead of waiting
		// out the timeout.
		throw new AssertionError(e);
	}

	@Override
	public void onGetStationsCancelled() {
	}

	@Override
	public void onWSException(WsException e) {
		throw new AssertionError(e);
	}
}
