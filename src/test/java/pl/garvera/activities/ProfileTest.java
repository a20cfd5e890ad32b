/*
 * Tests the profile panel that the dashboard's More button opens, plus the ranking and about
 * screens reached from it. openProfile stores a token for the given e-mail and session, or none,
 * and turns off first boot and first register. It then goes from the splash to the dashboard,
 * tapping continue only when no e-mail is given. Ranking rows are read as position, name and
 * points joined by spaces. The tests check the all-time list, the thirty-day list, and a
 * thirty-day answer that arrives after the user has switched back.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.garvera.R;
import pl.garvera.utils.Preferences;
import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class ProfileTest {

	static final String EMAIL = "kierowca@mail.example";

	/** From the start to the dashboard's profile (the More button); logged in with the given session when email is given. */
	static FragmentActivity openProfile(String email, String session) {
		Host.prepare();
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		preferences.setAuthToken(email == null ? null : StandIn.token(email), session);
		preferences.setFirstBoot(false);
		preferences.setFirstRegister(false);
		Activity splash = Host.launch();
		if (email == null) {
			splash.findViewById(R.id.btnContinue).performClick();
		}
		FragmentActivity dashboard = (FragmentActivity) Host.next(splash);
		// A fix is delivered so that the dashboard has a position before the profile is opened.
		Host.deliverLocation(Host.LATITUDE, Host.LONGITUDE);
		dashboard.findViewById(R.id.ibMore).performClick();
		return dashboard;
	}

	@Test
	public void profileShowsTheServersNickAndPoints() {
		final FragmentActivity dashboard = openProfile(EMAIL, "NormalLogin");
		final int points = StandIn.points(EMAIL);
		// The points line is polled until it shows the user's points as formatted by
		// profile_points.
		assertTrue(Host.waitFor(() -> Host.screen(dashboard).contains(dashboard.getString(R.string.profile_points, points))));
		assertEquals("Kierowca", ((TextView) dashboard.findViewById(R.id.tvNick)).getText().toString());
		assertEquals(points, Preferences.getInstance(dashboard).getPoints());
		assertTrue(dashboard.findViewById(R.id.rlLogout).isShown());
		assertFalse(dashboard.findViewById(R.id.rlLogin).isShown());
		// A logged-in profile shows logout and hides login, and the tab bar still has four tabs.
		assertEquals(4, ((TabHost) dashboard.findViewById(R.id.tabHost)).getTabWidget().getTabCount());
		// A second tap on More closes the panel. After it is reopened, a back press sent as a key
		// down and a key up closes it too.
		dashboard.findViewById(R.id.ibMore).performClick();
		assertFalse(dashboard.findViewById(R.id.tvNick).isShown());
		dashboard.findViewById(R.id.ibMore).performClick();
		dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(dashboard.findViewById(R.id.tvNick).isShown());
		dashboard.findViewById(R.id.ibMore).performClick();

		// Sharing opens the invite dialog, and its invite button must start ShareingActivity.
		dashboard.findViewById(R.id.rlShareFB).performClick();
		Host.settle();
		DialogFragment invite = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("INVITE_DIALOG_TAG");
		invite.getDialog().findViewById(R.id.invite).performClick();
		assertEquals(ShareingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void rankingShowsAllTimeAndThirtyDaysPoints() {
		final Activity ranking = openRanking();
		final ListView list = (ListView) ranking.findViewById(R.id.lvRating);
		// The all-time list first shows position 1 with 420 points.
		assertEquals("1 Kierowca 420", row(list, 0));
		ranking.findViewById(R.id.llDoubleFilterRight).performClick();
		// The right filter loads the thirty-day list, which has two users.
		assertTrue(Host.waitFor(() -> list.getCount() == 2));
		assertEquals("1 Tankowiec 90", row(list, 0));
		assertEquals("2 Kierowca 35", row(list, 1));
	}

	@Test
	public void aThirtyDaysRankingArrivingLateStaysOffTheAllTimeFilter() {
		final Activity ranking = openRanking();
		final ListView list = (ListView) ranking.findViewById(R.id.lvRating);
		// Switching to thirty days and straight back leaves that request running. Once users30Days
		// arrives, the all-time rows on screen must be unchanged.
		ranking.findViewById(R.id.llDoubleFilterRight).performClick();
		ranking.findViewById(R.id.llDoubleFilterLeft).performClick();
		assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(ranking, "users30Days") != null));
		assertEquals("1 Kierowca 420", row(list, 0));
	}

	/** Opens the ranking from the profile and waits for its all-time list of the three seeded users. */
	private static Activity openRanking() {
		// No login is needed to reach the ranking.
		Activity dashboard = openProfile(null, null);
		dashboard.findViewById(R.id.rlRanking).performClick();
		Activity ranking = Host.next(dashboard);
		assertTrue(Host.waitFor(() -> ((ListView) ranking.findViewById(R.id.lvRating)).getCount() == 3));
		return ranking;
	}

	private static String row(ListView list, int position) {
		// Each row is built with the adapter's getView, so any position can be read: position 1 of
		// the thirty-day list gives "2", a name and "35".
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tvRatingPosition)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tvRatingUserName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tvRatingPoints)).getText();
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackOpensTheMail() {
		FragmentActivity dashboard = openProfile(null, null);
		assertTrue(dashboard.findViewById(R.id.rlLogin).isShown());
		assertFalse(dashboard.findViewById(R.id.rlLogout).isShown());

		dashboard.findViewById(R.id.rlAbout).performClick();
		Host.settle();
		DialogFragment about = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("ABOUT_DIALOG_TAG");
		// The about dialog must show 1.1 as the version.
		assertEquals("1.1", ((TextView) about.getDialog().findViewById(R.id.tvAppInfoVersionValue)).getText().toString());

		dashboard.findViewById(R.id.rlFeedback).performClick();
		// The started intent carries the mail in EXTRA_INTENT, as a chooser does. Its send action,
		// first recipient and subject are then checked.
		Intent mail = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@garvera.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(dashboard.getString(R.string.feedback_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Without a login, the profile's login row must lead back to the splash.
		dashboard.findViewById(R.id.rlLogin).performClick();
		assertTrue(Host.next(dashboard) instanceof SplashActivity);
	}
}
