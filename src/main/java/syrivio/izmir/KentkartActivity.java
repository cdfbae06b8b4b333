/*
 * Lets the user check the balance of a transit card by number, and keeps a list of numbers already
 * queried. A tap on the query button checks the typed number, starts a BalanceQueryTask and stores
 * the number through KentkartDb. A tap on a saved row starts the same task with that row's number.
 * The task posts a form request on a worker thread, parses the JSON reply into its own fields and
 * shows them in onPostExecute. The loading and result panels are switched by hideResultPanels,
 * showLoadingPanel and showResultPanel, and setupListView rebuilds the saved-card list from the
 * store after each query or deletion.
 */
package syrivio.izmir;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KentkartActivity extends Activity {

    /**
     * Holds the list built by the latest setupListView call; the item-click listener reads rows
     * from it by position.
     */
    private ListView listView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kentkart);
		this.setupListView();
		// Both panels and both result texts start hidden and only appear once a query is
		// attempted.
		this.hideResultPanels();

		Button button = (Button) findViewById(R.id.btnKentkartSorgula);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String kartNo = "";
				try {
					// Clears the previous outcome so an old balance is not left on screen while
					// the new query runs.
					KentkartActivity.this.hideResultPanels();
					EditText txtKentKartNo = (EditText) KentkartActivity.this
							.findViewById(R.id.txtKentKartNo);
					kartNo = txtKentKartNo.getText().toString();
					// Only the length is checked, so any 11-character input, digits or not, goes
					// on to the request. A 10-character entry instead shows the prompt in the
					// result panel, and no request is made.
					if (kartNo.length() != 11) {
						KentkartActivity.this.showResultPanel();
						TextView txtKentkartSonuc = (TextView) KentkartActivity.this
								.findViewById(R.id.txtKentkartSonuc);
						txtKentkartSonuc.setVisibility(View.VISIBLE);
						txtKentkartSonuc
								.setText("Kart numaranızı 11 haneli giriniz.");
					} else {
						if (NetworkChecker.isConnected(KentkartActivity.this)) {
							KentkartActivity.this.hideKeyboard();
							KentkartActivity.this.showLoadingPanel();
							BalanceQueryTask balanceQuery = new BalanceQueryTask();
							// Must be set before execute, because the worker thread reads the card
							// number from this field.
							balanceQuery.cardNo = kartNo;
							// The argument is never read; the card number travels in cardNo.
							balanceQuery
									.execute("");
							// The number is saved right after the task starts, without waiting for
							// the reply, so it shows in the list even if the query then fails.
							KentkartDb.saveCard(KentkartActivity.this, kartNo);
						} else {
							Log.w("TESTLOG", "Not connected to internet");
							ToastHelper helper = new ToastHelper(getLayoutInflater(), KentkartActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
							helper.showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
						}
					}
					// Rebuilding here picks up the number just saved; it also runs on the
					// too-short and offline paths.
					KentkartActivity.this.setupListView();
				} catch (Exception e) {
					// Any exception on this thread, such as a missing view, falls back to the
					// generic error text in the result panel.
					KentkartActivity.this.showResultPanel();
					e.printStackTrace();
					TextView txtKentkartSonuc = (TextView) KentkartActivity.this
							.findViewById(R.id.txtKentkartSonuc);
					txtKentkartSonuc.setVisibility(View.VISIBLE);
					txtKentkartSonuc
							.setText("Sorgulama işleminde hata oluştu. Daha sonra tekrar deneyiniz.");
				}

			}
		});
		
		// Keeps the soft keyboard closed when the screen first opens.
		this.hideKeyboard();
	}

	/**
	 * Sets the list's height to the sum of its rows plus dividers, so the list needs no scrolling
	 * of its own. For example, three rows of 50px with a 2px divider give 150 + 2 × 2 = 154px. An
	 * empty adapter gives 0, because Math.max keeps the divider count from going negative.
	 */
	public static void fitListViewHeight(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }                        

	    int totalHeight = 0;
	    int items = listAdapter.getCount();
	    // Uses the list's current width in UNSPECIFIED mode; before the list has been laid out,
	    // getWidth returns 0.
	    int measuredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), 
	                                          View.MeasureSpec.UNSPECIFIED);

	    View listItem = null;
	    for (int i=0; i<items; i++) {
	        // The previous row is passed back as the convert view, so an adapter that reuses views
	        // measures a single instance again and again.
	        listItem = listAdapter.getView(i, listItem, listView);
	        // the first item gets explicit layout params before measuring
	        if(i==0){
	           listItem.setLayoutParams(new ViewGroup.LayoutParams(measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	        }
	        // The height spec is unbounded so each row reports its full natural height.
	        listItem.measure(measuredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += listItem.getMeasuredHeight();

	    }

	    // Relies on the list already having layout params from its parent; requestLayout then
	    // applies the new height.
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(items - 1, 0));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}	
	
	/**
	 * The caller sets cardNo before execute(). The parsed results are kept in the
	 * public fields and read again in showBalance on the UI thread.
	 */
	private class BalanceQueryTask extends
			AsyncTask<String, Integer, String> {

		public String cardNo = null;
		/**
		 * parseBalanceResponse sets this to "LIMIT", "GCRSZ", "OK", "ERR" or ""; showBalance does
		 * not read it.
		 */
		public String status = "";
		public String balanceText = "";
		public String usageText = "";

		@Override
		protected String doInBackground(String... s) {
			// Runs on the worker thread; the string argument is ignored.
			return this.queryBalance(s);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after queryBalance returns, so it may touch views.
			this.showBalance(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			this.handleProgress(values);
		}

		protected void handleProgress(Integer... values) {

		}

		/**
		 * Sends a form-encoded POST that carries the command, region, version and language, with
		 * cardNo as the alias. It returns "" once a 200 reply has been read and parsed. Otherwise
		 * it clears balanceText, puts the error text into usageText and returns "OK". An exception
		 * thrown while parsing also ends up at that fallback, which overwrites whatever
		 * parseBalanceResponse had already set.
		 */
		protected String queryBalance(String[] params) {
			String result = "OK";
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(
						"https://m.kentkart.com/new/services/");

				JSONObject holder = new JSONObject();
				holder.put("region", "006");
				holder.put("version", "WEB_2.3");
				holder.put("lang", "TR");

				httpPost.setEntity(new StringEntity(holder.toString(), "UTF-8"));

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("region", "006"));
				nameValuePairs.add(new BasicNameValuePair("cmd", "getBalance"));
				nameValuePairs.add(new BasicNameValuePair("alias", this.cardNo));
				nameValuePairs.add(new BasicNameValuePair("version", "WEB_2.3"));
				nameValuePairs.add(new BasicNameValuePair("lang", "TR"));

				httpPost.addHeader("Accept", "application/json");
				httpPost.addHeader("Content-Type",
						"application/x-www-form-urlencoded");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				StatusLine status = httpResponse.getStatusLine();
				// Any status other than 200 skips parsing and falls through to the error text
				// below.
				if (status.getStatusCode() == HttpStatus.SC_OK) {

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));

					StringBuilder builder = new StringBuilder();
					// Reads the whole body, joining lines with newlines, before handing it to the
					// JSON parser.
					for (String line = null; (line = reader.readLine()) != null;) {
						builder.append(line).append("\n");
					}

					JSONObject json = new JSONObject(builder.toString());
					this.parseBalanceResponse(json);
					return "";
				}
			} catch (Exception e) {
				// Network, I/O and JSON errors are all logged here and then handled by the
				// fallback that follows.
				Log.d("InputStream", e.getLocalizedMessage());
			}
			this.balanceText = "";
			this.usageText = "Sorgulama işleminde hata oluştu. Daha sonra tekrar deneyiniz.";
			return result;
		}

		/**
		 * First resets all three fields, then branches on result.code. "31" and "24" each put a
		 * fixed message in balanceText, "0" reads the first entry of cardlist, and any other code,
		 * or a reply with no result, marks ERR.
		 */
		private void parseBalanceResponse(JSONObject json) throws JSONException {
			Log.e("SONUC", json.toString());

			this.status = "";
			this.balanceText = "";
			this.usageText = "";
			if (json.has("result")) {
				String resultCode = json.getJSONObject("result")
						.getString("code");
				Log.e("CODE", "RESULT CODE IS " + resultCode);
				if (resultCode.equals("31")) {
					this.status = "LIMIT";
					this.balanceText = "Günlük sorgulama limiti aşıldı.";
					this.usageText = "";
				} else if (resultCode.equals("24")) {
					this.status = "GCRSZ";
					this.balanceText = "Geçersiz Kart";
					this.usageText = "";
				} else if (resultCode.equals("0")) {
					// Only the first card is read; an empty or missing cardlist throws a
					// JSONException, which queryBalance catches.
					JSONObject cardlist = json.getJSONArray("cardlist").getJSONObject(0);
					// For example, a balance of 12.5 becomes "12.5 TL".
					this.balanceText = cardlist.get("balance") + " TL";
					JSONArray usages = cardlist.getJSONArray("usage");
					for (int i = 0; i < usages.length(); i++) {
						JSONObject usage = usages.getJSONObject(i);
						// The label depends on whether type equals the string "0". Each entry
						// appends a newline, the label with its own newline, then the date, six
						// spaces, the amount and " TL".
						String usageType = usage.get("type").equals("0") ? "Son Kullanım Tarihi \n" : "Son Dolum Tarihi \n";
						usageText = usageText + "\n"+ usageType +  usage.get("date") + "      " + usage.get("amt") +" TL";
					}
					// OK is set only after every usage entry has been parsed without an exception.
					this.status = "OK";
				}
				else
				{
					this.status = "ERR";
					this.balanceText = "Bilinmeyen Hata 2";
					this.usageText = "";
				}
			} else {
				this.status = "ERR";
				this.balanceText = "Bilinmeyen Hata";
				this.usageText = "";
			}

		}

		/**
		 * Shows whatever the fields hold. If the request failed, usageText holds the error
		 * message.
		 */
		protected void showBalance(String result) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + result);
			// Switches from the loading panel to the result panel before filling the texts, so the
			// catch path below also shows the panel.
			KentkartActivity.this.showResultPanel();
			try {
				Log.i("SONUC", this.balanceText);
				TextView txtBakiye = (TextView) KentkartActivity.this
                                            .findViewById(R.id.txtBakiye);
				txtBakiye.setVisibility(View.VISIBLE);
				txtBakiye.setText(this.balanceText);
				TextView txtKentkartSonuc = (TextView) KentkartActivity.this
                                                .findViewById(R.id.txtKentkartSonuc);
				txtKentkartSonuc.setVisibility(View.VISIBLE);
				txtKentkartSonuc.setText(this.usageText);
			} catch (Exception e) {

				// If either text view can't be updated, the generic error replaces the usage text
				// and the balance line is hidden.
				TextView txtKentkartSonuc = (TextView) KentkartActivity.this
                                                .findViewById(R.id.txtKentkartSonuc);
				txtKentkartSonuc.setVisibility(View.VISIBLE);
				txtKentkartSonuc
						.setText("Sorgulama işleminde hata oluştu. Daha sonra tekrar deneyiniz.");
				((TextView) KentkartActivity.this
                        .findViewById(R.id.txtBakiye)).setVisibility(View.GONE);
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}
	}

	/**
	 * Builds a new adapter from KentkartDb on each call, where each stored map's "kartno" value
	 * fills txtKartNo in a kentkart_item row. It is called at start, after each query tap and
	 * after a deletion, so the list follows the store.
	 */
	public void setupListView() {
		// Keeps the soft keyboard hidden whenever this window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Log.w("TESTLOG", "Arayüz ayarlanıyor");
		this.hideKeyboard();
		
		ArrayList<HashMap<String, String>> kartnolar = KentkartDb.loadCards(this);
		SimpleAdapter adapter = new SimpleAdapter(this, kartnolar,
				R.layout.kentkart_item, new String[] { "kartno" },
				new int[] { R.id.txtKartNo });

		listView = (ListView) findViewById(R.id.listKentkart);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows are the HashMaps returned by loadCards, so the cast matches the adapter's
				// data.
				HashMap<String, String> o = (HashMap<String, String>) listView
						.getItemAtPosition(position);
				
				 // Unlike the button path, a row tap checks neither the length nor the connection,
				 // and does not save the number again.
				 String kartno= o.get("kartno");
				 KentkartActivity.this.hideKeyboard();
				 KentkartActivity.this.showLoadingPanel();
				 BalanceQueryTask balanceQuery = new BalanceQueryTask();
				 balanceQuery.cardNo = kartno;
				 balanceQuery.execute("");

			}
		});

		// Resizes only after the new adapter is set, so the height matches the current row count.
		KentkartActivity.fitListViewHeight(listView);
		Log.w("TESTLOG", "Arayüz ayarlandı");
	}

	
	/**
	 * Assumes the clicked view's parent is a RelativeLayout whose first child is the TextView
	 * holding the card number. It deletes that number from the store and rebuilds the list so the
	 * row disappears.
	 */
	public void myClickHandler(View target) {
		TextView kartno = (TextView) ((RelativeLayout) target.getParent())
				.getChildAt(0);
		Toast.makeText(this, "KartNo : " + kartno.getText() + " silindi. ",
				Toast.LENGTH_SHORT).show();
		KentkartDb.deleteCard(KentkartActivity.this, kartno.getText().toString());
		this.setupListView();
	}

	/**
	 * Clears focus from the entry field, then asks the input method to hide the keyboard using
	 * that field's window token.
	 */
	public void hideKeyboard() {
		EditText txtKentKartNo = (EditText) this.findViewById(R.id.txtKentKartNo);
		txtKentKartNo.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtKentKartNo.getWindowToken(), 0);
	}
	
	/**
	 * Returns the screen to its idle state: no panel and no result text visible.
	 */
	private void hideResultPanels()
	{
		RelativeLayout resultPanel = (RelativeLayout) this
				.findViewById(R.id.resultPanel);
		resultPanel.setVisibility(View.GONE);
		RelativeLayout loadingPanel = (RelativeLayout) this
				.findViewById(R.id.loadingPanel);
		loadingPanel.setVisibility(View.GONE);
		((TextView) this
                .findViewById(R.id.txtKentkartSonuc)).setVisibility(View.GONE);
		((TextView) this
                .findViewById(R.id.txtBakiye)).setVisibility(View.GONE);
	}
	
	private void showLoadingPanel()
	{
		RelativeLayout loadingPanel = (RelativeLayout) this
		.findViewById(R.id.loadingPanel);
		loadingPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Also hides the loading panel, so the two panels are not shown together once a reply arrives.
	 */
	private void showResultPanel()
	{
		RelativeLayout resultPanel = (RelativeLayout) this
				.findViewById(R.id.resultPanel);
		resultPanel.setVisibility(View.VISIBLE);
		RelativeLayout loadingPanel = (RelativeLayout) this
				.findViewById(R.id.loadingPanel);
		loadingPanel.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_kentkart, menu);
		return true;
	}

}
