/*
 * Tests StatsTracker against a server whose received messages StandIns.small() records in its
 * stats list. newTracker writes the server settings to the preferences, with zero intervals and
 * buffer size, and clears the private static singleton by reflection. getInstance then builds a
 * fresh tracker, as a new process would. Each test polls the recorded messages, parsed as
 * Stats.StatsMessage, until an expected event name appears.
 */
package stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.appspot.swisscodemonkeys.stats.Stats;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.StandIns;
import testing.AppTest;

public class StatsTrackerTest extends AppTest {

	/** A tracker of a new process, configured from the server settings now stored. */
	private static StatsTracker newTracker(String sendUrl) throws Exception {
		SharedPreferences.Editor e = prefs().edit();
		e.putString("t_sendurl", sendUrl).putString("t_sendinterval", "0").putString("t_storeinterval", "0")
				.putString("t_sendbuffersize", "0").commit();
		Field instance = StatsTracker.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the singleton makes getInstance read the settings just written; otherwise a
		// tracker from an earlier test would keep its old URL.
		instance.set(null, null);
		return StatsTracker.getInstance(RuntimeEnvironment.getApplication());
	}

	private static List<String> sentEvents() throws Exception {
		List<String> events = new ArrayList<String>();
		// Each recorded message is parsed and its event names are collected, all inside a block
		// synchronized on StandIns.small().
		synchronized (StandIns.small()) {
			for (byte[] message : StandIns.small().stats) {
				for (Stats.StatEvent e : Stats.StatsMessage.parseFrom(message).getEventList()) {
					events.add(e.getEvent());
				}
			}
		}
		return events;
	}

	private static void waitForSent(String event) {
		// A parse failure counts as not yet sent, so waitFor keeps polling until it times out.
		waitFor(() -> {
			try {
				return sentEvents().contains(event);
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void eventsAreSentToTheSinkAndClearedOnOk() throws Exception {
		StatsTracker tracker = newTracker(System.getProperty("stats.example") + "/");
		tracker.track("db_42");
		waitForSent("db_42");
		Stats.StatsMessage last;
		synchronized (StandIns.small()) {
			last = Stats.StatsMessage.parseFrom(StandIns.small().stats.get(StandIns.small().stats.size() - 1));
		}
		assertEquals("jokes", last.getAppName());
		tracker.track("sb_42");
		waitForSent("sb_42");
		// db_42 arrives once even after a second send, so sent events are dropped from the tracker
		// after the OK reply and are not resent.
		assertEquals(1, Collections.frequency(sentEvents(), "db_42"));
	}

	@Test
	public void aBadResponseKeepsTheEventsForLaterAndDoublesAreTrackedOnce() throws Exception {
		// The "-missing/" suffix gives a URL that answers badly, so nothing from this tracker
		// reaches the recorded list.
		StatsTracker failing = newTracker(System.getProperty("stats.example") + "-missing/");
		failing.trackNoDouble("fav_7");
		failing.trackNoDouble("fav_7");
		// A fixed 1.5 s wait is used because, on failure, there is no event to wait for.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(!sentEvents().contains("fav_7"));

		// the next process reads the stored events and sends them
		StatsTracker next = newTracker(System.getProperty("stats.example") + "/");
		next.track("vot_7");
		waitForSent("vot_7");
		// fav_7 was tracked twice with trackNoDouble yet arrives once, sent by the next tracker
		// from the events that were stored.
		assertEquals(1, Collections.frequency(sentEvents(), "fav_7"));
	}
}
