/*
 * Static helpers report whether the active network is connected and the screen's density, and an
 * instance method fetches an image over HTTP and decodes it into a Bitmap. The three share no
 * state, and downloadBitmap blocks while it downloads.
 */
package syrivio.izmir;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Connection state, screen density and image downloads.
 */
public class NetworkChecker {

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as offline, the same as a network that is present but not
		// connected.
		return info != null && info.isConnected();
	}

	public static int getDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Returns null when the image can't be had.
	 */
	public Bitmap downloadBitmap(String url) {
		try {
			// The request is a POST, and any status other than 200 gives null.
			HttpResponse response = new DefaultHttpClient().execute(new HttpPost(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			// decodeByteArray returns null for bytes that are not an image, so a 200 reply that is
			// not an image also ends in null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException | RuntimeException e) {
			Log.e("TESTLOG", "Resim alınamadı: " + url);
			return null;
		}
	}
}
