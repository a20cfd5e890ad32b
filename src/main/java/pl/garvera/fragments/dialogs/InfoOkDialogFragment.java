/*
 * Shows a fixed title and message with a single OK text that dismisses the dialog.
 */
package pl.garvera.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.utils.Utils;

public class InfoOkDialogFragment extends AbstractDialogFragment {

	private static final String TITLE_KEY = "title_key";
	private static final String MESSAGE_KEY = "message_key";

	private String title;
	private String message;

	/**
	 * Both values are required up front; a null for either throws here instead of failing later
	 * when the dialog is drawn.
	 */
	public static InfoOkDialogFragment newInstance(String title, String message) throws IllegalArgumentException {

		if (title == null || message == null) {
			throw new IllegalArgumentException("You have to provide the title and message for the dialog.");
		}

		InfoOkDialogFragment fragmentDialog = new InfoOkDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(MESSAGE_KEY, message);
		fragmentDialog.setArguments(args);

		return fragmentDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Read from the arguments after super.onCreate, so both come back unchanged when the
		// fragment is re-created.
		title = getArguments().getString(TITLE_KEY);
		message = getArguments().getString(MESSAGE_KEY);
		
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {

		View view = inflater.inflate(R.layout.info_ok_dialog, null, false);

		final TextView tvOk = (TextView) view.findViewById(R.id.tvIOOk);
		tvOk.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// OK only dismisses; no result is reported back to the caller.
		tvOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
		
		final TextView tvMsg = (TextView) view.findViewById(R.id.tvIOMessage);
		tvMsg.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// The message fills this view, while getTitle supplies the stored title for the header.
		tvMsg.setText(message);
		

		return view;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
