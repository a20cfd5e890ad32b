/*
 * Asks the user to invite others. The invite text opens ShareingActivity, and the later text turns
 * the stored invite flag off. Both choices dismiss the dialog. Title and message are set by
 * newInstance and read back in onCreate.
 */
package pl.garvera.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.activities.ShareingActivity;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class InviteDialogFragment extends AbstractDialogFragment {

	private static final String TITLE_KEY = "title_key";
	private static final String MESSAGE_KEY = "message_key";
	private static final String FRAGMENT_ID_KEY = "fragment_tag_key";

	private String title;
	private String message;
	private Preferences preference;
	
	/**
	 * Title and message must be non-null or this throws. The fragment id goes into the bundle only
	 * when given, so a null leaves the key absent rather than storing zero.
	 */
	public static InviteDialogFragment newInstance(String title, String message, Integer fragmentId) throws IllegalArgumentException {

		if (title == null || message == null) {
			throw new IllegalArgumentException("You have to provide the title and message for the dialog.");
		}

		InviteDialogFragment fragmentDialog = new InviteDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(MESSAGE_KEY, message);
		if (fragmentId != null) {
			args.putInt(FRAGMENT_ID_KEY, fragmentId);
		}
		fragmentDialog.setArguments(args);

		return fragmentDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		title = getArguments().getString(TITLE_KEY);
		message = getArguments().getString(MESSAGE_KEY);
		System.out.println("------------Invie dialog messege   "+message);
		// Kept for the later button, which writes the invite flag through it.
		preference = Preferences.getInstance(getActivity());
	}
	
	
	/**
	 * Logout async task listener
	 */
	private AsyncTaskListener asyncTaskListenerLogout = new AsyncTaskListener() {

		@Override
		public void onSucess(Object value) {
			System.out.println("in listener >> logout "+value.toString());

		}

		@Override
		public void onError() {

		}
	};

	@Override
	public View getDialogLayout(LayoutInflater inflater) {

		View view = inflater.inflate(R.layout.invitealert1, null, false);

		TextView invite = (TextView) view.findViewById(R.id.invite);
		invite.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// Starts the sharing screen and closes the dialog, leaving the invite flag as it was; in
		// this dialog only the later path turns that flag off.
		invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("invite");
				Intent i = new Intent(getActivity(), ShareingActivity.class);
				startActivity(i);
				dismiss();
			}
		});
		TextView later = (TextView) view.findViewById(R.id.later);
		later.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		later.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning the invite flag off is the only lasting effect of choosing later.
				preference.setinvite(false);
				
				System.out.println("later");
				dismiss();
			}
		});
		
		
		
		final TextView tvMsg = (TextView) view.findViewById(R.id.tvYNTitle);
		tvMsg.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// The message from the arguments fills the view with id tvYNTitle; the dialog title itself
		// comes from getTitle.
		tvMsg.setText(message);
		

		return view;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
