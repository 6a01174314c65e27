package com.appspot.swisscodemonkeys.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cmn.JsonRpc;

import com.appspot.swisscodemonkeys.pickup.ConnectAccountActivity;
import com.appspot.swisscodemonkeys.pickup.R;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandIns;
import testing.AppTest;

public class SignInTest extends AppTest {

	@After
	public void serverUp() {
		StandIns.setDown(false);
	}


	private static String toastAfter(String text) {
		// The toast can appear after the triggering call returns, so the latest toast is polled
		// until it matches.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		return text;
	}

	/** Opens the sign-in screen and its login dialog; returns the dialog. */
	private static AlertDialog loginDialog(ActivityController<ConnectAccountActivity> screen) {
		waitFor(() -> AuthService.get().getState() == AuthService.STATE_NEEDS_LOGIN);
		screen.get().findViewById(R.id.signIn).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** What the browser does with the login page: visits it, then follows the app's callback. */
	private static void visit(String url) throws Exception {
		try (InputStream page = new URL(url).openStream()) {
			// The body is read to the end so the whole request completes; its content is not
			// checked.
			page.readAllBytes();
		}
	}

	@Test
	public void googleSignInGoesThroughTheBrowserAndIsKeptForTheNextStart() throws Exception {
		ActivityController<ConnectAccountActivity> screen = Robolectric.buildActivity(ConnectAccountActivity.class).setup();
		loginDialog(screen).findViewById(R.id.button_google).performClick();
		Intent browser = shadowOf(screen.get()).getNextStartedActivity();
		Uri login = browser.getData();
		// The login URL names the callback scheme livechat and carries the app's id from
		// oldIdAsString as scm.
		assertEquals("livechat", login.getQueryParameter("scheme"));
		assertEquals(cmn.AppProperties.get(screen.get()).oldIdAsString(), login.getQueryParameter("scm"));
		// The screen is paused and stopped as it would be when the browser takes over.
		screen.pause().stop();

		visit(login.toString());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("livechat://login"));
		// Starting the screen with the callback intent completes the login; the screen then shows
		// the success toast and finishes.
		ActivityController<ConnectAccountActivity> back = Robolectric.buildActivity(ConnectAccountActivity.class, callback).setup();
		toastAfter(back.get().getString(R.string.logged_in_successfully));
		assertTrue(back.get().isFinishing());
		back.pause();

		// the next process restores the sign-in from the preferences
		AuthService next = new AuthService(RuntimeEnvironment.getApplication(), new JsonRpc("http://127.0.0.1:1", "/", "jokes"));
		// The def token lifetime is set before reading, since readFromPreferences judges the
		// stored token's age against it, as the five-year checks below show.
		next.setDefTokenTimeoutDays(365 * 5);
		next.readFromPreferences(prefs());
		assertTrue(next.isLoggedIn());
		// Browser logins give user- prefixed logins, while the Facebook path below gives fb-user-.
		assertTrue(next.getUserLogin().startsWith("user-"));

		ActivityController<ConnectAccountActivity> again = Robolectric.buildActivity(ConnectAccountActivity.class).setup();
		waitFor(() -> AuthService.get().isLoggedIn());
		// The toast record is cleared so the assertion sees only the toast from this click.
		ShadowToast.reset();
		again.get().findViewById(R.id.signIn).performClick();
		assertEquals(again.get().getString(R.string.logged_in_already), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterAsksForTheTwitterLoginPage() {
		ActivityController<ConnectAccountActivity> screen = Robolectric.buildActivity(ConnectAccountActivity.class).setup();
		loginDialog(screen).findViewById(R.id.button_twitter).performClick();
		Uri login = shadowOf(screen.get()).getNextStartedActivity().getData();
		// twitter=1 marks the Twitter login, with the same livechat callback scheme as the Google
		// path.
		assertEquals("1", login.getQueryParameter("twitter"));
		assertEquals("livechat", login.getQueryParameter("scheme"));
	}

	@Test
	public void facebookSignInGoesThroughTheFacebookScreen() {
		ActivityController<ConnectAccountActivity> screen = Robolectric.buildActivity(ConnectAccountActivity.class).setup();
		loginDialog(screen).findViewById(R.id.button_facebook).performClick();
		Intent facebook = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(FacebookAuthActivity.class.getName(), facebook.getComponent().getClassName());
		FacebookAuthActivity fb = Robolectric.buildActivity(FacebookAuthActivity.class, facebook).setup().get();
		// FacebookAuthActivity finishes at once, and the login completes afterwards, so the
		// logged-in state is polled for.
		assertTrue(fb.isFinishing());
		waitFor(() -> AuthService.get().isLoggedIn());
		assertTrue(AuthService.get().getUserLogin().startsWith("fb-user-"));
		toastAfter(screen.get().getString(R.string.logged_in_successfully));
	}

	@Test
	public void anUnreachableSignInServerShowsTheError() {
		// With the server down, the screen's first auth attempt ends in STATE_ERROR with the error
		// toast.
		StandIns.setDown(true);
		ConnectAccountActivity screen = Robolectric.buildActivity(ConnectAccountActivity.class).setup().get();
		toastAfter(screen.getString(R.string.error_connecting_account));
		assertEquals(AuthService.STATE_ERROR, AuthService.get().getState());
	}

	@Test
	public void theStateMachineAndItsTokens() {
		AuthService auth = AuthService.get();
		// A fresh AuthService needs an attempt, and tryAuth without a def token leads to
		// STATE_NEEDS_LOGIN with a login URL.
		assertTrue(auth.isAuthAttemptNeeded());
		auth.tryAuth();
		assertEquals(AuthService.STATE_NEEDS_LOGIN, auth.getState());
		String url = auth.getLoginUrl();
		// within the hour the same temp token is asked for again
		auth.tryAuth();
		assertEquals(url, auth.getLoginUrl());
		SharedPreferences.Editor edit = prefs().edit();
		auth.writeToPreferences(edit);
		// 3601 seconds makes the stored temp token just over an hour old, so the next tryAuth gets
		// a new one and a different login URL.
		edit.putLong("tempTokenCreated", System.currentTimeMillis() - 3601 * 1000L).commit();
		auth.readFromPreferences(prefs());
		auth.tryAuth();
		assertNotEquals(url, auth.getLoginUrl());

		// extra parameters do not replace the Facebook token
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("facebookToken", "forged");
		auth.tryAuthFacebook("fb-1-token", extra);
		// The login with fb-1-token succeeds, and no further attempt is needed.
		assertEquals(AuthService.STATE_OK, auth.getState());
		assertFalse(auth.isAuthAttemptNeeded());

		// the def token is kept five years
		edit = prefs().edit();
		auth.writeToPreferences(edit);
		// Four years back: the 4L keeps the product in long, 4 * 365 * 24 * 3600 * 1000 =
		// 126,144,000,000 ms, far past int range.
		edit.putLong("lastSuccess", System.currentTimeMillis() - 4L * 365 * 24 * 3600 * 1000).commit();
		AuthService restored = new AuthService(RuntimeEnvironment.getApplication(), new JsonRpc("http://127.0.0.1:1", "/", "jokes"));
		restored.setDefTokenTimeoutDays(365 * 5);
		restored.readFromPreferences(prefs());
		assertTrue(restored.isLoggedIn());
		// Six years is past the five-year limit, so the restored service is logged out and its
		// tryAuth ends in STATE_ERROR.
		prefs().edit().putLong("lastSuccess", System.currentTimeMillis() - 6L * 365 * 24 * 3600 * 1000).commit();
		restored = new AuthService(RuntimeEnvironment.getApplication(), new JsonRpc("http://127.0.0.1:1", "/", "jokes"));
		restored.setDefTokenTimeoutDays(365 * 5);
		restored.readFromPreferences(prefs());
		assertFalse(restored.isLoggedIn());
		restored.tryAuth();
		assertEquals(AuthService.STATE_ERROR, restored.getState());

		// a reset that fails forgets the stored def token
		StandIns.setDown(true);
		auth.reset();
		edit = prefs().edit();
		auth.writeToPreferences(edit);
		edit.commit();
		restored = new AuthService(RuntimeEnvironment.getApplication(), new JsonRpc("http://127.0.0.1:1", "/", "jokes"));
		restored.readFromPreferences(prefs());
		assertFalse(restored.isLoggedIn());
	}

	@Test
	public void anAttemptIsNeededAfterTheCallbackOnly() {
		AuthService auth = AuthService.get();
		auth.tryAuth();
		// get() without setup builds the activity with its intent but runs none of its lifecycle.
		ConnectAccountActivity plain = Robolectric.buildActivity(ConnectAccountActivity.class).get();
		assertFalse(auth.isAuthAttemptNeeded(plain, "livechat"));
		ConnectAccountActivity callback = Robolectric.buildActivity(ConnectAccountActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("livechat://login"))).get();
		assertTrue(auth.isAuthAttemptNeeded(callback, "livechat"));
		assertFalse(auth.isAuthAttemptNeeded(callback, "other"));
	}
}
