// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (map renderer): never thrown, the stand-ins are always there.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
