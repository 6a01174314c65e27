package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

/**
 * Handles one action that a page asks for, with the action's parameters.
 */
public interface ActionHandler {
	/**
	 * The parameters map each parameter name to its string value.
	 */
	void handle(Controller controller, HashMap<String, String> parameters, WebView webView);
}
