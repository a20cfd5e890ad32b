/*
 * Shows a retry dialog with an error description and a single button that calls the host
 * activity's onTryAgainClicked and then dismisses. onActivityCreated takes the activity as the
 * listener and throws IllegalStateException if it does not implement TryAgainDialogListener. The
 * title is the location-failure string.
 */
package pl.garvera.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.garvera.R;
import pl.garvera.utils.Utils;

public class TryAgainDialogFragment extends AbstractDialogFragment{

	private TextView tvErrorDesc;
	private Button btnRetry; 

	private TryAgainDialogListener listener; 

	public TryAgainDialogFragment(){} 	
	
	public static TryAgainDialogFragment newInstance() {				
		return new TryAgainDialogFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	

		if(!(getActivity() instanceof TryAgainDialogListener)){
			throw new IllegalStateException("Activity has to implement: "+ TryAgainDialogListener.class.getName());
		}

		listener = (TryAgainDialogListener)getActivity();
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.try_again_dialog, null);

		tvErrorDesc = (TextView) view.findViewById(R.id.tvErrorDesc);
		tvErrorDesc.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		btnRetry = (Button) view.findViewById(R.id.btnRetry);
		btnRetry.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is set in onActivityCreated, so a click relies on that having run. The
				// callback fires before the dismissal.
				listener.onTryAgainClicked();
				dismiss();
			}
		});

		return view;
	}

	@Override
	public String getTitle() {
		return getString(R.string.get_location_failed_title);
	}
	
	public interface TryAgainDialogListener{
		public void onTryAgainClicked();
	}

}
