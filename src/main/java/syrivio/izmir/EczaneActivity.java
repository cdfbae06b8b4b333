/*
 * Shows the on-duty pharmacies for one day, in dd.MM.yyyy form, taken from the 'tarih' extra or
 * from today's date. onCreate works out the day before and the day after for the two navigation
 * buttons, and each button starts a new instance of this activity with that date. When
 * NetworkChecker reports a connection, onCreate shows the loading panel and starts
 * PharmacyFetchTask. The task posts the date to a remote page off the main thread and keeps a
 * slice of the returned HTML in its fields. Back on the main thread it scans that slice into one
 * map per pharmacy for PharmacyAdapter, and tapping a row opens the dialer with that row's number.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Holds the listed day and its neighbours as dd.MM.yyyy strings. The inner task reads date on a
 * background thread and fills the list on the main thread.
 */
public class EczaneActivity extends Activity {

	/**
	 * Assigned only after a successful parse, so the click listener can read rows back through it.
	 */
	private ListView listView;
	/**
	 * Filled in onCreate from the extra or from today; an empty value makes both buttons show a
	 * toast instead of navigating.
	 */
	String date = "";
	/**
	 * Both neighbour dates stay empty if the date fails to parse.
	 */
	String nextDate = "";
	String previousDate = "";

	/**
	 * Works in two phases that hand data over through status and resultHtml: doInBackground
	 * fetches and stores the HTML slice, then onPostExecute, on the main thread, parses that slice
	 * and fills the list.
	 */
	private class PharmacyFetchTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set to 'OK' after a 200 reply and 'ERR' after any exception, and left empty for any
		 * other status code; parseResult parses only when it is 'OK'.
		 */
		public String status = "";
		/**
		 * Starts with a table-opening prefix, so the first 'table1' marker in it sits at index 22.
		 */
		public String resultHtml = "";
		public String message = "";

		@Override
		protected String doInBackground(String... params) {
			// The request ignores the passed strings and reads the outer date field instead.
			return this.fetchPharmacies(params);
		}

		@Override
		protected void onPostExecute(String result) {
			this.parseResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... result) {
			this.onProgress(result);
		}

		/**
		 * Decodes a 200 reply as ISO-8859-9 and keeps the HTML from the second 'table1' onward;
		 * parseResult only logs the returned string.
		 */
		protected String fetchPharmacies(String... params) {
			HttpParams httpParams = null;
			String result = "";
			try {
				DefaultHttpClient client = new DefaultHttpClient();
				httpParams = client.getParams();
				// Both waits are 10000 ms, so a server that does not answer sends the task into
				// the catch after about ten seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);

				HttpPost request = new HttpPost(
						"http://www.izmireczaciodasi.org.tr/NobetciEczane.asp");
				// The body carries the form fields tarih and submit, url-encoded to match the
				// Content-Type set below.
				StringEntity sEntity = new StringEntity("tarih="
						+ EczaneActivity.this.date + "&submit=Listele");
				request.setEntity(sEntity);
				request.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				request.setHeader("X-Requested-With", "XMLHttpRequest");
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				request.setHeader("Accept-Language",
						"tr-TR,tr;q=0.8,en-US;q=0.6,en;q=0.4,ms;q=0.2");
				request.setHeader("Host", "www.izmireczaciodasi.org.tr");

				HttpResponse response = client.execute(request);
				Log.e("RESPONSE",
						"Status Code : "
								+ response.getStatusLine().getStatusCode());
				// Any other status leaves status empty while result below still becomes 'OK';
				// parseResult goes by status, so the error panel is shown.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();

					String html = EntityUtils.toString(httpEntity, "ISO-8859-9");
					Log.w("RESULT", "INDEX table1 = " + html.indexOf("table1"));
					// If the page has no 'table1', index is -1 and the substring call throws,
					// which the catch turns into status 'ERR'.
					int index = html.indexOf("table1");
					Log.w("RESULT", html.substring(index));

					// The search starts one past the first hit, so tableIndex is the second marker
					// and everything before it is dropped; if there is no second marker, -1 makes
					// the substring throw.
					int tableIndex = html.indexOf("table1", index + 1);

					status = "OK";
					// Puts back the table opening that the cut removed, so the kept markup starts
					// where parseResult expects.
					resultHtml = "<table border=\"0\" id=\""
							+ html.substring(tableIndex);

				}
				result = "OK";
			} catch (Exception err) {
				// The error text reaches only the log; parseResult shows its own fixed message.
				status = "ERR";
				resultHtml = "HATA MESAJI : " + err.getMessage();
				result = "ERROR " + err.getMessage();
			}
			return result;
		}

		protected void onProgress(Integer... result) {

		}

		/**
		 * Hides the loading panel first, so it disappears on every outcome. It then either fills
		 * the list or shows the result panel with an error text.
		 */
		protected void parseResult(String result) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + result);
			hideLoading();
			try {
				Log.i("SONUC", resultHtml);
				if (status.equals("OK")) {

					// start always points at a 'table1' marker, and the text from there to the
					// next marker holds one pharmacy.
					int start = resultHtml.indexOf("table1");

					List<HashMap<String, String>> pharmacies = new ArrayList<HashMap<String, String>>();
					// Runs only while a later marker exists, so zero or one marker gives an empty
					// list.
					while (resultHtml.indexOf("table1", start + 1) > 0) {
						int startIdx = -1;
						int tdEndIdx = -1;
						int tdStartIdx = -1;

						// Read Region
						startIdx = resultHtml
								.indexOf(
										"<td style=\"height: 21px;color:red;font-weight:bold;\" colspan=\"5\">",
										start);
						// Skips to the end of the region cell's opening tag and reads up to
						// '</td>'. A missing closing mark gives -1, so substring throws and the
						// outer catch shows the '-2-' message.
						startIdx = resultHtml.indexOf(">", startIdx);
						startIdx = startIdx + 1;
						tdEndIdx = resultHtml.indexOf("</td>", startIdx);
						String bolge = resultHtml.substring(startIdx, tdEndIdx);

						// Read Name
						tdStartIdx = resultHtml.indexOf("<td", tdEndIdx);
						// The name cell has one nested tag, so two '>' are skipped before reading
						// up to the next '<'.
						startIdx = resultHtml.indexOf(">", tdStartIdx);
						startIdx = resultHtml.indexOf(">", startIdx + 1);
						startIdx = startIdx + 1;
						tdEndIdx = resultHtml.indexOf("<", startIdx);
						String adi = resultHtml.substring(startIdx, tdEndIdx);

						// Read Manager
						tdStartIdx = resultHtml.indexOf("<td", tdEndIdx);
						// The manager, address and phone cells are read the same way: from the end
						// of the cell's opening tag up to the next '<'.
						startIdx = resultHtml.indexOf(">", tdStartIdx);
						startIdx = startIdx + 1;
						tdEndIdx = resultHtml.indexOf("<", startIdx);
						String yetkili = resultHtml.substring(startIdx,
								tdEndIdx);

						// Read Address
						tdStartIdx = resultHtml.indexOf("<td", tdEndIdx);
						startIdx = resultHtml.indexOf(">", tdStartIdx);
						startIdx = startIdx + 1;
						tdEndIdx = resultHtml.indexOf("<", startIdx);
						String adres = resultHtml.substring(startIdx, tdEndIdx);

						// Read Phone
						tdStartIdx = resultHtml.indexOf("<td", tdEndIdx);
						startIdx = resultHtml.indexOf(">", tdStartIdx);
						startIdx = startIdx + 1;
						tdEndIdx = resultHtml.indexOf("<", startIdx);
						// The cell text goes after a fixed '0232' prefix. An empty cell leaves
						// exactly '0232', which the adapter and the click handler treat as having
						// no phone.
						String telefon = "0232"
								+ resultHtml.substring(startIdx, tdEndIdx);

						Log.i("ECZANE", bolge + " " + adi + " " + yetkili
								+ " " + adres + " " + telefon);

						// These keys are the ones PharmacyAdapter and the click listener read
						// back.
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("bolge", bolge);
						item.put("adi", adi);
						item.put("yetkili", yetkili);
						item.put("adres", adres);
						item.put("telefon", telefon);
						pharmacies.add(item);

						// Moves to the next marker, which the loop condition has already found, so
						// start keeps growing and the loop ends.
						start = resultHtml.indexOf("table1", start + 1);

					}
					// The adapter holds this same list, so rows and click lookups see the same
					// maps.
					PharmacyAdapter adapter = new PharmacyAdapter(
							EczaneActivity.this, pharmacies);
					listView = (ListView) findViewById(R.id.list_view_eczane);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// getItemAtPosition returns the map the adapter holds for that row,
							// hence the cast.
							@SuppressWarnings("unchecked")
							HashMap<String, String> o = (HashMap<String, String>) listView
									.getItemAtPosition(position);
							String numara = o.get("telefon");
							// Taps on rows whose number is only the prefix do nothing. ACTION_DIAL
							// fills in the dialer but does not place the call.
							if (!numara.equals("0232")) {
								Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ numara));
								startActivity(intent);
							}
						}
					});

				} else {
					// Reached when status is not 'OK': the request failed or the reply was not
					// 200.
					RelativeLayout resultPanel = (RelativeLayout) findViewById(R.id.resultPanelecz);
					resultPanel.setVisibility(View.VISIBLE);
					TextView lblSonucAciklama = (TextView) findViewById(R.id.lblSonucAciklama);
					lblSonucAciklama.setVisibility(View.VISIBLE);
					lblSonucAciklama
							.setText("Bilgiler alınırken karşı sunucu ile ilgili bir hata oluştu.");
				}

			} catch (Exception ex) {
				// Parse failures end here and show the same panel with a '-2-' suffix, which sets
				// them apart from request failures.
				Log.e("HATA", ex.getMessage());
				RelativeLayout resultPanel = (RelativeLayout) findViewById(R.id.resultPanelecz);
				resultPanel.setVisibility(View.VISIBLE);
				TextView lblSonucAciklama = (TextView) findViewById(R.id.lblSonucAciklama);
				lblSonucAciklama.setVisibility(View.VISIBLE);
				lblSonucAciklama
						.setText("Bilgiler alınırken karşı sunucu ile ilgili bir hata oluştu. -2-");
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}

	}

	/**
	 * showLoading and hideLoading toggle the same panel; onCreate shows it just before starting
	 * the task, and parseResult hides it.
	 */
	private void showLoading() {
		RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelecz);
		loadingPanel.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelecz);
		loadingPanel.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eczane);

		RelativeLayout resultPanel = (RelativeLayout) findViewById(R.id.resultPanelecz);
		// Stays hidden unless parseResult reports an error.
		resultPanel.setVisibility(View.GONE);

		// The same pattern formats today, parses the date and formats the neighbours, so an extra
		// in any other form fails to parse below.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		Intent intent = getIntent();
		// The extra is present when a previous or next button opened this screen.
		if (intent.hasExtra("tarih")) {
			date = intent.getStringExtra("tarih");

		} else {
			Calendar c = Calendar.getInstance();
			date = dateFormat.format(c.getTime());
		}

		TextView txtEczTarih = (TextView) findViewById(R.id.txtEczTarih);
		txtEczTarih.setText(date);

		try {
			Calendar c = Calendar.getInstance();
			c.setTime(dateFormat.parse(date));
			// Worked example: from day d, adding 1 gives d+1, then adding -2 gives d-1; Calendar
			// carries over month and year ends.
			c.add(Calendar.DATE, 1);
			nextDate = dateFormat.format(c.getTime());

			c.add(Calendar.DATE, -2);
			previousDate = dateFormat.format(c.getTime());

			Button btnNext = (Button) findViewById(R.id.btnEczSonraki);
			Button btnPrevious = (Button) findViewById(R.id.btnEczOnceki);

			// Each button starts a fresh instance with the neighbouring date, so every visited day
			// stays on the back stack.
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (date.length() == 0) {
						Toast.makeText(
								EczaneActivity.this,
								"Tarihlerle ilgili bir problem var. Daha sonra tekrar deneyiniz.",
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("tarih", nextDate);
						intent.setClass(EczaneActivity.this,
								EczaneActivity.class);
						startActivity(intent);
					}

				}
			});

			btnPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (date.length() == 0) {
						Toast.makeText(
								EczaneActivity.this,
								"Tarihlerle ilgili bir problem var. Daha sonra tekrar deneyiniz.",
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("tarih", previousDate);
						intent.setClass(EczaneActivity.this,
								EczaneActivity.class);
						startActivity(intent);
					}
				}
			});

		} catch (ParseException e) {
			// On a parse failure the buttons get no listeners and the neighbour dates stay empty,
			// but the fetch below still runs with the date as given.
			e.printStackTrace();
		}

		Log.i("ECZANE", "Tarih : " + date);
		Log.i("ECZANE", "Tarih Sonraki : " + nextDate);
		Log.i("ECZANE", "Tarih Onceki : " + previousDate);

		// Without a connection, the loading panel is never shown and the list stays empty.
		boolean isConnected = NetworkChecker.isConnected(EczaneActivity.this);
		if (isConnected) {
			showLoading();
			PharmacyFetchTask fetchTask = new PharmacyFetchTask();
			// The argument is not used, since the task reads date from the activity.
			fetchTask.execute("");
		} else {
			Log.w("TESTLOG", "Not connected to internet");
			// Builds a custom toast from the two string resources, using the fail style and icon.
			ToastHelper helper = new ToastHelper(getLayoutInflater(), this,
					(ViewGroup) findViewById(R.id.toast_layout_root));
			helper.showToastFromResources(R.string.toast_not_connected_title,
					R.string.toast_not_connected_desc, Toast.LENGTH_LONG,
					ToastStyle.Fail, R.drawable.toast_fail);
		}
	}

	/**
	 * Binds each pharmacy map to an eczane_item row that shows region, name, phone and address.
	 */
	public class PharmacyAdapter extends ArrayAdapter<HashMap<String, String>> {
		private final Context context;
		private final List<HashMap<String, String>> items;

		public PharmacyAdapter(Context context,
				List<HashMap<String, String>> items) {
			super(context, R.layout.eczane_item, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false, so the ListView attaches the row itself.
			View rowView = inflater.inflate(R.layout.eczane_item, parent, false);
			HashMap<String, String> item = items.get(position);
			TextView txtBolge = (TextView) rowView
					.findViewById(R.id.txtEczBolge);
			TextView txtAdi = (TextView) rowView.findViewById(R.id.txtEczAdi);
			TextView txtTelefon = (TextView) rowView
					.findViewById(R.id.txtEczTelefon);
			TextView txtAdres = (TextView) rowView
					.findViewById(R.id.txtEczAdres);

			txtBolge.setText(item.get("bolge"));
			txtAdi.setText(item.get("adi"));
			// A row whose number is only the prefix shows neither phone nor address.
			if (item.get("telefon").equals("0232")) {
				txtTelefon.setText("");
				txtAdres.setText("");
			} else {
				txtTelefon.setText(item.get("telefon"));
				txtAdres.setText(item.get("adres"));
			}
			return rowView;
		}
	}

}
