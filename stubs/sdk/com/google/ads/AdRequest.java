// Stand-in for the legacy AdMob/DFP AdRequest (ads): a request for an ad, and why one failed.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST
	}
}
