/*
 * Shows a fixed list of metro stop names through MetroDurakAdapter, plus a map button that opens
 * GuzergahActivity with the extra "type" set to "metro". The names are built in onCreateView, so
 * the list is rebuilt each time the view is created. The other lifecycle overrides only call the
 * superclass or log.
 */
package syrivio.izmir;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

public class MetroInfoFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						
		View v = inflater.inflate(R.layout.fragment_metro_info, container, false);
		
		ListView stopList = (ListView) v.findViewById(R.id.listMetroDuraklar);

		// The array order is the order the rows appear in the list.
		String str[] = {"Evka 3", "Ege \u00dcniversitesi", "Bornova", "B\u00f6lge", "Sanayi", "Stadyum", "Halkap\u0131nar (\u0130zban Aktarma)", "Hilal (\u0130zban Aktarma)", "Basmane", "\u00c7ankaya", "Konak (Vapur Aktarma)", "\u00dc\u00e7yol", "\u0130zmirspor", "Hatay", "G\u00f6ztepe", "Poligon", "Fahrettin Altay" };
		
		stopList.setAdapter(new MetroDurakAdapter(getActivity(), str));
	
		ImageButton btnHarita = (ImageButton) v.findViewById(R.id.btnMetroHarita);
		
		// The click listener is attached to each new view, so the button works after the view is
		// recreated.
		btnHarita.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GuzergahActivity.class);
				Bundle bundle = new Bundle();
				// GuzergahActivity reads the transport kind from "type". The ferry screen sends
				// "vapur" under the same key.
				bundle.putString("type", "metro");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("TESTLOG", "onResume");
	}
}
