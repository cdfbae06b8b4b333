/*
 * Shows a fixed directory of airport and airline contacts. buildAirlines makes one AirlineEntry
 * per contact and turns each into a two-key map. SimpleAdapter then binds 'adi' to the first text
 * view and 'adrestel' to the second in each firma_item row. The screen does no network work, so
 * the list changes only when the entries in buildAirlines are edited. Visits are reported to
 * EasyTracker, and the options menu opens the about screen.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class HavaalaniFirmalarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_havaalani_firmalar);
		ArrayList<HashMap<String, String>> airlines = buildAirlines();
	    // The key array and the id array pair up by position, so their orders must match.
	    SimpleAdapter adapter = new SimpleAdapter(this, airlines, R.layout.firma_item,
                new String[] { "adi", "adrestel" },
                new int[] { R.id.txtHaFirma1, R.id.txtHaFirma2 });
 
        // No click handler is set, so the rows are for reading only.
        ListView listView = (ListView) findViewById(R.id.listHaFirma);
        listView.setAdapter(adapter);
	}
	
	
	 @Override
	  public void onStart() {
	    super.onStart();
	    // Paired with the activityStop(this) call in onStop; keep both or neither.
	    EasyTracker.getInstance().activityStart(this);
	  }

	  /**
	   * Closes the tracking session opened in onStart.
	   */
	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }
	
	/**
	 * Returns the maps in the order the entries are added, which is the order the list shows.
	 */
	private ArrayList<HashMap<String,String>> buildAirlines(){
		
		ArrayList<AirlineEntry> items = new ArrayList<AirlineEntry>();
		// Entries without an address pass the empty literal, which toMap uses to leave out the
		// address line.
		items.add(new AirlineEntry("İzmir/Adnan Menderes Hava Limanı", "","(iç hatlar) 2742626 - (dış hatlar) 455 0000"));
		items.add(new AirlineEntry("Anadolu Jet", "","444 2 538"));
		items.add(new AirlineEntry("Atlas Jet", "","444 3 387 (çağrı merkezi) - 274 26 39 (Havalimanı Atlasjet satış ofisi)"));
		items.add(new AirlineEntry("Onur Air", "","444 6 687 (çağrı merkezi) - 274 19 39 (Havalimanı Onurair satış ofisi)"));
		items.add(new AirlineEntry("Pegasus Havayolları", "Havalimanı Pegasus Satış Ofisi GAZİEMİR","274 62 31"));
		items.add(new AirlineEntry("Sunexpress", "","444 0 797"));
		items.add(new AirlineEntry("Türk Hava Yolları", "","444 08 49"));
		items.add(new AirlineEntry("THY İzmir Satış Ofisi", "Halit Ziya Bulvarı No:65 Çankaya KONAK","484 12 20"));
		items.add(new AirlineEntry("Kıbrıs Türk Hava Yolları", "","444 5 849 (çağrı merkezi)"));
		items.add(new AirlineEntry("Lufthansa", "","422 3622 / 25"));
		items.add(new AirlineEntry("Condor", "","329 1010"));
		items.add(new AirlineEntry("Freebird", "","274 2191"));
		
		
		ArrayList<HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();
		// Each entry becomes its own map, giving one list row per entry.
		for (int i = 0; i< items.size(); i++){
			result.add(items.get(i).toMap());	
		}
		
		return result;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_havaalani_firmalar, menu);
		return true;
	}
	/**
	 * Only the about item is handled here; the rest go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_about:
	        	Intent intent = new Intent();
	    		intent.setClass(HavaalaniFirmalarActivity.this, AboutActivity.class);
	    		startActivity(intent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	/**
	 * Holds one contact. The three fields start as empty strings and are set through the setters
	 * in the constructor.
	 */
	private class AirlineEntry{
		String name="",address="",phone="";
		public AirlineEntry(String name, String address, String phone){
			this.setName(name);
			this.setAddress(address);
			this.setPhone(phone);
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		
		/**
		 * Builds the map SimpleAdapter reads: the name under 'adi' and the address and phone
		 * together under 'adrestel'.
		 */
		public HashMap<String,String> toMap(){
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("adi", getName());
			// An entry made with the empty literal, like most of those in buildAirlines, gets only
			// its phone.
			if (getAddress() == ""){
				map.put("adrestel", getPhone());
			}else{
				// Otherwise the address goes on one line and the phone on the next.
				map.put("adrestel", getAddress() + "\n" + getPhone());
			}
			return map;
		}
		
		
	}

}
