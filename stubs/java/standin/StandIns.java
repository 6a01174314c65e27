// Starts the stand-ins of every server the app talks to (see README): one HTTP server on
// 127.0.0.1 that serves each host under its own first path segment, e.g.
// http://127.0.0.1:<port>/ratings-api.example/api/jokes/getmsg, and sets the JVM system property
// named by each host to its base URL, which the app's URL constants read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandIns {
	public static final String[] HOSTS = { "ratings-api.example", "profile-store.example", "social-api.example",
			"updates.example", "jokes.example", "app-backend.example", "pickup.example", "www.latest.ads.example",
			"p.appbrain.com", "ads.dt.mydas.mobi", "gdata.youtube.com", "stats.example" };

	private static String base;
	private static RatingsApi ratings;
	private static SmallServers small;
	private static volatile boolean down;

	private StandIns() {
	}

	/** Starts the server once per JVM; returns http://127.0.0.1:<port>. */
	public static synchronized String start() throws IOException {
		if (base != null) {
			return base;
		}
		String dataDir = System.getProperty("standin.data", "stubs/data");
		ratings = new RatingsApi(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", StandIns::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		small = new SmallServers(dataDir, base);
		for (String host : HOSTS) {
			System.setProperty(host, base + "/" + host);
		}
		return base;
	}

	public static RatingsApi ratings() {
		return ratings;
	}

	/** While down, every connection is dropped unanswered, as an unreachable server's would be. */
	public static void setDown(boolean isDown) {
		down = isDown;
	}

	public static SmallServers small() {
		return small;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().add("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static void serve(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		try {
			String path = ex.getRequestURI().getRawPath();
			int slash = path.indexOf('/', 1);
			String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
			String rest = slash < 0 ? "/" : path.substring(slash);
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String[] seg = rest.split("/");
			switch (host) {
			case "ratings-api.example":
			case "profile-store.example":
				// /api/<app>/<action> and /cache/<app>/<action>
				send(ex, 200, "application/octet-stream",
						ratings.handle(seg[seg.length - 1], q, body, ex.getRequestHeaders().getFirst("id")));
				return;
			case "jokes.example":
				send(ex, 200, "application/json",
						ratings.widgetJson(seg[seg.length - 1], q.get("parent")).getBytes(StandardCharsets.UTF_8));
				return;
			case "app-backend.example":
			case "pickup.example": {
				byte[] image = ratings.image(rest);
				send(ex, image == null ? 404 : 200, "image/jpeg", image);
				return;
			}
			default:
				small.serve(ex, host, rest, q, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, null);
		}
	}
}
