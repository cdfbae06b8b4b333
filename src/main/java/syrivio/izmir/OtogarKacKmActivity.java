/*
 * Shows a searchable list of places reachable from the bus station and pops up each one's distance
 * and price. The rows come from a local store filled with XML from the transit service. On the
 * first open with an empty store, InitialLoadTask downloads the list, imports it and builds the
 * list in place. The refresh menu runs DataRefreshTask instead, which wipes and re-imports the
 * store and then restarts the activity so onCreate reads the new rows. Both tasks fall back to an
 * error XML string, so the count from XmlParser always decides between the failure and success
 * paths.
 */
package syrivio.izmir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

import com.google.analytics.tracking.android.EasyTracker;

public class OtogarKacKmActivity extends Activity {
	EditText searchInput;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otogar_kac_km);
		
		// loadAll reads rows saved by an earlier import; an empty list means nothing is stored
		// yet, so the data must be downloaded before any list can be shown.
		List<HashMap<String, String>> venueList = BusStationDistanceStore.loadAll(this);
		if (venueList.size() == 0) {
	    	// Check for connection
	    	if (!NetworkChecker.isConnected(this)) {
	    		// With no connection only a toast is shown and populateList never runs, so
	    		// searchInput and listView stay unassigned and the screen stays empty.
	    		ToastHelper t = new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root));
	    		t.showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
	    	}
	    	else {
	    		// Toast: Downloading data from the server
				ToastHelper t = new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root));
				t.showToastFromResources(R.string.toast_info_title, R.string.toast_info_desc, Toast.LENGTH_LONG, ToastStyle.Default, R.drawable.toast_download);
	    		// The list is built later, on the UI thread, when InitialLoadTask's onPostExecute
	    		// calls populateList.
	    		new InitialLoadTask().execute("http://transit-service.example/Service.aspx?arac=otogar_km&tip=hepsi");
	    	}
		}
		else {
			Log.w("TESTLOG", "Yerler veritabanından alındı");
	        populateList(venueList);
		}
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
	
	/**
	 * Binds each map's "yer" value to txtAdi in otogar_yer_item rows and looks up the search box
	 * and list view. It must run after setContentView, and listView must be set before the
	 * listeners below use it.
	 */
	public void populateList(List<HashMap<String, String>> list) {
		Log.w("TESTLOG", "Arayüz ayarlanıyor");
		// Populate the list
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                list,
                R.layout.otogar_yer_item,
                new String[]{ "yer" }, new int[]{ R.id.txtAdi });
        
        searchInput = (EditText)findViewById(R.id.inputSearch);
        listView = (ListView)findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {				
				// ListView Clicked item index
				int itemPosition = arg2;
				
				// ListView Clicked item value
				@SuppressWarnings("unchecked")
				HashMap<String,String> selectedItem = (HashMap<String,String>) listView.getItemAtPosition(itemPosition);
				String sYer    = selectedItem.get("yer"); 
				// "uzaklik" and "fiyat" are not shown in the row but are read from the same map; a
				// missing key gives null, which prints as "null" in the dialog.
				String sUzaklik = selectedItem.get("uzaklik"); 
				String sFiyat = selectedItem.get("fiyat"); 
				
				//Show Alert 
				new AlertDialog.Builder(OtogarKacKmActivity.this)
				.setTitle ("İZMİR - " + sYer)
				.setMessage ("Uzaklık : " + sUzaklik + " km\nFiyat : " + sFiyat + " TL")
				.setIcon(android.R.drawable.ic_menu_directions)
				.setPositiveButton("Kapat", null)
				.show();
				
			}
		});
        
        searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				((Filterable) listView.getAdapter()).getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, 
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {																					
			}
		});
        
        Log.w("TESTLOG", "Arayüz ayarlandı");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_otogar_kac_km, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // Refresh only warns when offline; when online, DataRefreshTask replaces the stored
	        // rows and reopens this screen.
	        case R.id.menu_refresh:
	        	// Check for connection
		    	if (!NetworkChecker.isConnected(this)) {
		    		ToastHelper t = new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root));
		    		t.showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
		            
		    	}
		    	else {
		    		ToastHelper t = new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root));
					t.showToastFromResources(R.string.toast_info_update_title, R.string.toast_info_update_desc, Toast.LENGTH_LONG, ToastStyle.Default, R.drawable.toast_download);
		    		// Start Data Synchronization Task
		    		new DataRefreshTask().execute("http://transit-service.example/Service.aspx?arac=otogar_km&tip=hepsi");
		    	}
	            return true;
	            
	        case R.id.menu_about:
	        	// Popup About Activity
	    		Intent i = new Intent();
	    		i.setClass(this, AboutActivity.class);
	    		startActivity(i);
	            return true;
	            
	        default:
	        	// Default Action
	            return super.onOptionsItemSelected(item);	            
	    }
	}
	
	/**
	 * Downloads the full list again; on success it replaces the stored rows and restarts the
	 * activity rather than updating the adapter in place.
	 */
	private class DataRefreshTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... urls) {
        	return download(urls);
        }

		protected void onProgressUpdate(Integer... progress) {
        	updateProgress(progress);
        }

        protected void onPostExecute(String result) {
			handleResult(result);
        }
		
		protected String download(String... urls) {
			// This error document is kept whenever a checked exception is thrown, so handleResult
			// always gets XML in the same results wrapper as a server reply.
			String result = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			
			try {
	            DefaultHttpClient client = new DefaultHttpClient();
		        // A POST with no body; all parameters travel in the URL query.
		        HttpPost httpPost = new HttpPost(urls[0]);
		        
		        HttpResponse response = client.execute(httpPost);  
		        HttpEntity resEntity = response.getEntity();
		        result = EntityUtils.toString(resEntity);
	        } 
	        catch (UnsupportedEncodingException e) {
	        	// Keep the connection error result
	        } 
			catch (MalformedURLException e) {
				// Keep the connection error result
			} 
			catch (IOException e) {
				// Keep the connection error result
			}
			catch (RuntimeException e) {
				// Runtime failures get their own message, so the logged result tells them apart
				// from connection failures.
				result = "<results status=\"error\"><msg>Problem in application</msg></results>";
				e.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
	        }
			
			Log.i("TESTLOG", "Otogar yer verileri alındı.");
			return result;
		}
		
		 protected void updateProgress(Integer... progress) {
	     }
		
		 protected void handleResult(String strData) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + strData);
				
			Document doc = XmlParser.parse(strData);
			int count = XmlParser.countResults(doc);
			// Only a positive count touches the store; on zero or less the old rows stay and the
			// current list is left on screen.
			if (count <= 0) {
	    		ToastHelper t = new ToastHelper(getLayoutInflater(), OtogarKacKmActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
				t.showToastFromResources(R.string.toast_info_fail_title, R.string.toast_info_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
			}
			else {
				// Delete All Rows
				BusStationDistanceStore.deleteAll(OtogarKacKmActivity.this);			
				// Import Data
				BusStationDistanceStore.importDocument(OtogarKacKmActivity.this, doc);
				
			    ToastHelper t = new ToastHelper(getLayoutInflater(), OtogarKacKmActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
				t.showToastFromResources(R.string.toast_info_update2_title, R.string.toast_info_update2_desc, Toast.LENGTH_LONG, ToastStyle.OK, R.drawable.toast_accept);

				// Re-Create Activity
				Intent i = new Intent();
				i.setClass(OtogarKacKmActivity.this, OtogarKacKmActivity.class);
				// The new instance's onCreate finds the store non-empty and builds its list from
				// it, showing the imported rows.
				OtogarKacKmActivity.this.finish();
				startActivity(i);
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}
     }	
	
	/**
	 * First-run load: it downloads the same way as DataRefreshTask but imports without deleting
	 * and fills the list in place instead of restarting.
	 */
	private class InitialLoadTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... urls) {
        	return download(urls);
        }

		protected void onProgressUpdate(Integer... progress) {
        	updateProgress(progress);
        }

        protected void onPostExecute(String result) {
			handleResult(result);
        }
		
		protected String download(String... urls) {
			String result = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			
			try {
	            DefaultHttpClient client = new DefaultHttpClient();
		        HttpPost httpPost = new HttpPost(urls[0]);
		        
		        HttpResponse response = client.execute(httpPost);  
		        HttpEntity resEntity = response.getEntity();
		        result = EntityUtils.toString(resEntity);
	        } 
	        catch (UnsupportedEncodingException e) {
	        	// Keep the connection error result
	        } 
			catch (MalformedURLException e) {
				// Keep the connection error result
			} 
			catch (IOException e) {
				// Keep the connection error result
			}
			catch (RuntimeException e) {
				result = "<results status=\"error\"><msg>Problem in application</msg></results>";
				e.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
	        }
			
			Log.i("TESTLOG", "Otobus hat verileri alındı.");
			return result;
		}
		
		 protected void updateProgress(Integer... progress) {
	     }
		
		 protected void handleResult(String strData) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + strData);
				
			Document doc = XmlParser.parse(strData);
			int count = XmlParser.countResults(doc);
			if (count <= 0) {
		        ToastHelper t = new ToastHelper(getLayoutInflater(), OtogarKacKmActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
				t.showToastFromResources(R.string.toast_info_fail_title, R.string.toast_info_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
				// A failed first load closes the screen, since there are no stored rows to show.
				OtogarKacKmActivity.this.finish();
			}
			else {
				// No deleteAll is needed here, because this task only starts when loadAll returned
				// an empty list in onCreate.
				BusStationDistanceStore.importDocument(OtogarKacKmActivity.this, doc);
				
			    ToastHelper t = new ToastHelper(getLayoutInflater(), OtogarKacKmActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
				t.showToastFromResources(R.string.toast_info2_title, R.string.toast_info2_desc, Toast.LENGTH_LONG, ToastStyle.OK, R.drawable.toast_accept);
				
				// The list is reloaded from the store rather than from doc, so it shows the same
				// rows a later onCreate would read.
				List<HashMap<String, String>> venueList = BusStationDistanceStore.loadAll(OtogarKacKmActivity.this);
		        populateList(venueList);
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}
     }
}
