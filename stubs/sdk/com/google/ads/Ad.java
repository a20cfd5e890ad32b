// Stand-in for the legacy AdMob/DFP Ad (ads): what an ad listener is told about.
package com.google.ads;

public interface Ad {
}
