/*
 * Lists a fixed set of five bus lines and opens the timetable screen for the tapped line. Each row
 * is a map built by makeMap, and the click listener reads the same keys back from the row to fill
 * the extras for OtobusSaatleriActivity. Offline, a tap only proceeds when OtobusSaatStore already
 * holds rows for the line. Online, BusTimetableTask downloads the timetable, replaces the stored
 * copy and then opens the screen. The progress dialog field is shown by the click listener and
 * dismissed by the task or by onDestroy.
 */
package syrivio.izmir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class BaykusActivity extends Activity {

	
	private ListView hatListView;
	/**
	 * Assigned only when a download starts, so it stays null until the first online tap, which is
	 * why onDestroy checks it.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baykus);
		
		hatListView = (ListView) findViewById(R.id.list_view_baykus);

		
		// Rows are hard-coded rather than loaded, so the list looks the same whether or not the
		// device is online.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
		
		data.add(makeMap("910","GAZİEMİR - KONAK","GAZİEMİR","KONAK","Sosyal Konutlar - Konak"));
		data.add(makeMap("920","ÇİĞLİ - KONAK","ÇİĞLİ","KONAK","Çiğli Belediyesi - Konak"));
		data.add(makeMap("930","BORNOVA - KONAK","BORNOVA","KONAK","Bornova Meydan - Konak"));
		data.add(makeMap("940","BUCA - KONAK","BUCA","KONAK","Adatepe - Konak"));	
		data.add(makeMap("950","NARLIDERE - KONAK","NARLIDERE","KONAK","Narlıdere Şehitlik - Konak"));
		
		final OtobusHatAdapter adapter = new OtobusHatAdapter(this, data);
		
		hatListView.setAdapter(adapter);

		
		//Hat listesi item event
		hatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// getItemAtPosition returns Object; the cast assumes OtobusHatAdapter hands back the
			// HashMap rows it was given from the data list.
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				// Sonuç listesinden hat numarasını al
				HashMap<String, String> hat = (HashMap<String, String>) hatListView.getItemAtPosition(position);

				// Values are read by the key names makeMap stored, and the same names are reused
				// as extras in both branches below, so the timetable screen gets an identical
				// bundle either way.
				String hatNo = hat.get("hatno");
				String hatAdi = hat.get("hatadi");
				String kalkis = hat.get("kalkis");
				String varis = hat.get("varis");
				String guzergah = hat.get("guzergah");

				//Bağlantı yoksa kayıtlı veriyi kullan
				if(!NetworkChecker.isConnected(BaykusActivity.this)){
					
					//Veri yok 
					if(OtobusSaatStore.loadOtobusSaatler(BaykusActivity.this, hatNo, "1").size() == 0){
						
						//Veri yok toast
						new ToastHelper(getLayoutInflater(),BaykusActivity.this,(ViewGroup)findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_no_data_title, R.string.toast_no_data_desc, Toast.LENGTH_LONG, ToastStyle.Default,R.drawable.toast_warning);
							
					}
					else
					{
						//Bağlantı yok veri var
						Intent saatlerIntent = new Intent();
						// Reached only offline when the store lookup for hatNo with "1" returned
						// at least one row; the stored data is shown without any download.
						saatlerIntent.setClass(BaykusActivity.this, OtobusSaatleriActivity.class);
						
						Bundle bundle = new Bundle();
						
						bundle.putString("hatno", hatNo);
						bundle.putString("hatadi", hatAdi);
						bundle.putString("kalkis", kalkis);
						bundle.putString("varis", varis);
						bundle.putString("guzergah", guzergah);
						
						saatlerIntent.putExtras(bundle);
						BaykusActivity.this.startActivity(saatlerIntent);
					}
				}
				else
				{
				
					// This overload makes the dialog indeterminate and not cancelable, so it stays
					// up until handleResult or onDestroy dismisses it.
					dialog = ProgressDialog.show(BaykusActivity.this, "Bilgiler alınıyor","Bilgiler internetten alınıp telefonunuza kaydedilir", true);

					// The row values go to the task constructor because handleResult needs them
					// for the extras after the download. A new task is made per tap because an
					// AsyncTask can be executed only once.
					BusTimetableTask q = new BusTimetableTask(hatNo,hatAdi,kalkis,varis,guzergah);

					// Query the webservice.
					q.execute("http://www.transit-app.example/Service.aspx?arac=otobus&tip=saatler&hatNo="+hatNo);
				
				}
			}
		});		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still running then finds its dialog dismissed, and its own dismiss does nothing.
		if (dialog != null) dialog.dismiss();
	}
	
	/**
	 * Every row gets favori set to "2"; the other four keys hold the given strings as passed.
	 */
	private HashMap<String, String> makeMap(String hatNo, String hatAdi, String kalkis, String varis, String guzergah) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hatno",hatNo);
		map.put("hatadi", hatAdi);
		map.put("kalkis", kalkis);
		map.put("varis", varis);
		map.put("guzergah", guzergah);
		map.put("favori", "2");
		return map;
	}
	
	/**
	 * Holds the tapped row's values from construction. The URL arrives through execute, and
	 * request's response string goes to handleResult on the UI thread.
	 */
	public class BusTimetableTask extends AsyncTask<String, Integer, String> {

		private String hatNo = "";
		private String hatAdi = "";
		private String kalkis = "";
		private String varis = "";
		private String guzergah = "";
		
		public BusTimetableTask(String hatno, String hatadi, String kalkisyeri, String varisyeri, String guzergahlari)
		{
			hatNo = hatno;
			hatAdi = hatadi;
			kalkis = kalkisyeri;
			varis = varisyeri;
			guzergah = guzergahlari;
		}

        @Override
        protected String doInBackground(String... urls) {
            return request(urls);
        }
		
         @Override
        protected void onPostExecute(String result) 
         {
        	
        	handleResult(result);
        }
        

        
        /**
         * Runs on the UI thread after request returns. A positive result count stores the
         * timetable and opens the timetable screen; anything else dismisses the dialog, shows a
         * failure toast and closes this list screen.
         */
        protected void handleResult(String result)
        {
        	Log.w("TESTLOG","POST EXECUTE STARTED");
        	Log.i("TESTLOG","RESULT IS --> " + result);
        	
        	//Parse xml
			Document doc = XmlParser.parse(result);
			if(XmlParser.countResults(doc)>0)
			{
				
				
				// The line's stored timetable is deleted before the document is imported, and the
				// offline branch reads the same store by hatNo, so later offline taps find this
				// download.
				OtobusSaatStore.deleteOtobusSaatler(BaykusActivity.this, hatNo);
				OtobusSaatStore.importOtobusSaatler(BaykusActivity.this, doc, hatNo);
				
				Intent saatlerIntent = new Intent();
				saatlerIntent.setClass(BaykusActivity.this, OtobusSaatleriActivity.class);
				
				Bundle bundle = new Bundle();
				
				bundle.putString("hatno", hatNo);
				bundle.putString("hatadi", hatAdi);
				bundle.putString("kalkis", kalkis);
				bundle.putString("varis", varis);
				bundle.putString("guzergah", guzergah);
				
				saatlerIntent.putExtras(bundle);
				BaykusActivity.this.startActivity(saatlerIntent);				

				
				// dialog is non-null here, because the task is only started right after the dialog
				// is shown.
				dialog.dismiss();
			}
			else
			{
				//Show error to user
				
				dialog.dismiss();
				
				new ToastHelper(getLayoutInflater(),BaykusActivity.this,(ViewGroup)findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus_saat_fail_title, R.string.toast_otobus_saat_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
				// finish() closes this list screen as well, not only the failed lookup.
				finish();
			}

				
        	Log.w("TESTLOG","POST EXECUTE END");
            
        }
        
        protected void handleProgress(Integer... progress)
        {
        	
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            handleProgress(progress);
        }

        protected String request(String... urls) {
            // The connect-error document survives the empty checked-exception catches; only a
            // runtime failure swaps it for the application-error document.
            String xml = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
            try {

                HttpPost httppost = new HttpPost(urls[0]);
                
                
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity responseEntity = response.getEntity();

                xml = EntityUtils.toString(responseEntity);
            } catch (UnsupportedEncodingException e) {
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            
            catch (RuntimeException e) 
            {
	            xml = "<results status=\"error\"><msg>Problem in application</msg></results>";
	            e.printStackTrace();
	            
	            Log.e("TESTLOG","Errorrrrrrrrrr");
            }
            
            Log.i("TESTLOG","Otobus saat verileri alındı.");
            return xml;
        }

        

	}
}
