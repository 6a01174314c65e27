package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import cmn.AppProperties;
import cmn.BrowserDetect;

import com.appspot.swisscodemonkeys.client.RatingsService;

import java.util.function.BooleanSupplier;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run the app against the stand-in servers.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

	/** The app's default preferences. */
	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The ratings service as the app's screens make it, for this user. */
	public static RatingsService service() {
		return new RatingsService("jokes", AppProperties.get(RuntimeEnvironment.getApplication()),
				BrowserDetect.getFakeDetector());
	}

	/** Runs the main looper until the condition holds, as background work comes in. */
	public static void waitFor(BooleanSupplier condition) {
		// Fails after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles the main looper before each check, so callbacks posted by background work run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// 20 ms between rounds gives background threads time to progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interruption ends the wait as an unchecked error.
				throw new IllegalStateException(e);
			}
		}
	}
}
