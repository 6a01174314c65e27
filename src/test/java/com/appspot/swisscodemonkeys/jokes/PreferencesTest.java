/*
 * Checks that the length preferences shape the joke text DefaultBlurbDrawer renders, in a live
 * CategoryActivity and directly on a row, and that JokesPreferences starts the right intents when
 * items are clicked. Settings go through the shared preferences from prefs() and are committed
 * before the screen or drawer reads them.
 */
package com.appspot.swisscodemonkeys.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cmn.AppProperties;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.pickup.BlurbListWidget;
import com.appspot.swisscodemonkeys.pickup.DefaultBlurbDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTest;

public class PreferencesTest extends AppTest {


	/**
	 * Returns the text of one row on the first page, after waiting until that page holds at least
	 * one joke.
	 */
	private static String row(CategoryActivity screen, int position) {
		android.widget.ViewFlipper flipper = screen.findViewById(R.id.ViewFlipper01);
		BlurbListWidget daily = (BlurbListWidget) flipper.getChildAt(0);
		waitFor(() -> daily.getBlurbList().size() > 0);
		return ((TextView) daily.getAdapter().getView(position, null, daily).findViewById(R.id.TextView01)).getText()
				.toString();
	}

	@Test
	public void theLengthSettingsCutTheListText() {
		Intent general = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
				.putExtra("category", "work").putExtra("title", "work");
		// commit writes at once, so the activity built next reads the limit on creation.
		prefs().edit().putBoolean("limit_length", true).putString("truncate", "10").commit();
		String cut = row(Robolectric.buildActivity(CategoryActivity.class, general).setup().get(), 0);
		// (?s) lets the dot match line breaks in the joke, so the text must be exactly ten
		// characters, then "...", a newline and the more hint.
		assertTrue(cut, cut.matches("(?s).{10}\\.\\.\\.\nclick for more"));
		prefs().edit().putBoolean("limit_length", false).commit();
		String whole = row(Robolectric.buildActivity(CategoryActivity.class, general).setup().get(), 0);
		assertTrue(whole.length() > 20 && !whole.contains("click for more"));
	}

	@Test
	public void truncationSparesCommentsShortTextsAndALimitOfZero() {
		DefaultBlurbDrawer drawer = new DefaultBlurbDrawer(RuntimeEnvironment.getApplication().getResources());
		android.view.View row = android.view.LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(drawer.getViewId(), null);
		Ratings.Blurb joke = Ratings.Blurb.newBuilder().setContents("0123456789abc").build();
		// Columns are limit flag, truncate length, category and expected text; for the
		// 13-character joke, a limit of 5 cuts it, 13 equals its length, 0 disables cutting,
		// category 2 is left whole, and a false flag leaves it whole.
		String[][] cases = { { "true", "5", "0", "01234...\nclick for more" }, { "true", "13", "0", "0123456789abc" },
				{ "true", "0", "0", "0123456789abc" }, { "true", "5", "2", "0123456789abc" },
				{ "false", "5", "0", "0123456789abc" } };
		for (String[] c : cases) {
			prefs().edit().putBoolean("limit_length", Boolean.parseBoolean(c[0])).putString("truncate", c[1]).commit();
			// The drawer holds its settings, so each case reloads them before filling the row.
			drawer.loadPreferences(prefs(), true);
			drawer.fillViewWithBlurb(joke.toBuilder().setCategory(Long.parseLong(c[2])).build(), row);
			assertEquals(c[3], ((TextView) row.findViewById(R.id.TextView01)).getText().toString());
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void newsletterAndContactOpenTheirIntents() {
		JokesPreferences screen = Robolectric.buildActivity(JokesPreferences.class).setup().get();
		AppProperties props = AppProperties.get(screen);
		screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference("newsletter"));
		Intent signup = shadowOf(screen).getNextStartedActivity();
		// The signup link carries both the old and new app ids and the source name.
		assertEquals("http://signup.example/signup?scm=" + props.oldIdAsString() + "&src=jokes&nscm="
				+ props.newIdAsString(), signup.getDataString());
		screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference("contactDevs"));
		// Contact opens a chooser whose wrapped send intent is addressed to the support mailbox.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support+jokes@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		android.preference.Preference keyless = new android.preference.Preference(screen);
		keyless.setIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://other.example/")));
		screen.getPreferenceScreen().addPreference(keyless);
		// A preference with no key but its own intent still starts that intent when clicked.
		keyless.performClick(screen.getPreferenceScreen());
		assertEquals("http://other.example/", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
