/*
 * Tests the account screens end to end: email login, registration from the first-boot dialog,
 * password reset and change, user-name change, and Facebook and Google login and logout. Most
 * tests start from splash(), which calls Host.prepare and sets the first-boot flag before
 * launching. Others start from ProfileTest.openProfile. Tests move between screens with open and
 * Host.next, click follows each tap with Host.settle, and assertToast polls for an expected toast
 * instead of reading it once. Several tests end with LoggedIn.assertOnlyHttps.
 */
package pl.garvera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.garvera.Config;
import pl.garvera.R;
import pl.garvera.utils.Preferences;
import standin.Host;
import standin.StandIn;

@RunWith(Host.Runner.class)
public class AccountsTest {

	/**
	 * Three sign-in attempts on one form: empty fields, then a wrong password giving
	 * garvera_login_failed, then the right one, which finishes login and records a NormalLogin
	 * session.
	 */
	@Test
	public void emailLoginChecksFieldsAndPasswordThenOpensDashboard() {
		Activity splash = splash(false);
		Activity login = open(splash, R.id.login);
		click(login, R.id.signin);
		// Read directly rather than through assertToast, so this toast must already be the latest
		// one once click has settled.
		assertEquals("Wszystkie pola są obowiązkowe", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "kierowca@mail.example");
		type(login, R.id.password, "Kierowca2");
		click(login, R.id.signin);
		assertToast(login.getString(R.string.garvera_login_failed));
		type(login, R.id.password, "Kierowca1");
		click(login, R.id.signin);
		assertTrue(Host.waitFor(login::isFinishing));
		Host.back(splash, login);
		// Once login has finished and control is back on the splash, the splash's next activity
		// must be the dashboard.
		assertTrue(Host.next(splash) instanceof DashboardActivity);
		assertEquals("NormalLogin", prefs().getUserSession());
		LoggedIn.assertOnlyHttps();
	}

	/**
	 * Three sign-ups on the same form: a weak password, then a taken email, then a free one.
	 * StandIn.points giving -1 for the new address shows that the refused attempts created no
	 * account, and after the third it is at least 0.
	 */
	@Test
	public void registrationFromFirstBootDialogRefusesWeakPasswordAndTakenEmail() {
		Activity registration = bootDialogChoice(R.id.login);
		type(registration, R.id.username, "Nowy");
		type(registration, R.id.email, "nowy@mail.example");
		type(registration, R.id.password, "slabe");
		type(registration, R.id.confirmpassword, "slabe");
		click(registration, R.id.signup);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Twoje hasło musi"));
		type(registration, R.id.email, "kierowca@mail.example");
		type(registration, R.id.password, "Mocne123");
		type(registration, R.id.confirmpassword, "Mocne123");
		click(registration, R.id.signup);
		assertToast("Użytkownik o podanym adresie e-mail już istnieje.");
		// Checked between the attempts, so a refused sign-up that still created the account fails
		// here and not later.
		assertEquals(-1, StandIn.points("nowy@mail.example"));
		type(registration, R.id.email, "nowy@mail.example");
		click(registration, R.id.signup);
		assertToast("Aby logować się adresem e-mail sprawdź pocztę i potwierdź adres.");
		assertTrue(registration.isFinishing());
		assertTrue(StandIn.points("nowy@mail.example") >= 0);
		LoggedIn.assertOnlyHttps();
	}

	/**
	 * The unknown address gets an error toast and the form stays open; the known one finishes the
	 * activity, and StandIn.mail must then hold a message for it.
	 */
	@Test
	public void passwordResetTellsUnknownFromKnownEmail() {
		Activity forget = open(open(splash(false), R.id.login), R.id.forgetPassword);
		type(forget, R.id.username, "nikt@mail.example");
		click(forget, R.id.change);
		assertToast("Podano nieprawidłowy adres e-mail.");
		type(forget, R.id.username, "tankowiec@mail.example");
		click(forget, R.id.change);
		assertToast("Hasło zostało wysłane do Ciebie.");
		assertTrue(forget.isFinishing());
		assertNotNull(StandIn.mail("tankowiec@mail.example"));
	}

	/**
	 * A wrong old password first, then the right one. The new password fields keep their text
	 * because type only replaces the field it is given.
	 */
	@Test
	public void passwordChangeFromSettingsNeedsTheOldPassword() {
		Activity settings = open(ProfileTest.openProfile("rowerzysta@mail.example", "NormalLogin"), R.id.rlSettings);
		Activity change = open(settings, R.id.changepassword_page);
		type(change, R.id.password, "Rowerzysta9");
		type(change, R.id.newpassword, "Rowerzysta2");
		type(change, R.id.confirmnewpassword, "Rowerzysta2");
		click(change, R.id.signin);
		assertToast("Stare hasło jest nieprawidłowe.");
		type(change, R.id.password, "Rowerzysta1");
		click(change, R.id.signin);
		assertToast("Dotychczasowe hasło zostało pomyślnie zmienione.");
		assertTrue(change.isFinishing());
	}

	/**
	 * After the rename, finishing settings and going back must show the new nick on the dashboard;
	 * tvNick is polled with Host.waitFor rather than read once.
	 */
	@Test
	public void userNameChangeFromSettingsRefusesTakenName() {
		Activity dashboard = ProfileTest.openProfile("rowerzysta@mail.example", "NormalLogin");
		Activity settings = open(dashboard, R.id.rlSettings);
		Activity update = open(settings, R.id.update_username);
		type(update, R.id.username_value, "Tankowiec");
		click(update, R.id.update_button);
		assertToast("Podana nazwa użytkownika już istnieje.");
		type(update, R.id.username_value, "Rowerzystka");
		click(update, R.id.update_button);
		assertToast("Poprzednia nazwa użytkownika została pomyślnie zmieniona.");
		assertTrue(update.isFinishing());
		assertTrue(StandIn.points("Rowerzystka") >= 0);
		Host.back(settings, update);
		settings.finish();
		Host.back(dashboard, settings);
		assertTrue(Host.waitFor(() -> "Rowerzystka".equals(((TextView) dashboard.findViewById(R.id.tvNick)).getText().toString())));
		LoggedIn.assertOnlyHttps();
	}

	@Test
	public void facebookLoginFromFirstBootDialogCanBeRetriedAfterCancel() {
		Activity splash = splash(true);
		// With Session.cancelNextLogin set, the first attempt must store no token and start no
		// activity; a second tap on the same splash button must then complete the login.
		Session.cancelNextLogin = true;
		bootDialogChoice(splash, R.id.btnFbLogin);
		assertNull(prefs().getAuthToken());
		assertNull(Host.next(splash));
		click(splash, R.id.btnFbLogin);
		assertTrue(Host.waitFor(splash::isFinishing));
		assertEquals("Facebook", prefs().getUserSession());
		assertTrue(Host.next(splash) instanceof DashboardActivity);
		LoggedIn.assertOnlyHttps();
	}

	@Test
	public void aFacebookSessionOpenedAgainDuringTheLoginLogsInOnce() {
		Activity splash = splash(false);
		// Takes the splash's private statusCallback and fires it again with OPENED_TOKEN_UPDATED
		// while the first login runs. The count of requests ending /user/user_login must stay at
		// 1, so a repeated session callback must not start a second login.
		Session.StatusCallback callback = ReflectionHelpers.getField(splash, "statusCallback");
		splash.findViewById(R.id.btnFbLogin).performClick();
		callback.call(Session.getActiveSession(), SessionState.OPENED_TOKEN_UPDATED, null);
		assertTrue(Host.waitFor(splash::isFinishing));
		assertEquals(1, StandIn.requests().stream().filter(r -> r.endsWith("/user/user_login")).count());
	}

	@Test
	public void googleLoginFromFirstBootDialogWithChosenAccount() {
		Activity splash = bootDialogChoice(R.id.googleLogin);
		Host.chooseAccount(splash);
		assertTrue(Host.waitFor(splash::isFinishing));
		// A Google login is stored as session type "Other"; Host.chooseAccount supplies the
		// account pick.
		assertEquals("Other", prefs().getUserSession());
		assertTrue(Host.next(splash) instanceof DashboardActivity);
		LoggedIn.assertOnlyHttps();
	}

	/**
	 * Logs in via Facebook and records nick plus points from the profile. It then answers No,
	 * which keeps the token, and Yes, which clears it, returns to a splash with nothing after it
	 * and resets Config.isFromLogoutView. Logging in again must show the same nick and points,
	 * i.e. the same account.
	 */
	@Test
	public void logoutAsksThenClearsTokenAndFacebookSignInAgainKeepsTheAccount() {
		Activity splash = splash(false);
		click(splash, R.id.btnFbLogin);
		assertTrue(Host.waitFor(splash::isFinishing));
		DashboardActivity dashboard = (DashboardActivity) Host.next(splash);
		click(dashboard, R.id.ibMore);
		TextView nick = (TextView) dashboard.findViewById(R.id.tvNick);
		// Polled because the profile text is only checked once tvNick has any content.
		assertTrue(Host.waitFor(() -> nick.length() > 0));
		String profile = nick.getText() + " " + ((TextView) dashboard.findViewById(R.id.tvPoints)).getText();
		answerLogout(dashboard, R.id.tvYNNo);
		assertNotNull(prefs().getAuthToken());
		answerLogout(dashboard, R.id.tvYNYes);
		assertNull(prefs().getAuthToken());
		Activity again = Host.next(dashboard);
		assertTrue(again instanceof SplashActivity);
		assertNull(Host.next(again));
		assertFalse(Config.isFromLogoutView);

		click(again, R.id.btnFbLogin);
		assertTrue(Host.waitFor(again::isFinishing));
		DashboardActivity back = (DashboardActivity) Host.next(again);
		click(back, R.id.ibMore);
		// The recorded profile string doubles as the failure message, so a mismatch shows what was
		// expected.
		assertTrue(profile, Host.waitFor(() -> profile.equals(((TextView) back.findViewById(R.id.tvNick)).getText() + " "
				+ ((TextView) back.findViewById(R.id.tvPoints)).getText())));
	}

	/** The profile's logout row, then an answer in the dialog. */
	private static void answerLogout(DashboardActivity dashboard, int button) {
		click(dashboard, R.id.rlLogout);
		// Found by the tag "YES_NO_DIALOG_TAG"; any other tag gives null and the next line fails.
		DialogFragment dialog = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("YES_NO_DIALOG_TAG");
		dialog.getDialog().findViewById(button).performClick();
		// Settles so the answer's effects are in place before the caller asserts on the token.
		Host.settle();
	}

	private static Activity splash(boolean firstBoot) {
		// prepare runs before the flag is set and the app is launched, so the first-boot value is
		// in place when the splash starts.
		Host.prepare();
		prefs().setFirstBoot(firstBoot);
		return Host.launch();
	}

	/** Continue on a first start, then a choice in the first-boot dialog; what that opens, else the splash. */
	private static Activity bootDialogChoice(int button) {
		return bootDialogChoice(splash(true), button);
	}

	private static Activity bootDialogChoice(Activity splash, int button) {
		click(splash, R.id.btnContinue);
		DialogFragment dialog = (DialogFragment) ((FragmentActivity) splash).getSupportFragmentManager()
				.findFragmentByTag(SplashActivity.BOOT_DIALOG_TAG);
		dialog.getDialog().findViewById(button).performClick();
		Host.settle();
		// Host.next is taken only for R.id.login. For example, R.id.googleLogin returns the splash
		// itself, which the Google test then passes to Host.chooseAccount.
		return button == R.id.login ? Host.next(splash) : splash;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Settling after every tap lets the work queued by the click run before the next step or
		// assertion.
		Host.settle();
	}

	/** Clicks a view; returns the activity the click started. */
	private static Activity open(Activity activity, int id) {
		click(activity, id);
		return Host.next(activity);
	}

	/**
	 * Sets the text without settling; the click that follows does the settle.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void assertToast(String text) {
		// The expected text is also the failure message; polling allows for toasts that appear
		// only after a reply.
		assertTrue(text, Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static Preferences prefs() {
		// Uses the application rather than any one activity, so it stays valid across the
		// activities a test opens and finishes.
		return Preferences.getInstance(RuntimeEnvironment.getApplication());
	}
}
