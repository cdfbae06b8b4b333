/*
 * Robolectric tests that open the phone list, airport and bus terminal screens and check their
 * list rows and the intents their buttons and rows start. The terminal company and distance
 * screens follow one sequence: the first open shows an info toast, a search filters the list, a
 * tap opens a details dialog, and a menu refresh stores the list again and restarts the screen.
 * Each of those tests then reopens the screen to check that the stored list is shown, and the
 * distance test does this offline. The helpers build rows with getView(position, null, list), so
 * every check reads a freshly inflated row rather than a recycled one.
 */
package syrivio.izmir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Phone numbers, airport, bus terminal. */
public class TerminalJobsTest extends AppTestCase {

	@Test
	public void phoneRowOpensTheDiallerWithItsNumber() {
		TelefonActivity phones = follow(clickHome(R.id.btn_telefon), TelefonActivity.class);
		ListView list = (ListView) phones.findViewById(R.id.list_view_telefon);
		assertEquals(17, list.getAdapter().getCount());
		assertEquals("ACİL", text(list.getAdapter().getView(1, null, list), R.id.teladi));
		assertEquals("112", text(list.getAdapter().getView(1, null, list), R.id.telno));
		// Row 5 must hold 155. ACTION_DIAL with a tel: URI only opens the dialler, so no call
		// permission is involved.
		tap(list, 5);
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:155", dial.getDataString());
	}

	@Test
	public void airportScreenListsLinesAndOpensItsScreens() {
		HavaalaniActivity airport = follow(clickHome(R.id.btn_havaalani), HavaalaniActivity.class);
		ListAdapter lines = ((ListView) airport.findViewById(R.id.listView1)).getAdapter();
		assertEquals(3, lines.getCount());
		assertEquals("202 - CUMHURİYET MEYDANI - HAVAALANI", lines.getItem(1));

		airport.findViewById(R.id.btn_havaalani_otobus).performClick();
		// Each getNextStartedActivity call takes one intent off the shadow's queue, so every check
		// reads only the intent started by the click just before it.
		assertEquals(OtobusActivity.class.getName(), shadowOf(airport).getNextStartedActivity().getComponent().getClassName());
		airport.findViewById(R.id.btn_havaalani_izban).performClick();
		assertEquals(IzbanActivity.class.getName(), shadowOf(airport).getNextStartedActivity().getComponent().getClassName());
		airport.findViewById(R.id.btnMetroHarita).performClick();
		Intent map = shadowOf(airport).getNextStartedActivity();
		assertEquals(GuzergahActivity.class.getName(), map.getComponent().getClassName());
		// Both the airport screen and the terminal screen open GuzergahActivity; only this extra
		// tells them apart, "havaalani" here and "otogar" in the terminal test.
		assertEquals("havaalani", map.getStringExtra("type"));

		airport.findViewById(R.id.btn_havaalani_havas).performClick();
		HavaalaniHavasActivity havas = follow(airport, HavaalaniHavasActivity.class);
		// The Havaş text has no view id, so the check walks from the content frame: its first
		// child is a container whose first child is the text.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) havas.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("Havaş servisleri"));

		airport.findViewById(R.id.btn_havaalani_firmalar).performClick();
		HavaalaniFirmalarActivity airlines = follow(airport, HavaalaniFirmalarActivity.class);
		ListView list = (ListView) airlines.findViewById(R.id.listHaFirma);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Anadolu Jet", text(list.getAdapter().getView(1, null, list), R.id.txtHaFirma1));
		assertEquals("444 2 538", text(list.getAdapter().getView(1, null, list), R.id.txtHaFirma2));
		// Row 4's second field holds an office name and a number split by a newline, so the row
		// must keep the line break.
		assertEquals("Havalimanı Pegasus Satış Ofisi GAZİEMİR\n274 62 31", text(list.getAdapter().getView(4, null, list), R.id.txtHaFirma2));
	}

	@Test
	public void terminalCompaniesDownloadFilterShowAndRefresh() {
		OtogarActivity terminal = follow(clickHome(R.id.btn_otogar), OtogarActivity.class);
		ListAdapter lines = ((ListView) terminal.findViewById(R.id.listView1)).getAdapter();
		assertEquals(7, lines.getCount());
		assertEquals("54 - OTOGAR - KONAK", lines.getItem(0));
		terminal.findViewById(R.id.btnMetroHarita).performClick();
		assertEquals("otogar", shadowOf(terminal).getNextStartedActivity().getStringExtra("type"));

		terminal.findViewById(R.id.btnFirmalar).performClick();
		OtogarFirmalarActivity companies = follow(terminal, OtogarFirmalarActivity.class);
		assertEquals(string(R.string.toast_info2_title), toastTitle());
		ListView list = (ListView) companies.findViewById(R.id.list_view);
		assertEquals(5, list.getAdapter().getCount());
		// The search must narrow the 5 rows to 1, so the tap at position 0 hits the filtered
		// adapter's first row, not the full list's.
		filter(companies, "Varan");
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		// getLatestDialog returns the dialog shown most recently, which here is the one opened by
		// the tap.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Varan", shadowOf(dialog).getTitle().toString());
		assertEquals("Telefon 1 : 0232 472 00 41\nTelefon 2 : 0232 472 00 42\nWeb Adresi : www.varan.com.tr",
				shadowOf(dialog).getMessage().toString());

		refresh(companies, OtogarFirmalarActivity.class);
		// The store must hold all 5 companies after the refresh, even though the screen was
		// showing only the filtered row.
		assertEquals(5, BusStationCompanyStore.loadAll(app()).size());
		// A stored list opens without a download.
		OtogarFirmalarActivity again = start(OtogarFirmalarActivity.class);
		assertEquals(5, ((ListView) again.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void terminalDistancesDownloadFilterShowAndRefresh() {
		OtogarActivity terminal = start(OtogarActivity.class);
		terminal.findViewById(R.id.btnKacKm).performClick();
		OtogarKacKmActivity distances = follow(terminal, OtogarKacKmActivity.class);
		assertEquals(string(R.string.toast_info2_title), toastTitle());
		ListView list = (ListView) distances.findViewById(R.id.list_view);
		assertEquals(9, list.getAdapter().getCount());
		filter(distances, "MAN");
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("İZMİR - MANİSA", shadowOf(dialog).getTitle().toString());
		// The distance dialog's message puts the distance and the fare on separate labelled lines.
		assertEquals("Uzaklık : 37 km\nFiyat : 55 TL", shadowOf(dialog).getMessage().toString());

		refresh(distances, OtogarKacKmActivity.class);
		assertEquals(9, BusStationDistanceStore.loadAll(app()).size());
		// With offline() in effect, the 9 rows can only come from the stored list.
		offline();
		OtogarKacKmActivity stored = start(OtogarKacKmActivity.class);
		assertEquals(9, ((ListView) stored.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	/** Menu refresh: the list is downloaded again, replaces the stored one and the screen reopens. */
	private void refresh(Activity screen, Class<?> again) {
		// Calling onOptionsItemSelected directly with a RoboMenuItem skips inflating and opening
		// the options menu.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		settle();
		assertEquals(string(R.string.toast_info_update2_title), toastTitle());
		// A refresh finishes the screen and starts the same class again, so both the finishing
		// flag and the next started intent are checked.
		assertTrue(screen.isFinishing());
		assertEquals(again.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Types into the search box and waits for the list filter, which runs on its own thread. */
	private void filter(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.inputSearch)).setText(text);
		// The search filter works on a thread with its own Looper, so every looper except the main
		// one is idled to run the queued filtering before settle().
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper())
				shadowOf(looper).idle();
		settle();
	}

	private static void tap(ListView list, int position) {
		// performItemClick needs a row view, a position and an id. The row is built through
		// getView and the id comes from the adapter, as they would for a real tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static String text(View parent, int id) {
		// findViewById returns null when parent has no view with this id, so a wrong id fails here
		// with a NullPointerException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
