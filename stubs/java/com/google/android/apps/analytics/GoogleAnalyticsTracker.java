// Stand-in for the Google Analytics tracker SDK (no registry serves it): it keeps the hits it is
// given in memory and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	/** Every hit tracked, as "start account", "event category/action/label/value", "page path" or "var ...". */
	public final List<String> hits = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		hits.add("start " + accountId);
	}

	public synchronized void stop() {
		accountId = null;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void trackPageView(String page) {
		hits.add("page " + page);
	}

	public synchronized void setCustomVar(int index, String name, String value, int scope) {
		hits.add("var " + index + " " + name + "=" + value);
	}

	public void setProductVersion(String product, String version) {
	}

	/**
	 * True once started but nothing is sent; the SDK sends queued hits here.
	 */
	public boolean dispatch() {
		return accountId != null;
	}
}
