// A stand-in for Google Maps' GoogleMap, written from this app's callers. It draws nothing; it
// keeps the markers, lines, camera, map type and listeners it is handed.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	/**
	 * In the library SATELLITE is 2, TERRAIN is 3 and HYBRID is 4. Here HYBRID is 2 and SATELLITE
	 * is 3.
	 */
	public static final int MAP_TYPE_HYBRID = 2;
	public static final int MAP_TYPE_SATELLITE = 3;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private InfoWindowAdapter infoWindowAdapter = null;
	private OnMapClickListener tapListener = null;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		// Options without a position are accepted here, while the library's addMarker rejects
		// them.
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	/** Moves the camera as the animation would end. */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		tapListener = listener;
	}

	/** A tap on the map's centre: the listener gets the camera's target. */
	void tapCentre() {
		if (tapListener != null) {
			tapListener.onMapClick(camera.target);
		}
	}

	/** The markers still on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		ArrayList<Marker> shown = new ArrayList<Marker>();
		for (Marker marker : markers) {
			if (!marker.isRemoved()) {
				shown.add(marker);
			}
		}
		return shown;
	}

	/** The polylines still on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		ArrayList<Polyline> shown = new ArrayList<Polyline>();
		for (Polyline polyline : polylines) {
			if (!polyline.isRemoved()) {
				shown.add(polyline);
			}
		}
		return shown;
	}

	public int getMapType() {
		return mapType;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}
}
