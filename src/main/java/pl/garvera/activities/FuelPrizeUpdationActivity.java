/*
 * Lets the user choose which fuel types are selected and which fuel is the default. Five
 * checkboxes stand for the indices 0 to 4 in the shared Config.seletedItems collection. onCreate
 * ticks each box whose index is already present, and each click adds or removes that index and
 * saves the collection's string form through Preferences. The default-fuel field shows the stored
 * default and opens a picker dialog when tapped. A pick arrives in onPickedDefaultValue, which
 * updates the field, stores the value and sets Config.isSettingFuelUpdate.
 */
package pl.garvera.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.fragments.dialogs.AsyncTaskListener;
import pl.garvera.fragments.dialogs.DefaultFuelPickerDialogFragment;
import pl.garvera.utils.Preferences;

import static pl.garvera.utils.Utils.Fonts.OPEN_SANS_LIGHT;

public class FuelPrizeUpdationActivity extends AbstractActivity implements DefaultFuelPickerDialogFragment.DefaultFuelPickerListener {

    private static final String DEFAULTFUEL_DIALOG_TAG = "DEFAULTFUEL_DIALOG_TAG";

    private TextView selctTheFuel, Title, defaultFuel, upgradePrice;
    private DashboardActivity parent;
    private CheckBox cbOn, cbPb95, cblpg, cbpb98, cbonplus;
    EditText etSettingsFuel;
    ImageView ibBack;
    Preferences preferences;
    private AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

        @Override
        public void onSucess(Object value) {

        }

        @Override
        public void onError() {


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.updation_in_prize_activity);

        // Must be assigned before the click listeners below, because each of them writes through
        // this instance.
        preferences = Preferences.getInstance(getApplicationContext());

        // Looks up views, so it has to follow setContentView.
        setTypeFace();

        cbOn = (CheckBox) findViewById(R.id.cbOn);
        cbPb95 = (CheckBox) findViewById(R.id.cbPb95);
        cblpg = (CheckBox) findViewById(R.id.cblpg);
        cbpb98 = (CheckBox) findViewById(R.id.cbpb98);
        cbonplus = (CheckBox) findViewById(R.id.cbonplus);

        ibBack = (ImageView) findViewById(R.id.ibBack);

        // Restores the ticks from the shared collection, so a box checked on an earlier visit
        // shows as checked again. Calling setChecked here does not trigger the OnClickListeners,
        // which are attached afterwards and respond only to taps.
        if (Config.seletedItems.contains(0)) {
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

        cbOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbOn.isChecked()) {
                    // Checking box 0 appends index 0. The whole collection is then saved as one
                    // string from toString, so a selection of 0 and 3 is saved in the collection's
                    // printed form of those two values.
                    Config.seletedItems.add(0);
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                } else {
                    // Boxing the index selects remove(Object). The value 0 is removed, not
                    // whatever element sits at position 0.
                    Config.seletedItems.remove(Integer.valueOf(0));
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                }
            }
        });

        cbPb95.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbPb95.isChecked()) {
                    Config.seletedItems.add(1);
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                } else {
                    Config.seletedItems.remove(Integer.valueOf(1));
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                }
            }
        });
        cblpg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cblpg.isChecked()) {
                    Config.seletedItems.add(2);
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                } else {
                    Config.seletedItems.remove(Integer.valueOf(2));
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                }
            }
        });
        cbpb98.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbpb98.isChecked()) {
                    Config.seletedItems.add(3);
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                } else {
                    Config.seletedItems.remove(Integer.valueOf(3));
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                }
            }
        });
        cbonplus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbonplus.isChecked()) {
                    Config.seletedItems.add(4);
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                } else {
                    Config.seletedItems.remove(Integer.valueOf(4));
                    preferences.setDefaultFuelTypeList(Config.seletedItems.toString());
                }
            }
        });

        ibBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSettingsFuel = (EditText) findViewById(R.id.etSettingsFuel);

        // When no default is stored, the field keeps the text from the layout.
        if (preferences.getDefaultFuel() != null)
            etSettingsFuel.setText(preferences.getDefaultFuel());

        etSettingsFuel.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));
        etSettingsFuel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultFuelDialog();
            }
        });

    }

    @Override
    protected Session.StatusCallback getSessionStatusCallback() {
        return null;
    }

    private void showDefaultFuelDialog() {

        String actualDefaulFuel = etSettingsFuel.getText().toString();
        // The current field text is passed in so the picker can start from the present default.
        DefaultFuelPickerDialogFragment newFragment = DefaultFuelPickerDialogFragment.newInstance(actualDefaulFuel, asyncTaskListener);

        // The tag names this dialog inside the support fragment manager.
        newFragment.show(getSupportFragmentManager(), DEFAULTFUEL_DIALOG_TAG);

    }

    /**
     * Applies the light font to the headings, to the default-fuel label and to the five fuel-type
     * labels next to the checkboxes.
     */
    private void setTypeFace() {

        selctTheFuel = (TextView) findViewById(R.id.fuelprize1);
        selctTheFuel.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));

        defaultFuel = (TextView) findViewById(R.id.tvSettingvalue1);
        defaultFuel.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));

        upgradePrice = (TextView) findViewById(R.id.fuelprize2);
        upgradePrice.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));

        TextView onTxt = (TextView) findViewById(R.id.onTxt);
        TextView pb95Txt = (TextView) findViewById(R.id.pb95Txt);
        TextView lpgTxt = (TextView) findViewById(R.id.lpgTxt);
        TextView pb98Txt = (TextView) findViewById(R.id.pb98Txt);
        TextView onplusTxt = (TextView) findViewById(R.id.onplusTxt);

        onTxt.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));
        pb95Txt.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));
        lpgTxt.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));
        pb98Txt.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));
        onplusTxt.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));

        Title = (TextView) findViewById(R.id.Title);
        Title.setTypeface(OPEN_SANS_LIGHT.getTypeface(this));
    }

    /**
     * Receives the fuel picked in the dialog, because this activity implements
     * DefaultFuelPickerListener.
     */
    @Override
    public void onPickedDefaultValue(String defaultValue) {
        // Raises the shared flag before the field and stored value change, so other code that
        // reads Config can tell that a default fuel was picked here.
        Config.isSettingFuelUpdate = true;
        etSettingsFuel.setText(defaultValue);
        // Stores the pick through setDefaultFuelValue. On its next start, onCreate fills the field
        // from getDefaultFuel.
        Preferences.getInstance(getApplicationContext()).setDefaultFuelValue(defaultValue);

    }
}
