/*
 * Shows the metro timetable of one day as a list. The day string goes in through the constructor's
 * arguments, and onCreate copies it into the gun field. onCreateView then reads that day's rows
 * from MetroSaatStore and binds them to the list with a SimpleAdapter. The database is queried
 * again each time the view is created.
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

import java.util.HashMap;
import java.util.List;

public class MetroSaatlerFragment extends Fragment{

    /**
     * Holds "" only until onCreate overwrites it from the arguments.
     */
    private String gun = "";

    /**
     * The system uses this constructor when it re-creates the fragment and restores the saved
     * arguments. Because onCreate reads those arguments, a fragment built here by hand needs
     * arguments set before it is created.
     */
    public MetroSaatlerFragment(){
    }

    /**
     * gun goes unchanged into the "Gun = ?" match, so it must equal the stored Gun text exactly.
     * It is kept in the arguments, which a fragment re-created by the system gets back.
     */
    public MetroSaatlerFragment(String gun){
        Bundle args = new Bundle();
        args.putString("gun", gun);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments lack gun, getString returns null, and String.valueOf in the store turns
        // it into the text "null" for the Gun match.
        setGun(getArguments().getString("gun"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_metro_saatler, container, false);
        ListView listSaatler = (ListView)theView.findViewById(R.id.listSaatler);

        List<HashMap<String,String>> saatler = MetroSaatStore.loadMetroSaatler(getActivity(),getGun());
        Log.w("TESTLOG","SAATLER VERİTABANINDAN ALINDI. Gun = "+getGun()+" Kayıt Sayısı = "+saatler.size());
        Log.w("TESTLOG","Arayüz ayarlanıyor");
        // The from and to arrays pair up by index: saat fills txtEczBolge and siklik fills
        // textView2 in each saat_item row.
        ListAdapter adapter = new SimpleAdapter(
                getActivity(),
                saatler,
                R.layout.saat_item,
                new String[]{"saat","siklik"},
                new int[]{R.id.txtEczBolge,R.id.textView2});
        listSaatler.setAdapter(adapter);

        return theView;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i("TESTLOG","onResume");
    }

    public String getGun(){
        return this.gun;
    }

    public void setGun(String gun){
        this.gun = gun;
    }

}
