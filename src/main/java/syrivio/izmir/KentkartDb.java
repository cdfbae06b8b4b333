/*
 * Keeps a list of card numbers in TBL_Kentkart. saveCard first asks findCard for the number and
 * inserts it only when no stored row matched, so saving through this path stores a number at most
 * once. loadCards lists every stored number under the key "kartno", and deleteCard removes the
 * rows that match a number. Each call opens and closes its own helper and database.
 */
package syrivio.izmir;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class KentkartDb {
	public static String[] columns = { "_id", "KartNo" };
	
	public static void saveCard(Context context, String cardNo)
	{
		// For example, saving "123" twice inserts one row, and the second call only logs.
		if (findCard(context, cardNo).equals(""))
		{
			Log.i("TESTLOG","DATABASE INSTANCE CREATED");
					
			SyrivioDbHelper helper = new SyrivioDbHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
	    	values.put("KartNo", cardNo);
	    	
			long insertId = db.insert("TBL_Kentkart", null, values);
			
			Log.i("TESTLOG","Kartno kaydedildi -> " + cardNo + " insertId -> " + insertId);
			
			db.close();
			helper.close();
			
			Log.i("TESTLOG","Kartno veritaban\u0131na kaydedildi.");
		}
		else
			Log.i("TESTLOG","Kartno daha \u00f6nce kaydedilmi\u015f.");
	}
	
	public static String findCard(Context context, String cardNo)
	{
		SyrivioDbHelper helper = new SyrivioDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// This stays the result when no row matches.
		String rstNo = "";
		
		Cursor cursor = db.query("TBL_Kentkart", columns, "KartNo = ?", new String[] { String.valueOf(cardNo) }, null, null, null);

		 // Only the first match is read. Index 1 is KartNo in the columns projection.
		 if(cursor.getCount() != 0 && cursor.moveToFirst()) {
			 rstNo = cursor.getString(1);
		 }
		
		// Make sure to close the cursor
		cursor.close();
		
		db.close();
		helper.close();
		
		return rstNo;
	}
	
	public static ArrayList<HashMap<String, String>> loadCards(Context context)
	{
		SyrivioDbHelper helper = new SyrivioDbHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		Cursor cursor = db.query("TBL_Kentkart", columns, null, null, null, null, null);
		// For an empty table the cursor is already after the last row, so an empty list is
		// returned.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			HashMap<String, String> dict = new HashMap<String, String>();
			
			dict.put("kartno", cursor.getString(1));
			
			list.add(dict);
			
			cursor.moveToNext();
		}
		
		Log.i("TESTLOG","Kentkartlar veritaban\u0131ndan okundu. -> " + cursor.getCount());
		
		// Make sure to close the cursor
		cursor.close();
		
		db.close();
		helper.close();
		
		return list;
	}
	
	public static boolean deleteCard(Context context, String cardNo)
	{
		SyrivioDbHelper helper = new SyrivioDbHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		db.delete("TBL_Kentkart", "KartNo = ?", new String[] { String.valueOf(cardNo) });
		db.close();
		helper.close();
		
		// Returns true whatever delete removed.
		return true;
	}
}
