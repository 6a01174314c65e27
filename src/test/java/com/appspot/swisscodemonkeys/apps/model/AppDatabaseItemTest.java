/*
 * Checks AppDatabaseItem's flags and rules: the widget and external flags change independently, a
 * forward lock or an internal-only store preference makes the app unmovable, an update shows from
 * version 3 to 5 until that version or -1 is set as skipped, and a price of 0.99 makes the app
 * non-free.
 */
package com.appspot.swisscodemonkeys.apps.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppDatabaseItemTest {

	@Test
	public void flagsAreKeptApartAndDecideMovesAndUpdates() {
		AppDatabaseItem item = new AppDatabaseItem();
		item.setWidget(true);
		item.setExternal(true);
		item.setStorePref(AppDatabaseItem.STOREPREF_EXTERNAL);
		// 7 is not a known store preference, so the EXTERNAL value set just before stays.
		item.setStorePref(7);
		assertEquals(AppDatabaseItem.STOREPREF_EXTERNAL, item.getStorePref());
		assertTrue(item.isWidget() && item.isExternal() && !item.hasAds());
		item.setWidget(false);
		assertFalse(item.isWidget());
		assertTrue(item.isExternal());
		assertTrue(item.isMoveable());
		item.setForwardLocked(true);
		assertFalse(item.isMoveable());
		item.setForwardLocked(false);
		item.setStorePref(AppDatabaseItem.STOREPREF_INTERNAL_ONLY);
		assertFalse(item.isMoveable());

		item.setVersion(3);
		item.setLatestVersion(5);
		assertTrue(item.isUpdateAvailable());
		item.setSkipUpdatesVersion(5);
		assertFalse(item.isUpdateAvailable());
		item.setSkipUpdatesVersion(-1);
		assertFalse(item.isUpdateAvailable());
		assertTrue(item.isFreeApp());
		item.setPrice("0.99");
		assertFalse(item.isFreeApp());
	}
}
