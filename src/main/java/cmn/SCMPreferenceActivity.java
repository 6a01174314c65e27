/*
 * Base settings screen: subclasses supply their preferences through addPrefs, which runs right
 * after the platform onCreate, and clicks on two preference keys start outside actions.
 */
package cmn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

abstract public class SCMPreferenceActivity extends PreferenceActivity {

	/**
	 * Callers can match this request code in onActivityResult to know the settings screen has
	 * closed.
	 */
	public static final int REQUEST_CODE_PREFS = 22;

	public static <T extends SCMPreferenceActivity> 
	void startIntent(Activity from, Class<T> prefsClass) {
		Intent settingsActivity = new Intent(from, prefsClass);
		from.startActivityForResult(settingsActivity, REQUEST_CODE_PREFS);
	}

	protected abstract void addPrefs();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPrefs();
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		final AppProperties props = AppProperties.get(this);
		// "newsletter" opens a signup page whose query carries the old id, the app name and the
		// new id from AppProperties.
		if ("newsletter".equals(preference.getKey())) {

			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(String
							.format("http://signup.example/signup?scm=%s&src=%s&nscm=%s",
									props.oldIdAsString(), props.getAppName(), props
											.newIdAsString()))));
			return true;
		} else if ("contactDevs".equals(preference.getKey())) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + props.getAppName());
			emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n");
			// The app named "apps" sends to a general feedback address; any other app puts its
			// name after a plus sign in the support address.
			String email = "apps".equals(props.getAppName()) ? "feedback@company.example" : "support+"
					+ props.getAppName() + "@company.example";
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Feedback"));
			return true;
		}
		// Any other key gets the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
}
