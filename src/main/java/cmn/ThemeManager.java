/*
 * Keeps the theme choice as a string preference under "theme" and applies it to an activity. On
 * the first call, setupTheme maps the stored index through the static resource table set by
 * setThemeResources. On later calls with a changed choice it restarts the activity instead.
 * Without a resource table nothing is applied.
 */
package cmn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * This class handles themes, providing setTheme methods and making themes persistent.
 */
public class ThemeManager {
	private static final String THEME_PREF_KEY = "theme";

	public static void saveDefaultTheme(Activity activity, int value) {
		setDefaultTheme(value);
		// Stored as a string because setupTheme reads it back with getString and parses it.
		PreferenceManager
				.getDefaultSharedPreferences(activity)
				.edit()
				.putString(THEME_PREF_KEY, String.valueOf(value))
				.commit();
	}

	private static int defaultThemeIndex;

	private static int[] themeResource;

	public static void setDefaultTheme(int themeIndex) {
		defaultThemeIndex = themeIndex;
	}

	/** Sets the theme resource ids, selected by theme index. */
	public static void setThemeResources(int[] resources) {
		themeResource = resources;
	}

	private final Activity activity;
	/**
	 * -1 means no theme has been applied yet; it stays -1 if no resource table was set.
	 */
	private int theme = -1;

	public ThemeManager(Activity activity) {
		this.activity = activity;
	}

	/** Returns the currently active theme index. */
	public int getTheme() {
		return theme;
	}

	public void setupTheme() {
		if (themeResource == null || themeResource.length == 0) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int newTheme;
		try {
			newTheme = Integer.parseInt(prefs.getString(THEME_PREF_KEY,
					String.valueOf(defaultThemeIndex)));
		} catch (NumberFormatException e) {
			newTheme = 0;
		}
		// Example: with three theme resources, a stored "5" becomes 0, as does a value that
		// doesn't parse.
		if (newTheme < 0 || newTheme >= themeResource.length) {
			newTheme = 0;
		}

		if (newTheme != theme) {
			// A changed choice after the first setup finishes this activity and starts a fresh
			// instance of the same class; this instance's theme field is left unchanged.
			if (theme != -1) {
				Toast.makeText(activity, "updating theme", Toast.LENGTH_SHORT).show();
				activity.finish();
				Intent newActivity = new Intent(activity.getApplicationContext(), activity.getClass());
				activity.startActivity(newActivity);
			} else {
				theme = newTheme;
				activity.setTheme(themeResource[theme]);
			}
		}
	}
}
