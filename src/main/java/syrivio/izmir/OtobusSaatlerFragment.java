/*
 * Shows one bus line's timetable for one day as a two-column list, headed by the names of both
 * ends. The day, line number, name and ends come in through the constructor's arguments, and
 * onCreate copies them into fields. onCreateView reads that day's rows from OtobusSaatStore by
 * hatNo and gun and binds them with a SimpleAdapter. The database is queried again each time the
 * view is created.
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

import java.util.HashMap;
import java.util.List;

public class OtobusSaatlerFragment extends Fragment{

    private String gun = "";
    private String hatNo = "";
    private String hatAdi = "";
    private String kalkis = "";
    private String varis = "";

    /**
     * The system uses this constructor when it re-creates the fragment and restores the saved
     * arguments. Because onCreate reads those arguments, a fragment built here by hand needs
     * arguments set before it is created.
     */
    public OtobusSaatlerFragment(){
    }

    /**
     * All values arrive through the constructor and are kept in the arguments, which a fragment
     * re-created by the system gets back; gun and hatNo choose which rows are read.
     */
    public OtobusSaatlerFragment(String gun, String hatNo, String hatAdi, String kalkis, String varis){
        Bundle args = new Bundle();
        args.putString("gun", gun);
        args.putString("hatNo", hatNo); args.putString("hatAdi", hatAdi); args.putString("kalkis", kalkis); args.putString("varis", varis);
        setArguments(args);
    }

    public void setGun(String gun){
        this.gun = gun;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Bundle keys are case sensitive, so hatNo and hatAdi here must match the keys written in
        // the constructor; a missing key yields null.
        setGun(args.getString("gun"));
        setHatNo(args.getString("hatNo")); setHatAdi(args.getString("hatAdi")); setKalkis(args.getString("kalkis")); setVaris(args.getString("varis"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_otobus_saatler, container, false);

        TextView txtKalkis = (TextView) theView.findViewById(R.id.txtKalkis);
        TextView txtVaris = (TextView) theView.findViewById(R.id.txtVaris);
        // Both headers end in " Kalkış": with kalkis A and varis B they read "A Kalkış" and "B
        // Kalkış".
        txtKalkis.setText(this.kalkis+" Kalkış");
        txtVaris.setText(this.varis+" Kalkış");

        ListView listSaatler = (ListView)theView.findViewById(R.id.listSaatler);

        // A day or line with no rows gives an empty list and an empty ListView.
        List<HashMap<String,String>> saatler = OtobusSaatStore.loadOtobusSaatler(getActivity(),hatNo,gun);

        Log.w("TESTLOG","SAATLER VERİTABANINDAN ALINDI. HAT NO = "+hatNo+" Kayıt Sayısı = "+saatler.size());
        Log.w("TESTLOG","Arayüz ayarlanıyor");

        // gidis fills txtEczBolge and donus fills textView2 in each saat_item row, the same row
        // layout MetroSaatlerFragment uses.
        ListAdapter adapter = new SimpleAdapter(
                getActivity(),
                saatler,
                R.layout.saat_item,
                new String[]{"gidis","donus"},
                new int[]{R.id.txtEczBolge,R.id.textView2});
        listSaatler.setAdapter(adapter);

        Log.i("TESTLOG","onCreateView");
        return theView;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i("TESTLOG","onResume");
    }

    public void setVaris(String varis){
        this.varis = varis;
    }

    public void setKalkis(String kalkis){
        this.kalkis = kalkis;
    }

    public void setHatAdi(String hatAdi){
        this.hatAdi = hatAdi;
    }

    public void setHatNo(String hatNo){
        this.hatNo = hatNo;
    }

}
