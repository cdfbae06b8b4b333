/*
 * Copies bus station company records from a parsed XML document into the TBL_OtogarFirmalar table,
 * and reads them back as a list of string maps. Each method builds its own SyrivioDbHelper and
 * database connection and closes both before it returns, so no connection is shared between calls.
 * importDocument only appends rows, so importing the same document twice gives duplicate rows
 * unless deleteAll runs in between.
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

public class BusStationCompanyStore {
	/**
	 * The order here fixes the cursor indexes that loadAll reads: index 0 is _id, which loadAll
	 * skips, and indexes 1 to 4 become the four map entries.
	 */
	public static String[] columns = {"_id", "FirmaAdi", "Telefon1", "Telefon2", "WebAdresi"};
	
	public static void importDocument(Context c, Document d){
		// getElementsByTagName searches every descendant in document order, so each "F" element at
		// any depth becomes one row.
		NodeList nList = d.getElementsByTagName("F");
				
		Log.i("TESTLOG","NODE COUNT --> "+nList.getLength());
		Log.i("TESTLOG","DATABASE INSTANCE CREATED");
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		for (int i = 0; i < nList.getLength(); i++) {
    		Element e = (Element) nList.item(i);	    		
        	
    		ContentValues values = new ContentValues();
    		// Every column is declared not null, so if any of these values is null the insert is
    		// rejected.
    		values.put("FirmaAdi", XmlParser.getValue(e, "FA"));
    		values.put("Telefon1", XmlParser.getValue(e, "T1"));
    		values.put("Telefon2", XmlParser.getValue(e, "T2"));
    		values.put("WebAdresi", XmlParser.getValue(e, "W"));
			
    		// SQLiteDatabase.insert returns the new row id, or -1 when the row was rejected; that
    		// result is only logged.
    		long insertId = db.insert("TBL_OtogarFirmalar", null, values);
    		
    		Log.i("TESTLOG","Firma kaydedildi -> "+ XmlParser.getValue(e, "F") + " insertId -> " + insertId);    		
    	}
		db.close();
		helper.close();
		
		Log.i("TESTLOG","Otogar Firmaları veritabanına kaydedildi.");
	}
	
	/**
	 * Returns one map per table row, keyed "firmaadi", "telefon1", "telefon2" and "webadresi"; an
	 * empty table gives an empty list.
	 */
	public static ArrayList<HashMap<String, String>> loadAll(Context c){
		
		SyrivioDbHelper helper= new SyrivioDbHelper(c);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		ArrayList<HashMap<String,String>> stationCompanies = new ArrayList<HashMap<String,String>>();
		
		Cursor cursor = db.query("TBL_OtogarFirmalar", columns, null, null, null, null, null);
		  // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
		    HashMap<String,String> company = new HashMap<String,String>();

			company.put("firmaadi",cursor.getString(1));
		    company.put("telefon1",cursor.getString(2));
		    company.put("telefon2",cursor.getString(3));
		    company.put("webadresi",cursor.getString(4));
		    
		    stationCompanies.add(company);
		    
		    cursor.moveToNext();
		  }
		  
		  Log.i("TESTLOG","Otogar Firmaları veritabanından okundu. -> "+cursor.getCount());

		  // make sure to close the cursor
		  cursor.close();
		
		db.close();
		helper.close();
		
		return stationCompanies;
	}
	
	public static boolean deleteAll(Context c){
    	SyrivioDbHelper helper= new SyrivioDbHelper(c);
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	// A null where clause deletes every row; the method returns true whatever the outcome.
    	db.delete("TBL_OtogarFirmalar",null,null);
    	db.close();
    	helper.close();
    	return true;
    }
}
