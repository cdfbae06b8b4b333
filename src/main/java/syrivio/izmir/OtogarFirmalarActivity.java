/*
 * Lists bus-station companies with a live search box, reading a local store first and downloading
 * only when it is empty. onCreate loads every stored row; if there are none, it checks
 * connectivity and either shows a failure toast or starts FirmaLoadTask. Otherwise it calls
 * setupList at once. Both AsyncTasks fetch XML on a background thread, then parse it and count
 * results on the UI thread in onPostExecute. FirmaLoadTask imports the rows and builds the list,
 * or closes the screen on failure. FirmaUpdateTask, started from the refresh menu item, calls
 * deleteAll and importDocument and then restarts this activity.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class OtogarFirmalarActivity extends Activity {

	private ListView listView;
	/**
	 * Assigned in setupList, so it stays null until a list has been built.
	 */
	EditText searchInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otogar_firmalar);

		ArrayList<HashMap<String, String>> firmaList = BusStationCompanyStore.loadAll(this);

		// An empty result sends the screen down the download path; any stored rows are shown
		// without a network request.
		if (firmaList.size() == 0) {
			boolean isConnected = NetworkChecker.isConnected(this);
			if (!isConnected) {
				ToastHelper helper = new ToastHelper(getLayoutInflater(), this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_not_connected_title,
						R.string.toast_not_connected_desc, Toast.LENGTH_LONG,
						ToastStyle.Fail, R.drawable.toast_fail);
			} else {
				ToastHelper helper = new ToastHelper(getLayoutInflater(), this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_info_title, R.string.toast_info_desc,
						Toast.LENGTH_LONG, ToastStyle.Default, R.drawable.toast_download);
				// The list is not built here. onPostExecute calls setupList after storing the
				// data, so until then the list view has no adapter.
				FirmaLoadTask downloadTask = new FirmaLoadTask();
				downloadTask
						.execute("http://transit-service.example/Service.aspx?arac=otogar_firma&tip=hepsi");
			}
		} else {
			Log.w("TESTLOG", "Firmalar veritabanından alındı");
			setupList(firmaList);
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
	 * Each map's "firmaadi" value is shown in R.id.txtAdi; the other keys stay in the maps for the
	 * click dialog. Callers are onCreate and FirmaLoadTask.onPostExecute, both on the UI thread,
	 * which the view calls here require.
	 */
	public void setupList(List<HashMap<String, String>> firmaList) {
		Log.w("TESTLOG", "Arayüz ayarlanıyor");

		ListAdapter adapter = new SimpleAdapter(this, firmaList,
				R.layout.otogar_firma_item, new String[] { "firmaadi" },
				new int[] { R.id.txtAdi });

		searchInput = (EditText) findViewById(R.id.inputSearch);

		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> listitem = (HashMap<String, String>) listView
						.getItemAtPosition(position);
				String firmaAdi = listitem.get("firmaadi");
				String telefon1 = listitem.get("telefon1");
				String telefon2 = listitem.get("telefon2");
				String webadresi = listitem.get("webadresi");

				// A key missing from the map comes back as null, and string concatenation shows it
				// as the text "null".
				new AlertDialog.Builder(OtogarFirmalarActivity.this)
						.setTitle(firmaAdi)
						.setMessage(
								"Telefon 1 : " + telefon1 + "\n"
										+ "Telefon 2 : " + telefon2 + "\n"
										+ "Web Adresi : " + webadresi)
						.setIcon(R.drawable.otogar)
						.setPositiveButton("Kapat", null).show();
			}
		});

		/* Enabling Search Filter */
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The cast holds because setupList installs a SimpleAdapter, which implements
				// Filterable. Its filter runs off the UI thread and then refreshes the list,
				// matching the typed text against the "firmaadi" values.
				Filterable f = (Filterable) listView.getAdapter();
				f.getFilter().filter(arg0);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		Log.w("TESTLOG", "Arayüz ayarlandı");
	}

	private class FirmaLoadTask extends
			AsyncTask<String, Integer, String> {

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... params) {
			// Starts as an error document in the same results form the parser reads, so every path
			// returns something to parse. Only a completed read replaces it. The three
			// checked-exception catches keep this value, and a RuntimeException swaps in a
			// different message.
			String firmaLoadResultString = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			try {
				// Firma Load
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Sent as a POST with no body; params[0] is the whole URL, query included.
				HttpPost httpPostFirma = new HttpPost(params[0]);
				HttpResponse response = httpClient.execute(httpPostFirma);
				HttpEntity entity = response.getEntity();

				// EntityUtils.toString decodes with the charset the response declares, falling
				// back to ISO-8859-1 when none is given.
				firmaLoadResultString = EntityUtils.toString(entity);
			} catch (UnsupportedEncodingException e) {
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (RuntimeException e) {
				firmaLoadResultString = "<results status=\"error\"><msg>Problem in application</msg></results>";
				e.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
			}
			Log.i("TESTLOG", "Otobus hat verileri alındı.");
			return firmaLoadResultString;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(String result) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + result);
			Document doc = XmlParser.parse(result);
			
			// Any count of zero or below is treated as failure; a positive count is the only path
			// that stores data.
			int code = XmlParser.countResults(doc);

			if (code <= 0) {
				ToastHelper helper = new ToastHelper(getLayoutInflater(),
						OtogarFirmalarActivity.this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_info_fail_title,
						R.string.toast_info_fail_desc, Toast.LENGTH_LONG,
						ToastStyle.Fail, R.drawable.toast_fail);
				// The store is still empty at this point, so the screen closes rather than showing
				// an empty list.
				finish();
			} else {
				// Rows are stored first and then read back through loadAll. The list therefore
				// shows the same data that onCreate will find on the next launch.
				BusStationCompanyStore.importDocument(OtogarFirmalarActivity.this, doc);

				ToastHelper helper = new ToastHelper(getLayoutInflater(),
						OtogarFirmalarActivity.this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_info2_title,
						R.string.toast_info2_desc, Toast.LENGTH_LONG,
						ToastStyle.OK, R.drawable.toast_accept);
				
				ArrayList<HashMap<String, String>> firmaList = BusStationCompanyStore.loadAll(OtogarFirmalarActivity.this);
				
				setupList(firmaList);
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}
	}

	private class FirmaUpdateTask extends
			AsyncTask<String, Integer, String> {

		// The code to be executed in a background thread.
		@Override
		protected String doInBackground(String... params) {
			// Same fetch as FirmaLoadTask; only onPostExecute differs.
			String firmaUpdateResultString = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			try {
				// Firma Update
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPostFirma = new HttpPost(params[0]);
				HttpResponse response = httpClient.execute(httpPostFirma);
				HttpEntity entity = response.getEntity();

				firmaUpdateResultString = EntityUtils.toString(entity);
			} catch (UnsupportedEncodingException e) {
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (RuntimeException e) {
				firmaUpdateResultString = "<results status=\"error\"><msg>Problem in application</msg></results>";
				e.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
			}
			Log.i("TESTLOG", "Otobus hat verileri alındı.");
			return firmaUpdateResultString;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(String result) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + result);
			Document doc = XmlParser.parse(result);
			
			int code = XmlParser.countResults(doc);

			// On failure, deleteAll is not reached, so the stored rows and the list already on
			// screen stay as they were.
			if (code <= 0) {
				ToastHelper helper = new ToastHelper(getLayoutInflater(),
						OtogarFirmalarActivity.this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_info_fail_title,
						R.string.toast_info_fail_desc, Toast.LENGTH_LONG,
						ToastStyle.Fail, R.drawable.toast_fail);
			} else {
				// deleteAll runs only after a positive count, so a failed refresh cannot empty the
				// store before new rows arrive.
				BusStationCompanyStore.deleteAll(OtogarFirmalarActivity.this);
				BusStationCompanyStore.importDocument(OtogarFirmalarActivity.this, doc);

				ToastHelper helper = new ToastHelper(getLayoutInflater(),
						OtogarFirmalarActivity.this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_info_update2_title,
						R.string.toast_info_update2_desc, Toast.LENGTH_LONG,
						ToastStyle.OK, R.drawable.toast_accept);
				
				// Restarting makes onCreate read the refreshed store and build a new list, instead
				// of updating the current adapter in place. finish only takes effect after this
				// callback returns, so calling it before startActivity is fine.
				Intent i = new Intent();
				i.setClass(OtogarFirmalarActivity.this, OtogarFirmalarActivity.class);
				OtogarFirmalarActivity.this.finish();
				startActivity(i);
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_otogar_firmalar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_about:
			handled = true;
			Intent i = new Intent();
			i.setClass(OtogarFirmalarActivity.this, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.menu_refresh:
			handled = true;
			// Refresh checks connectivity first; offline, it shows a toast and starts no task.
			boolean isConnected = NetworkChecker.isConnected(this);
			if (!isConnected) {
				ToastHelper helper = new ToastHelper(getLayoutInflater(), this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_not_connected_title,
						R.string.toast_not_connected_desc, Toast.LENGTH_LONG,
						ToastStyle.Fail, R.drawable.toast_fail);
			} else {
				ToastHelper helper = new ToastHelper(getLayoutInflater(), this,
						(ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_info_update_title,
						R.string.toast_info_update_desc, Toast.LENGTH_LONG,
						ToastStyle.Default, R.drawable.toast_download);
				FirmaUpdateTask firmaUpdateTask = new FirmaUpdateTask();
				firmaUpdateTask
						.execute("http://transit-service.example/Service.aspx?arac=otogar_firma&tip=hepsi");
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
