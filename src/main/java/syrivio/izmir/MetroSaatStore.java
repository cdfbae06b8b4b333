/*
 * Keeps metro timetable rows in the TBL_MetroSaatler table of the local SQLite database.
 * importMetroSaatler copies one row per saatler element of a parsed XML document, loadMetroSaatler
 * reads back one day's rows as maps for a list, and clearMetroSaatler empties the table. Each
 * method opens its own SyrivioDbHelper and closes the database before returning, so no connection
 * is shared between calls. Import only adds rows, so a refresh without clearMetroSaatler first
 * leaves the old rows in place next to the new ones.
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

public class MetroSaatStore {

    /**
     * The order matters: loadMetroSaatler reads Saat at index 2 and Siklik at index 3 of this
     * array.
     */
    public static String[] metroColumns = {
            "_id",
            "Gun",
            "Saat",
            "Siklik"
    };

    // Metro saatler tablosuna kayıt yap.
    public static void importMetroSaatler(Context context, Document doc){
        NodeList saatList = doc.getElementsByTagName("saatler");
        Log.i("TESTLOG","NODE COUNT --> "+saatList.getLength());
        Log.i("TESTLOG","DATABASE INSTANCE CREATED");
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Each saatler element becomes one row from its Gun, Saat and Siklik children. insert
        // returns -1 for a row it could not store, and the loop goes on to the next element.
        for (int i=0; i<saatList.getLength(); i++) {
            Element saat = (Element) saatList.item(i);
            ContentValues values = new ContentValues();
            values.put("Gun",XmlParser.getValue(saat,"Gun"));
            values.put("Saat",XmlParser.getValue(saat,"Saat"));
            values.put("Siklik",XmlParser.getValue(saat,"Siklik"));
            long insertId = database.insert("TBL_MetroSaatler",null,values);
            Log.i("TESTLOG","Metro Saat kaydedildi -> "+XmlParser.getValue(saat,"Saat")+" insertId -> "+insertId);
        }
        database.close();
        dbHelper.close();
        Log.i("TESTLOG","Metro Hatları veritabanına kaydedildi.");
    }

    // Metro Saatleri Oku
    public static ArrayList<HashMap<String,String>> loadMetroSaatler(Context context, String gun){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        ArrayList<HashMap<String,String>> saatList = new ArrayList<HashMap<String,String>>();
        // No sort order is given, so rows come back in no order fixed by the query.
        Cursor cursor = database.query("TBL_MetroSaatler",
                metroColumns,
                "Gun = ?",
                new String[]{String.valueOf(gun)},
                null,null,null
        );
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        // Veriyi ArrayList içine aktarıyoruz
        while (!cursor.isAfterLast()){
            HashMap<String,String> item = new HashMap<String, String>();
            // The keys saat and siklik are the ones MetroSaatlerFragment binds to its row views.
            item.put("saat",cursor.getString(2));
            item.put("siklik",cursor.getString(3));
            saatList.add(item);
            cursor.moveToNext();
        }
        Log.i("TESTLOG","Metro Hatları veritabanından okundu. -> "+cursor.getCount());
        cursor.close();
        database.close();
        dbHelper.close();
        return saatList;
    }

    // Tüm metro Saatler kayıtlarını sil
    public static boolean clearMetroSaatler(Context context){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("TBL_MetroSaatler",null,null);
        database.close();
        dbHelper.close();
        // Returns true whatever the delete removed, zero rows included.
        return true;
    }

}
