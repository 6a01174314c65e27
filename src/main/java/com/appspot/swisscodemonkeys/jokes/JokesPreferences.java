/*
 * Preference screen whose entries come from the jokes preferences XML resource.
 */
package com.appspot.swisscodemonkeys.jokes;

import cmn.SCMPreferenceActivity;

public class JokesPreferences extends SCMPreferenceActivity {

	@Override
	protected void addPrefs() {
		addPreferencesFromResource(R.xml.jokes_preferences);
	}

}
