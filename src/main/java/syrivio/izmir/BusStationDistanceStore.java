/*
 * Copies bus station destination records (place, distance, price) from a parsed XML document into
 * TBL_OtogarKacKm, and reads them back as string maps. Each method opens and closes its own
 * SyrivioDbHelper and connection. Imports append and never clear, so deleteAll must run first to
 * replace the data rather than duplicate it.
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
import org.w3c.dom.NodeList;

public class BusStationDistanceStore {
	/**
	 * loadAll reads cursor indexes 1 to 3 in this order and skips the _id at index 0.
	 */
	public static String[] columns = {"_id", "Yer", "Uzaklik", "Fiyat"};
	
	public static void importDocument(Context c, Document d){
		// Every "Y" element at any depth, in document order, becomes one row.
		NodeList nList = d.getElementsByTagName("Y");
				
		Log.i("TESTLOG","NODE COUNT --> "+nList.getLength());
		Log.i("TESTLOG","DATABASE INSTANCE CREATED");
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		for (int i = 0; i < nList.getLength(); i++) {
    		Element e = (Element) nList.item(i);	    		
        	
    		ContentValues values = new ContentValues();
    		values.put("Yer", XmlParser.getValue(e, "Yer"));
    		// Child tag "U" fills the distance column and "F" fills the price column; all three
    		// columns are not null.
    		values.put("Uzaklik", XmlParser.getValue(e, "U"));
    		values.put("Fiyat", XmlParser.getValue(e, "F"));
			
    		long insertId = db.insert("TBL_OtogarKacKm", null, values);
    		
    		Log.i("TESTLOG","Yer kaydedildi -> "+ XmlParser.getValue(e, "Yer") + " insertId -> " + insertId);    		
    	}
		db.close();
		helper.close();
		
		Log.i("TESTLOG","Otogar Yer veritabanına kaydedildi.");
	}
	
	public static ArrayList<HashMap<String, String>> loadAll(Context c){
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		ArrayList<HashMap<String,String>> busStationDists = new ArrayList<HashMap<String,String>>();
		
		// No selection and no ORDER BY, so every row is returned in whatever order SQLite yields.
		Cursor cursor = db.query("TBL_OtogarKacKm", columns, null, null, null, null, null);
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		    HashMap<String,String> distance = new HashMap<String,String>();

		    // Map keys are lowercase column names; _id is not included in the map.
		    distance.put("yer",cursor.getString(1));
		    distance.put("uzaklik",cursor.getString(2));
		    distance.put("fiyat",cursor.getString(3));
		    
		    busStationDists.add(distance);
		    
		    cursor.moveToNext();
		  }
		  
		  Log.i("TESTLOG","Otogar Yerler veritabanından okundu. -> "+cursor.getCount());

		  // make sure to close the cursor
		  cursor.close();
		
		db.close();
		helper.close();
		
		return busStationDists;
	}
	
	public static boolean deleteAll(Context c){
    	SyrivioDbHelper helper= new SyrivioDbHelper(c);
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	// A null where clause removes all rows; the method always returns true.
    	db.delete("TBL_OtogarKacKm",null,null);
    	db.close();
    	helper.close();
    	return true;
    }
}
