/*
 * Shares text into Jokes as ACTION_SEND: a watch link becomes a video joke titled from fetched
 * video data, while a link without a video or an unknown video closes the screen with a toast.
 * Video.parseYoutubeId accepts only plain http watch links that carry a v parameter.
 */
package com.appspot.swisscodemonkeys.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.jokes.Jokes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testing.AppTest;

public class VideoTest extends AppTest {

	/**
	 * Builds Jokes with a plain-text ACTION_SEND intent carrying text, as another app's share
	 * would send it.
	 */
	private static Jokes share(String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
				.setClass(RuntimeEnvironment.getApplication(), Jokes.class);
		return Robolectric.buildActivity(Jokes.class, send).setup().get();
	}

	@Test
	public void aSharedVideoIsPostedAndOpensOnYoutube() throws Exception {
		Jokes jokes = share("http://www.youtube.com/watch?v=dQw4w9WgXcQ&feature=share");
		// The wait needs the dialog's editText before the test fills it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A very famous song", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		((EditText) dialog.findViewById(R.id.editText)).setText("Never gonna give you up");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jokes screen = jokes;
		waitFor(() -> {
			Intent next = shadowOf(screen).peekNextStartedActivity();
			return next != null && BlurbDetailsActivity.class.getName().equals(next.getComponent().getClassName());
		});
		Intent details = shadowOf(jokes).getNextStartedActivity();
		Ratings.Blurb video = Ratings.Blurb.parseFrom(details.getByteArrayExtra("blurb"));
		// The posted contents are the fetched title, a newline, then the typed text.
		assertEquals("A very famous song\nNever gonna give you up", video.getContents());
		assertTrue(Video.isVideoBlurb(video));

		BlurbDetailsActivity shown = Robolectric.buildActivity(BlurbDetailsActivity.class, details).setup().get();
		// Tapping the picture opens a vnd.youtube: Uri built from the link's v value.
		shown.findViewById(R.id.ImageView01).performClick();
		assertEquals("vnd.youtube:dQw4w9WgXcQ", shadowOf(shown).getNextStartedActivity().getDataString());
	}

	@Test
	public void aLinkThatIsNoVideoAndAnUnknownVideoAreTold() {
		// A link without a watch id fails at once; an unknown id fails only after the fetch, hence
		// the wait.
		Jokes notVideo = share("http://example.com/funny");
		assertEquals(notVideo.getString(R.string.no_video_url_found), ShadowToast.getTextOfLatestToast());
		assertTrue(notVideo.isFinishing());
		Jokes unknown = share("http://m.youtube.com/watch?v=nosuchvideo");
		waitFor(unknown::isFinishing);
		assertEquals(unknown.getString(R.string.error_fetching_video_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoIdsAreReadFromWatchLinksOnly() {
		// v may follow other parameters; https links and text before the link give null.
		assertEquals("abc", Video.parseYoutubeId("http://youtube.com/watch?feature=x&v=abc"));
		assertEquals("abc", Video.parseYoutubeId("http://m.youtube.com/watch?v=abc"));
		assertNull(Video.parseYoutubeId("http://www.youtube.com/watch?feature=x"));
		assertNull(Video.parseYoutubeId("https://www.youtube.com/watch?v=abc"));
		assertNull(Video.parseYoutubeId("Look: http://www.youtube.com/watch?v=abc"));
	}
}
