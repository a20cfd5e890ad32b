// Stand-in for Google Play services' MapsInitializer (map renderer): nothing to set up for the stand-in map.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
