/*
 * Shows a list of fuel stations inside a DashboardActivity tab: onCreate refuses any other parent,
 * registers this activity as a listener for the parent's station, fuel type and login changes, and
 * builds the adapter. Station updates, search typing, fuel type and sort changes all end in
 * updateStationsList or the same steps: copy, filter by search text and fuel type, sort by
 * distance or price, then move sponsors to the front. Alongside the list it manages a large
 * rectangle ad and a smart banner. Whether each is shown depends on shared Config sets of
 * dismissed fuel types, on login and monthly points, and on the stored purchase flag. Ads are
 * reloaded on resume, on login updates and on fuel type clicks.
 */
package pl.garvera.activities;

import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AppEventListener;
import com.google.ads.doubleclick.DfpAdView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.inapppurchase.BillingHelper;
import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncUpdateViewListener;
import pl.garvera.components.InfiniteProgressListView;
import pl.garvera.connectivity.models.Station;
import pl.garvera.enums.FuelType;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class FuelListActivity extends AbstractActivity implements DashboardActivity.StationsUpdateListener, DashboardActivity.SearchListener, DashboardActivity.FuelTypeChangeListener, AdListener, AppEventListener, AsyncUpdateViewListener, DashboardActivity.LoginUpdateListener {
    private static final String TAG = FuelListActivity.class.getSimpleName();
    private static final String FUEL_TYPE_KEY = "FUEL_TYPE_KEY";
    private static final String FILTER_KEY = "FILTER_KEY";

    private LocalActivityManager localActivityManager;
    private StationsListAdapter stationsAdapter;
    private EditText etSearch;
    private RadioGroup rgFuelTypes;
    private InfiniteProgressListView lvStations;

    private DashboardActivity parent;
    /**
     * Sort mode used by every list rebuild; it starts as DISTANCE and onCreate replaces it with
     * the saved value after a rotation.
     */
    private FilterType filter = FilterType.DISTANCE;
    private RelativeLayout llDistance;
    private RelativeLayout llPrice;
    private DfpAdView adView;
    private DfpAdView adViewLarge;
    RelativeLayout purchesAddView;
    RelativeLayout large_Banner;
    RelativeLayout layout;
    RelativeLayout crossView;
    ImageView cross;
    boolean addRemoveShow;
    private Handler handler;
    /**
     * Each constant sorts the given list in place with one of the two comparators and returns that
     * same list. Collections.sort is stable, so stations that compare equal keep their previous
     * relative order.
     */
    private enum FilterType {
        DISTANCE {
            @Override
            public List<Station> sort(List<Station> stations, Comparator<Station> dComparator, Comparator<Station> pComparator) {
                Collections.sort(stations, dComparator);
                return stations;
            }
        },
        PRICE {
            @Override
            public List<Station> sort(List<Station> stations, Comparator<Station> dComparator, Comparator<Station> pComparator) {
                Collections.sort(stations, pComparator);
                return stations;
            }
        };

        public abstract List<Station> sort(List<Station> stations, Comparator<Station> dComparator, Comparator<Station> pComparator);
    }

    /**
     * Orders stations by ascending distance as reported by Station.getDistance.
     */
    private final Comparator<Station> distanceComparator = new Comparator<Station>() {
        @Override
        public int compare(Station lhs, Station rhs) {
            return Double.compare(lhs.getDistance(), rhs.getDistance());
        }
    };

    /**
     * Orders by the price of the fuel type currently held by stationsAdapter, so the same stations
     * sort differently after a fuel change. A null price on either side counts as equal. A zero
     * price means the station lacks that fuel and always goes after any non-zero price: prices
     * 5.0, 0, 4.8 sort to 4.8, 5.0, 0.
     */
    private final Comparator<Station> priceComparator = new Comparator<Station>() {
        @Override
        public int compare(Station lhs, Station rhs) {
            Station.Price lp = stationsAdapter.getFuelType().getPrice(lhs);
            Station.Price rp = stationsAdapter.getFuelType().getPrice(rhs);
            if (lp == null || rp == null) {
                return 0;
            } else if (lp.getPrice() == 0 && rp.getPrice() != 0) { // Zawsze stacje
                // bez odpowiedniego
                // rodzaju paliwa na
                // koniec listy
                return 1;
            } else if (rp.getPrice() == 0 && lp.getPrice() != 0) {
                return -1;
            } else {
                return Double.compare(lp.getPrice(), rp.getPrice());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuellist);
        localActivityManager = new LocalActivityManager(this, false);
        layout = (RelativeLayout) findViewById(R.id.addViewMapa);
        handler = new Handler();
        large_Banner = (RelativeLayout)findViewById(R.id.largeIdStacje);
        crossView = (RelativeLayout)findViewById(R.id.crossViewStacje);
        cross = (ImageView)findViewById(R.id.crossStacje);
        if (savedInstanceState != null) {
            // rotacja ekranu, zachowanie ostatniego filtra
            filter = (FilterType) savedInstanceState.getSerializable(FILTER_KEY);
        }
        // The filter header is inflated here so initFilter can set its selected state before the
        // header is added to the list below.
        View headerView = getLayoutInflater().inflate(R.layout.fuellist_filter, null);
        initFilter(headerView);
        rgFuelTypes = (RadioGroup) findViewById(R.id.rgFuelTypes);

        // Everything below relies on parent, so any host other than DashboardActivity is rejected
        // with IllegalStateException.
        if (getParent() instanceof DashboardActivity) {

            parent = (DashboardActivity) getParent();
            parent.addStationUpdateListener(this);
            parent.addFuelTypeListener(this);
            parent.addLoginUpdateListener(this);
            // Without current stations the list starts empty; otherwise it is reduced to the
            // parent's fuel type and sorted with the current filter.
            List<Station> stations = Collections.emptyList();
            if (parent.getCurrentStations() != null) {
                stations = FuelType.filterStationsByFuelType(parent.getCurrentStations(), parent.getCurrentFuelType());
                stations = filter.sort(stations, distanceComparator, priceComparator);
            }
            lvStations = (InfiniteProgressListView) findViewById(R.id.lvStations);
            lvStations.addHeaderView(headerView);

            lvStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        FlurryAgent.logEvent("event_stacje_profilstacji");
                        // The header occupies list position 0, so station indexes are shifted by
                        // one; a click that does not map to a station is only logged.
                        Station clickedStation = stationsAdapter.getItem(position - 1);
                        // The station screen is started through the parent with
                        // DashboardActivity.STATION_REQUEST, so its result goes back to the
                        // dashboard.
                        FuelListActivity.this.parent.startActivityForResult(new StationActivity.StationIntent(clickedStation, FuelListActivity.this), DashboardActivity.STATION_REQUEST);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e(TAG, "Pressed wrong index. Probably header couldnt load.", e);
                    }
                }
            });

            stationsAdapter = new StationsListAdapter(stations, parent.getCurrentFuelType(), true, true, this);
            lvStations.setAdapter(stationsAdapter);

            markRadioButton(parent.getCurrentFuelType());

        } else {
            throw new IllegalStateException("Te activity powinno byc zwi" + "Ä…zany z DashboardActivity");
        }




        // Dismissing the large banner records the current fuel type name in Config.ADsVisibility.
        // From then on onFuelChecked and addLoad skip the large banner for that fuel type, and the
        // contains check keeps the name from being added twice.
        cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Config.ADsVisibility.contains(parent.getCurrentFuelType().toString()))
                Config.ADsVisibility.add(parent.getCurrentFuelType().toString());
                crossView.setVisibility(View.GONE);
                large_Banner.setVisibility(View.GONE);
            }
        });
        // Runs last because the search watcher calls updateStationsList, which needs
        // stationsAdapter and parent already set.
        initSearchView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both the fuel type and the filter are saved, but onCreate reads back only FILTER_KEY.
        outState.putSerializable(FUEL_TYPE_KEY, stationsAdapter.getFuelType());
        outState.putSerializable(FILTER_KEY, filter);
        super.onSaveInstanceState(outState);
    }

    private void initFilter(View view) {
        llDistance = (RelativeLayout) view.findViewById(R.id.llDoubleFilterLeft);
        TextView tvDistance = (TextView) llDistance.findViewById(R.id.tvDoubleFilterLeft);
        tvDistance.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
        llPrice = (RelativeLayout) view.findViewById(R.id.llDoubleFilterRight);
        TextView tvPrice = (TextView) llPrice.findViewById(R.id.tvDoubleFilterRight);
        tvPrice.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

        // Aby mozna bylo znaczniki selected w selektorze
        boolean selected = FilterType.DISTANCE.equals(filter);
        llDistance.setSelected(selected);
        llPrice.setSelected(!selected);
    }

    private void initSearchView() {
        // The search field belongs to the parent's layout, not this activity's.
        etSearch = (EditText) parent.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit the list is rebuilt from the parent's full station list, not
                // from what is shown. The search filter applies only while the text is non-empty,
                // so clearing the field restores all stations for the current fuel type.
                String text = etSearch.getText().toString();
                updateStationsList(getStations(), true, true,
                        !TextUtils.isEmpty(text));
            }
        });

    }

    @Override
    public void stationsUpdated(List<Station> stations) {
        // Fresh stations from the parent are refiltered by fuel and resorted, but the search
        // filter is not applied.
        updateStationsList(stations, true, true, false);
    }

    @Override
    public void stationsUpdatedWithPosition(List<Station> stations, LatLng position) {
        updateStationsList(stations, true, true, false);
    }

    /**
     * Returns an empty list instead of null, so callers can always copy and iterate the result.
     */
    private List<Station> getStations() {
        return parent.getCurrentStations() != null ? parent
                .getCurrentStations() : Collections.<Station>emptyList();
    }

    private void updateStationsList(List<Station> stations,
                                    boolean filterByFuel, boolean filterByDistOrPrice,
                                    boolean filterSearch) {
        // Kopia stacji, oryginalna lista pozostaje bez zmian
        List<Station> filteredStations = new ArrayList<Station>(stations);
        List<Station> sponsorsFirst = new ArrayList<Station>();
        List<Station> nonSponsors = new ArrayList<Station>();

        // The search filter needs both the caller's flag and non-empty text in the field.
        if (filterSearch && !TextUtils.isEmpty(etSearch.getText().toString())) {
            Utils.filterList(etSearch.getText().toString(), filteredStations);
        }
        if (filterByFuel) {
            filteredStations = FuelType.filterStationsByFuelType(filteredStations, stationsAdapter.getFuelType());
        }
        if (filterByDistOrPrice) {
            filteredStations = filter.sort(filteredStations, distanceComparator, priceComparator);
        }
        // Sponsored stations go in front while keeping the sorted order within each group: sorted
        // A, B (sponsor), C, D (sponsor) become B, D, A, C.
        for ( Station station : filteredStations) {
        	if(station.getIs_sponsor()){
        		sponsorsFirst.add(station);
        	}else{
        	nonSponsors.add(station);
        	}
        }
        sponsorsFirst.addAll(nonSponsors);
        stationsAdapter.updateStations(sponsorsFirst);
        stationsAdapter.notifyDataSetChanged();
    }

    /**
     * The view's tag must be the exact name of a FuelType constant, or valueOf throws
     * IllegalArgumentException. The list is rebuilt only when the fuel type really changes, with
     * search applied.
     */
    public void onFuelChecked(View view) {
        FuelType fuelType = FuelType.valueOf((String) view.getTag());
        if (!stationsAdapter.getFuelType().equals(fuelType)) {
            stationsAdapter.setFuelType(fuelType);
            updateStationsList(getStations(), true, true, true);
        }
        parent.setCurrentFuelType(fuelType);
        // The ad unit index is the position of the fuel type's name in Config.fuelIdsName, and the
        // same index picks the ids in both ad lists.
        int idPosition = Config.fuelIdsName.indexOf(parent.getCurrentFuelType().toString());
        if (!Config.ADsVisibility.contains(parent.getCurrentFuelType().toString()))
        	LargeBanner(idPosition);
        
        // When the fuel type is listed in Config.SmartBannerADsVisibility, an existing smart
        // banner is destroyed and its container hidden rather than reloaded.
        if (!Config.SmartBannerADsVisibility.contains(parent.getCurrentFuelType().toString()))
        	SmartBanner(idPosition);
        	else
        		if (adView != null) { 
        			adView.destroy();
        			layout.setVisibility(View.GONE);
        		}
    }

    public void onLeftFilterChecked(View view) {
        FlurryAgent.logEvent("event_stacje_odleglosc");
        if (!FilterType.DISTANCE.equals(filter)) {
            filter = FilterType.DISTANCE;
            llPrice.setSelected(false);
            llDistance.setSelected(true);
            // This re-sorts only what the adapter already shows, so the current fuel and search
            // filtering stay in effect; sponsors are moved to the front as in updateStationsList.
            List<Station> sortedStations = filter.sort(stationsAdapter.getStations(),
                    distanceComparator, priceComparator);
            List<Station> sponsorsFirst = new ArrayList<Station>();
            List<Station> nonSponsors = new ArrayList<Station>();
            
            for ( Station station : sortedStations) {
            	if(station.getIs_sponsor()){
            		sponsorsFirst.add(station);
            	}else{
            	nonSponsors.add(station);
            	}
            }
            sponsorsFirst.addAll(nonSponsors);
            stationsAdapter.updateStations(sponsorsFirst);
            stationsAdapter.notifyDataSetChanged();
        }
    }

    public void onRightFilterChecked(View view) {
        FlurryAgent.logEvent("event_stacje_cena");
        if (!FilterType.PRICE.equals(filter)) {
            filter = FilterType.PRICE;
            llDistance.setSelected(false);
            llPrice.setSelected(true);
            // Fuel filtering is skipped because the adapter's list is already limited to the
            // current fuel type.
            updateStationsList(stationsAdapter.getStations(), false, true, true);
        }
    }

    @Override
    public void onSearchClicked(boolean selected) {
    	FlurryAgent.logEvent("event_stacje_szukaj");
        if (selected) {
            // Clearing the text also fires the search watcher, which rebuilds the list without the
            // search filter.
            etSearch.setText("");
            showSearchContainer();
        } else {
            etSearch.setText("");
            hideSearchContainer();
            // On close the list is rebuilt from the parent's full list without search, matching
            // the state before the search opened.
            updateStationsList(getStations(), true, true, false);
        }
    }

    private void showSearchContainer() {
        etSearch.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etSearch, 0);
        parent.setTitleVisibility(View.GONE);
        parent.setSearchContainerVisibility(View.VISIBLE);
    }

    private void hideSearchContainer() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etSearch.getApplicationWindowToken(), 0);
        parent.setTitleVisibility(View.VISIBLE);
        parent.setSearchContainerVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        View ibSearch = parent.findViewById(R.id.ibSearch);
        // Back first closes an open search, tracked by the parent's ibSearch selected state. Only
        // when search is closed does it ask whether to leave the app.
        if (ibSearch.isSelected()) {
            ibSearch.setSelected(false);
            hideSearchContainer();
            updateStationsList(getStations(), true, true, false);
            etSearch.setText("");
        } else {
            showYesNoDialog(getString(R.string.attention), getString(R.string.sure_to_leave_app));
        }
    }

    /**
     * Intent for this activity with no extras, so init has nothing to check.
     */
    public static class FuelListIntent extends AbstractIntent {

        private FuelListIntent() {
        }

        public FuelListIntent(Context context) {
            super(context, FuelListActivity.class);
        }

        @Override
        protected void init() throws IllegalArgumentException {
        }
    }

    @Override
    protected Session.StatusCallback getSessionStatusCallback() {
        // No Facebook session status callback is supplied for this screen.
        return null;
    }

    @Override
    public void onFuelTypeChanged(FuelType fuelType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_stacje_rodzajpaliwa", fuelType.name());
        FlurryAgent.logEvent("parametr_stacje_rodzajpaliwa", params);
        // The list and radio buttons are refreshed only when the fuel type differs from the
        // adapter's, so repeated notifications for the same type change nothing beyond the
        // analytics event.
        if (!stationsAdapter.getFuelType().equals(fuelType)) {
            stationsAdapter.setFuelType(fuelType);
            updateStationsList(getStations(), true, true, true);
            markRadioButton(fuelType);
        }
    }

    private void markRadioButton(FuelType fuelType) {
        // Every child of rgFuelTypes is cast to RadioButton, and the one whose tag matches the
        // enum name gets checked.
        int count = rgFuelTypes.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton rb = (RadioButton) rgFuelTypes.getChildAt(i);
            if (rb.getTag().toString().equals(fuelType.name()))
                rb.setChecked(true);
        }
    }

    /******************************Google Add************************************************/

	@Override
	public void onAppEvent(Ad arg0, String arg1, String arg2) {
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

	/**
	 * Only the large ad view gets this activity as its listener, so a received ad reveals the
	 * large banner container and its close button.
	 */
	@Override
	public void onReceiveAd(Ad arg0) {
		crossView.setVisibility(View.VISIBLE);
		large_Banner.setVisibility(View.VISIBLE);
						
	}

	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        addLoad();
    }

    /**
     * Any existing large ad is destroyed and hidden first, then both banners are decided again for
     * the parent's current fuel type.
     */
    private void addLoad() {
    	 int idPosition = Config.fuelIdsName.indexOf(parent.getCurrentFuelType().toString());
         
       	   if(adViewLarge != null){
       		   adViewLarge.destroy();
       		   crossView.setVisibility(View.GONE);
	            adViewLarge.setVisibility(View.GONE);
	            }
       	   
   	   if (!Config.ADsVisibility.contains(parent.getCurrentFuelType().toString()))
   	   LargeBanner(idPosition);
   	   
   	if (!Config.SmartBannerADsVisibility.contains(parent.getCurrentFuelType().toString()))
      	SmartBanner(idPosition);
      	else
      		if (adView != null) { 
      			adView.destroy();
      			layout.setVisibility(View.GONE);
      		}
    }
    
    
    private void LargeBanner(final int Id) {
    	// A logged-in user sees the large banner only while monthly points stay below
    	// Config.ADD_SHOW_POINTS; without an auth token it is always attempted.
    	if (getAuthToken() != null){
      	   if (Preferences.getInstance(getApplicationContext()).getPointsMonth() < Config.ADD_SHOW_POINTS)
      		AddLargeBanner(Id);
         }
         else{
      	   AddLargeBanner(Id);
         }
       }
    
    private void AddLargeBanner(final int Id) {
    	// Add banner 
    	handler.post(new Runnable() {
       			@Override
       			public void run() {
       				if (!Preferences.getInstance(FuelListActivity.this).isPurchesAuth()){
       					// The previous large ad view is removed from its container before a new
       					// one is added, so repeated loads do not stack views.
       					removeBanner(adViewLarge, large_Banner);
       					// A new medium rectangle ad is created with the unit id at the fuel type's
       					// index in Config.ADsIDS320.
       					adViewLarge = new DfpAdView(FuelListActivity.this,AdSize.IAB_MRECT,Config.ADsIDS320.get(Id));
       					large_Banner.addView(adViewLarge);
       					AdRequest adRequest = new AdRequest ();
       				// Start loading the ad.
       					adViewLarge.loadAd (adRequest) ;
       					adViewLarge.setAdListener(FuelListActivity.this);
       				
       					} else {
       						if(adViewLarge != null) {
       							adViewLarge.destroy();
       							crossView.setVisibility(View.GONE);
       							adViewLarge.setVisibility(View.GONE);
       						} 
       					}
       				}
       	});
    }
    
    
    private void SmartBanner(final int Id){
    	// Same points rule as the large banner, except that reaching the points limit also
    	// destroys an existing smart banner and hides its container.
    	if(getAuthToken() != null){
     	   if (Preferences.getInstance(getApplicationContext()).getPointsMonth() < Config.ADD_SHOW_POINTS){
     		   System.out.println("in list fuel list add banner---if ");
     		  AddSmartBanner(Id);
     	   }else{
     		   if (adView != null) { 
     			   System.out.println("in list fuel list add banner---else ");
            adView.destroy();
            layout.setVisibility(View.GONE);
        }
         }
       }else{
    	   AddSmartBanner(Id);
       }
    }
    
    

    
private void AddSmartBanner(final int Id){
    	
    	handler.post(new Runnable() {
    			@Override
    			public void run() {
    			
    				if (!Preferences.getInstance(FuelListActivity.this).isPurchesAuth()){
    				// Each call replaces the previous smart banner in layout.
    				removeBanner(adView, layout);
    				// The smart banner unit id comes from Config.ADsIDSSmartBanner at the same
    				// fuel type index, and the container is made visible as the ad is added.
    				adView = new DfpAdView(FuelListActivity.this,AdSize.SMART_BANNER,Config.ADsIDSSmartBanner.get(Id));
    				layout.addView(adView);
         			layout.setVisibility(View.VISIBLE);
         			AdRequest adRequest = new AdRequest ();

         			// Start loading the ad.
         			adView.loadAd (adRequest) ;
         		
         			} else {
         			   if (adView != null) { 
         				   adView.destroy();
         				   layout.setVisibility(View.GONE);
         		       	}
         			}
    			}
    	});
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The station and fuel type registrations made in onCreate are removed here.
        parent.removeStationUpdateListener(this);
        parent.removeFuelTypeListener(this);
    }
    
    /**
     * Handles a completed in-app purchase reported through BillingHelper.latestPurchase. When it
     * is purchased, the purchase flag is stored in Preferences for BillingHelper.activityContext
     * and all three banner containers are hidden, so later AddLargeBanner and AddSmartBanner runs
     * destroy ads instead of loading them.
     */
    public Handler mTransactionHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {

    	  Log.i(TAG, "Transaction complete");
    	  Log.i(TAG, "Transaction status: "
    	      + BillingHelper.latestPurchase.purchaseState);
    	  Log.i(TAG, "Item purchased is: "
    	      + BillingHelper.latestPurchase.productId);

    	    if (BillingHelper.latestPurchase.isPurchased()) {
    	        System.out.println("-----------in app purches H");
    	      Preferences.getInstance(BillingHelper.activityContext).setPurchesAuth(true);
    	    	crossView.setVisibility(View.GONE);
	            large_Banner.setVisibility(View.GONE);
	            layout.setVisibility(View.GONE);
    	    }
    	  }
    };

	@Override
	public void onSucess(Object result) {
	}

	@Override
	public void onError() {
	}


	/**
	 * A login change can change getAuthToken and the points check, so both banners are decided
	 * again.
	 */
	@Override
	public void onLoginUpdateListener(String login) {
		addLoad();
		}
}
