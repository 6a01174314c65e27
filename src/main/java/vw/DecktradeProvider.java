package vw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cmn.AppProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DecktradeProvider extends ViewProvider {

	/** decktrade id */
	private String id;

	/** this location will be used if no image exists */
	private String ninepatchURL;
	
	/** set to true to send a per-install id instead of the ip */
	private boolean useUniqueID;

	private int foreground, background;



	protected DecktradeProvider(Context context) {
		super(context);

		foreground = Color.WHITE;
		background = Color.GRAY;
	}

	/**
	 * grabs config from server response
	 * @param o json data from server
	 * @throws JSONException
	 */
	@Override
	protected void configure(JSONObject o) throws JSONException{
		super.configure(o);

		id = o.getString("id");
		ninepatchURL = o.getString("ninepatch");
		// Defaults to sending a hashed per-install id; when false the IP is sent instead.
		useUniqueID = o.optBoolean("unique", true);
	}

	/**
	 * does connection to the endpoint
	 * @return a view object
	 */
	@Override
	public SCMView.ViewResult getNewView(AppProperties appStats){
		String ip;
		String uagent;
		String auid;
		String asid = id;
		try{
			ip = getIp();
			// The IP is always required here, since it goes into the uip parameter.
			if(ip == null) return null;

			uagent = getBrowserDetect(context).getAgent();
			// The hash with a "decktrade" suffix keeps this id distinct from other providers' ids.
			auid = useUniqueID ? Integer.toString((appStats.newIdAsString() + "decktrade").hashCode()) : ip;
			
			// url-encode the query values
			try{
				uagent = URLEncoder.encode(uagent, "UTF-8");
				auid = URLEncoder.encode(auid, "UTF-8");
				ip = URLEncoder.encode(ip, "UTF-8");
			}catch(Exception e){}
			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		// The id from config goes into the URL unencoded, unlike the other values.
		String dumpURL = System.getProperty("ads.dt.mydas.mobi", "http://ads.dt.mydas.mobi") + "/getAd.php5?"
			+ "asid=" + asid
			+ "&auid=" + auid
			+ "&ua=" + uagent
			+ "&uip=" + ip
			+ "&mode=" + "live";

		String output = "";
		// try and grab response from server
		try{
			URL iurl = new URL(dumpURL);
			BufferedReader br = new BufferedReader(new InputStreamReader(iurl.openStream()));
			String str;
			StringBuffer sb = new StringBuffer(1024);

			while((str = br.readLine()) != null){
				// Lines are joined without separators; line breaks in the response are lost.
				sb.append(str);
			}
			br.close();
			output = sb.toString();
		}catch(Exception e){
			// don't fail silently
			e.printStackTrace();
		}
		// convert response to view
		try{
			// Unlike CustProv, the nine-patch URL is required, and it is loaded whenever the
			// response lacks an image tag.
			Drawable nine = output.toLowerCase().contains("<img")
				? null : Util.getDrawableFromLocation(ninepatchURL);
			return Util.createViewResultFromHTML(context, output, nine, foreground, background);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * used to determine if ip address is required for this view provider
	 * @return true for decktrade
	 */
	@Override
	public boolean needsIP(){
		// Always needs an IP, whatever the config.
		return true;
	}

	/**
	 * used to set the ninepatch colors
	 * @param fore foreground color
	 * @param back background color
	 */
	@Override
	public void setPreferredColors(int fore, int back){
		foreground = fore;
		background = back;
	}

}
