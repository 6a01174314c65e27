package vw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import cmn.AppProperties;
import cmn.BrowserDetect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that provides content to SCM Views
 * 
 */
public abstract class ViewProvider
{
	public interface ViewProviderFactory {
		ViewProvider create(Context c);
	}
	
	public static class ShowNothingProvider extends ViewProvider {
		protected ShowNothingProvider(Context c) {
			super(c);
		}

		@Override
		protected void configure(JSONObject conf) throws JSONException {
			//don't do anything here
		}

		@Override
		public SCMView.ViewResult getNewView(AppProperties app) {
			return null;
		}

		@Override
		public boolean needsIP() {
			return false;
		}

		@Override
		public void setPreferredColors(int foreground, int background) {
			// do nothing, we're showing nothing
		}
	}
	
	public static final String CUSTOM_TYPE = "Custom";
	public static final String DECKTRADE_TYPE = "Deck";
	private static BrowserDetect browserDetect = null;
	
	/**
	 * Synchronized because factories may be registered from any thread.
	 */
	private static final Map<String, ViewProviderFactory> factories = Collections.synchronizedMap(new HashMap<String, ViewProviderFactory>());
	public static final String MULTI_TYPE = "Multi";
	public static final String SCM_TYPE = "SCM";
	
	/* How long, in seconds, a set IP is handed out by getIp(). */
	private static final int KEEP_IP_S = 600;
	private static long lastIpTime = 0;
	private static String lastIp = null;
	private static Boolean gender = null;
	private static String age = null;
	public static void addFactory(String type, ViewProviderFactory fact) {
		factories.put(type, fact);
	}
	
	public static String getAge() {
		return age;
	}

	/**
	 * Get a BrowserDetect instance.  BrowserDetect performs some fairly useful parsing of user agent strings
	 * to understand the device capability and OS of a user agent.  The instance it creates will be 
	 * cached for later use.
	 * @param c a Context with which the BrowserDetect is to be instantiated
	 * @return a newly-created BrowserDetect, an existing BrowserDetect from the cache, or null.
	 */
	public static BrowserDetect getBrowserDetect(Context c) {
		synchronized(ViewProvider.class) {
			if (browserDetect == null)
				browserDetect = BrowserDetect.getDetector(c.getApplicationContext());
			
			return browserDetect;
		}
	}
	/**
	 * Built-in type names are checked before registered factories, so a factory can't replace
	 * them.
	 */
	public static ViewProvider getFromJSON(Context ctx, JSONObject json) {
		try {
			String type = json.getString("type");
			ViewProvider vp;
			
			if (type.equals(MULTI_TYPE))
				vp = new MultiProvider(ctx);
			else if (type.equals(DECKTRADE_TYPE))
				vp = new DecktradeProvider(ctx);
			else if (type.equals(SCM_TYPE))
				vp = new SCMProvider(ctx);
			else if (type.equals(CUSTOM_TYPE))
				vp = new CustProv(ctx);
			else if(factories.containsKey(type))
				vp = factories.get(type).create(ctx);
			else
				return new ShowNothingProvider(ctx);
			
			vp.configure(json);
			
			return vp;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// a malformed colour
			e.printStackTrace();
		}
		
		return new ShowNothingProvider(ctx);
	}
	
	public static Boolean getGender() {
		return gender;
	}

	public static String getIp() {
		long now = System.currentTimeMillis();
		
		// A set IP is returned for KEEP_IP_S seconds, e.g. 600 * 1000 ms after setIp, and null
		// after that.
		if (now < KEEP_IP_S * 1000 + lastIpTime)
			return lastIp;
		else
			return null;
	}
	
	public static boolean isFactoryRegistered(String type) {
		return factories.containsKey(type);
	}
	/**
	 * Get a BrowserDetect from an in-memory cache OR return null, but don't instantiate one.
	 * @return a cached BrowserDetect, or null.
	 */
	public static BrowserDetect peekBrowserDetect() {
		synchronized(ViewProvider.class) {
			return browserDetect;
		}
	}

	public static void setDemo(Boolean g, String a) {
		gender = g;
		age = a;
	}

	public static void setIp(String ip) {
		lastIpTime = System.currentTimeMillis();
		lastIp = ip;
	}
	
	/**
	 * Context this was constructed with
	 */
	protected Context context;
	
	protected ViewProvider(Context ctx) {
		this.context = ctx;

		// Warms the shared BrowserDetect cache as soon as any provider is built.
		getBrowserDetect(ctx);
	}

	protected void configure(JSONObject config) throws JSONException {
		String fg = config.optString("fg", null);
		String bg = config.optString("bg", null);
		
		// Colours are applied only when both fg and bg are present; Color.parseColor throws on a
		// malformed value.
		if (fg != null && bg != null)
			setPreferredColors(Color.parseColor(fg), Color.parseColor(bg));
	}
	

	/**
	 * Get a View that represents the ad or other content of this provider.
	 * @param props
	 * @return a {@link vw.SCMView.ViewResult}, which has a method to create a View, or null
	 * if a view could not be created
	 */
	public abstract SCMView.ViewResult getNewView(AppProperties props);

	/**
	 * Open the clicked location in a new activity.
	 * @param location
	 */
	protected void handleClick(String location) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
		// Needed because the context may not be an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			context.startActivity(it);
		} catch (Exception e) {
			Log.e("vp", "Could not start activity for click on " + location, e);
		}
	}

	/**
	 * If true, this provider needs an IP to get an ad.
	 * @return true if the provider needs to know the user's IP, false otherwise.
	 */
	public abstract boolean needsIP();

	/**
	 * Let the provider know what the preferred foreground and background colors of the View are.
	 * This might be useful to a provider that might be showing HTML
	 * @param foreground
	 * @param background
	 */
	public abstract void setPreferredColors(int foreground, int background);
}
