/*
 * Lists bus lines as rows with number, name and a favourite button, and filters them by typed
 * text. allItems keeps the full list the adapter was built with, and visibleItems is the current
 * filtered list that getView indexes. After each filter, the ArrayAdapter's own list is refilled
 * from visibleItems so the row count matches. The filter matches lower-cased text in hatno or
 * hatadi, and an empty query gives back every item.
 */
package syrivio.izmir;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtobusHatAdapter extends ArrayAdapter<HashMap<String,String>> implements Filterable {

    private final Context context;
    /**
     * These are separate copies, so clearing and refilling the superclass list during filtering
     * leaves them untouched.
     */
    private List<HashMap<String,String>> allItems;
    private List<HashMap<String,String>> visibleItems;
    private OtobusHatFilter filter;

    public OtobusHatAdapter(Context context, List<HashMap<String,String>> values){
        super(context, R.layout.otobus_hat_item, values);
        this.context = context;
        this.allItems = new ArrayList<HashMap<String, String>>(values);
        this.visibleItems = new ArrayList<HashMap<String, String>>(values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.otobus_hat_item, parent, false);
        TextView hatNo = (TextView) rowView.findViewById(R.id.HatNo);
        TextView hatAdi = (TextView) rowView.findViewById(R.id.HatAdi);
        Button btnFavori = (Button) rowView.findViewById(R.id.btnOtobusFavori);
        // position comes from the superclass count, which publishResults keeps equal to the size
        // of visibleItems.
        HashMap<String,String> itemVal = visibleItems.get(position);
        hatNo.setText(itemVal.get("hatno"));
        hatAdi.setText(itemVal.get("hatadi"));
        String favoriStr = itemVal.get("favori");

        // favori must not be null. "2" hides the button. Otherwise the favourites store picks the
        // icon, so a redrawn or filtered row shows what a press will change: remove or add.
        if (favoriStr.equals("2")){
            btnFavori.setVisibility(View.GONE);
        }else{
            // This runs one database query for every row drawn.
            if(!OtobusFavoriStore.findFavori(context, itemVal.get("hatno")).equals("")){
                // Remove From Favori
                btnFavori.setBackgroundResource(R.drawable.ic_fav_2);
            }else{
                // Add To Favori
                btnFavori.setBackgroundResource(R.drawable.ic_fav_1);
            }
        }

        return rowView;
    }

    @Override
    public Filter getFilter(){
        // The filter is built once and reused, so every call returns the same filter object.
        if (filter==null){
            filter = new OtobusHatFilter();
        }
        return filter;
    }

    public class OtobusHatFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filter = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults fresults = new FilterResults();

            // A null or empty query returns allItems itself with its full count, not a copy.
            if (filter==null || filter.length()<=0){
                synchronized (this){
                    fresults.values = allItems;
                    fresults.count = allItems.size();
                }
            }else{
                Log.e("FILTER","FILTERING "+allItems.size());
                ArrayList<HashMap<String,String>> filt = new ArrayList<HashMap<String,String>>();
                ArrayList<HashMap<String,String>> all = new ArrayList<HashMap<String,String>>();
                // The list is copied under the lock on this filter, and the loop then works only
                // on the copy.
                synchronized (this){
                    all.addAll(allItems);
                }
                for (int i=0,l=all.size();i<l;i++){
                    // Each match is a cloned map, so filtered rows are copies, not the maps in
                    // allItems. Example: the query "35" keeps a row whose hatno is "350" and any
                    // row whose hatadi contains "35".
                    HashMap<String,String> map = (HashMap<String, String>) all.get(i).clone();
                    // Every map needs both hatno and hatadi, since toLowerCase is called on each.
                    if (map.get("hatno").toLowerCase().contains(filter) || map.get("hatadi").toLowerCase().contains(filter)){
                        Log.w("FILTER",map.get("hatno").toLowerCase()+" - "+filter);
                        filt.add(map);
                    }
                }
                Log.e("FILTER","FILTERING FILT "+filt.size());
                fresults.count = filt.size();
                fresults.values = filt;
            }
            return fresults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // visibleItems is replaced before the superclass list is refilled, so getView indexes
            // the new list as soon as rows come back.
            visibleItems = (ArrayList<HashMap<String,String>>)results.values;
            OtobusHatAdapter.this.clear();
            for (int i=0,l=visibleItems.size();i<l;i++){
                add(visibleItems.get(i));
            }
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }
    }

}
