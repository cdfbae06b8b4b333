/*
 * Holds a named stop position and turns its latitude and longitude into a maps LatLng.
 */
package syrivio.izmir;

import com.google.android.gms.maps.model.LatLng;

public class StopCoordinates {

	String name = "";
	double latitude = 0;
	double longitude = 0;
	
	public StopCoordinates(String name, double latitude, double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public LatLng toLatLng() {
		return new LatLng(this.latitude, this.longitude);
	}
	
}
