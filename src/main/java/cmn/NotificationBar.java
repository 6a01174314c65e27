package cmn;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar above a screen's content that shows the text of the server-pushed setting
 * "notification" (UpdateChecker stores each such setting as a string preference). Without that
 * setting there is no bar and the content is set as usual.
 */
public class NotificationBar {
	public static final String NOTIFICATION_KEY = "notification";

	private final SCMApp activity;
	/**
	 * Null means no bar.
	 */
	private String text;
	private TextView bar;

	public NotificationBar(SCMApp activity, AppProperties props) {
		this.activity = activity;
	}

	public void readPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		text = prefs.getString(NOTIFICATION_KEY, null);
		// A blank or whitespace-only value counts as no notification.
		if (text != null && text.trim().length() == 0) {
			text = null;
		}
	}

	public boolean isVisible() {
		return text != null;
	}

	public void setContentViewWithNotification(View view) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		bar = new TextView(activity);
		bar.setBackgroundColor(Color.rgb(255, 236, 140));
		bar.setTextColor(Color.BLACK);
		// Padding is in pixels, not density-independent units.
		bar.setPadding(6, 4, 6, 4);
		bar.setText(text);
		layout.addView(bar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the content all the height the bar leaves.
		layout.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		activity.setSuperContentView(layout);
	}

	/**
	 * Shows the current text, or hides the bar once the setting is gone.
	 */
	public void updateNotificationBarUI() {
		readPrefs();
		// The bar is null until setContentViewWithNotification has run; until then only the text
		// is refreshed.
		if (bar != null) {
			bar.setText(text);
			// GONE also gives the bar's space back to the content.
			bar.setVisibility(isVisible() ? View.VISIBLE : View.GONE);
		}
	}
}
