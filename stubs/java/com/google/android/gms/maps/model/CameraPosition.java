// A stand-in for Google Maps' CameraPosition, written from this app's callers: where the camera
// looks (target) and its zoom (c_3, the name the app reads it by).
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;
	public final float c_3;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.c_3 = zoom;
	}
}
