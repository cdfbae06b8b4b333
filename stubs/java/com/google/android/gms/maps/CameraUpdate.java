// A stand-in for Google Maps' CameraUpdate, written from this app's callers: the camera position
// a move ends at.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

	/**
	 * Library updates are opaque. Here the update holds its end position itself.
	 */
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
