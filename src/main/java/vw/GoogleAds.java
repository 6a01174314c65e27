/*
 * Builds an AdSense GoogleAdView from JSON settings, adds it to a view group and shows ads, and
 * pauses or resumes WebView timers in a view tree. pauseGoogle and resumeGoogle cast the group's
 * child 0 to GoogleAdView and walk its tree depth-first. initGoogle appends the ad view, so it is
 * child 0 only when the group was empty before.
 */
package vw;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout.LayoutParams;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAds {
	
	static void initGoogle(ViewGroup vg, JSONObject jo, SharedPreferences sp) throws JSONException {
		
		GoogleAdView gav = new GoogleAdView(vg.getContext(), null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		vg.addView(gav, lp);
		
		AdSenseSpec spec = new AdSenseSpec(jo.getString("clientid")) 
			.setCompanyName(jo.getString("company")) 
			.setAppName(jo.getString("appname")) 
			.setChannel(jo.optString("channel")); 
		
		if(jo.optString("url").length() > 0)
			spec.setWebEquivalentUrl(jo.optString("url"));
		
		// ad type
		spec.setAdType(AdSenseSpec.AdType.valueOf(jo.optString("type", "TEXT_IMAGE")));
		
		// ad testing
		spec.setAdTestEnabled(false); // Test off
		
		// alternate url
		if(jo.optString("alt").length() > 0)
			spec.setAlternateAdUrl(jo.optString("alt"));
		
		// keywords
		int rot = Integer.parseInt(jo.optString("rot", "0"));
		String kw = jo.optString("kw");
		// Keywords are set when kw is non-empty or rot is at least 4. With rot 1 to 3, that many
		// keywords are picked at random. With rot 4, the lower-cased dynamic keywords, spaces
		// turned to plus signs, are appended to the static list. With rot 5 to 7, rot minus 4 are
		// picked from the combined list, so rot 6 picks two. Any other rot uses kw as given.
		if(kw != null && (kw.length() > 0 || rot >= 4)){
			
			if(rot >= 1 && rot <= 3)
				kw = SCMView.selectRandomN(jo.getString("kw"), rot);

			else if(rot == 4){ // static + dynamic
				String dynamic = null;
				if(SCMView.EXTRA_KW != null && SCMView.EXTRA_KW.length() > 0)
					dynamic = "," + SCMView.EXTRA_KW.toLowerCase().replaceAll(" ", "+");
				kw = jo.getString("kw") + (dynamic != null ? dynamic : "");
				
			}else if(rot >= 5 && rot <= 7){ // random from static + dynamic
				int drot = rot - 4;
				String dynamic = null;
				if(SCMView.EXTRA_KW != null && SCMView.EXTRA_KW.length() > 0)
					dynamic = "," + SCMView.EXTRA_KW.toLowerCase().replaceAll(" ", "+");
				kw = SCMView.selectRandomN(jo.getString("kw") + (dynamic != null ? dynamic : ""), drot);
			}
			
			spec.setKeywords(kw);
		}
		
		// expand direction
		String expand = jo.optString("expand");
		// optString gives an empty string rather than null for a missing key, so the direction is
		// always set: only "top" selects TOP, and anything else selects BOTTOM.
		if(expand != null)
			spec.setExpandDirection(expand.equals("top")
				? AdSenseSpec.ExpandDirection.TOP : AdSenseSpec.ExpandDirection.BOTTOM);
		
		// refresh
		if(jo.optString("refresh", "").length() > 0)
			gav.setAutoRefreshSeconds(Integer.parseInt(jo.optString("refresh")));
		
		gav.showAds(spec);
		
	}
	
	static void pauseGoogle(ViewGroup vg){
		pauseWebView((GoogleAdView)vg.getChildAt(0));
	}
	
	static void resumeGoogle(ViewGroup vg){
		resumeWebView((GoogleAdView)vg.getChildAt(0));
	}
	
	/**
	 * Pauses the timers of each WebView found by a depth-first walk; a WebView's own children are
	 * not searched.
	 */
	public static void pauseWebView(ViewGroup vg){
		for(int i = 0; i < vg.getChildCount(); i++){
			View v = vg.getChildAt(i);
			if(v instanceof WebView){
				((WebView)v).pauseTimers();
				Log.i("JS", "Found webview, pausing");
			}
			else if(v instanceof ViewGroup) pauseWebView((ViewGroup)v);
		}
	}
	
	/**
	 * Resumes WebView timers with the same depth-first walk as pauseWebView.
	 */
	public static void resumeWebView(ViewGroup vg){
		for(int i = 0; i < vg.getChildCount(); i++){
			View v = vg.getChildAt(i);
			if(v instanceof WebView){
				((WebView)v).resumeTimers();
				Log.i("JS", "Found webview, resuming");
			}
			else if(v instanceof ViewGroup) resumeWebView((ViewGroup)v);
		}
	}
	
}
