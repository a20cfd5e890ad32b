/*
 * Lets the user pick a price with three pickers: a whole part from a short fixed list and two
 * decimal digits from 0 to 9. A newInstance factory checks the price against its bounds and stores
 * it with the position, and optionally a fragment id, in the arguments. onAttach picks the
 * receiver, either that fragment or the host activity. onCreateView preselects the pickers from
 * the price's string form. The confirm button rebuilds the price string, turns a "-" whole part
 * into 0, and reports the price with its position before dismissing.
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
import pl.garvera.utils.NumberUtils;

public class PricePickerDialogFragment extends DialogFragment {

	private static final String TAG = PricePickerDialogFragment.class
			.getSimpleName();
	private static final String PRICE_KEY = "PRICE_KEY";
	private static final String MIN_PRICE_KEY = "MIN_PRICE_KEY";
	private static final String MAX_PRICE_KEY = "MAX_PRICE_KEY";
	private static final String FRAGMENT_ID_KEY = "FRAGMENT_ID_KEY";
	private static final String POSITION_KEY = "POSITION_KEY";

	private NumberPicker npZloty;
	private NumberPicker npPenny;
	private NumberPicker npPenny2;

	/**
	 * Both decimal pickers display this list, so picker value i shows digit i, and onClick indexes
	 * the list with that value.
	 */
	String[] decimalSelctionList = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };
	/**
	 * Index 0 is "-", which onClick turns into a price of 0; the LPG list replaces this one when
	 * elementPosition is 2.
	 */
	String[] numsNpZloty = new String[] { "-", "4", "5", "6" };
	String[] numsNpZlotyLPG = new String[] { "-", "2", "3" };

	private OnPricePickedListener listener;

	private Float minValue;
	private Float maxValue;
	private int elementPosition;

	/**
	 * Receives the chosen price and the position that was passed to newInstance.
	 */
	public static interface OnPricePickedListener {
		public void onPickedPrice(float price, int position);
	}

	public static PricePickerDialogFragment newInstance(float price,
			float minPrice, float maxPrice, int elementPosition) {
		// The bounds are inclusive, so a price equal to minPrice or maxPrice passes, e.g. 4.5 with
		// min 4.5.
		if (price < minPrice || price > maxPrice) {
			System.out.println("IllegalArgumentException  >> " + price);
			throw new IllegalArgumentException("Nieprawid\u00c5\u201aowa warto\u00c5\u203ac ceny: "
					+ price + "; min: " + minPrice + "; max: " + maxPrice);
		}

		PricePickerDialogFragment dialog = new PricePickerDialogFragment();
		Bundle args = new Bundle();
		args.putFloat(PRICE_KEY, price);
		args.putFloat(MIN_PRICE_KEY, minPrice);
		args.putFloat(MAX_PRICE_KEY, maxPrice);
		args.putInt(POSITION_KEY, elementPosition);
		dialog.setArguments(args);
		// STYLE_NO_TITLE with theme 0 removes the title area and keeps the default theme.
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return dialog;
	}

	/**
	 * Same as the other factory, plus the id of a fragment that receives the picked price instead
	 * of the activity (see onAttach).
	 */
	public static PricePickerDialogFragment newInstance(float price,
			float minPrice, float maxPrice, int elementPosition, int fragmentId) {
		if (price < minPrice || price > maxPrice) {
			throw new IllegalArgumentException("Nieprawid\u00c5\u201aowa warto\u00c5\u203ac ceny: "
					+ price + "; min: " + minPrice + "; max: " + maxPrice);
		}

		PricePickerDialogFragment dialog = new PricePickerDialogFragment();
		Bundle args = new Bundle();
		args.putFloat(PRICE_KEY, price);
		args.putFloat(MIN_PRICE_KEY, minPrice);
		args.putFloat(MAX_PRICE_KEY, maxPrice);
		args.putInt(POSITION_KEY, elementPosition);
		args.putInt(FRAGMENT_ID_KEY, fragmentId);
		dialog.setArguments(args);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate; they exist only when the dialog was built
		// through newInstance.
		minValue = getArguments().getFloat(MIN_PRICE_KEY);
		maxValue = getArguments().getFloat(MAX_PRICE_KEY);
		elementPosition = getArguments().getInt(POSITION_KEY);
		System.out.println("positionKey Prize key >> 3  " + elementPosition);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.price_picker_dialog, container,
				false);

		npZloty = (NumberPicker) view.findViewById(R.id.npZloty);
		npPenny = (NumberPicker) view.findViewById(R.id.npPenny);
		npPenny2 = (NumberPicker) view.findViewById(R.id.npPenny2);

		final float value = getArguments().getFloat(PRICE_KEY);
		// Pad to two decimal digits so both penny pickers can be preselected
		String pricePassedValue = value + "";
		// For 5.2f the string is "5.2", which has one decimal digit and becomes "5.20", so
		// priceParts is {"5", "20"}; 5.25f is already "5.25".
		if (pricePassedValue.split("\\.")[1].length() < 2) {
			pricePassedValue = pricePassedValue + "0";
		}
		System.out.println(" pricePassedValue  " + pricePassedValue);
		String[] priceParts = pricePassedValue.split("\\.");
		System.out.println("get value for setting for price detail listener  >>>    "
				+ value);
		System.out.println("NumberUtils.getTotalPart(value)"
				+ NumberUtils.getTotalPart(value));

		// Position 2 uses the LPG list; setMaxValue is the list length minus one, so every
		// displayed entry can be chosen.
		if (elementPosition != 2) {
			npZloty.setMinValue(0);
			npZloty.setMaxValue(3);
			npZloty.setDisplayedValues(numsNpZloty);

			// Selects the entry whose text equals the whole part, e.g. "5" selects index 2; if
			// nothing matches, no value is set here.
			for (int i = 0; i < numsNpZloty.length; i++) {
				if (priceParts[0]
						.equalsIgnoreCase(numsNpZloty[i])) {
					System.out.println("innnnnnnnn   " + priceParts[0]
							+ "   " + i + "  "
							+ Integer.parseInt((numsNpZloty[i])));
					npZloty.setValue(i);
				}
			}
		} else {
			npZloty.setMinValue(0);
			npZloty.setMaxValue(2);
			npZloty.setDisplayedValues(numsNpZlotyLPG);

			for (int i = 0; i < numsNpZlotyLPG.length; i++) {
				if (priceParts[0]
						.equalsIgnoreCase(numsNpZlotyLPG[i])) {
					System.out.println("innnnnnnnn  LPG "
							+ priceParts[0]);
					npZloty.setValue(i);
				}
			}
		}

		npPenny.setMinValue(0);
		npPenny.setMaxValue(9);
		npPenny.setDisplayedValues(decimalSelctionList);
		System.out.println("selctedPositionValue[1].substring(0, 1)  >>>  1  "
				+ priceParts[1].substring(0, 1));

		// Selects by the first decimal character: for "5.20", "2" selects index 2.
		for (int i = 0; i < decimalSelctionList.length; i++) {
			if (priceParts[1].substring(0, 1).equalsIgnoreCase(
					decimalSelctionList[i])) {
				npPenny.setValue(i);
			}
		}

		npPenny2.setMinValue(0);
		npPenny2.setMaxValue(9);
		npPenny2.setDisplayedValues(decimalSelctionList);
		System.out.println("selctedPositionValue[1].substring(0, 1)  >>>  2  "
				+ priceParts[1].substring(1, 2));
		// Selects by the second decimal character: for "5.20", "0" selects index 0.
		for (int i = 0; i < decimalSelctionList.length; i++) {
			if (priceParts[1].substring(1, 2).equalsIgnoreCase(
					decimalSelctionList[i])) {
				npPenny2.setValue(i);
			}
		}

		Button btnPickPrice = (Button) view.findViewById(R.id.btnPickPrice);

		btnPickPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("onClick -------------"
						+ npZloty.getValue() + "   " + npPenny.getValue() + "  "
						+ npPenny2.getValue());
				String priceValue = "";
				// Rebuilds the text from picker indexes: whole index 2 with digits 1 and 9 gives
				// "5.19" from the standard list and "3.19" from the LPG list.
				if (elementPosition != 2) {
					priceValue = numsNpZloty[npZloty.getValue()] + "."
							+ decimalSelctionList[npPenny.getValue()]
							+ decimalSelctionList[npPenny2.getValue()];
				} else {
					priceValue = numsNpZlotyLPG[npZloty.getValue()] + "."
							+ decimalSelctionList[npPenny.getValue()]
							+ decimalSelctionList[npPenny2.getValue()];
				}

				// A "-" selection in the zloty picker means no price
				Float price = null;
				// Any text containing "-" gives 0.0, whatever the decimal pickers show; e.g.
				// "-.19" becomes 0.0.
				if (priceValue.contains("-")) {
					price = Float.parseFloat("0.00");
					System.out.println("onClick -------------After 2 if  "
							+ price);
				} else {
					price = Float.parseFloat(priceValue);
					System.out.println("onClick -------------After 2 else  "
							+ priceValue);
				}

				System.out.println("onClick -------------After  price   "
						+ price);
				// The position is read from the arguments again; it is the same value as
				// elementPosition.
				listener.onPickedPrice(price, getArguments().getInt(
						POSITION_KEY));
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onAttach runs before onCreate, so the arguments are read here first. With a fragment
			// id, the receiver is that fragment from the fragment manager; a null result from
			// findFragmentById is stored, because casting null does not throw.
			if (getArguments().containsKey(FRAGMENT_ID_KEY)) {
				int fragmentId = getArguments().getInt(FRAGMENT_ID_KEY);
				listener = (OnPricePickedListener) getFragmentManager()
						.findFragmentById(fragmentId);
			} else {
				listener = (OnPricePickedListener) activity;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException("Aktywno\u00c5\u203a\u00c4\u2021 musi implementowa\u00c4\u2021 interfejs"
					+ OnPricePickedListener.class.getSimpleName());
		}
	}
}
