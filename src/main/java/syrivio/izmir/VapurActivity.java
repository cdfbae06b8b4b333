/*
 * Lets the user pick a ferry departure and arrival stop, then opens VapurSaatleriActivity for that
 * pair. With no network, the timetable opens only if FerryRouteStore already holds rows for the
 * pair with day code "1". With a network, a progress dialog is shown and ScheduleDownloadTask
 * fetches XML, replaces the stored rows for the pair and then opens the timetable. The dialog
 * field is shared by the click handler, the task and onDestroy. A separate map button opens
 * GuzergahActivity with "type" set to "vapur".
 */
package syrivio.izmir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class VapurActivity extends Activity {
	
	/**
	 * Null until the first download starts. It is set just before the task runs and dismissed in
	 * handleResult on both branches.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Spinner entry that pairs the id sent to the service and the store with a display name.
	 * toString returns the name, so ArrayAdapter shows it as the item text.
	 */
	class Stop
	{
		String stopId = "";
		String stopName = "";
		
		public Stop(String id, String name) {
			stopId = id;
			stopName = name;
		}
		
		public String getStopName() {
			return stopName;
		}
		
		@Override
        public String toString() {
            return getStopName();
        }
	}
	
	/**
	 * Both lists are filled in onCreate with the same ids, 1 to 8. Index 0 of each holds id "0"
	 * and is a prompt, not a stop.
	 */
	List<Stop> departureStops = null;
	List<Stop> arrivalStops = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vapur);
		
	    final Spinner departureSpinner;
	    final Spinner arrivalSpinner;

		departureStops = new ArrayList<Stop>();
		arrivalStops = new ArrayList<Stop>();

		departureStops.add(new Stop("0", "Kalk\u0131\u015f Noktas\u0131 Se\u00e7iniz"));
		departureStops.add(new Stop("1", "Konak"));
		departureStops.add(new Stop("2", "Kar\u015f\u0131yaka"));
		departureStops.add(new Stop("3", "Bostanl\u0131"));
		departureStops.add(new Stop("4", "Pasaport"));
		departureStops.add(new Stop("5", "Alsancak"));
		departureStops.add(new Stop("6", "G\u00f6ztepe"));
		departureStops.add(new Stop("7", "\u00dc\u00e7kuyular"));
		departureStops.add(new Stop("8", "Bayrakl\u0131"));

		arrivalStops.add(new Stop("0", "Var\u0131\u015f Noktas\u0131 Se\u00e7iniz"));
		arrivalStops.add(new Stop("1", "Konak"));
		arrivalStops.add(new Stop("2", "Kar\u015f\u0131yaka"));
		arrivalStops.add(new Stop("3", "Bostanl\u0131"));
		arrivalStops.add(new Stop("4", "Pasaport"));
		arrivalStops.add(new Stop("5", "Alsancak"));
		arrivalStops.add(new Stop("6", "G\u00f6ztepe"));
		arrivalStops.add(new Stop("7", "\u00dc\u00e7kuyular"));
		arrivalStops.add(new Stop("8", "Bayrakl\u0131"));
		
		departureSpinner = (Spinner) findViewById(R.id.spinnerKalkis);
		arrivalSpinner = (Spinner) findViewById(R.id.spinnerVaris);

		// Each spinner has its own adapter, so each can show its own prompt entry at position 0.
		ArrayAdapter<Stop> arrayAdapter = new ArrayAdapter<Stop>(this,  android.R.layout.simple_spinner_item, departureStops);
		ArrayAdapter<Stop> arrayAdapterArrival = new ArrayAdapter<Stop>(this,  android.R.layout.simple_spinner_item, arrivalStops);
		
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arrayAdapterArrival.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	       
		departureSpinner.setAdapter(arrayAdapter);
		arrivalSpinner.setAdapter(arrayAdapterArrival);
		
					
		// These listeners do nothing. The selection is read from the spinners only when the fetch
		// button is pressed.
		departureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
		@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	
		});
		
		arrivalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		
		Button btnGetir = (Button) findViewById(R.id.btnVapurHatGetir);
		btnGetir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				Stop departureS = (Stop) departureSpinner.getSelectedItem();
				Stop arrivalS = (Stop) arrivalSpinner.getSelectedItem();
				
				
				// The checks run in order: a departure is picked, then an arrival is picked, then
				// the two are different. Data is loaded or fetched only when all three pass. For
				// example, Konak to Konak shows the "different stops" toast.
				if (departureS.stopId == "0")
					Toast.makeText(VapurActivity.this, "L\u00fctfen Kalk\u0131\u015f Noktas\u0131 se\u00e7iniz.", Toast.LENGTH_SHORT).show();
				else if (arrivalS.stopId == "0")
					Toast.makeText(VapurActivity.this, "L\u00fctfen Var\u0131\u015f Noktas\u0131 se\u00e7iniz.", Toast.LENGTH_SHORT).show();
				else if (departureS.stopId == arrivalS.stopId)
					Toast.makeText(VapurActivity.this, "L\u00fctfen Kalk\u0131\u015f ve Var\u0131\u015f Noktalar\u0131n\u0131 farkl\u0131 se\u00e7iniz.", Toast.LENGTH_SHORT).show();
				else
				{
					try {
						
						// With no connection, only data already stored can be shown.
						if (!NetworkChecker.isConnected(VapurActivity.this))
						{
							// Rows stored under day code "1" are taken to mean the pair has data.
							// Day code "1" is the first page in VapurSaatleriActivity.
							if (FerryRouteStore.loadByStopsAndDay(VapurActivity.this, departureS.stopId, arrivalS.stopId, "1").size() == 0)
							{
								ToastHelper toastHelper = new ToastHelper(getLayoutInflater(), VapurActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
								toastHelper.showToastFromResources(R.string.toast_no_data_title, R.string.toast_no_data_desc, Toast.LENGTH_LONG, ToastStyle.Default, R.drawable.toast_warning);
							}
							else
							{
								// These keys must match the ones VapurSaatleriActivity.onCreate
								// reads. The download path sends the same four keys.
								Intent intent = new Intent();
								intent.setClass(VapurActivity.this, VapurSaatleriActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("kalkisid", departureS.stopId);
								bundle.putString("kalkisadi", departureS.stopName);
								bundle.putString("varisid", arrivalS.stopId);
								bundle.putString("varisadi", arrivalS.stopName);
				
								intent.putExtras(bundle);
								
								VapurActivity.this.startActivity(intent);
							}
							
						}
						else
						{
						
							// The stop ids are appended to the query as they are. They are always
							// the digit ids from the lists above.
							String url = "http://www.ferry-times.example/Service.aspx?arac=vapur&tip=hepsi&kalkis="+departureS.stopId+"&varis="+arrivalS.stopId;
							// The dialog cannot be cancelled by the user and is shown before
							// execute, so handleResult always finds it set.
							progressDialog = ProgressDialog.show(VapurActivity.this, "Bilgiler al\u0131n\u0131yor", "Bilgiler internetten al\u0131n\u0131p telefonunuza kaydedilir", true);
							// Execute the async task
							new ScheduleDownloadTask(departureS.stopId, departureS.stopName, arrivalS.stopId, arrivalS.stopName).execute(url);
						}
					}
					catch (Exception ex)
					{
						// Any exception thrown while checking the network, loading stored rows or
						// starting the task ends up here.
						Toast.makeText(VapurActivity.this, "\u0130nternet ba\u011flant\u0131n\u0131zla ilgili bir hata olu\u015ftu. L\u00fctfen daha sonra tekrar deneyiniz. Problem devam ederse bizimle ileti\u015fime ge\u00e7iniz.", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});
		
		Button btnHarita = (Button) findViewById(R.id.btn_map);
		btnHarita.setOnClickListener(new View.OnClickListener()	{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VapurActivity.this, GuzergahActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "vapur");
				intent.putExtras(bundle);
				VapurActivity.this.startActivity(intent);				
			}});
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
	protected void onDestroy() {
	  super.onDestroy();
	  // A download still running then finds its dialog dismissed, and its own dismiss does nothing.
	  if (progressDialog != null) progressDialog.dismiss();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_vapur, menu);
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
	            // Items this menu does not handle go to the default handling, and its return value
	            // is passed back.
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    
	    return result;
	}
	
	/**
	 * Runs downloadUrl on a background thread and handleResult on the main thread. It keeps the
	 * stop ids and names passed to its constructor, which are used to store the data and to fill
	 * the timetable intent.
	 */
	private class ScheduleDownloadTask extends AsyncTask<String, Integer, String> {

		private String departureId = "";
		private String departureName = "";
		private String arrivalId = "";
		private String arrivalName = "";
		
		@Override
		protected String doInBackground(String... params) {
		    return downloadUrl(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		    // Called after a call to publishProgress()
		    // Used to report download progress
			reportProgress(values);
		}

		
		@Override
		protected void onPostExecute(String result) {
		    // Called after doInBackground returns
			handleResult(result);
		}
		
		protected String downloadUrl(String... params) {
		    String postUrl = params[0];
			// The default result is an error XML document. It is returned unchanged when the
			// request fails with an encoding, URL or IO exception, so handleResult always gets a
			// string to parse.
			String resultStr = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			
			try{
				
				HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(postUrl);
			    
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity entity = response.getEntity();
			    // The body is read as text whatever the HTTP status is.
			    resultStr = EntityUtils.toString(entity);
			    
			}
			catch (UnsupportedEncodingException e) { }
			catch (MalformedURLException ex) { }
			catch (IOException ex) { }
			catch (RuntimeException ex) {
				// Runtime errors replace the default with a different error message document.
				resultStr = "<results status=\"error\"><msg>Problem in application</msg></results>";
				ex.printStackTrace();
				Log.e("TESTLOG","Errorrrrrrrrrr");
			}		        						    
			Log.i("TESTLOG", "Vapur hat verileri al\u0131nd\u0131.");
		    return resultStr;
		}

		protected void reportProgress(Integer... values)
		{
		}

		protected void handleResult(String result)
		{
			Log.w("TESTLOG", "POST EXECUTE STARTED");

			Log.i("TESTLOG", "RESULT IS --> " + result);
			// The result count from XmlParser.countResults picks the branch below.
			Document doc = XmlParser.parse(result);        						
			int nodeCount = XmlParser.countResults(doc);
	        
        	// When there are no results, the dialog is closed, a failure toast is shown, and
        	// finish closes this screen.
        	if (nodeCount <= 0)
        	{
        		progressDialog.dismiss();
        		
        		ToastHelper toastHelper = new ToastHelper(getLayoutInflater(), VapurActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
				toastHelper.showToastFromResources(R.string.toast_vapur_fail_title, R.string.toast_vapur_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
				
				finish();
        	}
        	else
        	{
        		// Stored rows for the pair are deleted before the new document is imported.
        		FerryRouteStore.deleteByStops(VapurActivity.this, departureId, arrivalId);
        		FerryRouteStore.importDocument(VapurActivity.this, doc);

				Intent intent = new Intent();
				intent.setClass(VapurActivity.this, VapurSaatleriActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("kalkisid", departureId);
				bundle.putString("kalkisadi", departureName);
				bundle.putString("varisid", arrivalId);
				bundle.putString("varisadi", arrivalName);

				intent.putExtras(bundle);
				
				// The timetable is started before the dialog is dismissed. On this branch the
				// activity stays open.
				VapurActivity.this.startActivity(intent);
				
        		progressDialog.dismiss();
        	}
    		Log.w("TESTLOG", "POST EXECUTE END");
		}
		
		public ScheduleDownloadTask(String departureId, String departureName, String arrivalId, String arrivalName)
		{
			this.departureId = departureId;
			this.departureName = departureName;
			this.arrivalId = arrivalId;
			this.arrivalName = arrivalName;
		}
	}
}
