package vw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cmn.AdConfig;
import cmn.AppProperties;
import cmn.SCMApp;
import cmn.UpdateChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SCM View
 * 
 */
public class SCMView extends FrameLayout implements SCMApp.ActivityListener {
	/**
	 * Interface for creating a View.
	 * <br>
	 * Invocation always takes place in the UI thread. 
	 */
	public interface ViewResult {
		/**
		 * Create a new view
		 * @return a new view, or null if no view could be created
		 */
		public View createView();
	}

	public static String EXTRA_KW = null;
	
	public static final int ANIMATION_DURATION_MS = 500;
	
	private static final int MAX_AD_AGE_MS = 30000;
	
	private static final int PROVIDER_REFRESH_INTERVAL = 600;
	
	static private ViewProvider provider;
	static private long lastConfigRefresh = 0;
	private static int refreshIntervalS = 30;
	
	private static final String ADMOB_ADS = "admobAds";
	private static final String DISABLED = "disabled";
	private static final String GOOGLE_ADS = "gAds";
	
	private boolean hasAd = false;
	
	static private long lastAdTime = 0;
	static private ViewResult lastAdResult = null;
	
	private long lastAdRefresh = 0;
	
	private boolean requestingAd = false;

	private final Handler handler = new Handler();

	private boolean scmEnabled = true;

	/**
	 * True when Google ads are used; calls to pause and resume are then passed on to Google ads.
	 */
	private boolean isGoogleAd = false;
	
	private Timer refreshTimer;
	
	private final AnimationHelper animationHelper;
	
	/**
	 * Create a SCM View programmatically
	 * @param context
	 */
	public SCMView(Context context) {
		this(context, null);
	}
	
	/**
	 * Create a SCM View from XML 
	 * @param context
	 * @param attrs
	 */
	public SCMView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Create a SCM View from XML
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SCMView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		animationHelper = new AnimationHelper(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String googleAds = getStringFromPrefsOrManifest(context, prefs, GOOGLE_ADS);
		String admobAds = getStringFromPrefsOrManifest(context, prefs, ADMOB_ADS);
		
		// Google ads take precedence over AdMob; either one turns off this view's own refresh and
		// layout setup.
		if (googleAds != null) { // Google ads configured, hand this view over to them
			scmEnabled = false;
			
			try {
				// Set before parsing, so pause and resume are passed on even if the JSON fails to
				// parse.
				isGoogleAd = true;
				GoogleAds.initGoogle(this, new JSONObject(googleAds), prefs); // init google code, if possible
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(admobAds != null) {
			scmEnabled = false;
			
			try {
				// AdMob configured, hand this view over to it
				Admob.initAdmob(this, new JSONObject(admobAds), prefs); // init admob code, if possible
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// a malformed colour
				e.printStackTrace();
			}
		} else {
			scmEnabled = true;
			
			init();
		}
    	
    	if (context instanceof SCMApp) {
    		((SCMApp) context).addActivityListener(this);
    	}
    	else {
    		Log.w("scm", "View with context != SCMApp");
    	}
	}

	/**
     * If there is no provider yet, PROVIDER_REFRESH_INTERVAL seconds have passed since the last check,
     * or the ad config was touched since then, this method reloads the provider and settings
     * from the SharedPreferences or the manifest.
     * @param context
     */
	private static void checkProvider(Context context) {
		long now = System.currentTimeMillis();
		boolean refresh;
		
		refresh = provider == null;
		try {
			AdConfig.syncLock.lock();
			
			// Reload after PROVIDER_REFRESH_INTERVAL seconds, e.g. 600 * 1000 = 600000 ms since
			// the last reload.
			refresh = refresh || now - lastConfigRefresh > PROVIDER_REFRESH_INTERVAL * 1000;
			// A config change newer than the last reload forces a reload even inside the interval.
			refresh = refresh || AdConfig.getLastConfigTouch() > lastConfigRefresh;
			
			// Stamping the time inside the lock means concurrent callers see the update and don't
			// also reload.
			if (refresh) lastConfigRefresh = System.currentTimeMillis();
		} finally {
			AdConfig.syncLock.unlock();
		}
		
		if (refresh) {
			try {
				JSONObject settings  = new JSONObject(getConfig(context, "scmset"));
				provider = ViewProvider.getFromJSON(context, new JSONObject(getConfig(context, "scmpconf")));
				refreshIntervalS = settings.getInt("refresh");
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or lookup failure leaves a provider that shows nothing, so provider is
				// never null after a refresh.
				provider = new ViewProvider.ShowNothingProvider(context);
			}
			
			try {
				AdConfig.syncLock.lock();
				// Stamped again after loading, so the interval counts from when the new config was
				// in place.
				lastConfigRefresh = System.currentTimeMillis();
			} finally {
				AdConfig.syncLock.unlock();
			}
		}
	}
	
	private static String getConfig(Context context, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Preferences win over the manifest; the manifest meta-data is read only when the key is
		// absent.
		String pref = prefs.getString(key, null);
		
		if (pref == null) {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null) {
					pref = ai.metaData.getString(key);
				}
			} catch (Exception e) {
				return null;
			}
		}
		
		return pref;
	}
	
	private String getStringFromPrefsOrManifest(Context context, SharedPreferences prefs, String key) {
		String pref = prefs.getString(key, "");
		
		// An empty string means the key was missing from prefs, so the manifest is read instead.
		if(pref.length() == 0 && !DISABLED.equals(pref)) // missing from prefs, read the manifest instead
		{
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null)
					pref = ai.metaData.getString(key);
			} catch (Exception e) {
				// do nothing
			}
		}
		
		// A value of one character or less, or "disabled", counts as no config and yields null.
		if(pref != null && pref.length() > 1 && !DISABLED.equals(pref)) // not disabled, return it
		{
			return pref;
		} else // disabled or missing, don't want it
		{
			return null;
		}
	}

	private void init()
	{
		setFocusable(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setClickable(true);
	}
	
    private void refreshAd() {
    	final long requestTime = System.currentTimeMillis();
    	
    	// Skip when hidden, when a request is already running, or when fewer than refreshIntervalS
    	// seconds have passed, e.g. 30 s means at most one fetch per 30000 ms.
    	if (super.getVisibility() != VISIBLE
    			|| requestingAd
    			|| lastAdRefresh > requestTime - 1000L * refreshIntervalS)
    		return;
    	
    	requestingAd = true; // prevent duplicates
    	
    	// While config is being checked no ad is fetched, and lastAdRefresh stays unchanged so the
    	// next timer tick tries again.
    	if (!UpdateChecker.isBusyChecking()) { // if we've been trying to get config, don't try to get ad
        	lastAdRefresh = requestTime; // only update the fetch time if we're getting the ad now.
        	
	    	Context ctx = getContext();
	    	checkProvider(ctx);
	    	
	    	// The provider is queried off the UI thread; the view itself is built and attached
	    	// only in the posted Runnable.
	    	new Thread() {
	    		public void run() {
	    			try {
		    			ViewResult adResult = null; // reuse a recent result, otherwise fetch a new one
		    			// A result fetched within MAX_AD_AGE_MS (30000 ms) is shared by every view
		    			// instead of fetching again.
		    			if (requestTime <= MAX_AD_AGE_MS + lastAdTime) {
		    				adResult = lastAdResult;
		    			}
		    			if (adResult == null) {
		    				adResult = provider.getNewView(AppProperties.get(getContext()));
		    				lastAdResult = adResult;
		    				lastAdTime = requestTime;
		    			}
		    			
		    			final ViewResult result = adResult;
		    			
		    			handler.post(new Runnable() {
		    				public void run() {
		    					View v = null;
		    					if (result != null) {
		    						v = result.createView();
		    					}
		    					if (v != null) {
		    						// The first ad fades in; later ads slide in over the single
		    						// existing child.
		    						if (!hasAd) {
			    						removeAllViews();
			    						addView(v);
			    						animationHelper.applyFadeIn(v);
			    					} else {
			    						if (getChildCount() == 1) {
			    							View oldView = getChildAt(0);
			    							addView(v);
			    							
			    							animationHelper.applyMoveAnim(oldView, v);
			    						} else { // unexpected number of children, start over
			    							removeAllViews();
			    							addView(v);
			    						}
			    					}
		    						hasAd = true;
			    				} else {
		    						// A null result or view clears the area so no stale ad stays
		    						// visible.
		    						removeAllViews();
		    						hasAd = false;
			    				}
		    					
		    					invalidate();
		    					
		    					// Cleared on the UI thread only after the view is placed, so no
		    					// second request overlaps the first.
		    					requestingAd = false;
		    				}
		    			});
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    				// On failure the flag must still be cleared, or refreshAd would never
	    				// fetch again.
	    				requestingAd = false;
	    			}
	    		}
	    	}.start();
		} else {
			requestingAd = false;
		}
    }
	
	/**
	 * Select n items at random from a comma-delimited string.
	 * @param str
	 * @param n
	 * @return the selected items, comma-delimited
	 */
	static String selectRandomN(String str, int n) {
		List<String> input = new ArrayList<String>();
		
		for (String s : str.split(","))
			input.add(s);
		
		StringBuffer output = new StringBuffer();
		boolean first = true;
		Random r = new Random();
		
		// Stops early when the list runs out, so n larger than the item count returns every item
		// in random order.
		for (int ii = 0; ii < n && input.size() > 0; ii++) {
			int loc = r.nextInt(input.size());
			if (!first)
				output.append(",");
			
			output.append(input.get(loc));
			// Each chosen item is removed, so no item is picked twice.
			input.remove(loc);
			first = false;
		}
		
		return output.toString();
	}

	private void setRefreshTimer(final boolean active) {
		if(scmEnabled) {
			// Timer state is changed only on the UI thread, so start and stop calls can't race on
			// refreshTimer.
			handler.post(new Runnable() {
				public void run() {
					if (active) {
						if (refreshTimer == null) {
							refreshTimer = new Timer();
							refreshTimer.schedule(new TimerTask() {
								public void run() {
									handler.post(new Runnable() {
										public void run() {
											refreshAd();
										}
									});
								}
							}, 0, 3000);
						}
					} else if (!active) {
						if (refreshTimer != null) {
							refreshTimer.cancel();
							refreshTimer = null;
						}
					}
				}
			});
		}
	}
	
	@Override
	public int getVisibility() {
		return super.getVisibility();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		setRefreshTimer(false);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Height is fixed at 50 dp rounded up, e.g. density 1.5 gives 75 and 1.33 gives 67.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				(int) (.999f + 50 * getContext().getResources().getDisplayMetrics().density), MeasureSpec.EXACTLY));
	}

	@Override
	public void onPause() 
	{
		if(isGoogleAd) GoogleAds.pauseGoogle(this);
	}
	
	@Override
	public void onResume() 
	{
		if(isGoogleAd) GoogleAds.resumeGoogle(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		setRefreshTimer(hasWindowFocus);
	}

	@Override
	public void setVisibility(int visibility) {
		if(scmEnabled)
		{
			// Setting the same visibility again is ignored; hiding also drops the shown ad.
			if (super.getVisibility() != visibility) {
				final int nc = getChildCount();
				for (int ii = 0; ii < nc; ii++) {
					getChildAt(ii).setVisibility(visibility);
				}
				super.setVisibility(visibility);
				if (visibility == VISIBLE) {
					refreshAd(); // needs to be refreshed
				} else {
					removeAllViews();
					invalidate();
				}
			}
		} else {
			super.setVisibility(visibility);
		}
	}
}
