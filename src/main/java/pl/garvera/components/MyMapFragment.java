package pl.garvera.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose view is wrapped in a TouchableWrapper, so the activity holding it (which must
 * implement TouchableWrapper.UpdateMapAfterUserInterection) hears when the user has moved the map.
 */
public class MyMapFragment extends SupportMapFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mapView = super.onCreateView(inflater, container, savedInstanceState);
    TouchableWrapper touchableWrapper = new TouchableWrapper(getActivity());
    touchableWrapper.addView(mapView);
    return touchableWrapper;
  }
}
