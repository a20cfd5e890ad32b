/*
 * Shows a dialog that the user cannot cancel, with a title and an optional description, both
 * passed to a newInstance factory and read back in onCreate; getTitle returns the title and
 * getDialogLayout fills the description.
 */
package pl.garvera.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.utils.Utils;

public class ProgressBarDialogFragment extends AbstractDialogFragment {

	private static final String TITLE_KEY = "TitleKey";
	private static final String DESC_KEY = "DescKey";
	private String title;
	private String desc;
	private TextView tvDesc;

	/**
	 * This form leaves DESC_KEY out, so onCreate reads desc as null and getDialogLayout keeps the
	 * layout's own text.
	 */
	public static ProgressBarDialogFragment newInstance(String title) {
		ProgressBarDialogFragment fragment = new ProgressBarDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(TITLE_KEY, title);
		fragment.setArguments(arguments);
		return fragment;
	}

	public static ProgressBarDialogFragment newInstance(String title, String desc) {
		ProgressBarDialogFragment fragment = new ProgressBarDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(TITLE_KEY, title);
		arguments.putString(DESC_KEY, desc);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString(TITLE_KEY);
		desc = getArguments().getString(DESC_KEY);
		// The back button and outside taps do not close this dialog, so the code that shows it
		// must call dismiss itself.
		setCancelable(false);
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.progress_dialog, null);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		tvDesc.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// The description replaces the layout's text only when one was given.
		if (desc != null) {
			tvDesc.setText(desc);
		}
		return view;
	}

	@Override
	public String getTitle() {
		return title;
	}

}
