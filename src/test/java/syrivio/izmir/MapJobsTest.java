/*
 * Robolectric tests for the map screen and the holiday map. They cover layer toggles and their
 * camera jumps, map type buttons, nearest stops and Kentkart dealers around a tapped point or a
 * GPS fix, the Neredeyim and follow modes, the GPS-off dialog, and camera centres chosen by the
 * type extra. Markers are found by snippet prefix or by title, and GPS fixes are fed through the
 * LocationManager shadow. Each camera check compares target and zoom.
 */
package syrivio.izmir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Map, holiday map, and the rules the map's buttons rest on. */
public class MapJobsTest extends AppTestCase {

	private static final String PICK_A_POINT = "Önce harita üzerinde bir noktaya tıklayınız ya da bulunduğunuz yeri (Neredeyim?) belirleyiniz.";
	/**
	 * Snippet prefixes of the stop and dealer markers, each followed by the distance in whole
	 * metres and "m\n".
	 */
	private static final String STOP = "Otobüs Durağı\nMesafe : ";
	private static final String DEALER = "Kentkart Yükleme Noktası\nMesafe : ";

	@Test
	public void mapTogglesItsLayersAndFindsStopsAndDealersAroundATappedPoint() {
		GuzergahActivity screen = follow(clickHome(R.id.btn_map), GuzergahActivity.class);
		GoogleMap map = map(screen);
		// The default view has 17 metro, 32 İzban and 8 ferry markers plus two more, and two
		// polylines, centred at zoom 11.
		assertEquals(17, marked(map, "Metro Durağı").size());
		assertEquals(32, marked(map, "İzban İstasyonu").size());
		assertEquals(8, marked(map, "Vapur İskelesi").size());
		assertEquals(2 + 17 + 32 + 8, map.getMarkers().size()); // with the airport and the terminal
		assertEquals(2, map.getPolylines().size());
		assertCamera(map, 38.4289, 27.1414, 11);

		// Switching metro off removes its markers and one polyline. With all three layers off,
		// only the two other markers remain.
		click(screen, R.id.btn_harita_metro);
		assertEquals(0, marked(map, "Metro Durağı").size());
		assertEquals(1, map.getPolylines().size());
		click(screen, R.id.btn_harita_izban);
		click(screen, R.id.btn_harita_vapur);
		assertEquals(2, map.getMarkers().size());
		assertEquals(0, map.getPolylines().size());
		// Switching a layer back on also moves the camera to that layer.
		click(screen, R.id.btn_harita_metro);
		assertEquals(17, marked(map, "Metro Durağı").size());
		assertCamera(map, 38.434564, 27.168599, 12);
		click(screen, R.id.btn_harita_izban);
		assertCamera(map, 38.549239, 27.123871, 10);
		click(screen, R.id.btn_harita_vapur);
		assertCamera(map, 38.437186, 27.118549, 12);
		assertEquals(2 + 17 + 32 + 8, map.getMarkers().size());
		assertEquals(2, map.getPolylines().size());

		click(screen, R.id.btn_harita_maptype_hybrid);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		click(screen, R.id.btn_harita_maptype_satellite);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(screen, R.id.btn_harita_maptype_normal);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		click(screen, R.id.btn_harita_otogar);
		assertCamera(map, 38.4309, 27.213349, 12);

		click(screen, R.id.btn_harita_havaalani);
		assertCamera(map, 38.30031, 27.141552, 12);
		// Taps at the camera target, the airport, which places the selected-place marker there.
		tap(screen);
		Marker selected = titled(map, "Seçtiğiniz Yer").get(0);
		assertEquals(38.30031, selected.getPosition().latitude, 1e-9);

		// The nearest-stops search around the selected point gives five stops, the airport stop
		// first. Its snippet holds the distance and then its lines.
		click(screen, R.id.btn_harita_duraklar);
		settle();
		List<Marker> stops = marked(map, STOP);
		assertEquals(5, stops.size());
		assertEquals("Havalimanı", stops.get(0).getTitle());
		assertTrue(stops.get(0).getSnippet(), stops.get(0).getSnippet().endsWith("\n202 HAVALİMANI - KONAK"));
		// metres() recomputes the distance to check the number in the snippet.
		assertTrue(stops.get(0).getSnippet(), stops.get(0).getSnippet().startsWith(STOP + metres(stops.get(0), selected) + "m\n"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(screen, R.id.btn_harita_kentkart);
		settle();
		List<Marker> dealers = marked(map, DEALER);
		assertEquals(5, dealers.size());
		assertEquals("Buca Kentkart Noktası", dealers.get(0).getTitle());
		assertTrue(dealers.get(0).getSnippet().endsWith("\nAdres : Adatepe Mahallesi Buca\nTelefon : 0232 555 01 08"));
		assertTrue(dealers.get(0).getSnippet().startsWith(DEALER + metres(dealers.get(0), selected) + "m\n"));
		// A dealer search leaves the stop markers in place.
		assertEquals(5, marked(map, STOP).size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newSearchesReplaceTheirMarkersAndAPositionWinsOverTheTappedPoint() {
		GuzergahActivity screen = start(GuzergahActivity.class);
		GoogleMap map = map(screen);
		// With no tapped point and no fix, both searches only ask the user to pick a point.
		click(screen, R.id.btn_harita_duraklar);
		assertEquals(PICK_A_POINT, ShadowToast.getTextOfLatestToast());
		// Reset so that the second toast is known to come from the dealer search.
		ShadowToast.reset();
		click(screen, R.id.btn_harita_kentkart);
		assertEquals(PICK_A_POINT, ShadowToast.getTextOfLatestToast());
		assertTrue(marked(map, STOP).isEmpty() && marked(map, DEALER).isEmpty());

		click(screen, R.id.btn_harita_otogar);
		tap(screen);
		click(screen, R.id.btn_harita_duraklar);
		click(screen, R.id.btn_harita_kentkart);
		settle();
		assertEquals("Bornova Metro", marked(map, STOP).get(0).getTitle());
		assertEquals("Bornova Metro Büfe", marked(map, DEALER).get(0).getTitle());
		// The marker count after the otogar searches, compared below with the count after the GPS
		// searches.
		int shown = map.getMarkers().size();

		// A GPS position is used before the tapped point; each search replaces its own markers.
		fix(38.4189, 27.1287);
		click(screen, R.id.btn_harita_duraklar);
		click(screen, R.id.btn_harita_kentkart);
		settle();
		// Same count plus one: the old stop and dealer markers were replaced, and the position
		// marker was added.
		assertEquals(shown + 1, map.getMarkers().size()); // and the position's marker
		Marker konak = marked(map, STOP).get(0);
		assertEquals("Konak", konak.getTitle());
		// The snippet splits into the prefix line, the distance line and one line per bus line, so
		// minus 2 gives 9 lines.
		assertEquals(9, konak.getSnippet().split("\n").length - 2);
		assertEquals("Konak Kentkart Dolum Merkezi", marked(map, DEALER).get(0).getTitle());
		assertEquals(5, marked(map, STOP).size());
		assertEquals(5, marked(map, DEALER).size());

		// Nothing near: an error reply is told and the last markers stay.
		fix(10.0, 10.0);
		click(screen, R.id.btn_harita_duraklar);
		settle();
		assertEquals("En yakın duraklar alınamadı. İnternetinizi kontrol ediniz.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(screen, R.id.btn_harita_kentkart);
		settle();
		assertEquals("Kentkart bayileri alınamadı. İnternetinizi kontrol ediniz.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Konak", marked(map, STOP).get(0).getTitle());
		assertEquals(5, marked(map, DEALER).size());
	}

	@Test
	public void whereAmIWaitsForAFixAndFollowModeKeepsTheMapOnIt() {
		// The controller is kept so that the screen can be destroyed at the end.
		ActivityController<GuzergahActivity> controller = Robolectric.buildActivity(GuzergahActivity.class).setup();
		GuzergahActivity screen = controller.get();
		GoogleMap map = map(screen);
		click(screen, R.id.btn_harita_neredeyim);
		assertEquals("Yeriniz belirleniyor.\nLütfen Bekleyin", ShadowToast.getTextOfLatestToast());
		// Before any fix, Neredeyim only shows a toast, and the camera stays at the default.
		assertCamera(map, 38.4289, 27.1414, 11);
		fix(38.42, 27.13);
		assertEquals("Yeriniz Belirlendi", ShadowToast.getTextOfLatestToast());
		// The first fix centres the camera at zoom 14 and places the position marker.
		assertCamera(map, 38.42, 27.13, 14);
		assertEquals(38.42, titled(map, "Bulunduğunuz Yer").get(0).getPosition().latitude, 1e-9);

		// Not following: a new fix moves the position marker only, Neredeyim then goes there.
		click(screen, R.id.btn_harita_havaalani);
		fix(38.43, 27.14);
		assertCamera(map, 38.30031, 27.141552, 12);
		assertEquals(1, titled(map, "Bulunduğunuz Yer").size());
		assertEquals(38.43, titled(map, "Bulunduğunuz Yer").get(0).getPosition().latitude, 1e-9);
		click(screen, R.id.btn_harita_neredeyim);
		assertCamera(map, 38.43, 27.14, 14);

		// With follow on, a fix moves the camera but keeps the current zoom, 12 from otogar. With
		// follow off again, a fix leaves the camera alone.
		click(screen, R.id.btn_harita_takipet);
		click(screen, R.id.btn_harita_otogar);
		fix(38.44, 27.15);
		assertCamera(map, 38.44, 27.15, 12);
		click(screen, R.id.btn_harita_takipet);
		fix(38.45, 27.16);
		assertCamera(map, 38.44, 27.15, 12);

		// GPS off: the dialog offers the location settings.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(screen, R.id.btn_harita_neredeyim);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("GPS ayarlarınız kapalı görünüyor, açmak ister misiniz?", shadowOf(dialog).getMessage().toString());
		// The positive button opens the location settings.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(38.46, 27.17);
		// The fix after GPS comes back centres at zoom 14, as the first fix did.
		assertCamera(map, 38.46, 27.17, 14);

		// GPS updates end with the screen.
		controller.pause().stop().destroy();
		// No GPS request is left after destroy.
		assertTrue(shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void theTypeExtraCentresTheCamera() {
		// types[i] pairs with centres[i] as latitude, longitude and zoom, the same cameras the
		// layer and place buttons give.
		String[] types = { "havaalani", "otogar", "vapur", "metro", "izban" };
		double[][] centres = { { 38.30031, 27.141552, 12 }, { 38.4309, 27.213349, 12 }, { 38.437186, 27.118549, 12 },
				{ 38.434564, 27.168599, 12 }, { 38.549239, 27.123871, 10 } };
		for (int i = 0; i < types.length; i++) {
			GuzergahActivity screen = start(GuzergahActivity.class, new Intent().putExtra("type", types[i]));
			assertCamera(map(screen), centres[i][0], centres[i][1], centres[i][2]);
		}
	}

	@Test
	public void holidayMapShowsThePartnerHotel() {
		MidiHaritaActivity screen = follow(clickHome(R.id.btn_tatil), MidiHaritaActivity.class);
		GoogleMap map = map(screen);
		// The holiday map shows one marker, the hotel, and centres on it at zoom 13.
		assertEquals(1, map.getMarkers().size());
		Marker hotel = map.getMarkers().get(0);
		assertEquals("Ornek Otel", hotel.getTitle());
		assertEquals("Alanya / ANTALYA", hotel.getSnippet());
		assertEquals(36.544156, hotel.getPosition().latitude, 1e-9);
		assertEquals(32.006757, hotel.getPosition().longitude, 1e-9);
		assertCamera(map, 36.544156, 32.006757, 13);
	}

	private static GoogleMap map(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.haritaGuzergah)).getMap();
	}

	/**
	 * Taps the map at the camera's target. The support library wraps the fragment's view, so the
	 * view under R.id.haritaGuzergah is the wrapper and the map's own area is its child.
	 */
	private static void tap(FragmentActivity screen) {
		((ViewGroup) screen.findViewById(R.id.haritaGuzergah)).getChildAt(0).performClick();
	}

	private static void click(android.app.Activity screen, int button) {
		screen.findViewById(button).performClick();
	}

	private LocationManager locations() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix, handed to the screens' listeners. */
	private void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to the registered listeners, and settle runs what they
		// post.
		shadowOf(locations()).simulateLocation(location);
		settle();
	}

	private static void assertCamera(GoogleMap map, double lat, double lng, double zoom) {
		CameraPosition camera = map.getCameraPosition();
		assertEquals(lat, camera.target.latitude, 1e-9);
		assertEquals(lng, camera.target.longitude, 1e-9);
		// Zoom is a float, so it is compared with a looser tolerance than the coordinates.
		assertEquals(zoom, camera.zoom, 1e-6);
	}

	/** The markers on the map whose snippet starts with kind, in the order they were added. */
	/** Whole metres between two markers, as Location.distanceTo gives them. */
	private static int metres(Marker a, Marker b) {
		float[] result = new float[1];
		// distanceBetween puts metres as a float in result[0], and the cast truncates, e.g. 1234.9
		// gives 1234.
		Location.distanceBetween(a.getPosition().latitude, a.getPosition().longitude,
				b.getPosition().latitude, b.getPosition().longitude, result);
		return (int) result[0];
	}

	private static List<Marker> marked(GoogleMap map, String kind) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker marker : map.getMarkers()) {
			// Markers without a snippet never match, and the list keeps the order of getMarkers.
			if (marker.getSnippet() != null && marker.getSnippet().startsWith(kind)) {
				found.add(marker);
			}
		}
		return found;
	}

	private static List<Marker> titled(GoogleMap map, String title) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker marker : map.getMarkers()) {
			// Calling equals on title means markers with a null title are simply skipped.
			if (title.equals(marker.getTitle())) {
				found.add(marker);
			}
		}
		return found;
	}
}
