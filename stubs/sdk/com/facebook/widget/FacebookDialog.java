// Stand-in for the Facebook SDK 3.x FacebookDialog (sign-in service's share dialog): asks for the share through an activity for result, whose answer UiLifecycleHelper hands back.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

	/** Action of the intent the share dialog is started with; the host answers it as the dialog would. */
	public static final String ACTION_SHARE_DIALOG = "com.facebook.widget.stand_in.SHARE_DIALOG";

	private static final int REQUEST_CODE = 0xFB01;

	private final Activity activity;
	private final Bundle params;

	private FacebookDialog(Activity activity, Bundle params) {
		this.activity = activity;
		this.params = params;
	}

	/** The device can show the share dialog. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return true;
	}

	public PendingCall present() {
		PendingCall call = new PendingCall(REQUEST_CODE);
		activity.startActivityForResult(new Intent(ACTION_SHARE_DIALOG).putExtras(params), call.getRequestCode());
		return call;
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Bundle params = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			params.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			params.putString("description", description);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			params.putString("link", link);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, params);
		}
	}

	public static class PendingCall {
		private final int requestCode;

		private PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public interface Callback {
		public void onComplete(PendingCall pendingCall, Bundle data);

		public void onError(PendingCall pendingCall, Exception error, Bundle data);
	}
}
