/*
 * Covers the featured-app code: the offer-wall prompt on the details screen and the OfferWall
 * page's script interface, the featured-app banner built from JSON, and click and install events.
 * Events are queued as started SendService intents; sendEvents runs one such intent by hand, and
 * eventsOf counts the lines in StandIns.small().appEvents that begin with an action name, holding
 * that object's lock while it reads. Click records are kept in the FeaturedAppProvider preference
 * file under click plus the package name, where the install receiver and reportEvents read them.
 */
package com.appspot.swisscodemonkeys.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.pickup.BlurbDetailsActivity;
import com.appspot.swisscodemonkeys.pickup.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.StandIns;
import testing.AppTest;
import vw.SCMView;

public class FeaturedTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences events() {
		return app().getSharedPreferences(FeaturedAppProvider.PREF_NAME, Context.MODE_PRIVATE);
	}

	private static void sendEvents(Intent started) {
		// The service is created and onHandleIntent is called directly, so the event is handled
		// before this method returns.
		SendService service = Robolectric.buildService(SendService.class, started).create().get();
		service.onHandleIntent(started);
	}

	private static int eventsOf(String action) {
		int n = 0;
		synchronized (StandIns.small()) {
			for (String e : StandIns.small().appEvents) {
				// The action must be followed by a space, so a line counts for click only if it
				// starts with "click ".
				n += e.startsWith(action + " ") ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void theOfferWallIsOfferedEveryFewDaysAndItsPageCanTrackClicks() throws Exception {
		// the prompt counts the details screens of this process
		for (String name : new String[] { "count", "prefs" }) {
			java.lang.reflect.Field f = com.appspot.swisscodemonkeys.pickup.OfferWallHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			// count goes back to 0 and prefs to null, so details screens opened by earlier tests
			// do not shift when the prompt appears.
			f.set(com.appspot.swisscodemonkeys.pickup.OfferWallHelper.get(), name.equals("count") ? (Object) 0 : null);
		}
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("offerwall", "2").commit();
		Intent details = new Intent(app(), BlurbDetailsActivity.class).putExtra("blurb",
				Ratings.Blurb.newBuilder().setId("1").setContents("x").build().toByteArray());
		AlertDialog offer = null;
		// The prompt may come on any of the first three details screens, so up to three are
		// opened, and only a dialog with the offer-wall message counts.
		for (int i = 0; i < 3 && offer == null; i++) {
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(BlurbDetailsActivity.class, details).setup();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && shadowOf(d).getMessage() != null
					&& shadowOf(d).getMessage().toString().equals(app().getString(R.string.offerwall_message))) {
				offer = d;
			}
		}
		assertNotNull(offer);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OfferWall.class.getName(), wall.getComponent().getClassName());
		ShadowAlertDialog.reset();
		// Once the offer is accepted, a further details screen shows no prompt.
		Robolectric.buildActivity(BlurbDetailsActivity.class, details).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		OfferWall page = Robolectric.buildActivity(OfferWall.class, wall).setup().get();
		// The page's WebView is the first child of the first child of the content view.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("jokes", url.getQueryParameter("src"));
		// The loaded URL carries src=jokes and the id from newIdAsString as nscm.
		assertEquals(cmn.AppProperties.get(page).newIdAsString(), url.getQueryParameter("nscm"));
		FeaturedAppUtil.JavaScriptInterface adApi = (FeaturedAppUtil.JavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("adApi");
		// adApi answers true for this app's own package and false for one that is not installed.
		assertTrue(adApi.isPackageInstalled("com.appspot.swisscodemonkeys.jokes"));
		assertFalse(adApi.isPackageInstalled("com.example.sudoku"));
		int clicks = eventsOf("click");
		// trackClick starts SendService, and running that intent adds exactly one click line.
		adApi.trackClick("com.example.sudoku", "&i=1", "&c=1");
		sendEvents(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(clicks + 1, eventsOf("click"));
		int selects = eventsOf("select");
		// The select event is not run through sendEvents here, so the count is polled until it
		// grows by one.
		adApi.reportSelected("com.example.sudoku,com.example.notes", "com.example.notes", "&s=1");
		waitFor(() -> eventsOf("select") == selects + 1);
	}

	@Test
	public void theFeaturedAppBannerShowsTheServersFirstAppWithItsIcon() throws Exception {
		// The provider is registered before the App JSON type is looked up.
		FeaturedAppProvider.register();
		int selects = eventsOf("select");
		SCMView.ViewResult result = vw.ViewProvider.getFromJSON(app(), new JSONObject("{\"type\":\"App\"}"))
				.getNewView(cmn.AppProperties.get(app()));
		// The banner holds an icon, a 48-pixel-wide bitmap, followed by a group whose first child
		// is the title of the first app the server lists.
		ViewGroup banner = (ViewGroup) result.createView();
		android.widget.ImageView icon = (android.widget.ImageView) banner.getChildAt(0);
		assertTrue(icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(48, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		android.widget.TextView title = (android.widget.TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0);
		assertEquals("Sudoku Daily", title.getText().toString());
		// Showing the banner reports one select event, which arrives after the view is created.
		waitFor(() -> eventsOf("select") == selects + 1);

		int clicks = eventsOf("click");
		// A click opens the app's market page and queues one click event.
		banner.performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.sudoku", market.getDataString());
		sendEvents(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(clicks + 1, eventsOf("click"));
	}

	@Test
	public void aClickedAppsInstallIsReportedWithItsTimingAndOldEventsAreDropped() throws Exception {
		FeaturedAppUtil.trackClick(app(), "com.example.notes", "&i=notes", "&c=notes");
		sendEvents(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// After sending, the stored click record is marked sent.
		JSONObject click = new JSONObject(events().getString("clickcom.example.notes", null));
		assertTrue(click.getBoolean("sent"));

		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
		new InstallBroadcastReceiver().onReceive(app(), added);
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		String install = report.getStringExtra("event");
		// The install event's instp holds time and delta in digits, followed by the click's
		// &i=notes parameter.
		assertTrue(install, new JSONObject(install).getString("instp").matches("&time=\\d+&delta=\\d+&i=notes"));
		int installs = eventsOf("install");
		sendEvents(report);
		assertEquals(installs + 1, eventsOf("install"));
		// A second install broadcast for the same package starts no service, so the install is
		// reported once.
		new InstallBroadcastReceiver().onReceive(app(), added);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// Moving the click 37 hours back makes it old enough that reportEvents removes it from the
		// preferences.
		click.put("t", System.currentTimeMillis() - 37L * 3600 * 1000);
		events().edit().putString("clickcom.example.notes", click.toString()).commit();
		FeaturedAppProvider.reportEvents(app(), "");
		assertFalse(events().contains("clickcom.example.notes"));
	}
}
