/*
 * Shows a yes/no confirmation dialog whose title and message come from fragment arguments. The
 * answer goes to a YesNoDialogCallback: the fragment with the id given to newInstance if one was
 * given, otherwise the host activity. Both handlers pass the dialog's tag, so one callback can
 * tell several dialogs apart. Both buttons clear the shared Config.isFromLogoutView flag, and only
 * Yes also turns off the shared-auth preference, after the callback runs.
 */
package pl.garvera.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class YesNoDialogFragment extends AbstractDialogFragment {
	
	private static final String FRAGMENT_ID_KEY = "fragment_tag_key";
	private static final String MESSAGE_KEY = "message_key";
	private static final String TITLE_KEY = "title_key";
	private String title;
	private String message;

	private YesNoDialogCallback callback;

	/**
	 * Title and message are required and throw IllegalArgumentException when null. fragmentId is
	 * optional and stored only when non-null, and that is how onAttach chooses between a fragment
	 * callback and the activity.
	 */
	public static YesNoDialogFragment newInstance(final String title, final String message, final Integer fragmentId) throws IllegalArgumentException {
		if(title==null || message==null){
			throw new IllegalArgumentException("You have to provide the title and message for the dialog.");
		}
		final YesNoDialogFragment fragmentDialog = new YesNoDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(MESSAGE_KEY, message);
		if (fragmentId!=null) {
			args.putInt(FRAGMENT_ID_KEY, fragmentId);
		}
		fragmentDialog.setArguments(args);
		return fragmentDialog;
	}



	@Override
	public void onAttach(final Activity activity) {
		try {
			if (getArguments().containsKey(FRAGMENT_ID_KEY)) {
				// The target fragment is looked up in this fragment's FragmentManager, so it must
				// be registered there under that id.
				callback = (YesNoDialogCallback)getFragmentManager().findFragmentById(getArguments().getInt(FRAGMENT_ID_KEY));
			} else {
				callback = (YesNoDialogCallback)activity;
			}
		} catch (final ClassCastException e) {
			throw new ClassCastException("Fragmentu lub aktywno\u00c5\u203a\u00c4\u2021 musi implementowa\u00c4\u2021 interfejs "+YesNoDialogCallback.class.getSimpleName());
		}
		super.onAttach(activity);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		title = getArguments().getString(TITLE_KEY);
		message = getArguments().getString(MESSAGE_KEY);
	}



	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view =inflater.inflate(R.layout.yes_no_dialog, null,false);
		TextView tvYes=(TextView) view.findViewById(R.id.tvYNYes);
		tvYes.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onPositiveButtonClick(getTag());
				if(Config.isFromLogoutView)
				{
					Config.isFromLogoutView=false;
					Preferences.getInstance(getActivity()).setShareAuth(false);
				}
				YesNoDialogFragment.this.dismiss();
			}
		});

		TextView tvNo=(TextView) view.findViewById(R.id.tvYNNo);
		tvNo.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Config.isFromLogoutView)
				{
					Config.isFromLogoutView=false;
				}
				callback.onNegativeButtonClick(getTag());
				YesNoDialogFragment.this.dismiss();
			}
		});

		// The message goes into the view with id tvYNTitle, while the title itself reaches the
		// base class through getTitle.
		TextView tvMsg=(TextView)view.findViewById(R.id.tvYNTitle);
		tvMsg.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvMsg.setText(message);

		return view;
	}



	@Override
	public String getTitle() {
		return title;
	}

	public interface YesNoDialogCallback {
		public void onPositiveButtonClick(String tag);
		public void onNegativeButtonClick(String tag);
	}
	
	private AsyncTaskListener asyncTaskListenerLogout=new AsyncTaskListener() {
		
		@Override
		public void onSucess(Object value) {			
			
		}
		
		@Override
		public void onError() {
			
		}
	};
	


}
