// A stand-in for Google Maps' SupportMapFragment, written from this app's callers. Its view is a
// blank area; a click on it hands the map's tap listener the camera's target, as a tap on the
// map's centre would.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout area = new FrameLayout(inflater.getContext());
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				map.tapCentre();
			}
		});
		return area;
	}

	/**
	 * Never null here. The library's getMap returns null until the fragment's view is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
