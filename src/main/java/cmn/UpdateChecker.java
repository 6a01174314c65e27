/*
 * Checks a remote XML feed for a newer version of the running app, then answers with a dialog, a
 * toast or a status-bar notification. checkForUpdate takes the shared mutex, asks isUpdateNeeded
 * whether a check may run, sets busyChecking and starts a worker thread that runs checkForUpdates.
 * That thread downloads and parses the feed, caches its entries and key/value settings in the
 * default SharedPreferences and runs the change listeners. It then stores its verdict in volatile
 * fields and posts showUI to the Handler, which records the check time, picks the UI and clears
 * busyChecking.
 */
package cmn;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateChecker {
	static final boolean TESTING_MODE = false;

	/**
	 * A failed check holds off the next silent check for only this many minutes, while a
	 * successful one holds it off for UPDATE_HOURS.
	 */
	private static final int UPDATE_FAILED_MINUTES = 60;
	private static final int UPDATE_HOURS = 24;

	private static final String LAST_UPDATE_PREF = "lastUpdateCheck";
	private static final String LAST_FAILED_PREF = "lastFailedCheck";

	private enum CheckMode {
		CHECK_FROM_USER,
		SILENT_CHECK_FROM_APP
	}

	/**
	 * The worker thread of the latest check; isUpdateNeeded refuses a new check while it is alive.
	 */
	private static Thread thread;

	/**
	 * Guards busyChecking, the listener list and the start decision in checkForUpdate, so two
	 * callers cannot both start a check.
	 */
	private static final ReentrantLock mutex = new ReentrantLock();
	private static final List<Runnable> changeListeners = new ArrayList<Runnable>();
	private static final String UPDATE_HOST = System.getProperty("updates.example", "https://updates.example") + "/";

	static final String LAST_POPUP_SHOWN = "lastPopup";

	static final String LAST_NOTIFICATION_SHOWN = "lastNotification";

	private final Context context;
	/**
	 * Created in the constructor's thread, so posted results run on that thread's looper; the
	 * checker must therefore be built on a thread with a Looper, normally the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * These four fields are written by the worker in checkForUpdates and read later by showUI
	 * after the Handler post.
	 */
	private volatile boolean hasError;
	private volatile boolean updateNeeded;
	private volatile CheckMode checkMode;
	private volatile VersionInfo info;

	private static volatile boolean busyChecking = false;

	private AppProperties appProps;

	public UpdateChecker(Context context, AppProperties appProps) {
		this.context = context;
		this.appProps = appProps;
	}

	/**
	 * Runs on the worker thread. If the package lookup fails, the short-circuit skips the download
	 * and the empty list leads to an error. Otherwise the last feed entry whose package matches
	 * ours is used: a silent check compares against currentVersion, a user check against
	 * prefCurrentVersion. For example, versionCode 12 and a target of 13 mean an update is needed.
	 * The result is then posted to the Handler.
	 */
	private void checkForUpdates(Runnable postExecute) {
		boolean err = false;
		boolean updateNeeded = false;
		int vcode = 0;
		try {
			vcode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			err = true;
		}
		List<UpdateChecker.VersionInfo> info = new ArrayList<UpdateChecker.VersionInfo>();
		if (err || !retrieveVersionInformation(vcode, info)) {
			err = true;
		}

		UpdateChecker.VersionInfo realInfo = null;

		for (UpdateChecker.VersionInfo i : info) {
			if (i.packageName.equals(context.getPackageName())) {
				realInfo = i;
			}
		}
		if (realInfo != null) {
			int currentVersion;
			if (checkMode != CheckMode.CHECK_FROM_USER) {
				currentVersion = realInfo.currentVersion;
			} else {
				currentVersion = realInfo.prefCurrentVersion;
			}
			updateNeeded = vcode < currentVersion;
		} else {
			err = true;
		}
		this.hasError = err;
		this.info = realInfo;
		this.updateNeeded = updateNeeded;

		handler.post(postExecute);
	}

	public static Intent createIntent(Context context, String url) {
		if (url.startsWith("intent://")) {
			String className = url.substring("intent://".length());

			try {
				Class<?> clazz = Class.forName(className);
				return new Intent(context, clazz);
			} catch (ClassNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.appbrain.com"));
				return intent;
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		return intent;
	}

	/**
	 * Runs every listener while holding the mutex, on whichever thread calls it;
	 * retrieveVersionInformation calls it from the worker thread.
	 */
	private static void fireChange() {
		try {
			mutex.lock();
			for (Runnable r : changeListeners) {
				r.run();
			}
		} finally {
			mutex.unlock();
		}
	}

	/**
	 * Shows the feed's notification only if its id is higher than the last one shown, so an entry
	 * with no notificationId (parsed as 0) never shows one. The icon comes from
	 * SCMApp.getNotificationId when the context is an SCMApp.
	 */
	private void handleNotification() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		long lastNotification = prefs.getInt(LAST_NOTIFICATION_SHOWN, 0);
		if (info.notificationId <= lastNotification) {
			return;
		}
		int icon = android.R.drawable.stat_notify_error;
		if (context instanceof SCMApp) {
			icon = ((SCMApp) context).getNotificationId();
		}
		showNotification(icon, info.notificationId, info.notificationTitle,
				info.text, info.updateUrl);
	}

	public static boolean isBusyChecking() {
		try {
			mutex.lock();
			return busyChecking;
		} finally {
			mutex.unlock();
		}
	}

	/**
	 * Callers hold the mutex. A user check runs whenever no check is in progress. A silent check
	 * also needs 24 hours since the last success and 60 minutes since the last failure. For
	 * example, a failure 30 minutes ago gives 30 < 60, so the check is refused even if the last
	 * success was days ago.
	 */
	private static boolean isUpdateNeeded(Context context, CheckMode mode) {
		if (thread != null && thread.isAlive()) {
			return false;
		}
		if (busyChecking) {
			return false;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		long lastChecked = prefs.getLong(LAST_UPDATE_PREF, 0);
		long lastFailedChecked = prefs.getLong(LAST_FAILED_PREF, 0);

		long now = new Date().getTime();
		// Throttle: no silent check runs until a full UPDATE_HOURS after the last successful check,
		// e.g. 24 * 60 * 60 * 1000L = 86,400,000 ms; the L suffix keeps the product in long
		// arithmetic. A user check always runs.
		if (mode != CheckMode.CHECK_FROM_USER && now < lastChecked + UPDATE_HOURS * 60 * 60 * 1000L) {
			return false;
		}

		if (mode == CheckMode.CHECK_FROM_USER) {
			return true;
		}

		if (now > lastChecked + UPDATE_HOURS * 60 * 60 * 1000L
				&& now > lastFailedChecked + UPDATE_FAILED_MINUTES * 60 * 1000L) {
			return true;
		}
		return false;
	}

	/**
	 * Duplicates, judged by equals, are ignored, so registering the same Runnable twice still runs
	 * it once per change.
	 */
	public static void registerChangeListener(Runnable runnable) {
		try {
			mutex.lock();
			if (!changeListeners.contains(runnable)) {
				changeListeners.add(runnable);
			}
		} finally {
			mutex.unlock();
		}
	}

	/**
	 * Reverses the Base64 and Java-serialization encoding written under "apps" by
	 * retrieveVersionInformation. The list is cleared first, so a missing or unreadable value
	 * leaves it empty and only prints the stack trace.
	 */
	@SuppressWarnings("unchecked")
	public static void retrieveFromPrefs(SharedPreferences prefs,
			List<VersionInfo> out) {
		out.clear();
		try {
			out.addAll((List<VersionInfo>) new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(prefs.getString(
							"apps", "")))).readObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a URL from the host, the app name, the check mode's ordinal (0 for a user check, 1
	 * for silent) and the last notification id, then appends every app argument. For example, app
	 * "myapp", a silent check, nid 5 and arguments {a=1} give "myapp.xml?silent=1&nid=5&a=1". It
	 * parses the response, caches the entries and key/values, and returns false on any exception,
	 * including a missing version attribute.
	 */
	private boolean retrieveVersionInformation(int currentVersionCode,
			List<VersionInfo> out) throws FactoryConfigurationError {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// never resolve external entities from the downloaded document
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
			VersionInfoHandler handler = new VersionInfoHandler();
			reader.setContentHandler(handler);
			String app = AppProperties.getAppName(context);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			int nid = prefs.getInt(LAST_NOTIFICATION_SHOWN, 0);
			StringBuffer hrefExtra = new StringBuffer();
			for (Map.Entry<String, String> e : appProps.getArgumentMap().entrySet()) {
				hrefExtra.append("&" + e.getKey() + "=" + e.getValue());
			}
			String href = String.format(UPDATE_HOST + "%s.xml?silent=%d&nid=%d%s", app, checkMode.ordinal(), nid, hrefExtra.toString());
			URL sourceUrl = new URL(href);
			InputStream in = sourceUrl.openConnection().getInputStream();
			reader.parse(new InputSource(in));
			in.close();

			out.addAll(handler.getParsedData());

			Editor prefEditor = prefs.edit();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(out);
			oos.close();
			bos.close();
			// Only name, otherAppText and updateUrl survive this round trip, since VersionInfo's
			// writeExternal writes just those three fields.
			prefEditor.putString("apps", Base64.encode(bos.toByteArray()));
			// Handle key values
			boolean touchConfig = false;
			for (String key : handler.keyValues.keySet()) {
				prefEditor.putString(key, handler.keyValues.get(key));
				SCMLog.e(String.format("%s: %s", key, handler.keyValues.get(key)));
				if (key.equals("scmpconf") || key.equals("scmset")) {
					touchConfig = true;
				}
			}
			prefEditor.commit();
			if (touchConfig) {
				AdConfig.touchConfig();
			}
			fireChange();
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only one timestamp is written per check, so a failure leaves LAST_UPDATE_PREF unchanged and
	 * the 24-hour window keeps counting from the last success.
	 */
	private void saveLastUpdateTime() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		if (hasError) {
			edit.putLong(LAST_FAILED_PREF, new Date().getTime());
		} else {
			edit.putLong(LAST_UPDATE_PREF, new Date().getTime());
		}
		edit.commit();
	}

	/**
	 * Repeats the id check so that direct callers such as testNotification obey it too. Notifying
	 * with the fixed id 0 replaces any earlier notification from this class. The shown id is
	 * stored afterwards, so each id appears at most once.
	 */
	private void showNotification(final int icon, final int id,
			String title, String content, final String gotoUrl) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		long lastNotification = prefs.getInt(LAST_NOTIFICATION_SHOWN, 0);
		if (id <= lastNotification) {
			return;
		}

		NotificationManager notMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification not = new Notification(icon, content,
				System.currentTimeMillis());
		Intent intent = createIntent(context, gotoUrl);
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, 0);
		not.setLatestEventInfo(context, title, content, pintent);
		// Auto-cancel removes the notification when tapped, and clearing the DEFAULT_VIBRATE bit
		// turns off vibration.
		not.flags |= Notification.FLAG_AUTO_CANCEL;
		not.defaults &= ~(Notification.DEFAULT_VIBRATE);

		notMgr.notify(0, not);
		Editor propEditor = prefs.edit();
		propEditor.putInt(LAST_NOTIFICATION_SHOWN, id);
		propEditor.commit();
	}

	/**
	 * Runs on the Handler's thread. On error, only a user check gets a toast. A user check with no
	 * update gets the "up to date" dialog, which offers a Continue button when noUpdateLink is
	 * set. Any needed update gets the update alert, and a silent check with no update may raise
	 * the feed's notification. Every path clears busyChecking, the error path before its early
	 * return.
	 */
	private void showUI() {
		saveLastUpdateTime();

		if (hasError) {
			if (checkMode == CheckMode.CHECK_FROM_USER) {
				Toast.makeText(context, "Error while checking for update. Please try again later.", Toast.LENGTH_SHORT).show();
			}
			try {
				mutex.lock();
				busyChecking = false;
			} finally {
				mutex.unlock();
			}
			return;
		}
		if (!updateNeeded && checkMode == CheckMode.CHECK_FROM_USER) {
			String buttonText = "This version is up to date!";
			if (info.noUpdateText != null && info.noUpdateText.length() > 0) {
				buttonText = info.noUpdateText;
			}
			if (info.noUpdateLink == null || info.noUpdateLink.length() == 0) {
				AlertDialog dlg = new AlertDialog.Builder(context)
						.setMessage(buttonText)
						.setPositiveButton("Ok", null).create();
				dlg.show();
			} else {
				final String gotoUrl = info.noUpdateLink;
				final OnClickListener updateListener = new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = UpdateChecker.createIntent(context,
								gotoUrl);
						context.startActivity(intent);
					}
				};
				AlertDialog dlg = new AlertDialog.Builder(context)
						.setMessage(buttonText)
						.setPositiveButton("Continue", updateListener)
						.setNegativeButton("Later", null).create();
				dlg.show();
			}
		} else if (updateNeeded) {
			showUpdateAlert();
		} else { // !updateNeeded (silent check by app)
			handleNotification();
		}

		try {
			mutex.lock();
			busyChecking = false;
		} finally {
			mutex.unlock();
		}
	}

	/**
	 * Shows the alert only when updateId is greater than the stored LAST_POPUP_SHOWN, and stores
	 * the new id before showing it. For example, stored 3 and updateId 4 show once and store 4. A
	 * missing updateId (0) never pops up.
	 */
	private void showUpdateAlert() {
		int uid = info.updateId;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (uid > prefs.getInt(LAST_POPUP_SHOWN, 0)) {
			Editor propEdit = prefs.edit();
			propEdit.putInt(LAST_POPUP_SHOWN, uid);
			propEdit.commit();
			final String gotoUrl = info.updateUrl;
			final OnClickListener updateListener = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = UpdateChecker.createIntent(context, gotoUrl);
					context.startActivity(intent);
				}
			};
			// A button or title attribute that is missing from the feed is null here, so the
			// built-in default wording is used.
			String positiveBtn = info.positiveButton == null ? "Update"
					: info.positiveButton;
			String negativeBtn = info.negativeButton == null ? "Cancel"
					: info.negativeButton;
			String title = info.notificationTitle == null ? "New version available"
					: info.notificationTitle;
			AlertDialog dlg = new AlertDialog.Builder(context)
					.setMessage(info.text)
					.setTitle(title)
					.setPositiveButton(positiveBtn, updateListener)
					.setNegativeButton(negativeBtn, null).create();
			dlg.show();
		}
	}

	/**
	 * True maps to a silent app check, false to a check started by the user.
	 */
	public void checkForUpdate(boolean silentCheckByApp) {
		checkForUpdate(silentCheckByApp ? CheckMode.SILENT_CHECK_FROM_APP
				: CheckMode.CHECK_FROM_USER);
	}

	public void checkForUpdate(CheckMode mode) {
		boolean doUpdate = false;
		try {
			mutex.lock();
			if (isUpdateNeeded(context, mode)) {
				busyChecking = true;
				SCMLog.e("Starting update");
				doUpdate = true;
			}
		} finally {
			mutex.unlock();
		}
		if (doUpdate) {
			this.checkMode = mode;
			if (checkMode == CheckMode.CHECK_FROM_USER) {
				Toast.makeText(context, "Checking for update", Toast.LENGTH_SHORT).show();
			}
			// Network work runs off the calling thread; showUI comes back through the Handler
			// posted at the end of checkForUpdates.
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					checkForUpdates(new Runnable() {
						@Override
						public void run() {
							showUI();
						}
					});
				}
			});
			thread.start();
		}
	}

	/**
	 * The factory is namespace-aware, so elements are matched by localName.
	 */
	private static class VersionInfoHandler extends DefaultHandler {
		ArrayList<VersionInfo> versions = new ArrayList<VersionInfo>();
		Map<String, String> keyValues = new HashMap<String, String>();

		public List<VersionInfo> getParsedData() {
			return versions;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// currentVersion and prefCurrentVersion are required, because Integer.parseInt on an
			// absent or non-numeric value throws and aborts the whole parse. notificationId and
			// updateId default to 0 when absent.
			if (localName.equals("info")) {
				String app = attributes.getValue("package");
				VersionInfo currentInfo = new VersionInfo();
				currentInfo.packageName = app;
				currentInfo.currentVersion = Integer.parseInt(attributes
						.getValue("currentVersion"));
				currentInfo.prefCurrentVersion = Integer.parseInt(attributes
						.getValue("prefCurrentVersion"));
				currentInfo.text = attributes.getValue("text");
				currentInfo.updateUrl = attributes.getValue("update");
				currentInfo.noUpdateText = attributes.getValue("noUpdateText");
				currentInfo.noUpdateLink = attributes.getValue("noUpdateLink");
				currentInfo.otherAppText = attributes
						.getValue("otherAppText");
				currentInfo.name = attributes.getValue("name");

				String nid = attributes.getValue("notificationId");
				currentInfo.notificationId = nid == null ? 0 : Integer
						.parseInt(nid);

				nid = attributes.getValue("updateId");
				currentInfo.updateId = nid == null ? 0 : Integer.parseInt(nid);

				currentInfo.notificationTitle = attributes
						.getValue("notificationTitle");

				currentInfo.positiveButton = attributes
						.getValue("positiveButton");
				currentInfo.negativeButton = attributes
						.getValue("negativeButton");

				versions.add(currentInfo);
			}
			// If a key repeats, its later value replaces the earlier one in the map.
			if (localName.equals("keyvalue")) {
				String key = attributes.getValue("key");
				String value = attributes.getValue("value");
				keyValues.put(key, value);
			}
		}
	}

	public static class VersionInfo implements Externalizable {
		public String positiveButton;
		public String negativeButton;
		public int updateId;
		int currentVersion;
		int prefCurrentVersion;
		String packageName;
		String text;
		String otherAppText;
		String updateUrl;
		String noUpdateText;
		String noUpdateLink;
		String name;
		int notificationId;
		String notificationTitle;

		/**
		 * Externalizable needs this public no-argument constructor to recreate instances when the
		 * cached list is read back.
		 */
		public VersionInfo() {
		}

		/**
		 * Reads the fields in the same order writeExternal writes them; any field not read here
		 * keeps its default after retrieveFromPrefs.
		 */
		@Override
		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
			this.name = (String) in.readObject();
			this.otherAppText = (String) in.readObject();
			this.updateUrl = (String) in.readObject();
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(name);
			out.writeObject(otherAppText);
			out.writeObject(updateUrl);
		}
	}

	/**
	 * Goes through the same id check as real notifications, so the given id must exceed the stored
	 * LAST_NOTIFICATION_SHOWN for anything to appear.
	 */
	public static void testNotification(Context context, int notificationId) {
		UpdateChecker checker = new UpdateChecker(context, AppProperties.get(context));
		checker.showNotification(android.R.drawable.stat_notify_error, notificationId,
				"apps for you", "check it out!", "intent://com.appspot.swisscodemonkeys.featured.OfferWall");
	}
}
