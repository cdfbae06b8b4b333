/*
 * Runs the app's start-up in the Robolectric host and prints what the user would see. It builds
 * the splash screen from a launcher intent, advances the main clock two seconds, starts the home
 * screen from the intent the splash fired, and walks its view tree printing the visible buttons.
 * It asserts nothing, and all output goes to standard output.
 */
package syrivio.izmir;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of starting the app (the README's start command): the launcher's intent opens
 * SplashScreenActivity, its timer runs for 2 seconds, and the activity it starts is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("syrivio.izmir", SplashScreenActivity.class.getName());
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		// Two seconds must be enough for the splash timer to fire. If it has not fired, next is
		// null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Prints whether the splash finished and which screen came up.
		System.out.println("Splash finished: " + splash.isFinishing() + "; shown: " + main.getClass().getSimpleName());
		printButtons(main.getWindow().getDecorView());
	}

	private void printButtons(View view) {
		// Depth first: a visible Button is printed, and every ViewGroup is searched, hidden or
		// not, so a visible button inside a hidden group still prints.
		if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
