/*
 * An activity that shows a user's profile header above a list of messages, inside a view that also
 * carries an ad. The static start methods put a user id and a title into the intent. In onCreate,
 * a user id extra loads that user. Extras without an id show the owner's own messages, or
 * favorites when the "favorites" flag is set. With no extras, own messages are shown. After
 * EditProfile returns successfully, own messages are reloaded.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.appspot.swisscodemonkeys.client.Ratings;

/**
 * Activity to show an 'about me' box for a user and her quotes.
 */
public class AboutAuthor extends PickupActivity {

	/**
	 * These intent and state keys are shared with AboutAuthorWebBased, which reads the same
	 * extras.
	 */
	static final String PARAM_USER_ID = "user_id";
	static final String PARAM_TITLE = "title";

	/**
	 * AboutAuthorWebBased also uses this request code when it opens EditProfile.
	 */
	final static int REQUEST_CODE_EDIT_PROFILE = 100;
	private AboutAuthorWithBlurbsView authorView;
	/**
	 * The profile is built empty and never reassigned. Its user id is what onSaveInstanceState
	 * stores.
	 */
	private final Ratings.UserProfile userProfile = Ratings.UserProfile.newBuilder().build();

	/**
	 * Shows the list of messages from this profile owner.
	 * 
	 * @param isShowingFavorites
	 *            show favorites instead of own messages.
	 */
	private View showOwner(boolean isShowingFavorites) {
		// The view is kept in authorView only on this path, so in the other-user mode authorView
		// stays null and onActivityResult does not reload.
		authorView = new AboutAuthorWithBlurbsView(AboutAuthor.this);
		if (!isShowingFavorites) {
			// The listener is set only for own messages, and AboutAuthorWithBlurbsView shows the
			// edit button only when a listener exists and the user id is 0.
			authorView.setEditProfileListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutAuthor.this, EditProfile.class);
					startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
				}
			});
			authorView.loadOwnMessages(service);
		} else {
			authorView.loadFavorites(service);
		}
		return authorView;
	}

	public static void start(Context context, long userId, String title) {
		Intent intent = new Intent(context, AboutAuthor.class);
		intent.putExtra(PARAM_USER_ID, userId);
		intent.putExtra(PARAM_TITLE, title);
		context.startActivity(intent);
	}

	public static void start(Context context, Ratings.Blurb blurb) {
		Ratings.UserProfile.Builder builder = Ratings.UserProfile.newBuilder();
		if (blurb.hasNickname()) {
			builder.setNickname(blurb.getNickname());
		}
		// The creator id is narrowed to int here and widened back to long in startActivity, so
		// only ids that fit in an int survive the round trip.
		start(context, builder.setUserId((int) blurb.getCreatorId()).build());
	}

	public static void start(Context context, Ratings.UserProfile userProfile) {
		startActivity(context, userProfile, new Intent(context, AboutAuthor.class));
	}

	private static void startActivity(Context context, Ratings.UserProfile userProfile, Intent intent) {
		intent.putExtra(PARAM_USER_ID, (long) userProfile.getUserId());
		// The title is the messages_from format string, filled with the nickname or, if none is
		// set, the anonymous string.
		intent.putExtra(
				PARAM_TITLE,
				context.getString(R.string.messages_from, userProfile.hasNickname() ? userProfile.getNickname()
						: context.getString(R.string.anonymous)));
		context.startActivity(intent);
	}

	public static void startWeb(Context context, Ratings.UserProfile userProfile) {
		startActivity(context, userProfile, new Intent(context, AboutAuthorWebBased.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT_PROFILE) {
			// The reload happens only when editing returned RESULT_OK and the own-messages view
			// exists.
			if (resultCode == RESULT_OK && authorView != null) {
				authorView.loadOwnMessages(service);
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		View fragment = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(PARAM_TITLE)) {
				setTitle(getIntent().getExtras().getString(PARAM_TITLE));
			}
			if (extras.containsKey(PARAM_USER_ID)) {
				long userId = extras.getLong(PARAM_USER_ID);
				AboutAuthorWithBlurbsView view = new AboutAuthorWithBlurbsView(this);
				view.loadUser(service, userId);
				fragment = view;
			} else {
				// Bundle.getBoolean returns false when the key is absent, so extras without a user
				// id default to own messages.
				fragment = showOwner(extras.getBoolean("favorites"));
			}
		} else {
			fragment = showOwner(false);
		}
		setContentView(BlurbDetailsActivity.createViewWithAd(this, fragment));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (userProfile != null) {
			outState.putLong(PARAM_USER_ID, userProfile.getUserId());
		}
	}


}
