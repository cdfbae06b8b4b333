/*
 * Base for the Robolectric screen tests. It makes AsyncTasks run on the calling thread, starts
 * activities through their full lifecycle, and drains the main looper after each step, so that
 * task results and posted work are applied before a test checks the screen. follow pairs with the
 * click helpers: a click records the next intent, and follow checks its target and starts that
 * screen from it. Connectivity and toasts are set and read through Robolectric shadows of the one
 * application context.
 */
package syrivio.izmir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts screens as the app does, runs their download tasks to the end (against the stub
 * services) and reads what the user is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void runTasksInline() {
		// Each task's background work runs at once on the caller, so execute() has finished the
		// download when it returns. Results posted back to the main thread run when settle() idles
		// the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, null);
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() drives create, start, resume and making the view visible, and settle() then runs
		// what those steps posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the screen, then re-creates it from its saved state, as a rotation does. */
	protected <T extends Activity> T rotated(Class<T> screen, Intent intent) {
		// recreate() saves the instance state, destroys the activity and builds a new one from
		// that saved state.
		T activity = Robolectric.buildActivity(screen, intent).setup().recreate().get();
		settle();
		return activity;
	}

	/** Opens the home screen and presses one of its buttons. */
	protected MainActivity clickHome(int button) {
		MainActivity main = start(MainActivity.class);
		main.findViewById(button).performClick();
		return main;
	}

	/** Runs what the main thread has been handed: task results, posted clicks. */
	protected void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void offline() {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// NetworkChecker.isConnected reads a null active network as offline, and it stays so for
		// the rest of the test unless a test restores it.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** The screen that from asked for last, started with that intent. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the recorded intent. When nothing was started, next is
		// null and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/** The title of the last ToastHelper toast. */
	protected String toastTitle() {
		// The title is read from the toast's custom view, so this works only for toasts built with
		// that layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastTitle)).getText().toString();
	}

	protected String string(int id) {
		return app().getString(id);
	}
}
