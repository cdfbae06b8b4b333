/*
 * Fetches a list of Kentkart dealers as XML from a URL and shows each dealer as a map marker
 * labelled with its distance from a given point. execute runs fetchKentkartData off the UI thread.
 * processResponse then parses the text on the UI thread and either shows an error toast or calls
 * addKentkartMarkers, which also moves the camera to fit the dealers. The caller must set context,
 * map, position, holder and progressDialog before execute, because the UI-thread step reads them.
 * Markers are kept in holder.kentkartMarkers so that the next run can remove them, and both result
 * paths end by dismissing progressDialog.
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

  public class KentkartDealersTask extends AsyncTask<String, Integer, String> {
     public Context context = null;
     public GoogleMap map = null;
     public LatLng position = null;
     public GuzergahActivity.RouteData holder = null;
     public ProgressDialog progressDialog = null;

     /**
      * The bounds start outside the expected values so that the first parsed dealer replaces them.
      * For example, a dealer at 38.42, 27.14 sets minLat and maxLat to 38.42 and minLng and maxLng
      * to 27.14. An AsyncTask instance runs only once, so these fields cover only this run's
      * dealers.
      */
     double minLat = 99;
   double maxLat = 0;
   double minLng = 99;
   double maxLng = 0;
     
     @Override
         protected String doInBackground(String... params) {
         return fetchKentkartData(params);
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
     protected String fetchKentkartData(String... url) {
         // This error document is the default. When the request throws one of the checked
         // exceptions below, whose catch blocks are empty, this text is what is returned and
         // parsed.
         String content = "<results status=\"error\"><msg>Can't connect to server</msg></results>";

 try {                
             DefaultHttpClient httpclient = new DefaultHttpClient();
     // Only url[0] is used, and the POST has no body, so any request parameters must be part of
     // the URL. Calling execute with no argument throws ArrayIndexOutOfBoundsException, which the
     // RuntimeException handler turns into the second error document.
     HttpPost httppost = new HttpPost(url[0]);
     HttpResponse response = httpclient.execute(httppost);

     HttpEntity respEntity = response.getEntity();

         content = EntityUtils.toString(respEntity);

         // Every '&' becomes '-' before parsing, so a bare ampersand in a name or address cannot
         // make the XML ill-formed. Escaped entities change too: "&amp;" turns into "-amp;".
         content = content.replace("&","-");
           
         } catch (UnsupportedEncodingException e) {

         } catch (MalformedURLException e) {

         } catch (IOException e) {

         } catch (RuntimeException e) {
                 content = "<results status=\"error\"><msg>Problem in application</msg></results>";
                 e.printStackTrace();
         Log.e("TESTLOG", "Errorrrrrrrrrr");
         } 
         
		Log.i("TESTLOG", "Kentkart verileri alındı.");
         
         return content;
     }
 
     protected void updateProgress(Integer... progress) {
 
     }
 
     // parses the downloaded XML and shows the dealers on the map
   protected void processResponse(String result) {
         Log.w("TESTLOG", "POST EXECUTE STARTED");
         Log.i("TESTLOG", "RESULT IS --> " + result);
        
         Document document = XmlParser.parse(result);
         // A count of zero or less shows a toast and dismisses the dialog. On this path the
         // markers from an earlier run stay on the map, because only addKentkartMarkers removes
         // them.
         if(XmlParser.countResults(document)<=0)
         {
           Toast.makeText(this.context, "Kentkart bayileri alınamadı. İnternetinizi kontrol ediniz.", Toast.LENGTH_LONG).show();
           this.progressDialog.dismiss();
           
       
         }
         else
         {
           addKentkartMarkers(document);
         }
         Log.w("TESTLOG", "POST EXECUTE END"); 
     }
 
     private void addKentkartMarkers(Document doc)
     {
         try
         {
       // Get all dealers
             NodeList nl1 = doc.getElementsByTagName("K");
             Log.i("TESTLOG", "NODE COUNT --> " + nl1.getLength());
     
             // Only kentkartMarkers is cleared, so stop markers from NearbyStopsTask stay on the
             // map while old dealer markers are removed.
             if(holder.kentkartMarkers != null)
             {
         Log.i("TESTLOG", "Removing previous markers");
         
         for(int i =0; i<holder.kentkartMarkers.size();i++)
         {
           holder.kentkartMarkers.get(i).remove();
         }
             }
             // The new list collects only this run's markers, so the next run removes exactly
             // those.
             holder.kentkartMarkers = new ArrayList<Marker>();
             
             // The clicked point is built once as a Location so that each dealer's distance can be
             // measured with Location.distanceTo, which returns metres.
             Location clickedLocation = new  Location("Clicked");
             clickedLocation.setLatitude(position.latitude);
             clickedLocation.setLongitude(position.longitude);
          for (int i = 0; i < nl1.getLength(); i++)
             
             {
                 
               // Each dealer has its own try block. A dealer whose coordinate is missing or
               // unparsable is logged and skipped, and the remaining dealers still get markers.
               try
               {
                 Element e = (Element) nl1.item(i);
                 
                 String strLat = XmlParser.getValue(e, "lat");
                 String strLong = XmlParser.getValue(e, "lng");
                 
                 // Commas become dots so that a value written as "38,4237" parses as 38.4237 with
                 // Double.parseDouble, which accepts only a dot.
                 String strLatRep = strLat.replace(",", ".");
                 String strLongRep = strLong.replace(",", ".");
                 
                 double mrkLat = Double.parseDouble(strLatRep);
           double mrkLng = Double.parseDouble(strLongRep);
                 
           String infoTitle = XmlParser.getValue(e, "Ad");
           String infoText = XmlParser.getValue(e, "Adres");
           String infoText2 = XmlParser.getValue(e, "Telefon");
                 
           // Determine boundaries for map center and focus
           if (mrkLat<minLat) minLat = mrkLat;
           if (mrkLat>maxLat) maxLat = mrkLat;
           if (mrkLng<minLng) minLng = mrkLng;
           if (mrkLng>maxLng) maxLng = mrkLng;
           
           
           // add Marker
           Log.i("TESTLOG", "Marker Kentkart " + i + "  Lat = " + mrkLat + " Lng = " + mrkLng + " Inf = " + infoTitle);

          
           
           Location dealerLocation = new Location("A");
           dealerLocation.setLatitude(mrkLat);
           dealerLocation.setLongitude(mrkLng);           

           float distance = dealerLocation.distanceTo(clickedLocation);
           
           // Cutting the float's text at the dot truncates rather than rounds: 87.9 becomes "87"
           // and then "87m".
           String distanceText = distance+"";
           
           // keep the whole metres, the text before the decimal point
           int ind = distanceText.indexOf(".");
           
           if (ind>0)
           distanceText = distanceText.substring(0,ind);
           
           distanceText += "m";
           
            // The snippet joins a fixed heading, the distance, and the Adres and Telefon values
            // with newlines, and the marker uses the mrk_kentkart drawable.
            Marker newMarker = this.map.addMarker(new MarkerOptions().position(new LatLng(mrkLat, mrkLng)).title(infoTitle)             
          .snippet("Kentkart Yükleme Noktası\nMesafe : "+ distanceText + "\nAdres : " + infoText + "\nTelefon : " + infoText2)          
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_kentkart)));
           
           holder.kentkartMarkers.add(newMarker);
           
               }
               catch(Exception err)
               {
                 // lat lng cant be parsed..
              Log.e("TESTLOG","Marker add error - may be double couldnt be parsed " + err.getMessage() + "\n" + err.getStackTrace());
               }
             }
        Log.i("TESTLOG", "Kentkart markerlar ayarlandı.");  
           
          try
          {
            // LatLngBounds throws when the south-west latitude is greater than the north-east one.
            // If no dealer parsed, the bounds are still 99 and 0, so the constructor throws, the
            // error is logged, and the camera stays where it was. The 50 is padding in pixels.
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
             // A failure outside the per-dealer try, such as a null holder or position, ends here
             // with an error toast carrying code KKA101.
             Toast.makeText(context, "Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz. " +
               "Sorun devam ederse destek@mail.example adresine bildiriniz. Hata kodu: KKA101", Toast.LENGTH_LONG).show();  
         }
          // This call sits after the catch, so the dialog is dismissed whether or not placing the
          // markers failed.
          progressDialog.dismiss();
     }
 }
