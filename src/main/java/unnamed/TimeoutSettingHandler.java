/*
 * Parses the applicationTimeout parameter as an int and stores it in AppSettings; a missing or
 * non-numeric value makes parseInt throw, so it is only logged and the setting stays unchanged.
 */
package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

public final class TimeoutSettingHandler implements ActionHandler {

	@Override
	public final void handle(final Controller controller, final HashMap<String, String> parameters, final WebView webView) {
		String timeoutString = parameters.get("applicationTimeout");
		try {
			int timeout = Integer.parseInt(timeoutString);
			AppSettings.setApplicationTimeout(timeout);

		} catch (NumberFormatException e) {
			ErrorLog.log("Trying to set applicationTimeout to invalid value: " + timeoutString, e);
		}
	}

}
