/*
 * Asks for a stop number and opens DurakSonucActivity with it in the "durakno" extra, passed
 * exactly as typed; its length is the only check.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DurakActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_durak);

		Button b = (Button) findViewById(R.id.btnDurakNoIleSorgula);

		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				EditText txt = (EditText) findViewById(R.id.txtDurakNo);
				String durakno = txt.getText().toString();

				// Fewer than three characters shows a toast. For example "12" is rejected while
				// "123" passes, and so does "abc", since the text is not checked to be digits.
				if (durakno.length() < 3) {
					Toast.makeText(DurakActivity.this,
							"Durak Numarasını giriniz", Toast.LENGTH_LONG).show();
				} else {

					Intent intentResult = new Intent();
					intentResult.putExtra("durakno", durakno);
					intentResult.setClass(DurakActivity.this,
							DurakSonucActivity.class);

					DurakActivity.this.startActivity(intentResult);
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_durak, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	
	
}
