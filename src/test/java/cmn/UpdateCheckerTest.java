/*
 * Drives UpdateChecker against XML published in StandIns.small().updates and checks what each
 * answer leads to: stored key/value settings, an update dialog, a posted notification, an
 * up-to-date message or a forced upgrade. Every check goes through check(), which clears the
 * recorded dialogs, starts a check on the Jokes screen built in newProcess and waits until
 * UpdateChecker.isBusyChecking() turns false. Timing rules are tested by moving the
 * lastUpdateCheck and lastFailedCheck preference stamps into the past with hoursAgo. The static
 * busy flag and thread are reset by reflection before each test, and the published feed and the
 * down flag are cleared after it.
 */
package cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.appspot.swisscodemonkeys.featured.OfferWall;
import com.appspot.swisscodemonkeys.jokes.Jokes;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandIns;
import testing.AppTest;

public class UpdateCheckerTest extends AppTest {
	/**
	 * An unclosed info element for this package: each test appends its own attributes and closes
	 * it, and its text attribute is what the update dialogs show.
	 */
	private static final String INFO = "<info package=\"com.appspot.swisscodemonkeys.jokes\" prefCurrentVersion=\"1\" text=\"Version two is out\" ";

	private Jokes screen;

	@Before
	public void newProcess() throws Exception {
		// a check left running by an earlier test's screen belongs to another process
		Field busy = UpdateChecker.class.getDeclaredField("busyChecking");
		busy.setAccessible(true);
		busy.set(null, false);
		Field thread = UpdateChecker.class.getDeclaredField("thread");
		thread.setAccessible(true);
		thread.set(null, null);
		screen = Robolectric.buildActivity(Jokes.class).get();
	}

	@After
	public void unpublish() {
		StandIns.small().updates.clear();
		StandIns.setDown(false);
	}


	private static void publish(String xml) {
		// Replaces the whole feed rather than adding to it, wrapping the given elements in an apps
		// root.
		StandIns.small().updates.put("jokes.xml", "<apps>" + xml + "</apps>");
	}

	private void check() {
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		// The argument true marks the automatic check, and the user-started check in
		// aUserCheckRightAfterADailyOne passes false.
		new UpdateChecker(screen, AppProperties.get(screen)).checkForUpdate(true);
		// The check runs on after checkForUpdate returns, so results are asserted only once the
		// busy flag drops.
		waitFor(() -> !UpdateChecker.isBusyChecking());
	}

	private static void hoursAgo(String key, int hours) {
		// The long literal at the end keeps the product out of int overflow; 25 hours gives 25 *
		// 3600 * 1000 = 90,000,000 ms before now.
		prefs().edit().putLong(key, System.currentTimeMillis() - hours * 3600 * 1000L).commit();
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The checker's notification is looked up under id 0 whatever notificationId the feed
		// gives; null means nothing was posted.
		return shadowOf(manager).getNotification(0);
	}

	@Test
	public void theServerSettingsAreStoredAndTheListenersTold() {
		// The t_storeinterval value is stored as a preference string, and ana_cust1's value
		// plan,gold,1 becomes analytics custom variable 1 with plan=gold.
		publish(INFO + "currentVersion=\"1\"/><keyvalue key=\"ana_cust1\" value=\"plan,gold,1\"/>"
				+ "<keyvalue key=\"t_storeinterval\" value=\"30\"/>");
		// Analytics is started before the check, and the page view tracked afterwards is preceded
		// by that custom variable hit, hence size - 2.
		vw.SCMAnalytics.start(screen);
		check();
		assertEquals("30", prefs().getString("t_storeinterval", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		vw.SCMAnalytics.trackPageView("/Jokes");
		java.util.List<String> hits = GoogleAnalyticsTracker.getInstance().hits;
		assertEquals("var 1 plan=gold", hits.get(hits.size() - 2));
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogOncePerUpdateId() {
		// currentVersion 2 is above prefCurrentVersion 1, so the dialog shows the text attribute
		// and no notification is posted.
		publish(INFO + "currentVersion=\"2\" updateId=\"5\" notificationId=\"9\" update=\"market://details?id=x\"/>");
		check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version two is out", shadowOf(dialog).getMessage().toString());
		assertNull(notification());

		// A day later the same updateId 5 brings no second dialog.
		hoursAgo("lastUpdateCheck", 25);
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void otherwiseANewNotificationIsPostedOnce() {
		publish(INFO + "currentVersion=\"1\" notificationId=\"3\" notificationTitle=\"More apps\" "
				+ "update=\"intent://com.appspot.swisscodemonkeys.featured.OfferWall\"/>");
		check();
		Notification posted = notification();
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(OfferWall.class.getName(), opens.getComponent().getClassName());
		// The shown notificationId is remembered under LAST_NOTIFICATION_SHOWN.
		assertEquals(3, prefs().getInt(UpdateChecker.LAST_NOTIFICATION_SHOWN, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aUserCheckRightAfterADailyOneSaysThisVersionIsUpToDate() {
		publish(INFO + "currentVersion=\"1\"/>");
		check();
		// A user-started check right after the automatic one still runs and reports this version
		// as up to date.
		new UpdateChecker(screen, AppProperties.get(screen)).checkForUpdate(false);
		waitFor(() -> !UpdateChecker.isBusyChecking());
		assertEquals("This version is up to date!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void checksRunDailyAndHourlyAfterAFailure() {
		publish(INFO + "currentVersion=\"1\"/>");
		check();
		// A newer version published right after a check is not seen, because a day has not passed
		// since lastUpdateCheck.
		publish(INFO + "currentVersion=\"2\" updateId=\"1\"/>");
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// After a day the check runs but fails while the server is down; the check right after it
		// is held back, and only once lastFailedCheck is two hours old does a check run and show
		// the dialog.
		hoursAgo("lastUpdateCheck", 25);
		StandIns.setDown(true);
		check();
		StandIns.setDown(false);
		check();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		hoursAgo("lastFailedCheck", 2);
		check();
		assertEquals("Version two is out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aMinimumVersionAboveThisOneForcesTheUpgrade() {
		// minver 5 is above this build's version, so the next Jokes start shows a dialog whose
		// message contains too old.
		publish(INFO + "currentVersion=\"1\"/><keyvalue key=\"minver\" value=\"5\"/>");
		check();
		Robolectric.buildActivity(Jokes.class).setup();
		boolean forced = false;
		// Every shown dialog is scanned, not just the latest, since the forcing dialog may not be
		// the last one shown.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			forced |= d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
					&& shadowOf((AlertDialog) d).getMessage().toString().contains("too old");
		}
		assertTrue(forced);
	}
}
