/*
 * Shows metro information in a four-page swipeable pager and lets the user download the metro
 * times again from a web service. onCreate attaches MetroPagerAdapter to the pager. The adapter's
 * getItem and getPageTitle use the same positions: page 0 is MetroInfoFragment, and pages 1 to 3
 * are MetroSaatlerFragment built with "1", "6" and "7". The refresh menu item checks the
 * connection, shows a toast and starts FetchMetroTask. That task downloads XML off the UI thread,
 * then replaces the stored times through MetroSaatStore and restarts the activity so every page is
 * built again. Analytics tracking is started in onStart and stopped in onStop.
 */
package syrivio.izmir;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class MetroActivity extends FragmentActivity {
	
	MetroPagerAdapter pagerAdapter;
	ViewPager pager;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);  
        // Asks for a 32-bit RGBA surface for this window instead of the platform default format.
        getWindow().getAttributes().format = PixelFormat.RGBA_8888;
        
        // The adapter receives the support fragment manager, so the pager's fragments are kept by
        // that manager across page changes.
        pagerAdapter = new MetroPagerAdapter(getSupportFragmentManager()); 
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
    }
    
    public class MetroPagerAdapter extends FragmentPagerAdapter {
		public MetroPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must stay in step with the cases in getItem and getPageTitle, which both handle
			// positions 0 to 3.
			return 4;
		}

		@Override
		public Fragment getItem(int i) {			
			switch (i) {
	        case 0: 
	            return new MetroInfoFragment();
	        case 1: 
	            // Each timetable page gets its own MetroSaatlerFragment instance; the string
	            // passed in is the only thing that tells the pages apart, and getPageTitle pairs
	            // position 1 with tab_haftaici, 2 with tab_cumartesi and 3 with tab_pazar.
	            return new MetroSaatlerFragment("1");
	        case 2:
	        	return new MetroSaatlerFragment("6");
	        case 3:
	        	return new MetroSaatlerFragment("7");
	    	}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Stays null for any position outside 0 to 3.
			String title = null;
	        switch (position) {
	        case 0: 
	            title = getString(R.string.tab_genelbilgi);
	            break;
	        case 1: 
	        	title = getString(R.string.tab_haftaici);
	            break;
	        case 2:
	        	title = getString(R.string.tab_cumartesi);
	        	break;
	        case 3:
	        	title = getString(R.string.tab_pazar);
	        	break;
	        }
	        return title;
	    }
	}
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the tracked session covers only the time the
        // activity is visible.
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
        getMenuInflater().inflate(R.menu.activity_metro, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
            	// Without a connection the refresh stops here after the failure toast, and the
            	// stored times are left as they are.
            	if(!NetworkChecker.isConnected(this)) {
            		new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
            		return true;
            	}
            	new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_metro_update_title, R.string.toast_metro_update_desc, Toast.LENGTH_LONG, ToastStyle.Default,R.drawable.toast_download);
            	// The download runs on a background thread, and its result comes back to
            	// showResult on the UI thread through onPostExecute.
            	new FetchMetroTask().execute("http://www.transit-data.example/Service.aspx?arac=metro&tip=hepsi");
                return true;
            case R.id.menu_about:               
                Intent intent = new Intent();
                intent.setClass(MetroActivity.this, AboutActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    
    
    
    //Asynctask class
private class FetchMetroTask extends AsyncTask<String, Integer, String>{


	@Override
	protected String doInBackground(String... params){
		return downloadData(params);
	}
		
	protected void onProgressUpdate(Integer... values){
        
		updateProgress(values);

    }
        
	protected void onPostExecute(String result){  
		
		showResult(result);
    }
        
        


	protected String downloadData(String... params){
		// Starts as an error document, so a checked exception, whose catch block is empty, still
		// returns an XML string rather than null.
		String result = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
        try {
               	// default HttpClient
               	HttpClient httpClient = new DefaultHttpClient(); 
               	HttpPost httpPost = new HttpPost(params[0]); 
               	HttpResponse httpResponse = httpClient.execute(httpPost); 
               	HttpEntity httpEntity = httpResponse.getEntity(); 
               	result = EntityUtils.toString(httpEntity); 

            } catch (UnsupportedEncodingException e) {
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (RuntimeException e){
            			
            	// A RuntimeException swaps in a different error document; either way showResult
            	// always receives something to parse.
            	result = "<results status=\"error\"><msg>Problem in application</msg></results>";
            	e.printStackTrace();Log.e("TESTLOG", "Errorrrrrrrrrr");}
               
            Log.i("TESTLOG","Metro saat verileri alındı.");
            return result;
	}

	protected void updateProgress(Integer... values){
    }

	protected void showResult(String result){
			
			Log.w("TESTLOG","POST EXECUTE STARTED" );  
			Log.i("TESTLOG","RESULT IS --> "+result);            	
	           
	        Document doc = XmlParser.parse(result);
	        int response = XmlParser.countResults(doc);
	           
	        // Only a positive status from XmlParser.countResults counts as success. Anything else
	        // keeps the stored times and shows the failure toast.
	        if(response > 0){
	           	
	            // The old times are cleared only after a positive count, and the new document is
	            // imported straight after, so a failed download never empties the store.
	            MetroSaatStore.clearMetroSaatler(MetroActivity.this);                 	
	            MetroSaatStore.importMetroSaatler(MetroActivity.this, doc);                 	                   	

	        	new ToastHelper(getLayoutInflater(), MetroActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_metro_update2_title, R.string.toast_metro_update2_desc, Toast.LENGTH_LONG, ToastStyle.OK,R.drawable.toast_accept);
	           	
	            Intent intent = new Intent();
	        	intent.setClass(MetroActivity.this, MetroActivity.class);
	        	// finish comes before startActivity: this instance closes and a fresh
	        	// MetroActivity starts, which builds the adapter and all four pages again from the
	        	// store.
	        	MetroActivity.this.finish();
	        	startActivity(intent);
	        	
	        } 
	        else {
	        	// On failure the activity stays open and keeps showing the times it already had.
	        	new ToastHelper(getLayoutInflater(), MetroActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_metro_fail_title, R.string.toast_metro_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
	          }
	            
	        Log.w("TESTLOG","POST EXECUTE END");
	}
}
}
