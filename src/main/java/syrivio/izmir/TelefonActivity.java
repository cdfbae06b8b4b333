/*
 * Lists fixed emergency and public-service short numbers, and tapping one opens the dialer with
 * that number filled in. Each entry is a map built by createEntry with keys "no" and "adi".
 * PhoneListAdapter reads both keys to draw a row, and the click listener reads "no" to dial, so
 * all three must use the same key strings.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TelefonActivity extends Activity {

	private ListView phoneList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telefon);
		
		// Emergency and public service numbers
		List<HashMap<String, String>> numbers = new ArrayList<HashMap<String, String>>();
		// Rows appear in the order they are added here.
		numbers.add(createEntry("110", "İTFAİYE"));
		numbers.add(createEntry("112", "ACİL"));
		numbers.add(createEntry("113", "DOKTORUM YANIMDA"));
		numbers.add(createEntry("153", "ZABITA"));
		numbers.add(createEntry("154", "ALO TRAFİK"));
		numbers.add(createEntry("155", "POLİS"));
		numbers.add(createEntry("156", "JANDARMA"));
		numbers.add(createEntry("158", "SAHİL GÜVENLİK"));
		numbers.add(createEntry("171", "SİGARA BIRAKMA HATTI"));
		numbers.add(createEntry("174", "ALO GIDA"));
		numbers.add(createEntry("175", "TÜKETİCİ HATTI"));
		numbers.add(createEntry("177", "ORMAN YANGINLARI"));
		numbers.add(createEntry("185", "İZSU ARIZA"));
		numbers.add(createEntry("186", "ELEKTRİK ARIZA"));
		numbers.add(createEntry("187", "DOĞALGAZ ARIZA"));
		numbers.add(createEntry("188", "CENAZE HİZMETLERİ"));
		numbers.add(createEntry("189", "VERGİ DANIŞMA"));
		
		phoneList = (ListView)findViewById(R.id.list_view_telefon);
		
		PhoneListAdapter adapter = new PhoneListAdapter(this, numbers);
		phoneList.setAdapter(adapter);
		phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {				
				// ListView Clicked item index
				int itemPosition = arg2;
				
				// ListView Clicked item value
				@SuppressWarnings("unchecked")
				HashMap<String,String> selectedItem = (HashMap<String,String>)phoneList.getItemAtPosition(itemPosition);
				String sNo = selectedItem.get("no");
				
				// Call the Number
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sNo));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The keys set here are the ones getView and the click listener read back.
	 */
	private HashMap<String, String> createEntry(String number, String title) {
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("no", number);
		value.put("adi", title);
		return value;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_telefon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Draws each row as two text views, the number in telno and the name in teladi. It keeps its
	 * own reference to the list so getView can look entries up by position.
	 */
	public class PhoneListAdapter extends ArrayAdapter<HashMap<String, String>> {

		private final Context context;
		private final List<HashMap<String, String>> items;
		
		public PhoneListAdapter(Context context, List<HashMap<String, String>> items) {
			super(context, R.layout.telefon_item, items);

			this.context = context;
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // A new row is inflated on every call and convertView is not reused; false lets the
		    // parent's layout params apply while the ListView attaches the row itself.
		    View rowView = inflater.inflate(R.layout.telefon_item, parent, false);
			
		    // ListView Item
		    HashMap<String, String> entry = items.get(position);
		    
		    // Views
		    TextView telno = (TextView)rowView.findViewById(R.id.telno);
		    TextView teladi = (TextView)rowView.findViewById(R.id.teladi);
		    
		    // Set Data
		    telno.setText(entry.get("no"));
		    teladi.setText(entry.get("adi"));
		    
		    return rowView;
		}
		
	}

}
