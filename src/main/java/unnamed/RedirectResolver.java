/*
 * Follows a chain of temporary HTTP redirects from the first argument on an AsyncTask background
 * thread; it yields no result and logs and stops on I/O failure.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RedirectResolver extends AsyncTask<String, Void, Void> {
	private static Void resolveRedirects(String... startUri) {
		String previousUri = startUri[0];
		while (previousUri != null) {
			try {
				URL url = new URL(previousUri);
				HttpURLConnection uc = (HttpURLConnection) url.openConnection();
				uc.setInstanceFollowRedirects(true);
				int responseCode = uc.getResponseCode();
				// Only a 302 moves on, to its Location header; a missing header gives null and
				// ends the loop, and any other code stops.
				switch (responseCode) {
					case HttpURLConnection.HTTP_MOVED_TEMP: {
						previousUri = uc.getHeaderField("Location");
						uc.disconnect();
						continue; // retry
					}
				}
				uc.disconnect();
				break;
			} catch (IOException e) {
				ErrorLog.log("Unable to check for redirect.", e);
				break;
			}
		}
		return null;
	}

	@Override
	protected final Void doInBackground(String... startUri) {
		return resolveRedirects(startUri);
	}
}
