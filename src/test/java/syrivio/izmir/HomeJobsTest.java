/*
 * Tests for launch and the home screen: the splash screen's animations and timed hand-off, each
 * home button's target screen, the exit confirmation on back, and links out to other apps and the
 * store. Screens are started through AppTestCase. The intents they would fire are read from
 * Robolectric's records and not followed.
 */
package syrivio.izmir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, home, outside links. */
public class HomeJobsTest extends AppTestCase {

	@Test
	public void splashOpensHomeAfterTwoSecondsAndFinishes() {
		// Created but not yet started or resumed, so the animations set at creation can be checked
		// first.
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).create();
		SplashScreenActivity splash = controller.get();
		assertNotNull(splash.findViewById(R.id.lin_lay).getAnimation());
		assertNotNull(splash.findViewById(R.id.splash_appname).getAnimation());
		assertNotNull(splash.findViewById(R.id.splash_logo_icon).getAnimation());
		controller.start().resume();
		// 1500 ms is short of the two-second delay, so nothing has started yet. Another 600 ms
		// (2100 in all) passes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void eachHomeButtonOpensItsScreen() {
		// Starting the home screen must add exactly one tracker start, so a base count is taken
		// first.
		int starts = EasyTracker.getInstance().getStartCount();
		MainActivity main = start(MainActivity.class);
		assertEquals(starts + 1, EasyTracker.getInstance().getStartCount());
		// buttons[i] must open screens[i], so the two arrays keep the same order.
		int[] buttons = { R.id.btn_otobus, R.id.btn_vapur, R.id.btn_durak, R.id.btn_baykus, R.id.btn_eczane,
				R.id.btn_telefon, R.id.btn_izban, R.id.btn_havaalani, R.id.btn_otogar, R.id.btn_map,
				R.id.btn_tatil, R.id.btn_kentkart };
		Class<?>[] screens = { OtobusActivity.class, VapurActivity.class, DurakActivity.class,
				BaykusActivity.class, EczaneActivity.class, TelefonActivity.class, IzbanActivity.class,
				HavaalaniActivity.class, OtogarActivity.class, GuzergahActivity.class, MidiHaritaActivity.class,
				KentkartActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(View.GONE, main.findViewById(R.id.btn_ad).getVisibility());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = start(MainActivity.class);
		// A back key press raises the "Çıkış" dialog. The negative button keeps the screen, and
		// the positive one finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Çıkış", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void outsideLinks() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.btn_alanya).performClick();
		assertEquals("http://www.partner-site.example", shadowOf(main).getNextStartedActivity().getDataString());

		main.findViewById(R.id.btn_facebook).performClick();
		// Without the Facebook app the link opens as https, and once that package is installed the
		// fb scheme is used.
		assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(main.getPackageManager()).installPackage(facebook);
		main.findViewById(R.id.btn_facebook).performClick();
		assertEquals("fb", shadowOf(main).getNextStartedActivity().getData().getScheme());

		// No app answers market: links here, so the store can't be started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.btn_yorum).performClick();
		assertEquals("Market uygulaması başlatılamadı", ShadowToast.getTextOfLatestToast());
		// Registering a handler for the exact market URI lets the store link start.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=syrivio.izmir")),
				new android.content.pm.ResolveInfo());
		main.findViewById(R.id.btn_yorum).performClick();
		assertEquals("market://details?id=syrivio.izmir", shadowOf(main).getNextStartedActivity().getDataString());

		offline();
		// Offline, btn_more shows the not-connected toast.
		main.findViewById(R.id.btn_more).performClick();
		assertEquals("İnternete bağlı değilsiniz", ShadowToast.getTextOfLatestToast());
	}
}
