/*
 * Lets the user pick a fuel station, edit its fuel prices and upload the rows they have checked,
 * either as a tab inside DashboardActivity or standalone for one station passed in an
 * AddPriceIntent. AsyncGetFuels supplies the fuel list, which becomes one Price row per fuel in
 * PricesListAdapter; the chosen station's prices are then written into those rows by fuel code.
 * Price edits set the dirty flag, and checkbox toggles change fuelTypeForLocalStation, which holds
 * adapter positions and is reseeded from Config.seletedItems. The send button runs
 * AsyncUploadPrices, and on success the JSON in Config.pointResult drives the points bookkeeping
 * and the toast. The screen also shows or hides a smart ad banner based on login, monthly points
 * and a stored purchase flag, which is kept up to date by the in-app billing listeners.
 */
package pl.garvera.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.inapp.IabHelper;
import pl.inapp.IabResult;
import pl.inapp.Inventory;
import pl.inapp.Purchase;
import pl.inapppurchase.BillingHelper;
import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncGetFuels;
import pl.garvera.asynctasks.AsyncUploadPrices;
import pl.garvera.components.InfiniteProgressListView;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.Fuel;
import pl.garvera.connectivity.models.Station;
import pl.garvera.connectivity.models.Station.Price;
import pl.garvera.connectivity.models.UploadFuel;
import pl.garvera.enums.FuelType;
import pl.garvera.fragments.dialogs.PricePickerDialogFragment;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.fragments.dialogs.StationsDialogFragment;
import pl.garvera.fragments.dialogs.YesNoDialogFragment;
import pl.garvera.utils.NumberUtils;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class AddPriceActivity extends AbstractFacebookShareActivity implements PricePickerDialogFragment.OnPricePickedListener,
		StationsDialogFragment.StationSelectedListener, AsyncUploadPrices.UploadPricesCallback, AsyncGetFuels.GetFuelsCallback,
		InfiniteProgressListView.OnRefreshInfiniteProgressListListener, DashboardActivity.LoginUpdateListener {
	private static final String TAG = AddPriceActivity.class.getSimpleName();
	/**
	 * Result extra key; setResult stores the adapter's whole price list under it after an upload
	 * for the original station succeeds.
	 */
	public static final String PRICES_KEY = "PRICES_KEY";
	private static final String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG_TAG";
	private static final String STATIONS_DIALOG_TAG = "STATIONS_DIALOG";
	private static final String PRICE_PICKER_TAG = "PRICE_PICKER_TAG";
	/**
	 * Tag of the "no changes" confirmation dialog; onPositiveButtonClick matches the same tag to
	 * upload anyway.
	 */
	protected static final String ARE_YOU_SURE = "AreYouSure";
	/**
	 * Bundle key for the adapter's price list, so rows survive recreation without fetching the
	 * fuels again.
	 */
	private static final String FUEL_PRICES_KEY = "FUEL_PRICES_KEY";
	/**
	 * Bounds shared by the price picker and the +/- buttons; a step such as 9.99 + 0.01 rounds to
	 * 10.00, which is above this maximum, so the increment is dropped.
	 */
	private static final double MAX_PRICE_VALUE = 9.99;
	private static final double MIN_PRICE_VALUE = 0;
	/**
	 * Step for the +/- buttons; results are rounded to 2 decimals, so 4.99 + 0.01 becomes exactly
	 * 5.00 rather than a binary fraction.
	 */
	private static final double DEC_INC_PRICE_VALUE = 0.01;
	public static final int RC_REQUEST = 100;
	private AsyncUploadPrices asyncUploadPrices;

	private PricesListAdapter pricesAdapter;
	private InfiniteProgressListView lvPrices;
	private TextView tvStationName;
	/**
	 * Id of the station from the launching intent, set only in standalone mode; setResult compares
	 * it with the current station before returning prices.
	 */
	private Long firstStationId;
	/**
	 * Set by onUploadPricesSuccess; setResult returns data only when this is true.
	 */
	private boolean pricesUploaded;

	private AsyncGetFuels asyncGetFuels;
	/**
	 * True after any price edit from the picker or the +/- buttons, even when the value did not
	 * change; cleared after a successful upload. While it is false, the send button asks for
	 * confirmation instead of uploading.
	 */
	private boolean dirty;
	
	private Station station;
	private double currentLatitude;
	private double currentLongitude;
	/**
	 * Set when a price field is tapped. While it is set, updateValues shows "-,--" for prices
	 * below 1, and it is cleared as soon as a row with a price of 1 or more is drawn.
	 */
	private boolean isPriceClickListener = false;
	private final View.OnClickListener onPriceClickedListener = new View.OnClickListener() {
		public void onClick(View v) {
			isPriceClickListener = true;
			// The row position comes from the tag that updateValues puts on the price field.
			int position = (Integer) v.getTag();
			float price = (float) pricesAdapter.getItem(position).getPrice();
			showPricePickerDialog(price, position);
		}
	};
	private SimpleFacebook mSimpleFacebook;

	/**
	 * Product id checked by the purchase and inventory listeners.
	 */
	String sku = "pl.garvera.plus";
	/**
	 * Runs when BillingHelper posts a completed transaction; it reads
	 * BillingHelper.latestPurchase, so that must already be set. A purchased item stores the flag
	 * and hides the ad container.
	 */
	public Handler mTransactionHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "Transaction complete");
			Log.i(TAG, "Transaction status: " + BillingHelper.latestPurchase.purchaseState);
			Log.i(TAG, "Item purchased is: " + BillingHelper.latestPurchase.productId);

			if (BillingHelper.latestPurchase.isPurchased()) {
				Preferences.getInstance(BillingHelper.activityContext).setPurchesAuth(true);
				layout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Invite callbacks only log failures and exceptions; completion and cancel are ignored.
	 */
	final OnInviteListener onInviteListener = new OnInviteListener() {
		@Override
		public void onFail(String reason) {
			Log.w(TAG, reason);
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onComplete(List<String> invitedFriends, String requestId) {
		}

		@Override
		public void onCancel() {
		}
	};
	/**
	 * Container for the smart banner; it is hidden whenever ads are suppressed.
	 */
	RelativeLayout layout;
	RelativeLayout purchesAddView;
	/**
	 * Main-thread handler that AddSmartBanner uses to post banner creation.
	 */
	private Handler handler;
	boolean addRemoveShow;
	private DfpAdView adView;
	private ImageButton ibReport;
	Preferences preferences;
	IabHelper mHelper;
	private final View.OnClickListener onShowStationClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showStationsDialog();
		}
	};
	/**
	 * Adapter positions, not fuel ids, of the rows checked for upload. They decide which rows are
	 * enabled in updateValues and which prices createPricesToUpload sends. Config.seletedItems
	 * reseeds this list only when it is non-empty, so an empty global selection leaves the current
	 * contents alone.
	 */
	private ArrayList<Integer> fuelTypeForLocalStation = new ArrayList<Integer>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addprice);
		// Billing is set up only when a Google account exists. The inventory query runs even when
		// setup reports failure, and it only logs in that case.
		if (deviceHasGoogleAccount()) {
			mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

			mHelper.enableDebugLogging(true);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {

						Log.d(TAG, "Problem setting up In-app Billing: " + result);

					}
					mHelper.queryInventoryAsync(mGotInventoryListener);

				}
			});
		}
		handler = new Handler();
		layout = (RelativeLayout) findViewById(R.id.addViewMapaAddprice);

		mSimpleFacebook = SimpleFacebook.getInstance(this);
		// Copies the globally remembered checked rows; this is repeated in onResume and
		// onStationSelected so the three stay in step.
		if (Config.seletedItems.size() > 0) {
			fuelTypeForLocalStation.clear();
			fuelTypeForLocalStation.addAll(Config.seletedItems);
		}

		preferences = Preferences.getInstance(getApplicationContext());

		final LayoutInflater inflater = getLayoutInflater();

		this.dirty = false;

		// Reattaches tasks retained across a configuration change, repointing their callbacks at
		// this instance so results reach the live views.
		final AddPriceNonConfigurationObject savedState = (AddPriceNonConfigurationObject) getLastCustomNonConfigurationInstance();
		if (savedState != null) {
			if (savedState.getAsyncGetFuels() != null) {
				asyncGetFuels = savedState.getAsyncGetFuels();
				asyncGetFuels.setCallback(this);
			}

			if (savedState.getAsyncUploadPrices() != null) {
				asyncUploadPrices = savedState.getAsyncUploadPrices();
				asyncUploadPrices.setCallback(this);
			}
		}

		// Tab mode takes its location from the parent, falling back to the configured start point,
		// and uses the parent's report button. Standalone mode shows its own action bar and fixes
		// the station and location from the intent.
		if (getParent() instanceof DashboardActivity) {
			DashboardActivity parent = (DashboardActivity) getParent();
			parent.addLoginUpdateListener(this);
			if (parent.getCurrentLocation() != null) {
				this.currentLatitude = parent.getCurrentLocation().getLatitude();
				this.currentLongitude = parent.getCurrentLocation().getLongitude();
			} else {
				this.currentLatitude = Config.STARTING_LOC_LAT;
				this.currentLongitude = Config.STARTING_LOC_LON;
			}
			ibReport = (ImageButton) getParent().findViewById(R.id.ibReport);
		} else {
			findViewById(R.id.actionBar).setVisibility(View.VISIBLE);
			ibReport = (ImageButton) findViewById(R.id.ibReport);
			ibReport.setVisibility(View.VISIBLE);
			setTitle(DashboardActivity.DashboardTabs.TAB_ADD.getTitle(this));
			setSearchButtonVisibility(View.GONE);
			setMoreButtonVisibility(View.GONE);
			setBackButtonVisibility(View.VISIBLE);
			setBackButtonAction();
			// fromIntent relies on AddPriceIntent.init, which throws IllegalArgumentException when
			// the station extra is absent.
			AddPriceIntent intent = AbstractActivity.AbstractIntent.fromIntent(getIntent(), AddPriceIntent.class);
			station = intent.getStation();
			firstStationId = station.getId();

			this.currentLatitude = station.getLatitude();
			this.currentLongitude = station.getLongitude();
		}
		// Opens an email chooser prefilled with the station's brand, address, city and id; nothing
		// happens while no station is chosen.
		ibReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("event_ceny_blad");
				if (station != null) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.addprice_error_mail_subject));
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.garvera_email) });
					emailIntent.putExtra(Intent.EXTRA_TEXT,
							String.format(getString(R.string.addprice_error_mail_body), station.getBrand().getName() + ", "
									+ station.getAddress() + ", " + station.getCity(), station.getId()));
					emailIntent.setType("text/html");
					startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
				}

			}
		});

		// Unless the screen was opened from the station view, the station chooser opens at once;
		// the flag is one-shot and is reset here.
		if (!Config.isFromStationView) {
			Config.isFirstTimeLoad = true;
			showStationsDialog();
		} else {
			Config.isFromStationView = false;
		}

		lvPrices = (InfiniteProgressListView) findViewById(R.id.lvPrices);
		lvPrices.setRefreshListener(this);
		lvPrices.setEmptyView();
		lvPrices.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The header must be set up before setStationName, because it assigns tvStationName.
		final View headerView = inflater.inflate(R.layout.fuel_prices_list_header, null);
		initListHeader(headerView);
		initSendButton();
		setStationName();

		// After recreation the saved rows are reused; otherwise the adapter starts empty and
		// onGetFuelsSuccess fills it.
		List<Price> prices = Collections.emptyList();
		if (savedInstanceState != null) {
			prices = (List<Station.Price>) savedInstanceState.getSerializable(FUEL_PRICES_KEY);
		} else {
			startAsyncGetFuels();
		}

		pricesAdapter = new PricesListAdapter(prices, this);
		lvPrices.addHeaderView(headerView);
		lvPrices.setAdapter(pricesAdapter);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The cast assumes the adapter holds a serializable list, such as the ArrayList built in
		// createPricesFromFuels or the empty list.
		outState.putSerializable(FUEL_PRICES_KEY, (Serializable) pricesAdapter.getPrices());
		super.onSaveInstanceState(outState);
	}

	@Override
	public AddPriceNonConfigurationObject onRetainCustomNonConfigurationInstance() {
		// Only tasks still pending or running are handed over; finished ones are dropped so
		// onCreate does not attach callbacks to them.
		AddPriceNonConfigurationObject savedState = new AddPriceNonConfigurationObject();
		if (asyncGetFuels != null && !AsyncTask.Status.FINISHED.equals(asyncGetFuels.getStatus())) {
			savedState.setAsyncGetFuels(asyncGetFuels);
		}
		if (asyncUploadPrices != null && !AsyncTask.Status.FINISHED.equals(asyncUploadPrices.getStatus())) {
			savedState.setAsyncUploadPrices(asyncUploadPrices);
		}
		return savedState;
	}

	@Override
	public void onBackPressed() {
		// As a tab, back asks for confirmation before leaving; standalone, it closes normally.
		if (getParent() instanceof DashboardActivity) {
			showYesNoDialog(getString(R.string.attention), getString(R.string.sure_to_leave_app));
		} else {
			super.onBackPressed();
		}
	}

	private void setResult() {
		// Returns the prices only if the upload succeeded and the station was not switched away
		// from the intent's station; otherwise the caller gets the default result.
		if (this.station != null && firstStationId == this.station.getId() && pricesUploaded) {
			Intent data = new Intent();
			data.putExtra(PRICES_KEY, (Serializable) pricesAdapter.getPrices());
			setResult(RESULT_OK, data);
		}
	}

	private void initListHeader(View view) {
		TextView tvStation = (TextView) view.findViewById(R.id.tvStation);
		tvStation.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

		tvStationName = (TextView) view.findViewById(R.id.etStation);
		tvStationName.setTypeface(Utils.Fonts.OPEN_SANS_REGULAR.getTypeface(this));
		tvStationName.setOnClickListener(onShowStationClickListener);
	}

	private void initSendButton() {
		Button btnSendPrices = (Button) findViewById(R.id.btnSendPrices);
		btnSendPrices.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
		btnSendPrices.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Three cases: with no station chosen it only shows a toast; with no edits it
				// shows a confirmation whose positive button still uploads; otherwise it uploads
				// straight away behind a progress dialog.
				if (TextUtils.isEmpty(tvStationName.getText())) {
					Toast.makeText(AddPriceActivity.this, R.string.station_not_selected, Toast.LENGTH_SHORT).show();
				} else if (!dirty) {

					if (getParent() != null && getParent() instanceof DashboardActivity) {
						FlurryAgent.logEvent("event_ceny_brakzmian");
					} else {
						FlurryAgent.logEvent("event_profilstacji_ceny_brakzmian");
					}

					YesNoDialogFragment yesNoDialog = YesNoDialogFragment.newInstance(getString(R.string.price_changed), getString(R.string.price_changed_desc), null);
					yesNoDialog.show(getSupportFragmentManager(), ARE_YOU_SURE);
				} else {
					startAsyncUploadPrices();
					showProgressDialog();
				}
			}
		});
	}

	private void showStationsDialog() {
		StationsDialogFragment dialog = StationsDialogFragment.newInstance(currentLongitude, currentLatitude);
		dialog.show(getSupportFragmentManager(), STATIONS_DIALOG_TAG);
	}

	private void startAsyncUploadPrices() {
		// The upload list is built from the adapter's current state at the moment this is called.
		Config.isPointCalcutionBtnClicked = true;
		String authToken = getAuthToken();
		asyncUploadPrices = new AsyncUploadPrices(createPricesToUpload(), authToken, this);
		asyncUploadPrices.execute();
	}

	private void startAsyncGetFuels() {
		String authToken = getAuthToken();
		// The list shows progress until onGetFuelsSuccess, onGetFuelsFailed or onGetFuelsCancelled
		// switches it.
		lvPrices.setProgressVisible();
		asyncGetFuels = new AsyncGetFuels(authToken, this);
		asyncGetFuels.execute();
	}

	/**
	 * Walks the rows with an index i that matches the checkbox positions. A row is sent only if it
	 * is checked, non-zero and its integer part is not "0": 0.45 gives "0.45" and is skipped,
	 * while 5.493 is sent as 5.49. With nothing checked the result is empty.
	 */
	private List<UploadFuel> createPricesToUpload() {
		List<UploadFuel> uploadPrices = new ArrayList<UploadFuel>(pricesAdapter.getPrices().size());
		int i = 0;
		for (Price price : pricesAdapter.getPrices()) {
			// Sets the timestamp on every row's Price object, checked or not, so the adapter's
			// data changes as well.
			price.setUpdated_at(new Date());
			if (fuelTypeForLocalStation.size() > 0) {
				if (fuelTypeForLocalStation.contains(i)) {
					if (price.getPrice() != 0.0) {
						String priceText = price.getPrice() + "";
						if (!(priceText.split("\\.")[0]).equalsIgnoreCase("0")) {
							UploadFuel uploadPrice = new UploadFuel();
							uploadPrice.setFuel_id(price.getFuel_id());
							uploadPrice.setPrice(NumberUtils.round(price.getPrice(), 2));
							// Every entry uses the current station's id; the send button lets this
							// run only when a station name is shown.
							uploadPrice.setStation_id(station.getId());
							uploadPrices.add(uploadPrice);
						}
					}
				}
			}
			i++;
		}
		System.out.println("---------upload prices >> " + uploadPrices);
		return uploadPrices;
	}

	private void setStationName() {
		// An empty name is the send button's sign that no station is chosen.
		String text = "";
		if (station != null) {
			text = station.getBrand().getName() + ", " + station.getAddress() + ", " + station.getCity();
		}

		tvStationName.setText(text);
	}

	private void showPricePickerDialog(float price, int position) {
		PricePickerDialogFragment dialog = PricePickerDialogFragment.newInstance(price, (float) MIN_PRICE_VALUE, (float) MAX_PRICE_VALUE, position);
		dialog.show(getSupportFragmentManager(), PRICE_PICKER_TAG);
	}

	private void showProgressDialog() {
		ProgressBarDialogFragment progressDialog = ProgressBarDialogFragment.newInstance(getString(R.string.adding_prices));
		progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
	}

	private void dismissProgressDialog() {
		ProgressBarDialogFragment dialog;
		// Looks the dialog up by tag, so nothing happens when no progress dialog is showing.
		if ((dialog = (ProgressBarDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG)) != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Builds one unpriced row per fuel, keeping code, id and localized name for matching and
	 * display; fuel id 4 never gets a row.
	 */
	private List<Price> createPricesFromFuels(List<Fuel> fuels) {
		List<Price> prices = new ArrayList<Price>(fuels.size());

		for (Fuel fuel : fuels) {
			if (fuel.getId() != 4) {
				Price price = new Price();
				price.setFuel_code(fuel.getCode().name());
				price.setFuel_id(fuel.getId());
				price.setFuel_name(getString(fuel.getCode().getNameResId()));
				prices.add(price);
			}
		}

		return prices;
	}

	public void onPickedPrice(float newPrice, int position) {
		// Sets dirty before comparing, so confirming the same value still counts as an edit; only
		// a real change redraws the list.
		dirty = true;
		Price p = pricesAdapter.getItem(position);
		if (p.getPrice() != newPrice) {
			p.setPrice(newPrice);
			pricesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A new station keeps the current rows and overwrites each price by fuel code from the
	 * station's prices, setting fuels the station lacks to 0.
	 */
	public void onStationSelected(Station newStation) {
		if (Config.seletedItems.size() > 0) {
			fuelTypeForLocalStation.clear();
			fuelTypeForLocalStation.addAll(Config.seletedItems);
		}
		this.station = newStation;

		setStationName();
		pricesAdapter.updatePrices(FuelType.sortAllByFuelType(station.getPrices(), this));
		pricesAdapter.notifyDataSetChanged();
	}

	/**
	 * As a tab, the parent is refreshed and the screen stays open. Standalone, it either finishes
	 * at once with the result or first shares to Facebook, whose callbacks then finish.
	 */
	public void onUploadPricesSuccess() {
		dismissProgressDialog();
		pricesUploaded = true;
		this.dirty = false;
		showToastAndCalculatePoints();
		boolean shareOnFB = Preferences.getInstance(getApplicationContext()).isShareOnFB();
		if (getParent() != null && getParent() instanceof DashboardActivity) {

			FlurryAgent.logEvent("event_ceny_aktualizacja");

			DashboardActivity parent = (DashboardActivity) getParent();
			parent.refreshContent();

		} else {

			FlurryAgent.logEvent("event_profilstacji_ceny_aktualizacja");

			if (!shareOnFB) {
				setResult();
				finish();
			} else {
				shareOnFacebook(getSharingParameters());
			}
		}
	}

	/**
	 * Reads the JSON stored in Config.pointResult. On success, data.points is added to both the
	 * total and monthly points; if data lists f_success, a partial update message names the fuels
	 * that updated and the fuels that hit the daily limit. On failure, error.f_failure names the
	 * limited fuels. Any exception inside ends the method without a toast.
	 */
	private void showToastAndCalculatePoints() {
		try {
			if (Config.pointResult != null) {
				int points = Preferences.getInstance(getApplicationContext()).getPoints();
				int pointsMonth = Preferences.getInstance(getApplicationContext()).getPointsMonth();
				JSONObject pointResult = new JSONObject(Config.pointResult);
				if (pointResult.has("success") && pointResult.optBoolean("success")) {
					if (pointResult.has("data")) {
						JSONObject jobData = pointResult.optJSONObject("data");
						int pointsForPrice = jobData.optInt("points");
						Preferences.getInstance(getApplicationContext()).setPoints(points + pointsForPrice);
						Preferences.getInstance(getApplicationContext()).setPointsMonth(pointsMonth + pointsForPrice);
						String.format(getString(R.string.adding_prices_success), points + pointsForPrice,
								pointsMonth + pointsForPrice);
						String toastString = "", toastStringLimit = "";
						if (jobData.has("f_success")) {
							JSONArray jsonArrayf_success = new JSONArray(jobData.optString("f_success"));
							StringBuilder sbSucess = new StringBuilder();
							String prefixSucess = "";
							// The list is joined with commas and " i " before the last item:
							// ["ON","LPG","PB_95"] gives "ON", then ",LPG", then " i PB95", so
							// "ON,LPG i PB95". Two items give "ON i LPG" and one item gives "ON".
							for (int i = 0; i < jsonArrayf_success.length(); i++) {
								if (i == jsonArrayf_success.length() - 1) {
									if (jsonArrayf_success.length() > 1) {
										prefixSucess = " i ";
										sbSucess.append(prefixSucess);
									}
								} else {
									sbSucess.append(prefixSucess);
									prefixSucess = ",";
								}
								sbSucess.append(getFuelShortName(jsonArrayf_success.getString(i)));
							}

							JSONArray jsonArrayf_failure = new JSONArray(jobData.optString("f_failure"));
							StringBuilder sbFailuer = new StringBuilder();
							String prefixFailuer = "";
							for (int i = 0; i < jsonArrayf_failure.length(); i++) {
								if (i == jsonArrayf_failure.length() - 1) {

									if (jsonArrayf_failure.length() > 1) {

										prefixFailuer = " i ";
										sbFailuer.append(prefixFailuer);
									}
								} else {
									sbFailuer.append(prefixFailuer);
									prefixFailuer = ",";
								}
								sbFailuer.append(getFuelShortName(jsonArrayf_failure.getString(i)));
							}
							// Both messages list the same fuels; only a positive points value adds
							// the points sentence.
							if (pointsForPrice > 0) {

								toastStringLimit = "Aktualizacja " + sbSucess
										+ " powiodła się. Wykorzystano dzienny limit aktualizacji cen " + sbFailuer
										+ " dla podanej stacji. Otrzymujesz " + pointsForPrice + " punktów";
							} else {
								toastStringLimit = "Aktualizacja " + sbSucess
										+ " powiodła się. Wykorzystano dzienny limit aktualizacji cen " + sbFailuer
										+ " dla podanej stacji.";
							}
							Toast.makeText(this, toastStringLimit, Toast.LENGTH_LONG).show();
						} else {
							toastString = "Wszystkie ceny zostały zaktualizowane." + "Otrzymujesz " + pointsForPrice + " punktów.";
							Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(this, "Wszystkie ceny zostały zaktualizowane.", Toast.LENGTH_LONG).show();
					}
				} else {
					if (pointResult.has("error")) {
						JSONObject joberror = pointResult.optJSONObject("error");
						if (joberror.has("f_failure")) {
							StringBuilder sbError = new StringBuilder();

							JSONArray jsonArrayerrorFailuer = new JSONArray(joberror.optString("f_failure"));
							String prefixError = "";
							for (int i = 0; i < jsonArrayerrorFailuer.length(); i++) {
								if (i == jsonArrayerrorFailuer.length() - 1) {
									if (jsonArrayerrorFailuer.length() > 1) {

										prefixError = " i ";
										sbError.append(prefixError);
									}
								} else {
									sbError.append(prefixError);
									prefixError = ",";
								}

								sbError.append(getFuelShortName(jsonArrayerrorFailuer.getString(i)));
							}

							String error = "Wykorzystano dzienny limit dodawania cen " + sbError + " dla podanej stacji.";
							Toast.makeText(this, error, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	private Bundle getSharingParameters() {
		// Share text, link and picture all come from string resources.
		Bundle params = new Bundle();
		params.putString("name", getString(R.string.facebook_name_competition));
		params.putString("description", getString(R.string.facebook_description_competition));
		params.putString("link", getString(R.string.facebook_link_competition));
		params.putString("picture", getString(R.string.facebook_image_free));
		return params;
	}

	public void onUploadPricesFailed(Exception e) {
		// The dirty flag and the edited prices are kept, so the user can press send again.
		Log.e(TAG, "onUploadPricesFailed(); ", e);
		dismissProgressDialog();
		Toast.makeText(this, R.string.adding_prices_failed, Toast.LENGTH_SHORT).show();
	}

	public void onUploadPricesCancelled() {
		dismissProgressDialog();
	}

	public void onGetFuelsSuccess(List<Fuel> fuels) {
		// Rows are rebuilt from the fuel list and sorted. If a station was chosen before the fuels
		// arrived, or in standalone mode, its prices are written into the new rows.
		lvPrices.setEmptyMsgVisible();

		List<Price> prices = createPricesFromFuels(fuels);
		pricesAdapter.setPrices(FuelType.sortByFuelType(prices));
		if (station != null) {

			pricesAdapter.updatePrices(station.getPrices());
		}
		pricesAdapter.notifyDataSetChanged();
	}

	public void onGetFuelsFailed(Exception e) {
		Log.e(TAG, "onGetFuelsFailed()", e);
		lvPrices.setRefreshBtnVisible();
		Toast.makeText(this, R.string.get_fuels_failed, Toast.LENGTH_SHORT).show();
	}

	public void onGetFuelsCancelled() {
		lvPrices.setRefreshBtnVisible();
	}

	/**
	 * Clears both the list progress and the upload progress. The toast asks the user to select at
	 * least one price, which covers an upload with no qualifying rows.
	 */
	public void onWSException(WsException e) {
		Log.e(TAG, "onWSException(); ", e);
		lvPrices.setRefreshBtnVisible();
		dismissProgressDialog();
		Toast.makeText(this, "Proszę wybrać minimum 1 cenę do aktualizacji", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		// No session callback in tab mode; standalone uses the inherited one.
		return (getParent() != null && getParent() instanceof DashboardActivity) ? null : super.getSessionStatusCallback();
	}

	/**
	 * Every share outcome, whether success, failure or error, returns the result and finishes,
	 * just as the non-sharing path does.
	 */
	protected void onFacebookShareCompleted() {
		setResult();
		finish();
	}

	protected void onFacebookShareFailed(Exception exception) {
		Log.v(TAG, "Facebook Share Failed", exception);
		setResult();
		finish();
	}

	protected void onFacebookShareError(FacebookRequestError error) {
		Log.v(TAG, "Facebook Sharing Error: " + error.getErrorCode());
		setResult();
		finish();
	}

	public void onRefreshClicked() {
		startAsyncGetFuels();
	}

	@Override
	public void onPositiveButtonClick(String tag) {
		// Only the no-changes confirmation is handled here; other tags go to the superclass.
		if (tag.equals(ARE_YOU_SURE)) {
			startAsyncUploadPrices();
			showProgressDialog();
		} else {
			super.onPositiveButtonClick(tag);
		}
	}

	public void onResume() {
		super.onResume();
		// Picks up checkbox choices that may have changed elsewhere while paused, redraws, and
		// re-evaluates the ad.
		if (Config.seletedItems.size() > 0) {
			fuelTypeForLocalStation.clear();
			fuelTypeForLocalStation.addAll(Config.seletedItems);
		}
		pricesAdapter.notifyDataSetChanged();
		addLoad();
	}

	/**
	 * Chooses the ad unit by the parent's current fuel type name in tab mode, or by "GENERAL"
	 * standalone. If that name is in SmartBannerADsVisibility, any existing banner is destroyed
	 * and its container hidden instead.
	 */
	private void addLoad() {
		if (getParent() instanceof DashboardActivity) {
			DashboardActivity parent = (DashboardActivity) getParent();
			int idPosition = Config.fuelIdsName.indexOf(parent.getCurrentFuelType().toString());

			if (!Config.SmartBannerADsVisibility.contains(parent.getCurrentFuelType().toString())) {
				SmartBanner(idPosition);

			} else {
				if (adView != null) {
					adView.destroy();
					layout.setVisibility(View.GONE);
				}
			}
		} else {

			int idPosition = Config.fuelIdsName.indexOf("GENERAL");

			if (!Config.SmartBannerADsVisibility.contains("GENERAL")) {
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
	 * Maps server fuel codes to display labels, ignoring case; any other code returns null.
	 */
	private String getFuelShortName(String fuelCode) {
		String shortName = null;
		if (fuelCode.equalsIgnoreCase("ON")) {
			shortName = "ON";
		}
		if (fuelCode.equalsIgnoreCase("PB_95")) {
			shortName = "PB95";
		}
		if (fuelCode.equalsIgnoreCase("LPG")) {
			shortName = "LPG";
		}
		if (fuelCode.equalsIgnoreCase("PB_98")) {
			shortName = "PB98";
		}
		if (fuelCode.equalsIgnoreCase("ON_PLUS")) {
			shortName = "ON+";
		}
		return shortName;
	}

	/**
	 * Logged-in users whose monthly points reach Config.ADD_SHOW_POINTS lose the banner; users
	 * with no auth token always get a banner request.
	 */
	private void SmartBanner(int Id) {

		if (getAuthToken() != null) {
			if (Preferences.getInstance(getApplicationContext()).getPointsMonth() < Config.ADD_SHOW_POINTS) {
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

	/**
	 * Posted to the handler. The purchase flag is read when the runnable runs, so a purchase
	 * recorded meanwhile still suppresses the ad. The old banner goes to removeBanner before a new
	 * one for the chosen unit takes its place in adView.
	 */
	private void AddSmartBanner(final int Id) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!Preferences.getInstance(AddPriceActivity.this).isPurchesAuth()) {
					removeBanner(adView, layout);
					adView = new DfpAdView(AddPriceActivity.this, AdSize.SMART_BANNER, Config.ADsIDSSmartBanner.get(Id));

					layout.addView(adView);

					AdRequest adRequest = new AdRequest();

					adView.loadAd(adRequest);

				} else {
					if (adView != null) {
						adView.destroy();
						layout.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	/**
	 * Row positions double as the keys in fuelTypeForLocalStation and as view tags, so the list
	 * order must not change between binding and clicking. The inflater is held weakly.
	 */
	private class PricesListAdapter extends BaseAdapter {

		private final WeakReference<LayoutInflater> inflaterRef;
		private List<Price> prices = Collections.emptyList();
		/**
		 * Sets dirty even when the step is refused; 0.00 - 0.01 gives -0.01, which is below the
		 * minimum, so the price stays unchanged.
		 */
		private final View.OnClickListener onDecPriceClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				dirty = true;
				Price fp = getItem(position);
				double newPrice = NumberUtils.round(fp.getPrice() - DEC_INC_PRICE_VALUE, 2);
				if (newPrice >= MIN_PRICE_VALUE) {
					fp.setPrice(newPrice);
					notifyDataSetChanged();
				}
			}
		};
		private final View.OnClickListener onIncPriceClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				dirty = true;
				Price fp = getItem(position);
				double newPrice = NumberUtils.round(fp.getPrice() + DEC_INC_PRICE_VALUE, 2);
				if (newPrice <= MAX_PRICE_VALUE) {
					fp.setPrice(newPrice);
					notifyDataSetChanged();
				}
			}
		};

		/**
		 * Adds or removes this row's position; remove(Integer.valueOf) removes by value, whereas
		 * remove(int) would remove by index.
		 */
		private final View.OnClickListener onFuelChangeUpdationCB = new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				if (((CheckBox) v).isChecked()) {
					fuelTypeForLocalStation.add(position);
					notifyDataSetChanged();
				} else {
					fuelTypeForLocalStation.remove(Integer.valueOf(position));
					notifyDataSetChanged();
				}

			}
		};

		public PricesListAdapter(List<Price> prices, Context context) {
			this.prices = prices;
			this.inflaterRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
		}

		public int getCount() {
			return prices.size();
		}

		public Price getItem(int position) {
			return prices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standalone uses the wider row layout. Recycled rows reuse their holder, so updateValues
		 * must reset every view state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			PriceViewHolder holder;

			if (view == null) {
				if (getParent() instanceof DashboardActivity) {
					view = inflaterRef.get().inflate(R.layout.fuel_prices_list_item, null);
				} else {
					view = inflaterRef.get().inflate(R.layout.fuel_prices_list_item_wider, null);
				}
				holder = createViewHolder(view);

				view.setTag(holder);
			} else {
				holder = (PriceViewHolder) view.getTag();
			}
			updateValues(holder, position);
			return view;
		}

		/**
		 * Every property is rebound because rows are recycled. Unchecked rows get hidden buttons,
		 * grey text and a disabled price field, and checked rows get the opposite.
		 */
		private void updateValues(PriceViewHolder holder, int position) {
			Price price = getItem(position);
			holder.tvFuel.setText(price.getFuel_name());
			if (isPriceClickListener) {
				// A two-decimal string whose integer part is "0" means a price below 1, such as
				// 0.00 for a fuel with no price.
				if (String.format(NumberUtils.getStringFormat(2), price.getPrice()).split("\\.")[0].equalsIgnoreCase("0")) {
					holder.etPrice.setText("-,--");
				} else {
					holder.etPrice.setText(String.format(NumberUtils.getStringFormat(2), price.getPrice()));
					isPriceClickListener = false;
				}
			} else {
				holder.etPrice.setText(String.format(NumberUtils.getStringFormat(2), price.getPrice()));
				isPriceClickListener = false;
			}
			holder.etPrice.setTag(position);
			holder.etPrice.setOnClickListener(onPriceClickedListener);
			holder.ibPriceDec.setTag(position);
			holder.ibPriceDec.setOnClickListener(onDecPriceClickListener);
			holder.ibPriceInc.setTag(position);
			holder.ibPriceInc.setOnClickListener(onIncPriceClickListener);
			holder.ibPriceDec.setVisibility(View.VISIBLE);
			holder.ibPriceInc.setVisibility(View.VISIBLE);
			holder.etPrice.setTextColor(getResources().getColor(R.color.price_text_color));
			holder.etPrice.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_selector));

			if (fuelTypeForLocalStation != null && fuelTypeForLocalStation.size() > 0
					&& fuelTypeForLocalStation.contains(position)) {
				holder.cbFuelUpdation.setTag(position);
				holder.cbFuelUpdation.setChecked(true);
				holder.ibPriceDec.setVisibility(View.VISIBLE);
				holder.ibPriceInc.setVisibility(View.VISIBLE);
				holder.etPrice.setTextColor(getResources().getColor(R.color.price_text_color));
				holder.etPrice.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_selector));
				holder.etPrice.setEnabled(true);
			} else {
				holder.cbFuelUpdation.setTag(position);
				holder.cbFuelUpdation.setChecked(false);
				holder.ibPriceDec.setVisibility(View.INVISIBLE);
				holder.ibPriceInc.setVisibility(View.INVISIBLE);
				holder.etPrice.setTextColor(getResources().getColor(R.color.gray_color));
				holder.etPrice.setBackgroundColor(getResources().getColor(R.color.list_item_fill_color));
				holder.etPrice.setEnabled(false);
			}

			holder.cbFuelUpdation.setOnClickListener(onFuelChangeUpdationCB);
		}

		private PriceViewHolder createViewHolder(View view) {
			PriceViewHolder holder = new PriceViewHolder();
			holder.etPrice = (EditText) view.findViewById(R.id.etPrice);
			holder.etPrice.setTypeface(Utils.Fonts.DS_DIGITAL.getTypeface(inflaterRef.get().getContext()));
			holder.ibPriceDec = (ImageButton) view.findViewById(R.id.ibPriceDec);
			holder.ibPriceInc = (ImageButton) view.findViewById(R.id.ibPriceInc);
			holder.tvFuel = (TextView) view.findViewById(R.id.tvFuelName);
			holder.cbFuelUpdation = (CheckBox) view.findViewById(R.id.cbFuelUpdation);

			holder.tvFuel.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(inflaterRef.get().getContext()));
			return holder;
		}

		/**
		 * Keeps the existing rows and their order and updates only values, matching each row by
		 * fuel code through FuelType.getPrice; it does not redraw.
		 */
		public void updatePrices(List<Price> newPrices) {
			for (Price price : prices) {
				Price newPrice = FuelType.getPrice(newPrices, price.getFuel_code());

				if (newPrice != null) {
					price.setPrice(newPrice.getPrice());
					price.setUpdated_at(newPrice.getUpdated_at());
				} else {
					// brak ceny paliwa
					price.setPrice(0.0);
				}
			}
		}

		/**
		 * Replaces the list reference without redrawing; callers call notifyDataSetChanged
		 * afterwards.
		 */
		public void setPrices(List<Price> prices) {
			this.prices = prices;
		}

		public List<Price> getPrices() {
			return prices;
		}

	}

	private class PriceViewHolder {
		EditText etPrice;
		ImageButton ibPriceDec;
		ImageButton ibPriceInc;
		TextView tvFuel;
		CheckBox cbFuelUpdation;
	}

	/**
	 * Carries unfinished tasks across a configuration change; built in
	 * onRetainCustomNonConfigurationInstance and read in onCreate.
	 */
	private static class AddPriceNonConfigurationObject {
		private AsyncGetFuels asyncGetFuels;

		private AsyncUploadPrices asyncUploadPrices;

		public AsyncGetFuels getAsyncGetFuels() {
			return asyncGetFuels;
		}

		public void setAsyncGetFuels(AsyncGetFuels asyncGetFuels) {
			this.asyncGetFuels = asyncGetFuels;
		}

		public AsyncUploadPrices getAsyncUploadPrices() {
			return asyncUploadPrices;
		}

		public void setAsyncUploadPrices(AsyncUploadPrices asyncUploadPrices) {
			this.asyncUploadPrices = asyncUploadPrices;
		}
	}

	/**
	 * Carries the station to a standalone screen; init rejects intents whose station extra is
	 * missing or null.
	 */
	public static class AddPriceIntent extends AbstractActivity.AbstractIntent {
		private static final String STATION_KEY = "StationKey";

		private Station station;

		private AddPriceIntent() {
		}

		public AddPriceIntent(Context context) {
			super(context, AddPriceActivity.class);
		}

		public AddPriceIntent(Station station, Context context) {
			super(context, AddPriceActivity.class);
			putExtra(STATION_KEY, station);
		}

		@Override
		protected void init() throws IllegalArgumentException {
			if (!hasExtra(STATION_KEY) || getSerializableExtra(STATION_KEY) == null) {
				throw new IllegalArgumentException("Missing station info");
			} else {
				station = (Station) getSerializableExtra(STATION_KEY);
			}
		}

		public Station getStation() {
			return station;
		}

	}

	/**
	 * SmartBanner depends on the auth token, so a login change re-evaluates the ad.
	 */
	@Override
	public void onLoginUpdateListener(String login) {

		addLoad();
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Ignores results after the helper is gone, failed purchases and purchases rejected by the
		// payload check; a purchase of the plus sku is then consumed.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (AddPriceActivity.this.mHelper == null)
				return;

			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Purchase failed");
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");

				return;
			}

			Log.d(TAG, "Purchase successful.");
			Log.d(TAG, "purchase sku " + purchase.getSku());
			if (purchase.getSku().equals(sku)) {
				Log.d(TAG, "Starting  consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// Are we still set up?
			if (AddPriceActivity.this.mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				purchase.getSku().equalsIgnoreCase(sku);

			} else {
				Log.e(TAG, "Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");
		}
	};
	// Called when the inventory query is complete
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// When the plus sku is owned, it stores the purchase flag, and the next AddSmartBanner run
		// removes the banner. A null inventory or result changes nothing.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (inventory != null && result != null) {
				// Do we have the premium upgrade?
				boolean mIsPremium = inventory.hasPurchase(sku);
				System.out.println("----------mIsPremium Add" + mIsPremium);

				if (inventory.hasPurchase(sku)) {
					System.out.println("----------mIsPremium in if Add" + mIsPremium);
					Preferences.getInstance(AddPriceActivity.this).setPurchesAuth(true);
				}
				if (result.isFailure()) {
					inventory.hasPurchase(sku);
					return;
				}

			}
		}
	};

	private boolean deviceHasGoogleAccount() {
		// True when at least one account of type "com.google" is registered.
		AccountManager accMan = AccountManager.get(this);
		Account[] accArray = accMan.getAccountsByType("com.google");
		return accArray.length >= 1 ? true : false;
	}

	// The developer payload is not verified; every purchase is accepted.
	private boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

}
