/*
 * Robolectric tests for the bus features: downloading and searching the line list, favourites,
 * per-line timetables in a four-tab pager, route maps for each direction, night lines, and the
 * failure paths. Each test starts screens through AppTestCase, lets their download tasks run
 * against the stub services, and checks rows, toasts, stored data and the next started screen. The
 * helpers at the end read list rows, pager pages and map markers. search also drains the adapter's
 * filter thread, because filtering publishes its results through that thread before the main
 * looper sees them.
 */
package syrivio.izmir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bus lines, bus timetable, bus route map, night buses. */
public class BusJobsTest extends AppTestCase {

	@Test
	public void busLinesDownloadOnceSearchAndRefresh() {
		ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
		// The live network is kept so it can be restored after the offline start.
		NetworkInfo network = manager.getActiveNetworkInfo();
		offline();
		OtobusActivity bus = follow(clickHome(R.id.btn_otobus), OtobusActivity.class);
		assertEquals(string(R.string.toast_not_connected_title), toastTitle());
		// Offline, the first visit downloads nothing and sets no adapter.
		assertNull(list(bus).getAdapter());

		shadowOf(manager).setActiveNetworkInfo(network);
		bus = start(OtobusActivity.class);
		assertEquals(string(R.string.toast_otobus2_title), toastTitle());
		// The download fills the list with ten lines in this order, which later tests use as row
		// positions.
		assertEquals("5 121 169 202 302 910 920 930 940 950", shown(bus));

		// Later visits read the store and download nothing.
		int toasts = ShadowToast.shownToastCount();
		bus = start(OtobusActivity.class);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(10, list(bus).getCount());

		search(bus, "12");
		assertEquals("121", shown(bus));
		search(bus, "Bornova");
		assertEquals("121 930", shown(bus));
		assertEquals("BOSTANLI - BORNOVA", text(row(bus, 0), R.id.HatAdi));
		// An empty query brings back all ten rows.
		search(bus, "");
		assertEquals(10, list(bus).getCount());

		// Refresh shows a start toast, then after settle a finished toast, and the screen finishes
		// and starts itself again with the new data.
		bus.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		assertEquals(string(R.string.toast_otobus_update_title), toastTitle());
		settle();
		assertEquals(string(R.string.toast_otobus_update2_title), toastTitle());
		assertTrue(bus.isFinishing());
		bus = follow(bus, OtobusActivity.class);
		assertEquals("5 121 169 202 302 910 920 930 940 950", shown(bus));

		offline();
		// Offline, refresh only shows a toast and the screen stays open.
		bus.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		assertEquals(string(R.string.toast_not_connected_title), toastTitle());
		assertFalse(bus.isFinishing());
	}

	@Test
	public void starButtonKeepsFavouritesFirstAcrossRefresh() {
		OtobusActivity bus = start(OtobusActivity.class);
		View row302 = row(bus, 4);
		assertEquals("302", text(row302, R.id.HatNo));
		assertEquals(R.drawable.ic_fav_1, icon(row302));
		row302.findViewById(R.id.btnOtobusFavori).performClick();
		assertEquals("HatNo : 302 favorilere eklendi.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_fav_2, icon(row302));
		row(bus, 7).findViewById(R.id.btnOtobusFavori).performClick(); // 930

		// After a refresh, favourites move to the top.
		bus.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		bus = follow(bus, OtobusActivity.class);
		assertEquals(10, list(bus).getCount());
		// substring(0, 7) takes the first two numbers, e.g. "302 930". The order among favourites
		// is not fixed, so both orders are accepted.
		String first = shown(bus).substring(0, 7);
		assertTrue(first, first.equals("302 930") || first.equals("930 302"));
		assertEquals(R.drawable.ic_fav_2, icon(row(bus, 0)));
		assertEquals(R.drawable.ic_fav_2, icon(row(bus, 1)));
		assertEquals(R.drawable.ic_fav_1, icon(row(bus, 2)));

		OtobusFavoriStore.addFavori(app(), "930"); // already a favourite: not stored twice
		assertEquals(10, OtobusHatStore.loadOtobusHatlar(app()).size());
		// Picks the row that holds 302 from the order seen above.
		View row302again = row(bus, first.startsWith("302") ? 0 : 1);
		row302again.findViewById(R.id.btnOtobusFavori).performClick();
		assertEquals("HatNo : 302 favorilerden kaldırıldı.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_fav_1, icon(row302again));
		// On a fresh start 930 is the only favourite and comes first, and row 1 shows a plain
		// star.
		bus = start(OtobusActivity.class);
		assertEquals("930", text(row(bus, 0), R.id.HatNo));
		assertEquals(R.drawable.ic_fav_1, icon(row(bus, 1)));
	}

	@Test
	public void tappedLineDownloadsItsTimesIntoTheTimetableTabs() {
		OtobusActivity bus = start(OtobusActivity.class);
		tap(list(bus), 0);
		OtobusSaatleriActivity times = follow(bus, OtobusSaatleriActivity.class);
		assertEquals("5 - NARLIDERE - KONAK", times.getTitle().toString());
		// The four tabs are general info, weekday, Saturday and Sunday, in that order.
		assertEquals(4, times.pagerAdapter.getCount());
		String[] titles = { string(R.string.tab_genelbilgi), string(R.string.tab_haftaici),
				string(R.string.tab_cumartesi), string(R.string.tab_pazar) };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], times.pagerAdapter.getPageTitle(i).toString());
		}

		View info = page(times, 0);
		assertEquals("Narlıdere - Balçova - Üçkuyular - Göztepe - Konak", text(info, R.id.txtGuzergah));
		assertEquals("NARLIDERE KONAK KONAK NARLIDERE", text(info, R.id.txtGidis1) + " " + text(info, R.id.txtGidis2)
				+ " " + text(info, R.id.txtDonus1) + " " + text(info, R.id.txtDonus2));
		int[] rows = { 52, 35, 26 };
		for (int i = 1; i <= 3; i++) {
			View day = page(times, i);
			assertEquals("NARLIDERE Kalkış", text(day, R.id.txtKalkis));
			assertEquals(rows[i - 1], list(day).getAdapter().getCount());
		}
		// A timetable row shows two times, "06:00" and "06:55" for the first weekday row.
		View weekday = list(page(times, 1)).getAdapter().getView(0, null, list(page(times, 1)));
		assertEquals("06:00", text(weekday, R.id.txtEczBolge));
		assertEquals("06:55", text(weekday, R.id.textView2));

		// Re-created (a rotation), the info and weekday tabs keep their line and day.
		OtobusSaatleriActivity turned = rotated(OtobusSaatleriActivity.class, lineIntent());
		assertEquals("Narlıdere - Balçova - Üçkuyular - Göztepe - Konak", text(page(turned, 0), R.id.txtGuzergah));
		assertEquals(52, list(page(turned, 1)).getAdapter().getCount());

		// A second download replaces the line's times instead of adding to them.
		tap(list(bus), 0);
		follow(bus, OtobusSaatleriActivity.class);
		// Weekday times are stored under day "1". After a second download the count is still 52,
		// not 104.
		assertEquals(52, OtobusSaatStore.loadOtobusSaatler(app(), "5", "1").size());

		offline();
		tap(list(bus), 0);
		assertEquals("5", shadowOf(bus).getNextStartedActivity().getStringExtra("hatno"));
		tap(list(bus), 1);
		assertNull(shadowOf(bus).getNextStartedActivity());
		assertEquals(string(R.string.toast_no_data_title), toastTitle());
	}

	@Test
	public void infoTabOpensTheRouteMapOfEachDirection() {
		OtobusSaatleriActivity times = start(OtobusSaatleriActivity.class, lineIntent());
		// The outbound button toasts and opens the map in the gidis direction.
		page(times, 0).findViewById(R.id.button_harita_gidis).performClick();
		assertEquals("Gidiş Yönü Güzergahı", ShadowToast.getTextOfLatestToast());
		GuzergahActivity map = follow(times, GuzergahActivity.class);
		assertEquals("NARLIDERE -> KONAK", ((TextView) map.findViewById(R.id.txtHaritaGuzergah)).getText().toString());
		List<Marker> stops = busStops(map);
		assertEquals(5, stops.size());
		assertEquals("Narlıdere", stops.get(0).getTitle());
		// A stop's snippet lists every line that serves it, one per line.
		assertEquals("Otobüs Durağı\n5 NARLIDERE - KONAK\n950 NARLIDERE - KONAK", stops.get(0).getSnippet());
		assertEquals("Konak", stops.get(4).getTitle());
		assertEquals(38.4189, stops.get(4).getPosition().latitude, 1e-9);
		// Camera fitted to the stops: the centre of 38.3893..38.4189 and 27.0003..27.1287.
		assertEquals(38.4041, map(map).getCameraPosition().target.latitude, 1e-9);
		assertEquals(27.0645, map(map).getCameraPosition().target.longitude, 1e-9);
		Polyline road = road(map);
		// The road has 17 points, from near the first stop to Konak at latitude 38.4189.
		assertEquals(17, road.getPoints().size());
		assertEquals(38.3934, road.getPoints().get(0).latitude, 1e-6);
		assertEquals(38.4189, road.getPoints().get(16).latitude, 1e-6);

		// The return button reverses the route: the first stop and the road's first point are now
		// Konak.
		page(times, 0).findViewById(R.id.button_harita_donus).performClick();
		map = follow(times, GuzergahActivity.class);
		assertEquals("KONAK -> NARLIDERE", ((TextView) map.findViewById(R.id.txtHaritaGuzergah)).getText().toString());
		assertEquals("Konak", busStops(map).get(0).getTitle());
		assertEquals(38.4189, road(map).getPoints().get(0).latitude, 1e-6);

		// Offline, the map still opens, with a no-connection toast, no stops and no red road.
		offline();
		page(times, 0).findViewById(R.id.button_harita_gidis).performClick();
		map = follow(times, GuzergahActivity.class);
		assertEquals("Bağlantı Yok", toastTitle());
		assertEquals(0, busStops(map).size());
		assertNull(road(map));
	}

	@Test
	public void nightBusesOpenTheirTimetables() {
		BaykusActivity owl = follow(clickHome(R.id.btn_baykus), BaykusActivity.class);
		ListView lines = (ListView) owl.findViewById(R.id.list_view_baykus);
		assertEquals(5, lines.getCount());
		for (int i = 0; i < 5; i++) {
			View row = lines.getAdapter().getView(i, null, lines);
			// Night lines are numbered 910 + 10 * i (910, 920, ... 950) and hide the favourite
			// star.
			assertEquals(String.valueOf(910 + 10 * i), text(row, R.id.HatNo));
			assertEquals(View.GONE, row.findViewById(R.id.btnOtobusFavori).getVisibility());
		}

		tap(lines, 2);
		OtobusSaatleriActivity times = follow(owl, OtobusSaatleriActivity.class);
		assertEquals("930 - BORNOVA - KONAK", times.getTitle().toString());
		assertEquals(9, list(page(times, 1)).getAdapter().getCount());
		assertEquals(5, list(page(times, 3)).getAdapter().getCount());
		// A second tap downloads again, and the stored weekday count stays 9.
		tap(lines, 2);
		// Clears the recorded start so that later checks see only later taps.
		shadowOf(owl).getNextStartedActivity();
		assertEquals(9, OtobusSaatStore.loadOtobusSaatler(app(), "930", "1").size());

		offline();
		tap(lines, 2);
		Intent stored = shadowOf(owl).getNextStartedActivity();
		assertEquals("930", stored.getStringExtra("hatno"));
		assertEquals("Bornova Meydan - Konak", stored.getStringExtra("guzergah"));
		tap(lines, 0);
		assertNull(shadowOf(owl).getNextStartedActivity());
		assertEquals(string(R.string.toast_no_data_title), toastTitle());
		assertFalse(owl.isFinishing());
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void filteredRowsKeepTheirOwnLine() {
		OtobusActivity bus = start(OtobusActivity.class);
		search(bus, "BORNOVA");
		assertEquals("121 930", shown(bus));
		// Position 1 of the filtered list is 930, but 121 in the full list, so the star and the
		// tap must act on the filtered row's own line.
		row(bus, 1).findViewById(R.id.btnOtobusFavori).performClick();
		assertEquals("930", OtobusFavoriStore.findFavori(app(), "930"));
		tap(list(bus), 1);
		assertEquals("930", shadowOf(bus).getNextStartedActivity().getStringExtra("hatno"));
		assertEquals(9, OtobusSaatStore.loadOtobusSaatler(app(), "930", "1").size());
		search(bus, "");
		assertEquals("5", text(row(bus, 0), R.id.HatNo));
		assertEquals(10, list(bus).getCount());
		// Redrawn and filtered rows show the star the store holds.
		assertEquals(R.drawable.ic_fav_2, icon(row(bus, 7)));
		search(bus, "BORNOVA");
		assertEquals(R.drawable.ic_fav_2, icon(row(bus, 1)));
	}

	@Test
	public void busLineRowsShowArrivalOnlyForApproachingBuses() {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(busRow("1", "5", "NARLIDERE - KONAK"));
		// With timeDiff and stopDiff the row shows "5dk - 3 drk", and without them the Sure field
		// is empty.
		rows.get(0).put("timeDiff", "5");
		rows.get(0).put("stopDiff", "3");
		rows.add(busRow("2", "169", "KARŞIYAKA - KONAK"));
		ListView list = new ListView(app());
		BusLineAdapter adapter = new BusLineAdapter(app(), rows);
		View approaching = adapter.getView(0, null, list);
		assertEquals("5", text(approaching, R.id.HatNo));
		assertEquals("5dk - 3 drk", text(approaching, R.id.Sure));
		View route = adapter.getView(1, null, list);
		assertEquals("KARŞIYAKA - KONAK", text(route, R.id.HatAdi));
		assertEquals("", text(route, R.id.Sure));
	}

	@Test
	public void failedTimetableDownloadsToastAndCloseTheScreen() {
		OtobusHatStore.importOtobusHatlar(app(), XmlParser.parse(
				"<results><hat><N>777</N><A>YOK - YOK</A><K>YOK</K><V>YOK</V><G>Yok</G></hat></results>"));
		OtobusActivity bus = start(OtobusActivity.class);
		tap(list(bus), 0);
		assertEquals(string(R.string.toast_otobus_saat_fail_title), toastTitle());
		// The progress dialog is dismissed on failure too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(bus).getNextStartedActivity());
		assertTrue(bus.isFinishing());

		// The stub answers every night line, so after a real tap (which raises the progress dialog
		// and stores 910's times) the screen's task for 910 is handed the address of an unknown
		// line: the error reply must close the screen and keep 910's stored times.
		BaykusActivity owl = start(BaykusActivity.class);
		tap((ListView) owl.findViewById(R.id.list_view_baykus), 0);
		shadowOf(owl).getNextStartedActivity();
		owl.new BusTimetableTask("910", "GAZİEMİR - KONAK", "GAZİEMİR", "KONAK", "Sosyal Konutlar - Konak")
				.execute("http://www.transit-app.example/Service.aspx?arac=otobus&tip=saatler&hatNo=777");
		settle();
		assertEquals(string(R.string.toast_otobus_saat_fail_title), toastTitle());
		assertNull(shadowOf(owl).getNextStartedActivity());
		assertTrue(owl.isFinishing());
		// 910's five weekday times from the earlier tap are kept.
		assertEquals(5, OtobusSaatStore.loadOtobusSaatler(app(), "910", "1").size());

		// The lines download that fills an empty store: a rejected request closes the list.
		OtobusActivity lines = start(OtobusActivity.class);
		lines.new LoadLinesTask().execute("http://www.transit-data.example/Service.aspx?arac=otobus&tip=yok");
		settle();
		assertEquals(string(R.string.toast_otobus_fail_title), toastTitle());
		assertTrue(lines.isFinishing());
	}

	@Test
	public void routeMapOfALineWithoutRouteFilesWarns() {
		Intent intent = lineIntent();
		intent.putExtra("type", "otobus");
		intent.putExtra("hatno", "1");
		intent.putExtra("yon", "gidis");
		GuzergahActivity map = start(GuzergahActivity.class, intent);
		assertEquals("Veriler alınırken bir hata oluştu.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, busStops(map).size());
		// Unlike the offline case, a road polyline is drawn here, but it has no points.
		assertEquals(0, road(map).getPoints().size());
		assertFalse(map.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static HashMap<String, String> busRow(String type, String number, String name) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("type", type);
		row.put("hatno", number);
		row.put("hatadi", name);
		return row;
	}

	private static Intent lineIntent() {
		Intent intent = new Intent();
		intent.putExtra("hatno", "5");
		intent.putExtra("hatadi", "NARLIDERE - KONAK");
		intent.putExtra("kalkis", "NARLIDERE");
		intent.putExtra("varis", "KONAK");
		intent.putExtra("guzergah", "Narlıdere - Balçova - Üçkuyular - Göztepe - Konak");
		return intent;
	}

	/**
	 * The Activity overload finds the line list, and the View overload below finds a timetable
	 * page's list.
	 */
	private static ListView list(Activity bus) {
		return (ListView) bus.findViewById(R.id.list_view);
	}

	private static ListView list(View page) {
		return (ListView) page.findViewById(R.id.listSaatler);
	}

	private static View row(Activity bus, int position) {
		ListView list = list(bus);
		// getView with a null convertView builds a new row from the adapter's current data, not
		// the row on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private void tap(ListView list, int position) {
		// The position is also passed as the row id, and settle runs what the click's task posts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The line numbers the list shows, in order. */
	private static String shown(Activity bus) {
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < list(bus).getCount(); i++) {
			// Joins the numbers with single spaces, e.g. "5 121 169".
			numbers.append(i == 0 ? "" : " ").append(text(row(bus, i), R.id.HatNo));
		}
		return numbers.toString();
	}

	private static int icon(View row) {
		// getCreatedFromResId tells which drawable resource the star's background was made from.
		return shadowOf(row.findViewById(R.id.btnOtobusFavori).getBackground()).getCreatedFromResId();
	}

	/** Types into the search box and waits for the adapter's filter thread to publish. */
	private void search(Activity bus, String text) {
		((EditText) bus.findViewById(R.id.inputSearch)).setText(text);
		// Filtering runs on a thread named "Filter". Idling its looper publishes the result to the
		// main looper, and settle() then applies it.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("Filter") && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		settle();
	}

	/** The view of pager page i, once the pager has laid it out. */
	private static View page(FragmentActivity screen, int i) {
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager's pages are found by the tag "android:switcher:<pager id>:<position>". A page
		// that was never created gives null here.
		Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		return page.getView();
	}

	private static GoogleMap map(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.haritaGuzergah)).getMap();
	}

	private static List<Marker> busStops(GuzergahActivity screen) {
		List<Marker> stops = new ArrayList<Marker>();
		for (Marker marker : map(screen).getMarkers()) {
			// Stop markers are the ones whose snippet starts with "Otobüs Durağı", and markers
			// without a snippet are skipped.
			if (marker.getSnippet() != null && marker.getSnippet().startsWith("Otobüs Durağı")) {
				stops.add(marker);
			}
		}
		return stops;
	}

	/** The red line, or null when none was drawn. */
	private static Polyline road(GuzergahActivity screen) {
		for (Polyline line : map(screen).getPolylines()) {
			// The first red polyline is taken as the road.
			if (line.getColor() == Color.RED) {
				return line;
			}
		}
		return null;
	}
}
