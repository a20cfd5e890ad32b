/*
 * Shows a dialog that lists stations near given coordinates and returns the chosen Station to the
 * host activity through StationSelectedListener. The coordinates arrive as fragment arguments from
 * newInstance and are read in onCreate. onActivityCreated builds rows from the shared static
 * DashboardActivity.stationsAddPriceList. When Config.isFirstTimeLoad is set, it hides the list,
 * picks the first station without user input and clears the flag. Rows are GroupData subclasses
 * tagged with a RowType, and the RowType gives the adapter each row's layout, view holder and
 * binding. AsyncGetStations error callbacks show a toast, and dismissing the dialog cancels any
 * running request.
 */
package pl.garvera.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.activities.AddStationActivity;
import pl.garvera.activities.DashboardActivity;
import pl.garvera.asynctasks.AsyncGetStations;
import pl.garvera.components.InfiniteProgressListView;
import pl.garvera.connectivity.WsException;
import pl.garvera.connectivity.models.Station;
import pl.garvera.utils.Utils;

public class StationsDialogFragment extends AbstractDialogFragment implements AsyncGetStations.GetStationsCallback {

	/**
	 * Bundle keys written by newInstance and read back in onCreate; arguments survive fragment
	 * recreation, where constructor parameters would be lost.
	 */
	private static final String LONGITUDE_KEY = "LONGITUDE_KEY";
	private static final String LATITUDE_KEY = "LATITUDE_KEY";
	private InfiniteProgressListView lvStations;
	private AsyncGetStations asyncGetStations;
	private StationSelectedListener listener;
	private double longitude;
	private double latitude;

	public StationsDialogFragment() {
		super();
	}
	
	/**
	 * The system recreates fragments through the empty constructor, so the coordinates must travel
	 * in the argument Bundle and not in fields.
	 */
	public static StationsDialogFragment newInstance(double longitude, double latitude) {
		StationsDialogFragment dialog = new StationsDialogFragment();
		Bundle args = new Bundle();
		args.putDouble(LONGITUDE_KEY, longitude);
		args.putDouble(LATITUDE_KEY, latitude);
		dialog.setArguments(args);
		return dialog;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// getArguments() is null for an instance built without newInstance, so this line needs the
		// fragment to come from the factory.
		longitude = getArguments().getDouble(LONGITUDE_KEY);
		latitude = getArguments().getDouble(LATITUDE_KEY);
		
		System.out.println("Station fragment on create  >>  "+longitude);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Fails fast with a ClassCastException if the host activity does not implement
			// StationSelectedListener; item clicks and the first-load auto-selection both call
			// this listener.
			listener = (StationSelectedListener)activity;
			System.out.println("Station fragment on attach  >>  ");
		} catch (ClassCastException e) {
			throw new ClassCastException("Aktywno\u00c5\u203ac powinna implementowac " + StationSelectedListener.class.getSimpleName());
		}
		
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.station_picker_dialog, null, false);
		// lvStations is cached here and used by onActivityCreated and the task callbacks, which
		// expect this method to have run first.
		lvStations = (InfiniteProgressListView) view.findViewById(R.id.lvStations);
		return view;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvStations.setEmptyView();
		lvStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("List view item click event >>> ");
				// The action depends on the row type. STATION passes the Station to the listener
				// and then dismisses. ADD_STATION dismisses, logs an analytics event and opens
				// AddStationActivity. EMPTY rows do nothing.
				StationsListAdapter adapter = (StationsListAdapter)lvStations.getAdapter();
				GroupData item = adapter.getItem(position);
				if (RowType.STATION.equals(item.rowType)) {
					System.out.println("List view item click event 1   >>> "+RowType.STATION);
						listener.onStationSelected(((StationGroupData)item).station);
						StationsDialogFragment.this.dismiss();
				
				} else if (RowType.ADD_STATION.equals(item.rowType)) {
					dismiss();
					System.out.println("List view item click event 2   >>> "+RowType.STATION);
					FlurryAgent.logEvent("event_ceny_dodajstacje");
					// AddStationIntent takes latitude before longitude, the reverse of the order
					// newInstance uses.
					startActivity(new AddStationActivity.AddStationIntent(latitude, longitude, getActivity()));
				}
			}
		});
		// If the shared list is empty, no adapter is set here and the list keeps the empty view
		// from setEmptyView.
		if(DashboardActivity.stationsAddPriceList.size()>0)
		{
			System.out.println("-------In FirSt Case In "+DashboardActivity.stationsAddPriceList.size());
			
			// Config.isFirstTimeLoad is shared static state. On the first opening the dialog
			// selects a row itself and clears the flag, so later openings show the list for the
			// user to choose from.
			if(!Config.isFirstTimeLoad)
			{
				System.out.println("in scondcase");
				lvStations.setEmptyMsgVisible();
				lvStations.setAdapter(new StationsListAdapter(prepareData(DashboardActivity.stationsAddPriceList, true), getActivity()));

			}else{
				System.out.println("in firstcase");
				lvStations.setVisibility(View.GONE);
				lvStations.setEmptyMsgVisible();
				lvStations.setAdapter(new StationsListAdapter(prepareData(DashboardActivity.stationsAddPriceList, true), getActivity()));
				lvStations.setVisibility(View.GONE);
			
				StationsListAdapter adapter = (StationsListAdapter)lvStations.getAdapter();
				// The shared list is non-empty here, and prepareData puts the stations before the
				// footer, so index 0 holds the first station's row.
				GroupData item = adapter.getItem(0);
				System.out.println("List view item click event 1   >>> "+RowType.STATION);
				if (RowType.STATION.equals(item.rowType)) {
					System.out.println("List view item click event 2  >>> "+RowType.STATION);
					listener.onStationSelected(((StationGroupData)item).station);
					dismiss();
				
				} else {
					System.out.println("List view item click event 3  >>> ");
					dismiss();
				}
				Config.isFirstTimeLoad=false;
			}
		}
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.select_station);
	}	

	/**
	 * Builds the nearby-stations request from the stored coordinates and
	 * Config.distanceDefaultSetting, then starts the task with this fragment as its callback. The
	 * %d format needs distanceDefaultSetting to be an integral type.
	 */
	private void startAsyncGetStations() {
		System.out.println("----------Station dialog fragment");
		// Example: longitude 21.0, latitude 52.2 and range 5 give
		// "station/nearby?longitude=21.000000&latitude=52.200000&range=5&my_longitude=21.000000&my_latitude=52.200000"
		// whatever the default locale. The centre and "my" position are the same point.
		String urlEndPoint = String.format(Locale.US, "station/nearby?longitude=%f&latitude=%f&range=%d&my_longitude=%f&my_latitude=%f",longitude,latitude,Config.distanceDefaultSetting,longitude,latitude);
		String sendUrl="https://fuelprices.example/api/"+urlEndPoint;
		System.out.println("url>>> sendUrl station dialog"+sendUrl);
		asyncGetStations = new AsyncGetStations(sendUrl, true,this,null);
		asyncGetStations.execute();
	}
	
	/**
	 * cancel(true) may interrupt the background work. Clearing the field makes a second call do
	 * nothing; onDismiss calls this method.
	 */
	private void stopAsyncGetStations() {
		System.out.println("stopAsyncGetStations");
		if (asyncGetStations != null) {
			asyncGetStations.cancel(true);
			asyncGetStations = null;
		}
		System.out.println("completion of async task ");
	}

	@Override
	public void onGetStationsPreExecute() {
		
		// The progress indicator is shown before the request runs; the failure and cancellation
		// callbacks hide it with setProgressVisibility(false).
		lvStations.setProgressVisible();
	}

	@Override
	public void onGetStationsSuccess(List<Station> stations,boolean pendingPrices) {
		
	}
	
	/**
	 * Turns stations into adapter rows: one STATION row per station in input order, then one
	 * ADD_STATION footer, so capacity is size+1 (3 stations give 4 rows). An empty input returns
	 * the immutable Collections.emptyList(), which has no footer row.
	 */
	private List<GroupData> prepareData(List<Station> stations,boolean pendingPrices) {
		
		System.out.println("-----------prepare data >>   "+stations.size());
		List<GroupData> data = Collections.emptyList();
		if (stations.size() > 0) {
			data = new ArrayList<GroupData>(stations.size()+1);
			for (Station station : stations) {
				StationGroupData sgd = new StationGroupData();
				sgd.setStation(station);
				sgd.setRowType(RowType.STATION);
				data.add(sgd);
			}
			if(stations.isEmpty() && pendingPrices)
			{
				FlurryAgent.logEvent("event_ceny_3km");
				EmptyGroupData emptyGD = new EmptyGroupData();
				emptyGD.setRowType(RowType.EMPTY);
				emptyGD.setMsg(String.format(getString(R.string.addprice_distance_exceeded), Config.MAX_DISTANCE_TO_ADD_PRICES));
				data.add(emptyGD);
			}
			AddStationGroupData addGD = new AddStationGroupData();
			addGD.setRowType(RowType.ADD_STATION);
			data.add(addGD);
		}
		return data;
	}
	
	@Override
	public void onGetStationsFailed(Exception e) {
		System.out.println("on onGetStationsFailed ");
		setProgressVisibility(false);
		Toast.makeText(getActivity(), R.string.get_stations_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGetStationsCancelled() {
		System.out.println("on onGetStationsCancelled ");
		setProgressVisibility(false);
		// Closing here also triggers onDismiss, which runs stopAsyncGetStations.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		System.out.println("on onDismiss ");
		super.onDismiss(dialog);
		// Runs after the base dismissal, so any request still in flight is cancelled however the
		// dialog closes.
		stopAsyncGetStations();
	}

	/**
	 * Adapter for mixed row kinds that hands the work for each row to its RowType. The inflater is
	 * held through a WeakReference, so the adapter does not itself keep the context's inflater
	 * alive.
	 */
	private class StationsListAdapter extends BaseAdapter{
		
		private List<GroupData> data = Collections.emptyList();
		private final WeakReference<LayoutInflater> inflaterRef;
		
		public StationsListAdapter(List<GroupData> data, Context context) {
			this.data = data;
			this.inflaterRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public GroupData getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the ID, so IDs stay the same only while the row order does.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			GroupData rowData = data.get(position); 
			RowType rowType = rowData.rowType;
			AbstractStationViewHolder holder;
			// BaseAdapter reports one view type by default, so convertView can come from a row of
			// another kind. It is reused only when its tagged holder matches this RowType;
			// otherwise a fresh row is inflated from that type's layout.
			if (row == null || !rowType.isCorrectInstance((AbstractStationViewHolder)row.getTag())) {
				row = inflaterRef.get().inflate(rowType.getLayoutResourceId(), null);
				holder = rowType.createViewHolder(row, rowData);
				row.setTag(holder);
			} else{
				holder = (AbstractStationViewHolder)row.getTag();
			}
			rowType.updateValues(inflaterRef.get().getContext(), holder, rowData);
			return row;
		}
	}
	
	/**
	 * Common base type, so that the tag of any row can hold any of the three holder kinds.
	 */
	public static class AbstractStationViewHolder {}
	public static class StationViewHolder extends AbstractStationViewHolder{
		TextView tvStationName;
		TextView tvStationAddress;
	}
	public static class AddStationViewHolder extends AbstractStationViewHolder{
		TextView tvAddStation;
	}
	
	public static class EmptyViewHolder extends AbstractStationViewHolder{
		
		TextView tvEmptyInfo;
	}
	
	/**
	 * rowType selects the layout, the binding and the click action. It must be set before the row
	 * reaches the adapter, because getView and onItemClick read it without checking.
	 */
	public static abstract class GroupData {
		RowType rowType;
		
		public RowType getRowType() {
			return rowType;
		}
		
		public void setRowType(RowType rowType) {
			this.rowType = rowType;
		}
	}

	public static class StationGroupData extends GroupData{
		private Station station;
		public Station getStation() {
			return station;
		}
		public void setStation(Station station) {
			this.station = station;
		}
	}
	public static class AddStationGroupData extends GroupData{}
	
	public static class EmptyGroupData extends GroupData {
		private String	msg;
		
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getMsg() {
			return msg;
		}
	}
	/**
	 * Each constant ties a row layout to three operations: createViewHolder looks up the views
	 * once per inflated row, updateValues binds data on every getView, and isCorrectInstance
	 * checks whether a recycled holder fits. updateValues casts both holder and data to its own
	 * subclasses, so each GroupData must carry the RowType that matches its class.
	 */
	public enum RowType {
		STATION (R.layout.station_picker_item) {
			@Override
			public AbstractStationViewHolder createViewHolder(View view, GroupData data) {
				StationViewHolder holder = new StationViewHolder();
				holder.tvStationAddress = (TextView)view.findViewById(R.id.tvStationAddress);
				holder.tvStationName = (TextView) view.findViewById(R.id.tvStationName);
				return holder;
			}

			@Override
			public void updateValues(Context context, AbstractStationViewHolder holder, GroupData data) {
				StationViewHolder sHolder = (StationViewHolder)holder;
				Station station = ((StationGroupData)data).getStation();
				sHolder.tvStationName.setText(station.getBrand().getName());
				sHolder.tvStationName.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(context));
				// The address line joins the two fields with a comma: "Main St 1" and
				// "Springfield" give "Main St 1, Springfield".
				sHolder.tvStationAddress.setText(station.getAddress()+", "+station.getCity());
				sHolder.tvStationAddress.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(context));
			}

			@Override
			public boolean isCorrectInstance(AbstractStationViewHolder holder) {
				return holder instanceof StationViewHolder;
			}
		},ADD_STATION (R.layout.station_picker_item_footer) {
			@Override
			public AbstractStationViewHolder createViewHolder(View view, GroupData data) {
				 AddStationViewHolder holder = new AddStationViewHolder();
				 holder.tvAddStation = (TextView) view.findViewById(R.id.tvAddNewStation);
				return holder;
			}

			@Override
			public void updateValues(Context context, AbstractStationViewHolder holder, GroupData data) {
				// The footer's text comes from its layout; only the typeface is set here.
				AddStationViewHolder addHolder = (AddStationViewHolder)holder;
				addHolder.tvAddStation.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(context));
				
			}

			@Override
			public boolean isCorrectInstance(AbstractStationViewHolder holder) {
				return holder instanceof AddStationViewHolder;
			}
		},
		EMPTY(R.layout.station_picker_empty){

			@Override
			public AbstractStationViewHolder createViewHolder(View view, GroupData data) {
				EmptyViewHolder holder = new EmptyViewHolder();
				holder.tvEmptyInfo = (TextView) view.findViewById(R.id.tvEmptyInfo);
				return holder;
			}

			@Override
			public void updateValues(Context context, AbstractStationViewHolder holder, GroupData data) {
				EmptyViewHolder emptyHolder = (EmptyViewHolder)holder; 
				EmptyGroupData emptyGD = (EmptyGroupData)data;
				emptyHolder.tvEmptyInfo.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(context));
				emptyHolder.tvEmptyInfo.setText(emptyGD.getMsg());
			}

			@Override
			public boolean isCorrectInstance(AbstractStationViewHolder holder) {
				return holder instanceof EmptyViewHolder;
			}
			
		};
		
		private int layoutResourceId;
		
		private RowType(int layoutResourceId) {
			this.layoutResourceId = layoutResourceId;
		}
		
		public int getLayoutResourceId() {
			return this.layoutResourceId;
		}
		
		public abstract AbstractStationViewHolder createViewHolder(View view, GroupData data);
		public abstract void updateValues(Context context, AbstractStationViewHolder holder, GroupData data);
		public abstract boolean isCorrectInstance(AbstractStationViewHolder holder);
	}

	public interface StationSelectedListener {
		public void onStationSelected(Station station);
	}

	@Override
	public void onWSException(WsException e) {
		System.out.println("on onWSException ");
		setProgressVisibility(false);
		// After the error toast, an empty adapter replaces any earlier rows, because prepareData
		// returns no rows for an empty station list.
		Toast.makeText(getActivity(), e.getErrorCode().getMsgResId(), Toast.LENGTH_SHORT).show();
		lvStations.setAdapter(new StationsListAdapter(prepareData(Collections.<Station>emptyList(),false), getActivity()));
	}
  

	
}
