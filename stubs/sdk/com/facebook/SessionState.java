// Stand-in for the Facebook SDK 3.x SessionState (sign-in service): the states the stand-in Session passes through.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
