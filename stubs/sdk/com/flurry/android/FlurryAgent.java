// Stand-in for the Flurry analytics FlurryAgent: sessions and events go nowhere.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Every method here has an empty body, so nothing is logged or sent, unlike the Flurry SDK.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogEvents(boolean logEvents) {
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void setLogLevel(int logLevel) {
	}

	public static void setUseHttps(boolean useHttps) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}
