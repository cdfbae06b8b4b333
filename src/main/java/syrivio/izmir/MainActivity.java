/*
 * Acts as the app's home screen: most buttons open another screen, an external web page or a store
 * page, and the options menu opens the about screen. The metro button first checks for locally
 * stored metro times. If there are none and the device is online, it downloads them with
 * MetroDataTask, which parses the XML, imports it through MetroSaatStore and then opens
 * MetroActivity. onStart and onStop report this screen to the analytics tracker as a pair, and the
 * back key asks for confirmation before finishing.
 */
package syrivio.izmir;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class MainActivity extends Activity {

	/**
	 * Set to this when the instance is created; the listeners use it as the context for explicit
	 * intents, the same as MainActivity.this.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Requests a 32-bit RGBA pixel format for the window surface.
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;
		// The ad button is hidden on every creation of this screen.
		hideAdButton();

		Button btnOtobus = (Button) findViewById(R.id.btn_otobus);
		btnOtobus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, OtobusActivity.class);
				startActivity(intent);
			}
		});

		Button btnVapur = (Button) findViewById(R.id.btn_vapur);
		btnVapur.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, VapurActivity.class);
				startActivity(intent);
			}
		});

		Button btnMetro = (Button) findViewById(R.id.btn_metro);
		btnMetro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty result for key "1" is taken to mean nothing has been downloaded yet.
				// Any stored rows open MetroActivity directly, with no network check.
				if (MetroSaatStore.loadMetroSaatler(MainActivity.this, "1")
						.size() == 0) {
					if (!NetworkChecker.isConnected(MainActivity.this)) {
						ToastHelper helper = new ToastHelper(getLayoutInflater(), MainActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
						helper.showToastFromResources(R.string.toast_not_connected_title, R.string.toast_not_connected_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
					} else {
						ToastHelper helper = new ToastHelper(getLayoutInflater(), MainActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
						helper.showToastFromResources(R.string.toast_metro_title, R.string.toast_metro_desc, Toast.LENGTH_LONG, ToastStyle.Default, R.drawable.toast_download);
						// The URL reaches fetchMetroData as params[0]; the toast above only
						// announces that a download has started.
						new MetroDataTask()
								.execute("http://www.transit-data.example/Service.aspx?arac=metro&tip=hepsi");
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MetroActivity.class);
					startActivity(intent);
				}
			}
		});

		Button btnDurak = (Button) findViewById(R.id.btn_durak);
		btnDurak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DurakActivity.class);
				startActivity(intent);
			}
		});

		Button btnBaykus = (Button) findViewById(R.id.btn_baykus);
		btnBaykus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, BaykusActivity.class);
				startActivity(intent);
			}
		});

		Button btnEczane = (Button) findViewById(R.id.btn_eczane);
		btnEczane.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, EczaneActivity.class);
				startActivity(intent);
			}
		});

		Button btnTelefon = (Button) findViewById(R.id.btn_telefon);
		btnTelefon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TelefonActivity.class);
				startActivity(intent);

			}
		});

		Button btnAlanya = (Button) findViewById(R.id.btn_alanya);
		btnAlanya.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the page in whichever app handles ACTION_VIEW for web links.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.partner-site.example"));
				startActivity(i);
			}
		});

		Button btnFacebook = (Button) findViewById(R.id.btn_facebook);
		btnFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent targets either the installed app or the web page, as chosen by
				// createFacebookIntent.
				Intent intent = createFacebookIntent(MainActivity.this);
				startActivity(intent);
			}
		});

		Button btnIzban = (Button) findViewById(R.id.btn_izban);
		btnIzban.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, IzbanActivity.class);
				startActivity(intent);
			}
		});

		Button btnHavaalani = (Button) findViewById(R.id.btn_havaalani);
		btnHavaalani.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, HavaalaniActivity.class);
				startActivity(intent);
			}
		});

		Button btnOtogar = (Button) findViewById(R.id.btn_otogar);
		btnOtogar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this.context, OtogarActivity.class);
				startActivity(intent);
			}
		});

		Button btnGuzergah = (Button) findViewById(R.id.btn_map);
		btnGuzergah.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this.context,
						GuzergahActivity.class);
				startActivity(intent);
			}
		});

		Button btnTatil = (Button) findViewById(R.id.btn_tatil);
		btnTatil.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this.context, MidiHaritaActivity.class);
				startActivity(intent);
			}
		});

		Button btnYorum = (Button) findViewById(R.id.btn_yorum);
		btnYorum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks connectivity first; the catch covers devices where no app handles the
				// market: scheme.
				if (NetworkChecker.isConnected(MainActivity.this)) {
					Uri marketUri = Uri
							.parse("market://details?id=syrivio.izmir");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							marketUri);
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException a) {
						Toast.makeText(MainActivity.this,
								"Market uygulaması başlatılamadı",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MainActivity.this,
							"İnternete bağlı değilsiniz", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		Button btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as the rating button, but opens a publisher search in the store
				// instead of this app's page.
				if (NetworkChecker.isConnected(MainActivity.this)) {
					Uri marketUri = Uri
							.parse("market://search?q=pub:Example+Developer");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							marketUri);
					try {
						startActivity(marketIntent);
					} catch (ActivityNotFoundException a) {
						Toast.makeText(MainActivity.this,
								"Market uygulaması başlatılamadı",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(MainActivity.this,
							"İnternete bağlı değilsiniz", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		final Button btnKentkart = (Button) findViewById(R.id.btn_kentkart);
		btnKentkart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, KentkartActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * getPackageInfo throws when com.facebook.katana is not installed, and the catch then builds a
	 * web profile intent instead. Both paths assign an intent, so the caller gets one either way.
	 */
	public static Intent createFacebookIntent(Context context) {

		Intent intent = null;
		try {
			context.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);

			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://profile/000000000000000"));

		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/examplepage"));
		}
		return intent;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("TESTLOG", "Analytics Working");
		// Paired with activityStop in onStop so the tracker sees each visible period of this
		// screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Only the about item is handled here; other items go to the default handling.
		case R.id.menu_about:
			Intent intent = new Intent();
			intent.setClass(context, AboutActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back shows a yes/no dialog instead of leaving. The break then reaches return true, which
		// consumes the key so the default back handling does not finish the activity. Choosing
		// "Hayır" only dismisses the dialog.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.toast_warning)
					.setTitle("Çıkış")
					.setMessage("Uygulamadan çıkmak istediğinize emin misiniz?")
					.setPositiveButton("Evet",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface di, int i) {
									MainActivity.this.finish();
								}
							}).setNegativeButton("Hayır", null).show();

			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void hideAdButton() {
		Button btnAd = (Button) findViewById(R.id.btn_ad);
		btnAd.setVisibility(View.GONE);
	}

	private class MetroDataTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... s) {
			return this.fetchMetroData(s);
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			this.handleProgress(values);
		}

		protected void handleProgress(Integer... values) {

		}

		/**
		 * Posts to params[0] and returns the body as a string. Encoding, URL or I/O errors leave
		 * the initial "Can't connect" XML as the result, and a runtime exception returns the
		 * "Problem in application" XML instead. Both error strings use the same results/status
		 * shape that handleResult parses.
		 */
		protected String fetchMetroData(String[] params) {
			String result = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			DefaultHttpClient httpClient = null;
			try {
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
			} catch (UnsupportedEncodingException | MalformedURLException e) {
				// the default error result is kept
			} catch (IOException e) {
				// the default error result is kept
			} catch (RuntimeException e) {
				result = "<results status=\"error\"><msg>Problem in application</msg></results>";
				e.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
			}
			Log.i("TESTLOG", "Metro saat verileri alındı.");
			return result;
		}

		/**
		 * Parses the returned XML and counts its results. A positive count imports the times,
		 * shows a success toast and opens MetroActivity. A count of zero shows a failure toast and
		 * finishes MainActivity.
		 */
		protected void handleResult(String xml) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + xml);
			Document doc = XmlParser.parse(xml);
			int result = XmlParser.countResults(doc);
			if (result > 0) {
				// Imports before starting MetroActivity so the stored data is already there when
				// that screen opens.
				MetroSaatStore.importMetroSaatler(MainActivity.this, doc);
				ToastHelper helper = new ToastHelper(getLayoutInflater(), MainActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_metro2_title, R.string.toast_metro2_desc, Toast.LENGTH_LONG, ToastStyle.OK, R.drawable.toast_accept);
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MetroActivity.class);
				startActivity(intent);
			} else {
				ToastHelper helper = new ToastHelper(getLayoutInflater(), MainActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
				helper.showToastFromResources(R.string.toast_metro_fail_title, R.string.toast_metro_fail_desc, Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
				// This closes the home screen itself, not a child screen.
				MainActivity.this.finish();
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}
	}
}
