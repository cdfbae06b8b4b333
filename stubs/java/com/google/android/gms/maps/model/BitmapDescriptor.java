// A stand-in for Google Maps' BitmapDescriptor, written from this app's callers: the drawable
// resource a marker's icon comes from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	/**
	 * The library's descriptor wraps an opaque handle, not an id.
	 */
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
