/*
 * Checks the profile screens: AboutAuthor opened from the Jokes main screen or for another author,
 * EditProfile saving and reloading a profile, and the picture path from picking or taking a photo
 * through CropImage to an upload served back by URL. Content Uris are backed by the static media
 * map, which store wires into the shadow content resolver, so bytes an activity writes become
 * readable under the same Uri. picture seeds that map with a JPEG whose left quarter is blue,
 * which lets crop results be checked by pixel colour.
 */
package com.appspot.swisscodemonkeys.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.jokes.Jokes;
import com.appspot.swisscodemonkeys.pickup.crop.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testing.AppTest;

public class ProfileTest extends AppTest {


	/**
	 * Climbs parents from author_info to the enclosing AboutAuthorWithBlurbsView; this works even
	 * when author_info is GONE, as on the favourites screen, because only the view tree is walked.
	 */
	private static AboutAuthorWithBlurbsView profileView(Activity screen) {
		View v = screen.findViewById(R.id.author_info);
		while (!(v instanceof AboutAuthorWithBlurbsView)) {
			v = (View) v.getParent();
		}
		return (AboutAuthorWithBlurbsView) v;
	}

	/**
	 * The joke list is taken as the first child of the profile view.
	 */
	private static BlurbListWidget list(Activity screen) {
		return (BlurbListWidget) profileView(screen).getChildAt(0);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void myProfileShowsMyJokesAndFavoritesMyFavourites() {
		// Adds one own joke and marks the seed user's first puns joke as a favourite, then opens
		// both lists from the Jokes main screen through the intents Jokes started.
		service().addMessage("My own joke", "profiles");
		Ratings.Blurb keepers = service().getMessages(-3, "", "puns").getList(0);
		service().updateFavorites(keepers, true);
		Jokes jokes = Robolectric.buildActivity(Jokes.class).setup().get();

		jokes.findViewById(com.appspot.swisscodemonkeys.jokes.R.id.my_profile).performClick();
		Activity mine = Robolectric.buildActivity(AboutAuthor.class, shadowOf(jokes).getNextStartedActivity()).setup().get();
		BlurbListWidget own = list(mine);
		waitFor(() -> !own.getBlurbList().isEmpty());
		assertEquals("My own joke", own.getBlurbList().get(0).getContents());
		// edit_profile is shown on one's own profile; the next test finds it GONE for another
		// author.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.edit_profile).getVisibility());

		jokes.findViewById(com.appspot.swisscodemonkeys.jokes.R.id.favorites).performClick();
		Activity favourites = Robolectric.buildActivity(AboutAuthor.class, shadowOf(jokes).getNextStartedActivity()).setup().get();
		BlurbListWidget favs = list(favourites);
		waitFor(() -> !favs.getBlurbList().isEmpty());
		assertEquals(keepers.getId(), favs.getBlurbList().get(0).getId());
		// The favourites screen is also an AboutAuthor, with the my_favorites title and the author
		// box hidden.
		assertEquals(mine.getString(R.string.my_favorites), text(favourites, R.id.blurb_title));
		assertEquals(View.GONE, favourites.findViewById(R.id.author_info).getVisibility());
		// Undoing the favourite restores the service state; the row already loaded still opens
		// BlurbDetailsActivity when tapped at position 1, the first joke after one leading row.
		service().updateFavorites(keepers, false);

		favs.performItemClick(null, 1, 1);
		Intent details = shadowOf(favourites).getNextStartedActivity();
		assertEquals(BlurbDetailsActivity.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void anAuthorsProfileShowsTheirJokesAndPicture() throws Exception {
		Ratings.Blurb keepers = service().getMessages(-3, "", "animals").getList(0);
		// AboutAuthor.start puts the joke's creator id into PARAM_USER_ID; the 0 passed to
		// getLongExtra is only the default for a missing extra.
		AboutAuthor.start(RuntimeEnvironment.getApplication(), keepers);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(keepers.getCreatorId(), intent.getLongExtra(AboutAuthor.PARAM_USER_ID, 0));
		Activity author = Robolectric.buildActivity(AboutAuthor.class, intent).setup().get();
		BlurbListWidget jokes = list(author);
		// The wait needs at least two jokes and the loaded nickname; every listed joke must then
		// share the chosen joke's creator.
		waitFor(() -> jokes.getBlurbList().size() >= 2 && text(author, R.id.nickname).equals("Joke Keeper"));
		for (Ratings.Blurb b : jokes.getBlurbList()) {
			assertEquals(keepers.getCreatorId(), b.getCreatorId());
		}
		assertEquals(View.GONE, author.findViewById(R.id.edit_profile).getVisibility());
	}

	private static EditProfile editProfile() {
		EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
		waitFor(() -> true);
		return edit;
	}

	@Test
	public void editedProfileIsSavedAndLoadedAgain() {
		EditProfile edit = editProfile();
		((EditText) edit.findViewById(R.id.nickname)).setText("Kim");
		((EditText) edit.findViewById(R.id.about)).setText("Likes puns");
		((RadioButton) edit.findViewById(R.id.female)).setChecked(true);
		// A date twelve years back, January 1 of that year (months count from 0), gives an age of
		// 12, so saving is refused with at_least_old formatted with 13 and the screen stays open.
		Calendar young = Calendar.getInstance();
		edit.onDateSet(null, young.get(Calendar.YEAR) - 12, 0, 1);
		edit.findViewById(R.id.save).performClick();
		assertEquals(String.format(edit.getString(R.string.at_least_old), 13), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		// June 15 1990 passes; saving toasts profile_saved and sets RESULT_OK.
		edit.onDateSet(null, 1990, 5, 15);
		edit.findViewById(R.id.save).performClick();
		waitFor(() -> edit.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// A second EditProfile shows the saved values, and loadProfile(0) holds gender FEMALE and
		// an age of at least 35.
		EditProfile again = editProfile();
		waitFor(() -> text(again, R.id.nickname).equals("Kim"));
		assertEquals("Likes puns", text(again, R.id.about));
		assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.male)).isChecked());
		Ratings.UserProfile saved = service().loadProfile(0);
		assertEquals(Ratings.UserProfile.Gender.FEMALE, saved.getGender());
		assertTrue(saved.getAge() >= 35);
	}

	/** A stand-in media store: what an app writes to a content Uri can be read back. */
	private static final Map<Uri, byte[]> media = new HashMap<Uri, byte[]>();

	/**
	 * Registers both streams for uri: an output stream copies its bytes into media when closed,
	 * and each input stream reads what media holds when it is opened, so a Uri written by one
	 * activity can be decoded later by the test.
	 */
	private static void store(Uri uri) {
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(uri,
				() -> new ByteArrayOutputStream() {
					@Override
					public void close() {
						media.put(uri, toByteArray());
					}
				});
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(media.get(uri)));
	}

	/**
	 * Draws a red bitmap whose left quarter of columns is blue, e.g. x from 0 to 199 on an
	 * 800-wide image, stores it as JPEG at quality 95 under a media Uri of the given name and
	 * registers that Uri.
	 */
	private static Uri picture(String name, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		for (int x = 0; x < width / 4; x++) {
			for (int y = 0; y < height; y++) {
				b.setPixel(x, y, Color.BLUE);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		Uri uri = Uri.parse("content://media/external/images/media/" + name);
		media.put(uri, jpeg.toByteArray());
		store(uri);
		return uri;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPictureIsCroppedUploadedAndShown() throws Exception {
		EditProfile edit = editProfile();
		// pick_image asks first; confirming starts a chooser whose EXTRA_INTENT is an
		// ACTION_GET_CONTENT request.
		edit.findViewById(R.id.pick_image).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		Uri picked = picture("picked", 800, 600);
		// Returning the 800 by 600 picture starts CropImage, whose EXTRA_OUTPUT Uri is registered
		// so the cropped bytes land in media.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		store(output);

		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropper.findViewById(R.id.save).performClick();
		// Saving returns RESULT_OK with the output Uri as the result's action string.
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent result = shadowOf(cropper).getResultIntent();
		assertEquals(output.toString(), result.getAction());

		// Handing that result back uploads the image; the served copy is 512 by 512 though the
		// source was 800 by 600.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, result);
		waitFor(() -> edit.getString(R.string.saved_image).equals(ShadowToast.getTextOfLatestToast()));
		Ratings.UserProfile profile = service().loadProfile(0);
		String url = EditProfile.getCompleteImageUrl(profile);
		Bitmap served = BitmapFactory.decodeStream(new URL(url).openStream());
		assertEquals(512, served.getWidth());
		assertEquals(512, served.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropImageCutsTheCentreAtTheAspectAndRotates() throws Exception {
		// The 400 by 200 source already has the 2:1 aspect, so it is scaled to a quarter: pixel
		// (5, 25) maps to source column 20, inside the blue columns 0 to 99.
		Uri in = picture("wide", 400, 200);
		Uri out = Uri.parse("content://media/external/images/media/out");
		store(out);
		Intent crop = new Intent(RuntimeEnvironment.getApplication(), CropImage.class).setData(in)
				.putExtra("outputX", 100).putExtra("outputY", 50).putExtra("aspectX", 2).putExtra("aspectY", 1)
				.putExtra("scale", true).putExtra(MediaStore.EXTRA_OUTPUT, out);
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropper.findViewById(R.id.save).performClick();
		Bitmap b = BitmapFactory.decodeByteArray(media.get(out), 0, media.get(out).length);
		assertEquals(100, b.getWidth());
		assertEquals(50, b.getHeight());
		// the blue quarter stays on the left
		assertTrue(Color.blue(b.getPixel(5, 25)) > 200);

		// The turned image is 200 by 400, so a centred 2:1 cut, at most 200 by 100, lies within
		// rows 150 to 249 and is still written 100 wide.
		CropImage rotated = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		rotated.findViewById(R.id.rotate).performClick();
		rotated.findViewById(R.id.save).performClick();
		b = BitmapFactory.decodeByteArray(media.get(out), 0, media.get(out).length);
		assertEquals(100, b.getWidth());
		// after a quarter turn the blue part is on top, above the centre that is cut
		assertTrue(Color.red(b.getPixel(5, 25)) > 200);

		// Discard leaves the bytes saved earlier for out in place.
		Robolectric.buildActivity(CropImage.class, crop).setup().get().findViewById(R.id.discard).performClick();
		assertNotNull(media.get(out));
	}

	@Test
	public void aPhotoIsCroppedWhenTheScreenWasRecreatedWhileTheCameraRan() throws Exception {
		// The test provider is registered under the media authority; after take_photo is
		// confirmed, a one-byte scm_pic.jpg in external storage serves as the camera's output.
		Robolectric.setupContentProvider(com.appspot.swisscodemonkeys.image.ImageLibraryTest.MediaStoreProvider.class, "media");
		org.robolectric.android.controller.ActivityController<EditProfile> screen = Robolectric
				.buildActivity(EditProfile.class).setup();
		waitFor(() -> true);
		screen.get().findViewById(R.id.take_photo).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen.get()).getNextStartedActivityForResult().intent.getAction());
		java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "scm_pic.jpg");
		photo.getParentFile().mkdirs();
		java.nio.file.Files.write(photo.toPath(), new byte[] { 1 });
		// recreate replaces the activity; the result with request code 101 reaches the new
		// instance, which must still find the photo and start the crop with its file Uri.
		screen.recreate();
		shadowOf(screen.get()).callOnActivityResult(101, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(photo), crop.getData());
	}

	@Test
	public void imageUrlsAreAbsolutePathsOrRelative() {
		// An http URL is kept, a path starting with / goes after the host, and any other value
		// goes after host plus "/api", so "img/2" becomes host + "/apiimg/2".
		String host = System.getProperty("app-backend.example");
		assertEquals("http://elsewhere.example/a.jpg", EditProfile.getCompleteImageUrl(
				Ratings.UserProfile.newBuilder().setImageUrl("http://elsewhere.example/a.jpg").build()));
		assertEquals(host + "/images/1.jpg", EditProfile.getCompleteImageUrl(
				Ratings.UserProfile.newBuilder().setImageUrl("/images/1.jpg").build()));
		assertEquals(host + "/apiimg/2", EditProfile.getCompleteImageUrl(
				Ratings.UserProfile.newBuilder().setImageUrl("img/2").build()));
	}
}
