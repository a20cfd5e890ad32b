/*
 * Shows the user's favourite fuel stations inside a DashboardActivity tab, filtered to one fuel
 * type and sorted by distance, with a smart banner and a larger rectangle ad around the list. On
 * each resume, when an auth token exists, AsyncGetStations is asked for favourites near the
 * parent's current location. Its callbacks store the full result in stations, and updateStations
 * filters and sorts it into the adapter. The selected fuel type is shared with the parent through
 * setCurrentFuelType and getCurrentFuelType, and it also picks the ad unit index in Config and
 * whether each banner may show. Banner views are built on the handler, and a billing message hides
 * them once a purchase completes.
 */
package pl.garvera.activities;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.inapppurchase.BillingHelper;
import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncGetStations;
import pl.garvera.components.InfiniteProgressListView;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.Station;
import pl.garvera.enums.FuelType;
import pl.garvera.utils.Preferences;

/**
 * Must be hosted by a DashboardActivity as its parent activity; onCreate throws otherwise, and
 * that parent is then used for the fuel type, the location and login updates.
 */
public class FavouriteActivity extends AbstractActivity implements AsyncGetStations.GetStationsCallback,
		AdListener, DashboardActivity.LoginUpdateListener {

	private static final String TAG = FavouriteActivity.class.getSimpleName();
	private static final String FUEL_TYPE_KEY = "FUEL_TYPE_KEY";

	private InfiniteProgressListView lvStations;
	private RadioGroup rgFuelTypes;
	private Handler handler;
	private AsyncGetStations asyncGetStations;
	private FuelType fuelType = FuelType.PB_95;
	private DashboardActivity parent;
	/**
	 * Holds the unfiltered last result; it starts empty and is replaced whole on each successful
	 * fetch, so a fuel change can refilter it without a new request.
	 */
	private List<Station> stations = Collections.emptyList();
	private StationsListAdapter stationsAdapter;
	/**
	 * adView is the smart banner placed in layout; adViewLarge is the medium rectangle placed in
	 * large_Banner.
	 */
	private DfpAdView adView, adViewLarge;
	ImageView cross;
	RelativeLayout crossView;
	RelativeLayout layout,large_Banner;
	LinearLayout rlMapContent;
	boolean addRemoveShow;
	/**
	 * Orders stations by ascending distance, so 1.2 comes before 3.5.
	 */
	private final Comparator<Station> distanceComparator = new Comparator<Station>() {
		@Override
		public int compare(Station lhs, Station rhs) {
			return Double.compare(lhs.getDistance(), rhs.getDistance());
		}
	};

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favourite);
		handler = new Handler();
		large_Banner=(RelativeLayout)findViewById(R.id.largeId);
		crossView=(RelativeLayout)findViewById(R.id.crossView);
		cross=(ImageView)findViewById(R.id.cross);
		layout=(RelativeLayout)findViewById(R.id.addViewMapa);
		// Checked before the cast at the next use of getParent, so a wrong host fails with a clear
		// message instead of a ClassCastException.
		if (!(getParent() instanceof DashboardActivity)) {
			throw new IllegalStateException(
					"Te activity powinno byc zwiÄ…zany z DashboardActivity");
		}
		rgFuelTypes = (RadioGroup) findViewById(R.id.rgFuelTypes);
		parent = (DashboardActivity) getParent();
		
		// The parent's fuel type decides which radio button starts checked; a saved instance state
		// below can still replace it, and that value is then pushed back to the parent.
		fuelType = parent.getCurrentFuelType();
		markRadioButton(fuelType);
		System.out.println("--------------favorte fuelType on create  Upper"
				+ fuelType.toString());
		parent.addLoginUpdateListener(this);
		lvStations = (InfiniteProgressListView) findViewById(R.id.lvStations);
		lvStations.setEmptyView();
		lvStations
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						FlurryAgent.logEvent("event_ulubione_profilstacji");
						// Positions index the adapter's filtered, sorted list, not the raw
						// stations field.
						final Station clickedStation = stationsAdapter
								.getItem(position);
						startActivity(new StationActivity.StationIntent(clickedStation,
								FavouriteActivity.this));
					}
				});

		if (savedInstanceState != null) {
			fuelType = (FuelType) savedInstanceState.getSerializable(FUEL_TYPE_KEY);
		}
		if (getParent() instanceof DashboardActivity) {
			System.out.println("------------------In deshboard");
			parent.setCurrentFuelType(fuelType);
		}
		// The adapter starts with the empty list and only gets data through updateStations.
		stationsAdapter = new StationsListAdapter(stations, fuelType, true,
				false, FavouriteActivity.this);
		lvStations.setAdapter(stationsAdapter);
		// Closing the large banner records the current fuel type in Config.ADsVisibility, so later
		// addLoad and onFuelChecked calls skip LargeBanner for that type.
		cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The contains check keeps at most one entry per fuel type.
				if (!Config.ADsVisibility.contains(parent
						.getCurrentFuelType().toString())) {
					Config.ADsVisibility.add(parent.getCurrentFuelType()
							.toString());

				}
				crossView.setVisibility(View.GONE);
				large_Banner.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Without an auth token no request starts, so the empty message replaces the spinner.
		lvStations.setProgressVisible();
		if (getAuthToken() != null){
			startAsyncGetStations();
		} else {
			lvStations.setEmptyMsgVisible();
		}
		// Banners are re-evaluated on every resume, since login state, points and purchase status
		// may have changed.
		addLoad();

	}
	/**
	 * idPosition is the index of the fuel type's string in Config.fuelIdsName and selects the ad
	 * unit from Config's ID lists; for example, the type at index 1 there uses the second ad unit
	 * ID.
	 */
	private void addLoad(){
		int idPosition = Config.fuelIdsName.indexOf(parent
				.getCurrentFuelType().toString());
		// Unlike onFuelChecked, a dismissed large banner is simply left alone here rather than
		// destroyed.
		if (!Config.ADsVisibility
				.contains(parent.getCurrentFuelType().toString())) {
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

	@Override
	public void onPause() {
		// Cancels a request still running and drops the reference, so the next onResume starts a
		// fresh one.
		if (asyncGetStations != null) {
			asyncGetStations.cancel(true);
			asyncGetStations = null;
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate when the activity is recreated.
		outState.putSerializable(FUEL_TYPE_KEY, fuelType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation to leave the app instead of finishing this tab.
		showYesNoDialog(getString(R.string.attention),
				getString(R.string.sure_to_leave_app));
	}

	/**
	 * Precondition: an auth token must exist, which onResume checks before calling. Without a
	 * location no request starts; the user gets a toast and the empty message.
	 */
	public void startAsyncGetStations() {
		final String authToken = getAuthToken();
		if (authToken == null) {
			throw new IllegalStateException(
					"Missing auth token while asking for Favs");
		}
		Location location = parent.getCurrentLocation();
		if (location == null) {
			Toast.makeText(this, R.string.fav_no_localization,
					Toast.LENGTH_SHORT).show();
			lvStations.setEmptyMsgVisible();
		} else {
			// Locale.US keeps the decimal separator a dot whatever the default locale.
			String sendUrl = "https://fuel-app.example/api/"
					+ String.format(Locale.US, "favourite/?longitude=%f&latitude=%f&range=%d",
							location.getLongitude(), location.getLatitude(),
							Config.distanceDefaultSetting);
			// Kept in a field so onPause can cancel it.
			asyncGetStations = new AsyncGetStations(sendUrl, false, this,
					authToken);
			asyncGetStations.execute();
		}
	}

	/**
	 * Click handler for the fuel radio buttons, whose tags hold FuelType enum names; valueOf
	 * throws IllegalArgumentException for any other tag. The parent is always updated. The list is
	 * refiltered from the cached stations only when the type really changes, and both banners are
	 * then re-evaluated for the new type.
	 */
	public void onFuelChecked(View view) {

		final FuelType newFuelType = FuelType.valueOf((String) view.getTag());
		Map<String, String> params = new HashMap<String, String>();
		params.put("event_ulubione_rodzajpaliwa", newFuelType.name());
		FlurryAgent.logEvent("parametr_ulubione_rodzajpaliwa", params);

		if (getParent() instanceof DashboardActivity) {
			parent.setCurrentFuelType(FuelType.valueOf((String) view.getTag()));
		}
		System.out.println("--------------favorte fuel checked click" + newFuelType.toString());

		if (stationsAdapter != null && !fuelType.equals(newFuelType)) {

			fuelType = newFuelType;
			stationsAdapter.setFuelType(newFuelType);
			updateStations();
		}
		int idPosition = Config.fuelIdsName.indexOf(newFuelType
				.toString());

		// A large banner already dismissed for this type is destroyed and hidden rather than left
		// visible from a previous type.
		if (!Config.ADsVisibility.contains(newFuelType.toString())) {
			LargeBanner(idPosition);
		} else {
			if (adViewLarge != null) {
				adViewLarge.destroy();
				crossView.setVisibility(View.GONE);
				adViewLarge.setVisibility(View.GONE);
			}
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

	/**
	 * Filters the cached stations to the current fuelType, sorts them nearest first and hands them
	 * to the adapter; notifyDataSetChanged makes the list redraw.
	 */
	private void updateStations() {
		final List<Station> filteredStations = FuelType.filterStationsByFuelType(stations,
				fuelType);
		Collections.sort(filteredStations, distanceComparator);
		stationsAdapter.updateStations(filteredStations);
		stationsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetStationsPreExecute() {
		lvStations.setProgressVisible();
	}

	@Override
	public void onGetStationsSuccess(List<Station> newStations,
			boolean forCurrentLocalization) {
		Log.v(TAG, "onGetStationsSuccess(); fav: " + newStations.size());
		// The full result is cached before filtering, so later fuel changes reuse it.
		stations = newStations;
		lvStations.setEmptyMsgVisible();
		updateStations();
	}

	@Override
	public void onGetStationsFailed(Exception e) {
		// Every completion path, whether success, failure, cancel or a web service error, ends the
		// progress state with setEmptyMsgVisible.
		lvStations.setEmptyMsgVisible();
		Log.e(TAG, "onGetStationsFailed(); ", e);
		Toast.makeText(this, R.string.get_favourites_failed, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onGetStationsCancelled() {
		lvStations.setEmptyMsgVisible();
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		// This screen supplies no session status callback.
		return null;
	}

	@Override
	public void onWSException(WsException e) {
		Log.e(TAG, "onWSException(); ", e);
		lvStations.setEmptyMsgVisible();
		// The toast text comes from the message resource tied to the exception's error code.
		Toast.makeText(this, e.getErrorCode().getMsgResId(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Intent that opens this activity; init adds no extras, so there is nothing to validate.
	 */
	public static class FavouriteIntent extends AbstractActivity.AbstractIntent {

		private FavouriteIntent() {
		}

		public FavouriteIntent(Context context) {
			super(context, FavouriteActivity.class);
		}

		@Override
		protected void init() throws IllegalArgumentException {
		}
	}

	@SuppressWarnings("deprecation")
	private void SmartBanner(final int Id) {
		if (getAuthToken() != null) {

			if (Preferences
					.getInstance(getApplicationContext())
					.getPointsMonth() < Config.ADD_SHOW_POINTS) {
				AddSmartBanner(Id);
			} else {
				if (adView != null) {
					adView.destroy();
					layout.setVisibility(View.GONE);
				}
			}
		} else {
			AddSmartBanner(Id);
		}
	}

	@SuppressWarnings("deprecation")
	private void AddSmartBanner(final int Id) {
		// Posted to the main thread's handler. Each call replaces the DfpAdView in the layout.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The purchase flag is checked again when the runnable runs, so a paid user gets
				// no new banner and any existing one is destroyed.
				if (!Preferences.getInstance(FavouriteActivity.this).isPurchesAuth()) {
					removeBanner(adView, layout);
					// The ad unit ID is taken from Config.ADsIDSSmartBanner at the fuel type's
					// index.
					adView = new DfpAdView(FavouriteActivity.this,
							AdSize.SMART_BANNER, Config.ADsIDSSmartBanner.get(Id));

					layout.addView(adView);
					// Initiate a generic request to load it with an ad
					AdRequest request = new AdRequest();
					adView.loadAd(request);
				}else{
					if (adView != null) {
						adView.destroy();
						layout.setVisibility(View.GONE);
						
					}
				}

			}
		});
	}
	@SuppressWarnings("deprecation")
	private void LargeBanner(final int Id) {
		if (getAuthToken() != null) {

			if (Preferences
					.getInstance(getApplicationContext())
					.getPointsMonth() < Config.ADD_SHOW_POINTS) {
				AddLargeBanner(Id);
			} 
		}else {
			AddLargeBanner(Id);
		}
	}
	@SuppressWarnings("deprecation")
	private void AddLargeBanner(final int Id) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!Preferences.getInstance(FavouriteActivity.this).isPurchesAuth()) {
					removeBanner(adViewLarge, large_Banner);
					// IAB_MRECT is the medium rectangle size; its ad unit comes from
					// Config.ADsIDS320 at the same index.
					adViewLarge = new DfpAdView(FavouriteActivity.this,
							AdSize.IAB_MRECT, Config.ADsIDS320.get(Id));

					large_Banner.addView(adViewLarge);
					// Initiate a generic request to load it with an ad
					AdRequest request = new AdRequest();
					adViewLarge.loadAd(request);
					// Only this large banner registers the listener, so onReceiveAd reveals the
					// large container and its close cross once an ad arrives.
					adViewLarge.setAdListener(FavouriteActivity.this);
				}else{
					if (adViewLarge != null) {
						adViewLarge.destroy();
						crossView.setVisibility(View.GONE);
						adViewLarge.setVisibility(View.GONE);
						
					}
				}

			}
		});
	}

	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		crossView.setVisibility(View.VISIBLE);
		large_Banner.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onLoginUpdateListener(String login) {
		addLoad();
		
	}
	/**
	 * Checks the button whose tag equals the enum name; every child of rgFuelTypes must be a
	 * tagged RadioButton, or the cast or getTag call fails.
	 */
	private void markRadioButton(FuelType fuelType) {
		final int count = rgFuelTypes.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) rgFuelTypes.getChildAt(i);
			if (rb.getTag().toString().equals(fuelType.name())) {
				rb.setChecked(true);
			}
		}
	}
	/**
	 * Reads the purchase from BillingHelper's static latestPurchase.
	 */
	public Handler mTransactionHandler = new Handler() {
		/**
		 * Hides the ads once the latest purchase has completed.
		 */
		@Override
		public void handleMessage(Message msg) {

			Log.i(TAG, "Transaction complete");
			Log.i(TAG,
					"Transaction status: "
							+ BillingHelper.latestPurchase.purchaseState);
			Log.i(TAG,
					"Item purchased is: "
							+ BillingHelper.latestPurchase.productId);

			if (BillingHelper.latestPurchase.isPurchased()) {
				// The stored flag makes later AddSmartBanner and AddLargeBanner runs skip ads; all
				// three ad containers are hidden at once.
				Preferences.getInstance(BillingHelper.activityContext).setPurchesAuth(
						true);
				crossView.setVisibility(View.GONE);
				large_Banner.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
			}

		}
	};

}
