/*
 * Checks the shared support code through the Jokes app under Robolectric. Two tests talk to a
 * local HttpServer from statusServer, whose handler records every request path in requests. Other
 * tests reset singletons through reflection or change shared preferences through prefs() before
 * starting activities.
 */
package cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.auth.AuthService;
import com.appspot.swisscodemonkeys.jokes.Jokes;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTest;

public class CmnTest extends AppTest {

	/**
	 * Filled on the server's thread and read by the test thread.
	 */
	private final List<String> requests = new ArrayList<String>();

	/** A local server answering /<status> with that status and the body "ok". */
	private HttpServer statusServer() throws IOException {
		// Port 0 lets the system pick a free port, and tests read it back with
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().toString();
			synchronized (requests) {
				requests.add(path);
			}
			// A path without digits answers 200; otherwise characters 1 to 3 are the status, so
			// "/200?u=1" gives 200.
			int status = Integer.parseInt(path.replaceAll("\\D", "").isEmpty() ? "200" : path.substring(1, 4));
			if (status == 204) {
				// A length of -1 sends a 204 with no body; other statuses send the 2-byte body
				// "ok".
				exchange.sendResponseHeaders(204, -1);
			} else {
				exchange.sendResponseHeaders(status, 2);
				exchange.getResponseBody().write("ok".getBytes());
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void authServiceAsksToSignInWithA32CharacterWebSafeTempToken() {
		AuthService auth = AuthService.get();
		auth.tryAuth();
		assertEquals(AuthService.STATE_NEEDS_LOGIN, auth.getState());
		// Takes everything after the first "t=" in the login URL and expects 32 letters, digits,
		// '_' or '-'.
		String token = auth.getLoginUrl().substring(auth.getLoginUrl().indexOf("t=") + 2);
		assertTrue(token, token.matches("[A-Za-z0-9_-]{32}"));
	}

	@Test
	public void jsonRpcGivesTheBodyNullOrBadResponse() throws Exception {
		HttpServer server = statusServer();
		try {
			JsonRpc rpc = new JsonRpc("http://127.0.0.1:" + server.getAddress().getPort(), "/", "jokes");
			// A 204 reply has no body, so requestBytes gives null; a 500 must throw an IOException
			// naming the status.
			assertEquals("ok", rpc.requestData("200", "x"));
			assertNull(rpc.requestBytes("204", null));
			try {
				rpc.requestData("500", null);
				fail();
			} catch (IOException e) {
				assertEquals("bad response 500", e.getMessage());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void appPropertiesKeepTheirIdsInANewProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Field instance = AppProperties.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance makes get build a new object, so the ids must come
		// back from stored state.
		instance.set(null, null);
		AppProperties first = AppProperties.get(app);
		assertEquals("jokes", first.getAppName());
		instance.set(null, null);
		AppProperties second = AppProperties.get(app);
		assertEquals(first.oldIdAsString(), second.oldIdAsString());
		assertEquals(first.newIdAsString(), second.newIdAsString());
		assertTrue(!first.oldIdAsString().equals(first.newIdAsString()));
		assertEquals(first.newIdAsString(), second.getArgumentMap().get("nscm"));
	}

	@Test
	public void aScreenStartsWhenTheAppLabelIsPlainText() {
		Application app = RuntimeEnvironment.getApplication();
		android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		// Dropping the label resource leaves only a plain-text label; the screen must still start
		// and not finish.
		info.labelRes = 0;
		info.nonLocalizedLabel = "Jokes";
		assertTrue(!Robolectric.buildActivity(Jokes.class).setup().get().isFinishing());
	}

	@Test
	public void notificationBarWrapsTheContentOnlyWhenItsSettingIsSet() {
		Jokes plain = Robolectric.buildActivity(Jokes.class).setup().get();
		ViewGroup content = plain.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LinearLayout);
		assertNotNull(plain.findViewById(com.appspot.swisscodemonkeys.jokes.R.id.categoryListView));
		assertEquals(content, content.getChildAt(0).getParent());
		// Without the setting, the content's first child is the app's own layout, not a wrapper
		// led by a TextView.
		assertTrue(!(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof TextView));

		// With the key set, a newly created screen is wrapped, the bar shows the text, and the
		// app's views are still found.
		prefs().edit().putString(NotificationBar.NOTIFICATION_KEY, "New jokes every day").commit();
		org.robolectric.android.controller.ActivityController<Jokes> withBar = Robolectric.buildActivity(Jokes.class).setup();
		ViewGroup wrapper = (ViewGroup) ((ViewGroup) withBar.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("New jokes every day", ((TextView) wrapper.getChildAt(0)).getText().toString());
		assertNotNull(withBar.get().findViewById(com.appspot.swisscodemonkeys.jokes.R.id.categoryListView));

		prefs().edit().remove(NotificationBar.NOTIFICATION_KEY).commit();
		// After the key is removed, pause and resume hide the bar inside the existing wrapper
		// instead of rebuilding it.
		withBar.pause().resume();
		assertEquals(android.view.View.GONE, wrapper.getChildAt(0).getVisibility());
	}

	@Test
	public void exCatchKeepsTheTraceAndHandsTheCrashOn() {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// The recording handler must be installed before ExCatch.init so that it is the one
		// crashes are handed on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		Application app = RuntimeEnvironment.getApplication();
		ExCatch.init(app, AppProperties.get(app));
		RuntimeException crash = new RuntimeException("boom");
		// Calls the current default handler directly rather than throwing on a thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertTrue(prefs().getString(ExCatch.CRASH_KEY, "").contains("java.lang.RuntimeException: boom"));
		assertSame(crash, handedOn.get(0));
	}

	@Test
	public void callBackServiceRequestsTheCallbackUrlWhenAScreenStops() throws Exception {
		HttpServer server = statusServer();
		try {
			prefs().edit().putString("callback", "http://127.0.0.1:" + server.getAddress().getPort() + "/200?u=1").commit();
			Robolectric.buildActivity(Jokes.class).setup().stop();
			// Other services may be started first, so entries are taken from the queue until
			// CallBackService is found.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			while (!started.getComponent().getClassName().equals(CallBackService.class.getName())) {
				started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
			// Calling onHandleIntent directly on the test thread means the request is done before
			// the assertion.
			Robolectric.buildService(CallBackService.class, started).create().get().onHandleIntent(started);
			assertTrue(requests.contains("/200?u=1"));
		} finally {
			server.stop(0);
		}
	}
}
