package cmn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's crash catcher: keeps the trace of an uncaught exception in the preferences under
 * "cmn.crash", with the app name and version, then hands the crash on to the previous handler.
 */
public final class ExCatch implements Thread.UncaughtExceptionHandler {
	public static final String CRASH_KEY = "cmn.crash";

	private final SharedPreferences prefs;
	private final String app;
	private final Thread.UncaughtExceptionHandler previous;

	private ExCatch(Context context, AppProperties props, Thread.UncaughtExceptionHandler previous) {
		// The application context, since the handler lives as long as the process.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// App name "jokes" and version code "12" give "jokes 12", the first line of the saved
		// text.
		this.app = props.getAppName() + " " + props.getAppVersionCode();
		this.previous = previous;
	}

	/**
	 * Installs the catcher once per process; every screen calls it.
	 */
	public static synchronized void init(Context context, AppProperties props) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Every screen calls this; the check keeps the handler from wrapping itself, so each crash
		// is saved once.
		if (!(current instanceof ExCatch)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExCatch(context, props, current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// commit writes before the previous handler runs, which may end the process. Only the
		// latest crash is kept under the key.
		prefs.edit().putString(CRASH_KEY, app + "\n" + trace).commit();
		// Without a previous handler nothing more happens after saving.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
