package vw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.AnalyticsReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FixedAnalyticsReceiver extends AnalyticsReceiver {
	
	public static final String REF_KEY = "cmn.refkey";
	public static final String REF_TRACKED_KEY = "cmn.reftracked";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Referral information may arrive as an encoded query string.
		// This code decodes one encoding layer and then hands off
		// to the normal (super) onReceive() method
		String referral = intent.getStringExtra("referrer");
		
		// Only a referrer with an encoded "utm_source=" is treated as double-encoded; either hex
		// case is accepted.
		if (referral != null && (referral.contains("utm_source%3D") || referral.contains("utm_source%3d"))) {
			try {
				// apply url decoding once
				referral = URLDecoder.decode(referral, "UTF-8");		

				Intent nextIntent = new Intent(intent);
				nextIntent.putExtra("referrer", referral);
				
				super.onReceive(context, nextIntent);
				
			} catch (UnsupportedEncodingException e) {
				// probably won't happen, utf-8 should be supported.
			} catch (IllegalArgumentException e) {
				// a malformed escape: handled as it came
				super.onReceive(context, intent);
			}
		} else {
			// handle as normal
			super.onReceive(context, intent);
		}

		// The referrer, decoded if it was decoded above, is stored and marked untracked so it gets
		// reported later.
		if (referral != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Editor e = prefs.edit();
			
			e.putString(REF_KEY, referral);
			e.putBoolean(REF_TRACKED_KEY, false);
			
			e.commit();
		}
		
		// signals tracker to try and tie up anything left hanging
		SCMAnalytics.needsRestart();
	}
}
