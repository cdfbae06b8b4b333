/*
 * Fills an intro screen from the transit service with two independent background tasks.
 * DescriptionLoader fetches XML whose title, desc, urltext and url elements fill two text views
 * and a link button. HeaderImageLoader fetches a header bitmap whose URL carries the device's dpi
 * value. The tasks share no state, and each writes only its own views in onPostExecute, so either
 * part can appear first and one failing leaves the other untouched.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

import com.google.analytics.tracking.android.EasyTracker;

public class TanitimActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tanitim);
		
		// The dpi value only reaches the header image request; the description request always
		// sends dpi=0.
		int dpi = NetworkChecker.getDpi(this);
		new DescriptionLoader().execute("http://www.transit-service.example/Tanitim.ashx?type=desc&dpi=0");
		new HeaderImageLoader().execute("http://www.transit-service.example/Tanitim.ashx?type=header&dpi=" + dpi);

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_tanitim, menu);
		return true;
	}
	
	private class DescriptionLoader extends AsyncTask<String, Integer, String> {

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
			// Any checked exception leaves this error document as the result, so handleResult
			// always has XML to parse.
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
			// Views change only for a positive count; otherwise they keep the contents given by
			// the layout.
			if (count > 0) {
				TextView tvTitle = (TextView)findViewById(R.id.txtTanitimBaslik);
				// Each field takes the first element with that tag name in the document.
				tvTitle.setText(XmlParser.getText(doc.getElementsByTagName("title").item(0)));
				
				TextView tvDesc = (TextView)findViewById(R.id.txtTanitimAciklama);
				tvDesc.setText(XmlParser.getText(doc.getElementsByTagName("desc").item(0)));
				
				Button btnLink = (Button)findViewById(R.id.btnTanitimLink);
				btnLink.setText(XmlParser.getText(doc.getElementsByTagName("urltext").item(0)));
				
				// Declared final so the click listener below can capture it.
				final String url = XmlParser.getText(doc.getElementsByTagName("url").item(0));
				
				btnLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://" + url));
						startActivity(i);
					}
				});
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}
    }	
	
	private class HeaderImageLoader extends AsyncTask<String, Integer, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
        	return downloadImage(urls);
        }

		protected void onProgressUpdate(Integer... progress) {
        	updateProgress(progress);
        }

        protected void onPostExecute(Bitmap result) {
			handleImage(result);
        }
		
		protected Bitmap downloadImage(String... urls) {
			NetworkChecker checker = new NetworkChecker();
			// The bitmap is fetched and decoded on the background thread; whatever downloadBitmap
			// returns, null included, is passed on to handleImage.
			return checker.downloadBitmap(urls[0]);
		}
		
		 protected void updateProgress(Integer... progress) {
	     }
		
		 protected void handleImage(Bitmap image) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + image);
				
			ImageView iv = (ImageView)findViewById(R.id.imgTanitimResim);
			// A null bitmap leaves the ImageView with no image.
			iv.setImageBitmap(image);
			iv.invalidate();
			
			Log.w("TESTLOG", "POST EXECUTE END");
		}
    }	
}
