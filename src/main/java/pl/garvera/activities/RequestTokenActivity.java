/*
 * Two background tasks split the handshake. RequestTokenTask runs on creation and opens the
 * authorization page. AccessTokenTask runs when the callback intent arrives and exchanges the
 * verifier using the same consumer and provider objects, which must therefore outlive the trip to
 * the browser.
 */
package pl.garvera.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import pl.garvera.Config;
import pl.garvera.R;

/**
 * Gets the OAuth token for the Google contacts feed: a request token for Config.SCOPE is authorized
 * in the browser, whose callback (Config.OAUTH_CALLBACK_URL) comes back to this activity through
 * onNewIntent; the access token and its secret are then stored in the default preferences, where
 * GoogleShareActivity reads them, and the contacts screen opens.
 */
public class RequestTokenActivity extends Activity {

	/**
	 * Shared by both tasks. After the first step, the consumer holds the request token and its
	 * secret, which sign the exchange in the second step.
	 */
	private OAuthConsumer consumer;
	private OAuthProvider provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		consumer = new CommonsHttpOAuthConsumer(Config.CONSUMER_KEY, Config.CONSUMER_SECRET);
		// The scope is percent-encoded into the request URL's query.
		provider = new CommonsHttpOAuthProvider(Config.REQUEST_URL + "?scope=" + OAuth.percentEncode(Config.SCOPE),
				Config.ACCESS_URL, Config.AUTHORIZE_URL);
		new RequestTokenTask().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Other intents are ignored. The verifier is read from the callback's query.
		if (uri != null && uri.toString().startsWith(Config.OAUTH_CALLBACK_URL)) {
			new AccessTokenTask().execute(uri.getQueryParameter(OAuth.OAUTH_VERIFIER));
		}
	}

	private void onFailure(Exception e) {
		Log.e(Config.TAG, "Google OAuth failed", e);
	}

	private class RequestTokenTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Returns the authorization URL that carries the request token, or null after a
				// logged failure.
				return provider.retrieveRequestToken(consumer, Config.OAUTH_CALLBACK_URL);
			} catch (Exception e) {
				onFailure(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authorizeUrl) {
			if (authorizeUrl != null) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl)));
			} else {
				Toast.makeText(RequestTokenActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... verifier) {
			try {
				// Afterwards the consumer holds the access token and secret stored below. The
				// commit runs on this worker thread.
				provider.retrieveAccessToken(consumer, verifier[0]);
			} catch (Exception e) {
				onFailure(e);
				return false;
			}
			PreferenceManager.getDefaultSharedPreferences(RequestTokenActivity.this).edit()
					.putString(OAuth.OAUTH_TOKEN, consumer.getToken())
					.putString(OAuth.OAUTH_TOKEN_SECRET, consumer.getTokenSecret()).commit();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean stored) {
			if (stored) {
				startActivity(new Intent(RequestTokenActivity.this, GoogleShareActivity.class));
			} else {
				Toast.makeText(RequestTokenActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
			}
			// The activity ends whether or not the token was stored.
			finish();
		}
	}
}
