/*
 * Stores and reads ferry departure and arrival time pairs in TBL_VapurSaatler, each tagged with a
 * HatID that FerryRouteStore supplies as the text form of a TBL_VapurHatlar row id. Import, load
 * and delete each open and close their own helper, and all three select rows by HatID alone.
 */
package syrivio.izmir;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FerryScheduleStore {
	public static String[] columns = {"_id", "HatID", "KalkisSaat", "VarisSaat"};
	
	/**
	 * The caller passes the "Sefer" elements already selected; each one yields a row built from
	 * its "K" and "V" children.
	 */
	public static void importSchedules(Context c, String HatID, NodeList nList){
		Log.i("TESTLOG","NODE COUNT --> "+nList.getLength());
		Log.i("TESTLOG","DATABASE INSTANCE CREATED");
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		for (int i = 0; i < nList.getLength(); i++) {
    		Element e = (Element) nList.item(i);	    		
        	
    		ContentValues values = new ContentValues();
    		// Every row from this call gets the same HatID, which is what loadByRouteId and
    		// deleteByRouteId later match on.
    		values.put("HatID", HatID);
    		values.put("KalkisSaat", XmlParser.getValue(e, "K"));
    		values.put("VarisSaat", XmlParser.getValue(e, "V"));

    		// A rejected insert returns -1, which is only logged; the loop carries on with the
    		// next entry.
    		long insertId = db.insert("TBL_VapurSaatler", null, values);
    		
    		Log.i("TESTLOG","Vapur Saatleri kaydedildi -> "+ XmlParser.getValue(e, "K") +" - "+ XmlParser.getValue(e, "V") + " insertId -> " + insertId);  
    	}
		db.close();
		helper.close();
		
		Log.i("TESTLOG","Vapur Saatleri veritabanına kaydedildi. HatID : " + HatID);
	}
	
	/**
	 * Returns maps keyed "hatid", "kalkis" and "varis" without the row's _id; with no ORDER BY,
	 * rows come in whatever order SQLite yields.
	 */
	public static ArrayList<HashMap<String, String>> loadByRouteId(Context c, String routeId){
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		ArrayList<HashMap<String,String>> schedules = new ArrayList<HashMap<String,String>>();
		
		Cursor cursor = db.query("TBL_VapurSaatler", columns, "HatID = ?", new String[]{String.valueOf(routeId)}, null, null, null);
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		    HashMap<String,String> s = new HashMap<String,String>();

		    s.put("hatid",cursor.getString(1));
		    s.put("kalkis",cursor.getString(2));
		    s.put("varis",cursor.getString(3));
		    
		    schedules.add(s);
		    
		    cursor.moveToNext();
		  }
		  
		  Log.i("TESTLOG","Vapur Saatleri veritabanından okundu. -> "+cursor.getCount());

		  // make sure to close the cursor
		  cursor.close();
		
		db.close();
		helper.close();
		
		return schedules;
	}
	
	public static boolean deleteByRouteId(Context c, String routeId){
		Log.i("TESTLOG","Vapur saatleri siliniyor. Hatid = "+routeId );
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	// Deletes every time row whose HatID text equals routeId; an id with no rows deletes
    	// nothing and still returns true.
    	db.delete("TBL_VapurSaatler","HatID = ?",new String[]{String.valueOf(routeId)});
    	db.close();
    	helper.close();
    	return true;
    }
}
