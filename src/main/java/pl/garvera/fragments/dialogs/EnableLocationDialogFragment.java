/*
 * A dialog that cannot be cancelled, asking the user to turn on location providers. Its only
 * button opens the system location settings screen and closes the dialog.
 */
package pl.garvera.fragments.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.utils.Utils;

public class EnableLocationDialogFragment extends AbstractDialogFragment {

	private TextView tvErrorDesc;
	private Button btnRetry;

	public static EnableLocationDialogFragment newInstance() {
		return new EnableLocationDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back and outside touches do nothing, so the button is the only way out.
		setCancelable(false);
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.enable_providers_dialog, null);
		tvErrorDesc = (TextView) view.findViewById(R.id.tvErrorDesc);
		tvErrorDesc.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		btnRetry = (Button) view.findViewById(R.id.btnRetry);
		btnRetry.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system location-source settings. The dialog closes straight away and
				// does not check whether location was actually enabled.
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				dismiss();
			}
		});
		return view;
	}

	@Override
	public String getTitle() {
		return getString(R.string.enable_providers_title);
	}
}
