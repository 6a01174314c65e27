/*
 * Wraps the single static GoogleAnalyticsTracker with setup, page views and a one-time
 * install-referral event. start resolves the account id and starts the tracker with a 20-second
 * dispatch period, unless the same id and period are already running. It also loads up to four
 * custom variables from default preferences and registers a listener that reloads them. All state
 * is static, so start must run before trackPageView can use the context or custom variables.
 * needsRestart and stop clear the flags so the next start reconfigures everything.
 */
package vw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import cmn.UpdateChecker;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SCMAnalytics {
	
	private static class CustomVar{
		String name;
		String value;
		int scope;
		int slot;
	}
	
    private static final String ANALYTICS_ID = "analytics_id";
	private static boolean isInstalledTracked = false;
	private static Context ctx;
	private static String accountId;
	private static int dispatchPeriod;
	private static volatile boolean alreadyStarted = false;
	private static List<CustomVar> customVars = new ArrayList<CustomVar>();
	private static Runnable changeListener = new Runnable(){
		public void run() {
			parseCustomVarsFromPrefs(PreferenceManager.getDefaultSharedPreferences(ctx));
		}
	};

	/**
	 * Returns "" rather than null whenever the package info, its meta-data or the "analytics_id"
	 * key is absent, because every exception is swallowed.
	 */
	private static String getAnalyticsIdFromManifest(Context ctx){
		String acctId = null;
        PackageManager pm = ctx.getPackageManager();
        try {
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
			if (ai == null){
				return "";
			}
			acctId = ai.metaData.getString(ANALYTICS_ID);
		} catch (Exception e) {
		}
		if (acctId == null){
			acctId = "";
		}
		return acctId;
	}
	
	/**
	 * Falls back to 0 when the package is not found.
	 */
	private static int getAppVersion(Context ctx){
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
	
	public static void needsRestart(){
		isInstalledTracked = false;
		alreadyStarted = false;
	}
	
	/**
	 * Each of ana_cust1 to ana_cust4 holds "name,value,scope", and its number becomes the slot:
	 * "lang,en,2" in ana_cust1 gives slot 1, name lang, value en, scope 2. Empty entries are
	 * skipped.
	 */
	private static void parseCustomVarsFromPrefs(SharedPreferences s){
		customVars.clear();
		for (int i = 0; i < 4; i++){
			String val = s.getString("ana_cust"+(i+1), "");
			if (val.length() > 0){
				CustomVar v = new CustomVar();
				v.slot = i + 1;
				String[] parts = val.split(",");
				v.name = parts[0];
				v.value = parts[1];
				v.scope = Integer.parseInt(parts[2]);
				customVars.add(v);
			}
		}
	}

	public static void start(Context ctx){
		String aid;
		// The application context is kept because the static field and change listener outlive any
		// activity.
		SCMAnalytics.ctx = ctx.getApplicationContext();
		if (SCMAnalytics.accountId == null){
			aid = getAnalyticsIdFromManifest(ctx);
		}else{
			aid = SCMAnalytics.accountId;
		}
		start(aid,20,ctx);
	}
	
	private static void start(String accountId,int dispatchPeriod,Context ctx){
		// Skips everything, including reloading variables and registering the listener, when the
		// same account and period are already active.
		if (alreadyStarted && accountId.equals(SCMAnalytics.accountId) && dispatchPeriod == SCMAnalytics.dispatchPeriod){
			return;
		}
		parseCustomVarsFromPrefs(PreferenceManager.getDefaultSharedPreferences(ctx));
		UpdateChecker.registerChangeListener(changeListener);
		alreadyStarted = true;
		SCMAnalytics.accountId = accountId;
		SCMAnalytics.dispatchPeriod = dispatchPeriod;
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		try{
			tracker.setProductVersion(Build.VERSION.SDK,""+getAppVersion(ctx));
		}catch(Throwable t){
			t.printStackTrace();
		}
		// tracking phone.
		tracker.setCustomVar(5, "phonenew", Build.DEVICE+"/"+Build.MODEL,
				1);
		tracker.start(accountId,
				dispatchPeriod, ctx.getApplicationContext());
		trackInstallEventIfNeeded(ctx);
	}
	
	public static void stop(){
		alreadyStarted = false;
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.stop();
	}
	
	public static void track(Activity act) {
		trackPageView("/" + act.getClass().getSimpleName());
	}

	
	/**
	 * Sends the referral event at most once per process and, through the "cmn.reftracked"
	 * preference, once per install. It only proceeds when that flag was stored explicitly as
	 * false, because a missing flag reads as already tracked.
	 */
	private static void trackInstallEventIfNeeded(Context ctx){
		if (isInstalledTracked){
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String refKey = prefs.getString("cmn.refkey",null);
		if (refKey == null || refKey.length() == 0 || prefs.getBoolean("cmn.reftracked", true)){
			isInstalledTracked = true;
			return;
		}
		try {
			String[] parts = refKey.split("&");
			String campaign = null;
			String eventLabel = "";
			String eventAction = null;
			int rowIndex = -1;
			// Example: "utm_campaign=spring&utm_medium=banner&rowindex=3" yields campaign spring,
			// label banner (from the medium, since no term or content came) and value 3.
			for (String p : parts){
				String[] keyVal = p.split("=");
				// split drops trailing empty strings, so "key=" and pairs with a second '=' are
				// ignored.
				if (keyVal.length != 2){
					continue;
				}
				if ("utm_campaign".equals(keyVal[0])){
					campaign = keyVal[1];
				}else if ("rowindex".equals(keyVal[0])){
					try{
						rowIndex = Integer.parseInt(keyVal[1]);
					}catch (NumberFormatException e){
					}
				}else if ("utm_term".equals(keyVal[0])){
					String kwd = URLDecoder.decode(keyVal[1],"UTF-8");
					// '+' stands for a space
					kwd = kwd.replace("+", " ");
					eventLabel = kwd;
				}else if ("utm_content".equals(keyVal[0])){
					eventLabel = keyVal[1];
				}else if ("utm_medium".equals(keyVal[0])){
					eventAction = keyVal[1];
				}
			}
			if (eventLabel.length() == 0 && eventAction != null){
				eventLabel = eventAction;
			}
			// Without a campaign the whole raw referrer becomes the label.
			if (campaign == null){
				campaign = "none";
				eventLabel = refKey;
			}else if (eventLabel.startsWith("pname:")){
				campaign = "packageName";
			}
			GoogleAnalyticsTracker.getInstance().trackEvent("market_install", campaign, eventLabel, rowIndex);
		} catch (Exception e) {
		}
		// The flag is written even when parsing failed, so a bad referrer is not retried.
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("cmn.reftracked", true);
		e.commit();
		isInstalledTracked = true;
	}


	/**
	 * Custom variables are applied again before every page view; a failure there is logged and the
	 * page view is still sent.
	 */
	public static void trackPageView(String name) {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		try{
			for (CustomVar v : customVars){
				tracker.setCustomVar(v.slot, v.name, v.value, v.scope);
			}
		}catch (Throwable t){
			t.printStackTrace();
		}
		tracker.trackPageView(name);
	}

}
