// A stand-in for Google Play services' GooglePlayServicesNotAvailableException, written from
// this app's callers. Nothing here throws it; MapsInitializer.initialize only declares it.
package com.google.android.gms.common;

/**
 * Unlike the library class, this has no errorCode field and no int constructor.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
