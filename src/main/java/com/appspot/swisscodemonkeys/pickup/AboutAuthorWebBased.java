/*
 * An activity that shows a user's profile as a web page. It reads the same user id and title
 * extras as AboutAuthor. The page URL combines the user id, the app's old and new ids, the device
 * language and the app name. A JavaScript bridge lets the page open the profile editor or the
 * native AboutAuthor screen.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.content.Intent;
import android.os.Bundle;

import cmn.AppProperties;

public class AboutAuthorWebBased extends AbstractWebBasedActivity {
	/**
	 * The query parameters are appended to this base in onCreate.
	 */
	private static final String BASE_URL = "https://profiles.example/profile";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(AboutAuthor.PARAM_TITLE)) {
				setTitle(getIntent().getExtras().getString(AboutAuthor.PARAM_TITLE));
			}
			if (extras.containsKey(AboutAuthor.PARAM_USER_ID)) {
				long userId = extras.getLong(AboutAuthor.PARAM_USER_ID);
				String language = getResources().getConfiguration().locale.getLanguage();
				// For user 42 the URL begins with the base followed by "?user_id=42&scmid=", then
				// the two ids, the language code such as "en", and the app name.
				initWebView(String.format("%s?user_id=%d&scmid=%s&nscm=%s&lang=%s&app=%s", BASE_URL, userId,
						props.oldIdAsString(), props.newIdAsString(), language, AppProperties.getAppName(this)),
						new PickupJavaScriptInterface());
			}
		} else {
			// The toast appears only when the intent has no extras at all.
			toast(R.string.error_profile);
		}
	}

	/**
	 * The bridge methods post their work to handler, so activities are started on the handler's
	 * thread and not on the thread that runs the page's JavaScript.
	 */
	final class PickupJavaScriptInterface extends AbstractWebBasedActivity.JavaScriptCallbacks {

		public void editProfile() {
			handler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent(AboutAuthorWebBased.this, EditProfile.class);
					startActivityForResult(intent, AboutAuthor.REQUEST_CODE_EDIT_PROFILE);
					// This activity closes as soon as the editor is started.
					finish();
				}
			});
		}

		public void showAboutAuthor(final String userId, final String title) {
			handler.post(new Runnable() {
				public void run() {
					// The id comes from the page as a string; Long.parseLong throws
					// NumberFormatException if it is not a decimal number.
					AboutAuthor.start(AboutAuthorWebBased.this, Long.parseLong(userId), title);
				}
			});
		}

	}
}
