/*
 * Shows the about screen and, when the device is online, replaces its description with text
 * downloaded from the settings service. onCreate starts a background task whose request posts to
 * the URL and returns either the response body or an error XML string. onPostExecute then hands
 * that string to handleResult on the UI thread. There, the first Value element of the parsed
 * document fills the description label, and only then does the link button get its click handler.
 * onStart and onStop report the screen to the analytics tracker as a pair.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		
		// The about text is only fetched when connected; offline, the layout's own text stays and the
		// link button gets no click listener.
		if(NetworkChecker.isConnected(AboutActivity.this))
		{
			
			
			SettingsFetchTask task = new SettingsFetchTask();
			// The task is started from onCreate, so each recreation of the activity, such as after
			// rotation, issues a new request.
			task.execute("http://www.transit-app.example/Settings.ashx?type=ayar&name=about");
		}
		
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_about, menu);
        return true;
    }
	
	
	
	private class SettingsFetchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            return request(urls);
        }

        /**
         * Called from onPostExecute on the UI thread, so it may update views. When countResults
         * does not report a positive count, nothing on screen changes and the link button stays
         * without a handler.
         */
        protected void handleResult(String result)
        {
        	Log.w("TESTLOG","POST EXECUTE STARTED");
        	Log.i("TESTLOG","RESULT IS --> " + result);
			
			//Parse xml
			Document doc = XmlParser.parse(result);
			if(XmlParser.countResults(doc)>0)
			{
				
				// Only the first Value element is used; any further ones are ignored.
				Node elm = doc.getElementsByTagName("Value").item(0);
				
				TextView lblAciklama = (TextView)findViewById(R.id.txtAboutAciklama);
				lblAciklama.setText(XmlParser.getText(elm));
				
				
				Button btnTanitimLink = (Button)findViewById(R.id.btnTanitimLink);
				// The handler opens the fixed site URI through ACTION_VIEW, so whichever app
				// handles that link shows it.
				btnTanitimLink.setOnClickListener(new View.OnClickListener() {
				  
					@Override
					public void onClick(View v) {
					  //Open link
					  Uri uri = Uri.parse("http://www.transit-app.example");
					  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					  startActivity(intent);
					}
				});
			}
			
			
        	Log.w("TESTLOG","POST EXECUTE END");
            
        }
        
        protected void handleProgress(Integer... progress)
        {
        	
        }

        @Override
        protected void onPostExecute(String result) {
        	
        	handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            
            handleProgress(progress);
            
        }

        protected String request(String... urls) {
            // This default is what is returned when one of the checked exceptions below occurs,
            // because their catches are empty and leave xml untouched.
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
	            // A runtime failure, such as HttpPost rejecting a malformed URL, replaces the
	            // default with a separate application-error document.
	            xml = "<results status=\"error\"><msg>Problem in application</msg></results>";
	            e.printStackTrace();
	            
	            Log.e("TESTLOG","Errorrrrrrrrrr");
            }
            
            Log.i("TESTLOG","Ayarlar alındı.");
            return xml;
        }

        
	}
	
	
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop so the tracker sees each visible period of the screen.
	  EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}
	
	
}
