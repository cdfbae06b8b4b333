/*
 * Stores, reads and deletes train timetable rows for one departure and arrival stop pair in
 * TBL_IzbanSaatler. saveSchedules takes a parsed XML document whose "S" elements carry "K" and "V"
 * children and inserts one row per element. loadSchedules returns the matching rows as maps keyed
 * "kalkis" and "varis", and deleteSchedules removes them. Each method opens its own helper and
 * database and closes both before it returns, so no connection is kept between calls.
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

public class IzbanDb {
	/**
	 * The order matters: loadSchedules reads indexes 3 and 4, which are KalkisSaat and VarisSaat.
	 */
	public static String[] columns = { "_id", "KalkisDurak", "VarisDurak", "KalkisSaat", "VarisSaat"};
	
	public static void saveSchedules(Context context, Document data, String departureId, String arrivalId)
	{
		NodeList result = data.getElementsByTagName("S");
		Element node;
		
		Log.i("TESTLOG","NODE COUNT --> " + result.getLength());

		Log.i("TESTLOG","DATABASE INSTANCE CREATED");
				
		SyrivioDbHelper helper = new SyrivioDbHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// Rows are only added here, and earlier rows for the same pair stay in the table. Calling
		// deleteSchedules first leaves just this document's times for the pair.
		for (int i = 0; i < result.getLength(); i++)
		{
			node = (Element)result.item(i);

			ContentValues values = new ContentValues();
			
	    	values.put("KalkisDurak", departureId);
			values.put("VarisDurak", arrivalId);
			values.put("KalkisSaat", XmlParser.getValue(node, "K"));
			values.put("VarisSaat", XmlParser.getValue(node, "V"));
			
			// insert returns -1 when the row cannot be written, and that value is only logged.
			long insertId = db.insert("TBL_IzbanSaatler", null, values);
			
			Log.i("TESTLOG","\u0130zban Saatleri kaydedildi -> " + XmlParser.getValue(node, "K") + " - " + XmlParser.getValue(node, "V") + " insertId -> " + insertId);
		}
		
		db.close();
		helper.close();
		
		Log.i("TESTLOG","\u0130zban Saatleri veritaban\u0131na kaydedildi. KalkisDurak = " + departureId + " VarisDurak = " + arrivalId);
	}
	
	public static ArrayList<HashMap<String, String>> loadSchedules(Context context, String departureId, String arrivalId)
	{
		SyrivioDbHelper helper = new SyrivioDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		Cursor cursor = db.query("TBL_IzbanSaatler", columns, "KalkisDurak = ? and VarisDurak = ?", new String[] { String.valueOf(departureId), String.valueOf(arrivalId) }, null, null, null);
		// When no row matches, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			HashMap<String, String> dict = new HashMap<String, String>();
			
			dict.put("kalkis", cursor.getString(3));
			dict.put("varis", cursor.getString(4));
			
			list.add(dict);
			
			cursor.moveToNext();
		}
		
		Log.i("TESTLOG","\u0130zban Saatleri veritaban\u0131ndan okundu. -> " + cursor.getCount());
		
		// Make sure to close the cursor
		cursor.close();
		
		db.close();
		helper.close();
		
		return list;
	}
	
	public static boolean deleteSchedules(Context context, String departureId, String arrivalId)
	{
		SyrivioDbHelper helper = new SyrivioDbHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete("TBL_IzbanSaatler", "KalkisDurak = ? and VarisDurak = ?", new String[] { String.valueOf(departureId), String.valueOf(arrivalId) });
		db.close();
		helper.close();
		
		// Returns true whatever delete removed. The count it reports is not used.
		return true;
	}
}
