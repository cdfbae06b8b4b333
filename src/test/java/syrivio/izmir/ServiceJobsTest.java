/*
 * Tests the stop query, duty pharmacies, card balance, about and intro screens, and the XML
 * parsing they rest on. Each test starts or follows an activity, types or clicks, then reads list
 * rows by asking the adapter for views, so rows that are off screen are seen too. Answers come
 * from outside services, so checks that depend on the clock or on server state use ranges or
 * loops. `pharmacyPage` fetches the pharmacy page itself, so the screen can be compared with the
 * source it parsed.
 */
package syrivio.izmir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

/** Stop query, pharmacies, Kentkart balance, about, intro, and the rules under them. */
public class ServiceJobsTest extends AppTestCase {

	@Test
	public void stopQueryListsApproachingBusesThenTheStopsRoutes() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_durak);
		DurakActivity durak = follow(main, DurakActivity.class);
		// `queryStop` types the number, presses query and returns the result screen it started.
		DurakSonucActivity result = queryStop(durak, "10001");

		assertEquals("10001", text(result, R.id.lblDurakNo));
		assertEquals("Konak", text(result, R.id.lblDurakAdi));
		// The message panel is hidden when the stop was found.
		assertEquals(View.GONE, result.findViewById(R.id.resultPaneldrk).getVisibility());
		List<View> rows = rows(result, R.id.listDurakSonuc);
		// The 9 route rows always come last; the rows before them are buses now approaching, which
		// may be none.
		int buses = rows.size() - 9; // the bus list depends on the clock, the 9 routes don't
		assertTrue(buses >= 0);
		for (View row : rows.subList(0, buses)) {
			// Bus rows show a duration as digits, "dk - ", digits, " drk"; the row text is passed
			// as the failure message.
			assertTrue(text(row, R.id.Sure), text(row, R.id.Sure).matches("\\d+dk - \\d+ drk"));
		}
		List<String> routes = new ArrayList<String>();
		for (View row : rows.subList(buses, rows.size())) {
			// Route rows leave the duration empty, which is how they differ from bus rows.
			assertEquals("", text(row, R.id.Sure));
			routes.add(text(row, R.id.HatNo));
		}
		assertEquals(Arrays.asList("5", "169", "202", "302", "910", "920", "930", "940", "950"), routes);
		// The first route row shows its name as well as its number.
		assertEquals("NARLIDERE - KONAK", text(rows.get(buses), R.id.HatAdi));
	}

	@Test
	public void stopQueryChecksTheNumberAndTellsAnUnknownStop() {
		DurakActivity durak = start(DurakActivity.class);
		((EditText) durak.findViewById(R.id.txtDurakNo)).setText("12");
		click(durak, R.id.btnDurakNoIleSorgula);
		assertEquals("Durak Numarasını giriniz", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(durak).getNextStartedActivity());

		DurakSonucActivity unknown = queryStop(durak, "99999");
		// An unknown stop still opens the result screen, with the message panel visible and no
		// stop name.
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.resultPaneldrk).getVisibility());
		assertEquals("Durak No bulunamadı", text(unknown, R.id.lblSonucAciklama));
		assertEquals("", text(unknown, R.id.lblDurakAdi));

		// The number shown is the one the service answers with, not the text typed.
		assertEquals("10005", text(queryStop(durak, "010005"), R.id.lblDurakNo));
	}

	@Test
	public void pharmaciesOfTodayAndTheNeighbouringDays() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		// The date is taken before and after start, so the test still passes if midnight falls
		// between them.
		String before = format.format(Calendar.getInstance().getTime());
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_eczane);
		EczaneActivity today = follow(main, EczaneActivity.class);
		String date = text(today, R.id.txtEczTarih);
		assertTrue(date, Arrays.asList(before, format.format(Calendar.getInstance().getTime())).contains(date));
		List<View> rows = rows(today, R.id.list_view_eczane);
		// The count of pharmacies on duty changes by day, so only a range is checked.
		assertTrue(rows.size() >= 3 && rows.size() <= 5);
		assertEquals(View.GONE, today.findViewById(R.id.resultPanelecz).getVisibility());

		int withPhone = 0;
		// Finds the first row that has a phone; if no row has one, `rows.get` throws and the test
		// fails.
		while (text(rows.get(withPhone), R.id.txtEczTelefon).isEmpty()) {
			withPhone++;
		}
		String phone = text(rows.get(withPhone), R.id.txtEczTelefon);
		// A local number: "0232" then seven digits.
		assertTrue(phone, phone.matches("0232\\d{7}"));
		assertFalse(text(rows.get(withPhone), R.id.txtEczAdres).isEmpty());
		assertFalse(text(rows.get(withPhone), R.id.txtEczBolge).isEmpty());
		// Tapping a row with a phone opens the dialer on that number.
		shadowOf((ListView) today.findViewById(R.id.list_view_eczane)).performItemClick(withPhone);
		Intent dial = shadowOf(today).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());

		// Both buttons are pressed on today's screen, so the next and previous screens are one day
		// either side of the same date.
		click(today, R.id.btnEczSonraki);
		EczaneActivity next = follow(today, EczaneActivity.class);
		click(today, R.id.btnEczOnceki);
		EczaneActivity previous = follow(today, EczaneActivity.class);
		Calendar day = Calendar.getInstance();
		day.setTime(format.parse(date));
		day.add(Calendar.DATE, 1);
		assertEquals(format.format(day.getTime()), text(next, R.id.txtEczTarih));
		// After +1, adding -2 gives the day before: for 02.01.2024, next is 03.01.2024 and
		// previous is 01.01.2024.
		day.add(Calendar.DATE, -2);
		assertEquals(format.format(day.getTime()), text(previous, R.id.txtEczTarih));
		assertTrue(rows(next, R.id.list_view_eczane).size() >= 3);
		assertTrue(rows(previous, R.id.list_view_eczane).size() >= 3);
	}

	@Test
	public void pharmacyPageIsReadOncePerPharmacyAndABadDateShowsTheServerError() throws Exception {
		// 02.01.2024 has five pharmacies on duty, one of them without a phone.
		String date = "02.01.2024";
		// The "tarih" extra fixes the date instead of today.
		EczaneActivity screen = start(EczaneActivity.class, new Intent().putExtra("tarih", date));
		List<View> rows = rows(screen, R.id.list_view_eczane);
		List<String> names = new ArrayList<String>();
		for (View row : rows) {
			names.add(text(row, R.id.txtEczAdi));
		}
		List<String> page = new ArrayList<String>();
		// Pharmacy names are the bold texts of the page, in page order.
		Matcher bold = Pattern.compile("<b>([^<]*)</b>").matcher(pharmacyPage(date));
		while (bold.find()) {
			page.add(bold.group(1));
		}
		// The screen must list the same names in the same order, each once, so no pharmacy is
		// repeated.
		assertEquals(page, names);
		assertEquals(names.size(), new HashSet<String>(names).size());
		int noPhone = names.indexOf("Küçükpark Eczanesi");
		assertEquals("BORNOVA", text(rows.get(noPhone), R.id.txtEczBolge));
		assertEquals("", text(rows.get(noPhone), R.id.txtEczTelefon));
		// A row with no phone starts nothing when tapped.
		shadowOf((ListView) screen.findViewById(R.id.list_view_eczane)).performItemClick(noPhone);
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The chamber answers 400 to a date it can't read.
		EczaneActivity bad = start(EczaneActivity.class, new Intent().putExtra("tarih", "32.13.2024"));
		assertEquals(View.VISIBLE, bad.findViewById(R.id.resultPanelecz).getVisibility());
		assertEquals("Bilgiler alınırken karşı sunucu ile ilgili bir hata oluştu.", text(bad, R.id.lblSonucAciklama));
		// On error the loading panel is hidden too, and no adapter is ever set.
		assertEquals(View.GONE, bad.findViewById(R.id.loadingPanelecz).getVisibility());
		assertNull(((ListView) bad.findViewById(R.id.list_view_eczane)).getAdapter());
	}

	@Test
	public void kentkartBalanceIsShownAndTheCardSavedForAnotherTapOrDelete() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_kentkart);
		KentkartActivity screen = follow(main, KentkartActivity.class);
		queryCard(screen, "40127350981");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.resultPanel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.loadingPanel).getVisibility());
		// A found card shows its balance with the result panel visible and the loader hidden.
		assertEquals("42.20 TL", text(screen, R.id.txtBakiye));
		String usage = text(screen, R.id.txtKentkartSonuc);
		// The usage text has one top-up line and three usage headings, the amounts padded with six
		// spaces.
		assertEquals(1, count(usage, "Son Dolum Tarihi \n01.03.2024 08:05      50.00 TL"));
		assertEquals(3, count(usage, "Son Kullanım Tarihi"));
		assertTrue(usage.contains("02.03.2024 08:15      2.60 TL"));

		queryCard(screen, "40189911236");
		assertEquals("0.00 TL", text(screen, R.id.txtBakiye));
		assertEquals("", text(screen, R.id.txtKentkartSonuc));
		// Cards are saved in the order they were first queried.
		assertEquals(Arrays.asList("40127350981", "40189911236"), savedCards(screen));

		// Tapping a saved card queries it again; `settle` lets the answer arrive.
		shadowOf((ListView) screen.findViewById(R.id.listKentkart)).performItemClick(0);
		settle();
		assertEquals("42.20 TL", text(screen, R.id.txtBakiye));

		((android.view.ViewGroup) rows(screen, R.id.listKentkart).get(0)).getChildAt(1).performClick(); // its Sil button
		assertEquals("KartNo : 40127350981 silindi. ", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("40189911236"), savedCards(screen));
		// A fresh screen shows the deletion too, so it was saved, not just removed from the view.
		assertEquals(Arrays.asList("40189911236"), savedCards(start(KentkartActivity.class)));
	}

	@Test
	public void kentkartChecksTheLengthAndTellsInvalidCardsAndTheDailyLimit() {
		KentkartActivity screen = start(KentkartActivity.class);
		queryCard(screen, "4012735098");
		// A ten-digit number gets the length message in the usage field, is not queried, and is
		// not saved.
		assertEquals("Kart numaranızı 11 haneli giriniz.", text(screen, R.id.txtKentkartSonuc));
		assertEquals(View.GONE, screen.findViewById(R.id.txtBakiye).getVisibility());
		assertTrue(savedCards(screen).isEmpty());

		queryCard(screen, "11111111111");
		// The invalid-card message is shown where the balance goes.
		assertEquals("Geçersiz Kart", text(screen, R.id.txtBakiye));
		assertEquals("", text(screen, R.id.txtKentkartSonuc));

		// The limit counter lives in the server and also grows across runs: query until it answers 31.
		List<String> answers = new ArrayList<String>();
		// At most four tries, stopping at the first limit answer; every earlier answer must be the
		// normal balance.
		do {
			queryCard(screen, "40100000031");
			answers.add(text(screen, R.id.txtBakiye));
		} while (answers.size() < 4 && !answers.contains("Günlük sorgulama limiti aşıldı."));
		assertEquals("Günlük sorgulama limiti aşıldı.", answers.get(answers.size() - 1));
		assertEquals("", text(screen, R.id.txtKentkartSonuc));
		for (String answer : answers.subList(0, answers.size() - 1)) {
			assertEquals("17.40 TL", answer);
		}
		// Every queried card is saved once, whatever the answer.
		assertEquals(Arrays.asList("11111111111", "40100000031"), savedCards(screen));
	}

	@Test
	public void offlineScreensSayNotConnected() {
		offline();
		String notConnected = string(R.string.toast_not_connected_title);

		DurakActivity durak = start(DurakActivity.class);
		// Offline, the stop screen still opens, but it shows no panel and has no adapter.
		DurakSonucActivity stop = queryStop(durak, "10001");
		assertEquals(notConnected, toastTitle());
		assertEquals(View.GONE, stop.findViewById(R.id.resultPaneldrk).getVisibility());
		assertNull(((ListView) stop.findViewById(R.id.listDurakSonuc)).getAdapter());

		// Clears toasts so each screen's check sees only its own toast.
		ShadowToast.reset();
		EczaneActivity pharmacies = start(EczaneActivity.class);
		assertEquals(notConnected, toastTitle());
		assertNull(((ListView) pharmacies.findViewById(R.id.list_view_eczane)).getAdapter());

		ShadowToast.reset();
		KentkartActivity kentkart = start(KentkartActivity.class);
		queryCard(kentkart, "40127350981");
		assertEquals(notConnected, toastTitle());
		// A query that never reached the service does not save the card.
		assertTrue(savedCards(kentkart).isEmpty());
	}

	@Test
	public void aboutLoadsItsTextAndOpensTheSite() {
		MainActivity main = start(MainActivity.class);
		main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_about));
		AboutActivity about = follow(main, AboutActivity.class);
		assertTrue(text(about, R.id.txtAboutAciklama).startsWith("İzmir Ulaşım; otobüs, metro, vapur ve İzban saatlerini"));
		click(about, R.id.btnTanitimLink);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.transit-app.example", site.getDataString());
	}

	@Test
	public void introLoadsItsTextsLinkAndHeaderImage() {
		TanitimActivity intro = start(TanitimActivity.class, new Intent());
		assertEquals("İzmir Ulaşım'a hoş geldiniz", text(intro, R.id.txtTanitimBaslik));
		assertTrue(text(intro, R.id.txtTanitimAciklama).startsWith("Otobüs hatlarını, vapur ve İzban seferlerini"));
		assertEquals("Daha fazla bilgi", text(intro, R.id.btnTanitimLink));
		click(intro, R.id.btnTanitimLink);
		Intent site = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.transit-app.example", site.getDataString());

		Bitmap header = ((BitmapDrawable) ((ImageView) intro.findViewById(R.id.imgTanitimResim)).getDrawable()).getBitmap();
		// Width is 320 dp in pixels, `320 * dpi / 160` with integer division: at 240 dpi that is
		// 480 px.
		assertEquals(320 * NetworkChecker.getDpi(intro) / 160, header.getWidth());
		assertEquals(0xFF0039DD, header.getPixel(1, 1));
	}

	@Test
	public void xmlRepliesAndImageDownloads() {
		// An error status counts as no results.
		assertEquals(0, XmlParser.countResults(XmlParser.parse("<results status=\"error\"><msg>x</msg></results>")));
		// A body that is not XML also gives 0, since the `countResults` call returns normally
		// here.
		assertEquals(0, XmlParser.countResults(XmlParser.parse("Service Unavailable")));
		Document three = XmlParser.parse("<results status=\"ok\"><a><lat>1</lat></a> text <a/><b/></results>");
		// Only element children count: two `a` and one `b`; the text between them is skipped.
		assertEquals(3, XmlParser.countResults(three));
		assertEquals("1", XmlParser.getValue(three.getDocumentElement(), "lat"));
		// A tag that is missing reads as an empty string.
		assertEquals("", XmlParser.getValue(three.getDocumentElement(), "lng"));

		// A reply that is not an image gives null.
		assertNull(new NetworkChecker().downloadBitmap("http://www.eshot.gov.tr/otobusHareket/hatlar/1_gidis.xml"));
	}

	private static void click(Activity screen, int button) {
		screen.findViewById(button).performClick();
	}

	private DurakSonucActivity queryStop(DurakActivity durak, String number) {
		((EditText) durak.findViewById(R.id.txtDurakNo)).setText(number);
		click(durak, R.id.btnDurakNoIleSorgula);
		return follow(durak, DurakSonucActivity.class);
	}

	private void queryCard(KentkartActivity screen, String number) {
		((EditText) screen.findViewById(R.id.txtKentKartNo)).setText(number);
		click(screen, R.id.btnKentkartSorgula);
		settle();
	}

	private List<String> savedCards(KentkartActivity screen) {
		List<String> cards = new ArrayList<String>();
		for (View row : rows(screen, R.id.listKentkart)) {
			cards.add(text(row, R.id.txtKartNo));
		}
		return cards;
	}

	/** The rows as the list's adapter draws them. */
	private static List<View> rows(Activity screen, int id) {
		ListView list = screen.findViewById(id);
		List<View> rows = new ArrayList<View>();
		// A list with no adapter yields no rows, so offline screens and empty card lists can be
		// read safely.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int count(String text, String part) {
		// With limit -1 trailing empty parts are kept, so pieces - 1 is the number of occurrences:
		// "a|b|" split on "|" gives 3 pieces, so 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The chamber's page for a date, read as the app reads it. */
	private static String pharmacyPage(String date) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.izmireczaciodasi.org.tr/NobetciEczane.asp").openConnection();
		// Turning on output makes `HttpURLConnection` send a POST with the form body below.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("tarih=" + date + "&submit=Listele").getBytes("US-ASCII"));
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(page);
		}
		// The bytes are decoded as ISO-8859-9 so Turkish letters in names match the screen.
		return new String(page.toByteArray(), Charset.forName("ISO-8859-9"));
	}
}
