/*
 * Requests one view description as JSON over HTTP and turns it into a clickable view that is built
 * later. retrieveJSON builds the query from the app's argument map plus src and ua and reads the
 * whole response. It then records the returned IP and demo flags and saves any "scmpconf" and
 * "scmset" strings to default preferences before calling AdConfig.touchConfig. getNewView
 * downloads the image and prepares the nine-patch and HTML, then returns a ViewResult whose
 * createView picks HTML, then text, then image. Clicks open the url or an email chooser and ping
 * "pingurl". getIP sends the same request with justip=1 only for these side effects.
 */
package vw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cmn.AdConfig;
import cmn.AppProperties;
import cmn.SCMApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SCMProvider extends ViewProvider {

	/**
	 * The base URL can be overridden by a system property; configure may later replace the whole
	 * endpoint with its "endpoint" value.
	 */
	private String endpoint = System.getProperty("www.latest.ads.example", "http://www.latest.ads.example") + "/request";
	private int foreground = Color.BLACK;
	private int background = 0x30000000;

	protected SCMProvider(final Context ctx) {
		super(ctx);
		SCMApp.warnWhenNotUIThread();
	}

	public boolean needsIP() {
		return false;
	}

	/**
	 * Fire-and-forget: connects on a new thread with 10-second timeouts, never reads the body, and
	 * only prints failures; a null url does nothing.
	 */
	private void ping(final String url) {
		if (url == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					URL page = new URL(url);
					URLConnection urlConn = page.openConnection();
					urlConn.setConnectTimeout(1000 * 10);
					urlConn.setReadTimeout(1000 * 10);
					urlConn.connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Errors are printed and dropped; success shows only through setIp and the saved preferences.
	 */
	public void getIP(AppProperties props){
		try {
			retrieveJSON(props, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private JSONObject retrieveJSON(AppProperties props, boolean justGetIp) throws Exception{
		StringBuffer url = new StringBuffer();
		url.append(endpoint);
		boolean firstParam = true;
		// An endpoint that already has a query string gets its arguments appended with '&' instead
		// of '?'.
		if (endpoint.contains("?")) {
			firstParam = false;
		}
		Map<String, String> args = props.getArgumentMap();
		if (justGetIp){
			args.put("justip", "1");
		}
		args.put("src", props.getAppName());
		// Only the user agent is URL-encoded here; the other values are appended as they are, in
		// the map's iteration order.
		args.put("ua", URLEncoder.encode(getBrowserDetect(context)
				.getAgent(), "UTF-8"));
		for (String argname : args.keySet()) {
			if (firstParam) {
				firstParam = false;
				url.append("?");
			} else {
				url.append("&");
			}
			url.append(argname);
			url.append("=");
			url.append(args.get(argname));
		}
		String response = "";
		// Network failures are swallowed and leave response empty, which the length check turns
		// into a null result; lines are joined without separators.
		try {
			URL page = new URL(url.toString());
			URLConnection urlConn = page.openConnection();
			urlConn.setConnectTimeout(1000 * 10);
			urlConn.setReadTimeout(1000 * 10);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(urlConn.getInputStream()));
			String temp;
			while ((temp = reader.readLine()) != null) {
				response += temp;
			}
			reader.close();
		} catch (Exception e) {
		}
		if (response.length() <= 1) {
			return null;
		}
		JSONObject jsonData = new JSONObject(response);
		// getString throws a JSONException when "ip" is missing, and that propagates to the
		// caller.
		setIp(jsonData.getString("ip"));
		Boolean isGoogle = null;
		if (jsonData.has("g")) {
			isGoogle = jsonData.getBoolean("g");
		}
		String demoLoc = null;
		if (jsonData.has("a")) {
			demoLoc = jsonData.getString("a");
		}
		// Either value is passed as null when its key is absent.
		setDemo(isGoogle, demoLoc);
		String propertyConfig = jsonData.optString("scmpconf", null);
		String setConfig = jsonData.optString("scmset", null);
		// Preferences are written, and the config touched, only when at least one of the two keys
		// came back.
		if (propertyConfig != null || setConfig != null){
			// pickup new settings
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
			if (propertyConfig != null) {
				edit.putString("scmpconf", propertyConfig);
			}
			if (setConfig != null) {
				edit.putString("scmset", setConfig);
			}
			edit.commit();
			AdConfig.touchConfig();
		}
		return jsonData;
	}
	
	@Override
	protected void configure(JSONObject data) throws JSONException {
		super.configure(data);
		endpoint = data.optString("endpoint", endpoint); 
	}

	/**
	 * Any exception from the request, JSON, image download or drawable preparation is printed and
	 * yields null, which lets MultiProvider move on to another provider.
	 */
	public SCMView.ViewResult getNewView(final AppProperties props) {
		final String url, email, emailContents, text, html, ninePatch, img, pingUrl;
		final JSONObject jsonData;
		final Bitmap bm;
		
		try {
			jsonData = retrieveJSON(props, false);
			if (jsonData == null){
				return null;
			}
			url = jsonData.optString("url",null);
			email = jsonData.optString("email",null);
			emailContents = jsonData.optString("contents",null);
			text = jsonData.optString("text",null);
			ninePatch = jsonData.optString("ninepatch",null);
			img = jsonData.optString("img",null);
			html = jsonData.optString("html", null);
			pingUrl = jsonData.optString("pingurl",null);
			// The image is fetched synchronously with 10-second timeouts; if decoding fails, bm is
			// null and the image branch is skipped later.
			if (img != null) {
				URL page = new URL(img);
				URLConnection urlConn = page.openConnection();
				urlConn.setConnectTimeout(1000 * 10);
				urlConn.setReadTimeout(1000 * 10);
				urlConn.connect();
				InputStream in = urlConn.getInputStream();
				bm = BitmapFactory.decodeStream(in);
				in.close();
			}else{
				bm = null;
			}
			final Drawable ninepatchDrawable;
			if (ninePatch != null){
				ninepatchDrawable = Util.getDrawableFromLocation(ninePatch);
			}else{
				ninepatchDrawable = null;
			}
			final Spanned sp;
			if (html == null){
				sp = null;
			}else{
				sp = Util.prepareHTML(html);
			}
			// either launch viewer or email
			return new SCMView.ViewResult() {
				// Reads foreground and background when the view is built, not when it was fetched,
				// so a later setPreferredColors still applies.
				public View createView() {
					View v;
					View.OnClickListener l = null;
					// A url takes precedence over an email; with neither, the view gets no click
					// listener.
					if (url != null) {
						l = new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(
										Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								context
										.startActivity(i);
								ping(pingUrl);
							}
						};
					} else if (email != null) {
						l = new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(Intent.ACTION_SEND);
								i.putExtra(Intent.EXTRA_EMAIL,
										new String[] { email });
								if (emailContents != null) {
									i.putExtra(Intent.EXTRA_TEXT,
											emailContents);
								}
								i.setType("message/rfc822");
								context
										.startActivity(Intent
												.createChooser(i, "Send email."));
								ping(pingUrl);
							}
						};
					}
					FrameLayout rl = new FrameLayout(context);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					if (html != null) {
						v = Util.createViewFromHTML(context, sp, l, foreground, background, ninepatchDrawable);
					}else if (text != null){
						// text overrides images
						v = Util.createViewFromText(context,text,l,foreground, background, ninepatchDrawable);
					}else if (bm != null){
						v = Util.createViewFromImage(context,new BitmapDrawable(bm),l,foreground, background);
					}else{
						v = null;
					}
					// A response carrying none of html, text or a decodable image produces no
					// view.
					if (v == null){
						return null;
					}
					// The content is centered at its natural size inside a frame that fills its
					// parent and shares the listener, so taps outside the content also trigger it.
					rl.addView(v, lp);
					rl.setBackgroundColor(background);
					rl
							.setLayoutParams(new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.FILL_PARENT,
									FrameLayout.LayoutParams.FILL_PARENT));
					if (l != null) {
						rl.setOnClickListener(l);
					}
					return rl;
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setPreferredColors(int foreground, int background) {
		this.foreground = foreground;
		this.background = background;
	}

}
