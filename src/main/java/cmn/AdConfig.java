package cmn;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared ad configuration keys and last-touch timestamp
 */
public class AdConfig
{
	public static final String SCM_PROVIDER_CONFIG = "scmpconf";
	public static final String SCM_SETTINGS_CONFIG = "scmset";

	// time of last config touch (in ms)
	private static volatile long lastConfigTouch = 0;

	// synchronization lock
	public static final ReentrantLock syncLock = new ReentrantLock();

	/**
	 * Return the last configuration touch time
	 * @return (long) time in ms of last touch
	 */
	public static long getLastConfigTouch()
	{
		// Read without the lock; volatile returns the latest write. 0 means never touched.
		return lastConfigTouch;
	}

	/**
	 * Sets the current time as last config touch.
	 */
	public static void touchConfig()
	{
		try
		{
			// Writers share syncLock with other holders of the lock.
			syncLock.lock();

			lastConfigTouch = System.currentTimeMillis();
		}
		finally
		{
			syncLock.unlock();
		}
	}
}
