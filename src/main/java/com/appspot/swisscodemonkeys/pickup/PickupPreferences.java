/*
 * Preference screen that fills itself from the pickup_preferences XML resource.
 */
package com.appspot.swisscodemonkeys.pickup;

import cmn.SCMPreferenceActivity;

public class PickupPreferences extends SCMPreferenceActivity {
	@Override
	protected void addPrefs() {
		addPreferencesFromResource(R.xml.pickup_preferences);
	}

}
