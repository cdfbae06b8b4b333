// A stand-in for Google Maps' PolylineOptions, written from this app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public class PolylineOptions {

	final ArrayList<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Both start at 0 here. The library defaults to black and a width of 10.
	 */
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

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}
}
