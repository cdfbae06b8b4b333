/*
 * Shows a ferry timetable for the stop pair given in the intent as four swipeable pages, one
 * ScheduleFragment for each day code from "1" to "4". onCreate reads the ids and names from the
 * extras and uses the names for the title. It copies all four values into the pager adapter's
 * public fields before setting the adapter on the ViewPager, because getItem builds each fragment
 * from those fields.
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

public class VapurSaatleriActivity extends FragmentActivity {
	
	ViewPager pager;
	SchedulePagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vapur_saatleri);
		
		// The intent must carry extras under the four keys that VapurActivity writes.
		Bundle params = getIntent().getExtras();
		
		String departureId = params.getString("kalkisid");
		String departureName = params.getString("kalkisadi");
		String arrivalId = params.getString("varisid");
		String arrivalName = params.getString("varisadi");
		
		// For example, Konak to Alsancak gives the title "Konak - Alsancak".
		setTitle(departureName + " - " + arrivalName);
		
		pagerAdapter = new SchedulePagerAdapter(getSupportFragmentManager());

		// These fields are set before setAdapter, so the first getItem calls already see the pair.
		pagerAdapter.departureId = departureId;
		pagerAdapter.departureName = departureName;
		pagerAdapter.arrivalId = arrivalId;
		pagerAdapter.arrivalName = arrivalName;
		
		pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
	}

	@Override
	public void onStart() {
	  super.onStart();
	  // This is paired with activityStop in onStop, so the analytics session covers only the time
	  // the screen is visible.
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
		getMenuInflater().inflate(R.menu.activity_vapur_saatleri, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    
	    switch (item.getItemId()) {
	        case R.id.menu_about:
	        	Intent intent = new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
				
	            break;

	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    
	    return result;
	}
	
	/**
	 * The four fields start as empty strings until onCreate assigns them. Every page gets the same
	 * stop values and differs only in its day code.
	 */
	public class SchedulePagerAdapter extends FragmentPagerAdapter {
		
		public String departureId = "";
		public String arrivalId = "";
		public String departureName = "";
		public String arrivalName = "";
	
		public SchedulePagerAdapter(FragmentManager fm) {
			super(fm);
			
		}
	
		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			switch (i) {
			case 0:				
				fragment = new ScheduleFragment("1", departureId, departureName, arrivalId, arrivalName);
				break;
				
			case 1:				
				fragment = new ScheduleFragment("2", departureId, departureName, arrivalId, arrivalName);
				break;
			case 2:				
				fragment = new ScheduleFragment("3", departureId, departureName, arrivalId, arrivalName);
				break;
			case 3:				
				fragment = new ScheduleFragment("4", departureId, departureName, arrivalId, arrivalName);
				break;
			}
			
			return fragment;
		}
	
		/**
		 * Four, matching the positions handled in getItem and getPageTitle.
		 */
		@Override
		public int getCount() {
			return 4;
		}
	
		/**
		 * Titles follow the same order as the day codes in getItem. Any other position gives null.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:				
				title = getString(R.string.tab_haftaici);
				break;
				
			case 1:				
				title = getString(R.string.tab_cumartesi);
				break;
			case 2:				
				title = getString(R.string.tab_pazar);
				break;
			case 3:				
				title = getString(R.string.tab_ozelgun);
				break;
			}
			return title;
		}
	}
}
