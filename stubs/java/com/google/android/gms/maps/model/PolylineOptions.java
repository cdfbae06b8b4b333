// A stand-in for Google Maps' PolylineOptions, written from this app's callers: a(float) sets the
// width and a(boolean) whether the line is geodesic.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public class PolylineOptions {

	final ArrayList<LatLng> points = new ArrayList<LatLng>();
	int color;
	float width;
	boolean geodesic;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** Sets the width. */
	public PolylineOptions a(float width) {
		this.width = width;
		return this;
	}

	/** Sets whether the line is geodesic. */
	public PolylineOptions a(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}
}
