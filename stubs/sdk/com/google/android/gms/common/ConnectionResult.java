// Stand-in for Google Play services' ConnectionResult (sign-in service): a failed connection whose resolution is choosing an account.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

	/** Action of the intent the account chooser is started with; the host answers it as the chooser would. */
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.stand_in.CHOOSE_ACCOUNT";

	private static String chosenAccount;

	private final boolean resolvable;

	public ConnectionResult(boolean resolvable) {
		this.resolvable = resolvable;
	}

	public boolean hasResolution() {
		return resolvable;
	}

	/**
	 * Starts the account chooser for a result and records the user's pick, the first Google account
	 * of the device, which the next connect signs in with.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!resolvable) {
			throw new IntentSender.SendIntentException("No resolution");
		}
		String account = null;
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
		if (accounts.length > 0) {
			account = accounts[0].name;
		}
		chosenAccount = account;
		activity.startActivityForResult(new Intent(ACTION_CHOOSE_ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_NAME, account),
				requestCode);
	}

	/** Hands the account chosen through the last resolution to the client that connects, once. */
	public static String takeChosenAccount() {
		String account = chosenAccount;
		chosenAccount = null;
		return account;
	}
}
