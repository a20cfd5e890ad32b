/*
 * Shows fuel stations as price-labelled markers on a map inside a DashboardActivity parent, which
 * supplies stations, the current fuel type, the user position and login changes through the
 * listener callbacks registered in onCreate. Every data change goes through addPins, which clears
 * the map and markersMap together and rebuilds all markers; markersMap then links marker ids back
 * to station ids for info windows and clicks. Camera moves farther than the preference distance
 * from a stored reference point make the parent reload content, and address search geocodes
 * through a retained AsyncGetLocation behind a progress dialog. Large and smart DFP banners are
 * loaded per fuel type unless the user closed them, bought the upgrade, or, when logged in,
 * reached Config.ADD_SHOW_POINTS monthly points; a timer waits until that threshold is known, and
 * the in-app billing callbacks set the purchase flag in Preferences.
 */
package pl.garvera.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AppEventListener;
import com.google.ads.doubleclick.DfpAdView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pl.inapp.IabHelper;
import pl.inapp.IabResult;
import pl.inapp.Inventory;
import pl.inapp.Purchase;
import pl.inapppurchase.BillingHelper;
import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncGetLocation;
import pl.garvera.components.MyMapFragment;
import pl.garvera.components.TouchableWrapper;
import pl.garvera.connectivity.models.Station;
import pl.garvera.connectivity.models.StationBrand;
import pl.garvera.enums.FuelType;
import pl.garvera.enums.PriceLevel;
import pl.garvera.fragments.dialogs.AddressDialogFragment;
import pl.garvera.fragments.dialogs.BrandsDialogFragment;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.NumberUtils;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class FuelMapActivity extends AbstractActivity implements
        DashboardActivity.StationsUpdateListener, TouchableWrapper.UpdateMapAfterUserInterection,
        DashboardActivity.SearchListener, BrandsDialogFragment.BrandSelectedListener,
        AddressDialogFragment.AddressDialogListener, AsyncGetLocation.GetLocationCallback,
        DashboardActivity.PositionUpdateListener, DashboardActivity.FuelTypeChangeListener,
        AppEventListener, AdListener, DashboardActivity.LoginUpdateListener {
    private static final String TAG = FuelMapActivity.class.getSimpleName();

    private static final String BRAND_DIALOG_TAG = "BRAND_DIALOG_TAG";
    private static final String ADDRESS_DIALOG_TAG = "ADDRESS_DIALOG_TAG";
    private static final String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG_TAG";

    /**
     * Metres per kilometre; the preference distance is in kilometres while
     * Location.distanceBetween reports metres, so a distance of 5 becomes a 5000 m refresh
     * threshold.
     */
    private static final int ONE_KM = 1000;

    private DashboardActivity parent;

    private GoogleMap map;
    private MyMapFragment mapFragment;
    private ImageButton ibFilterStations;
    private ImageButton ibMyPosition;
    /**
     * Marker whose info window the last click opened; a second click on the same marker hides the
     * window and resets this to null.
     */
    private Marker lastClicked;
    /**
     * Maps a map marker id to the id of the station it shows; it is cleared every time the map is
     * cleared, so lookups only ever see markers that currently exist.
     */
    private HashMap<String, Long> markersMap;

    /**
     * Reference point of the last content refresh; camera moves are measured from here, so several
     * small pans add up until one crosses the threshold.
     */
    private LatLng currentMapLatLng;
    /**
     * User position from the parent; null until the first positionUpdated, after which addPins
     * also draws the own-position pin.
     */
    private LatLng currentPositionLatLng;
    private Marker myPositionMarker;

    private AsyncGetLocation asyncGetLocation;

    /**
     * False when Play Services is missing; in that case no parent listeners are registered and no
     * pins are ever drawn.
     */
    private boolean mapInitialized;
    private RadioGroup rgFuelTypes;
    /**
     * Set when markers were dropped for zooming out too far, so that zooming back in rebuilds them
     * exactly once.
     */
    private boolean outZoomed;
    /**
     * True right after positionUpdated moves the camera; the next camera change clears it instead
     * of deselecting the my-position button.
     */
    private boolean currentPosition;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created while the activity is constructed on the main thread, so posts from the timer thread
     * run there.
     */
    private final Handler mHandler = new Handler();
    public static final int RC_REQUEST = 100;
    private RadioButton rbPB95;
    private RadioButton rbPB98;
    private RadioButton rbPB98p;
    private RadioButton rbLPG;
    private RadioButton rbON;
    private RadioButton rbONp;
    /**
     * Refresh threshold in kilometres, reread from Preferences on each onResume so a changed
     * setting takes effect on return.
     */
    private int distance;
    private DfpAdView adView;
    private DfpAdView adViewLarge;
    /**
     * layout holds the smart banner and large_Banner the large one, with crossView as its close
     * control; rlMapContent is the map area whose bottom margin leaves room for the smart banner.
     */
    RelativeLayout layout;
    ImageView cross;
    RelativeLayout crossView;
    LinearLayout rlMapContent;
    RelativeLayout large_Banner;
    RelativeLayout purchesAddView;
    private Handler handler;
    IabHelper mHelper;
	boolean addRemoveShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fuelmap);
        System.out.println("-------");
        // Create the helper, passing it our context and the public key to
        // verify signatures with
        if(deviceHasGoogleAccount()){
            mHelper = new IabHelper(this,
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            mHelper.enableDebugLogging(true);
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    }
                    // The inventory is queried even after a failed setup; mGotInventoryListener
                    // returns early when inventory or result is null.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }
        layout = (RelativeLayout) findViewById(R.id.addViewMapaMap);
        handler  =new Handler();
        System.out.println("fuelMap on create");
        large_Banner = (RelativeLayout) findViewById(R.id.largeId);
        crossView = (RelativeLayout) findViewById(R.id.crossView);
        cross = (ImageView) findViewById(R.id.cross);
        rlMapContent = (LinearLayout) findViewById(R.id.rlMapContent);
        markersMap = new HashMap<String, Long>();
        rgFuelTypes = (RadioGroup) findViewById(R.id.rgFuelTypes);
        rbPB95 = (RadioButton) findViewById(R.id.rbPB95);
        rbPB98 = (RadioButton) findViewById(R.id.rbPB98);
        rbPB98p = (RadioButton) findViewById(R.id.rbPB98p);
        rbLPG = (RadioButton) findViewById(R.id.rbLPG);
        rbON = (RadioButton) findViewById(R.id.rbON);
        rbONp = (RadioButton) findViewById(R.id.rbONp);

        ibMyPosition = (ImageButton) findViewById(R.id.ibMyPosition);
        ibMyPosition.setOnClickListener(myPositionClicked);
        // The device id is stored as the upper-case hex MD5 of ANDROID_ID in the static
        // Config.addDeviceId, where other code can read it.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Config.addDeviceId = md5(android_id).toUpperCase();


        ibFilterStations = (ImageButton) findViewById(R.id.ibFilterStations);
        ibFilterStations.setOnClickListener(onFilterStationsClicked);

        // initializeMapView throws when Play Services is unavailable; the flag records the outcome
        // for the registration step below.
        try {
            initializeMapView();
            mapInitialized = true;
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.w(TAG, "Missing Google Play Services", e);
            mapInitialized = false;
        }

        // Every callback goes through parent, so the activity can only run hosted inside a
        // DashboardActivity and fails at once otherwise.
        if (!(getParent() instanceof DashboardActivity)) {
            throw new IllegalStateException(
                    "Te activity powinno byc zwi\u00c4\u2026zany z DashboardActivity");
        }
        parent = (DashboardActivity) getParent();

        // Listeners are registered only when the map exists because each callback draws on it;
        // stations the parent already holds are drawn right away so a late-created screen is not
        // empty.
        if (mapInitialized) {
            parent.addStationUpdateListener(this);
            parent.addPositionUpdateListener(this);
            parent.addFuelTypeListener(this);
            parent.addLoginUpdateListener(this);
            if (parent.getCurrentStations() != null)
                addPins(parent.getCurrentStations());
        }

        // A geocoding task retained across a configuration change is handed to this new instance
        // so its callbacks reach the live activity.
        asyncGetLocation = (AsyncGetLocation) getLastCustomNonConfigurationInstance();
        if (asyncGetLocation != null) {
            asyncGetLocation.setCallback(this);
        }
        // Users who bought the upgrade never see the smart banner container.
        if(Preferences.getInstance(this).isPurchesAuth()){
            layout.setVisibility(View.INVISIBLE);
        }

        // Closing the large banner adds the current fuel type name to the shared
        // Config.ADsVisibility list, so addLoad and onFuelChecked skip the large banner for that
        // type from then on.
        cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Config.ADsVisibility.contains(parent
                        .getCurrentFuelType().toString())) {
                    Config.ADsVisibility.add(parent.getCurrentFuelType()
                            .toString());
                }
                crossView.setVisibility(View.GONE);
                large_Banner.setVisibility(View.GONE);
            }
        });
        // Ads are not loaded here directly; the timer loads them once Config.ADD_SHOW_POINTS
        // becomes positive.
        scheduleAddLoad();
    }

    @Override
    public AsyncGetLocation onRetainCustomNonConfigurationInstance() {
        // Only an unfinished task is retained; a finished one yields null so the next instance
        // does not rebind to it and repeat its result.
        return (asyncGetLocation != null
                && !AsyncTask.Status.FINISHED.equals(asyncGetLocation
                .getStatus()) ? asyncGetLocation : null);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation before leaving instead of finishing the activity.
        showYesNoDialog(getString(R.string.attention),
                getString(R.string.sure_to_leave_app));
    }

    /**
     * MapsInitializer must run before the factories below are used. The camera starts at the
     * configured location, and currentMapLatLng is set to it so the first distance check has a
     * reference point.
     */
    private void initializeMapView()
            throws GooglePlayServicesNotAvailableException {
        MapsInitializer.initialize(this);
        mapFragment = (MyMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        map = mapFragment.getMap();

        currentMapLatLng = new LatLng(Config.STARTING_LOC_LAT, Config.STARTING_LOC_LON);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                currentMapLatLng, Config.STARTING_ZOOM_LEVEL);
        map.moveCamera(update);
        map.setOnCameraChangeListener(mapCameraChangeListener);
        map.setOnMarkerClickListener(markerClickListener);
        map.setInfoWindowAdapter(new GarveraInfoWindowAdapter());
        map.setOnInfoWindowClickListener(infoWindowClickListener);
    }

    @Override
    public void onDestroy() {
        // Cancelling an already cancelled TimerTask has no effect, so this cleanup holds whether
        // or not the ad poll has already stopped.
        super.onDestroy();
        parent.removeStationUpdateListener(this);
        parent.removePositionUpdateListener(this);
        parent.removeFuelTypeListener(this);
        if (adViewLarge != null) {
            adViewLarge.setVisibility(View.GONE);
            adViewLarge.destroy();
        }
        timerTask.cancel();
        timer = null;
        mHandler.removeCallbacks(mUpdateResults);
    }

    /**
     * Inflates a single pin view and reuses it for every station: text and colour are changed and
     * the view is snapshotted into a fresh bitmap each time, so each marker still gets its own
     * image. Stations without a price for the current fuel type get no marker.
     */
    public void addPins(List<Station> stations) {

        map.clear();
        markersMap.clear();
        View marker = getLayoutInflater().inflate(R.layout.pin, null);
        LinearLayout llFuelPrice = (LinearLayout) marker
                .findViewById(R.id.llFuelPrice);
        TextView tvFuelPrice = (TextView) marker
                .findViewById(R.id.tvFuelPrice);
        tvFuelPrice.setTypeface(Utils.Fonts.DS_DIGITAL.getTypeface(this));

        for (Station station : stations) {
            Station.Price price = parent.getCurrentFuelType().getPrice(station);
            if (price != null) {
            // A price of exactly 0.0 counts as unknown and shows "-,--"; any other value is
            // formatted with NumberUtils.getStringFormat(2).
            if (price.getPrice() != 0.0) {
                tvFuelPrice.setText(String.format(
                        NumberUtils.getStringFormat(2), price.getPrice()));
            } else {
                tvFuelPrice.setText("-,--");
            }

            // The station's price level string must be the name of a PriceLevel constant, since
            // valueOf throws for any other name.
            llFuelPrice.setBackgroundColor(getResources().getColor(
                    PriceLevel.valueOf(price.getPrice_level())
                            .getColorResId()));

            Bitmap markerIcon = createDrawableFromView(this, marker);

            MarkerOptions stationMarkerOptions = new MarkerOptions();
            stationMarkerOptions.position(new LatLng(station.getLatitude(),
                    station.getLongitude()));
            stationMarkerOptions
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon));

            Marker stationMarker = map.addMarker(stationMarkerOptions);

            // Lets the info window and its click handler find the station behind a marker.
            markersMap.put(stationMarker.getId(), station.getId());
        }
        }
        // pin aktualnego polozenia
        if (currentPositionLatLng != null) {
            MarkerOptions stationMarkerOptions = new MarkerOptions();
            stationMarkerOptions.position(currentPositionLatLng);
            stationMarkerOptions
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.my_position));
            myPositionMarker = map.addMarker(stationMarkerOptions);
        }
    }

    /**
     * Renders a view to a bitmap the size of its content. The context must be an Activity. Screen
     * sizes passed straight to measure have their mode bits at zero, which reads as UNSPECIFIED,
     * so the view measures to its wrap-content size and the bitmap takes that measured size, not
     * the screen size.
     */
    public static Bitmap createDrawableFromView(Context context,
                                                View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public void adjustFonts() {
        Typeface tf = Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(this);
        rbPB95.setTypeface(tf);
        rbPB98.setTypeface(tf);
        rbPB98p.setTypeface(tf);
        rbLPG.setTypeface(tf);
        rbON.setTypeface(tf);
        rbONp.setTypeface(tf);
    }

    /**
     * Returning null from getInfoWindow makes the map keep its default frame and ask
     * getInfoContents for the inner view. One contents view is inflated once and refilled for each
     * marker shown.
     */
    private class GarveraInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        public GarveraInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(
                    R.layout.info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {

            // The marker must be a station marker added by addPins; clicks on the own-position
            // marker are consumed before any info window opens.
            final long stationId = markersMap.get(marker.getId());
            Station station = parent
                    .getStationById(stationId);

            // If the station is no longer in the parent's list, the shared view is returned with
            // whatever the previous station left in it.
            if (parent != null && station != null) {
                System.out.println("----Station id>> " + stationId);
                TextView tvStationBrand = ((TextView) myContentsView
                        .findViewById(R.id.tvStationBrand));
                tvStationBrand.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR
                        .getTypeface(FuelMapActivity.this));
                tvStationBrand.setText(station.getBrand().getName());

                TextView tvStationAddress = ((TextView) myContentsView
                        .findViewById(R.id.tvStationAddress));
                tvStationAddress.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT
                        .getTypeface(FuelMapActivity.this));
                tvStationAddress.setText(station.getAddress());

                TextView tvStationOpen = ((TextView) myContentsView
                        .findViewById(R.id.tvStationOpened));
                tvStationOpen.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR
                        .getTypeface(FuelMapActivity.this));

                displayClosedInfo(station, tvStationOpen);
            }

            return myContentsView;
        }

        /**
         * Shows tvStationOpen when the current time is outside opening hours and hides it inside
         * them or when either time is missing. All times are parsed from HH:mm onto the same day,
         * so only the time of day counts. With 08:00-20:00, 08:00 exactly is not after the opening
         * time and shows the view. With 22:00-06:00, 23:15 hides it and 12:00 shows it. Equal
         * times such as 00:00-00:00 take the overnight branch and always hide it. After a parse
         * failure the view keeps the visibility of the previous station.
         */
        private void displayClosedInfo(Station station,
                                       TextView tvStationOpen) {
            if (station.getOpen_time() != null && station.getClose_time() != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                try {
                    String currentTimeString = formatter.format(new Date());
                    Date currentTime = formatter.parse(currentTimeString);
                    Date openTime = formatter.parse(station.getOpen_time());
                    Date closeTime = formatter.parse(station
                            .getClose_time());
                    // A closing time not after the opening time falls on the next day
                    if (closeTime.after(openTime) ? currentTime.after(openTime) && currentTime.before(closeTime)
                            : !currentTime.before(openTime) || currentTime.before(closeTime)) {
                        tvStationOpen.setVisibility(View.GONE);
                    } else {
                        tvStationOpen.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    Log.e(TAG, "ParseDate Exception", e);
                }
            } else {
                tvStationOpen.setVisibility(View.GONE);
            }

        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    private List<Station> filterStationByBrand(StationBrand brand,
                                               List<Station> stations) {
        // Builds a new list of stations whose brand id equals the selected brand's, in the
        // original order, and leaves the parent's list unchanged.
        List<Station> newStations = new ArrayList<Station>();
        for (Station station : stations) {
            if (station.getBrand().getId() == brand.getId()) {
                newStations.add(station);
            }
        }
        return newStations;
    }


    private void startAsyncGetLocation(String street, String city) {
        // The task is kept in a field so onRetainCustomNonConfigurationInstance can pass it to a
        // recreated activity.
        asyncGetLocation = new AsyncGetLocation(
                getApplicationContext(), street, city, this);
        asyncGetLocation.execute(new Void[]{});
    }

    private void showAddressDialog() {
        AddressDialogFragment dialog = AddressDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), ADDRESS_DIALOG_TAG);
    }

    private void showProgressDialog() {
        ProgressBarDialogFragment progressDialog = ProgressBarDialogFragment
                .newInstance(getString(R.string.setting_address));
        progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
    }

    private void dismissProgressDialog() {
        // Expects the dialog that onGetLocationPreExecute showed under PROGRESS_DIALOG_TAG.
        ProgressBarDialogFragment dialog = (ProgressBarDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(PROGRESS_DIALOG_TAG);
        dialog.dismiss();
    }

    /**
     * Click handler of a fuel radio button, whose tag must be a FuelType constant name. idPosition
     * is that type's index in Config.fuelIdsName, used to pick ad unit ids. Each banner is shown
     * unless its suppression list holds the type; a suppressed banner already on screen is
     * destroyed and hidden.
     */
    public void onFuelChecked(View view) {
        parent.setCurrentFuelType(FuelType.valueOf((String) view.getTag()));
        int idPosition = Config.fuelIdsName.indexOf(parent.getCurrentFuelType()
                .toString());
        if (!Config.ADsVisibility.contains(parent.getCurrentFuelType()
                .toString())) {
            LargeBanner(idPosition);
        } else {
            if (adViewLarge != null) {
                adViewLarge.destroy();
                adViewLarge.setVisibility(View.GONE);
                crossView.setVisibility(View.GONE);
            }
        }

        if (!Config.SmartBannerADsVisibility.contains(parent
                .getCurrentFuelType().toString())) {
            SmartBanner(idPosition);
        } else {
            if (adView != null) {
                adView.destroy();
                // Setting the bottom margin back to 0 returns the space that was kept for the
                // smart banner to the map.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMapContent.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                rlMapContent.setLayoutParams(params);
                layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void stationsUpdated(List<Station> stations) {
        addPins(stations);
        ibMyPosition.setSelected(false);
    }

    @Override
    public void stationsUpdatedWithPosition(List<Station> stations,
                                            LatLng position) {
        // The reference point moves to where this data was loaded for, so the next distance check
        // is measured from there.
        currentMapLatLng = position;
        addPins(stations);
    }

    @Override
    public void onUpdateMapAfterUserInterection() {
    }

    @Override
    public void onSearchClicked(boolean selected) {
        FlurryAgent.logEvent("event_mapa_szukajprzycisk");
        // Only a selecting click opens the address dialog; a deselecting click just logs.
        if (selected)
            showAddressDialog();
    }

    @Override
    public void onBrandSelected(StationBrand brand) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mapa_siec", brand.getName());
        FlurryAgent.logEvent("event_mapa_siec", params);

        if (parent.getCurrentStations() != null) {
            // Marking the filter button selected makes its next click clear the filter instead of
            // opening the brand dialog.
            ibFilterStations.setSelected(true);
            addPins(filterStationByBrand(brand,
                    parent.getCurrentStations()));
        }
    }

    @Override
    public void onAddressSelected(String street, String city) {
        FlurryAgent.logEvent("event_mapa_wyszukanie");
        // Geocoding starts when at least one of street or city is non-empty; the search button is
        // deselected in every case.
        if (!TextUtils.isEmpty(street) || !TextUtils.isEmpty(city))
            startAsyncGetLocation(street, city);
        parent.setSearchButtonSelection(false);
    }

    @Override
    public void onAddressDialogDismiss() {
        parent.setSearchButtonSelection(false);
    }

    @Override
    public void onGetLocationPreExecute() {
        showProgressDialog();
    }

    @Override
    public void onGetLocationSuccess(Address result) {
        dismissProgressDialog();
        // A missing result or one without both coordinates counts as a failure and only shows a
        // toast.
        if (result == null || !result.hasLatitude()
                || !result.hasLongitude()) {
            Toast.makeText(this, R.string.get_location_failed,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The reference point is set before the camera moves, so when the camera settles on it
            // the distance check measures about zero and does not request a second refresh.
            currentMapLatLng = new LatLng(
                    result.getLatitude(), result.getLongitude());

            CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(
                    currentMapLatLng, Config.ADDRESS_ZOOM_LEVEL);
            if (map != null) {
                map.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
                parent.refreshContent(currentMapLatLng);
            }
        }
    }

    @Override
    public void onGetLocationFailed(Exception exception) {
        Log.e(TAG, "onGetLocationFailure()", exception);
        dismissProgressDialog();
        Toast.makeText(this, R.string.get_location_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetLocationCancelled() {
        dismissProgressDialog();
    }


    /**
     * Below MIN_UPDATE_ZOOM_LEVEL all markers, including the own-position pin, are removed; on the
     * first change back above it they are rebuilt once from the parent's stations, and the
     * distance check runs. Below MIN_ZOOM_LEVEL the camera is pulled back to that level. The first
     * change after positionUpdated only clears currentPosition; any later one deselects the
     * my-position button.
     */
    private final GoogleMap.OnCameraChangeListener mapCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
            if (position.zoom < Config.MIN_UPDATE_ZOOM_LEVEL) {
                map.clear();
                markersMap.clear();
                outZoomed = true;
            } else {
                if (outZoomed && parent.getCurrentStations() != null) {
                    addPins(parent.getCurrentStations());
                    outZoomed = false;
                }
                calculateMapMovement(position);
            }
            if (position.zoom < Config.MIN_ZOOM_LEVEL)
                map.animateCamera(CameraUpdateFactory.zoomTo(Config.MIN_ZOOM_LEVEL));

            if (currentPosition)
                currentPosition = !currentPosition;
            else
                ibMyPosition.setSelected(false);
        }

        // Compares the straight-line distance from the reference point with the preference
        // threshold. With distance 5 the threshold is 5000 m: a 6200 m move refreshes and moves
        // the reference point, while two 3000 m pans in one direction refresh only on the second,
        // at 6000 m. With distance 0 any move refreshes.
        private void calculateMapMovement(CameraPosition position) {
            float difference[] = new float[1];
            Location
                    .distanceBetween(currentMapLatLng.latitude,
                            currentMapLatLng.longitude,
                            position.target.latitude,
                            position.target.longitude, difference);
            if (difference[0] > distance * ONE_KM) {
                Log.d(TAG,
                        "Refreshing content: " + difference[0] + " | "
                                + distance * ONE_KM + " | pos: "
                                + position.target.longitude + ","
                                + position.target.latitude);
                currentMapLatLng = position.target;
                parent.refreshContent(currentMapLatLng);
            }
        }
    };

    /**
     * Returning true consumes the click, which stops the map's default centring and info window.
     * Clicks on the own-position marker are always consumed. A second click on the open marker
     * hides its window and consumes the click. A first click returns false, so the map opens the
     * info window.
     */
    private final GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean consumed = false;
            FlurryAgent.logEvent("event_mapa_chmurka");
            if (myPositionMarker != null
                    && myPositionMarker.equals(marker)) {
                // clicks on the own position marker are consumed
                consumed = true;
            } else {
                if (lastClicked != null && lastClicked.equals(marker)) {
                    lastClicked = null;
                    marker.hideInfoWindow();
                    consumed = true;
                } else {
                    lastClicked = marker;
                }
            }
            return consumed;
        }
    };

    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            FlurryAgent.logEvent("event_mapa_profilstacji");
            // The station is looked up again because it may have left the parent's list; a missing
            // station throws instead of opening an empty profile.
            long stationId = markersMap.get(marker.getId());
            Station clickedStation = parent
                    .getStationById(stationId);
            if (clickedStation == null) {
                throw new IllegalStateException(
                        "Clicked station can not be found in current stations list");
            }
            // The parent starts the station screen so the result arrives there under
            // DashboardActivity.STATION_REQUEST.
            parent.startActivityForResult(new StationActivity.StationIntent(
                            clickedStation, FuelMapActivity.this),
                    DashboardActivity.STATION_REQUEST);
        }
    };


    private final View.OnClickListener myPositionClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The parent obtains the position and reports it back through positionUpdated.
            parent.refreshContentAndObtainUserPosition();
        }
    };

    private View.OnClickListener onFilterStationsClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works as a toggle: an unselected button opens the brand dialog, and a selected one
            // redraws all current stations and clears the selection.
            if (!ibFilterStations.isSelected()) {
                BrandsDialogFragment dialog = BrandsDialogFragment.newInstance();
                dialog.show(getSupportFragmentManager(), BRAND_DIALOG_TAG);
            } else if (parent.getCurrentStations() != null) {
                ibFilterStations.setSelected(false);
                addPins(parent.getCurrentStations());
            }
        }
    };

    @Override
    protected Session.StatusCallback getSessionStatusCallback() {
        return null;
    }

    @Override
    public void positionUpdated(LatLng position) {
        currentPositionLatLng = position;
        currentMapLatLng = position;

        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(position,
                13.5f);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        currentPosition = true;
        ibMyPosition.setSelected(true);
    }

    @Override
    public void onFuelTypeChanged(FuelType fuelType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mapa_rodzajpaliwa", fuelType.name());
        FlurryAgent.logEvent("event_mapa_rodzajpaliwa", params);

        // Redraws so the pins show prices for the new fuel type.
        if (parent.getCurrentStations() != null)
            addPins(parent.getCurrentStations());

        markRadioButton(fuelType);

    }

    /**
     * Every child of the radio group must be a RadioButton with a non-null tag. Checking one in a
     * RadioGroup unchecks the others; if no tag matches, the selection stays as it was.
     */
    private void markRadioButton(FuelType fuelType) {
        // Checks the radio button whose tag matches the given fuel type
        int count = rgFuelTypes.getChildCount();
        RadioButton rb = null;
        for (int i = 0; i < count; i++) {
            rb = (RadioButton) rgFuelTypes.getChildAt(i);
            if (rb.getTag().toString().equals(fuelType.name()))
                rb.setChecked(true);
        }
    }

    @Override
    public void onAppEvent(Ad ad, String name, String info) {
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the string's bytes in the platform default
     * charset, two digits per byte. Masking with 0xFF keeps negative bytes positive, so 0xF3 gives
     * "f3". Padding turns 0x0A from "a" into "0a". If MD5 is unavailable an empty string is
     * returned.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String retVal = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            retVal = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return retVal;
    }

    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        System.out.println("on recevie faileaed");
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    /**
     * This activity listens only to the large banner (smallBanner handles the smart one), so the
     * large banner and its close cross appear only once an ad has arrived.
     */
    @Override
    public void onReceiveAd(Ad ad) {
        System.out.println("on recevie large");
        crossView.setVisibility(View.VISIBLE);
        large_Banner.setVisibility(View.VISIBLE);
    }

    /**
     * Intent that starts this activity; it needs no extras, so init checks nothing.
     */
    public static class FuelMapIntent extends AbstractActivity.AbstractIntent {

        private FuelMapIntent() {
            // to prevent instantiation without context of parent
        }

        public FuelMapIntent(Context packageContext) {
            super(packageContext, FuelMapActivity.class);
        }

        @Override
        protected void init() throws IllegalArgumentException {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so a distance changed in settings applies without recreating the
        // screen.
        distance = Preferences.getInstance(getApplicationContext())
                .getDistance();
        System.out.println("------in list resume on"
                +Preferences.getInstance(FuelMapActivity.this).isPurchesAuth());
        // Ads are reloaded on every resume so a purchase or a change in points takes effect.
        addLoad();
    }

    /**
     * Does nothing while Config.ADD_SHOW_POINTS is not positive. Otherwise the old large banner is
     * always destroyed first, and a replacement is requested only if the user has not closed it
     * for this fuel type. The smart banner is requested or removed by its own list.
     */
    private void addLoad(){
        int idPosition = Config.fuelIdsName.indexOf(parent
                .getCurrentFuelType().toString());
        if(Config.ADD_SHOW_POINTS>0) {
            if (adViewLarge != null) {
                adViewLarge.destroy();
                crossView.setVisibility(View.GONE);
            }
            if (!Config.ADsVisibility.contains(parent
                    .getCurrentFuelType().toString())) {
                LargeBanner(idPosition);
            }

            if (!Config.SmartBannerADsVisibility.contains(parent
                    .getCurrentFuelType().toString())) {
                SmartBanner(idPosition);
            } else {
                if (adView != null) {
                    adView.destroy();
                    layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A logged-in user, that is one with an auth token, sees the large banner only while monthly
     * points are below the threshold: with ADD_SHOW_POINTS 100, 40 points shows it and 100 does
     * not. Anonymous users always get a request, and the purchase check happens later in
     * AddLargeBanner.
     */
    private void LargeBanner(final int Id) {
        if (getAuthToken() != null) {
            if (Preferences.getInstance(getApplicationContext())
                    .getPointsMonth() < Config.ADD_SHOW_POINTS) {
                AddLargeBanner(Id);
            }
        } else {
            AddLargeBanner(Id);
        }

    }

    /**
     * Runs through the handler so the view change happens after the current work on the main
     * thread. Id must be a valid index into Config.ADsIDS320. A purchase found here removes any
     * existing large banner instead.
     */
    private void AddLargeBanner(final int Id) {
        handler.post(new Runnable(){
            @Override
            public void run() {
                if(!Preferences.getInstance(FuelMapActivity.this).isPurchesAuth()){
                    removeBanner(adViewLarge, large_Banner);
                    adViewLarge = new DfpAdView(FuelMapActivity.this,
                            AdSize.IAB_MRECT, Config.ADsIDS320.get(Id));
                    large_Banner.addView(adViewLarge);
                    AdRequest adRequest = new AdRequest();
                    adViewLarge.loadAd(adRequest);
                    adViewLarge.setAdListener(FuelMapActivity.this);
                }
                else{
                    if (adViewLarge != null) {
                        adViewLarge.destroy();
                        if(crossView.getVisibility()==View.VISIBLE){
                            crossView.setVisibility(View.GONE);
                            adViewLarge.setVisibility(View.GONE);
                            large_Banner.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
    }

    /**
     * Same gating as LargeBanner, except that reaching the points threshold also removes a smart
     * banner already on screen and returns its margin to the map.
     */
    private void SmartBanner(final int Id) {
        if (getAuthToken() != null) {
            if (Preferences.getInstance(getApplicationContext())
                    .getPointsMonth() < Config.ADD_SHOW_POINTS) {
                AddSmartBanner(Id);
            } else {
                if (adView != null) {
                    adView.destroy();
                    if(layout.getVisibility() == View.VISIBLE) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMapContent.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        rlMapContent.setLayoutParams(params);
                        layout.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            AddSmartBanner(Id);
        }

    }

    /**
     * The container is made visible at once, but room is made for it only when an ad arrives, in
     * smallBanner.onReceiveAd. Id must be a valid index into Config.ADsIDSSmartBanner. A purchase
     * found here removes the banner and its margin instead.
     */
    private void AddSmartBanner(final int Id) {
        handler.post(new Runnable(){
            @Override
            public void run() {
                System.out.println("------in list add fuel map "
                        +Preferences.getInstance(FuelMapActivity.this).isPurchesAuth());
                if(!Preferences.getInstance(FuelMapActivity.this).isPurchesAuth()){
                    System.out.println("------in list add fuel map  ifff"
                            +Preferences.getInstance(FuelMapActivity.this).isPurchesAuth());
                    removeBanner(adView, layout);
                    adView = new DfpAdView(FuelMapActivity.this, AdSize.SMART_BANNER,
                            Config.ADsIDSSmartBanner.get(Id));

                    layout.addView(adView);
                    layout.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest();
                    adView.loadAd(adRequest);
                    adView.setAdListener(smallBanner);
                }
                else{
                    if(adView !=null){
                        System.out.println("-----------After purches");
                        adView.destroy();
                        if(layout.getVisibility() == View.VISIBLE) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMapContent.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            rlMapContent.setLayoutParams(params);
                            layout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty runnable posted on each poll tick and removed once polling ends.
     */
    private Runnable mUpdateResults ;
    private void scheduleAddLoad() {
        mUpdateResults = new Runnable() {
            public void run() {
            }
        };


        int delay = 500;

        int period = 1000;

        // polls until the ad points threshold is known, then loads the ads once
        timer = new Timer();
        // TimerTask runs on the Timer's own background thread, so addLoad is passed to the UI
        // thread. With a 500 ms delay and a 1000 ms period the check runs at 0.5 s, 1.5 s, 2.5 s
        // and so on; the first positive threshold loads ads once and the task cancels itself.
        timerTask = new TimerTask() {
            public void run() {
                if (Config.ADD_SHOW_POINTS > 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addLoad();
                        }
                    });
                    timerTask.cancel();
                    timer = null;
                    mHandler.removeCallbacks(mUpdateResults);
                } else {

                    mHandler.post(mUpdateResults);
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, delay, period);
    }

    /**
     * Listener for the smart banner only; when an ad arrives it sets a 70 px bottom margin on the
     * map area so the banner does not cover it, and every path that removes the banner sets it
     * back to 0.
     */
    private AdListener smallBanner = new AdListener() {

        @Override
        public void onDismissScreen(Ad ad) {
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        }

        @Override
        public void onLeaveApplication(Ad ad) {
        }

        @Override
        public void onPresentScreen(Ad ad) {
        }

        @Override
        public void onReceiveAd(Ad ad) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMapContent.getLayoutParams();
            params.setMargins(0, 0, 0, 70);
            rlMapContent.setLayoutParams(params);

        }
    };
    /**
     * Ignores the message content and reads BillingHelper.latestPurchase, which must be set before
     * the message is sent. A completed purchase stores the flag and hides both banners, the close
     * cross and the removeView element.
     */
    public Handler mTransactionHandler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            Log.i(TAG, "Transaction complete");
            Log.i(TAG,
                    "Transaction status: "
                            + BillingHelper.latestPurchase.purchaseState);
            Log.i(TAG, "Item purchased is: "
                    + BillingHelper.latestPurchase.productId);

            if (BillingHelper.latestPurchase.isPurchased()) {
                System.out.println("-----------in app purches H");
                Preferences.getInstance(BillingHelper.activityContext).setPurchesAuth(true);
                crossView.setVisibility(View.GONE);
                large_Banner.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                findViewById(R.id.removeView).setVisibility(View.GONE);
                System.out.println("purches After Purches"+Preferences.getInstance(BillingHelper.activityContext).isPurchesAuth());
            }
        }
    };
    @Override
    public void onLoginUpdateListener(String newLogin) {
        // Ad gating depends on whether an auth token exists, so a login change reloads the ads.
        addLoad();

    }

    /** Developer payload is not checked; every purchase is accepted. */
    private boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (inventory == null || result == null) return;

            if (inventory.hasPurchase(sku)) {
                boolean mIsPremium = inventory.hasPurchase(sku);

                System.out.println("----------mIsPremium in if Add"+mIsPremium);
                // Activated in-app purches
                Preferences.getInstance(FuelMapActivity.this).setPurchesAuth(true);
            }

            if (result.isFailure()) {
                if(inventory.hasPurchase(sku)) {
                    System.out.println("-----------in app purches I");
                }
            }
        }
    };
    // Callback when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.d(TAG, "Purchase failed");
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            Log.d(TAG, "purchase sku "+purchase.getSku());
            if (purchase.getSku().equals(sku)) {
                Log.d(TAG, "Starting  consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };
    /**
     * Product id checked by the inventory, purchase and consume listeners.
     */
    String sku = "pl.garvera.plus";
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                if(purchase.getSku().equalsIgnoreCase(sku)){
                }
            }
            else {
                Log.e(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * True when AccountManager reports at least one account of type com.google; onCreate uses it
     * to decide whether to create the billing helper.
     */
    private boolean deviceHasGoogleAccount() {
        AccountManager accMan = AccountManager.get(this);
        Account[] accArray = accMan.getAccountsByType("com.google");

        return accArray.length >= 1;
    }
}
