// A stand-in for Google Maps' CameraUpdateFactory, written from this app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	/** Nothing is drawn, so a fitted camera gets this fixed zoom and the padding is not used. */
	private static final float BOUNDS_ZOOM = 13;

	/**
	 * Usable at any time, unlike the library's factory, which throws until Maps is initialized.
	 */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(new CameraPosition(target, zoom));
	}

	/** The camera goes to the centre of the bounds. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(new CameraPosition(centre, BOUNDS_ZOOM));
	}
}
