// A stand-in for Google Maps' BitmapDescriptorFactory, written from this app's callers.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	/**
	 * Works before Maps is initialized. The library's factory throws until then.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
