/*
 * Shows the user a list of station brands, loaded in the background by AsyncGetBrands, and hands
 * the tapped brand to the host activity. getDialogLayout must run before onActivityCreated,
 * because it is what sets lvBrands. onActivityCreated then binds the listener, starts the load and
 * shows progress. One of the three AsyncGetBrands callbacks then fills the list or closes the
 * dialog. Every dismissal goes through onDismiss, which stops any load still running.
 */
package pl.garvera.fragments.dialogs;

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

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.garvera.R;
import pl.garvera.asynctasks.AsyncGetBrands;
import pl.garvera.components.InfiniteProgressListView;
import pl.garvera.connectivity.models.StationBrand;
import pl.garvera.utils.Utils;

public class BrandsDialogFragment extends AbstractDialogFragment implements AsyncGetBrands.GetBrandsCallback {

	protected static final String LAST_BRAND_NAME = "Inna";
	private BrandSelectedListener listener;

	private InfiniteProgressListView lvBrands;
	private AsyncGetBrands asyncGetBrands;

	public static BrandsDialogFragment newInstance() {
		return new BrandsDialogFragment();
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.brands_dialog, null);
		lvBrands = (InfiniteProgressListView) view.findViewById(R.id.lvBrands);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A host that does not implement BrandSelectedListener fails here with
		// IllegalStateException, instead of failing later at the first row click.
		if (getActivity() instanceof BrandSelectedListener) {
			listener = (BrandSelectedListener) getActivity();
		} else {
			throw new IllegalStateException("Activity has to implement: "
					+ BrandSelectedListener.class.getName());
		}

		lvBrands.setEmptyView();
		lvBrands.setOnItemClickListener(itemClickListener);

		// The task gets this fragment as its callback. The reference is kept so stopAsyncGetBrands
		// can cancel the task when the dialog goes away.
		asyncGetBrands = new AsyncGetBrands(this);
		asyncGetBrands.execute();
		// Progress stays visible until a success, failure or cancel callback hides it.
		setProgressVisibility(true);
	}

	@Override
	public String getTitle() {
		return getString(R.string.chose_brand);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The position indexes straight into the adapter's list, so the brand passed on is the
			// same object the row displays.
			BrandListAdapter adapter = (BrandListAdapter) lvBrands.getAdapter();
			listener.onBrandSelected(adapter.getItem(pos));
			// Dismissing leads to onDismiss, which calls stopAsyncGetBrands on a task that has
			// already finished.
			dismiss();
		}
	};

	@Override
	public void onGetBrandsSuccess(List<StationBrand> brands) {
		setProgressVisibility(false);
		lvBrands.setEmptyMsgVisible();
		System.out.println("sorting list >>  " + brands);
		// Brands are shown in the order the task delivered them.
		lvBrands.setAdapter(new BrandListAdapter(brands, getActivity()));

	}

	private void sortBrands(List<StationBrand> brands) {

		// Alphabetical order, with the "other" brand always placed last
		Collections.sort(brands, new Comparator<StationBrand>() {

			@Override
			public int compare(StationBrand lhs, StationBrand rhs) {
				if (lhs.getName().equalsIgnoreCase(LAST_BRAND_NAME)) {
					return 1;
				} else if (rhs.getName().equalsIgnoreCase(LAST_BRAND_NAME)) {
					return -1;
				} else {
					System.out.println("sorting list >>  "
							+ lhs.getName().compareTo(rhs.getName()));
					return lhs.getName().compareTo(rhs.getName());
				}
			}
		});
	}

	@Override
	public void onGetBrandsFailed(Exception e) {
		setProgressVisibility(false);
		dismiss();
		Toast.makeText(getActivity(), R.string.get_brands_failed,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGetBrandsCancelled() {
		setProgressVisibility(false);
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		stopAsyncGetBrands();
	}

	/**
	 * Setting the field to null makes repeated calls no-ops. This matters because the failure and
	 * cancel callbacks both dismiss, which reaches this method through onDismiss.
	 */
	private void stopAsyncGetBrands() {
		if (asyncGetBrands != null) {
			asyncGetBrands.cancel(true);
			asyncGetBrands = null;
		}
	}

	/**
	 * Wraps the given list without copying it. Item ids come from each brand's own id.
	 */
	private class BrandListAdapter extends BaseAdapter {

		private List<StationBrand> brands = Collections.emptyList();
		/**
		 * Holds the inflater only weakly. Row creation and the font lookup both go through get().
		 */
		private final WeakReference<LayoutInflater> inflaterRef;

		public BrandListAdapter(List<StationBrand> brands, Context context) {
			this.brands = brands;
			inflaterRef = new WeakReference<LayoutInflater>(
					LayoutInflater.from(context));
		}

		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public StationBrand getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		/**
		 * Inflates a row and tags it with a holder only when no recycled view is supplied. A
		 * recycled view reuses its tagged holder, and only the text is refreshed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup p) {
			View view = convertView;
			BrandViewHolder holder;
			if (view == null) {
				view = inflaterRef.get().inflate(R.layout.brand_row, null);
				holder = createViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (BrandViewHolder) view.getTag();
			}
			updateValues(holder, position);
			return view;
		}

		private void updateValues(BrandViewHolder holder, int position) {
			StationBrand brand = getItem(position);
			holder.tvName.setText(brand.getName());
		}

		private BrandViewHolder createViewHolder(View view) {
			BrandViewHolder holder = new BrandViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tvBrandName);
			holder.tvName
					.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(inflaterRef.get().getContext()));
			return holder;
		}
	}

	private class BrandViewHolder {
		TextView tvName;
	}

	/**
	 * Implemented by the host activity. It receives exactly one brand per selection, after which
	 * the dialog closes.
	 */
	public interface BrandSelectedListener {
		void onBrandSelected(StationBrand brand);
	}

}
