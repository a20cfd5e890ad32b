/*
 * Dialog that asks for a street and a city and hands both to the hosting activity, which must
 * implement AddressDialogListener; onAttach checks this. Selecting calls onAddressSelected and
 * then dismiss, and dismissing triggers onDismiss, so the listener gets both callbacks in that
 * order. Any other dismissal reports only onAddressDialogDismiss.
 */
package pl.garvera.fragments.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pl.garvera.R;

public class AddressDialogFragment extends AbstractDialogFragment {

	private EditText etStreet;
	private EditText etCity;
	private AddressDialogListener listener;

	public static AddressDialogFragment newInstance() {
		return new AddressDialogFragment();
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.address_dialog, null, false);
		this.etStreet = (EditText) view.findViewById(R.id.etDialogStreet);
		this.etCity = (EditText) view.findViewById(R.id.etDialogCity);

		Button btnSelect = (Button) view.findViewById(R.id.btnDialogSelect);
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the city is required: an empty street is passed on as an empty string,
				// while an empty city keeps the dialog open and shows a short toast.
				if (!TextUtils.isEmpty(etCity.getText())) {
					listener.onAddressSelected(etStreet.getText().toString(), etCity.getText().toString());
					dismiss();
				}
				else {
					Toast.makeText(getActivity(), R.string.city_required, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;
	}

	@Override
	public String getTitle() {
		return this.getString(R.string.write_address);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the listener fails here at attach time, with a message
		// naming the interface, rather than later on a click.
		try {
			this.listener = (AddressDialogListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException("Aktywno\u00c5\u203a\u00c4\u2021 powinna implementowa\u00c4\u2021 " + AddressDialogListener.class.getSimpleName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks for the soft keyboard to show when the dialog appears.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		listener.onAddressDialogDismiss();
	}

	public interface AddressDialogListener {
		public void onAddressSelected(String street, String city);

		public void onAddressDialogDismiss();
	}
}
