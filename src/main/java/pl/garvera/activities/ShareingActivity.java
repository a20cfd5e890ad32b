/*
 * Shows a share screen whose rows send the user to a Facebook invite, a Facebook feed post, a
 * Google share screen or an SMS share screen, logging a Flurry event on each tap. Both Facebook
 * rows need an open session: when there isn't one, the row opens a read session and records in
 * isInvite which action SessionStatusCallback should resume once login succeeds. A completed
 * invite either uploads the invite count through PointsUploadTask or just shows a toast.
 * asyncTaskListener then adds the returned points to the stored totals, using numberOfInvites left
 * behind by onInviteListener. A nested adapter lists contacts with checkboxes whose checked
 * positions live in the activity-level seletedItems list.
 */
package pl.garvera.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.asynctasks.PointsUploadTask;
import pl.garvera.fragments.dialogs.AsyncTaskListener;
import pl.garvera.utils.Preferences;
import pl.garvera.utils.Utils;

public class ShareingActivity extends AbstractActivity {
    ImageView ibBackShare;
    LinearLayout layoutfbPost, layoutsmsShare;
    LinearLayout layoutgoogleShare,layoutfacebook_invite,layoutfbMessenger;
    TextView fb, googleShare,TitleShare,facebook_invite,smsShare,fbMessenger;
    /**
     * Default shared preferences, assigned in onCreate and read by isOAuthSuccessful for the
     * stored OAuth token pair.
     */
    public static SharedPreferences prefs;

    String token;
    ArrayList<String> namelist = new ArrayList<String>();
    ArrayList<String> numberlist = new ArrayList<String>();
    /**
     * Positions checked in GoogleInviteAdapater, kept by the activity so the checks survive as row
     * views are recycled.
     */
    final ArrayList<Integer> seletedItems = new ArrayList<Integer>();
    private SimpleFacebook mSimpleFacebook;
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Friend count from the last completed invite; asyncTaskListener reads it to word its toast
     * and resets it to 0 afterwards.
     */
    int numberOfInvites;
    /**
     * Tells SessionStatusCallback what to do after a login started from a row: true sends an
     * invite, false posts to the feed.
     */
    boolean isInvite;

    Preferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharing_view);

        // Copies the auth token into the shared Config field so code outside this activity can
        // read it.
        Config.Auth_Token_Share= getAuthToken();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = Preferences.getInstance(ShareingActivity.this);

        ibBackShare = (ImageView) findViewById(R.id.ibBackShare);

        setTypeFace();
        // The SimpleFacebook instance is fetched after the layout is set and is used by both the
        // invite row and the session callback.
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        ibBackShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });


        //FBInvite


        layoutfacebook_invite = (LinearLayout) findViewById(R.id.layoutfacebook_invite);
        layoutfacebook_invite .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FlurryAgent.logEvent("event_fb_zaprosić");

                Session session = Session.getActiveSession();
                // A session that is neither opened nor closed has not been logged in yet, so login
                // is started and the invite is sent later from the callback. Otherwise the invite
                // dialog opens at once.
                if (!session.isOpened() && !session.isClosed()) {
                    isInvite = true;
                    session.openForRead(new Session.OpenRequest(ShareingActivity.this).setPermissions(Arrays.asList("basic_info", "email")).setCallback(statusCallback));
                } else {
                    mSimpleFacebook.invite("I invite you to use this app", onInviteListener, "secret data");
                }
            }
        });




        layoutfbPost = (LinearLayout) findViewById(R.id.layoutfbPost);
        layoutfbPost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FlurryAgent.logEvent("event_fb_postu");

                JSONObject numberofInvites = new JSONObject();
                try {
                    numberofInvites.put("number", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Session session = Session.getActiveSession();
                // This has the same session check as the invite row, but isInvite is cleared, so
                // after login the callback shares to the feed even if the invite row was tapped
                // earlier.
                if (!session.isOpened() && !session.isClosed()) {
                    isInvite = false;
                    session.openForRead(new Session.OpenRequest(ShareingActivity.this).setPermissions(Arrays.asList("basic_info", "email")).setCallback(statusCallback));
                } else {
                    shareGarveraOnFacebook();
                }

            }
        });


        layoutgoogleShare = (LinearLayout) findViewById(R.id.layoutgoogleShare);
        layoutgoogleShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_udział_w_Google");
                // Only a stored token and secret pair counts as authorized; without one the user
                // is sent to RequestTokenActivity to obtain it first.
                if (isOAuthSuccessful()) {
                    startActivity(new Intent(ShareingActivity.this, GoogleShareActivity.class));
                } else {
                    startActivity(new Intent().setClass(v.getContext(), RequestTokenActivity.class));
                }
            }
        });


        layoutsmsShare = (LinearLayout) findViewById(R.id.layoutsmsShare);
        layoutsmsShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("event_akcja_sms");
                // SMS sharing only opens on screens under 6 inches diagonal; on larger screens the
                // tap only logs the event. If tabletSize fails it returns 0, so the SMS screen
                // still opens.
                if (tabletSize() < 6) {
                    sentSms();
                }
            }
        });

    }

    public void sentSms() {
        startActivity(new Intent(ShareingActivity.this, SmsShareActivity.class));
    }

    /**
     * The TextViews here are locals that shadow the same-named fields, so those fields are never
     * assigned by this method.
     */
    private void setTypeFace() {
        TextView TitleShare = (TextView) findViewById(R.id.TitleShare);
        TitleShare.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

        TextView facebook_invite = (TextView) findViewById(R.id.facebook_invite);
        facebook_invite.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

        TextView fbMessenger = (TextView) findViewById(R.id.fbMessenger);
        fbMessenger.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));


        TextView googleShare = (TextView) findViewById(R.id.googleShare);
        googleShare.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

        TextView smsShare = (TextView) findViewById(R.id.smsShare);
        smsShare.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

        TextView fb = (TextView) findViewById(R.id.fb);
        fb.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT.getTypeface(this));

    }


    /**
     * Uses the native share dialog when the installed Facebook app supports it, and otherwise
     * falls back to a web feed dialog tied to the active session. Only the web path sends a
     * picture and reports its result here.
     */
    public void shareGarveraOnFacebook() {
        if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(ShareingActivity.this).setName(getString(R.string.facebook_name)).setDescription(getString(R.string.facebook_description)).setLink(getString(R.string.facebook_link)).build();
            // The pending native dialog call is registered with uiHelper, taken from the base
            // class, so its result can be matched to this dialog later.
            uiHelper.trackPendingDialogCall(shareDialog.present());

        } else {
            Bundle params = new Bundle();
            params.putString("name", getString(R.string.facebook_name));
            params.putString("description", getString(R.string.facebook_description));
            params.putString("link", getString(R.string.facebook_link));
            params.putString("picture", getString(R.string.facebook_image_garvera));

            WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(ShareingActivity.this, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // A successful web post shows a toast and sets the invite flag only when a
                    // post_id comes back. If it doesn't, only the Flurry event is logged. A user
                    // cancel stays silent, and any other error shows the failure toast.
                    if (error == null) {
                        FlurryAgent.logEvent("event_profil_fb_sukces");

                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            Toast.makeText(ShareingActivity.this.getApplicationContext(), "Status został opublikowany.", Toast.LENGTH_LONG).show();
                            preferences.setinvite(true);
                        }
                    } else if (!(error instanceof FacebookOperationCanceledException)) {
                        Toast.makeText(ShareingActivity.this, R.string.facebook_share_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }).build();
            feedDialog.show();
        }
    }

    /**
     * Returns the same callback instance passed to openForRead in this class.
     */
    @Override
    protected Session.StatusCallback getSessionStatusCallback() {
        return statusCallback;
    }


    /**
     * Resumes the action that triggered a login once the session opens, choosing invite or feed
     * post from isInvite.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.getPermissions() != null) {
                for (String permission : session.getPermissions()) {
                }
            }

            if (session.isOpened()) {
                Preferences.getInstance(ShareingActivity.this).setShareAuth(true);
                if (isInvite) {
                    mSimpleFacebook.invite("I invite you to use this app", onInviteListener, "secret data");
                } else {
                    shareGarveraOnFacebook();
                }
            } else if (exception != null && exception instanceof FacebookOperationCanceledException) {
                // After a cancelled login the old session is closed and its token cleared, and a
                // fresh session becomes active. The next tap then finds a session that is neither
                // opened nor closed and starts login again.
                session.closeAndClearTokenInformation();
                Session newSession = new Session(ShareingActivity.this);
                Session.setActiveSession(newSession);
            }
        }
    }

    final OnInviteListener onInviteListener = new OnInviteListener() {
        @Override
        public void onComplete(List<String> invitedFriends, String requestId) {
            // The count is stored for asyncTaskListener, which runs after the upload finishes and
            // needs it to word its message.
            numberOfInvites = invitedFriends.size();

            // The points upload runs only when the share-login flag is off and an auth token
            // exists. Its URL carries the invite count and the token. In every other case a toast
            // appears. Both paths set the invite flag.
            if (!Preferences.getInstance(ShareingActivity.this).isShareLogin() && getAuthToken() != null) {
                String points_url = "https://points.sharing.example/api/user/facebook_invites?number=" + invitedFriends.size() + "&token=" + getAuthToken();
                new PointsUploadTask(ShareingActivity.this, asyncTaskListener).execute(points_url);
                preferences.setinvite(true);
            } else {
                Toast.makeText(getApplicationContext(), "Wiadomosc zostala wyslana.", Toast.LENGTH_SHORT).show();
                preferences.setinvite(true);

            }
        }


        @Override
        public void onFail(String reason) {
        }

        @Override
        public void onException(Throwable throwable) {
        }

        @Override
        public void onCancel() {
        }
    };

    private OnLoginListener mOnLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
        }

        @Override
        public void onException(Throwable throwable) {
        }

        @Override
        public void onThinking() {
        }

        @Override
        public void onLogin() {
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
        }

    };

    /**
     * Returns the diagonal in inches from the pixel sizes divided by the physical dpi. For
     * example, 1080×1920 pixels at 480 dpi gives 2.25 and 4.0 inches, so the result is sqrt(5.0625
     * + 16) ≈ 4.59.
     */
    public double tabletSize() {
        double size = 0;
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
        } catch (Throwable t) {


        }
        return size;
    }

    /**
     * Caches a row's views in its tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView googleContactName;
        CheckBox cbInvite;

    }

    public class GoogleInviteAdapater extends ArrayAdapter<String> {

        private Context context;
        private ArrayList<String> EmailIdsList = new ArrayList<String>();
        int indexOf = 0;

        /**
         * Sorts the given list in place, case-insensitively. It is the same list handed to super,
         * so the rows show in sorted order and the caller's list is reordered too.
         */
        public GoogleInviteAdapater(Context context,
                                    ArrayList<String> referersContactList) {
            super(context, R.layout.google_share_view, referersContactList);

            this.context = context;
            EmailIdsList = referersContactList;
            Collections.sort(EmailIdsList, String.CASE_INSENSITIVE_ORDER);

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder viewHolder;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.google_share_view, parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.googleContactName = (TextView) rowView
                        .findViewById(R.id.googleContactName);
                viewHolder.googleContactName.setTypeface(Utils.Fonts.OPEN_SANS_LIGHT
                        .getTypeface(ShareingActivity.this));
                viewHolder.cbInvite = (CheckBox) rowView
                        .findViewById(R.id.cbInvite);
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            viewHolder.googleContactName.setText(EmailIdsList.get(position));
            // The listener is set again on every bind because a recycled row must toggle its new
            // position, not the one captured when the view was first made.
            viewHolder.cbInvite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!seletedItems.contains(position)) {
                        seletedItems.add(position);
                    } else if (seletedItems.contains(position)) {
                        // The cast to Integer makes this remove the position by value instead of
                        // treating it as an index into the list.
                        seletedItems.remove((Integer) position);
                    }
                }
            });
            // The checked state is reset from seletedItems on every bind, so a recycled checkbox
            // does not keep the previous row's check.
            if (seletedItems.contains(position)) {
                viewHolder.cbInvite.setChecked(true);
            } else {
                viewHolder.cbInvite.setChecked(false);
            }


            return rowView;
        }

    }

    /**
     * As a side effect, stores the token it reads in the token field.
     */
    private boolean isOAuthSuccessful() {
        token = prefs.getString("oauth_token", null);
        String secret = prefs.getString("oauth_token_secret", null);
        if ((token != null) && (secret != null))
            return true;
        else
            return false;
    }

    private AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
        @Override
        public void onError() {

        }

        @Override
        public void onSucess(Object params) {


            // Both totals are read before parsing so the award can be added to each. For example,
            // 100 total and 20 monthly with 15 awarded points become 115 and 35.
            int points = Preferences.getInstance(getApplicationContext()).getPoints();
            int pointsMonth = Preferences.getInstance(getApplicationContext()).getPointsMonth();


            JSONObject object;
            try {
                object = new JSONObject(params.toString());

                // Points are credited only when the response has success set to true. The award is
                // read from data.points.
                if (object.has("success") && object.optBoolean("success")) {
                    int pointsForInvites = object.optJSONObject("data").optInt("points");
                    Preferences.getInstance(getApplicationContext()).setPoints(points + pointsForInvites);
                    Preferences.getInstance(getApplicationContext()).setPointsMonth(pointsMonth + pointsForInvites);
                    pointsMonth = pointsMonth + pointsForInvites;
                    String message = null;

                    // Picks one of three wordings by invite count: exactly 1, 2 to 4, or 5 and
                    // more. A count of 0 matches no branch.
                    if (numberOfInvites == 1) {
                        message = "Wysłałeś/aś " + numberOfInvites + " zaproszenie. Otrzymujesz " + pointsForInvites + " punktów.";
                    } else if (numberOfInvites > 1 && numberOfInvites < 5) {
                        message = "Wysłałeś/aś " + numberOfInvites + " zaproszenia. Otrzymujesz " + pointsForInvites + " punktów.";
                    } else if (numberOfInvites >= 5) {
                        message = "Wysłałeś/aś " + numberOfInvites + " zaproszeń. Otrzymujesz " + pointsForInvites + " punktów.";
                    }

                    Toast.makeText(ShareingActivity.this, message, Toast.LENGTH_LONG).show();
                    // The count is cleared so the next upload result is not worded with a stale
                    // invite number.
                    numberOfInvites = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };
}
