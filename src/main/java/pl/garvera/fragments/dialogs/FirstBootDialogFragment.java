/*
 * Builds the dialog shown on first start. It has a first stage with a welcome text and Facebook,
 * Google, register and continue buttons, and a second stage where the user ticks the fuel types to
 * follow and picks a default fuel. The boot-source flag from the arguments and the shared Config
 * flags decide at layout time which stage is visible, and the OK button switches from the first
 * stage to the second in place. Checkbox clicks keep Config.seletedItems and the stored fuel-type
 * list in step. A separate picker dialog returns the default fuel through asyncTaskListener, and
 * each closing button clears the stored first-boot flag before dismissing.
 */
package pl.garvera.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class FirstBootDialogFragment extends AbstractDialogFragment implements DefaultFuelPickerDialogFragment.DefaultFuelPickerListener {
	
	/**
	 * Argument key under which newInstance stores the boot-source flag that onCreate reads back.
	 */
	private static final String BOOT_SOURCE = "BootSourceKey";
	/**
	 * Fragment-manager tag for the default-fuel picker: showDefaultFuelDialog shows the picker
	 * under it, and getDialogLayout looks the picker up by it after re-creation.
	 */
	private static final String DEFAULTFUEL_DIALOG_TAG = "DEFAULTFUEL_DIALOG_TAG";

	/**
	 * True when the dialog was opened for a Facebook first boot. It selects the info text and the
	 * title, hides the Facebook and continue buttons, and is the first test in the check that
	 * picks the starting stage.
	 */
	private boolean bootSourceFacebook;
	private Button btnLogin;
	private TextView tvDialogInfo;
	private Button googleLogin;
	private Button Login;
	
	/**
	 * Views of the fuel stage. getDialogLayout hides all of them at first and shows them together
	 * when that stage is entered.
	 */
	private Button btnOkUpdation;
	private TextView tvChooseDefaultFuel;
	private TextView tvFuelsToUpdate;
	private LinearLayout fulePrizeUpdation;
	
	private LinearLayout layoutOn;
	private LinearLayout layoutpb95;
	private LinearLayout layoutLPG;
	private LinearLayout layoutpb98;
	private LinearLayout layoutonplus;
	
	/**
	 * Each box stands for one fuel code in Config.seletedItems: cbOn 0, cbPb95 1, cblpg 2, cbpb98
	 * 3, cbonplus 4.
	 */
	private CheckBox cbOn;
	private CheckBox cbPb95;
	private CheckBox cblpg;
	private CheckBox cbpb98;
	private CheckBox cbonplus;
	Preferences preferences ;
	
	
	
	
	EditText etSettingsFuelDialog;

	/**
	 * Puts the flag in the arguments bundle rather than in a field, so the value survives the
	 * framework re-creating the fragment. Also sets the no-title window style.
	 */
	public static FirstBootDialogFragment newInstance(boolean firstBootWithFacebook) {
		FirstBootDialogFragment dialog = new FirstBootDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(BOOT_SOURCE, firstBootWithFacebook);
		dialog.setArguments(args);
		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Relies on the arguments set by newInstance; a fragment made with the plain constructor
		// has none to read here.
		bootSourceFacebook = getArguments().getBoolean(BOOT_SOURCE);
		super.onCreate(savedInstanceState);
		preferences = Preferences.getInstance(getActivity());
	}

	@Override
	public View getDialogLayout(final LayoutInflater inflater) {
		// Each lookup below expects the first_boot_dialog layout to hold that id. All fuel-stage
		// views start hidden, so the first stage shows alone unless the checks at the end switch
		// over.
		View view = inflater.inflate(R.layout.first_boot_dialog, null);
		

		tvDialogInfo = (TextView) view.findViewById(R.id.tvDialogInfo);
		tvDialogInfo.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		
		
		
		etSettingsFuelDialog = (EditText) view.findViewById(R.id.etSettingsFuelDialog);
		etSettingsFuelDialog.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		
		
		TextView onTxt =(TextView)view.findViewById(R.id.onTxt);
		TextView pb95Txt =(TextView)view.findViewById(R.id.pb95Txt);
		TextView lpgTxt =(TextView)view.findViewById(R.id.lpgTxt);
		TextView pb98Txt =(TextView)view.findViewById(R.id.pb98Txt);
		TextView onplusTxt =(TextView)view.findViewById(R.id.onplusTxt);
		onTxt.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		pb95Txt.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		lpgTxt.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		pb98Txt.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		onplusTxt.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		
		
		
		

		// For a Facebook boot the format string gets Config.ADD_SHOW_POINTS as its first argument
		// and Config.registrationPoint as its second; otherwise a fixed text is used.
		if (bootSourceFacebook) {
			tvDialogInfo.setText(String.format(getString(R.string.first_boot_facebook), Config.ADD_SHOW_POINTS, Config.registrationPoint));
		} else {
			tvDialogInfo.setText(R.string.first_boot_continue);
		}
		
		
	
		
		

		/*
		 * Facebook login button (shows only if user is not login with
		 * Facebook)
		 */
		btnLogin = (Button) view.findViewById(R.id.btnFbLogin);
		googleLogin = (Button) view.findViewById(R.id.googleLogin);
		Login = (Button) view.findViewById(R.id.login);
		
		
		
		googleLogin.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		Login.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		
		
		tvChooseDefaultFuel = (TextView)view.findViewById(R.id.fuelprize1);
		tvChooseDefaultFuel.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvChooseDefaultFuel.setVisibility(View.GONE);
		
		tvFuelsToUpdate = (TextView)view.findViewById(R.id.fuelprize2);
		tvFuelsToUpdate.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		tvFuelsToUpdate.setVisibility(View.GONE);
		
		
		fulePrizeUpdation = (LinearLayout)view.findViewById(R.id.etSettingsDistanceLayout);
		fulePrizeUpdation.setVisibility(View.GONE);
		
		layoutOn = (LinearLayout)view.findViewById(R.id.layout);
		layoutOn.setVisibility(View.GONE);
		
		
		TextView tvSettingvalue1 = (TextView)view.findViewById(R.id.tvSettingvalue1);
		tvSettingvalue1.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		
		
		layoutpb95 =(LinearLayout)view.findViewById(R.id.layoutpb95);
		layoutpb95.setVisibility(View.GONE);
		
		layoutLPG =(LinearLayout)view.findViewById(R.id.layoutLPG);
		layoutLPG.setVisibility(View.GONE);
		

		layoutpb98 =(LinearLayout)view.findViewById(R.id.layoutpb98);
		layoutpb98.setVisibility(View.GONE);
		
		layoutonplus =(LinearLayout)view.findViewById(R.id.layoutonplus);
		layoutonplus.setVisibility(View.GONE);
		
		
		
		
		
		
		
		
		btnOkUpdation = (Button) view.findViewById(R.id.btnOkUpdation);
		btnOkUpdation.setVisibility(View.GONE);
		
		
		 cbOn = (CheckBox) view.findViewById(R.id.cbOn);
		 cbPb95 = (CheckBox) view.findViewById(R.id.cbPb95);
		 cblpg = (CheckBox) view.findViewById(R.id.cblpg);
		 cbpb98 = (CheckBox) view.findViewById(R.id.cbpb98);
		 cbonplus = (CheckBox) view.findViewById(R.id.cbonplus);
		 
		// These are click listeners, not check-change listeners, so only a user tap runs them. The
		// restore step further down calls setChecked without touching the list or the preferences.
		cbOn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (cbOn.isChecked()==true) {
					// After every change the whole collection is saved in its toString form, for
					// example "[0, 2]" for a standard list holding codes 0 and 2. After each tap
					// the stored string therefore matches the in-memory selection.
					Config.seletedItems.add(Integer.valueOf(0));
					
	            	preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
					
				}else {
					// Integer.valueOf keeps this a remove-by-value call. On a List, a bare int
					// would select remove(int) and drop the element at that position instead.
					Config.seletedItems.remove(Integer.valueOf(0));
					preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
				}
				
			
				
			}
		});
		cbPb95.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	if (cbPb95.isChecked()==true) {
                	
                	
					Config.seletedItems.add(Integer.valueOf(1));
            	     preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
				}else {
	               	Config.seletedItems.remove(Integer.valueOf(1));
	            	preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
					
				}
            
            
            }
        });
		cblpg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if (cblpg.isChecked()==true) {
                	
                	Config.seletedItems.add(Integer.valueOf(2));
					preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
				
				}else {
	               	Config.seletedItems.remove(Integer.valueOf(2));
	            	preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
					
				}
            	
            	
            
            }
        });
		cbpb98.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
            	if (cbpb98.isChecked()==true) {
                	Config.seletedItems.add(Integer.valueOf(3));
					preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
				
				}else {
	               	Config.seletedItems.remove(Integer.valueOf(3));
	            	preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
					
				} 
            
            
            }
        });
		cbonplus.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {
            	if (cbonplus.isChecked()==true) {
                	Config.seletedItems.add(Integer.valueOf(4));
					preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
				
				}else {
	               	Config.seletedItems.remove(Integer.valueOf(4));
	            	preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
					
				}
            
            
            }
            
        });
		
		
		

		btnLogin.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// The four first-stage buttons follow one pattern. Each marks the user as unregistered in
		// Config, tells the activity if it implements FirstBootDialogListener, clears the
		// first-boot flag and dismisses; only the callback differs. An activity that does not
		// implement the interface still gets the flags saved.
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Config.isUnresisteredUser = true;
				if (getActivity() instanceof FirstBootDialogListener) {
					@SuppressWarnings("cast")
					FirstBootDialogListener listener = (FirstBootDialogListener) getActivity();
					listener.facebookLoginClicked();
				}

				disableFirstBootOption();

				dismiss();
			}
		});
		
		Login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Config.isUnresisteredUser = true;
				if (getActivity() instanceof FirstBootDialogListener) {
					@SuppressWarnings("cast")
					FirstBootDialogListener listener = (FirstBootDialogListener) getActivity();
					listener.RegisterClicked();
				}

				disableFirstBootOption();

				dismiss();
			}
		});
		googleLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Config.isUnresisteredUser = true;
				if (getActivity() instanceof FirstBootDialogListener) {
					@SuppressWarnings("cast")
					FirstBootDialogListener listener = (FirstBootDialogListener) getActivity();
					listener.googleLoginClicked();
				}
				
				disableFirstBootOption();
				
				dismiss();
			}
		});
		// A Facebook boot hides the Facebook login button here; the final visibility check may
		// hide more.
		if (bootSourceFacebook) {
			btnLogin.setVisibility(View.GONE);
		}

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Config.isUnresisteredUser = true;
				if(getActivity() instanceof FirstBootDialogListener){
					@SuppressWarnings("cast")
					FirstBootDialogListener listener = (FirstBootDialogListener) getActivity();
					listener.continueCliecked() ;
				}
				
				disableFirstBootOption();
				dismiss();
				
			}
		});
		if (bootSourceFacebook) {
			btnCancel.setVisibility(View.GONE);
		}

		 final Button btnOk = (Button) view.findViewById(R.id.btnOk);
		btnOk.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// Switches this same dialog to the fuel stage without dismissing it. It retitles the
		// dialog, hides the info text and this button, and shows every fuel view. It also sets
		// Config.isUpdationInFuelPrizeDialog, so a re-created dialog skips the Facebook branch
		// below.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle(getString(R.string.setting_Update_click));
				tvDialogInfo.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				tvChooseDefaultFuel.setVisibility(View.VISIBLE);
				tvFuelsToUpdate.setVisibility(View.VISIBLE);
				fulePrizeUpdation.setVisibility(View.VISIBLE);
				layoutOn.setVisibility(View.VISIBLE);
				layoutpb95.setVisibility(View.VISIBLE);
				layoutLPG.setVisibility(View.VISIBLE);
				layoutpb98.setVisibility(View.VISIBLE);
				layoutonplus.setVisibility(View.VISIBLE);
				btnOkUpdation.setVisibility(View.VISIBLE);
				Config.isUpdationInFuelPrizeDialog = true;
				
			
				
				
			}
		});
		
		btnOkUpdation.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(getActivity()));
		// The only button that clears the first-register flag as well as the first-boot flag.
		btnOkUpdation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				disableFirstRegisterOption();
				disableFirstBootOption();
				dismiss();
				
			}
		});
		
		
		
		// Picks the starting stage from shared state. For example, a Facebook boot with
		// isUpdationInFuelPrizeDialog false and isUnresisteredUser true shows only the info text
		// and OK when an auth token is stored, and goes straight to the fuel stage when none is.
		// Any other case with isUnresisteredUser true opens on the fuel stage. With it false, the
		// first stage stays as built above.
		if(bootSourceFacebook && !Config.isUpdationInFuelPrizeDialog && Config.isUnresisteredUser){
		
		
			if(Preferences.getInstance(getActivity()).getAuthToken() != null){
				Login.setVisibility(View.GONE);
				btnLogin.setVisibility(View.GONE);	
				googleLogin.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				btnOk.setVisibility(View.VISIBLE);	
			}else {	    
				Login.setVisibility(View.GONE);
				btnLogin.setVisibility(View.GONE);	
				googleLogin.setVisibility(View.GONE);
				
				
				
				setTitle(getString(R.string.setting_Update_click));
				tvDialogInfo.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				
				tvChooseDefaultFuel.setVisibility(View.VISIBLE);
				tvFuelsToUpdate.setVisibility(View.VISIBLE);
				fulePrizeUpdation.setVisibility(View.VISIBLE);
				layoutOn.setVisibility(View.VISIBLE);
				layoutpb95.setVisibility(View.VISIBLE);
				layoutLPG.setVisibility(View.VISIBLE);
				layoutpb98.setVisibility(View.VISIBLE);
				layoutonplus.setVisibility(View.VISIBLE);
				btnOkUpdation.setVisibility(View.VISIBLE);
				
				
				
				
				
				// With both flags set, a later layout pass fails the first test and, since
				// isUnresisteredUser is still true, opens on the fuel stage directly.
				Config.isUpdationInFuelPrizeDialog = true;
				Config.isUnregisteredLoginDialogShoewd = true;
				
			}
		
		}else{
			if (Config.isUnresisteredUser) {

				Login.setVisibility(View.GONE);
				btnLogin.setVisibility(View.GONE);
				googleLogin.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);

				btnOk.setVisibility(View.GONE);
				tvDialogInfo.setVisibility(View.GONE);

				tvChooseDefaultFuel.setVisibility(View.VISIBLE);
				tvFuelsToUpdate.setVisibility(View.VISIBLE);
				fulePrizeUpdation.setVisibility(View.VISIBLE);
				layoutOn.setVisibility(View.VISIBLE);
				layoutpb95.setVisibility(View.VISIBLE);
				layoutLPG.setVisibility(View.VISIBLE);
				layoutpb98.setVisibility(View.VISIBLE);
				layoutonplus.setVisibility(View.VISIBLE);
				btnOkUpdation.setVisibility(View.VISIBLE);
				
				
			
				
			}
		}
			// Restores the checkbox states from the shared list, on both branches, so checking
			// and unchecking start from what the list holds.
			if (Config.seletedItems.contains(0)) {
				// setChecked only adds ticks, and no click listener fires from it; boxes whose
				// code is absent from the list stay as inflated.
				cbOn.setChecked(true);
			}
			if (Config.seletedItems.contains(1)) {
				cbPb95.setChecked(true);
			}
			if (Config.seletedItems.contains(2)) {
				cblpg.setChecked(true);
			}
			if (Config.seletedItems.contains(3)) {
				cbpb98.setChecked(true);
			}
			if (Config.seletedItems.contains(4)) {
				cbonplus.setChecked(true);
			}
		
		

		
		
		

		Preferences preferences = Preferences.getInstance(getActivity());

		// A stored default fuel replaces the field's text; with none stored, the field keeps the
		// layout's value.
		if (preferences.getDefaultFuel() != null) {
			etSettingsFuelDialog.setText(preferences.getDefaultFuel());
		}
		// A picker the system restored together with this dialog delivers to this dialog again.
		DefaultFuelPickerDialogFragment picker = (DefaultFuelPickerDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DEFAULTFUEL_DIALOG_TAG);
		if (picker != null) picker.asyncTaskListener = asyncTaskListener;
		// Tapping the field opens the picker, seeded with whatever the field currently shows.
		etSettingsFuelDialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDefaultFuelDialog();

				
			}
		});	
		
		return view;
	}
	
	
	

	/**
	 * Created together with the fragment, so it exists before getDialogLayout hands it to a
	 * restored picker. A picked value is written to the field through toString, and an error
	 * leaves the field as it was.
	 */
	private AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

		@Override
		public void onSucess(Object value) {
			etSettingsFuelDialog.setText(value.toString());
		}

		@Override
		public void onError() {
			
		}
	};
	
	
	

	/**
	 * The current field text becomes the picker's starting value. Showing the picker under
	 * DEFAULTFUEL_DIALOG_TAG is what lets getDialogLayout find it again.
	 */
	private void showDefaultFuelDialog() {
		String actualDefaulFuel = etSettingsFuelDialog.getText().toString();
		DefaultFuelPickerDialogFragment dialog = DefaultFuelPickerDialogFragment.newInstance(actualDefaulFuel, asyncTaskListener);
		dialog.show(getActivity().getSupportFragmentManager(), DEFAULTFUEL_DIALOG_TAG);
		
	}

	/**
	 * This is only the initial title; the OK button and the no-token path replace it with the
	 * update title through setTitle.
	 */
	@Override
	public String getTitle() {
		return bootSourceFacebook ? getString(R.string.first_boot_facebook_title) : getString(R.string.first_boot_continue_title);
	}

	/**
	 * Each of the five closing buttons calls this right before dismiss.
	 */
	private void disableFirstBootOption() {
		Preferences.getInstance(getActivity()).setFirstBoot(false);
	}
	
	private void disableFirstRegisterOption()
	{
		Preferences.getInstance(getActivity()).setFirstRegister(false);
	}

	/**
	 * Implemented by the hosting activity. Each first-stage button calls the matching method only
	 * after an instanceof check passes.
	 */
	public static interface FirstBootDialogListener {
		void facebookLoginClicked();

		void continueCliecked();
		
		void googleLoginClicked();
		
		void RegisterClicked();
		
		void LoginClicked();
	}

	public void show(FragmentManager supportFragmentManager, boolean cancelable) {
		
	}

	@Override
	public void onPickedDefaultValue(String defaultFuel) {
		
	}
}
