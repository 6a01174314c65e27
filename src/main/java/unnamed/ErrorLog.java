package unnamed;

import android.util.Log;

/**
 * Logs the library's errors.
 */
final class ErrorLog {
	static void log(String message, Throwable t) {
		// All errors go to the one tag "unnamed" at error level.
		Log.e("unnamed", message, t);
	}
}
