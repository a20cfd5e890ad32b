package pl.garvera.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import pl.garvera.R;

/**
 * Invites by SMS: Send hands the app's description and link to the system's SMS app, where the
 * user picks the recipients.
 */
public class SmsShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_share);
	}

	public void onSendClicked(View view) {
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sms.putExtra("sms_body", getString(R.string.facebook_description) + " " + getString(R.string.facebook_link));
		startActivity(sms);
	}

	public void onBackClicked(View view) {
		finish();
	}
}
