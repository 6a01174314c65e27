/*
 * Runs on the IntentService worker thread, one intent at a time, and serves three kinds of
 * request: storing a click event passed as extras, checking for installs and scheduling the next
 * check, and uploading stored events. A click intent carries an event but no action, so after
 * storing it the same call goes on to upload. A failed upload is retried by a repeating alarm
 * every 30 minutes until one succeeds.
 */
package com.appspot.swisscodemonkeys.featured;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

/**
 * Send data to the server on a background thread.
 */
public class SendService extends IntentService {
    public static final String CHECK_ACTION = "com.scm.featured.CHECK";

    public SendService() {
        super("sync service");
    }

    /**
     * Replaces any pending upload alarm; with repeatTime 0 it only cancels. For 30 minutes the
     * first run comes after max(7.5 min, 5 min) = 7.5 min, then roughly every 30 minutes by the
     * wall clock.
     */
    private static void setAlarm(Context context, long repeatTime) {
        Intent intent = new Intent(context, SendService.class);
        PendingIntent pend = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pend);

        // First run after a quarter of the interval, but not before five minutes
        if (repeatTime != 0) {
            alarm.setInexactRepeating(AlarmManager.RTC,
                    System.currentTimeMillis()
                            + Math.max(repeatTime / 4, 5 * 60 * 1000),
                    repeatTime, pend);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();

        if (intent.hasExtra(FeaturedAppUtil.EVENT)) {
            // Store this event
            String event = intent.getStringExtra(FeaturedAppUtil.EVENT);
            FeaturedAppProvider.saveEvent(context,
                    intent.getStringExtra(FeaturedAppUtil.KEY), event);
        }
        // A check reschedules itself every refreshTime seconds on the elapsed-time clock, or stops
        // when checkForInstallChanges returns 0. It never uploads.
        if (CHECK_ACTION.equals(intent.getAction())) {
            int refreshTime = FeaturedAppUtil.checkForInstallChanges(context);
            AlarmManager aman = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent checkIntent = new Intent(context, SendService.class);
            checkIntent.setAction(CHECK_ACTION);
            // This PendingIntent differs from the upload one by its action, so cancelling it
            // leaves the upload alarm alone.
            PendingIntent pend = PendingIntent.getService(context, 0,
                    checkIntent, 0);
            aman.cancel(pend);
            if (refreshTime != 0) {
                aman.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 1000L * refreshTime,
                        1000L * refreshTime, pend);
            }
            return;
        }

        try {
            String urlParameters = FeaturedAppUtil.createUrlParameters(context);
            boolean success = FeaturedAppProvider.reportEvents(context,
                    urlParameters);
            // Success cancels the retry alarm.
            if (success) {
                setAlarm(context, 0);
            } else {
                // Retry later
                setAlarm(context, 30 * 60 * 1000);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
