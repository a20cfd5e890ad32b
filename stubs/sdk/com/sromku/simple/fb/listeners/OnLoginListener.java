// Stand-in for Simple Facebook's OnLoginListener (sign-in service wrapper): how a login goes.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

	public void onLogin();

	public void onNotAcceptingPermissions(Permission.Type type);

	public void onThinking();

	public void onFail(String reason);

	public void onException(Throwable throwable);
}
