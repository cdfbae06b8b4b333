/*
 * Drives the ferry, metro and İzban screens through Robolectric, then checks what they show and
 * what the local stores keep. A test clicks a home button or starts a picker, and `search` sets
 * both spinners and presses the query button. `follow` then picks up the activity that was
 * started, and `page` opens one day tab of its pager. Network state is switched between tests with
 * `online` and `offline`, so each download either runs or falls back to the stored rows. Several
 * assertions read `FerryRouteStore`, `FerryScheduleStore`, `MetroSaatStore` and `IzbanDb`
 * directly, to prove that a download replaced rows rather than added to them.
 */
package syrivio.izmir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Ferry, metro, İzban. */
public class RailFerryJobsTest extends AppTestCase {

	@Test
	public void ferryPairShowsFourDayTabsWithTheirRoutes() {
		VapurActivity picker = follow(clickHome(R.id.btn_vapur), VapurActivity.class);
		// Spinner position 0 is the unselected prompt (see `assertChecks`), so positions 1 and 2
		// are stop ids "1" and "2", the pair the title names.
		search(picker, 1, 2, R.id.btnVapurHatGetir);
		VapurSaatleriActivity times = follow(picker, VapurSaatleriActivity.class);
		assertEquals("Konak - Karşıyaka", times.getTitle().toString());
		ViewPager pager = (ViewPager) times.findViewById(R.id.pager);
		// One tab per day type, whether or not that day has any sailing; the holiday tab below is
		// built and shows only the empty message.
		assertEquals(4, pager.getAdapter().getCount());
		String[] tabs = { "Hafta İçi", "Cumartesi", "Pazar", "Özel Gün" };
		for (int i = 0; i < 4; i++)
			assertEquals(tabs[i], pager.getAdapter().getPageTitle(i).toString());

		// Weekday: two routes, the first with the full header, each with its own times.
		View page = page(times, 0);
		// The first route's header text begins with the departure stop; the full header is
		// compared on the Saturday tab.
		assertTrue(text(page, R.id.txtKalkis).startsWith("Konak"));
		assertEquals("Konak - Karşıyaka", text(page, R.id.txtGuzergah));
		assertEquals("Üçkuyular - Göztepe - Konak - Karşıyaka", text(page, R.id.txtGuzergah2));
		// Arguments: 17 rows, first row departing 07:00 and arriving 07:20.
		assertTimes(page, R.id.listSaatler, 17, "07:00", "07:20");
		// The second weekday route has a separate list with its own 8 times, so routes are not
		// merged on this tab.
		assertTimes(page, R.id.listSaatler2, 8, "07:40", "08:00");

		// Saturday: one route; its empty notes are hidden.
		page = page(times, 1);
		assertEquals("Konak Kalkış", text(page, R.id.txtKalkis));
		assertEquals("Karşıyaka Varış", text(page, R.id.txtVaris));
		assertEquals("Konak - Karşıyaka", text(page, R.id.txtGuzergah));
		// An empty note must be GONE, not just blank, so it takes no space in the layout.
		assertEquals(View.GONE, page.findViewById(R.id.txtAciklama1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.txtAciklama2).getVisibility());
		assertTimes(page, R.id.listSaatler, 17, "07:00", "07:20");

		// Sunday: three routes, one label each above one list of all their times, by departure.
		page = page(times, 2);
		// The route labels are the first three children of the list's parent, one `TextView` per
		// route placed before the single list.
		ViewGroup root = (ViewGroup) page.findViewById(R.id.listSaatler).getParent();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			labels.add(((TextView) root.getChildAt(i)).getText().toString());
		// Only membership is checked, so the order of the labels may change without failing.
		assertTrue(labels.contains("Konak - Karşıyaka"));
		assertTrue(labels.contains("Üçkuyular - Göztepe - Konak - Karşıyaka"));
		assertTrue(labels.contains("Konak - Karşıyaka - Bostanlı"));
		// 27 rows are the times of all three Sunday routes shown together in one list.
		assertTimes(page, R.id.listSaatler, 27, "08:00", "08:20");
		ListView sunday = (ListView) page.findViewById(R.id.listSaatler);
		// Adjacent rows are compared as strings, which matches clock order because times are
		// zero-padded, for example "08:00" before "08:20".
		for (int i = 1; i < sunday.getAdapter().getCount(); i++)
			assertTrue(text(sunday.getAdapter().getView(i - 1, null, sunday), R.id.txtEczBolge)
					.compareTo(text(sunday.getAdapter().getView(i, null, sunday), R.id.txtEczBolge)) <= 0);

		// Holiday: no route.
		page = page(times, 3);
		// `startsWith` leaves the rest of the empty message free to change.
		assertTrue(text(page, R.id.txtVapurFragmentEmpty).startsWith("Kriterlere uygun sefer bulunamamıştır"));

		// Re-created (a rotation), the weekday tab keeps its stops and day.
		page = page(rotated(VapurSaatleriActivity.class, times.getIntent()), 0);
		assertEquals("Üçkuyular - Göztepe - Konak - Karşıyaka", text(page, R.id.txtGuzergah2));
		assertTimes(page, R.id.listSaatler, 17, "07:00", "07:20");
	}

	/**
	 * Covers input checks, offline fallback, a service error, the map button and a download that
	 * finishes after the picker is destroyed.
	 */
	@Test
	public void ferryPickerChecksOfflineStoreFailureAndMap() {
		VapurActivity picker = start(VapurActivity.class);
		assertChecks(picker, R.id.btnVapurHatGetir, 1);
		// The picker's stop names are the names the timetable shows for the same ids.
		Spinner departure = (Spinner) picker.findViewById(R.id.spinnerKalkis);
		// Spinner positions 1 to 8 must give the same names `DistrictNames` returns for ids "1" to
		// "8".
		for (int i = 1; i <= 8; i++)
			assertEquals(departure.getAdapter().getItem(i).toString(), DistrictNames.getDistrictName("" + i));
		// An id past that range maps to an empty string, not null.
		assertEquals("", DistrictNames.getDistrictName("9"));

		picker.findViewById(R.id.btn_map).performClick();
		// The map screen learns which network to draw from the "type" extra.
		assertEquals("vapur", shadowOf(picker).getNextStartedActivity().getStringExtra("type"));

		// Offline with nothing stored yet for 1→2, the search gives the no-data toast and opens
		// nothing.
		offline();
		search(picker, 1, 2, R.id.btnVapurHatGetir);
		assertEquals(string(R.string.toast_no_data_title), toastTitle());
		assertNull(shadowOf(picker).getNextStartedActivity());
		online();
		search(picker, 1, 2, R.id.btnVapurHatGetir);
		// Drains the intent from the online download so the next check sees only what the offline
		// search starts.
		shadowOf(picker).getNextStartedActivity();
		offline();
		// Offline again, the pair downloaded just before now opens its timetable from the store.
		search(picker, 1, 2, R.id.btnVapurHatGetir);
		Intent stored = shadowOf(picker).getNextStartedActivity();
		assertEquals(VapurSaatleriActivity.class.getName(), stored.getComponent().getClassName());
		// The stored-path intent still carries the arrival id as a string extra.
		assertEquals("2", stored.getStringExtra("varisid"));

		// Pasaport → Konak has no ferry: the service answers with an error.
		online();
		// Position 4 to position 1 is a pair the service has no route for.
		search(picker, 4, 1, R.id.btnVapurHatGetir);
		assertEquals(string(R.string.toast_vapur_fail_title), toastTitle());
		// After a service error the picker closes itself besides showing the toast.
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getNextStartedActivity());

		// Leaving while the download runs takes its dialog along; the late result still opens the times.
		List<Runnable> downloads = new ArrayList<Runnable>();
		// Queues the `AsyncTask` body instead of running it, so the download can be held until the
		// activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		ActivityController<VapurActivity> leaving = Robolectric.buildActivity(VapurActivity.class).setup();
		search(leaving.get(), 1, 2, R.id.btnVapurHatGetir);
		// Destroying the activity must dismiss the progress dialog; a dialog still showing here
		// would outlive its window.
		leaving.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Runs the held download after destroy; `settle` then lets its result reach the main
		// thread.
		downloads.get(0).run();
		settle();
		// The late result still starts the timetable from the destroyed picker.
		assertEquals(VapurSaatleriActivity.class.getName(), shadowOf(leaving.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Downloading one pair must replace that pair's routes and times and leave other pairs alone.
	 */
	@Test
	public void ferryDownloadReplacesOnlyThatPairAndItsTimes() {
		VapurActivity picker = start(VapurActivity.class);
		// The reverse pair is downloaded first so that its survival can be checked at the end.
		search(picker, 2, 1, R.id.btnVapurHatGetir);
		search(picker, 1, 2, R.id.btnVapurHatGetir);
		// `loadByStops` returns every route of the pair across all day types: 6 here.
		ArrayList<HashMap<String, String>> first = FerryRouteStore.loadByStops(app(), "1", "2");
		assertEquals(6, first.size());
		// A second download of the same pair; the count stays 6, so rows are replaced, not
		// appended.
		search(picker, 1, 2, R.id.btnVapurHatGetir);

		ArrayList<HashMap<String, String>> routes = FerryRouteStore.loadByStops(app(), "1", "2");
		assertEquals(6, routes.size());
		// No time is left under any route id from before the replacement, so the old times were
		// removed.
		for (HashMap<String, String> old : first)
			assertEquals(0, FerryScheduleStore.loadByRouteId(app(), old.get("hatid")).size());
		HashMap<String, String> sunday = null;
		// Day code "3" selects the routes the test treats as Sunday; the Bostanlı route is found
		// by its text.
		for (HashMap<String, String> route : FerryRouteStore.loadByStopsAndDay(app(), "1", "2", "3"))
			if (route.get("guzergah").equals("Konak - Karşıyaka - Bostanlı"))
				sunday = route;
		assertEquals("Yalnız pazar günleri", sunday.get("aciklama1"));
		assertEquals("Bostanlı'ya devam eder", sunday.get("aciklama2"));
		ArrayList<HashMap<String, String>> sundayTimes = FerryScheduleStore.loadByRouteId(app(), sunday.get("hatid"));
		// That route keeps its own four sailings, the first 11:30 to 11:50.
		assertEquals(4, sundayTimes.size());
		assertEquals("11:30", sundayTimes.get(0).get("kalkis"));
		assertEquals("11:50", sundayTimes.get(0).get("varis"));

		// An indented reply with the route's fields in another order imports the same way.
		FerryRouteStore.importDocument(app(), XmlParser.parse("<results>\n <hat>\n  <Saatler>\n   <Sefer><K>09:00</K><V>09:20</V></Sefer>\n  </Saatler>\n"
				+ "  <DurakKalkis>5</DurakKalkis>\n  <DurakVaris>6</DurakVaris>\n  <Gun>1</Gun>\n </hat>\n</results>"));
		String indented = FerryRouteStore.loadByStopsAndDay(app(), "5", "6", "1").get(0).get("hatid");
		// `<V>` in a `Sefer` is stored as the "varis" time.
		assertEquals("09:20", FerryScheduleStore.loadByRouteId(app(), indented).get(0).get("varis"));

		// The other direction is kept, with its times.
		ArrayList<HashMap<String, String>> back = FerryRouteStore.loadByStops(app(), "2", "1");
		assertEquals(6, back.size());
		for (HashMap<String, String> route : back)
			assertTrue(FerryScheduleStore.loadByRouteId(app(), route.get("hatid")).size() > 0);
	}

	/**
	 * The first metro click downloads before opening; later clicks read the store.
	 */
	@Test
	public void metroFirstUseDownloadsThenReadsTheStore() {
		MainActivity main = clickHome(R.id.btn_metro);
		// One toast when the download starts, a second after `settle` once it has finished.
		assertEquals(string(R.string.toast_metro_title), toastTitle());
		settle();
		assertEquals(string(R.string.toast_metro2_title), toastTitle());
		MetroActivity metro = follow(main, MetroActivity.class);

		ViewPager pager = (ViewPager) metro.findViewById(R.id.pager);
		String[] tabs = { "Genel Bilgi", "Hafta İçi", "Cumartesi", "Pazar" };
		for (int i = 0; i < 4; i++)
			assertEquals(tabs[i], pager.getAdapter().getPageTitle(i).toString());
		View info = page(metro, 0);
		ListView stops = (ListView) info.findViewById(R.id.listMetroDuraklar);
		ListAdapter adapter = stops.getAdapter();
		assertEquals(17, adapter.getCount());
		for (int i = 0; i < 17; i++) {
			View row = adapter.getView(i, null, stops);
			// The first stop uses the start icon, the last (index 16) the end icon, all others the
			// middle icon.
			int icon = i == 0 ? R.drawable.stops_start : i == 16 ? R.drawable.stops_end : R.drawable.stops_middle;
			// `getCreatedFromResId` tells which drawable resource the image was loaded from.
			assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.imgMetroDurak)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("Evka 3", text(adapter.getView(0, null, stops), R.id.txtMetroDurak));
		assertEquals("Fahrettin Altay", text(adapter.getView(16, null, stops), R.id.txtMetroDurak));
		info.findViewById(R.id.btnMetroHarita).performClick();
		assertEquals("metro", shadowOf(metro).getNextStartedActivity().getStringExtra("type"));

		// Metro rows hold an hour range and an interval; tabs 1 to 3 are weekday, Saturday and
		// Sunday.
		assertTimes(page(metro, 1), R.id.listSaatler, 5, "06:00 - 07:00", "10 dk");
		assertTimes(page(metro, 2), R.id.listSaatler, 3, "06:00 - 10:00", "8 dk");
		assertTimes(page(metro, 3), R.id.listSaatler, 3, "06:00 - 12:00", "12 dk");
		// Re-created (a rotation), the weekday tab keeps its day.
		assertTimes(page(rotated(MetroActivity.class, null), 1), R.id.listSaatler, 5, "06:00 - 07:00", "10 dk");

		// Later uses open the screen from the store, downloading nothing.
		main.findViewById(R.id.btn_metro).performClick();
		assertEquals(MetroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		settle();
		// The store still has the same 5 rows under key "1" that the weekday tab showed.
		assertEquals(5, MetroSaatStore.loadMetroSaatler(app(), "1").size());
	}

	/**
	 * Offline on first use, nothing is downloaded and no screen opens; a refresh downloads again
	 * and restarts the screen.
	 */
	@Test
	public void metroRefreshReplacesTheTimesAndOfflineFirstUseDownloadsNothing() {
		MainActivity main = start(MainActivity.class);
		offline();
		main.findViewById(R.id.btn_metro).performClick();
		settle();
		assertEquals(string(R.string.toast_not_connected_title), toastTitle());
		assertNull(shadowOf(main).getNextStartedActivity());
		online();
		main.findViewById(R.id.btn_metro).performClick();
		settle();

		MetroActivity metro = follow(main, MetroActivity.class);
		// The refresh menu item is called directly, without inflating a menu.
		metro.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		assertEquals(string(R.string.toast_metro_update2_title), toastTitle());
		assertEquals(5, MetroSaatStore.loadMetroSaatler(app(), "1").size());
		// After the refresh, key "7" holds 3 rows, matching the Saturday count seen in the first
		// metro test.
		assertEquals(3, MetroSaatStore.loadMetroSaatler(app(), "7").size());
		// Refresh ends with the screen finishing and starting a new metro activity.
		assertTrue(metro.isFinishing());
		assertEquals(MetroActivity.class.getName(), shadowOf(metro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void izbanPairShowsItsTimes() {
		IzbanActivity picker = follow(clickHome(R.id.btn_izban), IzbanActivity.class);
		// Stations are found by name, so the test does not depend on where they sit in the
		// spinner.
		search(picker, indexOfStation(picker, "Salhane"), indexOfStation(picker, "Aliağa"), R.id.btnIzbanHatGetir);
		IzbanSaatleriActivity times = follow(picker, IzbanSaatleriActivity.class);
		assertEquals("Salhane Kalkış", ((TextView) times.findViewById(R.id.txtKalkis)).getText().toString());
		assertEquals("Aliağa Varış", ((TextView) times.findViewById(R.id.txtVaris)).getText().toString());
		// The list is looked up from the content root because this timetable screen has no pager.
		assertTimes(times.findViewById(android.R.id.content), R.id.listSaatler, 36, "06:11", "07:20");
	}

	@Test
	public void izbanPickerChecksOfflineStationsAndMap() {
		IzbanActivity picker = start(IzbanActivity.class);
		// Position 10 is any valid station used for the three input checks.
		assertChecks(picker, R.id.btnIzbanHatGetir, 10);

		int mavisehir = indexOfStation(picker, "Mavişehir"), salhane = indexOfStation(picker, "Salhane");
		offline();
		search(picker, mavisehir, salhane, R.id.btnIzbanHatGetir);
		assertEquals(string(R.string.toast_no_data_title), toastTitle());
		assertNull(shadowOf(picker).getNextStartedActivity());
		online();
		search(picker, mavisehir, salhane, R.id.btnIzbanHatGetir);
		search(picker, salhane, mavisehir, R.id.btnIzbanHatGetir);
		// Both directions are downloaded, then the first again, to show that a repeat replaces
		// rows instead of adding 36 more.
		search(picker, mavisehir, salhane, R.id.btnIzbanHatGetir);
		// Each direction keeps its own 36 trains; downloading again replaces them.
		ArrayList<HashMap<String, String>> south = IzbanDb.loadSchedules(app(), "10", "20");
		ArrayList<HashMap<String, String>> north = IzbanDb.loadSchedules(app(), "20", "10");
		assertEquals(36, south.size());
		assertEquals(36, north.size());
		assertEquals("06:18", south.get(0).get("kalkis"));
		assertEquals("06:39", south.get(0).get("varis"));
		assertEquals("06:11", north.get(0).get("kalkis"));
		assertEquals("06:32", north.get(0).get("varis"));
		// Cleared so that `follow` picks up only the start made by the offline search.
		shadowOf(picker).clearNextStartedActivities();
		offline();
		search(picker, salhane, mavisehir, R.id.btnIzbanHatGetir);
		IzbanSaatleriActivity stored = follow(picker, IzbanSaatleriActivity.class);
		assertTimes(stored.findViewById(android.R.id.content), R.id.listSaatler, 36, "06:11", "06:32");

		picker.findViewById(R.id.btn_map).performClick();
		assertEquals("izban", shadowOf(picker).getNextStartedActivity().getStringExtra("type"));
		picker.findViewById(R.id.btnIzbanDuraklarGoster).performClick();
		IzbanDuraklarActivity stations = follow(picker, IzbanDuraklarActivity.class);
		ListView list = (ListView) stations.findViewById(R.id.listIzbanDuraklar);
		Spinner spinner = (Spinner) picker.findViewById(R.id.spinnerKalkis);
		// The station list has no prompt row, so its item i is spinner item i + 1.
		assertEquals(32, list.getAdapter().getCount());
		for (int i = 0; i < 32; i++)
			assertEquals(spinner.getAdapter().getItem(i + 1).toString(), list.getAdapter().getItem(i));
	}

	/** The three checks of a stop picker, each showing its own message once and opening nothing. */
	private void assertChecks(Activity picker, int button, int stop) {
		// Counting toasts before and after shows each bad input gave exactly one toast, not just
		// the right last one.
		int toasts = ShadowToast.shownToastCount();
		// Position 0 in either spinner means nothing selected, so this checks the missing
		// departure first.
		search(picker, 0, 0, button);
		assertEquals("Lütfen Kalkış Noktası seçiniz.", ShadowToast.getTextOfLatestToast());
		search(picker, stop, 0, button);
		assertEquals("Lütfen Varış Noktası seçiniz.", ShadowToast.getTextOfLatestToast());
		search(picker, stop, stop, button);
		assertEquals("Lütfen Kalkış ve Varış Noktalarını farklı seçiniz.", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 3, ShadowToast.shownToastCount());
		assertNull(shadowOf(picker).getNextStartedActivity());
		// Bad input must leave the picker open, unlike a service error.
		assertFalse(picker.isFinishing());
	}

	private void search(Activity picker, int departure, int arrival, int button) {
		((Spinner) picker.findViewById(R.id.spinnerKalkis)).setSelection(departure);
		((Spinner) picker.findViewById(R.id.spinnerVaris)).setSelection(arrival);
		// Lets the spinners' selection callbacks run before the click reads them.
		settle();
		picker.findViewById(button).performClick();
		// Lets the download, dialog and any started activity finish before the caller checks them.
		settle();
	}

	private int indexOfStation(Activity picker, String name) {
		Spinner spinner = (Spinner) picker.findViewById(R.id.spinnerKalkis);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (spinner.getAdapter().getItem(i).toString().equals(name))
				return i;
		// Fails the test, with the name, when no spinner item matches.
		throw new AssertionError(name);
	}

	/** The view of pager page i, once the pager has shown it. */
	private View page(FragmentActivity activity, int i) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(i);
		settle();
		// `FragmentPagerAdapter` tags each page "android:switcher:<pager id>:<position>"; the
		// fragment exists only after the pager has shown it, hence `setCurrentItem` and `settle`
		// first.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	private void online() {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the shadow report a connected Wi-Fi network as the active one.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A list of saat_item rows: its size and the first row's two texts. */
	private static void assertTimes(View parent, int listId, int count, String first, String second) {
		ListView list = (ListView) parent.findViewById(listId);
		assertEquals(count, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// In a saat_item row, `txtEczBolge` holds the first value (departure or hour range) and
		// `textView2` the second (arrival or interval).
		assertEquals(first, text(row, R.id.txtEczBolge));
		assertEquals(second, text(row, R.id.textView2));
	}
}
