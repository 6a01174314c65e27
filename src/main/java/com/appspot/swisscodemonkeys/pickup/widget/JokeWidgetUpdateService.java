/*
 * Refreshes every joke widget in the background and handles taps on them. A start whose action
 * begins with "next" advances the saved joke index, redraws and stops the service. One beginning
 * with "open" shows the selected joke in an activity or web page. Every start except "next" then
 * launches at most one worker thread: it reschedules the hourly alarm, decides per widget from
 * saved timestamp, category and error flag whether to download, and posts the saving and redrawing
 * back through a handler. A lock guards the thread field and the latest start id, so overlapping
 * starts share one pass.
 */
package com.appspot.swisscodemonkeys.pickup.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.pickup.BlurbDetailsActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import vw.SCMAnalytics;

/*
 * This is the class responsible for updating widgets periodically.
 * Updates happen when the category changed, after the retry intervals
 * have passed, or once a day after 2 am, and they happen by fetching
 * jokes from the network.
 */
public class JokeWidgetUpdateService extends Service implements Runnable {
  
  public static final String RETRY_ERROR_PREF = "retry_error";
  public static final String RETRY_OK_PREF = "retry_ok";
  
  /**
   * Minimum seconds since the last attempt before any timed refetch; after an error, waiting this
   * long is enough on its own.
   */
  public static int DEFAULT_RETRY_ERROR_S = 30;
  /**
   * After a success, 43200 seconds (12 hours) must pass since the last attempt before a timed
   * refetch.
   */
  public static int DEFAULT_RETRY_OK_S = 43200;	
	
  /**
   * Guards processingThread and mostRecentStartId, which onStart sets and run clears from the
   * worker thread.
   */
  private ReentrantLock mutex = new ReentrantLock();
  private Thread processingThread;
  private int mostRecentStartId;
  private int retryError_s;
  private int retryOk_s;
  /**
   * Bound to the looper of the thread that creates the service, so the runnables posted from the
   * worker thread run there.
   */
  private Handler handler = new Handler();
  
	/**
	 * Cancelling first replaces any earlier schedule, so each pass moves the next alarm to one
	 * hour from now, repeating hourly. The intent carries no action, so each alarm starts a full
	 * refresh pass. ELAPSED_REALTIME alarms do not wake a sleeping device.
	 */
	private void setAlarm() {
		Intent intent = new Intent(this, JokeWidgetUpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
	}  

	private void updateWidgets() {
    
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	
	    retryError_s = prefs.getInt(RETRY_ERROR_PREF, DEFAULT_RETRY_ERROR_S);
	    retryOk_s = prefs.getInt(RETRY_OK_PREF, DEFAULT_RETRY_OK_S);
	
	    AppWidgetManager mgr = AppWidgetManager.getInstance(this);
	    int ids[] = mgr.getAppWidgetIds(new ComponentName(this, JokeWidgetProvider.class));
	    Log.i("us", "Got " + ids.length + " ids.");
	    
	    final long currentTime = System.currentTimeMillis();
	    
	    for (final int id: ids) {
	      
	      long lastUp = prefs.getLong(WidgetConf.LAST_UPDATE_TIMESTAMP + id, 0);
	      boolean lastError = prefs.getBoolean(WidgetConf.LAST_ERROR + id, false);
	      String lastLoadedCat = prefs.getString(WidgetConf.LAST_CATEGORY + id, null);
	      final String catToLoad = prefs.getString(WidgetConf.CATEGORY_CONF + id, null);
	      
	      // WidgetConf saves the category when the user presses its add button; until then the
	      // widget has nothing to fetch.
	      if (catToLoad == null) {
	    	  // Skipping uninitialized widgets.
	    	  Log.e("us", "Uninitialized widget found, skipping.");
	    	  continue;
	      }
	      
	      boolean hasChangedDayLightSavings = false;
	      
	      // Checking for DST. If the current date is past 2 am, and we
	      // haven't loaded anything from after 2 am, load something again.
	      Calendar lastCal = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
	      lastCal.setTimeInMillis(lastUp);
	      Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
	      
	      // Example: with the last update at 01:30 and now 03:00 Los Angeles time, lastCal is
	      // before today's 02:00, so the widget refetches. Before 02:00 this rule never fires. A
	      // timestamp of 0 (never updated) always counts as before.
	      if (nowCal.get(Calendar.HOUR_OF_DAY) >= 2) {
		      nowCal.set(Calendar.HOUR_OF_DAY, 2);
		      nowCal.set(Calendar.MINUTE, 0);
		      nowCal.set(Calendar.SECOND, 0);
		      nowCal.set(Calendar.MILLISECOND, 0);
		      
		      if (lastCal.before(nowCal)) {
		    	  hasChangedDayLightSavings = true;
		      }
	      }
	      
	      // Seconds since the last attempt. With the defaults, an error 40 s ago refetches because
	      // 40 >= 30, but a success 40 s ago waits until 43200 s. A new widget has no saved last
	      // category, so the equals check fails and it fetches at once.
	      long diff = (currentTime - lastUp) / 1000;
	      if (!catToLoad.equals(lastLoadedCat) |
	    	  (diff >= retryError_s && (lastError || diff >= retryOk_s)) |
	          hasChangedDayLightSavings) {
	        // Blocks on the network on the worker thread; the saved category is "id;name" and only
	        // its id part is sent.
	        final JokesDownloader.JokeResult r = JokesDownloader.getJokes(
	              JokesDownloader.Joke.fromString(catToLoad).id);
	        
	        // The timestamp is saved even when the download failed, so the retry interval counts
	        // from the failed attempt. The widget restarts at joke 0.
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	              Editor edit = prefs.edit();
	              edit.putLong(WidgetConf.LAST_UPDATE_TIMESTAMP + id, currentTime);
	              edit.putString(WidgetConf.LAST_CATEGORY + id, catToLoad);
	              edit.putBoolean(WidgetConf.LAST_ERROR + id, r.error);
	              edit.commit();
	              JokeWidgetProvider.updateWidget(JokeWidgetUpdateService.this,
	                    id, r, 0);
	            }
	        });
	      }
	    }
	 }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // Opening the selected joke
    if (intent.getAction() != null && intent.getAction().startsWith("open")) {
      int wid = intent.getExtras().getInt(WidgetConf.WIDGET_ID);
      
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      String msg = prefs.getString(WidgetConf.LAST_MESSAGE + wid, null);
      int jokeIndex = prefs.getInt(WidgetConf.LAST_SEL_INDEX + wid, -1);
    
      // jokeIndex stays -1 until updateWidget has saved a successful result for this widget.
      if (msg != null & jokeIndex != -1) {
        try {
          JokesDownloader.JokeResult res = new JokesDownloader.JokeResult(msg, false);
          if (jokeIndex < res.jokes.length) {
        	// We need to open the default Pickup activity so that we give it a chance
        	// to initialize everything.
      		try {
      		  // The class is looked up by name under the application's package, so its absence
      		  // surfaces as ClassNotFoundException at run time.
      		  Intent defaultActivity = new Intent(this, Class.forName(getApplication().getPackageName() + ".CategoryActivity"));
      		  defaultActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      		  startActivity(defaultActivity);
      		  
      		  Ratings.Blurb blurb = res.jokes[jokeIndex].blurb;
      		  
      		  // A joke without a decoded blurb opens only the main activity and records no
      		  // analytics event.
      		  if (blurb != null) {
	      		  final Intent detailsIntent = new Intent(this, BlurbDetailsActivity.class);
	      		  detailsIntent.putExtra("blurb", blurb.toByteArray());
	      		  detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      		  startActivity(detailsIntent);
	      		  
	      		  SCMAnalytics.start(this);
	      		  GoogleAnalyticsTracker.getInstance().trackEvent("widget", "click", "", 0);
      		  }
      		} catch (ClassNotFoundException e) {
      			// If not available, open the joke's web page instead
      	        Intent i = new Intent(Intent.ACTION_VIEW,
    	                  Uri.parse(JokesDownloader.getURL(res.jokes[jokeIndex])));
      	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        startActivity(i);    	        
      		}
          }
        } catch (Exception e) {
        	e.printStackTrace();
        }
      }
    }

    // Executing joke change
    if (intent.getAction() != null && intent.getAction().startsWith("next")) {
      int wid = intent.getExtras().getInt(WidgetConf.WIDGET_ID);
      
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      String msg = prefs.getString(WidgetConf.LAST_MESSAGE + wid, null);
      int jokeIndex = prefs.getInt(WidgetConf.LAST_SEL_INDEX + wid, -1);
    
      if (msg != null & jokeIndex != -1) {
        try {
          JokesDownloader.JokeResult res = new JokesDownloader.JokeResult(msg, false);
          int nextIndex;
          if (res.jokes.length == 0) {
            // This is a special case, if the load category returned nothing.
            nextIndex = 0;
          } else {
            // Wraps around: with 3 jokes, index 2 moves to (2 + 1) % 3 = 0.
            nextIndex = (jokeIndex + 1) % res.jokes.length;
          }
          // res was parsed from the saved text with error false, so updateWidget stores the new
          // index alongside the same jokes.
          JokeWidgetProvider.updateWidget(this, wid, res, nextIndex);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }    
      
      // Stopping the service, and returning here to avoid the standard processing below.
      this.stopSelf();
      return;
    }	  
	    
    // Also reached after an "open" tap, so opening a joke starts a refresh pass too. Later starts
    // during a pass only record their start id.
    try {
      mutex.lock();
      if (processingThread == null) {
        processingThread = new Thread(this);
        processingThread.start();
      }
      mostRecentStartId = startId;
    } finally {
      mutex.unlock();
    }
  }
  
  @Override
  public void run() {
    setAlarm();    
    updateWidgets();
    try {
      mutex.lock();
      processingThread = null;
      // stopSelfResult stops the service only if no newer start arrived after mostRecentStartId,
      // so a start received during this pass keeps it running.
      this.stopSelfResult(mostRecentStartId);
    } finally {
      mutex.unlock();
    }
  }
  
}
