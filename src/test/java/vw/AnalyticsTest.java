/*
 * Tests FixedAnalyticsReceiver and SCMAnalytics through the hits list kept by
 * GoogleAnalyticsTracker.getInstance(). The receiver stores the install referrer under REF_KEY.
 * Starting Jokes or calling SCMAnalytics.start then reports a market_install event built from the
 * stored referrer. Each step records the hit count first and checks only the hits added after it.
 */
package vw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appspot.swisscodemonkeys.jokes.Jokes;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTest;

public class AnalyticsTest extends AppTest {

	private static List<String> hitsSince(int from) {
		List<String> all = GoogleAnalyticsTracker.getInstance().hits;
		// Copies the hits from index from onward, so hits added later do not change the list being
		// checked.
		return new ArrayList<String>(all.subList(from, all.size()));
	}


	private static int installEvents(List<String> hits) {
		int n = 0;
		for (String h : hits) {
			n += h.startsWith("event market_install/") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void screensAreTrackedWithTheManifestsAccountAndTheReferrerOnce() {
		int from = GoogleAnalyticsTracker.getInstance().hits.size();
		// The referrer arrives URL-encoded: %3D and %26 decode to = and &, giving the stored
		// string checked next.
		new FixedAnalyticsReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
						"utm_source%3Dmarket%26utm_medium%3Dbanner%26utm_campaign%3Dspring%26rowindex%3D3"));
		assertEquals("utm_source=market&utm_medium=banner&utm_campaign=spring&rowindex=3",
				prefs().getString(FixedAnalyticsReceiver.REF_KEY, null));
		Robolectric.buildActivity(Jokes.class).setup();
		List<String> hits = hitsSince(from);
		assertTrue(hits.toString(), hits.contains("start UA-0000000-1"));
		assertTrue(hits.contains("page /Jokes"));
		assertTrue(hits.contains("event market_install/spring/banner/3"));
		// A second launch must not report the install again, so the event count stays at 1.
		Robolectric.buildActivity(Jokes.class).setup();
		assertEquals(1, installEvents(hitsSince(from)));
		new FixedAnalyticsReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dmarket%2"));
		assertEquals("utm_source%3Dmarket%2", prefs().getString(FixedAnalyticsReceiver.REF_KEY, null));
	}

	@Test
	public void theReferrersTermOrContentIsTheLabelAndAPlainOneIsKeptWhole() {
		// Each case pairs a referrer with the expected event. The part after the campaign is the
		// term (funny%2Bjokes shows as "funny jokes") or the content (shown after "packageName")
		// instead of the medium. Without a campaign the event shows "none" and keeps the whole
		// referrer as the label. With no rowindex the last part is -1.
		String[][] cases = { { "utm_campaign=c&utm_term=funny%2Bjokes&utm_medium=m", "event market_install/c/funny jokes/-1" },
				{ "utm_campaign=c&utm_content=pname:x.y", "event market_install/packageName/pname:x.y/-1" },
				{ "utm_source=web", "event market_install/none/utm_source=web/-1" } };
		for (String[] c : cases) {
			int from = GoogleAnalyticsTracker.getInstance().hits.size();
			new FixedAnalyticsReceiver().onReceive(RuntimeEnvironment.getApplication(),
					new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", c[0]));
			// Calling SCMAnalytics.start directly reports the event without building an activity.
			SCMAnalytics.start(RuntimeEnvironment.getApplication());
			assertTrue(hitsSince(from).toString(), hitsSince(from).contains(c[1]));
		}
	}
}
