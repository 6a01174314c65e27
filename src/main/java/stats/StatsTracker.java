/*
 * Collects named events in a buffer on its own handler thread, saves that buffer to a private app
 * file with Java serialization, and uploads it to a configured URL as a Stats protobuf message
 * that also carries device and app properties. getInstance creates the single tracker, reads its
 * settings from the default shared preferences, restores any saved buffer and posts the tracker's
 * run loop. track hands each event to the handler thread and schedules run there. run stores the
 * buffer and then lets checkSend decide whether to upload. A successful upload deletes the file
 * and empties the buffer, and track does nothing while no send URL is set.
 */
package stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import cmn.AppProperties;
import cmn.JsonRpc;

import com.appspot.swisscodemonkeys.stats.Stats;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StatsTracker implements Runnable {
	/**
	 * Once the buffer holds this many events, track drops new ones.
	 */
	private static final int MAX_EVENTS = 1000;
	private static final String FILENAME = "scm_log_temp";
	private static final String VERSION_HEADER = "V1";

	private static class Event implements Serializable {
		private long timestamp;
		private String event;
		private int value;
	}

	private static StatsTracker instance = null;
	/**
	 * These three times come from elapsedRealtime, so they are only compared against each other
	 * and never against wall-clock event timestamps.
	 */
	private volatile long lastStoreTime = 0;
	private volatile long lastSendTime = 0;
	private volatile long lastEventTime = 0;
	private Context context;
	private Handler handler;

	
	private int sendInterval;
	private int storeInterval;
	private String sendUrl;
	private List<Event> currentBuffer = new ArrayList<Event>();
	private int sendBufferSize;

	private StatsTracker(Context appContext) {
		context = appContext.getApplicationContext();
		// A dedicated looper thread keeps file and network I/O off the caller's thread.
		HandlerThread thread = new HandlerThread("sts");
		thread.start();
		handler = new Handler(thread.getLooper());
	}
	
	/**
	 * Sends when the buffer is over sendBufferSize, or when sendInterval seconds have passed since
	 * the last send and no event came in the last 10 s. For example, with an interval of 120, a
	 * last send at 1000 s, now at 1125 s and a last event at 1110 s: 1000 < 1005 and 1110 < 1115,
	 * so it sends.
	 */
	private void checkSend() {
		long now = SystemClock.elapsedRealtime();
		if (!currentBuffer.isEmpty()) { 
			if (currentBuffer.size() > sendBufferSize) {
				send();
			} else if (lastSendTime < now - (sendInterval * 1000L)
					&& lastEventTime < SystemClock.elapsedRealtime() - (10 * 1000L)) {
				send();
			}
		}
	}

	/**
	 * The file is deleted as well, so a restart does not restore events that were already sent.
	 */
	private void clearEvents() {
		context.deleteFile(FILENAME);
		currentBuffer.clear();
		changedSinceLastStore = false;
	}
	
	private void configureFrom(SharedPreferences preferences) {
		sendUrl = preferences.getString("t_sendurl", null);
		// Defaults are 120 s to send, 10 s to store and 200 events; with a URL of one character or
		// less the intervals stay 0. A non-numeric value makes parseInt throw out of getInstance.
		if (sendUrl != null && sendUrl.length() > 1) {
			sendInterval = Integer.parseInt(preferences.getString("t_sendinterval", "120"));
			storeInterval = Integer.parseInt(preferences.getString("t_storeinterval", "10"));
			sendBufferSize = Integer.parseInt(preferences.getString("t_sendbuffersize", "200"));
		}
		
		// Setting lastStoreTime to now means the first store waits a full storeInterval.
		lastEventTime = lastStoreTime = SystemClock.elapsedRealtime();
	}

	

	/**
	 * The class lock makes sure racing first calls build only one tracker; later calls ignore
	 * their context.
	 */
	public static StatsTracker getInstance(Context context) {
		synchronized (StatsTracker.class) {
			
			if (StatsTracker.instance != null) {
				return StatsTracker.instance;
			}
			
			StatsTracker.instance = new StatsTracker(context);		
			
			StatsTracker.instance.configureFrom(PreferenceManager.getDefaultSharedPreferences(context));
			
			// read buffer from disk
			try {
				// A missing file is the normal first-run case; any other read failure is logged
				// and the buffer stays empty.
				ObjectInputStream ois = new ObjectInputStream(context.openFileInput(FILENAME));
				@SuppressWarnings("unchecked")
				List<Event> saved = (List<Event>) ois.readObject();
				StatsTracker.instance.currentBuffer.addAll(saved);
				ois.close();

			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}

			// start buffer timer
			StatsTracker.instance.handler.post(StatsTracker.instance);
			
			
			return StatsTracker.instance;
			
		}
	}

	private void send() {
		// This is set before any attempt, so a failed upload still waits a whole sendInterval
		// before checkSend retries.
		lastSendTime = SystemClock.elapsedRealtime();
		boolean success = false;
		
		// up to three attempts; the server answers "Ok" on success
		if (sendUrl != null && !currentBuffer.isEmpty()) {
			// Up to three tries: an IOException mentioning "bad response" retries, any other
			// IOException stops, and other exceptions are logged and retried. On failure the
			// events stay buffered.
			for (int i = 0; i < 3 && !success; ++i) {
				Stats.StatsMessage.Builder statsBuilder = Stats.StatsMessage.newBuilder();
				try {
					
					statsBuilder.setVersion(VERSION_HEADER);

					statsBuilder.setTimestamp(System.currentTimeMillis());
					AppProperties myProps = AppProperties.get(context);
					statsBuilder.setAndroidId(myProps.getAndroidId());
					statsBuilder.setAppName(myProps.getAppName());
					statsBuilder.setAppVersion(myProps.getAppVersionCode());
					statsBuilder.setLanguage(myProps.getLanguage());
					statsBuilder.setSysVersion(myProps.getSystemVersion());
					statsBuilder.setNscm(myProps.newIdAsString());
					statsBuilder.setScm(myProps.oldIdAsString());
					statsBuilder.setInstallTime(myProps.getInstalledSince());
					statsBuilder.setAllAppCount(myProps.getAllAppCount());
					statsBuilder.setPaidAppCount(myProps.getPaidAppCount());
					statsBuilder.setSdkVersion(Build.VERSION.SDK);
					statsBuilder.setNetworkCountry(myProps.getNetworkCountry());
					statsBuilder.setSimCountry(myProps.getSimCountry());
					statsBuilder.setModel(myProps.getModel());
					statsBuilder.setProduct(myProps.getProduct());
					statsBuilder.setManufacturer(myProps.getManufacturer());
					statsBuilder.setHumanModel(myProps.getHumanModel());
					

					for (Event e : currentBuffer) {
						Stats.StatEvent.Builder eventBuilder = Stats.StatEvent.newBuilder();
						eventBuilder.setTimestamp(e.timestamp);
						eventBuilder.setEvent(e.event);
						if (e.value != 0) {
							eventBuilder.setValue(e.value);
						}
						statsBuilder.addEvent(eventBuilder);
					}
					

					JsonRpc rpc = new JsonRpc(sendUrl, "", "stats");
					byte[] result = rpc.requestBytes("", statsBuilder.build().toByteArray());
					// Only a body of exactly the two bytes 'O','k' counts as success.
					success = (result != null && result.length == 2 && result[0] == 'O' && result[1] == 'k');
				
				} catch (IOException e) {
					if (e.getMessage()!=null && e.getMessage().contains("bad response")) {
						continue;
					} else {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (success) {			
			clearEvents();
		}
	}

	boolean changedSinceLastStore = true;
	/**
	 * The flag is cleared before writing and set again on failure, so the next run retries. The
	 * list is serialized to memory first, so the file is opened only once serialization has
	 * worked.
	 */
	private void store() {
		if (currentBuffer.isEmpty() || !changedSinceLastStore)
			return;

		changedSinceLastStore = false;
		lastStoreTime = SystemClock.elapsedRealtime();
		
		ByteArrayOutputStream byos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(byos);
			oos.writeObject(currentBuffer);
			oos.close();
			FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(byos.toByteArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			changedSinceLastStore = true;
		}
	}

	@Override
	public void run() {
		// Dropping pending callbacks keeps at most one run scheduled, and it reschedules only
		// while events remain.
		handler.removeCallbacks(this);
		if (!currentBuffer.isEmpty()) {
			handler.postDelayed(this, (storeInterval * 1000L));
		}
		if (currentBuffer.size() > sendBufferSize || lastStoreTime < SystemClock.elapsedRealtime() - (storeInterval * 1000L)) {
			store();
			checkSend();
		}
	}

	public void track(String event) {
		track(event, 0);
	}
	
	public void track(final String event, final int value) {
		if (sendUrl == null)
			return;
		
		// The time is taken on the calling thread, so it records when track was called, not when
		// the handler ran.
		final long t = System.currentTimeMillis();
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Over MAX_EVENTS the event is lost, but the flag and lastEventTime still update.
				if (currentBuffer.size() < MAX_EVENTS) {
					Event e = new Event();
					e.timestamp = t;
					e.event = event;
					e.value = value;
					currentBuffer.add(e);
				}
				changedSinceLastStore = true;
				lastEventTime = SystemClock.elapsedRealtime();
				if (!currentBuffer.isEmpty()) {
					handler.postDelayed(StatsTracker.this, (storeInterval * 1000L));
				}
			}
		});
	}
	
	// remembers the last 400 events passed to trackNoDouble
	LinkedHashMap<String,Integer> doubleCache = new LinkedHashMap<String, Integer>(400, 1.1f) {
		// The map keeps insertion order, so the 401st distinct event evicts the oldest, which can
		// then be tracked again.
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<String, Integer> eldest) {
			if (size() > 400) {
				return true;
			}
			return false;
			
		}
	};
	
	public void trackNoDouble(String event) {
		// The event is cached even when track ignores it because no URL is set.
		if (doubleCache.containsKey(event)) {
			return;
		}
		
		doubleCache.put(event, 1);
		track(event, 0);
	}
}
