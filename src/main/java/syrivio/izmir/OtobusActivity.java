/*
 * Lists bus lines from a local store, downloading them from a web service when the store is empty,
 * and opens the timetable of a tapped line. onCreate either passes the stored lines to showLines
 * or starts LoadLinesTask, which imports the download and then calls showLines itself. The refresh
 * menu item runs FetchLinesTask, which replaces the stored lines and restarts the activity.
 * Tapping a line opens OtobusSaatleriActivity straight from stored times when offline. When
 * online, it shows progressDialog and runs FetchScheduleTask, which stores that line's times
 * before opening the same screen. myClickHandler toggles a line's favourite state from a button in
 * its list row.
 */
package syrivio.izmir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class OtobusActivity extends Activity {

	/**
	 * Assigned only in showLines; its text drives the list adapter's filter.
	 */
	EditText searchInput;
	/**
	 * Assigned in showLines and read later by the item-click and text-change listeners, so those
	 * listeners work only after showLines has run.
	 */
	private ListView listView;
	/**
	 * Created on each online tap of a line and dismissed by FetchScheduleTask or onDestroy; a
	 * later tap overwrites the reference with a new dialog.
	 */
	private ProgressDialog progressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otobus);        
        try{  
	        // An empty list means nothing is stored yet and triggers the download. Any exception
	        // in this block, including a null list, ends in the generic error toast below.
	        List<HashMap<String, String>> otobusHatlar = OtobusHatStore.loadOtobusHatlar(this);
	        
	        if(otobusHatlar.size() == 0){
	        	// Offline on an empty store only shows a toast, so showLines never runs and the
	        	// list and search box get no adapter or listeners.
	        	if(!NetworkChecker.isConnected(this)) {
	        		new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
	        	}
	        	else{
	        		new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus_title, R.string.toast_otobus_desc, Toast.LENGTH_LONG, ToastStyle.Default,R.drawable.toast_download);
	        		// LoadLinesTask imports the result and calls showLines itself, so the list
	        		// appears only once the download has finished.
	        		new LoadLinesTask().execute("http://www.transit-data.example/Service.aspx?arac=otobus&tip=hatlar");
	        	}
	        }else {
	        	Log.w("TESTLOG","Hatlar veritabanından alındı");
	        	showLines(otobusHatlar);
	        }
    	}catch(Exception e) {Toast.makeText(this, "İnternet bağlantınızla ilgili bir hata oluştu. Lütfen daha sonra tekrar deneyiniz. Problem devam ederse bizimle iletişime geçiniz.", Toast.LENGTH_LONG).show();}           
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
        getMenuInflater().inflate(R.menu.activity_otobus, menu);
        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
            	// Without a connection the refresh ends after the failure toast, and the stored
            	// lines stay in place.
            	if(!NetworkChecker.isConnected(this)) {
            		new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
            		return true;
            	}
            	new ToastHelper(getLayoutInflater(), this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus_update_title, R.string.toast_otobus_update_desc, Toast.LENGTH_LONG, ToastStyle.Default,R.drawable.toast_update);
            	// Unlike LoadLinesTask, this task clears the stored lines before importing, and it
            	// restarts the activity instead of calling showLines.
            	new FetchLinesTask().execute("http://www.transit-data.example/Service.aspx?arac=otobus&tip=hatlar");
                return true;
            case R.id.menu_about:               
                Intent intent = new Intent();
                intent.setClass(OtobusActivity.this, AboutActivity.class);
                startActivity(intent);
                return true;
            case android.R.id.home:
                // Returns to this activity's parent within the same task.
                NavUtils.navigateUpFromSameTask(this);
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


	/**
	 * Binds the given lines to the list and installs the tap and search listeners. It is called
	 * from onCreate with the stored lines, or from LoadLinesTask after an import, and always after
	 * setContentView so the views can be found.
	 */
	public void showLines(List<HashMap<String, String>> otobusHatlar){
		
		
		
		Log.w("TESTLOG","Arayüz ayarlanıyor");
		searchInput = (EditText)findViewById(R.id.inputSearch);
		listView = (ListView)findViewById(R.id.list_view);
		OtobusHatAdapter adapter = new OtobusHatAdapter(OtobusActivity.this, otobusHatlar);            
	    listView.setAdapter(adapter);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          @SuppressWarnings("unchecked")
	          @Override
	          public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {		
	                
	        	  // Each list item is a map keyed by hatno, hatadi, kalkis, varis and guzergah.
	        	  // These five values go to the timetable screen in both the offline and online
	        	  // paths.
	        	  HashMap<String, String> item = (HashMap<String, String>) listView.getItemAtPosition(position);
                  String hatNo = item.get("hatno");
                  String hatAdi = item.get("hatadi");
                  String kalkis = item.get("kalkis");
                  String varis = item.get("varis");
                  String guzergah = item.get("guzergah");
                  
                  // Offline, only the stored list loaded for this line with "1" is checked; if it
                  // has any entries the timetable screen opens without a download.
                  if(!NetworkChecker.isConnected(OtobusActivity.this)) // Eğer internet yoksa
                  {
                	  //veritabanından çekmeyi dene
                	  List<HashMap<String, String>> otobusSaatler = OtobusSaatStore.loadOtobusSaatler(OtobusActivity.this, hatNo, "1");
                	  
                	  // veritabanında hafta içi günler için liste bulunamadı
          	          if(otobusSaatler.size() == 0){
          	        	// Nothing stored for this line, so a warning toast is shown and no screen
          	        	// is opened.
          	        	new ToastHelper(getLayoutInflater(), OtobusActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_no_data_title, R.string.toast_no_data_desc, Toast.LENGTH_LONG, ToastStyle.Default,R.drawable.toast_warning);
          	          }  
          	          // veritabanında hafta içi günler için liste bulundu, saatleri göster
          	          else{
          	        	  Intent intent = new Intent();
                           intent.setClass(OtobusActivity.this, OtobusSaatleriActivity.class);
                           Bundle b = new Bundle();
                           b.putString("hatno", hatNo);
                           b.putString("hatadi",hatAdi);
                           b.putString("kalkis",kalkis);
                           b.putString("varis",varis);
                           b.putString("guzergah",guzergah);
                           intent.putExtras(b);
                           startActivity(intent);
          	          }
                  }
                  else{  //Eğer internet varsa
                	  
                	  // An indeterminate dialog that FetchScheduleTask dismisses in both its
                	  // success and its failure branch.
                	  progressDialog= ProgressDialog.show(OtobusActivity.this, "Bilgiler alınıyor", "Bilgiler internetten alınıp telefonunuza kaydedilir", true);
                	  
                	  // The five line values travel in the task's fields, and only the line number
                	  // is sent, as the hatNo query parameter.
                	  new FetchScheduleTask(hatNo,hatAdi,kalkis,varis,guzergah).execute("http://www.transit-data.example/Service.aspx?arac=otobus&tip=saatler&hatNo="+hatNo);
                  }
	          }
	        });

	    // Added after the adapter is set, because the listener reads that adapter back from
	    // listView on every change.
	    searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {}
			// Each change passes the whole current text to the adapter's filter. OtobusHatAdapter
			// must be Filterable for this cast to hold.
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				((Filterable) listView.getAdapter()).getFilter().filter(cs);
			}
		});
	    Log.w("TESTLOG","Arayüz ayarlandı");
	}


	/**
	 * Receives the favourite button of a list row. It takes the line number from the row's first
	 * child and the button from its fourth child, so the row layout must keep that child order.
	 */
	public void myClickHandler(View  view) {
		RelativeLayout elem = (RelativeLayout) view.getParent();
		TextView hatNo = (TextView)elem.getChildAt(0);
		Button button = (Button) elem.getChildAt(3);
		
		// When findFavori returns an empty string, the line is added and the button switches to
		// ic_fav_2. Any other result removes the line and switches to ic_fav_1.
		if(OtobusFavoriStore.findFavori(this, hatNo.getText().toString()).equals("")){
				button.setBackgroundResource(R.drawable.ic_fav_2);
			    // The background changes before the store is updated, so the button flips even
			    // while the store call is still running on the UI thread.
			    button.refreshDrawableState();
				OtobusFavoriStore.addFavori(this, hatNo.getText().toString());
				Toast.makeText(this, "HatNo : " + hatNo.getText() + " favorilere eklendi.", 100).show();
		}
		else{
				button.setBackgroundResource(R.drawable.ic_fav_1);
			    button.refreshDrawableState();
				OtobusFavoriStore.removeFavori(this, hatNo.getText().toString());
				Toast.makeText(this, "HatNo : " + hatNo.getText() + " favorilerden kaldırıldı.", 100).show();
			
		}
	} 
	
	
	
	
	
	// ************************************************
	// **************** ASYNC TASK *******************
	// ************************************************
	
	
	//Asynctask class
public class LoadLinesTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... params){
			return downloadData(params);
		}
		
		protected void onProgressUpdate(Integer... values){
			updateProgress(values);
		}
		
		/**
		 * Runs on the UI thread, so showResult may update views and start or finish activities.
		 */
		protected void onPostExecute(String result){  
			showResult(result);
		}
		
		/**
		 * Sends a POST to params[0] and reads the whole response body as a string. Only the first
		 * URL passed to execute is used.
		 */
		protected String downloadData(String... params){
			// Starts as an error document, so a checked exception, whose catch block is empty,
			// still hands showResult an XML string.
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
   	        	// A RuntimeException replaces the result with a different error document, so the
   	        	// failure still reaches showResult.
   	        	result = "<results status=\"error\"><msg>Problem in application</msg></results>";
   	           	e.printStackTrace();Log.e("TESTLOG", "Errorrrrrrrrrr");}
               
            Log.i("TESTLOG","Otobus hat verileri alındı.");
            return result;
		}
		
		protected void updateProgress(Integer... values){}
		
		protected void showResult(String result){
			
			Log.w("TESTLOG","POST EXECUTE STARTED" );  
			Log.i("TESTLOG","RESULT IS --> "+result);            	
	           
	        Document doc = XmlParser.parse(result);
	        int response = XmlParser.countResults(doc);
	           
	        // Imports without clearing first, since this task is started only from the empty-store
	        // branch of onCreate. The lines are then reloaded from the store rather than read from
	        // doc.
	        if(response > 0){
	        	OtobusHatStore.importOtobusHatlar(OtobusActivity.this, doc);
	        	new ToastHelper(getLayoutInflater(), OtobusActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus2_title, R.string.toast_otobus2_desc, Toast.LENGTH_LONG, ToastStyle.OK,R.drawable.toast_accept);       	
	            List<HashMap<String, String>> otobusHatlar = OtobusHatStore.loadOtobusHatlar(OtobusActivity.this);
	           	showLines(otobusHatlar);
	        } 
	        else {
	        	new ToastHelper(getLayoutInflater(), OtobusActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus_fail_title, R.string.toast_otobus_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
	           	// On failure there are no stored lines to show, so the activity closes after the
	           	// toast.
	           	OtobusActivity.this.finish();
	        }    
	        Log.w("TESTLOG","POST EXECUTE END");
		}
	}


// *** FETCH LINES TASK

private class FetchLinesTask extends AsyncTask<String, Integer, String>{
	
	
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
        
        


	/**
	 * Same download as LoadLinesTask: a POST to params[0], with an error document kept as the
	 * result on any checked exception.
	 */
	protected String downloadData(String... params){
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
            			
            	result = "<results status=\"error\"><msg>Problem in application</msg></results>";
            	e.printStackTrace();Log.e("TESTLOG", "Errorrrrrrrrrr");}
               
            Log.i("TESTLOG","Otobus hat verileri alındı.");
            return result;
	}

	protected void updateProgress(Integer... values){
    }

	protected void showResult(String result){
			
			Log.w("TESTLOG","POST EXECUTE STARTED" );  
			Log.i("TESTLOG","RESULT IS --> "+result);            	
	           
	        Document doc = XmlParser.parse(result);
	        int response = XmlParser.countResults(doc);
	           
	        // The stored lines are cleared only after a positive count, so a failed refresh leaves
	        // the old list in place.
	        if(response > 0){
	           	
	            OtobusHatStore.clearOtobusHatlar(OtobusActivity.this);                 	
	            OtobusHatStore.importOtobusHatlar(OtobusActivity.this, doc);                 	                   	

	        	new ToastHelper(getLayoutInflater(), OtobusActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus_update2_title, R.string.toast_otobus_update2_desc, Toast.LENGTH_LONG, ToastStyle.OK,R.drawable.toast_accept);
	           	
	            Intent intent = new Intent();
	        	intent.setClass(OtobusActivity.this, OtobusActivity.class);
	        	// finish comes before startActivity. The new instance finds the imported lines in
	        	// onCreate and goes straight to showLines.
	        	OtobusActivity.this.finish();
	        	startActivity(intent);
	        } 
	        else {
	        	// Unlike LoadLinesTask, a failed refresh keeps the activity open, because the old
	        	// lines are still shown.
	        	new ToastHelper(getLayoutInflater(), OtobusActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus_fail_title, R.string.toast_otobus_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
	          }
	            
	        Log.w("TESTLOG","POST EXECUTE END");
	}
}
//END OF FETCH LINES TASK



public class FetchScheduleTask extends AsyncTask<String, Integer, String>{

		/**
		 * Line details captured when the row is tapped and forwarded unchanged to
		 * OtobusSaatleriActivity. Only hatNo is also used to choose which stored times to replace.
		 */
		private String hatadi = "";
		private String kalkis = "";
		private String varis = "";
		private String guzergah = "";
		private String hatNo = "";
	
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
            
		 public FetchScheduleTask (String no ,String adi ,String kalkis ,String varis , String guzergah) {
		        
			 this.hatNo=no;
			 this.hatadi = adi;
			 this.kalkis=kalkis;
			 this.varis=varis;
			 this.guzergah=guzergah;
		 }   


		/**
		 * Sends a POST to params[0] and returns the body, or an error document when a checked or
		 * runtime exception occurs.
		 */
		protected String downloadData(String... params){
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
            			
            	result = "<results status=\"error\"><msg>Problem in application</msg></results>";
            	e.printStackTrace();Log.e("TESTLOG", "Errorrrrrrrrrr");}
               
            Log.i("TESTLOG","Otobus saat verileri alındı.");
            return result;
		}

		protected void updateProgress(Integer... values){}

		protected void showResult(String result){
			
				Log.w("TESTLOG","POST EXECUTE STARTED" );  
				Log.i("TESTLOG","RESULT IS --> "+result);            	
		           
		        Document doc = XmlParser.parse(result);
		        int response = XmlParser.countResults(doc);
		           
		        // A count of zero or less counts as failure. The dialog is dismissed first, then
		        // the toast is shown and the whole list activity closes; the early return keeps
		        // the store untouched.
		        if(response <= 0){
		        	
		             //download failed finish progress_dialog and go back
		        	progressDialog.dismiss();
		        	new ToastHelper(getLayoutInflater(), OtobusActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root)).showToastFromResources(R.string.toast_otobus_saat_fail_title, R.string.toast_otobus_saat_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail,R.drawable.toast_fail);
		        	OtobusActivity.this.finish(); 
		        	return;
		        }
		        
		        // Deleting and then importing by hatNo replaces only this line's stored times. The
		        // offline branch of the item-click listener later reads these times.
		        OtobusSaatStore.deleteOtobusSaatler(OtobusActivity.this, hatNo);
		        OtobusSaatStore.importOtobusSaatler(OtobusActivity.this, doc, hatNo);

              
              
                Intent intent = new Intent();
				intent.setClass(OtobusActivity.this, OtobusSaatleriActivity.class);
				Bundle b = new Bundle();
                b.putString("hatno", hatNo);
                b.putString("hatadi",hatadi);
                b.putString("kalkis",kalkis);
                b.putString("varis",varis);
                b.putString("guzergah",guzergah);
                intent.putExtras(b);
				startActivity(intent);
				// The dialog is dismissed after startActivity. This activity stays open
				// underneath, so going back returns to the list.
				progressDialog.dismiss();
		}
	}
    
	//END OF FETCH SCHEDULE TASK


}
