/*
 * Drives the jokes screens — the category list (Jokes), its category pages (CategoryActivity) and
 * the comment screen — through Robolectric against the backend service, whose outage switch
 * StandIns.setDown lets tests force failed loads. Loading is asynchronous, so the helpers select
 * pages and wait on adapters before asserting. The seeded data gives four categories by default
 * and two under the German locale. Menu items are clicked by position, so the expected screens
 * depend on each menu's item order.
 */
package com.appspot.swisscodemonkeys.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cmn.AboutActivity;
import cmn.AppProperties;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.featured.OfferWall;
import com.appspot.swisscodemonkeys.pickup.BlurbListWidget;
import com.appspot.swisscodemonkeys.pickup.CommentActivity;
import com.appspot.swisscodemonkeys.pickup.Pickup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandIns;
import testing.AppTest;

public class JokesTest extends AppTest {

	/**
	 * Runs after every test, even one that failed during an outage, so the next test starts with
	 * the server up.
	 */
	@After
	public void serverUp() {
		StandIns.setDown(false);
	}

	private static CategoryListView categories(Jokes jokes) {
		final CategoryListView list = jokes.findViewById(R.id.categoryListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String title(CategoryListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.categoryName)).getText().toString();
	}

	/**
	 * Builds the same extras a category row click produces, as checked in
	 * aLinkedRowOpensTheNestedListAndAnotherTheCategory: the category id and a title with the
	 * "Funny Jokes > " prefix.
	 */
	private static Intent category(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("category", id)
				.putExtra("title", "Funny Jokes > " + id);
	}

	/**
	 * Relies on the flipper's child index matching the spinner position; selecting the spinner
	 * entry must make the flipper show that child.
	 */
	private static BlurbListWidget page(Pickup screen, int position) {
		Spinner spinner = screen.findViewById(R.id.Spinner01);
		spinner.setSelection(position);
		ViewFlipper flipper = screen.findViewById(R.id.ViewFlipper01);
		waitFor(() -> flipper.getDisplayedChild() == position);
		return (BlurbListWidget) flipper.getChildAt(position);
	}

	/**
	 * Keeps waiting while the adapter shows exactly one row more than the list holds, e.g. an
	 * empty list with one extra row, and stops once blurbs arrive or the count stops matching that
	 * pattern.
	 */
	private static void waitForLoad(BlurbListWidget list) {
		waitFor(() -> list.getAdapter() != null && list.getBlurbList().size() + 1 != list.getAdapter().getCount()
				|| !list.getBlurbList().isEmpty());
	}

	@Test
	public void startListsTheCategories() {
		CategoryListView list = categories(Robolectric.buildActivity(Jokes.class).setup().get());
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("General", ((TextView) row.findViewById(R.id.categoryName)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.count)).getText().toString());
		// The last-blurb column shows the author of the category's latest joke.
		assertTrue(((TextView) row.findViewById(R.id.lastBlurb)).getText().toString().contains("Joke Keeper"));
	}

	@Test
	@Config(qualifiers = "de")
	public void aGermanStartListsTheGermanCategories() {
		CategoryListView list = categories(Robolectric.buildActivity(Jokes.class).setup().get());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Allgemein", title(list, 0));
	}

	@Test
	public void theWelcomeBoxBroadcastsTheShortcut() {
		Robolectric.buildActivity(Jokes.class).setup();
		AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(welcome.findViewById(R.id.CheckBox01));
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the broadcast posted by the click is sent before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		assertEquals("Funny Jokes", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(Jokes.class.getName(), ((Intent) broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
				.getComponent().getClassName());
	}

	@Test
	public void aFailedLoadOffersRetryWhichLoadsAgain() {
		StandIns.setDown(true);
		Jokes jokes = Robolectric.buildActivity(Jokes.class).setup().get();
		// The outage makes the category load fail; the test waits for the dialog carrying the
		// failure text, not merely any dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(jokes.getString(R.string.loading_categories_failed)));
		StandIns.setDown(false);
		// The server is back before Retry is clicked, so the retry loads all four categories.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(4, categories(jokes).getAdapter().getCount());
	}

	@Test
	public void aLinkedRowOpensTheNestedListAndAnotherTheCategory() {
		Jokes jokes = Robolectric.buildActivity(Jokes.class).setup().get();
		CategoryListView list = categories(jokes);
		// Row 3 links to a nested list, which starts Jokes itself again with a category extra; row
		// 1 starts CategoryActivity.
		list.performItemClick(null, 3, 3);
		Intent nested = shadowOf(jokes).getNextStartedActivity();
		assertEquals(Jokes.class.getName(), nested.getComponent().getClassName());
		assertEquals("more_jokes", nested.getStringExtra("category"));
		CategoryListView sub = categories(Robolectric.buildActivity(Jokes.class, nested).setup().get());
		assertEquals("Puns", title(sub, 0));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(jokes).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("animals", open.getStringExtra("category"));
		assertEquals("Funny Jokes > Animals", open.getStringExtra("title"));
	}

	@Test
	public void theCategoryPagesSwitchAndLoadTheirLists() {
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, category("animals")).setup().get();
		BlurbListWidget daily = page(screen, 0);
		waitForLoad(daily);
		assertEquals(2, daily.getBlurbList().size());
		// Next moves from page 0 to 1; Prev twice then goes 1 to 0 and wraps around to the last
		// page, 2.
		screen.findViewById(R.id.next).performClick();
		Spinner spinner = screen.findViewById(R.id.Spinner01);
		assertEquals(1, spinner.getSelectedItemPosition());
		screen.findViewById(R.id.prev).performClick();
		screen.findViewById(R.id.prev).performClick();
		assertEquals(2, spinner.getSelectedItemPosition());
		BlurbListWidget recent = page(screen, 2);
		waitForLoad(recent);
		assertEquals("Why do cows wear bells? Because their horns don't work.", recent.getBlurbList().get(0).getContents());
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilTheListEnds() {
		for (int i = 0; i < 23; i++) {
			service().addMessage("joke " + i, "paging");
		}
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, category("paging")).setup().get();
		BlurbListWidget recent = page(screen, 2);
		// A 20000-pixel-high list shows its end, and laying it out again on each wait step lets
		// the scroll-to-end logic request the next page until all 23 jokes are loaded.
		recent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		recent.layout(0, 0, 480, 20000);
		waitFor(() -> {
			recent.layout(0, 0, 480, 20000);
			return recent.getBlurbList().size() == 23;
		});
		// Recent lists newest first: the last added joke is on top and the first added is at the
		// bottom.
		assertEquals("joke 22", recent.getBlurbList().get(0).getContents());
		assertEquals("joke 0", recent.getBlurbList().get(22).getContents());
		// A count equal to the list size means no extra row remains below the last joke once the
		// list has ended.
		assertEquals(23, recent.getAdapter().getCount());
	}

	@Test
	public void aFailedPageShowsTheErrorRowWhoseRetryLoads() {
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, category("animals")).setup().get();
		// Page 0 loads before the outage, so only page 1's load fails.
		waitForLoad(page(screen, 0));
		StandIns.setDown(true);
		BlurbListWidget allTime = page(screen, 1);
		waitFor(() -> allTime.getAdapter().getCount() == 1 && allTime.getAdapter().getView(0, null, allTime) instanceof ViewGroup);
		// The error row is a group whose first child holds the message and whose second child is
		// the Retry button.
		ViewGroup error = (ViewGroup) allTime.getAdapter().getView(0, null, allTime);
		assertEquals(screen.getString(R.string.loading_error), ((TextView) error.getChildAt(0)).getText().toString());
		StandIns.setDown(false);
		((Button) error.getChildAt(1)).performClick();
		waitFor(() -> allTime.getBlurbList().size() == 2);
	}

	@Test
	public void addingAJokeShowsItUnderRecent() {
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, category("work")).setup().get();
		shadowOf(screen).clickMenuItem(4);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText text = (EditText) shadowOf(dialog).getView();
		// An empty joke must be refused: the toast is neither the add reminder nor the added
		// message.
		text.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(
				screen.getString(R.string.add_pickup_reminder)));
		assertTrue(!ShadowToast.getTextOfLatestToast().equals(screen.getString(R.string.added_joke)));

		shadowOf(screen).clickMenuItem(4);
		text.setText("Knock knock.\n\n\nWho's there?\nA\nB\nC");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().equals(screen.getString(R.string.added_joke)));
		BlurbListWidget recent = page(screen, 2);
		waitFor(() -> !recent.getBlurbList().isEmpty()
				&& recent.getBlurbList().get(0).getContents().startsWith("Knock"));
		// Three line breaks are halved to two, then only the first three breaks survive and the
		// rest become spaces, giving "A B C".
		assertEquals("Knock knock.\n\nWho's there?\nA B C", recent.getBlurbList().get(0).getContents());
	}

	@Test
	public void sanitizeTextKeepsFourLineBreaksAndHalvesDoubledOnes() {
		// After six lines the first three breaks stay and the rest turn into spaces; a double
		// break becomes one and a triple becomes two.
		assertEquals("a\nb\nc\nd e f", Pickup.sanitizeText("a\nb\nc\nd\ne\nf"));
		assertEquals("a\nb", Pickup.sanitizeText("a\n\nb"));
		assertEquals("a\n\nb", Pickup.sanitizeText("a\n\n\nb"));
		assertEquals("one line", Pickup.sanitizeText("one line"));
	}

	@Test
	public void theMenuOpensAboutShareAndEachScreensItems() {
		Jokes jokes = Robolectric.buildActivity(Jokes.class).setup().get();
		// On Jokes, menu positions 0, 1 and 2 are About, Share and Preferences; on
		// CategoryActivity, 2 opens the offer wall and 5 Preferences.
		shadowOf(jokes).clickMenuItem(0);
		Intent about = shadowOf(jokes).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// The About screen receives the app properties, whose argument map marks the source as
		// jokes.
		assertEquals("jokes", ((AppProperties) about.getSerializableExtra("props")).getArgumentMap().get("src"));
		shadowOf(jokes).clickMenuItem(1);
		Intent share = shadowOf(jokes).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://apps.example/app/jokes?t=em"));
		shadowOf(jokes).clickMenuItem(2);
		assertEquals(JokesPreferences.class.getName(), shadowOf(jokes).getNextStartedActivity().getComponent().getClassName());

		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class, category("animals")).setup().get();
		shadowOf(screen).clickMenuItem(2);
		assertEquals(OfferWall.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(screen).clickMenuItem(5);
		assertEquals(JokesPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// without a share item (mode 1) the comment screen's "add comment" takes id 2, not 3
		Intent comments = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("blurb",
				Ratings.Blurb.newBuilder().setId("1").setAllowCommenting(true).build().toByteArray());
		CommentActivity commentScreen = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
		// A fresh RoboMenu lets the test count the items onCreateOptionsMenu adds.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(commentScreen);
		commentScreen.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals(commentScreen.getString(R.string.add_comment), menu.findItem(2).getTitle().toString());
		shadowOf(commentScreen).clickMenuItem(2);
		assertNotNull(ShadowAlertDialog.getLatestDialog());
	}
}
