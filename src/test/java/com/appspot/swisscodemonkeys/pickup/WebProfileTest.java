/*
 * Opens AboutAuthorWebBased for user 7 titled Kim and inspects its WebView: the query of the
 * loaded URL, the cookies set for its host, which links the WebViewClient keeps, and the chatAPI
 * JavaScript bridge. webView finds the WebView by searching the decor view. Login state comes from
 * AuthService, written into default preferences before the screen opens.
 */
package com.appspot.swisscodemonkeys.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cmn.AppProperties;

import com.appspot.swisscodemonkeys.auth.AuthService;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testing.AppTest;

public class WebProfileTest extends AppTest {

	/**
	 * Depth-first search that returns the first WebView in child order, or null when the tree has
	 * none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static AboutAuthorWebBased open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutAuthorWebBased.class)
				.putExtra(AboutAuthor.PARAM_USER_ID, 7L).putExtra(AboutAuthor.PARAM_TITLE, "Kim");
		return Robolectric.buildActivity(AboutAuthorWebBased.class, intent).setup().get();
	}

	@Test
	public void theProfilePageLoadsWithTheUsersCookies() {
		// A Facebook login is written into default preferences; the page URL then carries user_id
		// 7, scmid and app jokes, and the cookies for the https host hold the same scmid, the
		// login and the token.
		AuthService.get().tryAuthFacebook("fb-1-web", null);
		android.content.SharedPreferences.Editor saved = android.preference.PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		AuthService.get().writeToPreferences(saved);
		saved.commit();
		AboutAuthorWebBased screen = open();
		WebView web = webView(screen.getWindow().getDecorView());
		Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
		AppProperties props = AppProperties.get(screen);
		assertEquals("7", page.getQueryParameter("user_id"));
		assertEquals(props.oldIdAsString(), page.getQueryParameter("scmid"));
		assertEquals("jokes", page.getQueryParameter("app"));
		String cookies = CookieManager.getInstance().getCookie("https://" + page.getHost());
		assertTrue(cookies, cookies.contains("scmid=" + props.oldIdAsString()));
		assertTrue(cookies.contains("userLogin=" + AuthService.get().getUserLogin()));
		assertTrue(cookies.contains("loginToken=" + AuthService.get().getLoginToken()));
		assertEquals("Kim", screen.getTitle().toString());
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// An https link on the page's own host stays in the WebView (false); another host is
		// handed off (true).
		assertFalse(client.shouldOverrideUrlLoading(web, "https://" + page.getHost() + "/livechat/room"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/livechat/room"));

		// Without the user-id extra the screen toasts error_profile; resetting toasts first makes
		// that toast the latest.
		ShadowToast.reset();
		Robolectric.buildActivity(AboutAuthorWebBased.class).setup();
		assertEquals(screen.getString(R.string.error_profile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePagesBridgeDoesWhatItsCallsSay() {
		AboutAuthorWebBased screen = open();
		AboutAuthorWebBased.PickupJavaScriptInterface api = (AboutAuthorWebBased.PickupJavaScriptInterface) shadowOf(
				webView(screen.getWindow().getDecorView())).getJavascriptInterface("chatAPI");
		// With no login written in this test, the bridge reports no account and empty strings.
		assertFalse(api.hasAccountLogin());
		assertEquals("", api.getLoginToken());
		assertEquals("", api.getUserLogin());
		assertTrue(api.isPackageInstalled("com.appspot.swisscodemonkeys.jokes"));
		assertFalse(api.isPackageInstalled("com.example.none"));
		api.toast("Hello from the page", false);
		api.setTitle("Profile of Kim");
		// trackEvent ends up as the last hit, in the form category/action/label/value.
		api.trackEvent("web", "open", "profile", 1);
		waitFor(() -> true);
		assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
		assertEquals("Profile of Kim", screen.getTitle().toString());
		java.util.List<String> hits = GoogleAnalyticsTracker.getInstance().hits;
		assertEquals("event web/open/profile/1", hits.get(hits.size() - 1));

		api.startIntent("market://details?id=x", false);
		assertEquals("market://details?id=x", shadowOf(screen).getNextStartedActivity().getDataString());
		// showAboutAuthor turns the string "12" into the long PARAM_USER_ID.
		api.showAboutAuthor("12", "Jo");
		waitFor(() -> true);
		Intent author = shadowOf(screen).getNextStartedActivity();
		assertEquals(12L, author.getLongExtra(AboutAuthor.PARAM_USER_ID, 0));
		// editProfile and accountLogin each start their screen and finish this one, so
		// accountLogin is tried on a fresh screen.
		api.editProfile();
		waitFor(() -> true);
		assertEquals(EditProfile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		AboutAuthorWebBased other = open();
		AboutAuthorWebBased.PickupJavaScriptInterface api2 = (AboutAuthorWebBased.PickupJavaScriptInterface) shadowOf(
				webView(other.getWindow().getDecorView())).getJavascriptInterface("chatAPI");
		api2.accountLogin();
		waitFor(() -> true);
		assertEquals(ConnectAccountActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
	}
}
