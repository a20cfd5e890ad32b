// Stand-in for the legacy DFP DfpAdView (ads): a plain grey box of the ad's size; a load is answered from the main looper, with no ad server.
package com.google.ads.doubleclick;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class DfpAdView extends FrameLayout implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private AdListener adListener;
	private boolean destroyed;

	public DfpAdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		if (adSize.getWidth() > 0) {
			setMinimumWidth((int) (adSize.getWidth() * density));
		}
		setMinimumHeight((int) (adSize.getHeight() * density));
	}

	/**
	 * The answer comes after the caller's code has run, as from an ad server, to the listener set
	 * by then: an ad unit id gets an ad, none an invalid request.
	 */
	public void loadAd(AdRequest adRequest) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				boolean valid = adUnitId != null && adUnitId.length() > 0;
				if (valid) {
					setBackgroundColor(0xFFBDBDBD);
				}
				if (adListener == null) {
					return;
				}
				if (valid) {
					adListener.onReceiveAd(DfpAdView.this);
				} else {
					adListener.onFailedToReceiveAd(DfpAdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void destroy() {
		destroyed = true;
	}
}
