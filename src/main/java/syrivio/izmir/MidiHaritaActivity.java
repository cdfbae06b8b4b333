/*
 * Shows a map with one marker at fixed coordinates. onCreate loads the layout and calls initMap.
 * initMap initializes the Maps library and takes the GoogleMap from the SupportMapFragment in the
 * layout. Only when a map is returned does it call setupMap, which adds the marker and centres the
 * camera on the same point at zoom level 13. A null map gives a toast instead.
 */
package syrivio.izmir;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MidiHaritaActivity extends FragmentActivity {
	
		private GoogleMap map;
	 	
			
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_midi_harita);
			initMap();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.midi_harita, menu);
			return true;
		}
		
		private void initMap(){
			
			try {
				// A failed initialization is only logged. The code carries on and treats a null
				// result from getMap as the sign that the map cannot be used.
				MapsInitializer.initialize(this);
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
			
			// The null check means the map is fetched only while the field is still unset.
			if(map == null) {
				map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.haritaGuzergah)).getMap();
				if (map != null) {
					setupMap();
				}else {
					Log.i("TESTLOG","MAP IS NULL");
					Toast.makeText(this, "Google Play Store bulunamadı. Haritayı kullanamazsınız.", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		private void setupMap() {
			Log.i("TESTLOG","SETTING UP MAP");
			map.addMarker(new MarkerOptions().position(new LatLng(36.544156,32.006757)).title("Ornek Otel").snippet("Alanya / ANTALYA").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_location)));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.544156,32.006757),13));
		}
}
