/*
 * Runs the classes of the unnamed package under AppRunner: AnonymousClassFilter,
 * CircularReferenceException.describeOffense, DeferredRefresher, TimeoutSettingHandler and
 * RedirectResolver. holder wraps a class in a ClassHolder whose description the describeOffense
 * test matches. The redirect test serves a chain of redirects from a local HttpServer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
public class UnnamedTest {

	/**
	 * The description is "field " plus the simple name, for example "field List" for List.class.
	 */
	private static ClassHolder holder(final Class<?> c) {
		return new ClassHolder() {
			public Class<?> getTargetClass() {
				return c;
			}

			public String describe() {
				return "field " + c.getSimpleName();
			}
		};
	}

	@Test
	public void anonymousClassFilterMatchesAnonymousAndLocalClassesOnly() {
		class Local {
		}
		Object anonymous = new Object() {
		};
		AnonymousClassFilter filter = new AnonymousClassFilter();
		// The filter takes a Class or a ClassHolder. An anonymous class matches directly and a
		// local class matches through a holder; a named top-level class and String do not match.
		assertTrue(filter.matches(anonymous.getClass()));
		assertTrue(filter.matches(holder(Local.class)));
		assertFalse(filter.matches(UnnamedTest.class));
		assertFalse(filter.matches(holder(String.class)));
	}

	@Test
	public void describeOffenseNamesTheFieldAndTheObject() {
		CircularReferenceException e = new CircularReferenceException("the-object");
		IllegalStateException s = e.describeOffense(holder(List.class));
		assertTrue(s.getMessage().contains("Offending field: field List"));
		assertTrue(s.getMessage().contains("Offending object: the-object"));
		// The returned IllegalStateException keeps the original exception as its cause and names
		// both the field and the object in its message.
		assertSame(e, s.getCause());
	}

	@Test
	public void deferredRefresherRefreshesItsController() {
		// A one-element array serves as a counter the anonymous Controller can change, since
		// captured locals must be effectively final.
		final int[] refreshed = new int[1];
		new DeferredRefresher(new Controller() {
			public void refresh() {
				refreshed[0]++;
			}
		}).run();
		assertEquals(1, refreshed[0]);
	}

	@Test
	public void timeoutSettingHandlerSetsTheTimeoutAndLogsABadValue() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("applicationTimeout", "45");
		// "45" is parsed and stored in AppSettings.applicationTimeout.
		new TimeoutSettingHandler().handle(null, parameters, null);
		assertEquals(45, AppSettings.applicationTimeout);

		parameters.put("applicationTimeout", "soon");
		new TimeoutSettingHandler().handle(null, parameters, null);
		// A value that is not a number leaves the earlier 45 in place. It logs, under the tag
		// "unnamed", a message containing the bad value along with a NumberFormatException.
		assertEquals(45, AppSettings.applicationTimeout);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("unnamed")) {
			logged |= item.msg.contains("soon") && item.throwable instanceof NumberFormatException;
		}
		assertTrue(logged);
	}

	@Test
	public void redirectResolverFollowsAChainOf302sToItsEnd() throws Exception {
		final List<String> visited = new ArrayList<String>();
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			visited.add(path);
			// The path "/n" is read as hop n. Hops 0 to 2 redirect to n+1 and hop 3 answers 200,
			// so starting at /0 gives the requests /0, /1, /2 and /3.
			int hop = Integer.parseInt(path.substring(1));
			if (hop < 3) {
				exchange.getResponseHeaders().add("Location", "/" + (hop + 1));
				// A length of -1 sends no response body.
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// doInBackground is called directly on the test thread, so the whole chain is followed
			// before the server stops.
			new RedirectResolver().doInBackground(base + "/0");
		} finally {
			server.stop(0);
		}
		// Four visits ending at /3 show that every 302 was followed and that following stopped at
		// the 200.
		assertEquals(4, visited.size());
		assertEquals("/3", visited.get(3));
	}
}
