/*
 * Shows one bus line as four swipeable pages. onCreate reads the line's number, name, departure,
 * arrival and route from the launching intent's extras, sets the title, and copies those strings
 * into the pager adapter before attaching it. Page 0 is an OtobusInfoFragment; pages 1 to 3 are
 * OtobusSaatlerFragment instances that differ only in their first argument. Tab titles come from
 * string resources.
 */
package syrivio.izmir;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

public class OtobusSaatleriActivity extends FragmentActivity {

	public SaatleriPagerAdapter pagerAdapter;
	ViewPager pager;

	// Intent
	String lineNumber, lineName, departure, arrival, route;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otobus_saatleri);
		Bundle b = getIntent().getExtras();
		// The launcher must supply an extras bundle, and getString yields null for any absent key,
		// so a missing key reaches the title and fragments as null.
		lineNumber = b.getString("hatno");
		lineName = b.getString("hatadi");
		departure = b.getString("kalkis");
		arrival = b.getString("varis");
		route = b.getString("guzergah");

		// For example, lineNumber "54" and lineName "OTOGAR - KONAK" give the title "54 - OTOGAR -
		// KONAK".
		setTitle(lineNumber + " - " + lineName);
		// The adapter fields must be set before pager.setAdapter, because getItem(int) reads them when
		// it builds each fragment.
		pagerAdapter = new SaatleriPagerAdapter(getSupportFragmentManager());
		pagerAdapter.lineNumber = lineNumber;
		pagerAdapter.lineName = lineName;
		pagerAdapter.departure = departure;
		pagerAdapter.arrival = arrival;
		pagerAdapter.route = route;

		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(pagerAdapter);
	}

	public class SaatleriPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Start as empty strings; onCreate then overwrites them with the extras, which may be
		 * null.
		 */
		public String lineNumber, lineName, departure, arrival, route;

		public SaatleriPagerAdapter(FragmentManager fm) {
			super(fm);
			lineNumber = "";
			lineName = "";
			departure = "";
			arrival = "";
			route = "";
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0:
				return new OtobusInfoFragment(lineNumber, route, departure,
						arrival);
			case 1:
				return new OtobusSaatlerFragment("1", lineNumber, lineName,
						departure, arrival);
			case 2:
				return new OtobusSaatlerFragment("6", lineNumber, lineName,
						departure, arrival);
			case 3:
				return new OtobusSaatlerFragment("7", lineNumber, lineName,
						departure, arrival);
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			// Must match the positions handled in getItem and getPageTitle (0 to 3). A larger
			// count without new cases makes getItem return null.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.tab_genelbilgi);
			case 1:
				return getString(R.string.tab_haftaici);
			case 2:
				return getString(R.string.tab_cumartesi);
			case 3:
				return getString(R.string.tab_pazar);
			default:
				return null;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so tracking covers only the span while the activity
		// is visible.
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
		getMenuInflater().inflate(R.menu.activity_otobus_saatleri, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only menu_about is handled here; any other item goes to the superclass, and its result
		// is returned.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_about:
			handled = true;
			Intent i = new Intent();
			i.setClass(OtobusSaatleriActivity.this, AboutActivity.class);
			startActivity(i);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
