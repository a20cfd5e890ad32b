/*
 * Shows a login choice dialog whose three option buttons each log the same Flurry event, call one
 * method of the host activity's LoginDialogListener and dismiss; a fourth button only dismisses.
 * onActivityCreated resolves the listener, so the handlers built in getDialogLayout rely on it
 * having run first. The btnFbLogin and googleLogin handlers also write Utils.TAB_AFTER_LOGIN from
 * Utils.LOGIN_DIALOG_TAB, static state shared with other code.
 */
package pl.garvera.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import pl.garvera.R;
import pl.garvera.utils.Utils;

public class LoginDialogFragment extends AbstractDialogFragment {

	private TextView tvLoginDesc;
	private Button btnLogin;
	private Button Login;
	private Button googleLogin;

	/**
	 * Assigned in onActivityCreated from the host activity, and every option handler calls it.
	 */
	private LoginDialogListener listener;

	public static LoginDialogFragment newInstance() {
		System.out.println("---------Login dialog fragement");
		return new LoginDialogFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fails with IllegalStateException as soon as the activity is created if the host lacks
		// the callbacks, not on the first click.
		if (!(getActivity() instanceof LoginDialogListener)) {
			throw new IllegalStateException("Activity has to implement: "
					+ LoginDialogListener.class.getName());
		} else {
			listener = (LoginDialogListener) getActivity();
		}
	}

	@Override
	public View getDialogLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.login_dialog, null);

		tvLoginDesc = (TextView) view.findViewById(R.id.tvLoginDesc);
		tvLoginDesc.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		btnLogin = (Button) view.findViewById(R.id.btnFbLogin);
		btnLogin.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		googleLogin = (Button) view.findViewById(R.id.googleLogin);
		Login = (Button) view.findViewById(R.id.login);
		googleLogin.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		Login.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("event_ceny_ulubione_rejestracja");
				// Maps the tab from the shared static field: 1 gives "cena", 2 gives "uiuibo", and
				// any other value leaves TAB_AFTER_LOGIN unchanged.
				if (Utils.LOGIN_DIALOG_TAB == 1) {
					Utils.TAB_AFTER_LOGIN = "cena";
				} else if(Utils.LOGIN_DIALOG_TAB == 2){
					Utils.TAB_AFTER_LOGIN = "uiuibo";
				}
				// The host is notified before dismiss(), while the dialog is still showing.
				listener.onLoginOptionClicked();
				dismiss();
			}
		});

		Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("event_ceny_ulubione_rejestracja");
				// The button held in the Login field calls RegisterClicked, not LoginClicked, and
				// unlike the other two options it does not set TAB_AFTER_LOGIN.
				listener.RegisterClicked();
				dismiss();
			}
		});

		googleLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("event_ceny_ulubione_rejestracja");
				// Uses the same tab mapping as the btnFbLogin handler, then calls
				// googleLoginClicked.
				if (Utils.LOGIN_DIALOG_TAB == 1) {
					Utils.TAB_AFTER_LOGIN = "cena";
				} else if(Utils.LOGIN_DIALOG_TAB == 2){
					Utils.TAB_AFTER_LOGIN = "uiuibo";
				}
				listener.googleLoginClicked();
				dismiss();
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog: no event is logged and the listener is not
				// called.
				dismiss();
			}
		});

		return view;

	}

	/**
	 * Callbacks the host activity must implement; onActivityCreated enforces this with an
	 * instanceof check.
	 */
	public interface LoginDialogListener {
		public void onLoginOptionClicked();

		public void googleLoginClicked();

		public void RegisterClicked();

		public void LoginClicked();
	}

	@Override
	public String getTitle() {
		// The title comes from a string resource, so getString needs the fragment attached to a
		// context.
		return getString(R.string.login);
	}

}
