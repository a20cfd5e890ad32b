// Stand-in for Google Play services' Marker (map renderer): a marker on the stand-in GoogleMap, whose info window the map keeps.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String id;

	public Marker(GoogleMap map, String id) {
		this.map = map;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}
}
