/*
 * Tests drive the joke widget through Robolectric's shadow AppWidgetManager. A widget is created,
 * its category and look are stored in the default preferences under keys suffixed with the widget
 * id, and JokeWidgetUpdateService is run to load and render jokes. The helpers share those
 * preferences and the shadow widget manager. updatePass detects a reload only by a change in the
 * widget's LAST_UPDATE_TIMESTAMP. The tests cover configuration through WidgetConf, the next and
 * open actions, cutting long jokes, the refresh timing rules, and parsing of JokesDownloader
 * results.
 */
package com.appspot.swisscodemonkeys.pickup.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.jokes.CategoryActivity;
import com.appspot.swisscodemonkeys.pickup.BlurbDetailsActivity;
import com.appspot.swisscodemonkeys.pickup.R;

import java.util.Calendar;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import standin.StandIns;
import testing.AppTest;

public class WidgetTest extends AppTest {

	@After
	public void serverUp() {
		// Runs after each test so that a test which takes the servers down, as
		// categoriesThatCannotLoadCloseTheScreen does, does not affect later tests.
		StandIns.setDown(false);
	}


	private static AppWidgetManager widgets() {
		return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static int newWidget() {
		// Returns the new widget's id, which every per-widget preference key and service action
		// below is suffixed with.
		return shadowOf(widgets()).createWidget(JokeWidgetProvider.class, R.layout.widget);
	}

	private static String shownText(int id) {
		// Reads the text of R.id.joketext from the widget's current view; the cast assumes that
		// view is a TextView.
		return ((TextView) shadowOf(widgets()).getViewFor(id).findViewById(R.id.joketext)).getText().toString();
	}

	private static void runService(Intent intent) {
		// create() builds the service, and onStart is then called directly with start id 1, so the
		// intent is handled before the helper returns.
		ServiceController<JokeWidgetUpdateService> c = Robolectric.buildService(JokeWidgetUpdateService.class, intent).create();
		c.get().onStart(intent, 1);
	}

	/** Runs an update pass; true when the widget was loaded anew. */
	private static boolean updatePass(int id) {
		// The timestamp before the pass is the baseline; the default 0 covers a widget that was
		// never loaded.
		long before = prefs().getLong(WidgetConf.LAST_UPDATE_TIMESTAMP + id, 0);
		runService(new Intent(RuntimeEnvironment.getApplication(), JokeWidgetUpdateService.class));
		// Polls for up to 1.5 s. Each round calls waitFor(() -> true), which idles the main looper
		// once and returns, so background loading can post its result. A false result therefore
		// means no reload happened within that time.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			if (prefs().getLong(WidgetConf.LAST_UPDATE_TIMESTAMP + id, 0) != before) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void configuringAWidgetSavesItsCategoryAndLookAndLoadsIt() {
		int id = newWidget();
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		configure.setClass(RuntimeEnvironment.getApplication(), WidgetConf.class);
		// setup() takes the activity through create, start and resume, so category loading is
		// already under way here.
		WidgetConf conf = Robolectric.buildActivity(WidgetConf.class, configure).setup().get();
		Spinner categories = conf.findViewById(R.id.CategorySpinner);
		waitFor(() -> categories.getAdapter() != null);
		assertEquals(3, categories.getAdapter().getCount());
		assertEquals("General", categories.getAdapter().getItem(0).toString());

		// The screen is advanced twice with nextbutton, then index 1 is selected. The stored value
		// pairs the category key and its label with a semicolon, as in "animals;Animals".
		conf.findViewById(R.id.nextbutton).performClick();
		conf.findViewById(R.id.nextbutton).performClick();
		categories.setSelection(1);
		waitFor(() -> true);
		conf.findViewById(R.id.AddButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
		assertEquals("animals;Animals", prefs().getString(WidgetConf.CATEGORY_CONF + id, null));
		// The default of -1 shows that the key was really written, with theme 0.
		assertEquals(0, prefs().getInt(WidgetConf.THEME_CONF + id, -1));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(JokeWidgetUpdateService.class.getName(), service.getComponent().getClassName());

		// Saving the configuration only starts the service; updatePass runs it and waits for the
		// timestamp to change.
		assertTrue(updatePass(id));
		assertEquals("What do you call a fish without eyes? A fsh.", shownText(id));
	}

	@Test
	public void categoriesThatCannotLoadCloseTheScreen() {
		// With the servers down the categories cannot load, so WidgetConf must finish itself and
		// show a toast beginning with "Error: ".
		StandIns.setDown(true);
		Intent configure = new Intent(RuntimeEnvironment.getApplication(), WidgetConf.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidget());
		WidgetConf conf = Robolectric.buildActivity(WidgetConf.class, configure).setup().get();
		waitFor(conf::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
	}

	private static int loadedWidget(String category) {
		int id = newWidget();
		// Writes the category directly, skipping WidgetConf, then loads once; the assertion makes
		// sure later steps start from a loaded widget.
		prefs().edit().putString(WidgetConf.CATEGORY_CONF + id, category).commit();
		assertTrue(updatePass(id));
		return id;
	}

	@Test
	public void nextWrapsAroundAndOpenShowsTheJokeInTheApp() throws Exception {
		int id = loadedWidget("animals;Animals");
		String first = shownText(id);
		// The action carries the widget id as a suffix, and the id is also passed as the WIDGET_ID
		// extra.
		Intent next = new Intent(RuntimeEnvironment.getApplication(), JokeWidgetUpdateService.class)
				.setAction("next" + id).putExtra(WidgetConf.WIDGET_ID, id);
		runService(next);
		assertFalse(first.equals(shownText(id)));
		runService(next);
		// After two next actions the first joke is shown again, so the loaded list for this
		// category wraps after two entries.
		assertEquals(first, shownText(id));

		runService(new Intent(RuntimeEnvironment.getApplication(), JokeWidgetUpdateService.class)
				.setAction("open" + id).putExtra(WidgetConf.WIDGET_ID, id));
		// the app starts first, then the joke's details
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BlurbDetailsActivity.class.getName(), details.getComponent().getClassName());
		Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), app.getComponent().getClassName());
		// The blurb extra is a serialized Ratings.Blurb; its trimmed contents must equal the text
		// the widget showed.
		assertEquals(first, Ratings.Blurb.parseFrom(details.getByteArrayExtra("blurb")).getContents().trim());
	}

	@Test
	public void longJokesAreCutTo120Characters() throws Exception {
		StringBuilder joke = new StringBuilder();
		// Appends the 7-character phrase until there are at least 130 characters. That takes 19
		// appends and gives 133 characters, which is past the 120 limit.
		while (joke.length() < 130) {
			joke.append("Ha ha. ");
		}
		service().addMessage(joke.toString(), "longwidget");
		int id = loadedWidget("longwidget;Long");
		// Expects the first 120 characters followed by "...", which is 123 characters in all.
		assertEquals(joke.substring(0, 120) + "...", shownText(id));
	}

	@Test
	public void refreshesFollowTheCategoryErrorsSuccessAndTwoAmRules() {
		int id = loadedWidget("animals;Animals");
		// the same category, just loaded: no refresh
		assertFalse(updatePass(id));
		// a new category
		prefs().edit().putString(WidgetConf.CATEGORY_CONF + id, "work;At work").commit();
		assertTrue(updatePass(id));
		// 31 s after an error, not 29 s after one
		long now = System.currentTimeMillis();
		// With the error flag set, a timestamp 29 s old must not trigger a retry while one 31 s
		// old must, so the retry wait after an error lies between these two values.
		prefs().edit().putBoolean(WidgetConf.LAST_ERROR + id, true).putLong(WidgetConf.LAST_UPDATE_TIMESTAMP + id,
				now - 29000).commit();
		assertFalse(updatePass(id));
		prefs().edit().putBoolean(WidgetConf.LAST_ERROR + id, true).putLong(WidgetConf.LAST_UPDATE_TIMESTAMP + id,
				now - 31000).commit();
		assertTrue(updatePass(id));
		// 12 h after a success
		prefs().edit().putLong(WidgetConf.LAST_UPDATE_TIMESTAMP + id, System.currentTimeMillis() - 12 * 3600 * 1000L - 5000)
				.commit();
		// A success 12 h and 5 s ago is old enough to reload.
		assertTrue(updatePass(id));
		// 2 am in Los Angeles: a load before the last 2 am is renewed even when 12 h have not passed
		prefs().edit().putInt(JokeWidgetUpdateService.RETRY_OK_PREF, 10 * 24 * 3600).putLong(
				WidgetConf.LAST_UPDATE_TIMESTAMP + id, System.currentTimeMillis() - 26 * 3600 * 1000L).commit();
		// With RETRY_OK_PREF raised to 10*24*3600 = 864000, the 26 h-old load is not renewed for
		// age alone. The expected result then depends only on whether the current hour in that
		// zone is 2 or later.
		boolean afterTwo = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"))
				.get(Calendar.HOUR_OF_DAY) >= 2;
		assertEquals(afterTwo, updatePass(id));
	}

	@Test
	public void jokeLinesParseWithAndWithoutTheirBlurb() throws Exception {
		// Builds a real blurb, serializes it and encodes it with cmn.Base64, so that the first
		// entry carries one that parses.
		String blurb = cmn.Base64.encode(Ratings.Blurb.newBuilder().setId("9").setContents("Hi").build().toByteArray());
		// Three entries are parsed: one with a valid blurb, one with no blurb, and one whose blurb
		// string does not parse. Both of the last two must give a null blurb while keeping their
		// message.
		JokesDownloader.JokeResult r = new JokesDownloader.JokeResult(
				"[{\"id\":\"9\",\"msg\":\"Hi\",\"blurb\":\"" + blurb + "\"},{\"id\":\"10\",\"msg\":\"Ho\"},"
						+ "{\"id\":\"11\",\"msg\":\"Hu\",\"blurb\":\"AAAA\"}]", false);
		assertEquals("Hi", r.jokes[0].blurb.getContents());
		assertNull(r.jokes[1].blurb);
		assertEquals("Ho", r.jokes[1].message);
		assertNull(r.jokes[2].blurb);
		// A toString and fromString round trip keeps the blurb, and parsing an empty string gives
		// a result marked as an error.
		assertNotNull(JokesDownloader.JokeResult.fromString(r.toString()).jokes[0].blurb);
		assertTrue(JokesDownloader.JokeResult.fromString("").error);
		// Joining id and message with ';' gives back "id;a;b", so the split keeps every semicolon
		// in one of the two parts.
		assertEquals("id;a;b", JokesDownloader.Joke.fromString("id;a;b").id + ";" + JokesDownloader.Joke.fromString("id;a;b").message);
	}
}
