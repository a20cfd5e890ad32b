/*
 * Lets a signed-in user change their password by checking the new one locally, sending old, new
 * and confirmation values with the auth token in the background, and reporting the outcome in
 * toasts. The click handler fills the shared values list, shows a progress dialog and starts
 * ChangepasswordTask. That task reads the list together with changePasswordParameters and
 * dismisses the dialog by tag in onPostExecute. Only a successful change finishes the activity;
 * every other outcome leaves the screen open.
 */
package pl.garvera.activities;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.garvera.R;
import pl.garvera.fragments.dialogs.ProgressBarDialogFragment;
import pl.garvera.utils.JSONParser;
import pl.garvera.utils.Utils;

public class ChangePasswordActivity extends AbstractActivity {

   private static final String PROGRESS_DIALOG_TAG = "ProgressDialog";
   /**
    * Refilled on each valid submit and read by the background task.
    */
   private ArrayList<String> values = new ArrayList<String>();
   private JSONParser daJsonParser;
   /**
    * The names are in the same order the values are added, so index i of both lists belongs
    * together.
    */
   private String[] changePasswordParameters = { "oldpassword", "newpassword", "confirmpassword", "auth_token" };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_change_password);
      daJsonParser = new JSONParser();

      Typeface openSansLight = Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(ChangePasswordActivity.this);

      final TextView title = (TextView) findViewById(R.id.title);
      final TextView passwordText = (TextView) findViewById(R.id.passwordText);
      final TextView newpasswordText = (TextView) findViewById(R.id.newpasswordText);
      final TextView confirmnewpassworText = (TextView) findViewById(R.id.confirmnewpassworText);
      final EditText password = (EditText) findViewById(R.id.password);
      final EditText newpassword = (EditText) findViewById(R.id.newpassword);
      final EditText confirmnewpassword = (EditText) findViewById(R.id.confirmnewpassword);
      final Button signin = (Button) findViewById(R.id.signin);

      title.setTypeface(openSansLight);
      passwordText.setTypeface(openSansLight);
      newpasswordText.setTypeface(openSansLight);
      confirmnewpassworText.setTypeface(openSansLight);

      password.setTypeface(openSansLight);
      newpassword.setTypeface(openSansLight);
      confirmnewpassword.setTypeface(openSansLight);
      signin.setTypeface(openSansLight);

      this.findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Pattern.matches needs the whole text to match: 8 to 20 characters with a lowercase
            // letter, an uppercase letter, and a digit or non-word character. For example,
            // "Abcdefg1" passes, "abcdefg1" fails for lack of an uppercase letter, and "Abcdefgh"
            // fails with neither a digit nor a symbol.
            if (!Pattern.matches("((?=(.*\\d)|(.*[\\W]))(?=.*[a-z])(?=.*[A-Z]).{8,20})", newpassword.getText()
               .toString())) {

               Toast.makeText(getBaseContext(),
                  "Twoje has\u0142o musi miec\u0301 od 8 do 20 znako\u0301w oraz zawierac\u0301 ma\u0142e i wielkie litery oraz cyfry lub znaki specjalne.", Toast.LENGTH_SHORT)
                  .show();
            } else {
               // Checked only after the pattern passes, so a weak password shows the pattern
               // message even when the confirmation differs.
               if (!((newpassword.getText().toString().equals(confirmnewpassword.getText().toString())))) {
                  Toast t = Toast.makeText(getApplicationContext(),
                     "Powt\u00F3rz has\u0142o. Oba has\u0142a musz\u0105 by\u0107 identyczne.", Toast.LENGTH_SHORT);
                  t.setGravity(Gravity.BOTTOM, 0, 0);
                  t.show();
               } else {
                  // Clearing first keeps exactly four entries aligned with the four names when the
                  // user submits again.
                  values.clear();
                  values.add(password.getText().toString());
                  values.add((newpassword.getText().toString()));
                  values.add((confirmnewpassword.getText().toString()));
                  values.add(getAuthToken());
                  ProgressBarDialogFragment progressDialog = ProgressBarDialogFragment
                     .newInstance(getString(R.string.processing));
                  progressDialog.show(getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
                  // The empty JSONObject only fills the varargs slot; doInBackground replaces it.
                  new ChangepasswordTask().execute(new JSONObject());
               }
            }
         }
      });

      this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View arg0) {
            finish();
         }
      });

   }

   @Override
   protected Session.StatusCallback getSessionStatusCallback() {
      // This screen handles no Facebook session changes.
      return null;
   }

   class ChangepasswordTask extends AsyncTask<JSONObject, JSONObject, JSONObject> {
      String URL = "https://fuelapp.example/api/user/changepassword?";

      @Override
      protected JSONObject doInBackground(JSONObject... jobj) {

         // The parsed response, which may be null, replaces the placeholder and becomes the result
         // passed to onPostExecute.
         jobj[0] = daJsonParser.getJSONFromUrl(URL, changePasswordParameters, values, true, null);

         System.out.println("json" + jobj[0]);

         return jobj[0];
      }

      @Override
      protected void onPostExecute(JSONObject jObject) {

         // Looked up by the same tag the dialog was shown with.
         ProgressBarDialogFragment progress = (ProgressBarDialogFragment) ChangePasswordActivity.this
            .getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
         if (progress != null)
            progress.dismiss();

         System.out.println("result json" + jObject);

         // A null response gets its own message, and the screen stays open.
         if (jObject != null) {

            try {
               // A response without a success key throws JSONException: the change is reported as
               // failed and the screen stays open.
               if (jObject.getBoolean("success")) {
                  Toast t = Toast.makeText(getApplicationContext(),
                     "Dotychczasowe has\u0142o zosta\u0142o pomy\u015Blnie zmienione.", Toast.LENGTH_SHORT);
                  t.setGravity(Gravity.BOTTOM, 0, 0);
                  t.show();
                  finish();

               } else {
                  // Any false success value is reported as a wrong old password.
                  Toast t = Toast.makeText(getApplicationContext(), "Stare has\u0142o jest nieprawid\u0142owe.",
                     Toast.LENGTH_SHORT);
                  t.setGravity(Gravity.BOTTOM, 0, 0);
                  t.show();
               }
            } catch (JSONException e) {
               e.printStackTrace();
               Toast.makeText(getApplicationContext(), "Zmiana hasła nie powiodła się.", Toast.LENGTH_SHORT).show();
            }

         } else {
            Toast.makeText(getApplicationContext(), "Brak odpowiedzi serwera", Toast.LENGTH_SHORT).show();

         }
      }
   }
}
