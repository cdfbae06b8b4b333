/*
 * Displays the timetable for one departure and arrival pair. onCreate reads the four extras that
 * IzbanActivity sets and shows the two station names as headings. It then loads the stored
 * schedules for the id pair from IzbanDb, so it shows whatever was saved last, whether the caller
 * came from a fresh download or from the offline path.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class IzbanSaatleriActivity extends Activity 
{
	String departureId;
	String departureName;
	String arrivalId;
	String arrivalName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_izban_saatleri);
		
		// Both launch paths in IzbanActivity put all four keys, so this code reads them without
		// checks.
		Bundle b = getIntent().getExtras();
		departureId = b.getString("kalkisid");
		departureName = b.getString("kalkisadi");
		arrivalId = b.getString("varisid");
		arrivalName = b.getString("varisadi");
		
		TextView txtKalkis = (TextView)findViewById(R.id.txtKalkis);
		txtKalkis.setText(departureName + " Kalkış");
		TextView txtVaris = (TextView)findViewById(R.id.txtVaris);
		txtVaris.setText(arrivalName + " Varış");
		
		ListView list = (ListView) findViewById(R.id.listSaatler);	
		ArrayList<HashMap<String, String>>	schedules = IzbanDb.loadSchedules(this, departureId, arrivalId);		
		// from[i] binds to to[i]: each row map's "kalkis" value fills txtEczBolge and its "varis"
		// value fills textView2 in the saat_item layout.
		SimpleAdapter adapter = new SimpleAdapter(this, schedules, R.layout.saat_item, new String[] {"kalkis", "varis"}, new int[] {R.id.txtEczBolge, R.id.textView2});
		list.setAdapter(adapter);
		
		Log.w("TESTLOG", "İzban Saatleri görüntülendi " + schedules.size());
	}
	
	@Override
	public void onStart() 
	{
	   super.onStart();
	   EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() 
	{
	   super.onStop();
	   EasyTracker.getInstance().activityStop(this);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_izban_saatleri, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
	    switch (item.getItemId()) 
	    {
	        // The About item opens AboutActivity and is reported as handled; other items fall to
	        // the default handling.
	        case R.id.menu_about:
				Intent intent = new Intent();           
				intent.setClass(IzbanSaatleriActivity.this, AboutActivity.class);
				startActivity(intent); 	        	
	        	handled = true;
	        	break;
	        default:
	        	handled = super.onOptionsItemSelected(item);
	    }
		return handled;
	}
}
