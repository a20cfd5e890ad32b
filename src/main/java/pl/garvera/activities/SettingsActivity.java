/*
 * Presents the settings screen: it loads stored preferences into the controls, saves each change
 * back, and sells one in-app upgrade SKU whose ownership is kept as a purchase flag in
 * Preferences. onCreate builds the IabHelper only when a Google account exists. Setup then queries
 * inventory, and owning the SKU sets the flag. The remove-ads button starts the purchase flow,
 * whose result comes back through onActivityResult into the helper. That triggers
 * mPurchaseFinishedListener, which consumes the purchase; mConsumeFinishedListener then sets the
 * flag. Picking a distance in the dialog writes it to Config, Preferences and the activity result.
 */
package pl.garvera.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import pl.inapp.IabHelper;
import pl.inapp.IabResult;
import pl.inapp.Inventory;
import pl.inapp.Purchase;
import pl.inapppurchase.BillingHelper;
import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.fragments.dialogs.DistancePickerDialogFragment;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class SettingsActivity
        extends AbstractActivity
        implements DistancePickerDialogFragment.DistancePickerListener {
    private final static String TAG = SettingsActivity.class.getSimpleName();
    private final static String DISTANCE_DIALOG_TAG = "DISTANCE_DIALOG_TAG";
    private final static String FIRST_BOOT_DIALOG = "FirstBootDialogTag";
    private EditText etDistance;
    private CheckBox cbShareOnFb;
    private Button changepassword;
    private Button remove_adds;
    private LinearLayout updationView;
    TextView updationText;
    private Button update;
    /**
     * Stays null when the device had no Google account at onCreate; each billing path checks for
     * null or repeats the account check before using it.
     */
    IabHelper mHelper;
    /**
     * Used for both the inventory check and the purchase flow; the purchase and consume listeners
     * compare against the same literal instead of this field.
     */
    String sku = "pl.garvera.plus";

    /**
     * Request code handed to launchPurchaseFlow; the billing result returns through
     * onActivityResult, where the helper recognises it.
     */
    public static final int RC_REQUEST = 100;
    /**
     * On any message, reads the static BillingHelper.latestPurchase and sets the purchase flag if
     * that purchase is marked purchased, using the preferences of BillingHelper.activityContext
     * rather than this activity.
     */
    public Handler mTransactionHandler = new Handler(){        
        @Override
        public void handleMessage(Message msg) {
            System.out.println("Transaction complete");
        System.out.println("Transaction status: "+BillingHelper.latestPurchase.purchaseState);
        System.out.println("Item purchased is: "+BillingHelper.latestPurchase.productId);

        if(BillingHelper.latestPurchase.isPurchased())
        {                
            System.out.println("-----------in purched > B "+Preferences.getInstance(SettingsActivity.this).isPurchesAuth());
            Preferences.getInstance(BillingHelper.activityContext).setPurchesAuth(true);
            
                System.out.println("-----------in purched > F "+Preferences.getInstance(SettingsActivity.this).isPurchesAuth());
            
        }
        }

    };


    /**
     * Runs after the purchase UI returns. Failure or a failed payload check ends the flow with
     * only a log line, and the flag is not set here.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
     public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
     if (mHelper == null) return;


     Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);


     if (result.isFailure()) {
         Log.d(TAG, "Purchase failed");
         return;
     }

     if (!verifyDeveloperPayload(purchase)) {
         Log.d(TAG, "Error purchasing. Authenticity verification failed.");
         return;
     }

     Log.d(TAG, "Purchase successful.");
     Log.d(TAG, "purchase sku "+purchase.getSku());

     // Only this SKU is consumed, and the flag is set in mConsumeFinishedListener after
     // consumption succeeds; any other SKU is logged and left unconsumed.
     if(purchase.getSku().equals("pl.garvera.plus")){
         Log.d(TAG, "Starting  consumption.");
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
     }
     
 }

};

/**
 * Final step of a purchase: a successful consume of the upgrade SKU sets the purchase flag, while
 * a failed consume leaves it unchanged.
 */
IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    public void onConsumeFinished(Purchase purchase, IabResult result) {
     Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

     // if we were disposed of in the meantime, quit.
     if (mHelper == null) return;


     if (result.isSuccess()) {
         
         Log.d(TAG, "Consumption successful. Provisioning.");
         if (purchase.getSku().equalsIgnoreCase("pl.garvera.plus")) {

             Preferences.getInstance(SettingsActivity.this).setPurchesAuth(true);

             System.out.println("--------is purches sucess Settingg >> "
                     +Preferences.getInstance(SettingsActivity.this).isPurchesAuth());
        }
    }
         else {
         Log.e(TAG, "Error while consuming: " + result);
     }
     Log.d(TAG, "End consumption flow.");
     }
     };

     
 /**
  * Called once setup finishes. Owning the SKU sets the flag to true, but this path never clears
  * it, so a flag set earlier survives an inventory without the SKU.
  */
 IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
     public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
         
     if (result == null) return;

     // first find out if we own the premium upgrade.
     if (inventory.hasPurchase(sku))
        {
            boolean mIsPremium = inventory.hasPurchase(sku);
            System.out.println("----------mIsPremium in if Add"+mIsPremium);
            Preferences.getInstance(SettingsActivity.this).setPurchesAuth(true);
    }
     
     // On a failed query this branch only logs the current flag; it changes nothing.
     if (result.isFailure())
     {
         if(inventory.hasPurchase(sku)){
         System.out.println("-----in settings "+Preferences.getInstance(SettingsActivity.this).isPurchesAuth());
         }
     }
    }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        

        // Create the helper, passing it our context and the public key to verify signatures with
         
         if (deviceHasGoogleAccount()){
        // Without a Google account the helper is never built, so purchase checks and the purchase
        // button do nothing on this device.
        mHelper = new IabHelper(this,
                 "YOUR_BASE64_ENCODED_PUBLIC_KEY");

         // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }
                // Runs whether or not setup succeeded, and the outcome is passed to
                // mGotInventoryListener.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }
        setSearchButtonVisibility(View.GONE);
        setMoreButtonVisibility(View.GONE);
                setTitle(getString(R.string.settings));
        setBackButtonVisibility(View.VISIBLE);
        setBackButtonAction();
        final LinearLayout  changePasswordRow = (LinearLayout) findViewById(R.id.layout1);
        final LinearLayout updateUsernameRow = (LinearLayout) findViewById(R.id.layout2);
        updationText = (TextView) findViewById(R.id.updationText);
        Preferences preferences = Preferences.getInstance(getApplicationContext());
        
        cbShareOnFb = (CheckBox) findViewById(R.id.cbSettingsShareOnFb);
        // Initial state from Preferences; the session checks further down may override it.
        cbShareOnFb.setChecked(preferences.isShareOnFB());
        cbShareOnFb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle is logged to Flurry with the new state as "true" or "false",
                        // then saved.
                        Map<String, String> params = new HashMap<>();
                        params.put("parametr_profil_ustawienia_fb", Boolean.toString(isChecked));
                        FlurryAgent.logEvent("event_profil_ustawienia_fb", params);

                        Preferences.getInstance(getApplicationContext()).setShareOnFB(isChecked);
                    }
                });
        
        update  = (Button) findViewById(R.id.update_username);
        remove_adds  = (Button) findViewById(R.id.remove_ads);
        remove_adds.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                           // Repeats the account check that guarded the helper's creation, so
                           // mHelper is not null here. flagEndAsync runs first so the helper
                           // accepts a new async operation, and the purchase is launched with an
                           // empty developer payload.
                           if(deviceHasGoogleAccount()){
                            mHelper.flagEndAsync();
                            mHelper.launchPurchaseFlow(SettingsActivity.this,
                                            sku, RC_REQUEST,
                                            mPurchaseFinishedListener, "");

                            }
                        }
                    });
        
        // Without an auth token the username update button and its row are hidden.
        if(getAuthToken()==null){
            update.setVisibility(View.GONE);
            updateUsernameRow.setVisibility(View.GONE);
        }
        
        update.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  Intent intent = new Intent(SettingsActivity.this,UpdateActivity.class);
                  // Request code 102. A RESULT_OK from the update screen is forwarded in
                  // onActivityResult as this activity's own result.
                  startActivityForResult(intent, 102);
            }
          });
            
        
        changepassword = (Button) findViewById(R.id.changepassword_page);
        changepassword.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  Intent intent = new Intent(SettingsActivity.this,ChangePasswordActivity.class);
                  startActivity(intent);
            }
          });
   
        // Setup distance EditText field
        etDistance = (EditText) findViewById(R.id.etSettingsDistance);
        // The text always holds an integer from Preferences, which lets showDistanceDialog parse
        // it back.
        etDistance.setText(String.valueOf(preferences.getDistance()));
        etDistance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDistanceDialog();
                    }
                }
        );
        // Must run after every view it styles has been looked up above; calling it earlier would
        // dereference null fields.
        setTypeface();
        
        // Session type picks the rows. Facebook shows the share checkbox and hides the password
        // row. NormalLogin shows the password row, and any other or null session hides it.
        // Unchecking the box in those two cases fires the listener set above, so false is saved
        // and logged to Flurry.
        if (getUserSession()!=null && getUserSession().equalsIgnoreCase("Facebook")) {
            cbShareOnFb.setVisibility(View.VISIBLE);
            cbShareOnFb.setChecked(preferences.isShareOnFB());
            changePasswordRow.setVisibility(View.GONE);
        }
       
        else if (getUserSession() != null && getUserSession().equalsIgnoreCase("NormalLogin")) {
            changepassword.setVisibility(View.VISIBLE);
            cbShareOnFb.setChecked(false);
            changePasswordRow.setVisibility(View.VISIBLE);
        } else{
            changepassword.setVisibility(View.GONE);
            cbShareOnFb.setChecked(false);
            changePasswordRow.setVisibility(View.GONE);
        }
        updationView = (LinearLayout) findViewById(R.id.updationView);
        updationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,FuelPrizeUpdationActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Applies the same light font to every text control on the screen; it depends on the fields
     * assigned in onCreate.
     */
    private void setTypeface() {
        cbShareOnFb.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
        etDistance.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

        TextView tvDistance = (TextView) findViewById(R.id.tvSettingsDistance);
        tvDistance.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

        TextView tvDistanceKm = (TextView) findViewById(R.id.tvSettingsDistanceKm);
        tvDistanceKm.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
        
        changepassword.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
        update.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
        remove_adds.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
        updationText.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));
    }

    /**
     * Reads the current value back from the field, so a field showing 25 opens the picker at 25.
     */
    private void showDistanceDialog() {
        // Create and show the distance picker dialog
        int actualDistance = Integer.valueOf(etDistance.getText().toString());
        DistancePickerDialogFragment dialog = DistancePickerDialogFragment.newInstance(actualDistance);
        dialog.show(getSupportFragmentManager(), DISTANCE_DIALOG_TAG);
    }

    /**
     * Callback from the picker. Picking 10 sets Config.distanceDefaultSetting to 10, shows "10",
     * saves 10, logs "10" to Flurry and returns RESULT_OK with extra DistenceKey = 10 to the
     * caller.
     */
    @Override
    public void onPickedDistance(int distance) {
        Map<String, String> params = new HashMap<>();
        Config.distanceDefaultSetting=distance;
        etDistance.setText(String.valueOf(distance));
        Preferences.getInstance(getApplicationContext()).setDistance(distance);
        params.put("parametr_profil_promien", Integer.toString(distance));
        FlurryAgent.logEvent("event_profil_ustawienia_promien", params);
        Intent intent = new Intent();
        intent.putExtra("DistenceKey", Config.distanceDefaultSetting);
        setResult(RESULT_OK, intent);       
    }

    /**
     * This screen supplies no Facebook session status callback.
     */
    @Override
    protected Session.StatusCallback getSessionStatusCallback() {
        return null;
    }

    /**
     * Any child returning RESULT_OK marks this screen's result OK. setResult(RESULT_OK) carries no
     * data, so it replaces an intent stored earlier by onPickedDistance. The helper gets first
     * refusal, and only results it does not handle reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.i(TAG, "onActivityResult handled by IABUtil.");
        }
        
    }

    // The developer payload is not checked; every purchase is accepted.
    private boolean verifyDeveloperPayload(Purchase purchase) {
        return true;
    }

    /**
     * True when at least one account of type com.google is registered, for example 1 account gives
     * true and 0 gives false.
     */
    private boolean deviceHasGoogleAccount() {
        AccountManager accMan = AccountManager.get(this);
        Account[] accArray = accMan.getAccountsByType("com.google");
        return accArray.length >= 1 ? true : false;
   }
    /**
     * Launch intent for this screen; init adds and checks nothing, so the screen needs no extras.
     */
    public static class SettingsIntent extends AbstractIntent {
        private SettingsIntent() {}

        public SettingsIntent(Context context) {
            super(context, SettingsActivity.class);
        }

        @Override
        protected void init() throws IllegalArgumentException {

        }
    }
}
