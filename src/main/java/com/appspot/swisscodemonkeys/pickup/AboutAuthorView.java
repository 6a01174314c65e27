package com.appspot.swisscodemonkeys.pickup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.client.RatingsService;
import com.appspot.swisscodemonkeys.image.ImageDownloader;

/**
 * Widget which shows the profile of a user.
 * 
 * Use {@link #fetchDetailsForUser(RatingsService, long)} to force fetching the
 * user profile details.
 */
public class AboutAuthorView extends LinearLayout {

	public AboutAuthorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context);
	}

	public AboutAuthorView(Context context) {
		super(context);
		inflate(context);
	}

	/**
	 * Gets a string representation for the gender.
	 * 
	 * @param profile
	 *            user profile.
	 * @return gender, or an empty string if unknown.
	 */
	private static String getGender(Context context, Ratings.UserProfile profile) {
		// A missing gender and any value other than male or female both give an empty string.
		if (!profile.hasGender()) {
			return "";
		} else if (profile.getGender() == Ratings.UserProfile.Gender.MALE) {
			return context.getString(R.string.male);
		} else if (profile.getGender() == Ratings.UserProfile.Gender.FEMALE) {
			return context.getString(R.string.female);
		} else {
			return "";
		}
	}

	/**
	 * Inflates the basic view (needs to be wrapped in another view with the
	 * title).
	 * 
	 * @param context
	 *            Context.
	 */
	private void inflate(Context context) {
		LayoutInflater.from(context).inflate(R.layout.author_info, this, true);
		// Fills the parent's width; height follows content.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Loads the profile of the given user in the background and shows it.
	 */
	public void fetchDetailsForUser(final RatingsService service, final long userId) {
		AsyncTask<Void, Void, Ratings.UserProfile> pickupTask = new AsyncTask<Void, Void, Ratings.UserProfile>() {
			@Override
			protected Ratings.UserProfile doInBackground(Void... values) {
				return service.loadProfile(userId);
			}

			@Override
			protected void onPostExecute(Ratings.UserProfile result) {
				// A null profile means loading failed; the fields then keep their previous
				// content.
				if (result != null) {
					updateProfileFields(result);
				} else {
					Log.e("", " error loading user");
				}
			}
		};
		pickupTask.execute();
	}

	/**
	 * Updates the author info fields.
	 * 
	 * @param profile
	 *            returned user data.
	 */
	public void updateProfileFields(final Ratings.UserProfile profile) {
		((TextView) findViewById(R.id.nickname)).setText(profile.getNickname());
		TextView aboutView = (TextView) findViewById(R.id.about);
		aboutView.setText(profile.getAbout());
		// Turns web, email, phone and map text in the about field into links.
		Linkify.addLinks(aboutView, Linkify.ALL);
		TextView gender = (TextView) findViewById(R.id.gender);
		String age = "";
		if (profile.hasAge()) {
			// Ages of 60 and above are shown as ">= 60", e.g. female/>= 60; an age alone gives
			// "/25".
			age = "/" + (profile.getAge() >= 60 ? ">= 60" : profile.getAge());
		}
		gender.setText(getGender(getContext(), profile) + age);
		ImageView imageView = (ImageView) findViewById(R.id.author_image);
		if (profile.hasImageUrl()) {
			ImageDownloader.downloadImage(imageView, EditProfile.getCompleteImageUrl(profile));
		}
		// Tapping the image or the profile button opens the web-based profile page.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutAuthor.startWeb(getContext(), profile);
			}
		};
		imageView.setOnClickListener(listener);
		findViewById(R.id.goto_profile).setOnClickListener(listener);

	}
}
