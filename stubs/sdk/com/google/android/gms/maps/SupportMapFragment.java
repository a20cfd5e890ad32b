// Stand-in for Google Play services' SupportMapFragment (map renderer): a plain view in place of the map, and a GoogleMap that keeps its state in memory.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(getActivity());
		mapView.setBackgroundColor(0xFFE8E4D8);
		return mapView;
	}

	public GoogleMap getMap() {
		return map;
	}
}
