/*
 * Adds a full-width banner AdView at the bottom centre of a view group and starts loading an ad,
 * with the publisher id and optional background colour taken from the JSON config.
 */
package vw;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.json.JSONObject;

public class Admob {
	
	static void initAdmob(ViewGroup vg, JSONObject jo, SharedPreferences sp) {
		
		// AdView is built with an Activity, so any other context only logs a warning and adds
		// nothing.
		if (vg.getContext() instanceof Activity == false) {
			Log.w("", "context not activity");
			return;
		}
		
		String pub = jo.optString("pub");
		AdView av = new AdView((Activity)vg.getContext(), AdSize.BANNER, pub);
		if (jo.has("bg"))
			av.setBackgroundColor(Color.parseColor(jo.optString("bg", "")));
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		vg.addView(av, lp);
		av.loadAd(new AdRequest());
		
	}
	
}
