/*
 * Fetches nearby bus stops as XML from a URL and marks each stop on the map with its distance from
 * a given point. fetchData runs on a background thread through doInBackground and returns the
 * response text. onPostExecute hands that text to processResponse on the UI thread, which either
 * shows a toast or calls addMarkers to place the stops and fit the camera around them. context,
 * map, position, holder and progressDialog must be set before execute. The markers go into
 * holder.busStopMarkers so that a later run can remove them, and progressDialog is dismissed at
 * the end of either path.
 */
package syrivio.izmir.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import syrivio.izmir.GuzergahActivity;
import syrivio.izmir.R;
import syrivio.izmir.XmlParser;

  public class NearbyStopsTask extends AsyncTask<String, Integer, String> {
     public Context context = null;
     public GoogleMap map = null;
     public LatLng position = null;
     public GuzergahActivity.RouteData holder = null;
     public ProgressDialog progressDialog = null;

     /**
      * The starting values sit outside the expected coordinates, so the first stop replaces them.
      * For example, a stop at 38.45, 27.20 makes all four bounds 38.45 or 27.20, and each later
      * stop only widens the box.
      */
     double minLat = 99;
	 double maxLat = 0;
	 double minLng = 99;
	 double maxLng = 0;
     
     @Override
         protected String doInBackground(String... params) {
         return fetchData(params);
     }

     @Override
     protected void onPostExecute(String result) {
         processResponse(result);
     }


     @Override
     protected void onProgressUpdate(Integer... values) {
         updateProgress(values);
     }
 
     // doInBackground method which downloads the content from the web
     protected String fetchData(String... url) {
         // This error document is returned unchanged when the request throws a checked exception,
         // because those catch blocks are empty. A RuntimeException swaps in the second error
         // document instead.
         String content = "<results status=\"error\"><msg>Can't connect to server</msg></results>";

 try {                
             DefaultHttpClient httpclient = new DefaultHttpClient();
     // The POST is sent without a body, so the query must be carried in the URL passed as the
     // first execute argument.
     HttpPost httppost = new HttpPost(url[0]);
     HttpResponse response = httpclient.execute(httppost);

     HttpEntity respEntity = response.getEntity();

         // The response text is returned exactly as received; no character replacement is done
         // before parsing.
         content = EntityUtils.toString(respEntity);
           
         } catch (UnsupportedEncodingException e) {

         } catch (MalformedURLException e) {

         } catch (IOException e) {

         } catch (RuntimeException e) {
                 content = "<results status=\"error\"><msg>Problem in application</msg></results>";
                 e.printStackTrace();
         Log.e("TESTLOG", "Errorrrrrrrrrr");
         } 
         
		Log.i("TESTLOG", "En yakın durak verileri alındı.");
         
         return content;
     }
 
     protected void updateProgress(Integer... progress) {
 
     }
 
     // parses the downloaded XML and shows the stops on the map
   protected void processResponse(String result) {
         Log.w("TESTLOG", "POST EXECUTE STARTED");
         Log.i("TESTLOG", "RESULT IS --> " + result);
        
         Document document = XmlParser.parse(result);
         // A count of zero or less shows a toast and dismisses the dialog, and any stop markers
         // from before are left in place.
         if(XmlParser.countResults(document)<=0)
         {
           Toast.makeText(this.context, "En yakın duraklar alınamadı. İnternetinizi kontrol ediniz.", Toast.LENGTH_LONG).show();
           this.progressDialog.dismiss();
           
       
         }
         else
         {
           addMarkers(document);
         }
         Log.w("TESTLOG", "POST EXECUTE END"); 
     }
 
     private void addMarkers(Document doc)
     {
         try
         {
       // Get all stops
             NodeList nl1 = doc.getElementsByTagName("D");
             Log.i("TESTLOG", "NODE COUNT --> " + nl1.getLength());
     
             // Markers from the previous run are removed before the list is replaced, so repeated
             // searches don't stack markers. Only busStopMarkers is cleared, so dealer markers
             // stay.
             if(holder.busStopMarkers != null)
             {
         Log.i("TESTLOG", "Removing previous markers");
         
         for(int i =0; i<holder.busStopMarkers.size();i++)
         {
           holder.busStopMarkers.get(i).remove();
         }
             }
             // A new list is started after the old markers are removed from the map, so it holds
             // only the markers added in this run.
             holder.busStopMarkers = new ArrayList<Marker>();
             
             // The clicked point is built once as a Location, which lets each stop's distance be
             // measured in metres with distanceTo.
             Location clickedLocation = new  Location("Clicked");
             clickedLocation.setLatitude(position.latitude);
             clickedLocation.setLongitude(position.longitude);
          for (int i = 0; i < nl1.getLength(); i++)
             
             {
                 
               // Errors are caught per stop, so a stop with a bad coordinate is logged and skipped
               // without stopping the loop.
               try
               {
                 Element e = (Element) nl1.item(i);
                 
                 String strLat = XmlParser.getValue(e, "lat");
                 String strLong = XmlParser.getValue(e, "lng");
                 
                 // A comma decimal separator such as "27,2013" becomes "27.2013" so that
                 // Double.parseDouble can read it.
                 String strLatRep = strLat.replace(",", ".");
                 String strLongRep = strLong.replace(",", ".");
                 
                 double mrkLat = Double.parseDouble(strLatRep);
           double mrkLng = Double.parseDouble(strLongRep);
                 
           // getAttribute returns an empty string when aciklama is missing, so such a stop gets an
           // empty title. The <b> and </b> tags are stripped before the text is split.
           String infoTitle = e.getAttribute("aciklama").replace("<b>", "").replace("</b>", "");
           String infoText = "";
          
          
           // text after the first "XXX" becomes the snippet, further "XXX" are line breaks
           int ix = infoTitle.indexOf("XXX");
           
           if (ix>0)
           {
             infoText = infoTitle.substring(ix + 3 ).replace("XXX", "\n");
             infoTitle = infoTitle.substring(0,ix);
           }
                 
           // Determine boundaries for map center and focus
           if (mrkLat<minLat) minLat = mrkLat;
           if (mrkLat>maxLat) maxLat = mrkLat;
           if (mrkLng<minLng) minLng = mrkLng;
           if (mrkLng>maxLng) maxLng = mrkLng;
           
           
           // add Marker
           Log.i("TESTLOG", "Marker En yakın durak " + i + "  Lat = " + mrkLat + " Lng = " + mrkLng + " Inf = " + infoTitle);

          
           
           Location stopLocation = new Location("A");
           stopLocation.setLatitude(mrkLat);
           stopLocation.setLongitude(mrkLng);           

           float distance = stopLocation.distanceTo(clickedLocation);
           
           // The float's text is cut at the dot, which truncates: 1250.7 becomes "1250" and then
           // "1250m".
           String distanceText = distance+"";
           
           // keep the whole metres, the text before the decimal point
           int ind = distanceText.indexOf(".");
           
           if (ind>0)
           distanceText = distanceText.substring(0,ind);
           
           distanceText += "m";
           
            // The snippet is a fixed heading, the distance and the text split from aciklama,
            // joined with newlines, and the marker uses the mrk_bus drawable.
            Marker newMarker = this.map.addMarker(new MarkerOptions().position(new LatLng(mrkLat, mrkLng)).title(infoTitle)             
          .snippet("Otobüs Durağı\nMesafe : "+ distanceText +"\n" + infoText)          
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_bus)));
           
           holder.busStopMarkers.add(newMarker);
           
               }
               catch(Exception err)
               {
                 // lat lng cant be parsed..
              Log.e("TESTLOG","Marker add error - may be double couldnt be parsed " + err.getMessage() + "\n" + err.getStackTrace());
               }
             }
        Log.i("TESTLOG", "En yakın durak markerları ayarlandı.");  
           
          try
          {
            // If no stop parsed, minLat is still 99 and maxLat is 0, so the LatLngBounds
            // constructor throws, the catch logs it, and the camera does not move. The 50 is
            // padding in pixels around the box.
            LatLngBounds bounds = new LatLngBounds( new LatLng( minLat, minLng), new LatLng( maxLat, maxLng));
            
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
          }
          catch(Exception err)
          {
            Log.e("TESTLOG","Animate yapılamadı");
          }
         }
         catch(Exception err)
         {
             // This catch handles failures outside the per-stop try, such as a null holder or
             // position, and shows a toast with code EYA101.
             Toast.makeText(context, "Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz. " +
               "Sorun devam ederse destek@mail.example adresine bildiriniz. Hata kodu: EYA101", Toast.LENGTH_LONG).show();  
         }
          // Because this call sits after the catch, the dialog closes both after success and after
          // an error in addMarkers.
          progressDialog.dismiss();
     }
 }
