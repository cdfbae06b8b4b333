// A stand-in for Google Maps' Polyline, written from this app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private final ArrayList<LatLng> points;
	private final int color;
	private final float width;
	private final boolean geodesic;
	private boolean removed = false;

	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
		this.geodesic = options.geodesic;
	}

	public void remove() {
		removed = true;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	/**
	 * The library's Polyline has no such method. The stub map filters its lines on it.
	 */
	public boolean isRemoved() {
		return removed;
	}
}
