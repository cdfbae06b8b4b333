/*
 * Shows the İzban station names as a plain list through MetroDurakAdapter. Unlike IzbanActivity,
 * this screen has no ids, no prompt entry, and no network or database work; onStart and onStop
 * pair the analytics tracker calls.
 */
package syrivio.izmir;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

public class IzbanDuraklarActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_izban_duraklar);
		
		ListView list = (ListView) findViewById(R.id.listIzbanDuraklar);
		// These are the same 32 names in the same order as IzbanActivity's spinner lists without
		// their prompt entry, so a station added there must also be added here.
		String[] stations = new String[]{"Aliağa","Biçerova","Hatundere","Menemen","Egekent 2","Ulukent","Egekent","Atasanayi","Çiğli","Mavişehir","Şemikler",
				"Demirköprü","Nergiz","Karşıyaka","Alaybey","Naldöken","Turan","Bayraklı","Salhane","Halkapınar","Alsancak","Hilal","Kemer","Şirinyer",
				"Koşu","İnkılap","Semt Garajı","Esbaş","Gaziemir","Sarnıç","Adnan Menderes","Cumaovası"};
		MetroDurakAdapter adapter = new MetroDurakAdapter(this, stations);
		list.setAdapter(adapter);
	}
	
	@Override
	public void onStart() 
	{
	   super.onStart();
	   EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() 
	{
	   super.onStop();
	   EasyTracker.getInstance().activityStop(this);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_izban_duraklar, menu);
		return true;
	}
}
