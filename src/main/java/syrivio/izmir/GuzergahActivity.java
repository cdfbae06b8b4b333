/*
 * Shows a city transport map: fixed metro, commuter rail and ferry stops are drawn at start.
 * Depending on the launching intent's "type" extra, the screen either downloads one bus line's
 * stops and road path as XML, or only moves the camera to a fixed point. onCreate must call
 * setupMapView first, because configureMap creates the RouteData holder that the show and hide
 * methods and the layer buttons read to tell whether a layer is on. A GPS LocationTracker updates
 * userLocation and moves the camera when its centerOnFix flag or the activity's following flag
 * asks for it. Downloads run in AsyncTasks that touch the map only in onPostExecute, and the
 * Kentkart and nearby-stop buttons hand their inputs to tasks in the map package.
 */
package syrivio.izmir;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import syrivio.izmir.map.KentkartDealersTask;
import syrivio.izmir.map.NearbyStopsTask;

public class GuzergahActivity extends FragmentActivity {

	/**
	 * Stays null until setupMapView runs, and stays null afterwards if the map fragment yields no
	 * map.
	 */
	private GoogleMap mapView;
	/**
	 * Created only by configureMap, so it exists only when the map does. A null marker list inside
	 * it means that layer is currently hidden.
	 */
	public RouteData routeData = null;
	/**
	 * Every GPS fix overwrites this value. The Kentkart and stop-search buttons use it before
	 * selectedLocation, so a GPS fix wins over a tapped point.
	 */
	public LatLng userLocation = null;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * The single tap marker: it is created on the first map tap and moved on later taps, and
	 * selectedLocation holds that point.
	 */
	private Marker selectedMarker = null;
	private LatLng selectedLocation = null;
	/**
	 * Holds the most recent search dialog so that onDestroy can dismiss it. Each new search
	 * replaces the reference.
	 */
	private ProgressDialog progressDialog;
	SlidingDrawer slidingDrawer = null;
	/**
	 * While true, each GPS fix pans the camera to the user and keeps the current zoom.
	 */
	boolean following = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before any findViewById. slidingDrawer is looked up before
		// setupMapView because setupMapView hides the drawer when no map is available.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guzergah);

		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);

		setupMapView();

		// Gelen extrala gore otobus guzergahi veya baska bi yer gosterilcek

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// The value "otobus" loads a bus line. The other known values only animate the camera,
			// and an unrecognised value leaves the camera where configureMap put it.
			String type = extras.getString("type");

			if (type.equals("otobus")) {

				String hatno = extras.getString("hatno");
				String yon = extras.getString("yon");
				String kalkis = extras.getString("kalkis");
				String varis = extras.getString("varis");

				TextView baslik = (TextView) findViewById(R.id.txtHaritaGuzergah);
				// "gidis" shows kalkis -> varis and "donus" shows the reverse. Any other direction
				// value leaves the header text as the layout set it.
				if (yon.equals("gidis")) {
					baslik.setText(kalkis + " -> " + varis);
				} else if (yon.equals("donus")) {
					baslik.setText(varis + " -> " + kalkis);
				}

				try {
					// Bağlantı kontrolü yapılıyor
					if (!NetworkChecker.isConnected(GuzergahActivity.this)) {
						ToastHelper toastHelper = new ToastHelper(getLayoutInflater(), GuzergahActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root));
						toastHelper.showToast("Bağlantı Yok", "İnternete bağlı değilsiniz. Otobüs güzergahı alınamadı.", Toast.LENGTH_LONG, ToastStyle.Fail, R.drawable.toast_fail);
					} else {
						// Otobus durakları cekilip gosteriliyor
						new BusRouteTask().execute("http://www.eshot.gov.tr/otobusHareket/hatlar/" + hatno + "_" + yon + ".xml");
						// Yollar seciliyor
						new RoadLineTask().execute("http://www.eshot.gov.tr/otobusHareket/yollar/" + hatno + "_" + yon + ".xml");
					}
				} catch (Exception e) {
					Toast.makeText(GuzergahActivity.this, "Güzergah alınamadı. İnternet bağlantınızla ya da Eshot sunucularıyla ilgili bir hata oluştu. Lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
				}

			} else if (type.equals("havaalani")) {
				// This is the same point as the airport marker added in configureMap, and it
				// matches the airport button's handler below.
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.30031, 27.141552), 12));
			} else if (type.equals("otogar")) {
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.4309, 27.213349), 12));
			} else if (type.equals("vapur")) {
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.437186, 27.118549), 12));
			} else if (type.equals("metro")) {
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.434564, 27.168599), 12));
			} else if (type.equals("izban")) {
				// Zoom 10 shows a wider area than the 12 used for the other places. The stations
				// in getIzbanStations span latitudes from 38.26 to 38.79.
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.549239, 27.123871), 10));
			}
		}

		// Kullanici yeri takip
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Held as a plain LocationListener, so the button handlers cast it back to LocationTracker
		// to read lastLocation and set centerOnFix.
		locationListener = new LocationTracker();
		// A minimum time and distance of zero deliver every GPS fix to LocationTracker, until
		// onDestroy removes it.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);

		// Map type butonlari
		final Button btn_hybrid = (Button) findViewById(R.id.btn_harita_maptype_hybrid);
		final Button btn_normal = (Button) findViewById(R.id.btn_harita_maptype_normal);
		final Button btn_satellite = (Button) findViewById(R.id.btn_harita_maptype_satellite);
		// The normal button starts pink because the map's default type is normal. Pink marks the
		// active map type, and the other two start gray.
		btn_hybrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
		btn_normal.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));
		btn_satellite.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
		// Each map-type handler sets the type and then repaints all three buttons, so exactly one
		// button is pink after any click.
		btn_hybrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				btn_hybrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));
				btn_normal.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
				btn_satellite.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));}
		});
		btn_normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				btn_hybrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
				btn_normal.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));
				btn_satellite.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));}
		});
		btn_satellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				btn_hybrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
				btn_normal.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
				btn_satellite.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));}
		});

		// Neredeyim butonu
		Button btn_neredeyim = (Button) findViewById(R.id.btn_harita_neredeyim);
		btn_neredeyim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the drawer first keeps the map visible while the camera moves.
				slidingDrawer.animateClose();
				// With GPS off the user is offered the settings screen. centerOnFix is also set,
				// so the first fix that arrives later centers the map once.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					showGpsDialog();
					((LocationTracker) locationListener).centerOnFix = true;
				} else {
					// Copies the tracker's latest fix, which is null until the first GPS update
					// has arrived.
					userLocation = ((LocationTracker) locationListener).lastLocation;
					if (userLocation == null) {
						Toast.makeText(GuzergahActivity.this, "Yeriniz belirleniyor.\nLütfen Bekleyin", Toast.LENGTH_SHORT).show();
						((LocationTracker) locationListener).centerOnFix = true;
					} else {
						mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 14));
					}
				}
			}
		});
		
		final Button btn_takipet = (Button) findViewById(R.id.btn_harita_takipet);
		btn_takipet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// A click while following stops following and turns the button pink. A click while
				// not following starts following only if a fix already exists. With no fix, only
				// the one-shot centerOnFix is set, so the first fix centers the map once while
				// following stays false. The button is gray while following.
				if(following){
					following = false;
					btn_takipet.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));
				}else{
					slidingDrawer.animateClose();
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGpsDialog();
						((LocationTracker) locationListener).centerOnFix = true;
					} else {
						userLocation = ((LocationTracker) locationListener).lastLocation;
						if (userLocation == null) {
							Toast.makeText(GuzergahActivity.this, "Yeriniz belirleniyor.\nLütfen Bekleyin. Yeriniz belirlendikten sonra sürekli olarak harita ortalanacaktır.", Toast.LENGTH_SHORT).show();
							((LocationTracker) locationListener).centerOnFix = true;
						} else {
							mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 14));
							btn_takipet.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
							following = true;
						}
					}
				}
			}
		});		

		Button btn_havaalaniyeri = (Button) findViewById(R.id.btn_harita_havaalani);
		btn_havaalaniyeri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.30031, 27.141552), 12));
			}
		});

		Button btn_otogaryeri = (Button) findViewById(R.id.btn_harita_otogar);
		btn_otogaryeri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.4309, 27.213349), 12));
			}
		});

		final Button btnVapur = (Button) findViewById(R.id.btn_harita_vapur);
		btnVapur.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null ferryMarkers list means the layer is hidden, so the click shows it,
				// centers on the piers and paints the button pink. Otherwise the click removes the
				// markers and paints it gray. configureMap shows all three layers at start, so the
				// first click on this button, or on the metro and commuter rail buttons, hides its
				// layer.
				if (routeData.ferryMarkers == null) {
					showFerryStops();
					mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.437186, 27.118549), 12));
					slidingDrawer.animateClose();
					btnVapur.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));
				} else {
					hideFerryStops();
					btnVapur.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
				}
			}
		});

		final Button btnMetro = (Button) findViewById(R.id.btn_harita_metro);
		btnMetro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (routeData.metroMarkers == null) {
					showMetroStops();
					mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.434564, 27.168599), 12));
					slidingDrawer.animateClose();
					btnMetro.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));
				} else {
					hideMetroStops();
					btnMetro.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
				}
			}
		});
		
		final Button btnIzban = (Button) findViewById(R.id.btn_harita_izban);
		btnIzban.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (routeData.izbanMarkers == null) {
					showIzbanStops();
					mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.549239, 27.123871), 10));
					slidingDrawer.animateClose();
					btnIzban.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_pink));
				} else {
					hideIzbanStops();
					btnIzban.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_gray));
				}
			}
		});		
		
		
		Button btnKentkart = (Button) findViewById(R.id.btn_harita_kentkart);
		btnKentkart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Searches around the GPS fix when there is one, with tip=gps in the query. If
				// not, they use the last tapped point with tip=sel. Without either, the user is
				// told to pick a point first.
				if(userLocation != null){
					String latitude = "" + userLocation.latitude;
					String longitude = "" + userLocation.longitude;
					// The query uses a decimal comma, so 38.4289 is sent as "38,4289".
					latitude = latitude.replace(".", ",");
					longitude = longitude.replace(".", ",");
					// Shows an indeterminate dialog and keeps it in the progressDialog field so
					// onDestroy can dismiss it.
					progressDialog = ProgressDialog.show(GuzergahActivity.this, "Bilgiler alınıyor", "Lütfen bekleyiniz", true);
					// The task gets its context, map, search position, routeData holder and dialog
					// through public fields, which are all set before execute.
					KentkartDealersTask dealerTask = new KentkartDealersTask();
					dealerTask.context = GuzergahActivity.this;
					dealerTask.map = mapView;
					dealerTask.position = userLocation;
					dealerTask.holder = routeData;
					dealerTask.progressDialog = progressDialog;
					dealerTask.execute("http://www.transit-service.example/Service.aspx?arac=kentkart&tip=gps&lat="+ latitude + "&lng=" + longitude);
					slidingDrawer.animateClose();
				}else if(selectedLocation != null){
					String latitude = "" + selectedLocation.latitude;
					String longitude = "" + selectedLocation.longitude;
					latitude = latitude.replace(".", ",");
					longitude = longitude.replace(".", ",");
					progressDialog = ProgressDialog.show(GuzergahActivity.this, "Bilgiler alınıyor", "Lütfen bekleyiniz", true);
					KentkartDealersTask dealerTask = new KentkartDealersTask();
					dealerTask.context = GuzergahActivity.this;
					dealerTask.map = mapView;
					dealerTask.position = selectedLocation;
					dealerTask.holder = routeData;
					dealerTask.progressDialog = progressDialog;
					dealerTask.execute("http://www.transit-service.example/Service.aspx?arac=kentkart&tip=sel&lat="+ latitude + "&lng=" + longitude);	
					slidingDrawer.animateClose();
				}else{
					Toast.makeText(GuzergahActivity.this,"Önce harita üzerinde bir noktaya tıklayınız ya da bulunduğunuz yeri (Neredeyim?) belirleyiniz.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button btnDuraklar = (Button) findViewById(R.id.btn_harita_duraklar);
		btnDuraklar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both branches send the same tip=enyakin query. They differ only in which point
				// supplies the coordinates and the task's position.
				if(userLocation != null){
					String latitude = "" + userLocation.latitude;
					String longitude = "" + userLocation.longitude;
					latitude = latitude.replace(".", ",");
					longitude = longitude.replace(".", ",");
					progressDialog = ProgressDialog.show(GuzergahActivity.this, "Bilgiler alınıyor", "Lütfen bekleyiniz", true);
					NearbyStopsTask stopTask = new NearbyStopsTask();
					stopTask.context = GuzergahActivity.this;
					stopTask.map = mapView;
					stopTask.position = userLocation;
					stopTask.holder = routeData;
					stopTask.progressDialog = progressDialog;
					stopTask.execute("http://www.transit-service.example/Service.aspx?arac=durak&tip=enyakin&lat="+ latitude + "&lng=" + longitude);
					slidingDrawer.animateClose();
				}else if(selectedLocation != null){
					String latitude = "" + selectedLocation.latitude;
					String longitude = "" + selectedLocation.longitude;
					latitude = latitude.replace(".", ",");
					longitude = longitude.replace(".", ",");
					progressDialog = ProgressDialog.show(GuzergahActivity.this, "Bilgiler alınıyor", "Lütfen bekleyiniz", true);
					NearbyStopsTask stopTask = new NearbyStopsTask();
					stopTask.context = GuzergahActivity.this;
					stopTask.map = mapView;
					stopTask.position = selectedLocation;
					stopTask.holder = routeData;
					stopTask.progressDialog = progressDialog;
					stopTask.execute("http://www.transit-service.example/Service.aspx?arac=durak&tip=enyakin&lat="+ latitude + "&lng=" + longitude);		
					slidingDrawer.animateClose();
				}else{
					Toast.makeText(GuzergahActivity.this,"Önce harita üzerinde bir noktaya tıklayınız ya da bulunduğunuz yeri (Neredeyim?) belirleyiniz.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// Haritada istenilen dokunmatik bir konum belirleniyor
	private void showSelectedPoint(LatLng position) {
		// Only the stored location changes here. The search buttons fall back to this point only
		// when no GPS fix exists.
		selectedLocation = position;
		if (selectedMarker == null) {
			selectedMarker = mapView.addMarker(new MarkerOptions().position(selectedLocation).title("Seçtiğiniz Yer").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_location)));
		} else {
			selectedMarker.setPosition(position);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, matching the visible lifetime of the
		// activity.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// GPS updates end with the screen. A search still running then finds its dialog
		// dismissed, and its own dismiss does nothing.
		locationManager.removeUpdates(locationListener);
		if (progressDialog != null) progressDialog.dismiss();
	}

	private void showGpsDialog() {
		// The dialog cannot be dismissed with the back key; the user must choose Yes or No. Yes
		// opens the system location settings. The caller has already set centerOnFix, so a fix
		// that arrives after the user returns centers the map.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("GPS ayarlarınız kapalı görünüyor, açmak ister misiniz?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Toast.makeText(GuzergahActivity.this, "Yeriniz belirleniyor.\nLütfen Bekleyin", Toast.LENGTH_LONG).show();
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_guzergah, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handle;
		Intent i;

		// Only the about item is handled here; every other item goes to the superclass, whose
		// result is returned.
		switch (item.getItemId()) {
			case R.id.menu_about:
				i = new Intent();
				i.setClass(GuzergahActivity.this, AboutActivity.class);
				startActivity(i);
				handle = true;
				break;
			default:
				handle = super.onOptionsItemSelected(item);
		}
		return handle;
	}

	// Harita ilk defa kuruluyor
	private void setupMapView() {

		try {
			// A failure here is only logged. Whether the map is usable is decided by the getMap
			// check below.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		// The null check makes setup run once. If the fragment yields no map, configureMap is
		// skipped, the user is told the map is unavailable and the map's buttons are hidden.
		if (mapView == null) {
			mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.haritaGuzergah)).getMap();
			if (mapView != null) {
				configureMap();
			} else {
				Log.i("TESTLOG", "MAP IS NULL");
				Toast.makeText(GuzergahActivity.this, "Google Play Store bulunamadı. Haritayı kullanamazsınız.", Toast.LENGTH_LONG).show();
				slidingDrawer.setVisibility(View.GONE);
			}
		}
	}

	// Harita ayarlari yapiliyor
	private void configureMap() {
		Log.i("TESTLOG", "SETTING UP MAP");
		// This is the only place routeData is created, so the layer toggles and search tasks rely
		// on configureMap having run.
		routeData = new RouteData();
		mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				showSelectedPoint(point);
			}
		});
		
		// getInfoWindow returns null to keep the default window frame, and getInfoContents fills
		// it with title and snippet. This lets multi-line snippets, such as the bus-stop snippets
		// built with "\n" in BusRouteTask, be laid out by the marker_info TextView.
		mapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
			@Override
			public View getInfoContents(Marker marker) {
				View v =  getLayoutInflater().inflate(R.layout.marker_info, null);
				TextView txtAdi = (TextView) v.findViewById(R.id.info_adi);
				TextView txtBilgi = (TextView) v.findViewById(R.id.info_aciklama);
				txtAdi.setText(marker.getTitle());
				txtBilgi.setText(marker.getSnippet());				
				return v;
			}
		});
		
		// Havaalani + Otogar
		mapView.addMarker(new MarkerOptions().position(new LatLng(38.30031, 27.141552)).title("İzmir Adnan Menderes Havalimanı (ADB)").snippet("Gaziemir / İZMİR").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_plane)));
		mapView.addMarker(new MarkerOptions().position(new LatLng(38.4309, 27.213349)).title("İzmir Şehirler Arası Otobüs Terminali").snippet("Bornova / İZMİR").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_otogar)));
		// All three layers start shown, so their lists in routeData are non-null once setup ends.
		showMetroStops();
		showIzbanStops();
		showFerryStops();
		// moveCamera jumps with no animation. Any animateCamera from the intent extras in onCreate
		// runs after this and replaces the initial view.
		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.4289, 27.1414), 11));
	}

	// Metro
	private void showMetroStops() {

		// A fresh list replaces the reference. The toggle calls this only when the list is null,
		// so markers are not added twice.
		routeData.metroMarkers = new ArrayList<Marker>();
		ArrayList<StopCoordinates> stops = getMetroStations();
		PolylineOptions line = new PolylineOptions();
		Marker marker = null;

		// Each station gets a marker and also a vertex of the line, so the polyline joins the
		// stations in list order.
		for (int i = 0; i < stops.size(); i++) {
			marker = mapView.addMarker(new MarkerOptions().position(stops.get(i).toLatLng()).title(stops.get(i).name).snippet("Metro Durağı").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_metro)));
			routeData.metroMarkers.add(marker);
			line.add(stops.get(i).toLatLng());
		}
		line.color(Color.parseColor("#0039dd"));
		line.width(5.0F);
		line.geodesic(true);
		routeData.metroLine = mapView.addPolyline(line);
	}

	private void hideMetroStops() {
		// This must only run while the layer is shown, because it dereferences both the list and
		// the line. Clearing them to null afterwards is what the toggle button reads as hidden.
		for (int i = 0; i < routeData.metroMarkers.size(); i++) {
			routeData.metroMarkers.get(i).remove();
		}
		routeData.metroMarkers = null;
		routeData.metroLine.remove();
		routeData.metroLine = null;
	}

	private ArrayList<StopCoordinates> getMetroStations() {

		// The 17 stations run from Evka 3 to Fahrettin Altay. Their order is the drawing order of
		// the metro line, so inserting a station in the wrong place bends the line.
		ArrayList<StopCoordinates> stations = new ArrayList<StopCoordinates>();

		stations.add(new StopCoordinates("Evka 3", 38.465212, 27.228662));
		stations.add(new StopCoordinates("Ege Üniversitesi", 38.459558, 27.228708));
		stations.add(new StopCoordinates("Bornova", 38.458319, 27.211279));
		stations.add(new StopCoordinates("Bölge", 38.455370, 27.201869));
		stations.add(new StopCoordinates("Sanayi", 38.448110, 27.190658));
		stations.add(new StopCoordinates("Stadyum", 38.442371, 27.180701));
		stations.add(new StopCoordinates("Halkapınar", 38.434564, 27.168599));
		stations.add(new StopCoordinates("Hilal", 38.426773, 27.155263));
		stations.add(new StopCoordinates("Basmane", 38.422672, 27.144138));
		stations.add(new StopCoordinates("Çankaya", 38.422545, 27.137057));
		stations.add(new StopCoordinates("Konak", 38.417544, 27.128291));
		stations.add(new StopCoordinates("Üçyol", 38.405783, 27.120931));
		stations.add(new StopCoordinates("İzmirspor", 38.402189, 27.112496));
		stations.add(new StopCoordinates("Hatay", 38.401682, 27.102703));
		stations.add(new StopCoordinates("Göztepe", 38.396019, 27.094659));
		stations.add(new StopCoordinates("Poligon", 38.393246, 27.085132));
		stations.add(new StopCoordinates("Fahrettin Altay", 38.396639, 27.070616));

		return stations;
	}
	
	// İzBan İstasyonları
	private void showIzbanStops() {

		// Works like showMetroStops, but with the rail station icon, a darker line colour and its
		// own fields in routeData.
		routeData.izbanMarkers  = new ArrayList<Marker>();
		ArrayList<StopCoordinates> stops = getIzbanStations();
		PolylineOptions line = new PolylineOptions();
		Marker marker = null;

		for (int i = 0; i < stops.size(); i++) {
			marker = mapView.addMarker(new MarkerOptions().position(stops.get(i).toLatLng()).title(stops.get(i).name).snippet("İzban İstasyonu").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_izban)));
			routeData.izbanMarkers.add(marker);
			line.add(stops.get(i).toLatLng());
		}
		line.color(Color.parseColor("#00008f"));
		line.width(5.0F);
		line.geodesic(true);

		routeData.izbanLine = mapView.addPolyline(line);
	}

	private void hideIzbanStops() {
		// As with hideMetroStops, this expects the layer to be shown and leaves both references
		// null.
		for (int i = 0; i < routeData.izbanMarkers.size(); i++) {
			routeData.izbanMarkers.get(i).remove();
		}
		routeData.izbanMarkers = null;
		routeData.izbanLine.remove();
		routeData.izbanLine = null;
	}

	private ArrayList<StopCoordinates> getIzbanStations() {

		// The 32 stations run from Aliağa to Cumaovası, and their order forms the drawn rail line.
		// Halkapınar and Hilal also appear in the metro list with slightly different coordinates.
		ArrayList<StopCoordinates> stations = new ArrayList<StopCoordinates>();

		stations.add(new StopCoordinates("Aliağa", 38.788889, 26.966944));
		stations.add(new StopCoordinates("Biçerova", 38.749722, 26.960278));
		stations.add(new StopCoordinates("Hatundere", 38.690000, 27.017500));
		stations.add(new StopCoordinates("Menemen", 38.603333, 27.076667));
		stations.add(new StopCoordinates("Egekent 2", 38.560556, 27.044444));
		stations.add(new StopCoordinates("Ulukent", 38.548611, 27.036111));
		stations.add(new StopCoordinates("Egekent", 38.507222, 27.046111));
		stations.add(new StopCoordinates("Atasanayi", 38.498889, 27.053333));
		stations.add(new StopCoordinates("Çiğli", 38.491944, 27.063056));
		stations.add(new StopCoordinates("Mavişehir", 38.480556, 27.084444));
		stations.add(new StopCoordinates("Şemikler", 38.474167, 27.090556));
		stations.add(new StopCoordinates("Demirköprü", 38.467778, 27.096667));
		stations.add(new StopCoordinates("Nergiz", 38.459167, 27.105278));
		stations.add(new StopCoordinates("Karşıyaka", 38.457778, 27.114444));
		stations.add(new StopCoordinates("Alaybey", 38.460833, 27.121667));
		stations.add(new StopCoordinates("Naldöken", 38.464722, 27.128333));
		stations.add(new StopCoordinates("Turan", 38.466944, 27.149722));
		stations.add(new StopCoordinates("Bayraklı", 38.463889, 27.164444));
		stations.add(new StopCoordinates("Salhane", 38.450833, 27.172222));
		stations.add(new StopCoordinates("Halkapınar", 38.434800, 27.168632));
		stations.add(new StopCoordinates("Alsancak", 38.438467, 27.147826));
		stations.add(new StopCoordinates("Hilal", 38.427710, 27.154765));
		stations.add(new StopCoordinates("Kemer", 38.422222, 27.155833));
		stations.add(new StopCoordinates("Şirinyer", 38.393333, 27.146944));
		stations.add(new StopCoordinates("Koşu", 38.384167, 27.147500));
		stations.add(new StopCoordinates("İnkılap", 38.368889, 27.141667));
		stations.add(new StopCoordinates("Semt Garaj", 38.356944, 27.136667));
		stations.add(new StopCoordinates("Esbaş", 38.336111, 27.136667));
		stations.add(new StopCoordinates("Gaziemir", 38.326389, 27.140000));
		stations.add(new StopCoordinates("Sarnıç", 38.311944, 27.144722));
		stations.add(new StopCoordinates("Adnan Menderes", 38.291111, 27.148056));
		stations.add(new StopCoordinates("Cumaovası", 38.262500, 27.163056));

		return stations;
	}	
	
	// Vapur iskeleleri
	private void showFerryStops() {

		// Ferry piers get markers only and no polyline, which is why hideFerryStops has no line to
		// remove.
		routeData.ferryMarkers = new ArrayList<Marker>();
		ArrayList<StopCoordinates> stops = getFerryStops();
		Marker marker = null;

		for (int i = 0; i < stops.size(); i++) {
			marker = mapView.addMarker(new MarkerOptions().position(stops.get(i).toLatLng()).title(stops.get(i).name).snippet("Vapur İskelesi").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_ship)));
			routeData.ferryMarkers.add(marker);
		}
	}

	private void hideFerryStops() {
		// Removes each pier marker from the map. The null assignment afterwards is the hidden
		// state the ferry button checks.
		for (int i = 0; i < routeData.ferryMarkers.size(); i++) {
			routeData.ferryMarkers.get(i).remove();
		}
		routeData.ferryMarkers = null;
	}

	private ArrayList<StopCoordinates> getFerryStops() {

		// The list holds 8 piers. Order does not matter here because no line is drawn through
		// them.
		ArrayList<StopCoordinates> stations = new ArrayList<StopCoordinates>();

		stations.add(new StopCoordinates("Göztepe", 38.399460, 27.083359));		
		stations.add(new StopCoordinates("Üçkuyular", 38.405363, 27.069905));		
		stations.add(new StopCoordinates("Bostanlı", 38.453169, 27.097607));		
		stations.add(new StopCoordinates("Karşıyaka", 38.454916, 27.120523));		
		stations.add(new StopCoordinates("Bayraklı", 38.463855, 27.161808));		
		stations.add(new StopCoordinates("Alsancak", 38.439002, 27.140844));		
		stations.add(new StopCoordinates("Pasaport", 38.428530, 27.133033));		
		stations.add(new StopCoordinates("Konak", 38.418645, 27.125351));		

		return stations;
	}		
	
	
	
	// Kullanici yeri takip etsin
	private class LocationTracker implements LocationListener {

		/**
		 * Created on the first fix and moved on each later fix, so at most one user marker exists.
		 */
		private Marker userMarker = null;
		/**
		 * Read by the locate and follow buttons; it stays null until the first GPS update.
		 */
		public LatLng lastLocation = null;
		/**
		 * A one-shot request, set by the buttons when no fix exists yet and cleared after the next
		 * fix centers the map.
		 */
		public boolean centerOnFix = false;

		@Override
		public void onLocationChanged(Location location) {
			// Only a non-null fix updates state. userLocation is written too, so the search
			// buttons use the newest fix even if the locate button was never pressed.
			if (location != null) {
				lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
				userLocation = lastLocation;
				// Centers at zoom 14 once and clears the flag, so later fixes do not recenter
				// unless following is on.
				if (centerOnFix) {
					Toast.makeText(getBaseContext(), "Yeriniz Belirlendi", Toast.LENGTH_SHORT).show();
					mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 14));
					centerOnFix = false;
				}
				
				if(following){
					// Keeps the user's current zoom instead of forcing 14, so following does not
					// undo manual zooming.
					mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, mapView.getCameraPosition().zoom));
				}
				
				if (userMarker == null) {
					userMarker = mapView.addMarker(new MarkerOptions().position(lastLocation).title("Bulunduğunuz Yer").icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_location)));
				} else {
					userMarker.setPosition(lastLocation);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	// Otobus duraklari sunucudan alinip haritaya eklenir
	private class BusRouteTask extends AsyncTask<String, Integer, String> {

		/**
		 * The initial minimum of 99 is above any valid latitude and above this city's longitudes,
		 * and the initial maximum of 0 is below them, so the first parsed stop sets all four
		 * bounds.
		 */
		double minLat = 99.0;
		double maxLat = 0.0;
		double minLng = 99.0;
		double maxLng = 0.0;

		protected String download(String... urls) {
			// Returned unchanged when a checked exception occurs, and replaced by another error
			// document for runtime exceptions. Neither error document contains marker elements, so
			// no stops are plotted from it.
			String response = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(urls[0]);
				HttpResponse response1 = client.execute(get);
				HttpEntity responseEntity = response1.getEntity();
				// Stop names contain Turkish letters, so the body is decoded as UTF-8.
				// RoadLineTask reads only numeric attributes and uses EntityUtils' default
				// charset.
				response = EntityUtils.toString(responseEntity, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (RuntimeException ex) {
				response = "<results status=\"error\"><msg>Problem in application</msg></results>";
				ex.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
			}
			Log.i("TESTLOG", "Güzergah verileri alındı.");
			return response;
		}

		protected void onResult(String result) {
			// Runs on the UI thread through onPostExecute. A failure in parsing or plotting is
			// caught here and shown as a toast rather than ending the activity.
			try {
				Log.w("TESTLOG", "POST EXECUTE STARTED");
				Log.i("TESTLOG", "RESULT IS --> " + result);
				Document doc = XmlParser.parse(result);
				plotStops(doc);
			} catch (Exception ex) {
				Toast.makeText(GuzergahActivity.this, "Veriler alınırken bir hata oluştu.", Toast.LENGTH_LONG).show();
			}
			Log.w("TESTLOG", "POST EXECUTE END");
		}

		private void plotStops(Document doc) {

			// Each <marker> element carries lat, lng and inf attributes.
			NodeList nl = doc.getElementsByTagName("marker");
			Log.i("TESTLOG", "NODE COUNT --> " + nl.getLength());
			for (int i = 0; i < nl.getLength(); i++) {
				Element element = (Element) nl.item(i);
				try {

					// A value that fails to parse skips only this stop. The per-element catch
					// leaves both the bounds and the other stops untouched.
					double lat = Double.parseDouble(element.getAttribute("lat"));
					double lng = Double.parseDouble(element.getAttribute("lng"));

					// For inf "<b>Konak</b></br>Hat 5</br>Hat 8", the bold tags are removed and
					// the first "</br>" sits at index 5. name becomes "Konak" and extra becomes
					// "Hat 5\nHat 8". A "</br>" at index 0 is not split, because kesim must be
					// above 0.
					String name = element.getAttribute("inf");
					name = name.replace("<b>", "");
					name = name.replace("</b>", "");

					String extra = "";
					int kesim = name.indexOf("</br>");
					if (kesim > 0) {
						extra = name.substring(kesim + 5);
						extra = extra.replace("</br>", "\n");
						name = name.substring(0, kesim);
					}

					if (lat < minLat) {
						minLat = lat;
					}
					if (lat > maxLat) {
						maxLat = lat;
					}
					if (lng < minLng) {
						minLng = lng;
					}
					if (lng > maxLng) {
						maxLng = lng;
					}

					Log.i("TESTLOG", "Marker " + i + "  Lat = " + lat + " Lng = " + lng + " Inf = " + name);
					mapView.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(name).snippet("Otobüs Durağı\n" + extra).icon(BitmapDescriptorFactory.fromResource(R.drawable.mrk_bus)));
				} catch (Exception ex) {
					Log.e("TESTLOG", "Marker add error - may be double couldnt be parsed");
				}
			}
			Log.i("TESTLOG", "Güzergah markerlar ayarlandı.");
			// Stops at (38.40, 27.10) and (38.46, 27.20) give a south-west corner of (38.40,
			// 27.10) and a north-east corner of (38.46, 27.20). The 50 is padding in pixels around
			// that box.
			LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng),new LatLng(maxLat, maxLng));
			mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		}

		// Gerekli methodlar override ediliyor
		@Override
		protected String doInBackground(String... params) {
			// Only the download runs on the worker thread. All map changes wait for onPostExecute,
			// which runs on the UI thread.
			return download(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// This class never calls publishProgress, so the empty onProgress hook receives
			// nothing.
			onProgress(values);
		}

		protected void onProgress(Integer... values) {
		}
	}

	// Hattın yolu çekilip haritaya çizilir
	private class RoadLineTask extends AsyncTask<String, Integer, String> {

		protected String download(String... urls) {
			String response = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(urls[0]);
				HttpResponse response1 = client.execute(get);
				HttpEntity responseEntity = response1.getEntity();
				// No charset is given, so EntityUtils uses the response's declared charset or its
				// own default. Only coordinates are read from this document.
				response = EntityUtils.toString(responseEntity);
			} catch (UnsupportedEncodingException e) {
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (RuntimeException ex) {
				response = "<results status=\"error\"><msg>Problem in application</msg></results>";
				ex.printStackTrace();
				Log.e("TESTLOG", "Errorrrrrrrrrr");
			}
			Log.i("TESTLOG", "Güzergah verileri alındı.");
			return response;
		}

		protected void onResult(String result) {
			Log.w("TESTLOG", "POST EXECUTE STARTED");
			Log.i("TESTLOG", "RESULT IS --> " + result);
			// Unlike BusRouteTask, this method has no try/catch around parsing and drawing.
			Document doc = XmlParser.parse(result);
			drawRoute(doc);
			Log.w("TESTLOG", "POST EXECUTE END");
		}

		private void drawRoute(Document doc) {
			// Route points come from <marker> elements in document order, which sets the order of
			// the polyline's vertices.
			NodeList nl = doc.getElementsByTagName("marker");
			Log.i("TESTLOG", "NODE COUNT --> " + nl.getLength());

			PolylineOptions line = new PolylineOptions();
			for (int i = 0; i < nl.getLength(); i++) {
				Element element = (Element) nl.item(i);
				try {
					double lat = Double.parseDouble(element.getAttribute("lat"));
					double lng = Double.parseDouble(element.getAttribute("lng"));
					// Points that fail to parse are skipped, so the line joins their neighbours
					// directly.
					line.add(new LatLng(lat, lng));
				} catch (Exception ex) {
					Log.e("TESTLOG", "Draw line error - may be double couldnt be parsed");
				}
			}
			line.color(Color.RED);
			line.width(5.0F);
			line.geodesic(true);

			// The road line is not stored in routeData, so no code in this activity removes it.
			mapView.addPolyline(line);
			Log.i("TESTLOG", "Güzergah yollar ayarlandı.");
		}

		// Gerekli methodları override etttik.
		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onProgress(values);
		}

		protected void onProgress(Integer... values) {
		}
	}

	// Haritadaki marker ve cizgi referanslari
	public class RouteData {

		/**
		 * kentkartMarkers and busStopMarkers are not assigned in this activity. The holder is
		 * handed to the map-package tasks through their holder field.
		 */
		public ArrayList<Marker> kentkartMarkers = null;
		public ArrayList<Marker> busStopMarkers = null;
		public ArrayList<Marker> metroMarkers = null;
		public ArrayList<Marker> izbanMarkers = null;
		public ArrayList<Marker> ferryMarkers = null;
		/**
		 * Polyline references are kept only for metro and commuter rail, the two layers drawn with
		 * a line.
		 */
		public Polyline metroLine = null;
		public Polyline izbanLine = null;
	}
}
