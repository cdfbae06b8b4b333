// A stand-in for Google Maps' MapsInitializer, written from this app's callers. There is no
// map service to prepare, so initialize does nothing.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {

	/**
	 * This never throws. The library's version throws when Play services is unavailable.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
