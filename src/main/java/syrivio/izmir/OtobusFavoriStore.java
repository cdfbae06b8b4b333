/*
 * Keeps the user's favourite bus lines as HatNo values in TBL_OtobusFavori. addFavori asks
 * findFavori first and inserts only when no row has that HatNo, so this path stores each line at
 * most once. removeFavori deletes every row for a line. Each call opens and closes its own
 * database helper.
 */
package syrivio.izmir;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OtobusFavoriStore {

    /**
     * findFavori reads HatNo at index 1 of this array.
     */
    public static String[] favoriColumns = {
            "_id",
            "HatNo"
    };

    // Favori hat ekle.
    public static void addFavori(Context context,String hatno){
        // findFavori returns "" when no row matches, so only an unknown line is inserted; adding
        // the same line again just logs.
        if (findFavori(context,hatno).equals("")){
            Log.i("TESTLOG","DATABASE INSTANCE CREATED");
            SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("HatNo",hatno);
            long insertId = database.insert("TBL_OtobusFavori",null,values);
            Log.i("TESTLOG","Hatno favorilere kaydedildi -> "+hatno+" insertId -> "+insertId);
            database.close();
            dbHelper.close();
            Log.i("TESTLOG","Hatno veritabanına kaydedildi.");
        }else{
            Log.i("TESTLOG","Hatno daha önce kaydedilmiş.");
        }
    }

    // Favori bul.
    public static String findFavori(Context context,String hatno){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        String result = "";

        Cursor cursor = database.query(
                "TBL_OtobusFavori",
                favoriColumns,
                "HatNo = ?",
                new String[]{String.valueOf(hatno)},
                null,null,null
        );

        // When rows match, the first row's HatNo is returned, which equals hatno itself. Callers
        // only test the result against "".
        if (cursor.getCount()!=0){
            if (cursor.moveToFirst()){
                result = cursor.getString(1);
            }
        }

        cursor.close();
        database.close();
        dbHelper.close();
        return result;
    }

    // Hatno Favoriden çıkar.
    public static boolean removeFavori(Context context,String hatno){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("TBL_OtobusFavori","HatNo = ?",new String[]{String.valueOf(hatno)});
        database.close();
        dbHelper.close();
        // Returns true whether or not a row was deleted.
        return true;
    }

}
