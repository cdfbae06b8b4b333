package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Static screen: only the layout, the start/stop calls and the about menu.
 */
public class HavaalaniHavasActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_havaalani_havas);
	}

	 @Override
	  public void onStart() {
	    super.onStart();
	    // Paired with the activityStop(this) call in onStop; keep both or neither.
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
		getMenuInflater().inflate(R.menu.activity_havaalani_havas, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        // About opens AboutActivity; other items fall through to the default handler.
	        case R.id.menu_about:
	        	Intent intent = new Intent();
	    		intent.setClass(HavaalaniHavasActivity.this, AboutActivity.class);
	    		startActivity(intent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
