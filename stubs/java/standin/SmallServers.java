// Stand-ins for the app's smaller servers: the sign-in server (social-api.example, a plain
// stand-in of a sign-in service), the update server (updates.example: the XML of each app in
// stubs/data/updates), the usage stats sink (stats.example: keeps each StatsMessage, answers "Ok"),
// the video metadata API (gdata.youtube.com: title and thumbnail of the videos listed in
// stubs/data/videos.txt, 404 for others) and plain stand-ins of the ad services: the featured-app
// server (p.appbrain.com: the apps of stubs/data/apps.txt with their icons, events kept and
// acknowledged), the house-ad server (www.latest.ads.example: the caller's ip and a text ad) and the
// banner server (ads.dt.mydas.mobi: an image ad).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmallServers {
	private final String dataDir;
	private final String base;
	/** Temp tokens whose login page was visited, with the login they were signed in as. */
	final Map<String, String> signedIn = new HashMap<String, String>();
	/** Def tokens handed out, with their login. */
	final Map<String, String> defTokens = new HashMap<String, String>();
	final Set<String> facebookLogins = new HashSet<String>();
	/** Every stats message received, as sent. */
	public final List<byte[]> stats = new ArrayList<byte[]>();
	/** Update XML published in place of a file of stubs/data/updates, by file name. */
	public final Map<String, String> updates = new HashMap<String, String>();
	/** Every featured-app event received: its action and query. */
	public final List<String> appEvents = new ArrayList<String>();

	SmallServers(String dataDir, String base) {
		this.dataDir = dataDir;
		this.base = base;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private String loggedIn(String login) {
		String defToken = UUID.randomUUID().toString();
		defTokens.put(defToken, login);
		return "{\"loggedIn\":true,\"userLogin\":" + RatingsApi.quote(login) + ",\"defToken\":"
				+ RatingsApi.quote(defToken) + "}";
	}

	/** social-api.example: /social/api?action=login and the login page /social/login. */
	synchronized byte[] signIn(String rest, Map<String, String> q, String body) {
		if (rest.startsWith("/social/login")) {
			// the browser's sign-in: binds the temp token, then calls the app back
			signedIn.put(q.get("t"), "user-" + q.get("scm"));
			String back = q.getOrDefault("scheme", "livechat") + "://login";
			return ("<html><body><a href=\"" + back + "\">Signed in. Back to the app</a></body></html>")
					.getBytes(StandardCharsets.UTF_8);
		}
		String temp = field(body, "tempToken");
		String def = field(body, "defToken");
		String facebook = field(body, "facebookToken");
		String login;
		if (facebook != null && facebook.startsWith("fb-")) {
			login = "fb-user-" + Integer.toHexString(facebook.hashCode());
			facebookLogins.add(login);
		} else if (def != null && defTokens.containsKey(def)) {
			login = defTokens.get(def);
		} else {
			login = signedIn.remove(temp);
		}
		String answer = login != null ? loggedIn(login)
				: "{\"loggedIn\":false,\"loginUrl\":\"/social/login?t=" + temp + "\"}";
		return answer.getBytes(StandardCharsets.UTF_8);
	}

	/** updates.example/<app>.xml */
	synchronized byte[] update(String rest) throws IOException {
		String name = rest.substring(1).replaceAll("[^a-z0-9.]", "");
		Path file = Paths.get(dataDir, "updates", name);
		if (!updates.containsKey(name) && !Files.exists(file)) {
			return null;
		}
		String xml = updates.containsKey(name) ? updates.get(name)
				: new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		return xml.replace("${base}", base).getBytes(StandardCharsets.UTF_8);
	}

	/** gdata.youtube.com/feeds/api/videos/<id> */
	byte[] video(String rest) throws IOException {
		String id = rest.substring(rest.lastIndexOf('/') + 1);
		for (String line : Files.readAllLines(Paths.get(dataDir, "videos.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals(id)) {
				return ("{\"data\":{\"title\":" + RatingsApi.quote(f[1]) + ",\"thumbnail\":{\"sqDefault\":"
						+ RatingsApi.quote(base + "/pickup.example/thumbnails/" + id + ".png") + "}}}")
						.getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** p.appbrain.com/api/ad?action=fetch|select|click|install|uninstall and /api/apps?action=fetch_icons */
	synchronized byte[] featured(String rest, Map<String, String> q, byte[] body) throws IOException {
		String action = q.getOrDefault("action", "");
		if (action.equals("fetch_icons")) {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
			Matcher assets = Pattern.compile("\"(\\w+)\"").matcher(
					new String(body, StandardCharsets.UTF_8).replaceAll(".*\\[|\\].*", ""));
			List<String> found = new ArrayList<String>();
			while (assets.find()) {
				if (Files.exists(Paths.get(dataDir, "icons", assets.group(1) + ".png"))) {
					found.add(assets.group(1));
				}
			}
			out.writeInt(found.size());
			for (String asset : found) {
				byte[] icon = Files.readAllBytes(Paths.get(dataDir, "icons", asset + ".png"));
				out.writeUTF(asset);
				out.writeInt(icon.length);
				out.write(icon);
			}
			return bytes.toByteArray();
		}
		if (!action.equals("fetch")) {
			appEvents.add(action + " " + q);
			return "OK".getBytes(StandardCharsets.UTF_8);
		}
		StringBuilder apps = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get(dataDir, "apps.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#")) {
				continue;
			}
			apps.append(apps.length() > 0 ? "," : "").append("{\"pkg\":").append(RatingsApi.quote(f[0]))
					.append(",\"title\":").append(RatingsApi.quote(f[1])).append(",\"dl\":").append(RatingsApi.quote(f[2]))
					.append(",\"r\":").append(f[3]).append(",\"rc\":").append(f[4]).append(",\"price\":")
					.append(RatingsApi.quote(f[5])).append(",\"asset\":").append(RatingsApi.quote(f[6]))
					.append(",\"snippet\":").append(RatingsApi.quote(f[7])).append(",\"clickUrl\":\"market://details?id=")
					.append(f[0]).append("\",\"clickParams\":\"&pkg=")
					.append(f[0]).append("\",\"installParams\":\"&pkg=").append(f[0]).append("\"}");
		}
		return ("{\"format\":\"default\",\"selectParams\":\"\",\"apps\":[" + apps + "]}")
				.getBytes(StandardCharsets.UTF_8);
	}

	void serve(HttpExchange ex, String host, String rest, Map<String, String> q, byte[] body) throws IOException {
		byte[] answer;
		switch (host) {
		case "social-api.example":
			answer = signIn(rest, q, new String(body, StandardCharsets.UTF_8));
			break;
		case "updates.example":
			answer = update(rest);
			break;
		case "gdata.youtube.com":
			answer = video(rest);
			break;
		case "p.appbrain.com":
			answer = featured(rest, q, body);
			break;
		case "www.latest.ads.example":
			answer = ("{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\""
					+ (q.containsKey("justip") ? "" : ",\"text\":\"Sudoku Daily: a new sudoku every day\",\"url\":\"market://details?id=com.example.sudoku\"")
					+ "}").getBytes(StandardCharsets.UTF_8);
			break;
		case "ads.dt.mydas.mobi":
			answer = rest.endsWith(".png") ? Files.readAllBytes(Paths.get(dataDir, "icons", "ad.png"))
					: ("<a href=\"market://details?id=com.example.notes\"><img src=\"" + base
							+ "/ads.dt.mydas.mobi/ad.png\"/></a>").getBytes(StandardCharsets.UTF_8);
			break;
		case "stats.example":
			synchronized (this) {
				stats.add(body);
			}
			answer = "Ok".getBytes(StandardCharsets.UTF_8);
			break;
		default:
			answer = null;
		}
		StandIns.send(ex, answer == null ? 404 : 200, null, answer);
	}
}
