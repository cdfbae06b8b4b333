/*
 * Turns each map in the given list into one row that shows its "hatno" and "hatadi" values, plus a
 * time and stop-count text for rows of type "1". The list goes to ArrayAdapter and is also kept
 * here, and getView reads rows from the kept list by position.
 */
package syrivio.izmir;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class BusLineAdapter extends ArrayAdapter<HashMap<String, String>> {

	private final Context context;
	private List<HashMap<String, String>> lines;

	public BusLineAdapter(Context context, List<HashMap<String, String>> lines) {
		super(context, R.layout.otobus_hat_item, lines);
		this.context = context;
		this.lines = lines;

		Log.e("DURAK", "LISTELENIYOR ADAPTER CONSTRUCTION");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so convertView is never reused.
		View rowView = inflater.inflate(R.layout.durak_otobus_hat_item, parent, false);
		TextView hatNoView = (TextView) rowView.findViewById(R.id.HatNo);
		TextView hatAdiView = (TextView) rowView.findViewById(R.id.HatAdi);
		TextView sureView = (TextView) rowView.findViewById(R.id.Sure);

		HashMap<String, String> line = lines.get(position);

		hatNoView.setText(line.get("hatno"));
		hatAdiView.setText(line.get("hatadi"));
		
		// Every map needs a "type" entry, because it is compared below with no null check.
		String type = line.get("type");
		// Only type "1" gets a duration, e.g. timeDiff "5" and stopDiff "3" give "5dk - 3 drk".
		// Any other type shows empty text.
		if (type.equals("1"))
			sureView.setText(line.get("timeDiff") + "dk - " + line.get("stopDiff") + " drk");
		else
			sureView.setText("");
		
		Log.e("DURAK", "LISTELENIYOR " + line.get("hatadi"));
		
		return rowView;
	}
}
