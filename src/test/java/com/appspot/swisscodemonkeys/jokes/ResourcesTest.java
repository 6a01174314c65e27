/*
 * Smoke-checks the app's resources and manifest: every declared activity opens with the extras the
 * app gives it, the welcome dialog offers the shortcut only on an early start, both preference
 * screens hold exactly the keys the code reads, and the author profile draws a placeholder avatar.
 * Screens are built with Robolectric, and the welcome check depends on the first-start flag in the
 * shared preferences.
 */
package com.appspot.swisscodemonkeys.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cmn.AboutActivity;
import cmn.AppProperties;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.pickup.AboutAuthor;
import com.appspot.swisscodemonkeys.pickup.CommentActivity;
import com.appspot.swisscodemonkeys.pickup.PickupPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import testing.AppTest;

public class ResourcesTest extends AppTest {

	/** The extras each screen is started with by the app. */
	private static Intent intentFor(Class<?> screen) {
		// Other screens start with a bare intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (screen == CommentActivity.class) {
			intent.putExtra("blurb", Ratings.Blurb.newBuilder().setId("1").setContents("joke").build().toByteArray());
		} else if (screen == AboutActivity.class) {
			intent.putExtra("props", AppProperties.get(RuntimeEnvironment.getApplication()));
		}
		return intent;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOfTheManifestOpens() throws Exception {
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The lower bound makes sure the activity list was really read, so the loop cannot pass on
		// an empty array.
		assertTrue(screens.length >= 15);
		for (ActivityInfo screen : screens) {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(screen.name);
			Activity a = Robolectric.buildActivity(c, intentFor(c)).setup().get();
			waitFor(() -> true);
			assertNotNull(screen.name, a.getWindow().getDecorView());
		}
	}

	@Test
	public void welcomeDialogOffersTheShortcutUntilDismissed() {
		Robolectric.buildActivity(Jokes.class).setup();
		Dialog welcome = ShadowDialog.getLatestDialog();
		CheckBox shortcut = welcome.findViewById(R.id.CheckBox01);
		assertTrue(shortcut.isChecked());

		// Pausing records the first-start flag; the wait makes sure it is stored before the next
		// start.
		Robolectric.buildActivity(Jokes.class).setup().pause();
		waitFor(() -> prefs().contains("firstStart4"));
		// Clearing the recorded dialogs leaves only those of the third start to check, and none of
		// them may hold the shortcut checkbox.
		ShadowDialog.reset();
		Robolectric.buildActivity(Jokes.class).setup();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertEquals(null, shown.findViewById(R.id.CheckBox01));
		}
	}


	@Test
	@SuppressWarnings("deprecation")
	public void preferenceScreensHoldTheKeysTheCodeReads() {
		String[] keys = { "limit_length", "truncate", "subject", "footer", "showComments", "topbar", "theme",
				"newsletter", "contactDevs" };
		for (Class<? extends PreferenceActivity> c : java.util.Arrays.asList(JokesPreferences.class,
				PickupPreferences.class)) {
			PreferenceActivity screen = Robolectric.buildActivity(c).setup().get();
			// Matching counts mean neither screen has preferences beyond these nine keys.
			assertEquals(keys.length, screen.getPreferenceScreen().getPreferenceCount());
			for (String key : keys) {
				Preference p = screen.findPreference(key);
				assertNotNull(key, p);
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void profileScreenShowsThePlaceholderAvatar() {
		// the seed author has no picture of his own
		Intent keeper = new Intent(RuntimeEnvironment.getApplication(), AboutAuthor.class).putExtra("user_id", 1L);
		AboutAuthor screen = Robolectric.buildActivity(AboutAuthor.class, keeper).setup().get();
		View root = screen.getWindow().getDecorView();
		// Measuring and laying out at 480x800 gives the views real sizes and positions, without
		// which drawing yields nothing to sample.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ImageView avatar = root.findViewById(com.appspot.swisscodemonkeys.pickup.R.id.author_image);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		int[] at = new int[2];
		avatar.getLocationInWindow(at);
		// Samples the pixel at the avatar's center in window coordinates.
		int pixel = shot.getPixel(at[0] + avatar.getWidth() / 2, at[1] + avatar.getHeight() / 2);
		// The center must be exactly this ARGB value; the width check guards against sampling a
		// view that was never laid out.
		assertEquals(0xFF78909C, pixel);
		assertFalse(avatar.getWidth() == 0);
	}
}
