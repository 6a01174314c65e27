package cmn;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class for sending log messages to wherever needed.
 */
@SuppressWarnings("unused")
public final class SCMLog {
	/**
	 * Listener for log messages.
	 */
	public interface StringListener {

		/**
		 * Adds a log message to the listener.
		 * 
		 * @param s
		 *            The log message.
		 * @return True if should stay registered as listener, false if should be
		 *         removed as listener.
		 */
		boolean addLogString(String s);
	}

	/**
	 * Not read within this class; the logging entry points ignore it.
	 */
	public static boolean ACTIVATED;
	private final static List<StringListener> listeners = new ArrayList<StringListener>();

	/**
	 * Adds a listener.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public static void addListener(final StringListener listener) {
		listeners.add(listener);
	}

	/**
	 * Logging entry point for messages; currently does nothing.
	 * 
	 * @param e
	 *            The message.
	 */
	public static void e(final String e) {
	}

	/**
	 * Logging entry point for throwables; currently does nothing.
	 * 
	 * @param e
	 *            The throwable.
	 */
	public static void e(final Throwable e) {
	}

	/**
	 * Internal logging function.
	 */
	private static void log(final String obj) {
		Log.e("scm", obj);
		// The index steps back after a removal so the element shifted into slot i is not skipped;
		// a listener returning false is removed after this message.
		for (int i = 0; i < listeners.size(); i++) {
			final StringListener listener = listeners.get(i);
			if (!listener.addLogString(obj)) {
				listeners.remove(i);
				i--;
			}
		}
	}
}
