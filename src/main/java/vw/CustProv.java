package vw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cmn.AppProperties;
import cmn.SCMApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view provider for a custom ad network
 */
public class CustProv extends ViewProvider {
	/**
	 * Characters to be replaced by IP
	 */
	public static final String IP_STRING_RE = "%\\(ip\\)s";
	/**
	 * IP String
	 */
	public static final String IP_STRING = "%(ip)s";

	/**
	 * Characters to be replaced by unique id
	 */
	public static final String ID_STRING_RE = "%\\(id\\)s";

	/**
	 * Characters to be replaced by browser useragent
	 */
	public static final String BROWSER_STRING_RE = "%\\(ua\\)s";

	private String endpoint;

	private boolean needsIp;

	private String ninePatchURL;

	private int foreground, background;
	
	private String ageArg, genderArg;

	protected CustProv(Context context) {
		super(context);

		endpoint = "";
		foreground = Color.BLACK;
		// Default background is black at 0x30 alpha, a faint translucent tint.
		background = 0x30000000;
		ninePatchURL = null;
		needsIp = false;
		ageArg = null; // don't send age param at all
		genderArg = null; // don't send gender param at all

		SCMApp.warnWhenNotUIThread();
	}

	/**
	 * Populates the view provider with server data
	 * @param o the json data
	 * @throws JSONException 
	 */
	@Override
	protected void configure(JSONObject o) throws JSONException{
		super.configure(o);

		endpoint = o.getString("endpoint");
		
		// The literal token is checked here; replaceAll later needs the regex-escaped form.
		needsIp = endpoint.contains(IP_STRING);
		ninePatchURL = o.optString("ninepatch", null);
		ageArg = o.optString("a", null);
		genderArg = o.optString("g", null);
	}

	/**
	 * Grabs new content from the ad network
	 * @return object containing the newly created view
	 */
	@Override
	public SCMView.ViewResult getNewView(AppProperties appStats){
		String url;
		try{
			// try and grab the ip if required
			if(needsIp){
				String ip = getIp();
				// Without an IP the endpoint cannot be filled in, so no ad is fetched.
				if(ip == null) return null;

				url = endpoint.replaceAll(IP_STRING_RE, URLEncoder.encode(ip, "UTF-8"));

			}else url = endpoint;
			
			// The id is hashed with a provider-specific suffix so different networks get different
			// ids for the same install.
			url = url.replaceAll(ID_STRING_RE,
					Integer.toString((appStats.newIdAsString() + "custom").hashCode()));

			// grab the browser details
			String uagent;
			
			uagent = getBrowserDetect(context).getAgent();

			// replace the useragent placeholder
			url= url.replaceAll(BROWSER_STRING_RE, URLEncoder.encode(uagent, "UTF-8"));
			

			// add age + gender if supplied
			if (getAge() != null && ageArg != null)
				url += (url.contains("?") ? "&" : "?") + ageArg + "=" + getAge();
			
			if (getGender() != null && genderArg != null)
				url += (url.contains("?") ? "&" : "?") + genderArg + "=" + (getGender() ? "male" : "female");
			
		}catch(Exception e){
			// A failure while building the URL abandons the fetch entirely.
			e.printStackTrace();
			return null;
		}

		String html = "";
		
		// grab content from the server	    
		try{
			URL iurl = new URL(url);
			BufferedReader br = new BufferedReader(new InputStreamReader(iurl.openStream()));
			String str;
			StringBuffer sb = new StringBuffer(1024);

			while((str = br.readLine()) != null){
				// readLine drops line breaks, so the lines are joined with nothing between them.
				sb.append(str);
			}
			br.close();
			html = sb.toString();
		}catch(Exception e){
			// continue with empty content
			e.printStackTrace();
		}
		// convert response into a view
		try{
			// The nine-patch background is used only when configured and the response holds no
			// image tag.
			Drawable nine = ninePatchURL != null && !html.toLowerCase().contains("<img")
				? Util.getDrawableFromLocation(ninePatchURL) : null;
			// An empty response, after a failed fetch, is still turned into a view.
			return Util.createViewResultFromHTML(context, html, nine, foreground, background);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * used to check if IP is required
	 */
	@Override
	public boolean needsIP(){
		return needsIp;
	}

	/**
	 * Used to set the ninepatch colors
	 * @param fore the foreground/text color
	 * @param back the background
	 */
	@Override
	public void setPreferredColors(int fore, int back){
		foreground = fore;
		background = back;
	}

}
