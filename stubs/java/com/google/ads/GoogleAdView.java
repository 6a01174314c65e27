// Stand-in for the AdSense for Mobile Apps SDK's ad view (an ad service: not rebuilt). It shows
// a plain box naming the app and keywords of the spec it is given.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GoogleAdView extends FrameLayout {
	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored in this stub; the SDK refreshes ads at this period.
	 */
	public void setAutoRefreshSeconds(int seconds) {
	}

	public void showAds(AdSenseSpec spec) {
		TextView text = new TextView(getContext());
		text.setText("Ad " + spec.appName + (spec.keywords != null ? " " + spec.keywords : ""));
		addView(text);
	}
}
