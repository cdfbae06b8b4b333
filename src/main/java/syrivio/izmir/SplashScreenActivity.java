/*
 * Shows a splash layout with three animations, then opens MainActivity after two seconds and
 * closes itself. SplashTimer holds the activity and the target class: onFinish does the navigation
 * and onTick does nothing. onDestroy cancels the timer.
 */
package syrivio.izmir;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SplashScreenActivity extends Activity
{
	private CountDownTimer timer;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		try {
			// The countdown is 2000 ms with 1000 ms ticks, so onFinish fires about two seconds
			// after start.
			timer = new SplashTimer(2000, 1000, this, MainActivity.class).start();
			startAnimations();
		}
		catch (Exception e) {
			// If the timer or the animations throw, only this toast appears and nothing moves the
			// user on from the splash.
			Toast.makeText(this, "Uygulama açılırken bilinmeyen bir hata oluştu. Kapatıp tekrar açınız.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash closed before its 2 seconds opens nothing.
		timer.cancel();
	}

	private void startAnimations() {
		// Layout
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		// reset rewinds the loaded animation and clearAnimation stops whatever the view was
		// running, so each view starts from its first frame.
		anim.reset();
		LinearLayout l=(LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);

		// App Name
		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		ImageView iv = (ImageView) findViewById(R.id.splash_appname);
		iv.clearAnimation();
		iv.startAnimation(anim);
		
		// Logo
		anim = AnimationUtils.loadAnimation(this, R.anim.alpha_logo);
		anim.reset();
		iv = (ImageView) findViewById(R.id.splash_logo_icon);
		iv.clearAnimation();
		iv.startAnimation(anim);
	}
	
	private class SplashTimer extends CountDownTimer {
		
		// Activity to finish and the class to open when the timer ends
		private Activity activity;
		private Class targetClass;

		public SplashTimer(long millisInFuture, long countDownInterval, Activity activity, Class targetClass) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
			this.targetClass = targetClass;
		}

		@Override
		public void onFinish() {
			Intent intent = new Intent(activity, targetClass);
			activity.startActivity(intent);
			// Finishing after startActivity takes the splash off the back stack, so Back from the
			// next screen does not return here.
			activity.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Do nothing
		}
		
	}


}
