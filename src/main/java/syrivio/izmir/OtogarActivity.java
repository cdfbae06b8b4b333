/*
 * Bus-station hub screen. onCreate fills a list with a fixed array of seven line labels through a
 * plain ArrayAdapter, and wires three buttons that each start another activity. Those are
 * OtogarFirmalarActivity, OtogarKacKmActivity, and GuzergahActivity with a "type" extra. The list
 * has no click listener, so its rows are display only. Tracking follows onStart and onStop, and
 * the menu opens AboutActivity.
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

public class OtogarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otogar);

		final ListView listView = (ListView) findViewById(R.id.listView1);

		// The labels are display text only, and no line data is attached to them, so changing what
		// is listed means editing this array.
		String[] values = new String[] { "54 - OTOGAR - KONAK",
				"64 - AYAKKABICILAR SİTESİ - KONAK",
				"204 - BORNOVA METRO - OTOGAR - HAVAALANI",
				"277 - OTOGAR - TINAZTEPE", "302 - OTOGAR - KONAK",
				"505 - BORNOVA METRO - ALTINDAĞ",
				"555 - OTOGAR - HALKAPINAR METRO" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, values);
		listView.setAdapter(adapter);

		Button button = (Button) findViewById(R.id.btnFirmalar);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(OtogarActivity.this, OtogarFirmalarActivity.class);
				startActivity(i);
			}
		});

		// The same local is reused for the second button. The first listener is already attached,
		// so reassigning the variable leaves it in place.
		button = (Button) findViewById(R.id.btnKacKm);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(OtogarActivity.this, OtogarKacKmActivity.class);
				startActivity(i);
			}
		});

		ImageButton imageButton = (ImageButton) findViewById(R.id.btnMetroHarita);
		imageButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(OtogarActivity.this, GuzergahActivity.class);
				// The only extra sent: key "type" with the value "otogar".
				Bundle b = new Bundle();
				b.putString("type", "otogar");
				i.putExtras(b);
				startActivity(i);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_otogar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu_about is handled here; other items fall through to the superclass, whose
		// result is returned.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_about:
			handled = true;
			Intent i = new Intent();
			i.setClass(OtogarActivity.this, AboutActivity.class);
			startActivity(i);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
