/*
 * Reads the station from a StationIntent, fills the views and builds one price row per fuel. The
 * add-prices screen's result is merged into the station's price list and the rows are rebuilt. The
 * favourite button runs one AsyncAddToFavourite at a time. After either change,
 * setResult(RESULT_OK) lets the caller reload its stations.
 */
package pl.garvera.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import java.util.List;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.AsyncAddToFavourite;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.Station;
import pl.garvera.enums.FuelType;
import pl.garvera.utils.NumberUtils;
import pl.garvera.utils.Utils;

/**
 * Details of one station: brand, address, opening hours, distance and the prices of each fuel with
 * their age. From here the station is added to or removed from favourites, the navigation is
 * started and prices are added. A change is reported to the caller with RESULT_OK.
 */
public class StationActivity extends AbstractActivity implements AsyncAddToFavourite.AddToFavouriteCallback {

	private static final String TAG = StationActivity.class.getSimpleName();
	private static final int ADD_PRICES_REQUEST = 1;

	private Station station;
	private ImageButton ibAddToFav;
	private LinearLayout llFuelsContainer;
	/**
	 * Non-null while a favourite request runs. Every callback resets it, so clicks during a
	 * request are ignored.
	 */
	private AsyncAddToFavourite asyncAddToFavourite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station);

		// A StationIntent without its station extra makes init throw IllegalArgumentException.
		station = AbstractIntent.fromIntent(getIntent(), StationIntent.class).getStation();

		setTitle(station.getBrand().getName());
		setBackButtonAction();
		((TextView) findViewById(R.id.tvViewAddress)).setText(station.getAddress() + ", " + station.getCity());
		((TextView) findViewById(R.id.tvStationDistance)).setText(String.format(getString(R.string.station_distance),
				NumberUtils.formatDistance(station.getDistance())));
		((TextView) findViewById(R.id.tvStationHours)).setText(getOpeningHours());

		ibAddToFav = (ImageButton) findViewById(R.id.ibAddToFav);
		ibAddToFav.setSelected(station.isFavourite());
		// Favourites are kept per user on the server, so the button needs a logged-in user.
		ibAddToFav.setVisibility(getAuthToken() != null ? View.VISIBLE : View.GONE);
		ibAddToFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (asyncAddToFavourite == null) {
					asyncAddToFavourite = new AsyncAddToFavourite(getAuthToken(), station, StationActivity.this);
					asyncAddToFavourite.execute();
				}
			}
		});

		findViewById(R.id.tvStationLeadTo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A google.navigation URI with "latitude,longitude". When no app handles it, the
				// catch shows a toast instead of letting the activity crash.
				Uri uri = Uri.parse("google.navigation:q=" + station.getLatitude() + "," + station.getLongitude());
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No navigation application", e);
					Toast.makeText(StationActivity.this, R.string.navigation_error, Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.tvStationAddPrices).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.isFromStationView = true;
				startActivityForResult(new AddPriceActivity.AddPriceIntent(station, StationActivity.this), ADD_PRICES_REQUEST);
			}
		});

		llFuelsContainer = (LinearLayout) findViewById(R.id.llFuelsContainer);
		showPrices();
	}

	private String getOpeningHours() {
		String open = station.getOpen_time();
		String close = station.getClose_time();
		// Missing hours give an empty line. Equal times, or 00:00 to 24:00, show the all-day text:
		// "06:00" and "06:00" do, while "06:00" and "22:00" show the formatted range.
		if (open == null || close == null) {
			return "";
		} else if (open.equals(close) || ("00:00".equals(open) && "24:00".equals(close))) {
			return getString(R.string.station_hours_24_full);
		}
		return String.format(getString(R.string.station_hours), open, close);
	}

	private void showPrices() {
		// Rows are rebuilt from scratch, so calling this again after new prices does not duplicate
		// them.
		llFuelsContainer.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// Rows follow FuelType order, not the server's.
		for (Station.Price price : FuelType.sortByFuelType(station.getPrices())) {
			View row = inflater.inflate(R.layout.station_row, llFuelsContainer, false);
			((TextView) row.findViewById(R.id.tvFuel)).setText(FuelType.valueOf(price.getFuel_code()).getNameResId());
			((TextView) row.findViewById(R.id.tvFuelPrice)).setText(price.getPrice() != 0 ? String.format(
					NumberUtils.getStringFormat(2), price.getPrice()) : Utils.ZERO_PRICE);
			if (price.getUpdated_at() != null) {
				// Age in units of NumberUtils.MILLISECONDS, cast to int. A price with no update
				// time keeps the layout's own text.
				int interval = (int) ((System.currentTimeMillis() - price.getUpdated_at().getTime()) / NumberUtils.MILLISECONDS);
				((TextView) row.findViewById(R.id.tvLastUpdate)).setText(Utils.parseIntervalToName(interval, this) + " "
						+ getString(R.string.ago));
			}
			llFuelsContainer.addView(row);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_PRICES_REQUEST && resultCode == RESULT_OK && data != null) {
			List<Station.Price> prices = (List<Station.Price>) data.getSerializableExtra(AddPriceActivity.PRICES_KEY);
			// Only non-zero prices count. Each removes the entry FuelType.getPrice finds for its
			// fuel code and is appended, and showPrices puts the rows back in order.
			for (Station.Price price : prices) {
				if (price.getPrice() != 0) {
					station.getPrices().remove(FuelType.getPrice(station.getPrices(), price.getFuel_code()));
					station.getPrices().add(price);
				}
			}
			showPrices();
			// The result tells DashboardActivity, which opened this screen with STATION_REQUEST,
			// to reload its stations.
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onAddToFavouriteSuccess(boolean isFavourite) {
		asyncAddToFavourite = null;
		// The server's answer decides the new state, not the button's previous one.
		station.setFavourite(isFavourite);
		ibAddToFav.setSelected(isFavourite);
		setResult(RESULT_OK);
	}

	@Override
	public void onAddToFavouriteFailed(Exception e) {
		asyncAddToFavourite = null;
		Log.e(TAG, "onAddToFavouriteFailed()", e);
		Toast.makeText(this, R.string.add_to_fav_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAddToFavouriteCancelled() {
		asyncAddToFavourite = null;
	}

	@Override
	public void onWSException(WsException e) {
		asyncAddToFavourite = null;
		Log.e(TAG, "onWSException()", e);
		Toast.makeText(this, e.getErrorCode().getMsgResId(), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {
		return null;
	}

	public static class StationIntent extends AbstractActivity.AbstractIntent {
		private static final String STATION_KEY = "StationKey";

		private Station station;

		private StationIntent() {
		}

		public StationIntent(Station station, Context context) {
			super(context, StationActivity.class);
			putExtra(STATION_KEY, station);
		}

		@Override
		protected void init() throws IllegalArgumentException {
			// A missing station fails here rather than later in onCreate.
			if (getSerializableExtra(STATION_KEY) == null) {
				throw new IllegalArgumentException("Missing station info");
			}
			station = (Station) getSerializableExtra(STATION_KEY);
		}

		public Station getStation() {
			return station;
		}
	}
}
