/*
 * Shows the route text and both ends of one bus line, and opens a route map for either direction.
 * The line number, route, start and end arrive through the constructor's arguments, and onCreate
 * copies them into fields. onCreateView fills the text views from those fields and sets up two
 * buttons that start GuzergahActivity. The return direction shows the same two ends in swapped
 * order, and the two buttons send the same extras except for yon.
 */
package syrivio.izmir;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class OtobusInfoFragment extends Fragment{

    /**
     * These hold "" only until onCreate copies the arguments into them; onCreateView and the click
     * handlers read them afterwards.
     */
    private String hatNo = "";
    private String guzergah = "";
    private String kalkis = "";
    private String varis = "";

    /**
     * The system uses this constructor when it re-creates the fragment and restores the saved
     * arguments. Because onCreate reads those arguments, a fragment built here by hand needs
     * arguments set before it is created.
     */
    public OtobusInfoFragment(){
    }

    /**
     * The four values are kept in the arguments, which a fragment re-created by the system gets
     * back; onCreate reads them into the fields.
     */
    public OtobusInfoFragment(String hatno,String guzergah,String kalkis, String varis){
        Bundle args = new Bundle();
        args.putString("hatno", hatno);
        args.putString("guzergah", guzergah);
        args.putString("kalkis", kalkis);
        args.putString("varis", varis);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key missing from the arguments yields null, which the text views and the extras then
        // carry.
        this.hatNo = getArguments().getString("hatno");
        this.guzergah = getArguments().getString("guzergah");
        this.kalkis = getArguments().getString("kalkis");
        this.varis = getArguments().getString("varis");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_otobus_info, container, false);

        TextView txtGuzergah = (TextView) theView.findViewById(R.id.txtGuzergah);
        txtGuzergah.setText(this.guzergah);
        TextView txtGidis1 = (TextView) theView.findViewById(R.id.txtGidis1);
        txtGidis1.setText(this.kalkis);
        TextView txtGidis2 = (TextView) theView.findViewById(R.id.txtGidis2);
        txtGidis2.setText(this.varis);
        // The return leg lists varis first and kalkis second, the reverse of the outbound leg.
        // With kalkis A and varis B, outbound reads A then B and return reads B then A.
        TextView txtDonus1 = (TextView) theView.findViewById(R.id.txtDonus1);
        txtDonus1.setText(this.varis);
        TextView txtDonus2 = (TextView) theView.findViewById(R.id.txtDonus2);
        txtDonus2.setText(this.kalkis);

        Button button_harita_gidis = (Button) theView.findViewById(R.id.button_harita_gidis);
        Button button_harita_donus = (Button) theView.findViewById(R.id.button_harita_donus);

        // The handler reads the fields through the getters at click time, so it sends the values
        // loaded in onCreate.
        button_harita_gidis.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"Gidiş Yönü Güzergahı",Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                i.setClass(getActivity(),GuzergahActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type","otobus");
                bundle.putString("hatno",getHatNo());
                // Only yon differs between the two buttons' extras: gidis here, donus on the
                // return button.
                bundle.putString("yon","gidis");
                bundle.putString("kalkis",getKalkis());
                bundle.putString("varis",getVaris());
                bundle.putString("guzergah",getGuzergah());
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        button_harita_donus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"Dönüş Yönü Güzergahı",Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                i.setClass(getActivity(),GuzergahActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type","otobus");
                bundle.putString("hatno",getHatNo());
                bundle.putString("yon","donus");
                bundle.putString("kalkis",getKalkis());
                bundle.putString("varis",getVaris());
                bundle.putString("guzergah",getGuzergah());
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        return theView;
    }

    public String getHatNo(){
        return this.hatNo;
    }

    public String getGuzergah(){
        return this.guzergah;
    }

    public String getKalkis(){
        return this.kalkis;
    }

    public String getVaris(){
        return this.varis;
    }

}
