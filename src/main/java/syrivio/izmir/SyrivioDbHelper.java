/*
 * Defines the ULASIMDB SQLite schema and lets SQLiteOpenHelper create it on first open and rebuild
 * it when the version changes. Every store class builds a new helper for each call and asks it for
 * a readable or writable database. All ten tables have an autoincrement _id, and every other
 * column is TEXT not null, so times, prices, distances and route ids are all kept as text. There
 * is no migration: an upgrade drops all ten tables and recreates them empty, so every stored row
 * is lost, including the card number and favourite line lists.
 */
package syrivio.izmir;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SyrivioDbHelper extends SQLiteOpenHelper {
	/**
	 * The file name on the device; a different name opens a separate, freshly created database.
	 */
	private static final String DATABASE_NAME = "ULASIMDB";
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes every table; lowering
	 * it makes SQLiteOpenHelper's default onDowngrade throw, as no override exists here.
	 */
	private static final int DATABASE_VERSION = 25;
	
	// TABLE NAMES
	public static final String TABLE_OTOBUS_HATLAR = "TBL_OtobusHatlar";
	/**
	 * The store classes query tables by literal names, not through these constants, so renaming a
	 * table here must be repeated in them.
	 */
	public static final String TABLE_OTOBUS_SAATLER = "TBL_OtobusSaatler";
	public static final String TABLE_VAPUR_HATLAR = "TBL_VapurHatlar";
	public static final String TABLE_VAPUR_SAATLER = "TBL_VapurSaatler";
	public static final String TABLE_METRO_SAATLER = "TBL_MetroSaatler";
	public static final String TABLE_IZBAN_SAATLER = "TBL_IzbanSaatler";
	public static final String TABLE_OTOGAR_FIRMALAR = "TBL_OtogarFirmalar";
	public static final String TABLE_OTOGAR_KACKM = "TBL_OtogarKacKm";
	public static final String TABLE_KENTKART = "TBL_Kentkart";
	public static final String TABLE_OTOBUS_FAVORI = "TBL_OtobusFavori";
			
	// Database creation sql statement for bus
	private static final String CREATE_TABLE_OTOBUS_HATLAR = "CREATE TABLE " + TABLE_OTOBUS_HATLAR + " (" + 
																"_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
																"HatNo TEXT not null, " + 
																"HatAdi TEXT not null, " + 
																"Kalkis TEXT not null, " +
																"Varis TEXT not null, " + 
																"Guzergah TEXT not null)";
		
	// Database creation sql statement for bus schedules
	private static final String CREATE_TABLE_OTOBUS_SAATLER = "CREATE TABLE " + TABLE_OTOBUS_SAATLER + " (" + 
																"_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
																"HatNo TEXT not null, " + 
																"Gun TEXT not null, " + 
																"GidisSaati TEXT not null, " +
																"DonusSaati TEXT not null)";
	
	// Database creation sql statement for ferry routes
	private static final String CREATE_TABLE_VAPUR_HATLAR = "CREATE TABLE " + TABLE_VAPUR_HATLAR + " (" + 
																	"_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
																	"Kalkis TEXT not null, " + 
																	"Varis TEXT not null, " + 
																	"Gun TEXT not null, " +
																	"Guzergah TEXT not null, " + 
																	"Aciklama1 TEXT not null, " +
																	"Aciklama2 TEXT not null)";
	
	// Database creation sql statement for ferry schedules
	private static final String CREATE_TABLE_VAPUR_SAATLER = "CREATE TABLE " + TABLE_VAPUR_SAATLER + " (" + 
																"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
																"HatID TEXT not null, " +
																"KalkisSaat TEXT not null, " +
																"VarisSaat TEXT not null)";
	
	// Database creation sql statement for metro schedules
	private static final String CREATE_TABLE_METRO_SAATLER = "CREATE TABLE " + TABLE_METRO_SAATLER + " (" + 
																"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
																"Gun TEXT not null, " +
																"Saat TEXT not null, " +
																"Siklik TEXT not null)";
	
	// Database creation sql statement for train schedules
	private static final String CREATE_TABLE_IZBAN_SAATLER = "CREATE TABLE " + TABLE_IZBAN_SAATLER + " (" + 
																"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
																"KalkisDurak TEXT not null, " +
																"VarisDurak TEXT not null, " +
																"KalkisSaat TEXT not null, " +
																"VarisSaat TEXT not null)";
	
	// Database creation sql statement for bus station companies
	private static final String CREATE_TABLE_OTOGAR_FIRMALAR = "CREATE TABLE " + TABLE_OTOGAR_FIRMALAR + " (" + 
																"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
																"FirmaAdi TEXT not null, " +
																"Telefon1 TEXT not null, " +
																"Telefon2 TEXT not null, " +
																"WebAdresi TEXT not null)";
	
	// Database creation sql statement for bus stations distances and prices
	private static final String CREATE_TABLE_OTOGAR_KACKM = "CREATE TABLE " + TABLE_OTOGAR_KACKM + " (" + 
															"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
															"Yer TEXT not null, " +
															"Uzaklik TEXT not null, " +
															"Fiyat TEXT not null)";
	
	// Database creation sql statement for kentkart list
	private static final String CREATE_TABLE_KENTKART = "CREATE TABLE " + TABLE_KENTKART + " (" + 
															"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
															"KartNo TEXT not null)";

	// Database creation sql statement for favorite bus lines list
	private static final String CREATE_TABLE_OTOBUS_FAVORI = "CREATE TABLE " + TABLE_OTOBUS_FAVORI + " (" + 
															  "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
															  "HatNo TEXT not null)";
		
	/**
	 * The null factory gives the default cursor; no database is opened until getReadableDatabase
	 * or getWritableDatabase is first called.
	 */
	public SyrivioDbHelper(Context c){
		super(c,DATABASE_NAME,null,DATABASE_VERSION);
	}
      
    /**
     * Runs only when the database file does not yet exist, or after onUpgrade has dropped
     * everything; no table references another, so the creation order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	Log.i("TESTLOG", "DB CREATED -> " + db.getPath() );
        db.execSQL(CREATE_TABLE_OTOBUS_HATLAR);
        db.execSQL(CREATE_TABLE_OTOBUS_SAATLER);
        db.execSQL(CREATE_TABLE_VAPUR_HATLAR);
        db.execSQL(CREATE_TABLE_VAPUR_SAATLER);
        db.execSQL(CREATE_TABLE_METRO_SAATLER);
        db.execSQL(CREATE_TABLE_IZBAN_SAATLER);
        db.execSQL(CREATE_TABLE_OTOGAR_FIRMALAR);
        db.execSQL(CREATE_TABLE_OTOGAR_KACKM);
        db.execSQL(CREATE_TABLE_KENTKART);
        db.execSQL(CREATE_TABLE_OTOBUS_FAVORI);
    }

    /**
     * Runs for any upgrade regardless of oldVersion, for example 24 to 25, and handles every step
     * the same way by dropping and recreating.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.w(SyrivioDbHelper.class.getName(),
          "Upgrading database from version " + oldVersion + " to "
              + newVersion + ", which will destroy all old data");
      // IF EXISTS lets the drop succeed even when an older schema never had this table.
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_OTOBUS_HATLAR);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_OTOBUS_SAATLER);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_VAPUR_HATLAR);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_VAPUR_SAATLER);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_METRO_SAATLER);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_IZBAN_SAATLER);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_OTOGAR_FIRMALAR);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_OTOGAR_KACKM);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_KENTKART);
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_OTOBUS_FAVORI);
      // Recreates all tables empty from the current definitions, so the data has to be imported
      // again.
      onCreate(db);
    }	
}
