/*
 * Feeds a list view with one row per fuel station. Each row shows the brand, the address, an
 * optional distance, the price for the currently chosen fuel type, how long ago that price was
 * updated and a sponsor marker. getView reuses recycled rows: a new row is inflated once, and
 * createViewHolder looks up its TextViews, gives them fonts and stores the holder as the row's
 * tag. Every call then fills the holder through updateValues. updateStations and setFuelType swap
 * the station list and fuel type, but nothing here redraws the list, so the caller has to call
 * notifyDataSetChanged afterwards.
 */
package pl.garvera.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import pl.garvera.R;
import pl.garvera.connectivity.models.Station;
import pl.garvera.enums.FuelType;
import pl.garvera.enums.PriceLevel;
import pl.garvera.utils.NumberUtils;
import pl.garvera.utils.Utils;

public class StationsListAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument, which is held by reference and not copied.
	 */
	private List<Station> stations = Collections.emptyList();
	private FuelType fuelType;
	/**
	 * Fixed for the adapter's life: no setter exists, and createViewHolder applies it only when a
	 * row is first built.
	 */
	private boolean showDistance;	
	/**
	 * When true, updateValues tints the price text by the station's price level.
	 */
	private boolean colorValues;
	
	/**
	 * Source of both the row layout and the Context used for strings, resources and fonts.
	 */
	private final WeakReference<LayoutInflater> inflaterRef;

//---------------------------------------------------------------------------------------------------
	
	public StationsListAdapter(final List<Station> stations, final FuelType fuelType, boolean showDistance, boolean colorValues, final Context context) {
		this.stations = stations;
		this.fuelType = fuelType;
		this.showDistance = showDistance;
		this.colorValues = colorValues;
		this.inflaterRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
	}

//---------------------------------------------------------------------------------------------------
	
	@Override
	public int getCount() {
		return stations.size();
	}

//---------------------------------------------------------------------------------------------------
	
	@Override
	public Station getItem(int position) {
		return stations.get(position);
	}

//---------------------------------------------------------------------------------------------------
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return position;
	}

//---------------------------------------------------------------------------------------------------
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationViewHolder holder;
		View view = convertView;
		// A null convertView means no recycled row is available, so the row is inflated and its
		// holder is cached in the tag. A recycled row already carries its holder.
		if (view == null) {
			view = inflaterRef.get().inflate(R.layout.fuellist_row, null);
			holder = createViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (StationViewHolder)view.getTag();
		}

		updateValues(holder, position);
		
		return view;
	}

//---------------------------------------------------------------------------------------------------
	
	private void updateValues(StationViewHolder holder, int position) {
		final Station item = getItem(position);
		
		// Rows are recycled, so visibility is set in both branches; otherwise a row reused from a
		// sponsored station would keep its marker.
		if(item.getIs_sponsor())
		{
			holder.tvSponser.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tvSponser.setVisibility(View.GONE);
		}
		
		final Context context = inflaterRef.get().getContext();
		holder.tvStationName.setText(item.getBrand().getName());
		holder.tvStationAddress.setText(item.getAddress() + ", " + item.getCity());
		
		// The distance is formatted with NumberUtils.getStringFormat(2) and given the localized km
		// suffix. It is filled even when showDistance has hidden the view.
		final String km = String.format(NumberUtils.getStringFormat(2), item.getDistance());
		holder.tvStationDistance.setText(km + " " + context.getString(R.string.km));
		
		// The price entry is picked by the current fuelType, so after setFuelType every row shows
		// the other fuel's price on the next redraw.
		final Station.Price fuelPrice = fuelType.getPrice(item);
		// The milliseconds elapsed since the price update are divided by NumberUtils.MILLISECONDS
		// and cut to an int. Utils.parseIntervalToName turns that interval into text.
		final int timeInterval = (int) ((System.currentTimeMillis() - fuelPrice.getUpdated_at().getTime()) / NumberUtils.MILLISECONDS);  
		final String timeAgo = Utils.parseIntervalToName(timeInterval, context);
		holder.tvUpdateTime.setText(timeAgo + " " + context.getString(R.string.ago));
		
		// A price of exactly 0 shows the "-,--" placeholder; any other value goes through the
		// two-digit format from NumberUtils.
		if(fuelPrice.getPrice() != 0) {
			holder.tvPrice.setText(String.format(NumberUtils.getStringFormat(2), fuelPrice.getPrice()));
		} else {
			holder.tvPrice.setText("-,--");
		}
		
		
		if(colorValues){
			// getPrice_level must return the exact name of a PriceLevel constant, since
			// Enum.valueOf throws IllegalArgumentException otherwise. The matching constant
			// supplies the colour resource.
			holder.tvPrice.setTextColor(context.getResources().getColor(PriceLevel.valueOf(fuelPrice.getPrice_level()).getColorResId()));
		}
	}	

//---------------------------------------------------------------------------------------------------
	
	private StationViewHolder createViewHolder(View view) {
		StationViewHolder holder;
		holder = new StationViewHolder();
		holder.tvPrice = (TextView)view.findViewById(R.id.tvStationPrice);
		// Fonts are set once per inflated row here, not on every bind.
		holder.tvPrice.setTypeface(Utils.Fonts.DS_DIGITAL.getTypeface(this.inflaterRef.get().getContext()));
		holder.tvStationAddress = (TextView)view.findViewById(R.id.tvStationAddress);
		holder.tvStationAddress.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this.inflaterRef.get().getContext()));
		holder.tvSponser = (TextView)view.findViewById(R.id.tvSponser);
		holder.tvSponser.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this.inflaterRef.get().getContext()));
		holder.tvStationDistance = (TextView)view.findViewById(R.id.tvDistance);
		holder.tvStationDistance.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this.inflaterRef.get().getContext()));
		// The distance view is hidden only when the row is created, which matches showDistance
		// never changing after construction.
		if(!showDistance){
			holder.tvStationDistance.setVisibility(View.GONE);
		}
		holder.tvStationName = (TextView)view.findViewById(R.id.tvStationName);
		holder.tvStationName.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this.inflaterRef.get().getContext()));
		holder.tvUpdateTime = (TextView)view.findViewById(R.id.tvUpdateTime);
		holder.tvUpdateTime.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this.inflaterRef.get().getContext()));
		return holder;
	}
	
//---------------------------------------------------------------------------------------------------	
	
	public void updateStations(final List<Station> stations) {
		// Only swaps the reference; the list view keeps showing the old rows until
		// notifyDataSetChanged is called.
		this.stations = stations;
	}
	
//---------------------------------------------------------------------------------------------------
	
	public void setFuelType(final FuelType fuelType) {
		this.fuelType = fuelType;
	}
	
//---------------------------------------------------------------------------------------------------
	
	public FuelType getFuelType() {
		return this.fuelType;
	}
	
//---------------------------------------------------------------------------------------------------
	
	public List<Station> getStations() {
		return this.stations;		
	}
	
//---------------------------------------------------------------------------------------------------
	
private class StationViewHolder {
		
		TextView tvStationName;
		
		TextView tvStationAddress;
		
		TextView tvStationDistance;
		
		TextView tvSponser;
		
		TextView tvUpdateTime;
		
		TextView tvPrice;
		
	}
	
//---------------------------------------------------------------------------------------------------
	
}
