/*
 * Shows the sailing times between a departure and an arrival stop on a given day. onCreate copies
 * the query from the fragment arguments into fields. onCreateView passes day, departure and
 * arrival to FerryRouteStore.loadByStopsAndDay, then chooses a layout by how many route rows come
 * back: none gives a message, one or two give header texts with one list per route, and more give
 * one label per route above a single merged list. The rows of each list come from
 * FerryScheduleStore.loadByRouteId, keyed by a route row's "hatid" value, and are shown through
 * SimpleAdapter. Arguments with these keys must be set before onCreate runs, because every field
 * is read from them there.
 */
package syrivio.izmir;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ScheduleFragment extends Fragment {
	/**
	 * These empty defaults last only until onCreate, which overwrites every field with the
	 * matching argument value.
	 */
	private String day = "";
	private String departure = "";
	private String departureName = "";
	private String arrival = "";
	private String arrivalName = "";
	public ListView scheduleList = null;
	/**
	 * The system re-creates a fragment through this public no-argument constructor and then
	 * restores the arguments saved earlier, so onCreate still finds the values passed to the
	 * five-argument constructor.
	 */
	public ScheduleFragment()
	{
	}

	/**
	 * Stores the query criteria in the arguments, which a fragment re-created by the system gets
	 * back. Only day, departure and arrival are read when the view is built.
	 */
	public ScheduleFragment(String day, String departure, String departureName, String arrival, String arrivalName )
	{
		Bundle args = new Bundle();
		args.putString("day", day);
		args.putString("departure", departure);
		args.putString("departureName", departureName);
		args.putString("arrival", arrival);
		args.putString("arrivalName", arrivalName);
		setArguments(args);
	}
	
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // getArguments() is used directly, so arguments must already be set when onCreate runs; a
	  // fragment made with the no-argument constructor alone has none to read.
	  this.day = getArguments().getString("day");
	  this.departure = getArguments().getString("departure");
	  this.setDepartureName(getArguments().getString("departureName"));
	  this.arrival = getArguments().getString("arrival");
	  this.setArrivalName(getArguments().getString("arrivalName"));
	 }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) 
	 
	{
		// The size of this list selects one of the four layouts below. The log line after it calls
		// size(), so the store has to return a list, possibly empty, rather than null.
		List<HashMap<String, String>> vapurHatlari = FerryRouteStore.loadByStopsAndDay(getActivity(), departure, arrival, day);  

		
		Log.w("TESTLOG", "HATLAR VERİTABANINDAN ALINDI. KALKIS = "+ departure +" - VARIS = " + arrival + " Kayıt Sayısı = "+ vapurHatlari.size());

		Log.w("TESTLOG", "Arayüz ayarlanıyor");

		
		View v = null;

		// With no route rows, the empty layout shows a fixed message and no schedule list is
		// built.
		if (vapurHatlari.size() == 0)
		{
			v = inflater.inflate(R.layout.fragment_vapur_empty, container, false);
			
			
			TextView textViewToChange = (TextView) v.findViewById(R.id.txtVapurFragmentEmpty);
			textViewToChange.setText("Kriterlere uygun sefer bulunamamıştır ya da diğer günler için mevcut tarife aynen geçerlidir.");
			
		}
		else if (vapurHatlari.size() == 1)
		{
			// A single route fills the header from row 0 and shows one list with that route's
			// times.
			v = inflater.inflate(R.layout.fragment_vapur_saatler, container, false);
			

			// set departure
			TextView textViewToChange = (TextView) v.findViewById(R.id.txtKalkis);
			// The kalkis and varis values of the row are mapped through
			// DistrictNames.getDistrictName before a suffix is appended, so the header shows the
			// mapped name, not the raw value.
			textViewToChange.setText(DistrictNames.getDistrictName(vapurHatlari.get(0).get("kalkis"))+" Kalkış");

			// set arrival
			textViewToChange = (TextView) v.findViewById(R.id.txtVaris);
			textViewToChange.setText(DistrictNames.getDistrictName(vapurHatlari.get(0).get("varis"))+" Varış");

			// set RouteName
			textViewToChange = (TextView) v.findViewById(R.id.txtGuzergah);
			textViewToChange.setText(vapurHatlari.get(0).get("guzergah"));
			
			// set Description
			textViewToChange = (TextView) v.findViewById(R.id.txtAciklama1);
			textViewToChange.setText(vapurHatlari.get(0).get("aciklama1"));
			// An empty description is set to GONE so it takes no space in the layout. In this
			// branch the guzergah text stays visible even when empty, unlike the two-route branch.
			if (textViewToChange.getText().length()==0)
				textViewToChange.setVisibility(View.GONE);

			// set Description
			textViewToChange = (TextView) v.findViewById(R.id.txtAciklama2);
			textViewToChange.setText(vapurHatlari.get(0).get("aciklama2"));
			if (textViewToChange.getText().length()==0)
				textViewToChange.setVisibility(View.GONE);
			
			
			// set list
			ListView vapurList = (ListView) v.findViewById(R.id.listSaatler);

		
			ArrayList<HashMap<String, String>> saatler = FerryScheduleStore.loadByRouteId(getActivity(), vapurHatlari.get(0).get("hatid"));  
			

			// Each HashMap in saatler becomes one row of saat_item: its kalkis value goes into
			// R.id.txtEczBolge and its varis value into R.id.textView2.
			ListAdapter adaptor = new SimpleAdapter(getActivity(), saatler, R.layout.saat_item, new String[] { "kalkis", "varis" }, new int[] { R.id.txtEczBolge, R.id.textView2 });
			vapurList.setAdapter(adaptor);
			
			
		}
		else if (vapurHatlari.size() == 2)
		{
			// The two-route layout has two lists. Row 0 fills the header, the descriptions and the
			// first list; row 1 fills only its guzergah label and the second list.
			v = inflater.inflate(R.layout.fragment_vapur_saatler2, container, false);
			
			// set departure - First Route
			TextView textViewToChange = (TextView) v.findViewById(R.id.txtKalkis);
			textViewToChange.setText(DistrictNames.getDistrictName(vapurHatlari.get(0).get("kalkis")));
			// set arrival - First Route
			textViewToChange = (TextView) v.findViewById(R.id.txtVaris);
			textViewToChange.setText(DistrictNames.getDistrictName(vapurHatlari.get(0).get("varis")));
			// set RouteName - First Route
			textViewToChange = (TextView) v.findViewById(R.id.txtGuzergah);
			textViewToChange.setText(vapurHatlari.get(0).get("guzergah"));
			if (textViewToChange.getText().length()==0)
				textViewToChange.setVisibility(View.GONE);
			// set Description - First Route
			textViewToChange = (TextView) v.findViewById(R.id.txtAciklama1);
			textViewToChange.setText(vapurHatlari.get(0).get("aciklama1"));
			if (textViewToChange.getText().length()==0)
				textViewToChange.setVisibility(View.GONE);
			// set Description - First Route
			textViewToChange = (TextView) v.findViewById(R.id.txtAciklama2);
			textViewToChange.setText(vapurHatlari.get(0).get("aciklama2"));
			if (textViewToChange.getText().length()==0)
				textViewToChange.setVisibility(View.GONE);			
			// set list
			ListView vapurList = (ListView) v.findViewById(R.id.listSaatler);

		
			ArrayList<HashMap<String, String>> saatler = FerryScheduleStore.loadByRouteId(getActivity(), vapurHatlari.get(0).get("hatid"));  
			

			ListAdapter adaptor = new SimpleAdapter(getActivity(), saatler, R.layout.saat_item, new String[] { "kalkis", "varis" }, new int[] { R.id.txtEczBolge, R.id.textView2 });
			vapurList.setAdapter(adaptor);			
			
			
			
			// set RouteName - Second Route
			textViewToChange = (TextView) v.findViewById(R.id.txtGuzergah2);
			textViewToChange.setText(vapurHatlari.get(1).get("guzergah"));
			if (textViewToChange.getText().length()==0)
				textViewToChange.setVisibility(View.GONE);
			// set list
			vapurList = (ListView) v.findViewById(R.id.listSaatler2);
			 // saatler and adaptor are reused for the second list. The first adapter is already
			 // attached, so pointing these variables at new objects leaves the first list
			 // unchanged.
			 saatler = FerryScheduleStore.loadByRouteId(getActivity(), vapurHatlari.get(1).get("hatid"));  

			adaptor = new SimpleAdapter(getActivity(), saatler, R.layout.saat_item, new String[] { "kalkis", "varis" }, new int[] { R.id.txtEczBolge, R.id.textView2 });
			vapurList.setAdapter(adaptor);				
			
			
		}
		else
		{
			// Create Layout
			v = inflater.inflate(R.layout.fragment_vapur_saatler, container, false);

			// With more than two routes, one label per route name is inserted at index i. The
			// labels therefore stack above the inflated content in query order. The root of
			// fragment_vapur_saatler must be a ViewGroup for this cast. The times of all these
			// routes share one list, in departure order.
			ArrayList<HashMap<String, String>> saatler = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i<vapurHatlari.size(); i++) 
			{
				TextView t = new TextView(getActivity());
				t.setText(vapurHatlari.get(i).get("guzergah"));
				((ViewGroup) v).addView(t, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// The times of every route are appended to the same list here, and they are put in
				// order only after the loop ends.
				saatler.addAll(FerryScheduleStore.loadByRouteId(getActivity(), vapurHatlari.get(i).get("hatid")));
			}


			// Create List
			ListView vapurList = (ListView) v.findViewById(R.id.listSaatler);
			// The sort uses String.compareTo on kalkis, so it is chronological only when all times
			// share a zero-padded form: "09:30" sorts before "10:15", but "9:30" would sort after
			// it. A row without a kalkis value makes compare throw.
			Collections.sort(saatler, new Comparator<HashMap<String, String>>() {
				public int compare(HashMap<String, String> a, HashMap<String, String> b) {
					return a.get("kalkis").compareTo(b.get("kalkis"));
				}
			});
			SimpleAdapter adaptor = new SimpleAdapter(getActivity(), saatler, R.layout.saat_item, new String[] { "kalkis", "varis" }, new int[] { R.id.txtEczBolge, R.id.textView2 });
			vapurList.setAdapter(adaptor);

			Log.i("TESTLOG", "onCreateView");
		}

		// Each of the four branches assigns v, so the layout inflated for the matching case is
		// what gets returned.
		return v;
	  }	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("TESTLOG", "onResume");
	}




	public void setDepartureName(String departureName) {
		this.departureName = departureName;
	}


	public void setArrivalName(String arrivalName) {
		this.arrivalName = arrivalName;
	}

}
