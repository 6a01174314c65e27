/*
 * An ActionHandler that ignores its controller, parameters and web view and does nothing.
 */
package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

public final class NoOpHandler implements ActionHandler {
	@Override
	public final void handle(Controller controller, HashMap<String, String> parameters, WebView webView) {
		// do nothing
	}
}
