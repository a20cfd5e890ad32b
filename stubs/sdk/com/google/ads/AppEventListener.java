// Stand-in for the legacy AdMob/DFP AppEventListener (ads): app events sent by an ad.
package com.google.ads;

public interface AppEventListener {

	public void onAppEvent(Ad ad, String name, String info);
}
