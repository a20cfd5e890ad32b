// Stand-in for Simple Facebook's OnInviteListener (sign-in service wrapper): how an invite ends.
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener {

	public void onComplete(List<String> invitedFriends, String requestId);

	public void onCancel();

	public void onFail(String reason);

	public void onException(Throwable throwable);
}
