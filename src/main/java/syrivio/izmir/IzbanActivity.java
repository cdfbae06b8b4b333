/*
 * Lets the user pick a departure and an arrival station on the İzban line and then shows the
 * timetable between them. onCreate fills two station spinners and wires three buttons. The
 * schedule button checks the pair and then takes one of two paths. With no network it reads stored
 * schedules through IzbanDb. Otherwise it starts RouteFetchTask, which downloads an XML timetable
 * on a worker thread, stores it through IzbanDb on the UI thread and opens IzbanSaatleriActivity.
 * The shared progressDialog is created before the task runs and is dismissed by the task's result
 * handler or by onDestroy.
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

// İzban yolları bilgileri...
public class IzbanActivity extends Activity 
{
	/**
	 * Set only in the online branch of the schedule button, so it stays null until a download has
	 * been started; handleResult and onDestroy both dismiss it.
	 */
	private ProgressDialog progressDialog;

	// İstasyon sınıfı
	class StopItem 
	{
		/**
		 * The id goes into the request URL, the IzbanDb calls and the extras; "0" marks the prompt
		 * entry at the top of each spinner list.
		 */
		String stopId= "";
		String stopName = "";
		
		public StopItem(String id, String name)
		{
			stopId = id;
			stopName = name;
		}
		
		public String getStopName() 
		{ 
			return stopName;
		} 
		
		/**
		 * ArrayAdapter renders each entry through toString, so the spinners show the station name
		 * while the id stays hidden.
		 */
		public String toString() 
		{ 
			return getStopName(); 
		}
	}
	/**
	 * Two separate lists with the same stations in the same order, each backing its own adapter;
	 * only their first, prompt entry differs.
	 */
	List<StopItem> departureStops = null;
	List<StopItem> arrivalStops = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_izban);
		
		// Spinnerları doldur...
		departureStops = new ArrayList<StopItem>();
		arrivalStops = new ArrayList<StopItem>();
		// The prompt entry sits at position 0, so a freshly created spinner shows it until the
		// user picks a station.
		departureStops.add(new StopItem("0", "Kalkış Noktası Seçiniz"));
		departureStops.add(new StopItem("1", "Aliağa"));
		departureStops.add(new StopItem("2", "Biçerova"));
		departureStops.add(new StopItem("3", "Hatundere"));
		departureStops.add(new StopItem("4", "Menemen"));
		departureStops.add(new StopItem("5", "Egekent 2"));
		departureStops.add(new StopItem("6", "Ulukent"));
		departureStops.add(new StopItem("7", "Egekent"));
		departureStops.add(new StopItem("8", "Atasanayi"));
		departureStops.add(new StopItem("9", "Çiğli"));
		departureStops.add(new StopItem("10", "Mavişehir"));
		departureStops.add(new StopItem("11", "Şemikler"));
		// Ids are not consecutive: 12 and 22 are absent, and 34 and 35 come between 21 and 23.
		// List position therefore can never be used to derive an id, and a new station needs its
		// id written out here and in the arrival list.
		departureStops.add(new StopItem("13", "Demirköprü"));
		departureStops.add(new StopItem("14", "Nergiz"));
		departureStops.add(new StopItem("15", "Karşıyaka"));
		departureStops.add(new StopItem("16", "Alaybey"));
		departureStops.add(new StopItem("17", "Naldöken"));
		departureStops.add(new StopItem("18", "Turan"));
		departureStops.add(new StopItem("19", "Bayraklı"));
		departureStops.add(new StopItem("20", "Salhane"));
		departureStops.add(new StopItem("21", "Halkapınar"));
		departureStops.add(new StopItem("34", "Alsancak"));
		departureStops.add(new StopItem("35", "Hilal"));
		departureStops.add(new StopItem("23", "Kemer"));
		departureStops.add(new StopItem("24", "Şirinyer"));
		departureStops.add(new StopItem("25", "Koşu"));
		departureStops.add(new StopItem("26", "İnkılap"));
		departureStops.add(new StopItem("27", "Semt Garajı"));
		departureStops.add(new StopItem("28", "Esbaş"));
		departureStops.add(new StopItem("29", "Gaziemir"));
		departureStops.add(new StopItem("30", "Sarnıç"));
		departureStops.add(new StopItem("31", "Adnan Menderes"));
		departureStops.add(new StopItem("32", "Cumaovası"));		
		
		// VARIŞLAR
		arrivalStops.add(new StopItem("0", "Varış Noktası Seçiniz"));
		arrivalStops.add(new StopItem("1", "Aliağa"));
		arrivalStops.add(new StopItem("2", "Biçerova"));
		arrivalStops.add(new StopItem("3", "Hatundere"));
		arrivalStops.add(new StopItem("4", "Menemen"));
		arrivalStops.add(new StopItem("5", "Egekent 2"));
		arrivalStops.add(new StopItem("6", "Ulukent"));
		arrivalStops.add(new StopItem("7", "Egekent"));
		arrivalStops.add(new StopItem("8", "Atasanayi"));
		arrivalStops.add(new StopItem("9", "Çiğli"));
		arrivalStops.add(new StopItem("10", "Mavişehir"));
		arrivalStops.add(new StopItem("11", "Şemikler"));
		arrivalStops.add(new StopItem("13", "Demirköprü"));
		arrivalStops.add(new StopItem("14", "Nergiz"));
		arrivalStops.add(new StopItem("15", "Karşıyaka"));
		arrivalStops.add(new StopItem("16", "Alaybey"));
		arrivalStops.add(new StopItem("17", "Naldöken"));
		arrivalStops.add(new StopItem("18", "Turan"));
		arrivalStops.add(new StopItem("19", "Bayraklı"));
		arrivalStops.add(new StopItem("20", "Salhane"));
		arrivalStops.add(new StopItem("21", "Halkapınar"));
		arrivalStops.add(new StopItem("34", "Alsancak"));
		arrivalStops.add(new StopItem("35", "Hilal"));
		arrivalStops.add(new StopItem("23", "Kemer"));
		arrivalStops.add(new StopItem("24", "Şirinyer"));
		arrivalStops.add(new StopItem("25", "Koşu"));
		arrivalStops.add(new StopItem("26", "İnkılap"));
		arrivalStops.add(new StopItem("27", "Semt Garajı"));
		arrivalStops.add(new StopItem("28", "Esbaş"));
		arrivalStops.add(new StopItem("29", "Gaziemir"));
		arrivalStops.add(new StopItem("30", "Sarnıç"));
		arrivalStops.add(new StopItem("31", "Adnan Menderes"));
		arrivalStops.add(new StopItem("32", "Cumaovası"));
		
		// Declared final because the click listener below reads both spinners when the button is
		// pressed.
		final Spinner departureSpinner = (Spinner) findViewById(R.id.spinnerKalkis);
		final Spinner arrivalSpinner = (Spinner) findViewById(R.id.spinnerVaris);
		
	    ArrayAdapter<StopItem> departureAdapter = new ArrayAdapter<StopItem>(this, android.R.layout.simple_spinner_item, departureStops);
	    ArrayAdapter<StopItem> arrivalAdapter = new ArrayAdapter<StopItem>(this, android.R.layout.simple_spinner_item, arrivalStops);
	    // The closed spinner uses simple_spinner_item, while the open list uses the dropdown
	    // layout.
	    departureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    arrivalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    departureSpinner.setAdapter(departureAdapter);
	    arrivalSpinner.setAdapter(arrivalAdapter);

	    // Both selection listeners are empty; the chosen stations are read from the spinners only
	    // when the schedule button is clicked.
	    departureSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
			@Override	public void onNothingSelected(AdapterView<?> arg0) {
			}	
	    });
	    
	    arrivalSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
			@Override	public void onNothingSelected(AdapterView<?> arg0) {
			}	
	    });
		
		Button button = (Button) findViewById(R.id.btnIzbanHatGetir);
		button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// getSelectedItem returns the element at the current position, which is a StopItem
				// because that is what each adapter holds.
				StopItem departureItem = ((StopItem)departureSpinner.getSelectedItem());
				StopItem arrivalItem = ((StopItem)arrivalSpinner.getSelectedItem());
				// The checks run in this order: departure prompt, arrival prompt, then identical
				// stations. Each failure shows a short toast and returns before any network or
				// database work.
				if (departureItem.stopId == "0")
				{
					Toast.makeText(IzbanActivity.this, "Lütfen Kalkış Noktası seçiniz.", Toast.LENGTH_SHORT).show();
					return;
				}
				if (arrivalItem.stopId == "0")
				{
					Toast.makeText(IzbanActivity.this, "Lütfen Varış Noktası seçiniz.", Toast.LENGTH_SHORT).show();
					return;
				}
				if (departureItem.stopId == arrivalItem.stopId)
				{
					Toast.makeText(IzbanActivity.this, "Lütfen Kalkış ve Varış Noktalarını farklı seçiniz.", Toast.LENGTH_SHORT).show();
					return;
				}

				// Kontrol burada bitiyor. Internet var mı kontrolü...
				if (!NetworkChecker.isConnected(IzbanActivity.this))
				{
					// Offline, only schedules stored by an earlier download for this exact id pair
					// can be shown; an empty result gets the no-data toast and no screen opens.
					ArrayList<HashMap<String, String>>	schedules = IzbanDb.loadSchedules(IzbanActivity.this, departureItem.stopId, arrivalItem.stopId);		
					if (schedules.size() == 0)
					{
						ToastHelper toastHelper = new ToastHelper(getLayoutInflater(), IzbanActivity.this, (ViewGroup)findViewById(R.id.toast_layout_root));
						toastHelper.showToastFromResources(R.string.toast_no_data_title, R.string.toast_no_data_desc, Toast.LENGTH_LONG, ToastStyle.Default, R.drawable.toast_warning);
						return;
					}
					
					// Bilgileri sonrakine taşı ki orada bunları gösterebilelim...
					Intent intent = new Intent();           
					intent.setClass(IzbanActivity.this, IzbanSaatleriActivity.class);
					Bundle b = new Bundle();
					// These four keys must match the ones IzbanSaatleriActivity reads. That screen
					// reloads the schedules itself from the two ids, so the loaded list is not
					// passed along.
					b.putString("kalkisid", departureItem.stopId);
					b.putString("kalkisadi", departureItem.stopName);
					b.putString("varisid", arrivalItem.stopId);
					b.putString("varisadi", arrivalItem.stopName);
					intent.putExtras(b); 
					startActivity(intent); 
				}
				else
				{
					// Progress bar başlat
					progressDialog = ProgressDialog.show(IzbanActivity.this, "Bilgiler alınıyor", "Bilgiler internetten alınıp telefonunuza kaydedilir", true);
					
					// The stop names travel with the task so handleResult can forward them. The
					// URL carries both ids as query parameters: departure Aliağa and arrival
					// Menemen give kalkis=1&varis=4.
					new RouteFetchTask(departureItem.stopId, departureItem.stopName, arrivalItem.stopId, arrivalItem.stopName). 
					 execute("http://www.transit-service.example/Service.aspx?arac=izban&tip=hepsi&kalkis=" + departureItem.stopId + "&varis=" + arrivalItem.stopId);
				}
			}
		});		
		
		Button btnMap = (Button) findViewById(R.id.btn_map);
		btnMap.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Bu seçeneğin değeri intent ile taşı hadi.
				Intent intent = new Intent();           
				intent.setClass(IzbanActivity.this, GuzergahActivity.class);
				Bundle b = new Bundle();
				// GuzergahActivity receives only the "type" extra, set here to "izban".
				b.putString("type", "izban");
				intent.putExtras(b); 
				startActivity(intent); 				
			}
		});
		
		Button btnDuraklar = (Button) findViewById(R.id.btnIzbanDuraklarGoster);
		btnDuraklar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent();           
				intent.setClass(IzbanActivity.this, IzbanDuraklarActivity.class);
				startActivity(intent); 
			}
		});
	}
	
	/**
	 * doInBackground runs fetchRouteXml off the UI thread, and onPostExecute then runs
	 * handleResult on the UI thread, where the dialog, toasts and activity launches are used. The
	 * four fields hold the chosen stations as they were when the task was built.
	 */
	private class RouteFetchTask extends AsyncTask<String, Integer, String> 
	{
		private String departureId = "";
		private String departureName = "";
		private String arrivalId = "";
		private String arrivalName = "";
		
		public RouteFetchTask(String departureId, String departureName, String arrivalId, String arrivalName) 
		{
			this.departureId = departureId;
			this.departureName = departureName;
			this.arrivalId = arrivalId;
			this.arrivalName = arrivalName;
		}
		
		@Override
		protected String doInBackground(String...  params) 
		{
			return fetchRouteXml(params);
		}	
		
		@Override
		protected void onPostExecute(String result) 
		{
			handleResult(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			handleProgress(values);
	    }
		
		protected String fetchRouteXml(String... params) 
		{
			// The default body is an error document, so an encoding, URL or IO failure, which is
			// caught and ignored, leaves this string as the result.
			String response = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			try 
			{
				HttpClient client = new DefaultHttpClient();
				// Only params[0] is used. The request is a POST whose query lives in the URL, with
				// no body.
				HttpPost post = new HttpPost(params[0]);
				HttpResponse serverResponse = client.execute(post);
				response = EntityUtils.toString(serverResponse.getEntity());
			} 
			catch (UnsupportedEncodingException e) 
			{
				// Do nothing
			} 
			catch (MalformedURLException e)
			{
				// Do nothing
			} 
			catch (IOException e) 
			{
				// Do nothing
			}
			catch (RuntimeException e) 
			{
				// Any other runtime failure replaces the result with a second error document that
				// differs only in its msg text.
				response = "<results status=\"error\"><msg>Problem in application</msg></results>";
				e.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
			}
			Log.i("TESTLOG", "Otobus hat verileri alındı.");
		    return response;
		}
		
		protected void handleProgress(Integer... values) 
		{
		}
		
		/**
		 * Parses the response and counts its result nodes; a count above zero is the only success
		 * case, and anything else falls through to the failure path.
		 */
		protected void handleResult(String rawResult) 
		{
			Log.w("TESTLOG","POST EXECUTE STARTED");

			Log.i("TESTLOG", "RESULT IS --> " + rawResult);
			
			Document doc = XmlParser.parse(rawResult);
			int numberOfNodes = XmlParser.countResults(doc);
			// On success the stored schedules for this id pair are deleted before the parsed
			// document is saved, and only then is the schedule screen opened, which loads them
			// back by the same ids.
			if (numberOfNodes > 0)
			{
				// Önce verileri sil...
				IzbanDb.deleteSchedules(IzbanActivity.this, departureId, arrivalId);
				
				// Verileri kaydet
				IzbanDb.saveSchedules(IzbanActivity.this, doc, departureId, arrivalId);
				
				// Bilgileri sonrakine taşı ki orada bunları gösterebilelim...
				final Intent intent = new Intent();           
				intent.setClass(IzbanActivity.this, IzbanSaatleriActivity.class);
				Bundle b = new Bundle();
				b.putString("kalkisid", departureId);
				b.putString("kalkisadi", departureName);
				b.putString("varisid", arrivalId);
				b.putString("varisadi", arrivalName);
				intent.putExtras(b); 
				startActivity(intent); 

				// The dialog is dismissed after startActivity, and the early return keeps the
				// failure code below from also running.
				progressDialog.dismiss();
				
				Log.w("TESTLOG","POST EXECUTE END");
				return;
			}
			
			// Failure, meaning a count of zero or less, closes the dialog, shows the fail toast
			// and calls finish(), so this picker screen closes as well.
			progressDialog.dismiss();
			
			// Hata durumu...
			ToastHelper toastHelper = new ToastHelper(getLayoutInflater(), IzbanActivity.this, (ViewGroup)findViewById(R.id.toast_layout_root));
			toastHelper.showToastFromResources(R.string.toast_izban_fail_title, R.string.toast_izban_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
			finish();
			
			Log.w("TESTLOG","POST EXECUTE END");
		}
	}
	
	@Override
	public void onStart() 
	{
	   super.onStart();
	   // activityStart here is paired with activityStop in onStop, so each visible period of the
	   // screen is reported once.
	   EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() 
	{
	   super.onStop();
	   EasyTracker.getInstance().activityStop(this);
	}	

	@Override
	protected void onDestroy() 
	{
	   super.onDestroy();
	   // A download still running then finds its dialog dismissed, and its own dismiss does nothing.
	   if (progressDialog != null) progressDialog.dismiss();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_izban, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The About item is handled here and reported as consumed; every other item goes to the
		// default handling, whose result is returned.
		boolean handled = false;
	    switch (item.getItemId()) 
	    {
	        case R.id.menu_about:
				Intent intent = new Intent();           
				intent.setClass(IzbanActivity.this, AboutActivity.class);
				startActivity(intent); 	        	
	        	handled = true;
	        	break;
	        default:
	        	handled = super.onOptionsItemSelected(item);
	    }
		return handled;
	}
}
