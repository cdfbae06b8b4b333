/*
 * Imports ferry routes into TBL_VapurHatlar and, for each route, hands its departure and arrival
 * times to FerryScheduleStore, tagging them with the new route row id. That id, stored as text, is
 * the only link between a route and its times: the load methods return it under "hatid" for
 * FerryScheduleStore.loadByRouteId. deleteByStops looks up the matching routes first, deletes
 * their times by id, and only then deletes the routes, because once the routes are gone their ids
 * can no longer be found. Each method opens and closes its own helper, and importDocument keeps
 * its connection open while FerryScheduleStore opens another one for each route.
 */
package syrivio.izmir;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FerryRouteStore {
	public static String[] columns = {"_id", "Kalkis", "Varis", "Gun", "Guzergah", "Aciklama1", "Aciklama2"};
	
	public static void importDocument(Context c, Document d){
		// Each "hat" element at any depth, in document order, becomes one route row plus its
		// schedule rows.
		NodeList nList = d.getElementsByTagName("hat");
				
		Log.i("TESTLOG","NODE COUNT --> "+nList.getLength());
		Log.i("TESTLOG","DATABASE INSTANCE CREATED");
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		for (int i = 0; i < nList.getLength(); i++) {
    		Element e = (Element) nList.item(i);	    		
        	
    		ContentValues values = new ContentValues();
    		// XML children DurakKalkis and DurakVaris fill the Kalkis and Varis columns that the
    		// queries below match on.
    		values.put("Kalkis", XmlParser.getValue(e, "DurakKalkis"));
    		values.put("Varis", XmlParser.getValue(e, "DurakVaris"));
    		values.put("Gun", XmlParser.getValue(e, "Gun"));
    		values.put("Guzergah", XmlParser.getValue(e, "Guzergah"));
    		values.put("Aciklama1", XmlParser.getValue(e, "Aciklama1"));
    		values.put("Aciklama2", XmlParser.getValue(e, "Aciklama2"));
			
    		// insertId becomes the HatID of this route's schedules; if the insert is rejected it
    		// is -1, and the times are still stored under "-1".
    		long insertId = db.insert("TBL_VapurHatlar", null, values);
    		
    		Log.i("TESTLOG","Vapur Hat kaydedildi -> "+ XmlParser.getValue(e, "DurakKalkis") +" "+ XmlParser.getValue(e, "DurakVaris") +" "+ XmlParser.getValue(e, "Gun") + " insertId -> " + insertId);
    		
    		// The times container and its entries are found by name, so whitespace between the
    		// elements and their order do not matter.
    		Node sch = e.getElementsByTagName("Saatler").item(0);
            
            // item(0) takes the first Saatler element only; if a route has none, sch is null and
            // this call throws NullPointerException, ending the import with the earlier rows
            // already written.
            NodeList schedules = ((Element) sch).getElementsByTagName("Sefer");
            
            // Concatenating with an empty string turns the long id into text to match the TEXT
            // HatID column, for example 42 becomes "42".
            FerryScheduleStore.importSchedules(c, ""+insertId, schedules);
    	}
		db.close();
		helper.close();
		
		Log.i("TESTLOG","Vapur Hatları veritabanına kaydedildi.");
	}
	
	/**
	 * Matches rows by exact equality on all three columns; String.valueOf turns a null argument
	 * into the text "null", which only matches rows holding that text.
	 */
	public static ArrayList<HashMap<String, String>> loadByStopsAndDay(Context c, String departure, String arrival, String day){
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		ArrayList<HashMap<String,String>> routes = new ArrayList<HashMap<String,String>>();
		
		Cursor cursor = db.query("TBL_VapurHatlar", columns, "Kalkis = ? and Varis = ? and Gun = ?", new String[]{String.valueOf(departure), String.valueOf(arrival), String.valueOf(day)}, null, null, null);
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		    HashMap<String,String> r = new HashMap<String,String>();

		    // Index 0 is the route's _id, returned as text so it can be passed straight to
		    // FerryScheduleStore.
		    r.put("hatid",cursor.getString(0));
		    r.put("kalkis",cursor.getString(1));
		    r.put("varis",cursor.getString(2));
		    r.put("gun",cursor.getString(3));
		    r.put("guzergah",cursor.getString(4));
		    r.put("aciklama1",cursor.getString(5));
		    r.put("aciklama2",cursor.getString(6));
		    
		    routes.add(r);
		    
		    cursor.moveToNext();
		  }
		  
		  Log.i("TESTLOG","Vapur Hatları veritabanından okundu. -> "+cursor.getCount());

		  // make sure to close the cursor
		  cursor.close();
		
		db.close();
		helper.close();
		
		return routes;
	}
	
	/**
	 * Same query as loadByStopsAndDay without the day condition, so it returns the route rows for
	 * every day of the given stop pair.
	 */
	public static ArrayList<HashMap<String, String>> loadByStops(Context c, String departure, String arrival){
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		ArrayList<HashMap<String,String>> routes = new ArrayList<HashMap<String,String>>();
		
		Cursor cursor = db.query("TBL_VapurHatlar", columns, "Kalkis = ? and Varis = ?", new String[]{String.valueOf(departure), String.valueOf(arrival)}, null, null, null);
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		    HashMap<String,String> r = new HashMap<String,String>();

		    r.put("hatid",cursor.getString(0));
		    r.put("kalkis",cursor.getString(1));
		    r.put("varis",cursor.getString(2));
		    r.put("gun",cursor.getString(3));
		    r.put("guzergah",cursor.getString(4));
		    r.put("aciklama1",cursor.getString(5));
		    r.put("aciklama2",cursor.getString(6));
		    
		    routes.add(r);
		    
		    cursor.moveToNext();
		  }
		  
		  Log.i("TESTLOG","Vapur Hatları veritabanından okundu. -> "+cursor.getCount());

		  // make sure to close the cursor
		  cursor.close();
		
		db.close();
		helper.close();
		
		return routes;
	}
	
	public static boolean deleteByStops(Context c, String departure, String arrival){
		Log.i("TESTLOG","Vapur Hattı ve saatleri siliniyor. Kalkis = "+departure+" Varis = "+arrival );
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
    	SQLiteDatabase db = helper.getWritableDatabase();
		
    	// The route ids must be read before the delete below, since schedules point to routes only
    	// through HatID and would be left behind otherwise.
    	ArrayList<HashMap<String, String>> routes = loadByStops(c, departure, arrival);
    	for (int i=0; i< routes.size(); i++){
    		FerryScheduleStore.deleteByRouteId(c, routes.get(i).get("hatid"));
    	}
    	
    	// Removes the routes for every day of this departure and arrival pair; the method returns
    	// true regardless of how many rows went.
    	db.delete("TBL_VapurHatlar","Kalkis = ? and Varis = ?",new String[]{String.valueOf(departure), String.valueOf(arrival)});
    	db.close();
    	helper.close();
    	
    	Log.i("TESTLOG","Vapur Hattı ve saatleri silindi. Kalkis = "+departure+" Varis = "+arrival );
    	return true;
    }
}
