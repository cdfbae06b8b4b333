/*
 * Shows an ordered list of metro stop names as list rows. Each name sits next to an icon that
 * marks its place on the line: start, end or a stop in between. getView builds every row from the
 * values array it was given, indexed by the row position.
 */
package syrivio.izmir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MetroDurakAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final String[] values;

    public MetroDurakAdapter(Context context, String[] values){
        super(context, R.layout.metro_durak_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.metro_durak_item, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.txtMetroDurak);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imgMetroDurak);
        textView.setText(values[position]);
        // First and last stops get their own icons
        if (position==0){
            imageView.setImageResource(R.drawable.stops_start);
        }else if (position==values.length-1){
            imageView.setImageResource(R.drawable.stops_end);
        }else{
            imageView.setImageResource(R.drawable.stops_middle);
        }
        return rowView;
    }

}
