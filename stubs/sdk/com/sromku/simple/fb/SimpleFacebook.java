// Stand-in for Simple Facebook (sign-in service wrapper): invites through the stand-in Facebook session, without the network.
package com.sromku.simple.fb;

import android.app.Activity;

import com.facebook.Session;
import com.sromku.simple.fb.listeners.OnInviteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {

	/** The friends the user picks in the invite dialog; empty unless a test sets them. */
	public static List<String> invitedFriends = new ArrayList<String>();

	private static SimpleFacebook instance;

	private SimpleFacebook() {
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		return instance;
	}

	/** Needs an open active session; the invite completes at once with the picked friends. */
	public void invite(String message, OnInviteListener onInviteListener, String data) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			onInviteListener.onFail("You are not logged in");
			return;
		}
		onInviteListener.onComplete(new ArrayList<String>(invitedFriends), UUID.randomUUID().toString());
	}
}
