/*
 * Base activity that gives an app a shared menu, localized strings, preference hooks and lifecycle
 * plumbing. onCreate loads the string table, applies the theme, reads package info and builds the
 * notification bar. Subclasses then add behavior through the protected hooks: readPreferences on
 * each resume, writePreferences on each pause, addExtraMenuItems and selectMenuItem for the menu,
 * and getExtraEmailLine for the share text. Registered ActivityListeners run after this class's
 * own resume and pause work. Because the setContentView overrides read the notification bar,
 * content must be set only after super.onCreate has run.
 */
package cmn;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SCMApp extends Activity {
	/**
	 * These ids serve both as menu item ids and as keys into the string table; CLOSE (0) is the id
	 * of the About menu entry.
	 */
	private static final int SEND_FRIEND = 1;
	private static final int SHARE = 2;
	private static final int ABOUT = 3;
	private static final int SEND_FEEDBACK = 4;
	private static final int CLOSE = 0;
	private static final int OTHER_APPS = 5;
	private static final int REALLY_COOL = 6;
	private static final int ONLY_FROM_ANDROID = 7;
	private static final int APP_FOR_ANDROID = 8;

	/**
	 * "No" only dismisses the dialog, and action runs only when "Yes" is pressed, on the thread
	 * that delivers the click.
	 */
	public static void confirm(Context context, String question, final Runnable action) {
		Builder dialog = new Builder(context);
		dialog.setTitle("Confirm");
		dialog.setMessage(question);
		dialog.setNegativeButton("No", null);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				action.run();
			}
		});
		dialog.show();
	}

	/**
	 * Performs the update check.
	 */
	private void doUpdateCheck() {
		// Runs at creation and again on every resume.
		new UpdateChecker(this, props).checkForUpdate(true);
	}

	/**
	 * Lets other objects follow this activity's resume and pause; callbacks run in registration
	 * order after the activity's own handling.
	 */
	public interface ActivityListener {
		void onResume();

		void onPause();
	}

	/**
	 * versionCode of the installed package; it stays 0 if the package lookup fails, so any stored
	 * minimum version above 0 then brings up the store dialog.
	 */
	private int versionInt;
	private String title;
	protected AppProperties props;
	protected ThemeManager themeManager;
	/**
	 * Filled by initI18N before any menu or share text is built; getSCMString returns null for an
	 * id without an entry.
	 */
	private final Map<Integer, String> i18n = new HashMap<Integer, String>();
	private final List<ActivityListener> listeners = new ArrayList<ActivityListener>();
	protected SharedPreferences prefs;

	/**
	 * Read each time the menu is created or an item is chosen: true gives mode 2 with the Share
	 * entry, false gives mode 1 without it.
	 */
	private boolean showShare = true;
	/**
	 * Application icon, used for the About menu entry; 0 if the lookup fails.
	 */
	private int iconId;

	private NotificationBar notificationBar;

	private String getSCMString(final int id) {
		return i18n.get(id);
	}

	private String getSCMString(final int id, final String... args) {
		// The stored text is a format pattern, e.g. APP_FOR_ANDROID with "Cool App" gives "Cool
		// App for Android".
		return String.format(i18n.get(id), args);
	}

	private void initI18N() {
		i18n.put(ABOUT, "About");
		i18n.put(SHARE, "Share");
		i18n.put(SEND_FRIEND, "Send to friend:");
		i18n.put(CLOSE, "Close");
		i18n.put(SEND_FEEDBACK, "Send Feedback");
		i18n.put(OTHER_APPS, "You might want to try our other apps:");
		i18n.put(REALLY_COOL, "This %s app is really cool.\n");
		i18n.put(ONLY_FROM_ANDROID, "(The link only works directly from your Android device)");
		i18n.put(APP_FOR_ANDROID, "%s for Android");

		// German locales replace all nine entries; any other language keeps the English texts.
		if ("de".equals(getResources().getConfiguration().locale.getLanguage())) {
			i18n.put(ABOUT, "Info");
			i18n.put(SHARE, "Senden");
			i18n.put(SEND_FRIEND, "An Freund schicken:");
			i18n.put(CLOSE, "Schliessen");
			i18n.put(SEND_FEEDBACK, "Feedback schicken");
			i18n.put(OTHER_APPS, "Hier sind unsere anderen Anwendungen:");
			i18n.put(REALLY_COOL, "Die %s Anwendung ist wirklich cool.\n");
			i18n.put(ONLY_FROM_ANDROID, "(Der Link geht nur direkt von dem Android Handy)");
			i18n.put(APP_FOR_ANDROID, "%s fuer Android");
		}
	}

	public static final boolean isThisUIThread() {
		// A thread without a Looper gets null from myLooper and so is reported as not the UI
		// thread.
		return Looper.getMainLooper() == Looper.myLooper();
	}

	/**
	 * The dialog can't be cancelled and both buttons finish the activity, so the user can only
	 * leave or open the store listing for this package.
	 */
	private void showMarketDialog(final String message) {
		final OnClickListener marketListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://market.android.com/search?q=pname:" + getPackageName()));
				startActivity(i);
				finish();
			}
		};

		final OnClickListener quitListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		Builder builder = new Builder(this);
		builder.setMessage(message).setPositiveButton("Go to market page now", marketListener).setNegativeButton("Quit", quitListener)
				.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Logs an error when not currently on the UI thread.
	 */
	public static final void warnWhenNotUIThread() {
		if (!isThisUIThread()) {
			Log.e("scm", "Not on UI thread when expected to!");
			try {
				// Throwing and catching prints a stack trace showing which caller ran off the UI
				// thread, without interrupting it.
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addActivityListener(ActivityListener listener) {
		listeners.add(listener);
	}

	/**
	 * mode is 2 when the Share entry is present and 1 when it is not, matching the mode later
	 * passed to selectMenuItem.
	 */
	protected void addExtraMenuItems(int mode, Menu menu) {
		// For override by subclasses
	}

	protected abstract String getExtraEmailLine();

	protected int getNotificationId() {
		return android.R.drawable.stat_notify_error;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, since the menu and share texts read this table.
		initI18N();

		themeManager = new ThemeManager(this);
		// setupTheme calls Activity.setTheme, which affects only views created afterwards.
		themeManager.setupTheme();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		title = "Cool App";
		props = AppProperties.get(this);
		ExCatch.init(this, props);
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			final int titleRes = info.applicationInfo.labelRes;
			// A label given as plain text has no labelRes, and keeps the "Cool App" default.
			if (titleRes != 0) {
				title = getApplication().getString(titleRes);
			}
			versionInt = info.versionCode;
			iconId = info.applicationInfo.icon;
		} catch (NameNotFoundException e) {
			// ignored.
		}

		// Must exist before any setContentView call, since all three overrides read it.
		notificationBar = new NotificationBar(this, props);
		notificationBar.readPrefs();

		doUpdateCheck();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The About entry is registered under id CLOSE, which onOptionsItemSelected routes to
		// showAboutDialog.
		menu.add(0, CLOSE, 0, getSCMString(ABOUT)).setIcon(iconId);
		if (showShare) {
			menu.add(0, SEND_FRIEND, 0, getSCMString(SHARE)).setIcon(android.R.drawable.ic_menu_share);

			addExtraMenuItems(2, menu);
		} else {
			addExtraMenuItems(1, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is always handled here and id 1 only while sharing is shown; every other id, and id
		// 1 without sharing, goes to selectMenuItem with the current mode.
		switch (item.getItemId()) {
		case CLOSE:
			showAboutDialog();
			return true;
		case SEND_FRIEND:
			if (showShare) {
				sendEmail();
				return true;
			}
			break;
		}
		if (showShare) {
			selectMenuItem(2, item.getItemId());
		} else {
			selectMenuItem(1, item.getItemId());
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The editor is committed only if writePreferences reports changes; the commit runs on a
		// new thread so the disk write does not hold up pausing.
		final Editor edit = prefs.edit();
		if (writePreferences(edit)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					edit.commit();
				}
			}).start();
		}
		for (ActivityListener listener : listeners) {
			listener.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String reason = null;
		// Example: versionCode 5 with a stored "minver" of "7" sets the reason and shows the
		// non-cancellable store dialog; an equal or higher version passes.
		if (prefs.contains("minver")) {
			int minver = Integer.parseInt(prefs.getString("minver", "0"));
			if (versionInt < minver) {
				reason = "This version of this application is too old."
						+ " Please upgrade the application to a newer version.";
			}
		}
		if (reason != null) {
			try {
				// Exceptions from building or showing the dialog are swallowed, so the rest of
				// resume still runs.
				showMarketDialog(reason);
			} catch (Exception e) {
				// ignored.
			}
		}

		readPreferences(prefs);

		doUpdateCheck();
		notificationBar.updateNotificationBarUI();
		for (ActivityListener listener : listeners) {
			listener.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The callback service is updated on stop only when a "callback" preference is stored.
		if (prefs.getString("callback", null) != null) {
			CallBackService.updateCallback(this);
		}
	}

	protected void readPreferences(SharedPreferences prefs) {
		// To be overridden by sub-classes.
	}

	protected void selectMenuItem(int mode, int id) {
		// For sub-classes
	}

	protected void sendEmail() {
		// Example: title "Cool App" yields the subject "Cool App for Android" and a body of the
		// "really cool" line, the subclass's extra line, a blank line, the link and a trailing
		// blank line.
		String url = "http://apps.example/app/" + AppProperties.getAppName(this) + "?t=em";
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, getSCMString(APP_FOR_ANDROID, title));
		i.putExtra(Intent.EXTRA_TEXT, getSCMString(REALLY_COOL, title) + getExtraEmailLine() + "\n\n" + url + "\n\n");
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, getSCMString(SEND_FRIEND)));
	}

	@Override
	public void setContentView(int layoutResID) {
		// While the bar is visible, the layout is inflated without a parent and handed to the bar;
		// otherwise Activity handles it.
		if (notificationBar.isVisible()) {
			View v = getLayoutInflater().inflate(layoutResID, null);
			notificationBar.setContentViewWithNotification(v);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view) {
		if (notificationBar.isVisible()) {
			notificationBar.setContentViewWithNotification(view);
		} else {
			super.setContentView(view);
		}
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		if (notificationBar.isVisible()) {
			// In the bar case the given params are not passed on; only the view reaches the bar.
			notificationBar.setContentViewWithNotification(view);
		} else {
			super.setContentView(view, params);
		}
	}

	public void setFullSize() {
		// Android requires requestWindowFeature before any content is added, so this must be
		// called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setShowShare(boolean showShare) {
		this.showShare = showShare;
	}

	/**
	 * Sets the view straight through Activity, skipping the notification-bar check of the
	 * overrides.
	 */
	void setSuperContentView(View view) {
		super.setContentView(view);
	}

	/**
	 * Shows the about dialog.
	 */
	public void showAboutDialog() {
		final Intent ai = new Intent(this, AboutActivity.class);
		// AboutActivity receives the app properties as the extra "props"; the URL variant adds a
		// "url" extra.
		ai.putExtra("props", props);
		startActivity(ai);
	}

	/**
	 * Shows a dialog after having loaded an URL.
	 * 
	 * @param url
	 *            The URL to load.
	 */
	public void showAboutDialog(final String url) {
		final Intent ai = new Intent(this, AboutActivity.class);
		ai.putExtra("props", props);
		ai.putExtra("url", url);
		startActivity(ai);
	}

	public void toast(int titleRes) {
		Toast t = Toast.makeText(this, getString(titleRes), Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * Return true only when edit holds changes; onPause then commits them.
	 */
	protected boolean writePreferences(Editor edit) {
		// To be overridden by sub-classes
		return false;
	}

}
