/*
 * Looks up the buses serving a stop number received from DurakActivity and shows them in a list.
 * onCreate checks connectivity, shows the loading panel and runs StopQueryTask, whose request
 * posts the stop id to a remote JSON service on a background thread. parseResponse turns the reply
 * into row maps, stores them with the stop id and name in the activity's fields, and sets the
 * task's status. handleResult then hides the loading panel and chooses by that status, not by the
 * returned string, between the list, a not-found message and an error message. Offline, only a
 * toast is shown.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DurakSonucActivity extends Activity
{

	public void onResultsLoaded() {

	}

	private void stopLoading() {
		hideLoadingPanel();

	}

	private void hideResultPanel() {
		RelativeLayout  holder = (RelativeLayout)findViewById(R.id.resultPaneldrk);

		holder.setVisibility(View.GONE);

	}

	private void showLoadingPanel() {

		RelativeLayout holder = (RelativeLayout)findViewById(R.id.loadingPaneldrk);

		holder.setVisibility(View.VISIBLE);

	}

	private void hideLoadingPanel() {
		RelativeLayout holder = (RelativeLayout)findViewById(R.id.loadingPaneldrk);

		holder.setVisibility(View.GONE);

	}


	/**
	 * These start from the intent value. parseResponse overwrites stopId and stopName with the
	 * service's values and fills stopResults, which stays null until a reply containing routeList
	 * is parsed.
	 */
	String stopId = "";
	String stopName = "";
	ArrayList<HashMap<String, String>> stopResults = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_durak_sonuc);

		// Durak numarası al
		Intent intent = getIntent();
		stopId = intent.getStringExtra("durakno");



		// The result panel holds the messages for empty and failed lookups, so it starts hidden
		// until handleResult picks a branch.
		hideResultPanel();


		TextView lbl = (TextView) findViewById(R.id.lblDurakNo);
		lbl.setText(stopId);

		// Check network status.
		boolean connected = NetworkChecker.isConnected(this);


		if (connected) {

			onResultsLoaded();
			showLoadingPanel();


			Log.e("DURAK", "SORGULANIYOR " + stopId);
			StopQueryTask q = new StopQueryTask();
			// busStopId must be set before execute, because request reads it on the background
			// thread. The string passed to execute is not used by request.
			q.busStopId = stopId;

			q.execute("");

		}else{
			Log.w("TESTLOG","Not connected to internet");

			// Offline no task runs and the loading panel is never shown, so the screen keeps only
			// the stop number label and the hidden result panel.
			new ToastHelper(getLayoutInflater(),DurakSonucActivity.this,(ViewGroup)findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
				
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_durak_sonuc, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}




	/**
	 * 
	 * AsyncTask which queries the buses of a stop in a background thread.
	 * 
	 */
	private class StopQueryTask extends AsyncTask<String, Integer, String> {

		/* This have to been set before call execute! */
		public String busStopId = null;

		// Simple response vars
		public String status = ""; // Possibilities: OK, EMPTY, ERR
		public String message = ""; // Message on error and empty

		public String detail = "";

		@Override
		protected String doInBackground(String... urls) {
			return request(urls);
		}

		@Override
		protected void onPostExecute(String result) {

			handleResult(result);
		}

		/**
		 * Runs on the UI thread after doInBackground, so the fields parseResponse wrote there are
		 * visible here; result itself is only logged. A status left empty, as after a non-200
		 * reply or an exception in request, falls to the generic error branch.
		 */
		protected void handleResult(String result) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");

			Log.i("TESTLOG", "RESULT IS --> " + result);

			// The loading panel is hidden first so it goes away whichever branch follows.
			stopLoading();

			try {
				if (this.status.equals("OK")) {
					RelativeLayout lytError = (RelativeLayout) findViewById(R.id.resultPaneldrk);
					lytError.setVisibility(View.GONE);
					
					
					TextView lblDurakNo = (TextView)findViewById(R.id.lblDurakNo);
					TextView lblDurakAdi = (TextView)findViewById(R.id.lblDurakAdi);
					
					lblDurakNo.setText(stopId);
					lblDurakAdi.setText(stopName);
					
					ListView listview = (ListView)findViewById(R.id.listDurakSonuc);
					// stopResults rows arrive in parseResponse order: all bus entries first, then
					// all route entries.
					listview.setAdapter(new BusLineAdapter(DurakSonucActivity.this, stopResults));
				}
				else if (this.status.equals("EMPTY")) {
					RelativeLayout lytError = (RelativeLayout) findViewById(R.id.resultPaneldrk);
					lytError.setVisibility(View.VISIBLE);

					TextView lblError = (TextView)findViewById(R.id.lblSonucAciklama);

					lblError.setVisibility(View.VISIBLE);
					lblError.setText("Durak No bulunamadı");
					
				}
				else {
					RelativeLayout lytError = (RelativeLayout) findViewById(R.id.resultPaneldrk);
					lytError.setVisibility(View.VISIBLE);

					TextView lblError = (TextView)findViewById(R.id.lblSonucAciklama);

					lblError.setVisibility(View.VISIBLE);
					lblError.setText("Sorgulama işleminde hata oluştu. Daha sonra tekrar deneyiniz.");
					
				}
			}
			catch(Exception e) {
				// Any exception while updating the views ends in the same generic error message as
				// an ERR status.
				RelativeLayout lytError = (RelativeLayout) findViewById(R.id.resultPaneldrk);
				lytError.setVisibility(View.VISIBLE);

				TextView lblError = (TextView)findViewById(R.id.lblSonucAciklama);

				lblError.setVisibility(View.VISIBLE);
				lblError.setText("Sorgulama işleminde hata oluştu. Daha sonra tekrar deneyiniz.");
				
			}






			Log.w("TESTLOG", "POST EXECUTE END");

		}

		protected void handleProgress(Integer... progress) {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			handleProgress(progress);
		}

		/**
		 * Sends region, cmd and busStopId as a URL-encoded UTF-8 form. The form entity set later
		 * replaces the JSON entity, since a request carries only one entity.
		 */
		protected String request(String... urls) {
			try 
			{
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost("https://m.kentkart.com/new/services/");
				JSONObject holder = new JSONObject();

				holder.put("region", "006");
				request.setEntity(new StringEntity(holder.toString(), "UTF-8"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("region", "006"));
				nameValuePairs
				.add(new BasicNameValuePair("cmd", "getClosestBusList"));
				nameValuePairs.add(new BasicNameValuePair("busStopId",busStopId));
				request.addHeader("Accept", "application/json");
				request.addHeader("Content-Type","application/x-www-form-urlencoded");
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				request.setEntity(urlEntity);

				HttpResponse response = client.execute(request);
				// Only an HTTP 200 reply is read and parsed. Any other status skips parsing,
				// leaves status at its initial empty value and returns "OK".
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					StringBuilder builder = new StringBuilder();
					// Lines are rejoined with newline separators before the whole text is parsed
					// as one JSON object.
					for (String line = null; (line = reader.readLine()) != null;) 
					{
						builder.append(line).append("\n");
					}

					JSONObject json = new JSONObject(builder.toString());


					parseResponse(json);

					// The return value carries no outcome; handleResult learns the result from
					// status and the activity fields.
					return "";
				}
			} catch (Exception e) {
				// JSON and network failures land here, including those thrown inside
				// parseResponse. Because parseResponse sets status only at its end after clearing
				// it, a failure there leaves status empty.
				Log.d("InputStream", e.getLocalizedMessage());

			}

			return "OK";

		}

		/**
		 * With a routeList key, the reply must also contain busList and stopInfo, or getJSONArray
		 * or getJSONObject throws to request's catch. For example, 2 buses and 3 routes give 5
		 * rows and status OK; both arrays empty give EMPTY; no routeList gives ERR.
		 */
		private void parseResponse(JSONObject json) throws JSONException {

			Log.e("SONUC", json.toString());

			this.status = "";
			this.message = "";
			this.detail = "";

			if(json.has("routeList")){

				Log.e("DURAK", "YAZDIRILIYOR " + busStopId);

				JSONArray routes = json.getJSONArray("routeList");
				JSONArray buses = json.getJSONArray("busList");

				ArrayList<HashMap<String, String>> durakOtobusleri = new ArrayList<HashMap<String, String>>();
				
				for(int j=0;j<buses.length();j++)
				{
					HashMap<String, String> hat = new HashMap<String, String>();
					JSONObject item=(JSONObject)buses.get(j);
					
					Log.e("DURAK","YAZDIRILIYOR "+item.get("displayRouteCode").toString());
					hat.put("hatno", item.get("displayRouteCode").toString());
					hat.put("hatadi", item.get("displayName").toString());
					
					hat.put("timeDiff", item.get("timeDiff").toString());
					hat.put("stopDiff", item.get("stopDiff").toString());
					
					// Bus rows are tagged type "1" and carry timeDiff and stopDiff; route rows
					// below are tagged "2" and have neither field.
					hat.put("type", "1");
					durakOtobusleri.add(hat);
				}
				
				for(int j=0;j<routes.length();j++)
				{
					HashMap<String, String> hat = new HashMap<String, String>();
					JSONObject item=(JSONObject)routes.get(j);
					
					Log.e("DURAK","YAZDIRILIYOR "+item.get("displayRouteCode").toString());
					hat.put("hatno", item.get("displayRouteCode").toString());
					hat.put("hatadi", item.get("name").toString());
					hat.put("type", "2");
					
					durakOtobusleri.add(hat);
				}

				Log.w("DURAK", "YAZDIRILDI " + durakOtobusleri.size());

				JSONObject stop = json.getJSONObject("stopInfo");

				// These write the activity's fields from the background thread; handleResult reads
				// them after onPostExecute.
				stopId = stop.get("busStopid").toString();
				stopName = stop.get("busStopName").toString();
				
				stopResults = durakOtobusleri;


				// Only the combined count matters, so a stop with no buses but one route still
				// counts as OK.
				if (durakOtobusleri.size() != 0) {
					this.status = "OK";
					this.message = "";
					this.detail = "";
				} else {
					this.status = "EMPTY";
					this.message = "Durak No Bulunamadı.";
					this.detail = "";
				}
			}
			else
			{
				this.status = "ERR";
				this.message = "Bilinmeyen Hata";
				this.detail = "";
			}
		}
	}

}
