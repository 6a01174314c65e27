package cmn;

import java.text.ParseException;

/**
 * Base64 coding of binary data kept in preferences, JSON and tokens.
 */
public final class Base64 {
	private Base64() {
	}

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on one line, with no newlines to break preferences or JSON.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) throws ParseException {
		try {
			// The decoder expects the standard alphabet with '+' and '/'; the '-' and '_' written
			// by encodeWebSafe are not part of it.
			return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// The error offset is always 0, not the position of the bad character.
			throw new ParseException(e.getMessage(), 0);
		}
	}

	/**
	 * Encodes with '-' and '_' in place of '+' and '/', so the result fits in a URL.
	 */
	public static String encodeWebSafe(byte[] data, boolean padding) {
		int flags = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP;
		// Without padding one byte encodes to 2 characters instead of 4 with "==".
		return android.util.Base64.encodeToString(data, padding ? flags : flags | android.util.Base64.NO_PADDING);
	}
}
