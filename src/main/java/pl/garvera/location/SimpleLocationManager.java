package pl.garvera.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Geocoder wrapper turning an address into a place and a place into an address. Both lookups block,
 * so they run off the main thread, and answer null when the geocoder finds nothing.
 */
public class SimpleLocationManager {

	private static SimpleLocationManager instance;

	private final Geocoder geocoder;

	private SimpleLocationManager(Context context) {
		this.geocoder = new Geocoder(context);
	}

	public static synchronized SimpleLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new SimpleLocationManager(context.getApplicationContext());
		}
		return instance;
	}

	public Address getLocationFromAddress(String address) throws IOException {
		return first(this.geocoder.getFromLocationName(address, 1));
	}

	public Address getLocationFromLatLng(LatLng coordinates) throws IOException {
		return first(this.geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1));
	}

	private static Address first(List<Address> addresses) {
		return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
	}
}
