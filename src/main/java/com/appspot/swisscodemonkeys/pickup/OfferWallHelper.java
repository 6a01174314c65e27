/*
 * Decides on each call from an activity whether to prompt the user to open the offer wall. A
 * single shared instance gets the default shared preferences on first use. It reads an interval in
 * days from the offerwall preference and, when that is positive, counts calls. From the third call
 * on, the prompt appears only once the interval has passed since last_offer_time. Showing the
 * prompt and each button press are sent as analytics events.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appspot.swisscodemonkeys.featured.OfferWall;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class OfferWallHelper {
  private static final String SHOW_OFFER = "show_offer";
  private static final String REACT_OFFER = "react_offer";
  /**
   * Created once. count lives only in memory and starts again at zero with each new process, while
   * last_offer_time persists in preferences.
   */
  private static OfferWallHelper instance = new OfferWallHelper();
  private int count = 0;
  private SharedPreferences prefs;

  private OfferWallHelper() { }

  public static OfferWallHelper get() {
    return instance;
  }

  /**
   * Synchronized so that concurrent first calls create prefs only once.
   */
  private void init(Context context) {
    synchronized (this) {
      if (prefs == null) {
        prefs = PreferenceManager
          .getDefaultSharedPreferences(context.getApplicationContext());
      }
    }
  }

  private void showOfferWall(final Activity activity, final int everyXDays) {
    // Incremented before every check, so every call from the third on reaches the time test.
    count++;
    if (count < 3) {
      // don't spam users
      return;
    }

    long lastOffer = prefs.getLong("last_offer_time", 0);
    // The interval in milliseconds: with 2 days, 1000 * 172,800 = 172,800,000 ms must have passed.
    // A missing entry reads as 0, which lets the first eligible call through.
    if (System.currentTimeMillis() <= lastOffer + 1000L * (24 * 3600 * everyXDays)) {
      return;
    }

    // Remember we showed the msg.
    SharedPreferences.Editor editor = prefs.edit();
    // Saved before the dialog shows, so dismissing it still waits out the full interval.
    editor.putLong("last_offer_time", System.currentTimeMillis());
    editor.commit();

    // Record stats about show offerwall message.
    GoogleAnalyticsTracker.getInstance().trackEvent("bda", SHOW_OFFER,
        String.valueOf(everyXDays), 0);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(R.string.offerwall_message);
    builder.setPositiveButton(R.string.yes,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            GoogleAnalyticsTracker.getInstance().trackEvent("bda", REACT_OFFER,
                String.valueOf(everyXDays), 1);
            activity.startActivity(new Intent(activity, OfferWall.class));
          }
        });
    builder.setNegativeButton(R.string.not_now,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            GoogleAnalyticsTracker.getInstance().trackEvent("bda", REACT_OFFER,
                String.valueOf(everyXDays), 0);
          }
        });
    builder.show();
  }

  public void maybeShowOfferWall(Activity activity) {
    init(activity);
    // Stored as a string. A value of 0 or less turns the offer off, and a non-numeric value throws
    // NumberFormatException.
    int options = Integer.parseInt(prefs.getString("offerwall", "0"));
    if (options > 0) {
      showOfferWall(activity, options);
    }
  }
}
