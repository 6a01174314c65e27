/*
 * Exercises two shared helpers under Robolectric: SoundStore, a list adapter that plays, loops and
 * stops sounds through MediaPlayer, and ThemeManager, which reads the saved theme from preferences
 * and restarts the Jokes screen when the theme changes. The sound test records every MediaPlayer
 * created through a shadow create listener, so after each call it can inspect the newest one. The
 * theme test swaps in a two-entry theme table, and its finally block restores the one-entry table
 * so later tests see the default.
 */
package cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.jokes.Jokes;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import testing.AppTest;

public class LibraryTest extends AppTest {

	@Test
	public void soundsAreListedPlayedOnTheRingStreamAndStopped() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each player is recorded as it is created, and ASSERT makes any call made in an invalid
		// state fail the test instead of being ignored.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		Uri bell = Uri.parse("content://sounds/bell");
		// Only the bell URI gets media info (1000 ms long, no prepare delay), so the second sound
		// added below has nothing it can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), bell),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		SoundStore sounds = new SoundStore(android.R.layout.simple_list_item_1, RuntimeEnvironment.getApplication());
		sounds.addSound("Bell", bell);
		assertEquals(1, sounds.getCount());
		assertEquals("Bell", ((TextView) sounds.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())))
				.getText().toString());
		sounds.playSound(0, true);
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(AudioManager.STREAM_RING, shadowOf(player).getTheAudioStreamType());
		// Playing the same entry again ends the first player and creates a new one, which stop(0)
		// then ends as well.
		sounds.playSound(0, true);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		MediaPlayer again = players.get(players.size() - 1);
		sounds.stop(0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());

		sounds.addSound("Unreadable", Uri.parse("content://sounds/none"));
		// A sound with no media info is left in END rather than playing.
		sounds.playSound(1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
	}

	@Test
	public void theSavedThemeIsClampedAndAChangeRestartsTheScreen() {
		ThemeManager.setThemeResources(new int[] { com.appspot.swisscodemonkeys.jokes.R.style.ThemeJokes,
				android.R.style.Theme_Light });
		try {
			// Index 5 lies outside the two-entry table, and the screen comes up with theme 0
			// instead.
			prefs().edit()
					.putString("theme", "5").commit();
			ActivityController<Jokes> screen = Robolectric.buildActivity(Jokes.class).setup();
			assertEquals(0, screen.get().themeManager.getTheme());
			screen.get().themeManager.setupTheme();
			assertFalse(screen.get().isFinishing());

			// Saving theme 1 while the screen runs theme 0 makes setupTheme finish the screen and
			// start a new Jokes, which then reports theme 1.
			ThemeManager.saveDefaultTheme(screen.get(), 1);
			screen.get().themeManager.setupTheme();
			assertTrue(screen.get().isFinishing());
			Intent restart = shadowOf(screen.get()).getNextStartedActivity();
			assertEquals(Jokes.class.getName(), restart.getComponent().getClassName());
			assertEquals(1, Robolectric.buildActivity(Jokes.class).setup().get().themeManager.getTheme());
		} finally {
			ThemeManager.setThemeResources(new int[] { com.appspot.swisscodemonkeys.jokes.R.style.ThemeJokes });
		}
	}
}
