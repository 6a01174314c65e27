/*
 * Tests the SCMView banner and the ViewProvider types against ad servers, either local HttpServers
 * or ones whose base URLs come from system properties. Before each test, SCMView's static
 * provider, lastAdResult and lastAdTime are reset by reflection so that no ad carries over, and a
 * fresh Jokes screen hosts the views. text() flattens a view tree into its TextView texts, and
 * most assertions compare that result. The tests cover a configured provider, the Custom, Deck and
 * Multi providers, email and link ads, GoogleAds keyword rotation, and which ad view SCMView
 * builds from the preferences.
 */
package vw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cmn.AdConfig;
import cmn.AppProperties;

import com.appspot.swisscodemonkeys.jokes.Jokes;
import com.google.ads.AdView;
import com.google.ads.GoogleAdView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTest;

public class BannerTest extends AppTest {

	private Jokes screen;

	@Before
	public void newProcess() throws Exception {
		// the ad of an earlier test's process is not reused
		for (String name : new String[] { "provider", "lastAdResult" }) {
			Field f = SCMView.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field time = SCMView.class.getDeclaredField("lastAdTime");
		time.setAccessible(true);
		// The 0L boxes to a Long for the long field, resetting it as if no ad had been shown.
		time.set(null, 0L);
		screen = Robolectric.buildActivity(Jokes.class).setup().get();
	}


	private SCMView banner() {
		SCMView view = new SCMView(screen);
		((ViewGroup) screen.findViewById(android.R.id.content)).addView(view);
		// After attaching, the view goes from GONE to VISIBLE, and the test relies on that change
		// to start the banner loading.
		view.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	private static String text(View v) {
		// Works depth first: a TextView gives its text, a ViewGroup gives its children's texts in
		// order, and any other view gives "".
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all.toString();
	}

	@Test
	public void theConfiguredProviderFillsTheBanner() {
		// scmpconf selects the SCM provider and scmset holds its settings; both are written before
		// AdConfig.touchConfig and before the view is built.
		prefs().edit().putString("scmpconf", "{\"type\":\"SCM\"}").putString("scmset", "{\"refresh\":30}").commit();
		AdConfig.touchConfig();
		SCMView view = banner();
		waitFor(() -> view.getChildCount() > 0);
		assertEquals("Sudoku Daily: a new sudoku every day", text(view));
		assertEquals("127.0.0.1", ViewProvider.getIp());
	}

	@Test
	public void customAndDeckProvidersShowTheirServersAds() throws Exception {
		String base = System.getProperty("ads.dt.mydas.mobi");
		ViewProvider custom = ViewProvider.getFromJSON(screen,
				new JSONObject("{\"type\":\"Custom\",\"endpoint\":\"" + base + "/getAd.php5?u=%(id)s\"}"));
		assertNotNull(custom.getNewView(AppProperties.get(screen)).createView());
		ViewProvider.setIp("127.0.0.1");
		// The invalid colour "blueish" makes getFromJSON return a ShowNothingProvider instead of
		// an SCM one.
		assertTrue(ViewProvider.getFromJSON(screen, new JSONObject("{\"type\":\"SCM\",\"fg\":\"#ffffff\",\"bg\":\"blueish\"}"))
				instanceof ViewProvider.ShowNothingProvider);
		ViewProvider deck = ViewProvider.getFromJSON(screen,
				new JSONObject("{\"type\":\"Deck\",\"id\":\"7\",\"ninepatch\":\"" + base + "/ad.png\"}"));
		assertNotNull(deck.getNewView(AppProperties.get(screen)).createView());
	}

	@Test
	public void anEmailAdMailsItsRecipientAndALinkAfterAStrayClosingTagOpens() throws Exception {
		// A one-element array lets the handler lambda serve the ad text that the test switches
		// halfway through.
		final String[] ad = { "{\"ip\":\"127.0.0.1\",\"text\":\"Write us\",\"email\":\"ads@company.example\"}" };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Using the string length as the byte count holds only for ASCII text, which both ad
			// bodies are.
			exchange.sendResponseHeaders(200, ad[0].length());
			exchange.getResponseBody().write(ad[0].getBytes());
			exchange.close();
		});
		server.start();
		String endpoint = "\"endpoint\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/\"";
		try {
			ViewProvider.getFromJSON(screen, new JSONObject("{\"type\":\"SCM\"," + endpoint + "}"))
					.getNewView(AppProperties.get(screen)).createView().performClick();
			// The started activity wraps the mail intent in EXTRA_INTENT, and the first
			// EXTRA_EMAIL entry must be the ad's recipient.
			Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("ads@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			// This HTML has a closing tag before any opening one; the built view must still read
			// "Ads by Notes" with the tags dropped.
			ad[0] = "Ads</a> by <a href=\"market://details?id=x\">Notes</a>";
			View link = ViewProvider.getFromJSON(screen, new JSONObject("{\"type\":\"Custom\"," + endpoint + "}"))
					.getNewView(AppProperties.get(screen)).createView();
			assertEquals("Ads by Notes", text(link));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void multiPicksByWeight() throws Exception {
		String parts = "\"pconf\":[{\"type\":\"SCM\"},{\"type\":\"Custom\",\"endpoint\":\""
				+ System.getProperty("ads.dt.mydas.mobi") + "/getAd.php5\"}]";
		// Weights [1,0] put all the weight on the first part, SCM, whose ads contain "Sudoku";
		// [0,1] always picks Custom. Three rounds show the choice does not vary.
		ViewProvider first = ViewProvider.getFromJSON(screen, new JSONObject("{\"type\":\"Multi\",\"pw\":[1,0]," + parts + "}"));
		ViewProvider second = ViewProvider.getFromJSON(screen, new JSONObject("{\"type\":\"Multi\",\"pw\":[0,1]," + parts + "}"));
		for (int i = 0; i < 3; i++) {
			assertTrue(text(first.getNewView(AppProperties.get(screen)).createView()).contains("Sudoku"));
			assertTrue(!text(second.getNewView(AppProperties.get(screen)).createView()).contains("Sudoku"));
		}
	}

	private static Set<String> keywords(String json) throws Exception {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		GoogleAds.initGoogle(parent, new JSONObject(json), prefs());
		String shown = text(parent.getChildAt(0));
		// The keywords are taken from after the last space of the shown text and split on commas
		// into a set.
		return new HashSet<String>(Arrays.asList(shown.substring(shown.lastIndexOf(' ') + 1).split(",")));
	}

	@Test
	public void googleAdsRotateTheirKeywords() throws Exception {
		// With rot "0" all three kw appear, with "2" two of them, with "4" all three plus EXTRA_KW
		// as "funny+animals", and with "5" one of the four.
		String spec = "{\"clientid\":\"ca-1\",\"company\":\"SCM\",\"appname\":\"Jokes\",\"kw\":\"cats,dogs,fish\",\"rot\":\"";
		SCMView.EXTRA_KW = "Funny Animals";
		assertEquals(new HashSet<String>(Arrays.asList("cats", "dogs", "fish")), keywords(spec + "0\"}"));
		Set<String> two = keywords(spec + "2\"}");
		assertEquals(2, two.size());
		assertTrue(Arrays.asList("cats", "dogs", "fish").containsAll(two));
		assertEquals(new HashSet<String>(Arrays.asList("cats", "dogs", "fish", "funny+animals")), keywords(spec + "4\"}"));
		Set<String> one = keywords(spec + "5\"}");
		assertEquals(1, one.size());
		assertTrue(Arrays.asList("cats", "dogs", "fish", "funny+animals").containsAll(one));
	}

	@Test
	public void adSenseAndAdMobTakeOverTheBanner() {
		prefs().edit().putString("gAds", "{\"clientid\":\"ca-1\",\"company\":\"SCM\",\"appname\":\"Jokes\"}").commit();
		SCMView google = new SCMView(screen);
		// With gAds set, the banner's first child is a GoogleAdView, and pause, resume and hiding
		// must work on it.
		assertTrue(google.getChildAt(0) instanceof GoogleAdView);
		google.onPause();
		google.onResume();
		google.setVisibility(View.GONE);
		assertEquals(View.GONE, google.getVisibility());
		prefs().edit().remove("gAds").putString("admobAds", "{\"pub\":\"a14\"}").commit();
		SCMView admob = new SCMView(screen);
		// Once gAds is removed and admobAds is set, the child is an AdView whose text is "Ad "
		// plus the pub id.
		assertEquals("Ad a14", ((AdView) admob.getChildAt(0)).getText().toString());
		prefs().edit().putString("admobAds", "{\"pub\":\"a14\",\"bg\":\"blueish\"}").commit();
		// An admobAds config with an invalid colour leaves the banner with no child.
		assertEquals(0, new SCMView(screen).getChildCount());
	}
}
