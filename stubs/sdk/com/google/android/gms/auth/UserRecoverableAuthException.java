// Stand-in for Google Play services' UserRecoverableAuthException (sign-in service: an error the user could resolve).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
