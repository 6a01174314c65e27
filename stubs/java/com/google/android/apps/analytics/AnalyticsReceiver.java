// Stand-in for the Google Analytics install-referrer receiver (no registry serves it): it does
// nothing with the referrer; FixedAnalyticsReceiver stores it itself.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
