/*
 * Shows a dialog with a message and three choices: invite opens ShareingActivity, later calls
 * setinvite(false) on the preference store, and never calls setnever(true); each choice then
 * dismisses the dialog. newInstance puts the title and message into the arguments bundle, onCreate
 * reads them back and fetches the Preferences instance, and getDialogLayout builds the view whose
 * click handlers use those fields. getDialogLayout and getTitle override hooks of
 * AbstractDialogFragment.
 */
package pl.garvera.fragments.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.activities.ShareingActivity;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class InviteDialogFragment2 extends AbstractDialogFragment {

	/**
	 * newInstance stores the arguments under these keys and onCreate reads them back, so both
	 * sides must use the same constant.
	 */
	private static final String ARG_TITLE_RESOURCE_KEY = "title_key";
	private static final String ARG_MESSAGE_RESOURCE_KEY = "message_key";
	private static final String ARG_FRAGMENT_ID_KEY = "fragment_tag_key";

	private String title;
	private String message;
	private Preferences preference;
	/**
	 * Prints the result's toString on success, so a null result would throw NullPointerException
	 * here.
	 */
	private AsyncTaskListener asyncTaskListenerLogout = new AsyncTaskListener() {

		@Override
		public void onSucess(Object result) {
			System.out.println("in listener >> logout " + result.toString());
		}

		@Override
		public void onError() {
		}
	};

	/**
	 * @param title
	 *            Title of the dialog.
	 * @param message
	 *            Body of the dialog.
	 * @param fragmentId
	 *            Optional id of a fragment, stored in the dialog arguments
	 *            when not null.
	 * @return the new dialog
	 */
	public static InviteDialogFragment2 newInstance(String title, String message,
			Integer fragmentId) throws IllegalArgumentException {
		// Both texts are required, so a missing title or message fails when the dialog is created
		// instead of leaving a dialog without text.
		if (title == null || message == null) {
			throw new IllegalArgumentException(
					"You have to provide the title and message for the dialog.");
		}
		InviteDialogFragment2 fragmentDialog = new InviteDialogFragment2();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE_RESOURCE_KEY, title);
		args.putString(ARG_MESSAGE_RESOURCE_KEY, message);
		// Because fragmentId is an Integer, callers can pass null, and then the key is left out of
		// the bundle instead of being stored with a placeholder value.
		if (fragmentId != null) {
			args.putInt(ARG_FRAGMENT_ID_KEY, fragmentId);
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
		// getArguments() is non-null only because newInstance set it; creating the class with its
		// constructor alone would make this throw NullPointerException.
		title = getArguments().getString(ARG_TITLE_RESOURCE_KEY);
		message = getArguments().getString(ARG_MESSAGE_RESOURCE_KEY);
		// The preference store is fetched here, so the later and never handlers depend on onCreate
		// having run before the view is clicked.
		preference = Preferences.getInstance(getActivity());

	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		
		// With a null root and attachToRoot false, no parent layout params are applied; whoever
		// calls getDialogLayout places the view.
		View view = inflater.inflate(R.layout.invitealert2, null, false);

		TextView tvYes = (TextView) view.findViewById(R.id.invite);
		tvYes.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("invite");
				// The sharing screen is started through the fragment before dismiss(), while the
				// fragment is still attached to its activity.
				Intent i = new Intent(getActivity(), ShareingActivity.class);
				startActivity(i);
				dismiss();
			}
		});

		TextView tvNo = (TextView) view.findViewById(R.id.later);
		tvNo.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("later");
				// Later and never set two separate flags: later clears the invite flag, never sets
				// the never flag, and neither handler touches the other flag.
				preference.setinvite(false);
				dismiss();

			}
		});

		TextView never = (TextView) view.findViewById(R.id.never);
		never.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		never.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("never");
				preference.setnever(true);
				dismiss();

			}
		});

		// The message, not the title, goes into the view with id Title; the title is only handed
		// out through getTitle.
		TextView tvMsg = (TextView) view.findViewById(R.id.Title);
		tvMsg.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvMsg.setText(message);

		return view;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
