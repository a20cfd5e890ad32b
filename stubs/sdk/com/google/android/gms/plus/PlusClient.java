// Stand-in for Google Play services' PlusClient (sign-in service): connects once an account has been chosen through the failure's resolution, without the network.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {

	/** The app's default account, kept for every client as the services keep it; null until one is chosen. */
	private static String defaultAccount;

	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
	private boolean connected;

	private PlusClient(Builder builder) {
		this.connectionCallbacks = builder.connectionCallbacks;
		this.connectionFailedListener = builder.connectionFailedListener;
	}

	/**
	 * Connects with the default account, or with the one just chosen through a resolution; without
	 * either, fails with the account chooser as resolution (sign-in required).
	 */
	public void connect() {
		String chosen = ConnectionResult.takeChosenAccount();
		if (chosen != null) {
			defaultAccount = chosen;
		}
		if (defaultAccount != null) {
			connected = true;
			connectionCallbacks.onConnected(null);
		} else {
			connected = false;
			connectionFailedListener.onConnectionFailed(new ConnectionResult(true));
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void clearDefaultAccount() {
		defaultAccount = null;
	}

	public String getAccountName() {
		return defaultAccount;
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
			this.connectionCallbacks = connectionCallbacks;
			this.connectionFailedListener = connectionFailedListener;
		}

		public Builder setVisibleActivities(String... activityTypes) {
			return this;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}
}
