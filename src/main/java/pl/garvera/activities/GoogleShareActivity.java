/*
 * Fetches the user's Google contacts, lists their email addresses for selection, and sends an
 * invite email to the chosen ones. onCreate starts GetContactsTask. That task signs a GET for the
 * contacts feed with an OAuth token and secret read from ShareingActivity.prefs, keeps the first
 * address of each entry in EmailIdsList and shows the list through GoogleInviteAdapater. Row
 * checkboxes toggle row positions in seletedItems, and Send turns those positions into addresses
 * and opens an email chooser. When the chooser returns, onActivityResult reports the invite count
 * through PointsUploadTask if Config.Auth_Token_Share is set, and asyncTaskListener adds the
 * awarded points to the stored totals.
 */
package pl.garvera.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.PointsUploadTask;
import pl.garvera.fragments.dialogs.AsyncTaskListener;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class GoogleShareActivity extends ListActivity {
    ProgressBar pbDownloadProgress;


    private Preferences preferences;

    Button send;

    /**
     * Filled by GetContactsTask and sorted in place by the adapter. Indices in seletedItems refer
     * to this sorted order.
     */
    ArrayList<String> EmailIdsList = new ArrayList<String>();
    String sentmailIds[];
    /**
     * Holds list positions, not addresses. Send looks each position up in EmailIdsList.
     */
    final ArrayList<Integer> seletedItems = new ArrayList<Integer>();
    /**
     * Set to the selection size in onActivityResult, used to choose the toast wording, then reset
     * to 0 once points are credited.
     */
    int numberOfInvites = 0;

    String Mail_sub = "Garvera | Porównywarka cen paliwa";

    private AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

        @Override
        public void onSucess(Object value) {
            // Both stored totals are read before the response is parsed and then raised by the
            // awarded points. For example, points 120, monthly 30 and a "points" of 10 in "data"
            // give 130 and 40.
            int points = Preferences.getInstance(getApplicationContext())
                    .getPoints();
            int pointsMonth = Preferences.getInstance(getApplicationContext())
                    .getPointsMonth();

            JSONObject response;
            try {
                response = new JSONObject(value.toString());
                // Totals change and a toast appears only when "success" is present and true. Any
                // other response, or text that is not JSON, leaves everything as it was.
                if (response.has("success")) {
                    if (response.optBoolean("success")) {
                        JSONObject dataObj = response.optJSONObject("data");

                        int pointsForInvites = dataObj.optInt("points");
                        Preferences.getInstance(getApplicationContext())
                                .setPoints(points + pointsForInvites);
                        Preferences.getInstance(getApplicationContext())
                                .setPointsMonth(pointsMonth + pointsForInvites);
                        pointsMonth = pointsMonth + pointsForInvites;

                        String toastString = null;

                        // Picks one of three wordings by count: exactly 1, then 2 to 4, then 5 or
                        // more. Three invites, for example, use the middle form.
                        if (numberOfInvites == 1) {

                            toastString = "Wysłałeś/aś " + numberOfInvites
                                    + " zaproszenie. Otrzymujesz "
                                    + pointsForInvites + " punktów.";
                        } else if (numberOfInvites > 1 && numberOfInvites < 5) {

                            toastString = "Wysłałeś/aś " + numberOfInvites
                                    + " zaproszenia. Otrzymujesz "
                                    + pointsForInvites + " punktów.";
                        } else if (numberOfInvites >= 5) {

                            toastString = "Wysłałeś/aś " + numberOfInvites
                                    + " zaproszeń. Otrzymujesz "
                                    + pointsForInvites + " punktów.";

                        }

                        Toast.makeText(GoogleShareActivity.this, toastString,
                                Toast.LENGTH_LONG).show();
                        numberOfInvites = 0;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError() {


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goolge_invite_list);
        pbDownloadProgress = (ProgressBar) findViewById(R.id.pbDownloadProgress);

        new GetContactsTask(GoogleShareActivity.this).execute();
        preferences = Preferences.getInstance(this);
        send = (Button) findViewById(R.id.Send);
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_udział_w_Google");
                // With nothing ticked, Send does nothing.
                if (seletedItems.size() > 0) {
                    sentmailIds = new String[seletedItems.size()];
                    for (int i = 0; i < seletedItems.size(); i++) {

                        // Turns each selected position into an address in tick order. A selection
                        // of 2 then 0 yields the third and then the first address of the sorted
                        // list.
                        sentmailIds[i] = EmailIdsList.get(seletedItems.get(i));
                    }
                    // An ACTION_SENDTO intent with a bare mailto URI is offered to email apps. The
                    // recipients are passed separately through EXTRA_EMAIL.
                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "", null));
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            Mail_sub);

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            sentmailIds);

                    StringBuilder mailBody = new StringBuilder();
                    mailBody.append("Cześć, ").append("\n \n");
                    mailBody.append("Właśnie pobrałem aplikację Garvera na swojego smarfona. \n \n");
                    mailBody.append("To porównywarka cen paliwa na smartfony, dzięki której znajdziesz najbliższą stację oraz oszczędzisz na paliwie! \n \n");
                    mailBody.append("Aplikacja Garvera jest dostępna dla iPhone'a, Androida oraz w wersji webowej. Nie musisz się rejestrować. Wystarczy ściągnąć aplikację i od razu oszczędzasz na tankowaniu \n \n");
                    mailBody.append("Pobierz Garvera z http://www.fuelapp.example/, dołącz do tysięcy użytkowników i pożegnaj się z drogim paliwem.");


                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            mailBody.toString());
                    // The result of this chooser, under request code 101, lands in
                    // onActivityResult.
                    startActivityForResult(Intent.createChooser(emailIntent, "Wyślij e-mail..."), 101);


                }
            }
        });
        ImageButton ibBackShare = (ImageButton) findViewById(R.id.ibBackShare);
        ibBackShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The invite count is the selection size when the chooser returns. requestCode and
        // resultCode are not consulted.
        numberOfInvites = seletedItems.size();

        // With a share token, the count goes to the server and points are credited in
        // asyncTaskListener. Without one, only the invite flag is set and a plain confirmation
        // toast is shown.
        if (Config.Auth_Token_Share != null) {
            // The query carries the selection size as "number" and the share token as "token".
            String url = "https://api.fuelapp.example/api/user/facebook_invites" + "?number="
                    + seletedItems.size() + "&token="
                    + Config.Auth_Token_Share;
            new PointsUploadTask(GoogleShareActivity.this, asyncTaskListener)
                    .execute(url);
            preferences.setinvite(true);

        } else {
            preferences.setinvite(true);
            Toast.makeText(getApplicationContext(), "Wiadomosc zostala wyslana.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Builds a signpost consumer from fixed consumer credentials plus the user token and secret
     * stored under "oauth_token" and "oauth_token_secret".
     */
    private OAuthConsumer getConsumer(SharedPreferences prefs) {
        String token = prefs.getString("oauth_token", "");
        String secret = prefs.getString("oauth_token_secret", "");

        OAuthConsumer consumer = new CommonsHttpOAuthConsumer("anonymous",
                "anonymous");
        consumer.setTokenWithSecret(token, secret);

        return consumer;
    }

    /**
     * Signs and runs a GET, then returns the whole body as one string with line breaks removed.
     * Any network or I/O failure propagates to the caller; the client is shut down either way.
     */
    @SuppressWarnings("deprecation")
    private String makeSecuredReq(String url, OAuthConsumer consumer)
            throws Exception {

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);

        Log.i("garvera", "Requesting URL : " + url);

        // Signing has to happen before execute, because it adds the OAuth authorization to this
        // request object.
        consumer.sign(request);

        try {
            HttpResponse response = httpclient.execute(request);
            Log.i("garvera", "Statusline : " + response.getStatusLine());

            InputStream data = response.getEntity().getContent();

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(data));

            StringBuilder responseBuilder = new StringBuilder();
            String responeLine;
            while ((responeLine = bufferedReader.readLine()) != null) {
                responseBuilder.append(responeLine);
            }

            Log.i("garvera", "Response : " + responseBuilder.length() + " chars");

            return responseBuilder.toString();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

    }


    public class GetContactsTask extends AsyncTask<String, Long, String> {

        private Context context;
        /**
         * Stays "" when no request is made or when the request throws. onPostExecute then fails to
         * parse it and shows the download error.
         */
        String jsonOutput = "";

        public GetContactsTask(Context c) {
            context = c;
        }

        @Override
        protected String doInBackground(String... params) {

            // Without ShareingActivity.prefs, no request is made and "" is returned. Parsing ""
            // then fails in onPostExecute, which is logged and shown, and the list stays empty.
            if (ShareingActivity.prefs != null) {
                try {

                    jsonOutput = makeSecuredReq(
                            "https://www.google.com/m8/feeds/contacts/default/full?max-results=5000&alt=json",
                            getConsumer(ShareingActivity.prefs));
                } catch (Exception e) {
                    // A failed request is only printed here, so the "" result follows the same
                    // error path as a missing prefs object.
                    e.printStackTrace();
                }

            }


            return jsonOutput;
        }

        @Override
        protected void onPostExecute(String jsonOutput) {
            super.onPostExecute(jsonOutput);
            // The spinner is hidden before parsing, so it disappears on failure too.
            pbDownloadProgress.setVisibility(View.GONE);

            try {

                JSONObject feedObject = new JSONObject(jsonOutput);

                // Expects the feed's "feed" object holding an "entry" array. If either is missing,
                // the exception is caught below.
                JSONObject contactsOb = (JSONObject) feedObject.get("feed");

                JSONArray contactsArray = contactsOb.getJSONArray("entry");


                for (int i = 0; i < contactsArray.length(); i++) {
                    JSONObject jsonObj = contactsArray.getJSONObject(i);
                    // Entries without "gd$email" are skipped, and for the rest only the first
                    // address in that array is listed.
                    if (jsonObj.has("gd$email")) {

                        JSONArray emailAddresses = jsonObj.getJSONArray(
                                "gd$email");
                        JSONObject emailAddressObject = emailAddresses.getJSONObject(0);

                        if (emailAddressObject.getString("address") != null) {
                            EmailIdsList.add(emailAddressObject.getString("address"));
                        }
                    }

                }

                // The adapter sorts EmailIdsList in place, so rows and the positions stored later
                // follow the sorted order.
                setListAdapter(new GoogleInviteAdapater(
                        GoogleShareActivity.this, EmailIdsList));


            } catch (Exception e) {
                // Any parse failure lands here and no adapter is set. Addresses added before the
                // failure remain in EmailIdsList.
                Log.e("garvera", "Error executing request", e);
                Toast.makeText(GoogleShareActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the spinner shows while contacts
            // load.
            pbDownloadProgress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {

        TextView googleContactName;
        CheckBox cbInvite;

    }

    public class GoogleInviteAdapater extends ArrayAdapter<String> {
        private Context context;
        /**
         * Shadows the activity's list but is assigned that same list object in the constructor.
         */
        private ArrayList<String> EmailIdsList = new ArrayList<String>();
        int indexOf = 0;

        public GoogleInviteAdapater(Context context,
                                    ArrayList<String> referersContactList) {
            super(context, R.layout.google_share_view, referersContactList);
            this.context = context;
            this.EmailIdsList = referersContactList;
            // Sorts case-insensitively, in place, on the list shared with the activity. Send
            // therefore resolves positions against this order.
            Collections.sort(EmailIdsList, String.CASE_INSENSITIVE_ORDER);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            View rowView = convertView;
            ViewHolder viewHolder = null;
            // Inflates and sets the font only for a new row. A recycled row reuses its cached
            // holder.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.google_share_view, parent,
                        false);

                viewHolder = new ViewHolder();
                viewHolder.googleContactName = (TextView) rowView
                        .findViewById(R.id.googleContactName);
                viewHolder.googleContactName.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT
                        .getTypeface(GoogleShareActivity.this));
                viewHolder.cbInvite = (CheckBox) rowView
                        .findViewById(R.id.cbInvite);
                rowView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) rowView.getTag();
            }

            viewHolder.googleContactName.setText(EmailIdsList.get(position));
            // The listener is replaced on every bind so it captures this row's position rather
            // than that of the row the view showed before. A tap adds the position if absent and
            // removes it otherwise.
            viewHolder.cbInvite.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!seletedItems.contains(position))
                        seletedItems.add(position);

                    else if (seletedItems.contains(position)) {

                        seletedItems.remove(Integer.valueOf(position));
                    }

                }
            });

            // A recycled view keeps the previous row's tick, so the state is always set again from
            // seletedItems.
            if (seletedItems.contains(position))
                viewHolder.cbInvite.setChecked(true);
            else
                viewHolder.cbInvite.setChecked(false);

            return rowView;

        }

    }
}
