package pl.garvera.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.sromku.simple.fb.SimpleFacebook;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pl.garvera.R;
import pl.garvera.utils.Preferences;
import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class ShareingActivityTest {

	private static final String EMAIL = "kierowca@mail.example";

	/** From the start to the share hub, opened from the dashboard as the invite dialog opens it. */
	private Activity shareHub(boolean facebookLogin) {
		Host.prepare();
		StandIn.reset();
		Session.setActiveSession(null);
		if (!facebookLogin) {
			Preferences.getInstance(RuntimeEnvironment.getApplication()).setAuthToken(StandIn.token(EMAIL), "NormalLogin");
		}
		final Activity splash = Host.launch();
		if (facebookLogin) {
			splash.findViewById(R.id.btnFbLogin).performClick();
			// The Facebook login completes off the click, so the next activity is started only
			// some time later.
			assertTrue(Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
		}
		Activity dashboard = Host.next(splash);
		dashboard.startActivity(new Intent(dashboard, ShareingActivity.class));
		return Host.next(dashboard);
	}

	@Test
	public void facebookInviteStoresThePointsOfTheReply() {
		final Activity share = shareHub(true);
		// Three invited friends; the toast expects 15 points for them, 5 each.
		SimpleFacebook.invitedFriends = Arrays.asList("f1", "f2", "f3");
		int stored = Preferences.getInstance(share).getPoints();
		share.findViewById(R.id.layoutfacebook_invite).performClick();
		// Points are read before the click, and the stored total must rise by exactly 15.
		assertTrue(Host.waitFor(() -> Preferences.getInstance(share).getPoints() == stored + 15));
		assertEquals("Wysłałeś/aś 3 zaproszenia. Otrzymujesz 15 punktów.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPostCreditsTheShare() {
		Activity share = shareHub(false);
		int before = StandIn.points(EMAIL);
		share.findViewById(R.id.layoutfbPost).performClick();
		// The post starts the SDK share dialog for a result; the OK result below stands for a
		// completed share.
		Intent dialog = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(FacebookDialog.ACTION_SHARE_DIALOG, dialog.getAction());
		shadowOf(share).receiveResult(dialog, Activity.RESULT_OK, new Intent());
		assertTrue(Host.waitFor(() -> StandIn.points(EMAIL) == before + 10));
	}

	@Test
	public void facebookPostSharesAfterACancelledInviteLogin() {
		Activity share = shareHub(false);
		// The next Facebook login is cancelled, so the invite does not go through; the post must
		// still start the share dialog.
		Session.cancelNextLogin = true;
		share.findViewById(R.id.layoutfacebook_invite).performClick();
		share.findViewById(R.id.layoutfbPost).performClick();
		Intent dialog = shadowOf(share).getNextStartedActivity();
		// A null intent yields a null action, so a missing start fails the assertion instead of
		// throwing.
		assertEquals(FacebookDialog.ACTION_SHARE_DIALOG, dialog == null ? null : dialog.getAction());
	}

	@Test
	public void googleInviteMailsTheChosenContactsAndStoresThePoints() throws Exception {
		Activity share = shareHub(false);
		// RequestTokenActivity is built directly from the started intent so that newIntent can be
		// called on its controller.
		share.findViewById(R.id.layoutgoogleShare).performClick();
		ActivityController<RequestTokenActivity> request = Robolectric.buildActivity(RequestTokenActivity.class,
				shadowOf(share).getNextStartedActivity()).setup();
		assertTrue(Host.waitFor(() -> shadowOf(request.get()).peekNextStartedActivity() != null));
		// The browser: the user allows access and Google redirects to the callback.
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(request.get()).getNextStartedActivity()
				.getDataString()).openConnection();
		// Redirects are not followed, so the 302's Location header, the callback URL, can be
		// handed back as a VIEW intent.
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		request.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
		assertTrue(Host.waitFor(() -> shadowOf(request.get()).peekNextStartedActivity() != null));

		final GoogleShareActivity google = (GoogleShareActivity) Host.next(request.get());
		ListView list = google.getListView();
		assertTrue(Host.waitFor(() -> list.getAdapter() != null));
		// populateItems lays out the rows so getChildAt can find them.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		// No contact address may appear in the log.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("anna.nowak@mail.example")));
		// Rows 0 and 2 are ticked, and their addresses must be the mail's recipients in that
		// order.
		list.getChildAt(0).findViewById(R.id.cbInvite).performClick();
		list.getChildAt(2).findViewById(R.id.cbInvite).performClick();
		google.findViewById(R.id.Send).performClick();
		// The mail intent travels inside a chooser started for a result.
		Intent chooser = shadowOf(google).getNextStartedActivityForResult().intent;
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertArrayEquals(new String[] { "anna.nowak@mail.example", "jan.kowalski@mail.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		int before = StandIn.points(EMAIL), stored = Preferences.getInstance(google).getPoints();
		// An OK result must add 10 points both on the server and in Preferences.
		shadowOf(google).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(Host.waitFor(() -> StandIn.points(EMAIL) == before + 10 && Preferences.getInstance(google).getPoints() == stored + 10));
	}

	@Test
	public void smsShareSendsTheInviteText() {
		Activity share = shareHub(false);
		share.findViewById(R.id.layoutsmsShare).performClick();
		Activity sms = Host.next(share);
		// The send intent must use the smsto scheme and carry the invite text with the app's link.
		sms.findViewById(R.id.Send).performClick();
		Intent send = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("smsto", send.getData().getScheme());
		assertTrue(send.getStringExtra("sms_body").contains(sms.getString(R.string.facebook_link)));
	}
}
