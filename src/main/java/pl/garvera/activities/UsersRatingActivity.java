/*
 * Shows a users ranking in one list that switches between a general ranking and a 30-day one. Two
 * filter layouts choose between them, and their selected state decides which list the adapter
 * holds. Each ranking is loaded by AsyncGetUsersRating, which reports back through the
 * GetUsersRatingsCallback methods. Results are sorted by position and cached in their own field,
 * so switching back to a loaded ranking needs no new request. Across a configuration change both
 * cached lists and the selection are saved in the bundle. A still-running task is handed to the
 * new instance through onRetainCustomNonConfigurationInstance and reattached in onCreate.
 */
package pl.garvera.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.garvera.R;
import pl.garvera.asynctasks.AsyncGetUsersRating;
import pl.garvera.components.InfiniteProgressListView;
import pl.garvera.connectivity.models.UserRating;
import pl.garvera.utils.Utils;

public class UsersRatingActivity extends AbstractActivity implements AsyncGetUsersRating.GetUsersRatingsCallback {

	private static final String GENERAL_SELECTED_KEY = "GENERAL_SELECTED_KEY";
	private static final String USERS_30_KEY = "USERS_30_KEY";
	private static final String USERS_GENERAL_KEY = "USERS_KEY";

	private static final String TAG = UsersRatingActivity.class.getSimpleName();

	private InfiniteProgressListView lvRating;
	private RelativeLayout llGeneral;
	private RelativeLayout ll30Days;
	private RatingListAdapter ratingAdapter;
	private List<UserRating> usersGeneral;
	private List<UserRating> users30Days;
	private AsyncGetUsersRating asyncGetUsers;
	/**
	 * Orders ascending by position; for example, positions 3, 1, 2 become 1, 2, 3. Comparing boxed
	 * Integers avoids the overflow a subtraction could hit.
	 */
	private final Comparator<UserRating> positionComparator = new Comparator<UserRating>() {

		@Override
		public int compare(UserRating lhs, UserRating rhs) {
			return Integer.valueOf(lhs.getPosition()).compareTo(Integer.valueOf(rhs.getPosition()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating);

		this.setTitle(getString(R.string.ranking));
		this.setMoreButtonVisibility(View.INVISIBLE);
		this.setSearchButtonVisibility(View.INVISIBLE);
		this.setBackButtonVisibility(View.VISIBLE);
		this.setBackButtonAction();

		// Must run before the selection is restored below, since it assigns llGeneral and
		// ll30Days.
		initFilter();
		
		lvRating = (InfiniteProgressListView) findViewById(R.id.lvRating);
		lvRating.setEmptyView();
		
		
		
		// Defaults to the general ranking when there is no saved state.
		boolean isGeneralSelected = true;
		if (savedInstanceState == null) {
			startAsyncGetUsersRating(AsyncGetUsersRating.UserRatingType.GENERAL);
		} else {
			// Either list is null if it had not finished loading before the state was saved.
			usersGeneral = (List<UserRating>) savedInstanceState.getSerializable(USERS_GENERAL_KEY);
			users30Days = (List<UserRating>) savedInstanceState.getSerializable(USERS_30_KEY);
			isGeneralSelected = savedInstanceState.getBoolean(GENERAL_SELECTED_KEY);
		}

		llGeneral.setSelected(isGeneralSelected);
		ll30Days.setSelected(!isGeneralSelected);

		// The adapter starts with the cached list for the selected ranking, or with an empty list
		// that a later success callback swaps out.
		if (isGeneralSelected && usersGeneral != null) {
			ratingAdapter = new RatingListAdapter(usersGeneral, this);
		} else if (!isGeneralSelected && users30Days != null) {
			ratingAdapter = new RatingListAdapter(users30Days, this);
		} else {
			final List<UserRating> emptyList = Collections.emptyList();
			ratingAdapter = new RatingListAdapter(emptyList, this);
		}

		lvRating.setAdapter(ratingAdapter);

		// Reattach a download task retained across a configuration change
		if (savedInstanceState != null) {
			// Null when the previous instance had no unfinished task to hand over, or when the
			// process was recreated.
			asyncGetUsers = (AsyncGetUsersRating)getLastCustomNonConfigurationInstance();
		}
		// On a fresh start this holds the task started above, so it only sets the same callback
		// again and no second load starts. After a configuration change it points a surviving task
		// at this new activity.
		if (asyncGetUsers != null) {
			asyncGetUsers.setCallback(this);
		} else if ((isGeneralSelected ? usersGeneral : users30Days) == null) {
			// No task came along (a new process): load the shown ranking again
			startAsyncGetUsersRating(isGeneralSelected ? AsyncGetUsersRating.UserRatingType.GENERAL : AsyncGetUsersRating.UserRatingType.MONTH);
		}

	}

	@Override
	public AsyncGetUsersRating onRetainCustomNonConfigurationInstance() {
		// A finished task is not kept, because its results are already in the saved lists.
		if (asyncGetUsers != null && !AsyncTask.Status.FINISHED.equals(asyncGetUsers.getStatus())) {
			return asyncGetUsers;
		} else {
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The casts need the stored list objects to be Serializable at runtime. A list that was
		// never loaded is stored as null.
		outState.putSerializable(USERS_GENERAL_KEY, (Serializable) usersGeneral);
		outState.putSerializable(USERS_30_KEY, (Serializable) users30Days);
		// The selection is read back from the left filter's view state.
		outState.putBoolean(GENERAL_SELECTED_KEY, llGeneral.isSelected());
		super.onSaveInstanceState(outState);
	}

	private void initFilter() {
		llGeneral = (RelativeLayout)findViewById(R.id.llDoubleFilterLeft);
		final TextView tvGeneral = (TextView)llGeneral.findViewById(R.id.tvDoubleFilterLeft);
		tvGeneral.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
		tvGeneral.setText(R.string.rating_general);
		final ImageView ivGeneral = (ImageView)llGeneral.findViewById(R.id.ivDoubleFilterLeft);
		ivGeneral.setImageResource(R.drawable.rating_global);

		ll30Days = (RelativeLayout)findViewById(R.id.llDoubleFilterRight);
		final TextView tv30Days = (TextView)ll30Days.findViewById(R.id.tvDoubleFilterRight);
		tv30Days.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
		tv30Days.setText(R.string.rating_30_days);
		final ImageView iv30Days = (ImageView)ll30Days.findViewById(R.id.ivDoubleFilterRight);
		iv30Days.setImageResource(R.drawable.rating_30);

	}

	private void startAsyncGetUsersRating(AsyncGetUsersRating.UserRatingType ratingType) {
		// The field is overwritten without cancelling a previous task, so the filter handlers call
		// stopAsyncGetUsersRating first.
		asyncGetUsers = new AsyncGetUsersRating(ratingType, this);
		asyncGetUsers.execute();
	}

	private void stopAsyncGetUsersRating() {
		if (asyncGetUsers != null) {
			// Detaches this activity before cancel(true), which lets AsyncTask interrupt the
			// running background thread.
			asyncGetUsers.setCallback(null);
			asyncGetUsers.cancel(true);
		}
	}

	@Override
	public void onGetUsersRatingsSuccess(AsyncGetUsersRating.UserRatingType ratingType, List<UserRating> usersRating) {

		// A result is cached for its type but shown only if that filter is still selected. For
		// example, if the general load finishes after the user switched to an already cached
		// 30-day list, the adapter keeps the 30-day rows.
		if (AsyncGetUsersRating.UserRatingType.GENERAL.equals(ratingType)) {
			usersGeneral = usersRating;
			// Sorts in place the list the task delivered.
			Collections.sort(usersGeneral, positionComparator);
			if (llGeneral.isSelected()) ratingAdapter.updateUsers(usersGeneral);
		} else {
			users30Days = usersRating;
			Collections.sort(users30Days, positionComparator);
			if (ll30Days.isSelected()) ratingAdapter.updateUsers(users30Days);
		}

		// Called in both branches, even when the adapter kept its list.
		ratingAdapter.notifyDataSetChanged();

		lvRating.setEmptyMsgVisible();
	}

	@Override
	public void onGetUsersRatingsFailed(Exception e) {
		// The failure is logged and reported with a toast, and the cached lists are left as they
		// were.
		Log.e(TAG, "onGetUserRatingsFailed(); ", e);
		Toast.makeText(this, R.string.get_rating_failed, Toast.LENGTH_SHORT).show();
		lvRating.setEmptyMsgVisible();
	}

	@Override
	public void onGetUsersRatingsCancelled() {
		// A cancelled load moves the list to its empty-message state.
		lvRating.setEmptyMsgVisible();

	}

	@Override
	public void onGetUserdRatingPreExecute() {
		lvRating.setProgressVisible();

	}

	public void onLeftFilterChecked(View view) {
		// Does nothing if general is already selected. The selection flips before loading, so
		// onGetUsersRatingsSuccess sees general as selected when the result arrives. Until then
		// the previous ranking's rows stay in the adapter.
		if (!llGeneral.isSelected()) {
			ll30Days.setSelected(false);
			llGeneral.setSelected(true);

			if (usersGeneral == null) {
				stopAsyncGetUsersRating();
				// The current load of either type is cancelled first, and then the general request
				// starts.
				startAsyncGetUsersRating(AsyncGetUsersRating.UserRatingType.GENERAL);
			} else {
				ratingAdapter.updateUsers(usersGeneral);
				ratingAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onRightFilterChecked(View view) {
		// Mirror of onLeftFilterChecked for the 30-day ranking, which is requested as
		// UserRatingType.MONTH.
		if (!ll30Days.isSelected()) {
			llGeneral.setSelected(false);
			ll30Days.setSelected(true);

			if (users30Days == null) {
				stopAsyncGetUsersRating();
				startAsyncGetUsersRating(AsyncGetUsersRating.UserRatingType.MONTH);
			} else {
				ratingAdapter.updateUsers(users30Days);
				ratingAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Uses the same recycled-row pattern as the station list: rows are inflated once, their views
	 * are cached in a RatingViewHolder tag, and they are refilled on every getView.
	 */
	public class RatingListAdapter extends BaseAdapter {

		private List<UserRating> users = Collections.emptyList();
		private final WeakReference<LayoutInflater> inflaterRef;

		public RatingListAdapter(final List<UserRating> users, final Context context) {
			this.users = users;
			this.inflaterRef = new WeakReference<LayoutInflater>(LayoutInflater.from(context));
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public UserRating getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RatingViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = inflaterRef.get().inflate(R.layout.rating_list_item, null);
				holder = createViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (RatingViewHolder) view.getTag();
			}

			updateValues(holder, position);

			return view;
		}

		/**
		 * All three fields are set on each bind, since a recycled row still holds the previous
		 * user's values.
		 */
		private void updateValues(RatingViewHolder holder, int position) {
			final UserRating ur = getItem(position);

			holder.tvPosition.setText(String.valueOf(ur.getPosition()));
			holder.tvUserName.setText(ur.getNick());
			holder.tvPoints.setText(String.valueOf(ur.getPoints()));
		}

		private RatingViewHolder createViewHolder(View view) {
			final RatingViewHolder holder = new RatingViewHolder();
			holder.tvPosition = (TextView) view.findViewById(R.id.tvRatingPosition);
			holder.tvPosition.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(inflaterRef.get().getContext()));
			holder.tvUserName = (TextView) view.findViewById(R.id.tvRatingUserName);
			holder.tvUserName.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(inflaterRef.get().getContext()));
			holder.tvPoints = (TextView) view.findViewById(R.id.tvRatingPoints);
			holder.tvPoints.setTypeface(Utils.Fonts.DS_DIGITAL.getTypeface(inflaterRef.get().getContext()));

			return holder;
		}

		/**
		 * Only swaps the reference; callers in this activity follow it with notifyDataSetChanged.
		 */
		public void updateUsers(final List<UserRating> users) {
			this.users = users;
		}

		public List<UserRating> getUsers() {
			return this.users;
		}

	}

	/**
	 * Holds one rating row's views, looked up once by createViewHolder.
	 */
	private class RatingViewHolder {

		TextView tvPosition;

		TextView tvUserName;

		TextView tvPoints;
	}

	@Override
	protected Session.StatusCallback getSessionStatusCallback() {

		// No session status callback is provided for this screen.
		return null;
	}

	/**
	 * Intent that targets this activity through AbstractActivity.AbstractIntent; its init override
	 * checks and adds nothing.
	 */
	public static class UsersRatingIntent extends AbstractActivity.AbstractIntent {

		private UsersRatingIntent() {
		}

		public UsersRatingIntent(final Context context) {
			super(context, UsersRatingActivity.class);
		}

		@Override
		protected void init() throws IllegalArgumentException {

		}

	}
}
