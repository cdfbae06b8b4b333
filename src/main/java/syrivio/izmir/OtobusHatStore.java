/*
 * Keeps the bus line list in TBL_OtobusHatlar. importOtobusHatlar copies one row per hat element
 * of a parsed XML document. loadOtobusHatlar reads every line joined with TBL_OtobusFavori so
 * favourites come first, and clearOtobusHatlar empties the line table while leaving favourites in
 * place. Each method opens and closes its own SyrivioDbHelper. The returned maps carry the keys
 * hatno, hatadi, kalkis, varis, guzergah and favori, which OtobusHatAdapter reads.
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

public class OtobusHatStore {

    // OTOBUSHAT Kolonları
    public static String[] hatColumns = {
            "_id",
            "HatNo",
            "HatAdi",
            "Kalkis",
            "Varis",
            "Guzergah"
    };

    // Otobüs hatları tablosuna kayıt yap.
    public static void importOtobusHatlar(Context context,Document doc){
        NodeList hatlarList = doc.getElementsByTagName("hat");
        Log.i("TESTLOG","NODE COUNT --> "+hatlarList.getLength());
        Log.i("TESTLOG","DATABASE INSTANCE CREATED");
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Child elements N, A, K, V and G of each hat fill HatNo, HatAdi, Kalkis, Varis and
        // Guzergah. Rows already in the table stay, so importing again without clearOtobusHatlar
        // adds the lines a second time.
        for (int i=0; i<hatlarList.getLength(); i++) {
            Element hat = (Element) hatlarList.item(i);
            ContentValues values = new ContentValues();
            values.put("HatNo",XmlParser.getValue(hat,"N"));
            values.put("HatAdi",XmlParser.getValue(hat,"A"));
            values.put("Kalkis",XmlParser.getValue(hat,"K"));
            values.put("Varis",XmlParser.getValue(hat,"V"));
            values.put("Guzergah",XmlParser.getValue(hat,"G"));
            long insertId = database.insert("TBL_OtobusHatlar",null,values);
            Log.i("TESTLOG","Hat kaydedildi -> "+XmlParser.getValue(hat,"N")+" insertId -> "+insertId);
        }
        database.close();
        dbHelper.close();
        Log.i("TESTLOG","Otobüs Hatları veritabanına kaydedildi.");
    }

    // Otobüs Hatları Oku
    public static ArrayList<HashMap<String,String>> loadOtobusHatlar(Context context){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        ArrayList<HashMap<String,String>> hatList = new ArrayList<HashMap<String,String>>();

        String query = "SELECT "
                        +"HAT._id, " // 0
                        +"HAT.HatNo, " // 1
                        +"HatAdi, " // 2
                        +"Kalkis, " // 3
                        +"Varis, " // 4
                        +"Guzergah, " // 5
                        +"(CASE WHEN FAV.HatNo is null THEN 999 ELSE 1 END) as Favori, "
                        +"FAV.HatNo" // 6, 7
                        +" FROM TBL_OtobusHatlar HAT"
                        +" LEFT OUTER JOIN TBL_OtobusFavori AS FAV"
                        +" ON HAT.HatNo"
                        +"=FAV.HatNo"
                        // Sıralama sorgusu
                        +" ORDER BY "
                        +"(CASE WHEN FAV.HatNo is null THEN 999 ELSE 1 END)";

        // Columns are read by position, so the indexes depend on the select order above: 6 is
        // Favori and 7 is FAV.HatNo.
        Cursor cursor = database.rawQuery(query,null);
        // Veriyi ArrayList içine aktarıyoruz
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            HashMap<String,String> item = new HashMap<String, String>();
            item.put("hatno",cursor.getString(1));
            item.put("hatadi",cursor.getString(2));
            item.put("kalkis",cursor.getString(3));
            item.put("varis",cursor.getString(4));
            item.put("guzergah",cursor.getString(5));
            // favori holds the CASE result as text, "1" or "999".
            item.put("favori",cursor.getString(6));
            hatList.add(item);
            cursor.moveToNext();
        }

        Log.i("TESTLOG","Otobüs Hatları Favorilerler Birlikte veritabanından okundu. -> "+cursor.getCount());
        cursor.close();
        database.close();
        dbHelper.close();
        return hatList;
    }

    // Tüm otobüs hatları kayıtlarını sil
    public static boolean clearOtobusHatlar(Context context){
        SyrivioDbHelper dbHelper = new SyrivioDbHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("TBL_OtobusHatlar",null,null);
        database.close();
        dbHelper.close();
        // Returns true whatever the delete removed.
        return true;
    }

}
