/*
 * Reads the URL stored under the preference "callback" and sends a GET to it on the IntentService
 * worker thread. updateCallback only queues the service, and with no URL stored nothing is sent.
 */
package cmn;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Calls back the URL that the server pushed as the preference "callback".
 */
public class CallBackService extends IntentService {

	public CallBackService() {
		super("CallBackService");
	}

	public static void updateCallback(Context context) {
		context.startService(new Intent(context, CallBackService.class));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = PreferenceManager.getDefaultSharedPreferences(this).getString("callback", null);
		if (url == null) {
			return;
		}
		try {
			// The body is consumed so the connection is released. Any failure is only logged.
			HttpResponse response = JsonRpc.getClient().execute(new HttpGet(url));
			JsonRpc.finishResponse(response);
		} catch (Exception e) {
			SCMLog.e("callback failed: " + e);
		}
	}
}
