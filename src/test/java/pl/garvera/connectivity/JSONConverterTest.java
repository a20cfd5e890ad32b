/*
 * Checks JSONConverter.fromJson on station replies: a well-formed body with nested brand and
 * prices, and bodies that are not JSON or have a wrongly typed field. The body helper turns a
 * string into the UTF-8 stream the converter reads, matching the charset name passed with it.
 */
package pl.garvera.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;

import pl.garvera.connectivity.models.Station;
import pl.garvera.connectivity.models.StationResponse;
import standin.Host;

@RunWith(Host.Runner.class)
public class JSONConverterTest {

	private static InputStream body(String json) {
		return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsStationReplyWithNestedPricesBrandAndSponsor() throws IOException {
		// A default zone away from UTC makes the timestamp check show that the trailing Z is read
		// as UTC, not as local time.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		String json = "{\"success\":true,\"data\":[{\"id\":7,\"address\":\"ul. Stalowa 2\",\"is_sponsor\":true,"
				+ "\"brand\":{\"id\":3,\"name\":\"Orlen\"},\"prices\":[{\"fuel_code\":\"LPG\",\"price\":2.59,"
				+ "\"price_level\":\"LEVEL_1\",\"updated_at\":\"2014-03-01T10:00:00.000Z\"}]}]}";
		// The anonymous TypeToken subclass keeps the generic type for Gson.
		StationResponse response = JSONConverter.getInstance().fromJson(body(json), new TypeToken<StationResponse>() {}, "UTF-8");

		Station station = response.getData().get(0);
		assertTrue(response.isSuccess());
		assertEquals(7L, station.getId());
		assertTrue(station.getIs_sponsor());
		assertEquals("Orlen", station.getBrand().getName());
		Station.Price price = station.getPrices().get(0);
		assertEquals("LPG", price.getFuel_code());
		assertEquals(2.59, price.getPrice(), 0.001);
		// The expected millis are the UTC instant of updated_at.
		assertEquals(1393668000000L, price.getUpdated_at().getTime());
	}

	@Test
	public void badBodyBecomesIOException() {
		// An HTML error page and an id that is not a number must both come out as IOException; any
		// other exception fails the test.
		for (String bad : new String[] { "<html>502</html>", "{\"success\":true,\"data\":[{\"id\":\"x\"}]}" }) {
			try {
				JSONConverter.getInstance().fromJson(body(bad), new TypeToken<StationResponse>() {}, "UTF-8");
				// Reached only if parsing succeeded; fail names the body that got through.
				fail(bad);
			} catch (IOException expected) {
			}
		}
	}
}
