/*
 * Airport transport menu: lists three fixed route strings and sends each button to its own screen.
 * The map image button also passes a 'type' extra of 'havaalani' to GuzergahActivity. Each visit
 * is reported to EasyTracker between onStart and onStop, and the options menu opens the about
 * screen.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

public class HavaalaniActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_havaalani);

		// The list only displays the strings; no item click listener is set.
		ListView lv = (ListView) findViewById(R.id.listView1);

		String[] list = new String[] { "200 - HAVAALANI - MAVİŞEHİR AKTARMA",
				"202 - CUMHURİYET MEYDANI - HAVAALANI",
				"204 - BORNOVA METRO - OTOGAR - HAVAALANI" };

		// Uses the platform's one-line list row layout, one row per string.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);

		lv.setAdapter(adapter);

		// The four text buttons each start their own activity with no extras.
		Button btnOtobus = (Button) this.findViewById(R.id.btn_havaalani_otobus);

		btnOtobus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(HavaalaniActivity.this,
						OtobusActivity.class);
				startActivity(intent);
			}
		});

		Button btnIzban = (Button) findViewById(R.id.btn_havaalani_izban);
		btnIzban.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(HavaalaniActivity.this, IzbanActivity.class);
				startActivity(intent);
			}
		});

		Button btnFirmalar = (Button) this.findViewById(R.id.btn_havaalani_firmalar);

		btnFirmalar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(HavaalaniActivity.this, HavaalaniFirmalarActivity.class);
				startActivity(intent);
			}
		});
		

		Button btnHavas = (Button) this.findViewById(R.id.btn_havaalani_havas);

		btnHavas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(HavaalaniActivity.this, HavaalaniHavasActivity.class);
				startActivity(intent);
			}
		});

		// The only button that passes data, a single 'type' string in the extras bundle.
		ImageButton btnGuz = (ImageButton) this.findViewById(R.id.btnMetroHarita);
		btnGuz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HavaalaniActivity.this,
						GuzergahActivity.class);
				Bundle extras = new Bundle();
				extras.putString("type", "havaalani");
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		
	}
	
	 @Override
	  public void onStart() {
	    super.onStart();
	    // Called with this activity on every start. Keep it paired with the activityStop(this) call in
	    // onStop.
	    EasyTracker.getInstance().activityStart(this);
	  }

	  /**
	   * Ends the tracking session that onStart began; each start needs this matching stop.
	   */
	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }

	/**
	 * Returning true lets the inflated menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_havaalani, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        // Opens AboutActivity and returns true to mark the selection as handled.
	        case R.id.menu_about:
	        	Intent intent = new Intent();
	    		intent.setClass(HavaalaniActivity.this, AboutActivity.class);
	    		startActivity(intent);
	            return true;
	        default:
	            // Any other item falls through to the default handling.
	            return super.onOptionsItemSelected(item);
	    }
	}
}
