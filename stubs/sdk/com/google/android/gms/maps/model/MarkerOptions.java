// Stand-in for Google Play services' MarkerOptions (map renderer): what a new marker is made of; the stand-in map draws nothing, so it keeps none of it.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
