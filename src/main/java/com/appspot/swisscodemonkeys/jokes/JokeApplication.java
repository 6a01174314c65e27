/*
 * Sets up the jokes app at process start. After the parent setup it registers the single jokes
 * theme. It then installs a Defaults object for the shared pickup code, carrying jokes-specific
 * strings, the preference screen and a background.
 */
package com.appspot.swisscodemonkeys.jokes;

import cmn.ThemeManager;

import com.appspot.swisscodemonkeys.pickup.Defaults;
import com.appspot.swisscodemonkeys.pickup.PickupApplication;

public class JokeApplication extends PickupApplication {
	private static final int[] THEME_RESOURCES = new int[] {
		R.style.ThemeJokes
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		ThemeManager.setThemeResources(THEME_RESOURCES);
		
		Defaults defaults = new Defaults();
		
		defaults.setAddButtonTitle(R.string.add_joke_title);
		defaults.setPrefActivity(JokesPreferences.class);
		defaults.setMessageAfterBlurbWasAdded(R.string.added_joke);
		defaults.setAddBlurbMessage(R.string.add_your_joke);
		defaults.setGradientBackground(R.drawable.gradient_background_blue);
		
		Defaults.setDefaults(defaults);
	}

}
