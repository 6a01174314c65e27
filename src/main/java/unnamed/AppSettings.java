package unnamed;

/**
 * Settings that pages may change.
 */
final class AppSettings {
	static int applicationTimeout;

	static void setApplicationTimeout(int timeout) {
		// Stored as given, with no range check.
		applicationTimeout = timeout;
	}
}
