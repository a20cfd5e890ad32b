/*
 * One-time information dialog whose message and title depend on a boolean passed to newInstance
 * through the arguments bundle. onCreate copies that flag before the base class's onCreateView
 * runs, and both getTitle and getDialogLayout rely on it. Pressing OK turns off the first-register
 * and first-boot preferences and then dismisses the dialog.
 */
package pl.garvera.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class AsyncLoggedInfoDialog extends AbstractDialogFragment implements DefaultFuelPickerDialogFragment.DefaultFuelPickerListener {


	private static final String BOOT_SOURCE = "BootSourceKey";
	private TextView tvDialogInfo;
	private boolean bootSourceFacebook;

	private static final String DEFAULTFUEL_DIALOG_TAG = "DEFAULTFUEL_DIALOG_TAG";

	Preferences preferences;

	/**
	 * Stores the flag in the arguments bundle rather than a field, so it survives the fragment
	 * being recreated; also requests a dialog style with no title.
	 */
	public static AsyncLoggedInfoDialog newInstance(boolean firstBootWithFacebook) {
		AsyncLoggedInfoDialog dialog = new AsyncLoggedInfoDialog();

		Bundle args = new Bundle();
		args.putBoolean(BOOT_SOURCE, firstBootWithFacebook);
		dialog.setArguments(args);

		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		bootSourceFacebook = getArguments().getBoolean(BOOT_SOURCE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.async_upload_file, null);
		tvDialogInfo = (TextView) view.findViewById(R.id.tvDialogInfo);
		tvDialogInfo.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// Building the layout resets this shared Config flag, and the OK handler resets it again.
		Config.isUnregisteredLoginDialogShoewd = false;
		// The Facebook message is a format string filled with two Config values: the points shown
		// and the registration points.
		if (bootSourceFacebook)
			tvDialogInfo.setText(String.format(getString(R.string.first_boot_facebook), Config.ADD_SHOW_POINTS, Config.registrationPoint));
		else {
			tvDialogInfo.setText(R.string.first_boot_continue);
		}

		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		btnOk.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both preferences are switched off before dismiss, so they are already off when
				// the dialog goes away.
				Config.isUnregisteredLoginDialogShoewd = false;
        disableFirstRegisterOption();
				disableFirstBootOption();
				dismiss();
			}
		});
		return view;
	}


	public void show(FragmentManager supportFragmentManager, boolean b) {
	}

	private void showDistanceDialog() {
	}

	@Override
	public String getTitle() {
		// Called from the base onCreateView, which runs after onCreate has set bootSourceFacebook.
		return bootSourceFacebook ? getString(R.string.first_boot_facebook_title) : getString(R.string.first_boot_continue_title);
	}

	private void disableFirstBootOption() {
		Preferences.getInstance(this.getActivity()).setFirstBoot(false);
	}

	private void disableFirstRegisterOption() {
		Preferences.getInstance(this.getActivity()).setFirstRegister(false);
	}

	public interface FirstBootDialogListener {
		public void RegisterClicked();

		public void LoginClicked();

		void facebookLoginClicked();

		void googleLoginClicked();

		void continueCliecked();
	}


	@Override
	public void onPickedDefaultValue(final String defaultFuel) {

	}
}
