// A stand-in for Google Maps' CameraPosition, written from this app's callers: where the camera
// looks (target) and its zoom.
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	/**
	 * Takes no tilt or bearing, and accepts a null target, which the library rejects.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
