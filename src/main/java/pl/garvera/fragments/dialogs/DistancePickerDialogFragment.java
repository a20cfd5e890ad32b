/*
 * A wheel dialog for choosing a distance from the strings in R.array.distances. It reports the
 * choice to the host activity as an int. newInstance stores the current distance in the arguments,
 * and onCreateView uses that value to preselect the matching entry. The OK button parses the label
 * under the wheel. onAttach binds the activity as DistancePickerListener, and a host that does not
 * implement it is rejected.
 */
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

public class DistancePickerDialogFragment extends DialogFragment {

	private NumberPicker npDistance;
	private static final String DISTANCE_KEY = "DISTANCE_KEY";
	private static final String TAG = PricePickerDialogFragment.class
			.getSimpleName();

	private DistancePickerListener listener;
	private String displayedValues[];

	public interface DistancePickerListener {
		void onPickedDistance(int distance);
	}

	public static DistancePickerDialogFragment newInstance(int actualDistance) {

		DistancePickerDialogFragment dialog = new DistancePickerDialogFragment();
		System.out.println("actualDistance >>   " + actualDistance);
		Bundle args = new Bundle();
		// Stored in the arguments rather than a field, so the value is still there when the system
		// recreates the fragment.
		args.putInt(DISTANCE_KEY, actualDistance);
		dialog.setArguments(args);
		dialog.setStyle(STYLE_NO_TITLE, 0);

		return dialog;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.distance_picker_dialog,
				container, false);

		displayedValues = getResources().getStringArray(R.array.distances);

		npDistance = (NumberPicker) view.findViewById(R.id.npDistance);
		npDistance.setMinValue(0);
		// The picker's values are array indices from 0 to length - 1. The strings only serve as
		// labels.
		npDistance.setMaxValue(displayedValues.length - 1);
		npDistance.setDisplayedValues(displayedValues);
		// Must come after displayedValues is loaded, because findValueIndex searches that array.
		npDistance.setValue(findValueIndex(getArguments().getInt(DISTANCE_KEY)));
		Button btnPickDistance = (Button) view.findViewById(R.id.btnPickDistance);

		btnPickDistance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every entry in the array must be an integer string. For example, a selected
				// label "10" is reported as 10.
				listener.onPickedDistance(Integer
						.valueOf(displayedValues[npDistance.getValue()]));
				dismiss();
			}
		});

		return view;
	}

	/**
	 * Linear search that returns the first matching index. If nothing matches, it returns 0, so a
	 * distance missing from the array preselects the first entry.
	 */
	private int findValueIndex(int actualValue) {

		System.out.println("value  >>   " + actualValue);

		for (int i = 0; i < displayedValues.length; i++) {
			int value = Integer.valueOf(displayedValues[i]);
			if (value == actualValue) {
				System.out.println("value  >>   " + displayedValues[i]);
				return i;
			}
		}

		return 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (DistancePickerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Aktywno\u00c5\u203a\u00c4\u2021 musi implementowa\u00c4\u2021 interfejs"
							+ DistancePickerListener.class.getSimpleName());
		}
	}

}
