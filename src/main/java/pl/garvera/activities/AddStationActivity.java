/*
 * Lets the user place a new station on a map, fills the address fields from a reverse geocoding
 * task, takes a brand from a dialog and uploads the result. The camera target, held in
 * currentMapLatLng, is the station position. It starts at the intent's coordinates, follows the
 * user's map moves and is saved when the activity is recreated. Running lookup and upload tasks
 * are handed to the next instance through the non-configuration object and rebound to it as their
 * callback. A successful upload adds points in Preferences, then either finishes or shares on
 * Facebook and finishes when the share ends.
 */
package pl.garvera.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncGetAddress;
import pl.garvera.asynctasks.AsyncUploadStation;
import pl.garvera.components.MyMapFragment;
import pl.garvera.components.TouchableWrapper;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.Station;
import pl.garvera.connectivity.models.StationBrand;
import pl.garvera.enums.PointsValues;
import pl.garvera.fragments.dialogs.BrandsDialogFragment;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

/**
 * Implements the callbacks of the address lookup, the map touch wrapper, the brand dialog and the
 * upload task, so each of them reports back into this activity.
 */
public class AddStationActivity extends AbstractFacebookShareActivity implements AsyncGetAddress.GetAddressCallback,
   TouchableWrapper.UpdateMapAfterUserInterection, BrandsDialogFragment.BrandSelectedListener,
   AsyncUploadStation.UploadStationCallback {

   private static final String TAG = AddStationActivity.class.getSimpleName();
   private static final String PROGRESS_DIALOG_TAG = "ProgressDialogTag";
   private static final String BRANDS_DIALOG_TAG = "BrandsDialogTag";
   /**
    * Bundle key for the station coordinates, saved as a two-element array of latitude then
    * longitude.
    */
   private static final String MAP_POSITION_KEY = "MapPositionKey";

   private MyMapFragment mapFragment;
   private GoogleMap map;
   private ImageButton ibMyPosition;
   private EditText etStationFirm;
   private EditText etStationAddress;
   private EditText etStationCity;
   private ProgressBar pbDownloadProgress;

   private AsyncGetAddress asyncGetAddress;
   /**
    * Starts true so that the camera change caused by the initial moveCamera does not unselect the
    * my-position button.
    */
   private boolean skipNextCameraChange = true;

   private AsyncUploadStation asyncUploadStation;

   /**
    * The position sent with the uploaded station. It is taken from the intent and replaced by the
    * camera target after the user moves the map.
    */
   private LatLng currentMapLatLng;

   /**
    * Stays null until a brand is picked in the dialog, and validation refuses to build a station
    * while it is null.
    */
   private StationBrand selectedBrand;

   /**
    * Kept so the upload callbacks can dismiss it; after recreation it is found again by its tag.
    */
   private ProgressBarDialogFragment progressDialog;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.addstation);

      this.setTitle(this.getString(R.string.add_new_station));
      this.setSearchButtonVisibility(View.GONE);
      this.setMoreButtonVisibility(View.GONE);
      this.setBackButtonVisibility(View.VISIBLE);
      this.setBackButtonAction();

      this.ibMyPosition = (ImageButton) this.findViewById(R.id.ibMyPosition);
      this.ibMyPosition.setOnClickListener(myPositionClicked);
      this.ibMyPosition.setSelected(true);

      this.pbDownloadProgress = (ProgressBar) this.findViewById(R.id.pbDownloadProgress);

      try {
         // Sets currentMapLatLng from the intent first, so the saved position below can override
         // it.
         initializeMapView();
      } catch (GooglePlayServicesNotAvailableException e) {
         Log.w(TAG, "Missing Google Play Services", e);
      }
      // After recreation the station stays where the user had moved the map
      double[] savedPosition = savedInstanceState != null ? savedInstanceState.getDoubleArray(MAP_POSITION_KEY) : null;
      if (savedPosition != null) {
         // Index 0 is latitude and index 1 is longitude, the order written by onSaveInstanceState.
         this.currentMapLatLng = new LatLng(savedPosition[0], savedPosition[1]);
         this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentMapLatLng, Config.STARTING_ZOOM_LEVEL_FOR_ADD_STATION));
      }

      AddStationNonConfigurationObject savedState = (AddStationNonConfigurationObject) this
         .getLastCustomNonConfigurationInstance();
      // Non-null only after a configuration change, because onRetainCustomNonConfigurationInstance
      // always returns an object; a first start takes the else branch.
      if (savedState != null) {

         if (savedState.getAsyncGetAddress() != null) {
            this.asyncGetAddress = savedState.getAsyncGetAddress();
            // Rebinding the callback makes the retained task report to this instance instead of
            // the destroyed one.
            this.asyncGetAddress.setCallback(this);
         }

         if (savedState.getAsyncUploadStation() != null) {
            this.asyncUploadStation = savedState.getAsyncUploadStation();
            this.asyncUploadStation.setCallback(this);
            // The fragment manager restores the shown dialog itself, so it is looked up by tag
            // rather than created again.
            this.progressDialog = (ProgressBarDialogFragment) this.getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
         }

      } else {
         // Only a fresh start looks up the address for the intent position; after recreation the
         // fields keep their restored text or a retained task fills them.
         startAsyncGetAddress();
      }

      // Also looks up the form fields and attaches their listeners, so etStationFirm,
      // etStationAddress and etStationCity stay null until this runs.
      applyTypeface();
   }

   @Override
   public AddStationNonConfigurationObject onRetainCustomNonConfigurationInstance() {
      AddStationNonConfigurationObject savedState = new AddStationNonConfigurationObject();

      // Finished tasks are left out, so the next instance does not rebind to a task that will not
      // call back again.
      if (this.asyncGetAddress != null && !AsyncTask.Status.FINISHED.equals(asyncGetAddress.getStatus())) {
         savedState.setAsyncGetAddress(asyncGetAddress);
      }

      if (this.asyncUploadStation != null && !AsyncTask.Status.FINISHED.equals(asyncUploadStation.getStatus())) {
         savedState.setAsyncUploadStation(asyncUploadStation);
      }

      return savedState;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Stays null if initializeMapView threw before setting it, and then no position is saved.
      if (currentMapLatLng != null) {
         outState.putDoubleArray(MAP_POSITION_KEY, new double[] { currentMapLatLng.latitude, currentMapLatLng.longitude });
      }
   }

   private void initializeMapView() throws GooglePlayServicesNotAvailableException {
      // This is the call that can throw the Play Services exception caught in onCreate.
      MapsInitializer.initialize(this);
      this.mapFragment = (MyMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
      this.map = this.mapFragment.getMap();
      // The listener is registered before moveCamera, so the initial move reaches it and clears
      // skipNextCameraChange.
      this.map.setOnCameraChangeListener(mapCameraChangeListener);

      // Updates the location and zoom of the MapView
      AddStationIntent stationIntent = AbstractIntent.fromIntent(this.getIntent(), AddStationIntent.class);
      this.currentMapLatLng = new LatLng(stationIntent.getLatitude(), stationIntent.getLongitude());

      this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentMapLatLng, Config.STARTING_ZOOM_LEVEL_FOR_ADD_STATION));
   }

   private void applyTypeface() {
      Typeface openSansLight = Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this);
      Typeface openSansReular = Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(this);

      TextView tvStationFirm = (TextView) this.findViewById(R.id.tvAddStationFirm);
      tvStationFirm.setTypeface(openSansLight);

      this.etStationFirm = (EditText) this.findViewById(R.id.etAddStationFirm);
      this.etStationFirm.setTypeface(openSansReular);
      // The firm field opens the brand dialog on click; its text is set from onBrandSelected
      // rather than typed.
      this.etStationFirm.setOnClickListener(stationChoiceClicked);

      TextView tvStationAddress = (TextView) this.findViewById(R.id.tvAddStationAddress);
      tvStationAddress.setTypeface(openSansLight);

      this.etStationAddress = (EditText) this.findViewById(R.id.etAddStationAddress);
      this.etStationAddress.setTypeface(openSansReular);

      TextView tvStationCity = (TextView) this.findViewById(R.id.tvAddStationCity);
      tvStationCity.setTypeface(openSansLight);

      this.etStationCity = (EditText) this.findViewById(R.id.etAddStationCity);
      this.etStationCity.setTypeface(openSansReular);

      Button btnAddStation = (Button) this.findViewById(R.id.btnAddStation);
      btnAddStation.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
      btnAddStation.setOnClickListener(addStationClicked);
   }

   private void startAsyncGetAddress() {
      // A new task is created for every lookup because an AsyncTask can run only once; the field
      // then points at the latest task, which is the one retained on recreation.
      this.asyncGetAddress = new AsyncGetAddress(this, this.currentMapLatLng, this);
      this.asyncGetAddress.execute();
   }

   // Moves the map and the station back to the position passed in the intent
   private final View.OnClickListener myPositionClicked = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         AddStationActivity.this.ibMyPosition.setSelected(true);

         // Makes the listener ignore the camera change caused by the animation below, so the
         // button stays selected.
         AddStationActivity.this.skipNextCameraChange = true;
         AddStationIntent stationIntent = AbstractIntent.fromIntent(AddStationActivity.this.getIntent(),
            AddStationIntent.class);
         AddStationActivity.this.currentMapLatLng = new LatLng(stationIntent.getLatitude(), stationIntent.getLongitude());
         CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(AddStationActivity.this.currentMapLatLng,
            Config.STARTING_ZOOM_LEVEL_FOR_ADD_STATION);
         AddStationActivity.this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
         // Refills the address fields for the position that was just reset.
         startAsyncGetAddress();
      }
   };

   private View.OnClickListener stationChoiceClicked = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         BrandsDialogFragment brandsDialog = BrandsDialogFragment.newInstance();
         // The chosen brand comes back through onBrandSelected.
         brandsDialog.show(AddStationActivity.this.getSupportFragmentManager(), BRANDS_DIALOG_TAG);
      }
   };

   private View.OnClickListener addStationClicked = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         // A null result means validation has already shown its toast, so nothing else happens.
         Station station = validateAndGetStation();
         if (station != null) {

            AddStationActivity.this.pbDownloadProgress.setVisibility(View.VISIBLE);

            progressDialog = ProgressBarDialogFragment.newInstance(getString(R.string.adding_station));
            progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);

            String authToken = AddStationActivity.this.getAuthToken();
            if (authToken == null) {
               throw new IllegalStateException("Missing authToken while uploading station");
            }
            // This activity is the callback; the onUploadStation methods hide the progress bar and
            // dismiss the dialog.
            asyncUploadStation = new AsyncUploadStation(station, authToken, AddStationActivity.this);
            asyncUploadStation.execute();
         }
      }
   };

   // Returns prepared station object for sending it to
   // WS, or null when the form is incomplete
   public Station validateAndGetStation() {
      // Fields are checked in the order brand, address, city, and only the first missing one is
      // reported. For example, with a brand chosen and both text fields empty, the user sees only
      // the address toast.
      Station station = new Station();
      if (this.selectedBrand == null) {
         Toast.makeText(AddStationActivity.this, R.string.select_brand, Toast.LENGTH_SHORT).show();
         station = null;
      } else {
         Station.Brand brand = new Station.Brand();
         brand.setId(this.selectedBrand.getId());
         brand.setName(this.selectedBrand.getName());
         station.setBrand(brand);

         if (etStationAddress.getText().length() == 0) {
            Toast.makeText(AddStationActivity.this, R.string.provide_address, Toast.LENGTH_SHORT).show();
            station = null;
         } else {
            station.setAddress(etStationAddress.getText().toString());

            if (etStationCity.getText().length() == 0) {
               Toast.makeText(AddStationActivity.this, R.string.provide_city, Toast.LENGTH_SHORT).show();
               station = null;
            } else {
               station.setCity(etStationCity.getText().toString());

               // The coordinates come from the map position, not from the typed address.
               station.setLatitude(currentMapLatLng.latitude);
               station.setLongitude(currentMapLatLng.longitude);
            }
         }
      }
      return station;
   }

   // The first camera change after selecting my position is ignored,
   // later ones unselect the my position button
   private final GoogleMap.OnCameraChangeListener mapCameraChangeListener = new GoogleMap.OnCameraChangeListener() {

      @Override
      public void onCameraChange(CameraPosition cameraPosition) {
         // For example, after a my-position click the flag is true, the animation's change resets
         // it to false, and the next change from a drag unselects the button.
         if (AddStationActivity.this.skipNextCameraChange) {
            // Toggling a true flag always gives false, so exactly one change is skipped.
            AddStationActivity.this.skipNextCameraChange = !AddStationActivity.this.skipNextCameraChange;
         } else {
            // The camera position is changed by user interection so the
            // ibMyPosition button has to be unselected
            AddStationActivity.this.ibMyPosition.setSelected(false);
         }
      }
   };

   @Override
   public void onGetAddressPreExecute() {
      AddStationActivity.this.pbDownloadProgress.setVisibility(View.VISIBLE);

   }

   @Override
   public void onGetAddressSuccess(Address result) {
      AddStationActivity.this.pbDownloadProgress.setVisibility(View.GONE);
      // A null result leaves both fields as they were.
      if (result != null) {
         // The locality is written even when it is null, which empties the city field.
         etStationCity.setText(result.getLocality());

         // The address is replaced only when a first line exists; otherwise the earlier text
         // stays.
         if (result.getAddressLine(0) != null) {
            etStationAddress.setText(result.getAddressLine(0));
         }
      }

   }

   @Override
   public void onGetAddressFailure(Exception e) {
      AddStationActivity.this.pbDownloadProgress.setVisibility(View.GONE);

   }

   @Override
   public void onGetAddressCancelled() {
      AddStationActivity.this.pbDownloadProgress.setVisibility(View.GONE);
   }

   @Override
   public void onUpdateMapAfterUserInterection() {
      // The camera target becomes the station position, and a new lookup fills the fields for it.
      this.currentMapLatLng = map.getCameraPosition().target;
      startAsyncGetAddress();
      this.ibMyPosition.setSelected(false);
   }

   @Override
   public void onBrandSelected(StationBrand brand) {
      selectedBrand = brand;
      // Kept for validation, while the field only shows the name.
      etStationFirm.setText(brand.getName());
   }

   @Override
   public void onUploadStationSuccess(Station addedStation) {
      FlurryAgent.logEvent("event_ceny_dodajstacje_dodanie");
      AddStationActivity.this.pbDownloadProgress.setVisibility(View.GONE);

      if (progressDialog != null)
         progressDialog.dismiss();

      // Points are updated before the activity finishes or shares, so the toast appears in both
      // cases.
      showToastAndCalculatePoints();

      // With sharing turned off the activity finishes here; otherwise the share callbacks below
      // finish it.
      if (!Preferences.getInstance(getApplicationContext()).isShareOnFB()) {
         finish();
      } else {
         shareOnFacebook(getSharingParameters());
      }
   }

   private void showToastAndCalculatePoints() {
      // Example: with 120 total points, 30 this month and 10 for a station, 130 and 40 are stored.
      final int points = Preferences.getInstance(getApplicationContext()).getPoints();
      final int pointsMonth = Preferences.getInstance(getApplicationContext()).getPointsMonth();
      final int pointsForStation = Preferences.getInstance(AddStationActivity.this).getPointsValue(
         PointsValues.ADD_STATION);

      Preferences.getInstance(getApplicationContext()).setPoints(points + pointsForStation);
      Preferences.getInstance(getApplicationContext()).setPointsMonth(pointsMonth + pointsForStation);

      // The format string receives the awarded points, the new total and the new monthly total, in
      // that order; in the example above, 10, 130 and 40.
      String toastString = String.format(getString(R.string.adding_station_success), pointsForStation, points
         + pointsForStation, pointsMonth + pointsForStation);

      Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();

   }

   @Override
   public void onUploadStationFailed(Exception e) {
      Log.e(TAG, "onUploadStationFailed(); ", e);
      AddStationActivity.this.pbDownloadProgress.setVisibility(View.GONE);

      if (progressDialog != null)
         progressDialog.dismiss();

      Toast.makeText(this, R.string.adding_station_failed, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onUploadStationCancelled() {
      AddStationActivity.this.pbDownloadProgress.setVisibility(View.GONE);

      if (progressDialog != null)
         progressDialog.dismiss();
   }

   @Override
   public void onWSException(WsException wse) {
      Log.e(TAG, "onWSException(); ", wse);
      // The error code maps to a string resource that is shown to the user.
      Toast.makeText(this, wse.getErrorCode().getMsgResId(), Toast.LENGTH_SHORT).show();
   }

   private Bundle getSharingParameters() {
      // The Bundle handed to shareOnFacebook; every value comes from a string resource.
      Bundle params = new Bundle();
      params.putString("name", this.getString(R.string.facebook_name_competition));
      params.putString("description", this.getString(R.string.facebook_description_competition));
      params.putString("link", this.getString(R.string.facebook_link_competition));
      params.putString("picture", this.getString(R.string.facebook_image_free));

      return params;
   }

   @Override
   protected void onFacebookShareCompleted() {
      // All three share outcomes end the activity, so the screen closes after an upload whether or
      // not the share works.
      finish();
   }

   @Override
   protected void onFacebookShareFailed(Exception e) {
      Log.e(TAG, "Facebook Share failed", e);
      finish();
   }

   @Override
   protected void onFacebookShareError(FacebookRequestError error) {
      Log.e(TAG, "Facebook Share error: " + error.getErrorCode());
      finish();
   }

   /**
    * Carries unfinished tasks across a configuration change; either field may be null.
    */
   private static class AddStationNonConfigurationObject {

      private AsyncGetAddress asyncGetAddress;
      private AsyncUploadStation asyncUploadStation;

      public AsyncGetAddress getAsyncGetAddress() {
         return asyncGetAddress;
      }

      public void setAsyncGetAddress(AsyncGetAddress asyncGetAddress) {
         this.asyncGetAddress = asyncGetAddress;
      }

      public AsyncUploadStation getAsyncUploadStation() {
         return asyncUploadStation;
      }

      public void setAsyncUploadStation(AsyncUploadStation asyncUploadStation) {
         this.asyncUploadStation = asyncUploadStation;
      }

   }

   /**
    * The intent that starts this activity, carrying the initial station coordinates as double
    * extras.
    */
   public static class AddStationIntent extends AbstractIntent {

      private static final String LATITUDE_KEY = "LatitudeKey";
      private static final String LONGITUDE_KEY = "LongitudeKey";

      private double latitude;
      private double longitude;

      private AddStationIntent() {
         super();
      }

      public AddStationIntent(double latitude, double longitude, Context packageContext) {
         super(packageContext, AddStationActivity.class);

         this.putExtra(LATITUDE_KEY, latitude);
         this.putExtra(LONGITUDE_KEY, longitude);
      }

      @Override
      protected void init() throws IllegalArgumentException {

         this.latitude = this.getDoubleExtra(LATITUDE_KEY, Config.STARTING_LOC_LAT);

         this.longitude = this.getDoubleExtra(LONGITUDE_KEY, Config.STARTING_LOC_LON);
      }

      public double getLatitude() {
         return latitude;
      }

      public double getLongitude() {
         return longitude;
      }

   }
}
