// Stand-in for the AdMob SDK's banner view (an ad service: not rebuilt). It shows a plain box
// with the publisher id once an ad is requested.
package com.google.ads;

import android.app.Activity;
import android.widget.TextView;

public class AdView extends TextView {
	private final String publisherId;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.publisherId = publisherId;
	}

	/**
	 * Only shows the id as text; the SDK fetches an ad here.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad " + publisherId);
	}
}
