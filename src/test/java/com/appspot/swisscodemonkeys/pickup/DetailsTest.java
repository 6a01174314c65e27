/*
 * Drives BlurbDetailsActivity under Robolectric with jokes taken from service(), and checks what
 * the screen shows and what its buttons, dialogs and menu items change in service() and in the
 * posts of StandIns.ratings(). Each test gets a Ratings.Blurb from ownJoke or othersJoke and opens
 * it with open. Outcomes are read from the latest toast, from the intents the application was
 * asked to start, or from the stored posts. Preferences written through prefs() change the layout,
 * the share text and where comments appear.
 */
package com.appspot.swisscodemonkeys.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cmn.AppProperties;

import com.appspot.swisscodemonkeys.client.Ratings;

import chooser.ResolverActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandIns;
import testing.AppTest;

public class DetailsTest extends AppTest {


	/** A joke of this user, as the lists give it. */
	private static Ratings.Blurb ownJoke(String parent, String text) {
		// Posts text under parent, then takes the first entry of the listing with arguments -3 and
		// "" as the joke just added, so the test holds the blurb as a list gives it, with its
		// stored id.
		service().addMessage(text, parent);
		return service().getMessages(-3, "", parent).getList(0);
	}

	/** A joke of the seed user, as the lists give it. */
	private static Ratings.Blurb othersJoke(String parent) {
		// Nothing is added here, so parent must name a category that already has entries; for an
		// empty one getList(0) throws.
		return service().getMessages(-3, "", parent).getList(0);
	}

	/**
	 * Serializes the blurb with toByteArray into the "blurb" extra, builds BlurbDetailsActivity
	 * through setup and returns the controller after a waitFor on the screen's state.
	 */
	private static ActivityController<BlurbDetailsActivity> open(Ratings.Blurb blurb) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurbDetailsActivity.class).putExtra("blurb",
				blurb.toByteArray());
		ActivityController<BlurbDetailsActivity> c = Robolectric.buildActivity(BlurbDetailsActivity.class, intent).setup();
		final View flag = c.get().findViewById(R.id.flag_button);
		final View delete = c.get().findViewById(R.id.delete_button);
		// Both buttons are looked up once, before the lambda; the condition is met by a screen
		// that finishes, as for an unknown blurb, or by one that has hidden either button, as the
		// owner's flag button is hidden.
		waitFor(() -> c.get().isFinishing() || flag.getVisibility() == View.GONE || delete.getVisibility() == View.GONE);
		return c;
	}

	private static void waitForToast(String text) {
		// Calling equals on the expected text lets a null latest toast, as before any toast, read
		// as false instead of throwing.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void detailsShowTheJokeAndItsAuthorAndAnUnknownOneCloses() {
		Ratings.Blurb joke = othersJoke("puns");
		BlurbDetailsActivity details = open(joke).get();
		assertEquals(joke.getContents(), ((TextView) details.findViewById(R.id.preview)).getText().toString());
		// The seed user's joke shows the nickname Joke Keeper and a visible flag button, since the
		// viewer does not own it.
		assertEquals("Joke Keeper", ((TextView) details.findViewById(R.id.nickname)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.flag_button).getVisibility());

		// A blurb built locally with the id no-such has no stored counterpart, so the screen
		// finishes and toasts blurb_not_found.
		BlurbDetailsActivity unknown = open(Ratings.Blurb.newBuilder().setId("no-such").setContents("?").build()).get();
		assertTrue(unknown.isFinishing());
		assertEquals(string(R.string.blurb_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVoteThroughTheDialogChangesTheAverage() {
		Ratings.Blurb joke = ownJoke("votes", "Vote for me");
		BlurbDetailsActivity details = open(joke).get();
		// The star button opens a dialog; setting 4 on its RatingBar and pressing the positive
		// button sends the vote, and the thanks_for_rating toast marks it done before the stored
		// blurb is read.
		details.findViewById(R.id.starbutton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(string(R.string.thanks_for_rating));
		Ratings.Blurb after = service().getSingleMessage(joke.getId()).getList(0);
		// One vote of 4 gives a count of 1 and an average of 4.0; a newly opened screen shows that
		// average on its own RatingBar.
		assertEquals(1, after.getRatings());
		assertEquals(4f, after.getAverageRating(), 0f);
		assertEquals(4f, ((RatingBar) open(joke).get().findViewById(R.id.rating)).getRating(), 0f);
	}

	@Test
	public void theVoteDialogNamesTheStars() {
		BlurbDetailsActivity details = open(othersJoke("oneliners")).get();
		RatingBar bar = details.findViewById(R.id.rating);
		// Read pairwise by index: 0 and 1 stars both give vote_0, 3 stars vote_2 and 5 stars
		// vote_4, the rating being the one set on the screen's bar before the dialog opens.
		int[] texts = { R.string.vote_0, R.string.vote_0, R.string.vote_2, R.string.vote_4 };
		float[] stars = { 0, 1, 3, 5 };
		for (int i = 0; i < stars.length; i++) {
			bar.setRating(stars[i]);
			details.findViewById(R.id.starbutton).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(string(texts[i]), ((TextView) dialog.findViewById(R.id.rating_text)).getText().toString());
			dialog.dismiss();
		}
	}

	@Test
	public void favouritesGoOnAndOff() {
		Ratings.Blurb joke = othersJoke("tiere");
		BlurbDetailsActivity details = open(joke).get();
		details.findViewById(R.id.favorite).performClick();
		waitForToast(string(R.string.added_favorite));
		assertEquals(joke.getId(), service().getFavorites("").getList(0).getId());
		// The second click waits until the button is enabled again; it removes the joke and leaves
		// the favourites list empty.
		waitFor(() -> details.findViewById(R.id.favorite).isEnabled());
		details.findViewById(R.id.favorite).performClick();
		waitForToast(string(R.string.removed_favorite));
		assertEquals(0, service().getFavorites("").getListCount());
	}

	@Test
	public void shareGoesThroughTheChooserWithSubjectAndFooter() {
		Ratings.Blurb joke = othersJoke("allgemein");
		// The footer is trimmed and put after a blank line, so "  from me " yields the contents,
		// "\n\n" and "from me".
		prefs().edit()
				.putString("subject", "Look").putString("footer", "  from me ").commit();
		BlurbDetailsActivity details = open(joke).get();
		details.findViewById(R.id.email).performClick();
		// The click starts the chooser ResolverActivity, whose EXTRA_INTENT extra holds the send
		// intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ResolverActivity.class.getName(), chooser.getComponent().getClassName());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(joke.getContents() + "\n\nfrom me", send.getStringExtra(Intent.EXTRA_TEXT));

		// A footer of one space trims to nothing, and then the text is the contents alone; the
		// same screen is clicked again, so the footer is read anew on each click.
		prefs().edit()
				.putString("footer", " ").commit();
		details.findViewById(R.id.email).performClick();
		send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(joke.getContents(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void flagSendsThePickedReasonOnly() {
		Ratings.Blurb joke = othersJoke("work");
		BlurbDetailsActivity details = open(joke).get();
		// The flag button starts FlagActivity, which the test builds from the recorded intent.
		details.findViewById(R.id.flag_button).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FlagActivity flag = Robolectric.buildActivity(FlagActivity.class, intent).setup().get();
		Button ok = flag.findViewById(R.id.ok);
		// OK stays disabled until a reason is checked; after checking id 3 the stored post holds 3
		// as its first flag.
		assertFalse(ok.isEnabled());
		((RadioGroup) flag.findViewById(R.id.radio_buttons)).check(3);
		assertTrue(ok.isEnabled());
		ok.performClick();
		waitForToast(string(R.string.thanks_flagging));
		assertTrue(flag.isFinishing());
		assertEquals(Integer.valueOf(3), StandIns.ratings().posts.get(joke.getId()).flags.get(0));
	}

	@Test
	public void theOwnerDeletesTheJokeAndForbidsComments() {
		Ratings.Blurb joke = ownJoke("mine", "Mine to delete");
		BlurbDetailsActivity details = open(joke).get();
		// On one's own joke the flag button is GONE and comments start allowed; unchecking the box
		// stores allowCommenting false at once.
		assertEquals(View.GONE, details.findViewById(R.id.flag_button).getVisibility());
		CheckBox allow = details.findViewById(R.id.allow_comments);
		assertTrue(allow.isChecked());
		allow.setChecked(false);
		waitForToast(string(R.string.disabled_commenting));
		assertFalse(StandIns.ratings().posts.get(joke.getId()).allowCommenting);

		// Deleting asks for confirmation; after the positive button the screen finishes and the
		// mine category lists nothing.
		details.findViewById(R.id.delete_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(string(R.string.deleted_blurb));
		assertTrue(details.isFinishing());
		assertEquals(0, service().getMessages(-3, "", "mine").getListCount());
	}

	@Test
	public void viewMoreOpensTheAuthorsProfile() {
		Ratings.Blurb joke = othersJoke("puns");
		BlurbDetailsActivity details = open(joke).get();
		details.findViewById(R.id.view_more).performClick();
		Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AboutAuthor.class.getName(), profile.getComponent().getClassName());
	}

	@Test
	public void commentsAreAddedReadInlineAndOnTheirOwnScreen() {
		Ratings.Blurb joke = ownJoke("commented", "Comment on me");
		BlurbDetailsActivity details = open(joke).get();
		// Menu item 2 is the add-comment item that menuItemEnabled also reads; the dialog's view
		// is the EditText for the comment.
		shadowOf(details).clickMenuItem(2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Nice one");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(string(R.string.comment_added));

		// Fetched again after commenting, the blurb opens a screen that shows the one comment
		// inline, in the list holding the preview.
		Ratings.Blurb withComment = service().getSingleMessage(joke.getId()).getList(0);
		BlurbListWidget inline = findList(open(withComment).get());
		waitFor(() -> inline.getBlurbList().size() == 1);
		assertEquals("Nice one", inline.getBlurbList().get(0).getContents());

		// With showComments set to "0", view_comments starts CommentActivity, the comments' own
		// screen.
		prefs().edit()
				.putString("showComments", "0").commit();
		BlurbDetailsActivity separate = open(withComment).get();
		separate.findViewById(R.id.view_comments).performClick();
		Intent comments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
	}

	/**
	 * Climbs from the preview through its parents to the enclosing BlurbListWidget; the loop
	 * assumes such an ancestor exists.
	 */
	private static BlurbListWidget findList(BlurbDetailsActivity details) {
		View v = details.findViewById(R.id.preview);
		while (!(v instanceof BlurbListWidget)) {
			v = (View) v.getParent();
		}
		return (BlurbListWidget) v;
	}

	@Test
	public void aTappedCommentIsLikedAndOnlyOwnersMayDeleteIt() {
		Ratings.Blurb othersJoke = othersJoke("animals");
		// A comment is a message whose parent is "comment/" followed by the joke id.
		service().addMessage("My comment", "comment/" + othersJoke.getId());
		Ratings.Blurb withComment = service().getSingleMessage(othersJoke.getId()).getList(0);
		BlurbDetailsActivity details = open(withComment).get();
		BlurbListWidget comments = findList(details);
		waitFor(() -> comments.getBlurbList().size() >= 1);
		// The test's comment is taken as the last entry, and position mine + 1 reaches it because
		// one row, the one holding the preview, comes before the comments.
		int mine = comments.getBlurbList().size() - 1;
		String commentId = comments.getBlurbList().get(mine).getId();

		// A tap opens an item dialog whose first item votes; the comment's single stored vote then
		// has the value 1.
		comments.performItemClick(null, mine + 1, mine + 1);
		AlertDialog items = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(items).clickOnItem(0);
		waitForToast(string(R.string.thanks_for_rating));
		assertEquals(Integer.valueOf(1), StandIns.ratings().posts.get(commentId).votes.values().iterator().next());

		// a comment of another user under another user's joke: no delete
		StandIns.ratings().posts.get(commentId).creator = StandIns.ratings().user("seed");
		// The changed creator shows only after reload, so the wait checks getOwnedByUser on the
		// reloaded entry before the long click.
		comments.reload();
		waitFor(() -> comments.getBlurbList().size() >= 1 && !comments.getBlurbList().get(mine).getOwnedByUser());
		// Clearing dialogs first lets a null latest dialog prove that the long click opened none.
		org.robolectric.shadows.ShadowDialog.reset();
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, mine + 1, mine + 1);
		assertNull(ShadowAlertDialog.getLatestDialog());

		// one's own comment: delete
		StandIns.ratings().posts.get(commentId).creator = StandIns.ratings().user(
				AppProperties.get(RuntimeEnvironment.getApplication()).newIdAsString());
		// With the creator set to the user of this app's new id, the reloaded comment is owned by
		// the viewer, and a long click offers a delete that, once confirmed, removes the post.
		comments.reload();
		waitFor(() -> comments.getBlurbList().size() >= 1 && comments.getBlurbList().get(mine).getOwnedByUser());
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, mine + 1, mine + 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(string(R.string.comment_deleted));
		assertNull(StandIns.ratings().posts.get(commentId));
	}

	@Test
	public void addCommentIsEnabledForTheOwnerOrWhenAllowed() {
		// With commenting and ownership both off the add-comment item is disabled; turning either
		// one back on enables it.
		Ratings.Blurb closed = othersJoke("general").toBuilder().setAllowCommenting(false).setOwnedByUser(false).build();
		assertFalse(menuItemEnabled(open(closed).get()));
		assertTrue(menuItemEnabled(open(closed.toBuilder().setOwnedByUser(true).build()).get()));
		assertTrue(menuItemEnabled(open(closed.toBuilder().setAllowCommenting(true).build()).get()));
	}

	/**
	 * A fresh RoboMenu is filled by onCreateOptionsMenu alone, so item 2's state comes only from
	 * how the screen builds its menu.
	 */
	private static boolean menuItemEnabled(BlurbDetailsActivity details) {
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(details);
		details.onCreateOptionsMenu(menu);
		return menu.findItem(2).isEnabled();
	}

	@Test
	public void topbarMovesTheButtonsAboveTheComments() {
		Ratings.Blurb joke = othersJoke("puns");
		// With topbar "0" the ButtonPanel's parent is not a RelativeLayout; with "1" it is, and
		// the star button is still present.
		prefs().edit()
				.putString("topbar", "0").commit();
		View panel = open(joke).get().findViewById(R.id.ButtonPanel);
		assertFalse(panel.getParent() instanceof android.widget.RelativeLayout);
		prefs().edit()
				.putString("topbar", "1").commit();
		BlurbDetailsActivity top = open(joke).get();
		assertTrue(top.findViewById(R.id.ButtonPanel).getParent() instanceof android.widget.RelativeLayout);
		assertNotNull(top.findViewById(R.id.starbutton));
	}
}
