// Stand-in for the legacy AdMob/DFP AdListener (ads): how an ad load goes.
package com.google.ads;

public interface AdListener {

	public void onReceiveAd(Ad ad);

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	public void onPresentScreen(Ad ad);

	public void onDismissScreen(Ad ad);

	public void onLeaveApplication(Ad ad);
}
