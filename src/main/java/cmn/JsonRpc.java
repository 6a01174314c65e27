package cmn;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Posts requests to one endpoint of a server: each goes to server + path + action, with the data
 * as its body.
 */
public class JsonRpc {
	private final String server;
	private final String path;

	/**
	 * The app name is carried by the path and the caller's arguments; it is not sent again.
	 */
	public JsonRpc(String server, String path, String appName) {
		// No separator is added: server "S", path "/p/" and action "list" give "S/p/list".
		this.server = server;
		this.path = path;
	}

	/**
	 * A client that may be shared between threads.
	 */
	public static DefaultHttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		// 20 seconds to connect, then 30 seconds allowed between reads.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Each call builds a new client with its own connection manager.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	/**
	 * Consumes what is left of the response, so the connection can be used again.
	 */
	public static void finishResponse(HttpResponse response) throws IOException {
		if (response != null && response.getEntity() != null) {
			// Reading out the rest of the body lets the connection return to its pool; skipped,
			// the connection stays held.
			response.getEntity().consumeContent();
		}
	}

	public String getServer() {
		return server;
	}

	/**
	 * Returns the response itself; the caller reads its status and body and finishes it.
	 */
	public HttpResponse postData(String action, String data) throws IOException {
		// Null data posts with no body.
		return post(action, data == null ? null : new StringEntity(data, "UTF-8"));
	}

	public String requestData(String action, String data) throws IOException {
		byte[] body = request(action, data == null ? null : new StringEntity(data, "UTF-8"));
		// Decoded as UTF-8; null only for a 204 answer.
		return body == null ? null : new String(body, "UTF-8");
	}

	public JSONObject requestJson(String action, String data) throws IOException, JSONException {
		String body = requestData(action, data);
		// Null for 204; a body that is not JSON throws JSONException.
		return body == null ? null : new JSONObject(body);
	}

	public byte[] requestBytes(String action, byte[] data) throws IOException {
		// The bytes are sent as they are, with no content type set.
		return request(action, data == null ? null : new ByteArrayEntity(data));
	}

	private HttpResponse post(String action, HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost(server + path + action);
		if (entity != null) {
			post.setEntity(entity);
		}
		return getClient().execute(post);
	}

	/**
	 * The body of a 200 answer, null for 204; any other status is an IOException "bad response".
	 */
	private byte[] request(String action, HttpEntity entity) throws IOException {
		HttpResponse response = post(action, entity);
		try {
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				// A 200 without an entity gives an empty array, so the caller can tell it from
				// 204's null.
				return response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			} else if (code == 204) {
				return null;
			}
			// A 404 answer throws "bad response 404".
			throw new IOException("bad response " + code);
		} finally {
			// Runs on every path, the throwing ones too, so no connection is left held.
			finishResponse(response);
		}
	}
}
