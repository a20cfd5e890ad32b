package pl.garvera.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.simonvt.numberpicker.NumberPicker;

import pl.garvera.R;

/**
 * Wheel picker for the default fuel; the chosen value goes to both the given AsyncTaskListener
 * and the host activity.
 */
public class DefaultFuelPickerDialogFragment extends DialogFragment {

	private NumberPicker npDefaultFuel;
	private static final String DEFAULT_FUEL_KEY = "DISTANCE_KEY";
	private static final String TAG = PricePickerDialogFragment.class
			.getSimpleName();
	private DefaultFuelPickerListener listener;
	private String defaultFuelvalues[];
	/**
	 * Set by newInstance for this instance only; a fragment the system recreates has none until
	 * its host sets it again.
	 */
	AsyncTaskListener asyncTaskListener;

	public interface DefaultFuelPickerListener {
		void onPickedDefaultValue(String value);
	}

	public static DefaultFuelPickerDialogFragment newInstance(
			String actualDefaultFuel, AsyncTaskListener asyncTaskListener) {

		DefaultFuelPickerDialogFragment dialog = new DefaultFuelPickerDialogFragment();
		System.out.println("actualDistance -------------->>   "
				+ actualDefaultFuel);
		Bundle args = new Bundle();
		args.putString(DEFAULT_FUEL_KEY, actualDefaultFuel);
		dialog.setArguments(args);
		dialog.setStyle(STYLE_NO_TITLE, 0);
		dialog.asyncTaskListener = asyncTaskListener;
		return dialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.default_fuel_choosen_dialog,
				container, false);

		// Despite the key string, this holds the current default fuel name.
		String defaultFuel = getArguments().getString(DEFAULT_FUEL_KEY);

		defaultFuelvalues = getResources().getStringArray(R.array.defaultFuel);

		npDefaultFuel = (NumberPicker) view.findViewById(R.id.npDefaultFuel);
		npDefaultFuel.setMinValue(0);
		npDefaultFuel.setMaxValue(defaultFuelvalues.length - 1);
		npDefaultFuel.setDisplayedValues(defaultFuelvalues);

		// Matching ignores case; with no match the picker stays at index 0, and with duplicates
		// the last match wins.
		for (int i = 0; i < defaultFuelvalues.length; i++) {
			if (defaultFuel.equalsIgnoreCase(defaultFuelvalues[i])) {
				npDefaultFuel.setValue(i);
			}

		}

		Button btnDefaultFuel = (Button) view
				.findViewById(R.id.btnDefaultFuel);

		btnDefaultFuel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				System.out
						.println("on Wheell ok btn click >>   "
								+ defaultFuelvalues[npDefaultFuel.getValue()]);
				// Both receivers get the same string, the given listener (if any) first and the
				// activity second.
				if (asyncTaskListener != null) asyncTaskListener.onSucess(defaultFuelvalues[npDefaultFuel
						.getValue()]);
				listener.onPickedDefaultValue(defaultFuelvalues[npDefaultFuel
						.getValue()]);
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Any activity without this interface is rejected at attach time, before the button
			// can be pressed.
			listener = (DefaultFuelPickerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Aktywno\u00c5\u203a\u00c4\u2021 musi implementowa\u00c4\u2021 interfejs"
							+ DefaultFuelPickerListener.class.getSimpleName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
