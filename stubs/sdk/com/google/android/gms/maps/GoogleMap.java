// Stand-in for Google Play services' GoogleMap (map renderer): keeps camera, markers, info window and listeners in memory and draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
	private int markerCount;

	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	private Marker infoWindowMarker;

	GoogleMap() {
	}

	/**
	 * The camera takes the new position at once; as on the real map, the camera change listener
	 * hears of it afterwards, from the main looper.
	 */
	public void moveCamera(CameraUpdate update) {
		final CameraPosition position = update.applyTo(cameraPosition);
		cameraPosition = position;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	/** Moves without animation. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + (markerCount++));
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	/** The markers on the map, for the host that stands in for the user's eyes. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** The user taps a marker: its listener decides, else the marker's info window opens. */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** The user taps the open info window. */
	public void clickInfoWindow() {
		if (infoWindowMarker != null && onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
		}
	}

	/** Opens the marker's info window, which the adapter makes; Marker.showInfoWindow calls it. */
	public void showInfoWindow(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
			infoWindowAdapter.getInfoContents(marker);
		}
		infoWindowMarker = marker;
	}

	/** Closes the marker's info window if it is open; Marker.hideInfoWindow calls it. */
	public void hideInfoWindow(Marker marker) {
		if (marker.equals(infoWindowMarker)) {
			infoWindowMarker = null;
		}
	}

	public interface OnCameraChangeListener {
		public void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		public boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		public void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		public View getInfoWindow(Marker marker);

		public View getInfoContents(Marker marker);
	}
}
