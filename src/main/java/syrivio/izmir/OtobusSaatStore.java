/*
 * Keeps bus timetables in TBL_OtobusSaatler, one row per departure pair, each tagged with its line
 * number. importOtobusSaatler stores the saat elements of one parsed XML document under a given
 * line. loadOtobusSaatler returns one line's rows for one day, sorted by outbound time, and
 * deleteOtobusSaatler drops all rows of one line. Each method opens and closes its own
 * SyrivioDbHelper.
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

public class OtobusSaatStore {

    // OTOBUSSAAT Kolonları
    public static String[] saatColumns = {
            "_id",
            "HatNo",
            "Gun",
            "GidisSaati",
            "DonusSaati"
    };

    // Otobüs saatler tablosuna kayıt yap.
    public static void importOtobusSaatler(Context context,Document doc, String hatNo){
        NodeList saatList = doc.getElementsByTagName("saat");
        Log.i("TESTLOG","NODE COUNT --> "+saatList.getLength());
        Log.i("TESTLOG","DATABASE INSTANCE CREATED");
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // The elements carry no line number, so every row gets the hatNo argument; children G, K
        // and V fill Gun, GidisSaati and DonusSaati. Existing rows for the line stay, so importing
        // again without deleteOtobusSaatler first stores them twice.
        for (int i=0; i<saatList.getLength(); i++) {
            Element saat = (Element) saatList.item(i);
            ContentValues values = new ContentValues();
            values.put("HatNo",hatNo);
            values.put("Gun",XmlParser.getValue(saat,"G"));
            values.put("GidisSaati",XmlParser.getValue(saat,"K"));
            values.put("DonusSaati",XmlParser.getValue(saat,"V"));
            long insertId = database.insert("TBL_OtobusSaatler",null,values);
            Log.i("TESTLOG","Saatler kaydedildi -> "+hatNo+" insertid ->"+insertId);
        }
        Log.i("TESTLOG","Otobüs Saatleri veritabanına kaydedildi.");
        database.close();
        dbHelper.close();
    }

    // Otobüs Saatleri Oku
    public static ArrayList<HashMap<String,String>> loadOtobusSaatler(Context context, String hatNo,String gun){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        ArrayList<HashMap<String,String>> saatList = new ArrayList<HashMap<String,String>>();
        // Both HatNo and Gun must match exactly. Sorting by GidisSaati compares the stored values;
        // for text this goes character by character, so "08:15" comes before "17:40".
        Cursor cursor = database.query("TBL_OtobusSaatler",
                saatColumns,
                "HatNo = ? AND Gun = ?",
                new String[]{String.valueOf(hatNo), String.valueOf(gun)},
                null,null,
                "GidisSaati"
        );

        cursor.moveToFirst();
        // Veriyi ArrayList içine aktarıyoruz
        while (!cursor.isAfterLast()){
            HashMap<String,String> item = new HashMap<String, String>();
            // The keys gidis and donus are the ones OtobusSaatlerFragment binds to its row views.
            item.put("gidis",cursor.getString(3));
            item.put("donus",cursor.getString(4));
            saatList.add(item);
            cursor.moveToNext();
        }
        Log.i("TESTLOG","Otobüs Saatleri veritabanından okundu. -> "+cursor.getCount());
        cursor.close();
        database.close();
        dbHelper.close();
        return saatList;
    }

    // Bir otobüse ait saatleri sil
    public static boolean deleteOtobusSaatler(Context context,String hatNo){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("TBL_OtobusSaatler","HatNo = ?",new String[]{String.valueOf(hatNo)});
        database.close();
        dbHelper.close();
        // Returns true whether or not any rows were deleted.
        return true;
    }

}
