// Stand-in for Google Play services' GoogleAuthUtil (sign-in service): hands out a generated OAuth token for an account, without the network.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException,
			UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("BadUsername");
		}
		// A new token on each call; the account it belongs to follows its first dot.
		return UUID.randomUUID().toString().replace("-", "") + "." + accountName;
	}
}
