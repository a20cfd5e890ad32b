// Stand-in for Google Play services' CameraUpdate (map renderer): a change of camera target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** Null keeps the current target. */
	private final LatLng target;
	/** Null keeps the current zoom. */
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return CameraPosition.fromLatLngZoom(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
	}
}
