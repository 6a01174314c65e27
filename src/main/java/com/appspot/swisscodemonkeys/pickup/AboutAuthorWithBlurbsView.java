package com.appspot.swisscodemonkeys.pickup;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.client.RatingsService;

public class AboutAuthorWithBlurbsView extends LinearLayout {

	/**
	 * Reads service and userId at load time, so nothing loads until loadUser has set the service.
	 */
	private final BlurbLoaderUtils.BlurbLoader loader = new BlurbLoaderUtils.ThreadBlurbLoader(
			new BlurbLoaderUtils.BlurbLoader() {
		public void loadMoreBlurbs(final BlurbLoaderUtils.BlurbReceiver receiver, String cursor) {
			if (service != null) {
				receiver.newBlurbList(service.getMessagesFromUser(userId, cursor));
			}
		}
	});

	private OnClickListener editProfileListener;
	private OnClickListener addMessageListener;
	private long userId = 0;
	private RatingsService service;
	private View header;
	private BlurbListWidget pickupList;

	public AboutAuthorWithBlurbsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context);
	}

	public AboutAuthorWithBlurbsView(Context context) {
		super(context);
		inflate(context);
	}

	/**
	 * Inflates the basic view (needs to be wrapped in another view with the
	 * title).
	 * 
	 * @param context
	 *            Context.
	 */
	private void inflate(final Context context) {
		// The profile header is the list's header view so it scrolls with the messages.
		pickupList = new BlurbListWidget(getContext());
		pickupList.setBlurbLoader(loader);
		OnItemClickListener selectBlurb = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Ratings.Blurb blurb = ((BlurbListWidget) adapter).getBlurbList().get(position);
				Intent intent = new Intent(getContext(), BlurbDetailsActivity.class);
				// The message is passed in serialized form under the key "blurb".
				intent.putExtra("blurb", blurb.toByteArray());
				getContext().startActivity(intent);
			}
		};
		pickupList.setOnItemClickListener(selectBlurb);
		header = LayoutInflater.from(getContext()).inflate(R.layout.about_author, pickupList, false);
		pickupList.setHeaderView(header);

		addView(pickupList, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Updates the author view and message list.
	 * 
	 * @param service
	 *            RatingsService (cannot be null).
	 * @param userId
	 *            User ID or 0 to show own profile.
	 * @param loadFavorites
	 *            show favorites instead of the user's messages.
	 */
	private void loadUser(final RatingsService service, final long userId, boolean loadFavorites) {
		// Fields are set first because the loader in the field reads them when reload runs.
		this.service = service;
		this.userId = userId;

		View header = pickupList.getHeaderView();
		AboutAuthorView authorInfo = ((AboutAuthorView) header.findViewById(R.id.author_info));
		// A user id of 0 means the current user's own profile.
		boolean showOwnProfile = userId == 0;
		TextView empty = (TextView) header.findViewById(R.id.empty);
		if (loadFavorites) {
			// Favorites swap in a loader that reads service.getFavorites; later loadUser calls
			// keep this loader.
			pickupList.setBlurbLoader(new BlurbLoaderUtils.ThreadBlurbLoader(new BlurbLoaderUtils.BlurbLoader() {
				public void loadMoreBlurbs(final BlurbLoaderUtils.BlurbReceiver receiver, String cursor) {
					receiver.newBlurbList(service.getFavorites(cursor));
				}
			}));

			((TextView) header.findViewById(R.id.blurb_title)).setText(R.string.my_favorites);
			// Favorites have no author, so the profile box is hidden.
			authorInfo.setVisibility(View.GONE);
			empty.setText(R.string.no_favorites);
		} else if (showOwnProfile) {
			empty.setText(R.string.no_own_messages);
		} else {
			empty.setText(R.string.no_messages);
		}
		// The empty text must be set before reload so an empty result shows the right message.
		pickupList.setSCMEmptyView(empty);
		pickupList.reload();
		authorInfo.fetchDetailsForUser(service,
				userId);
		updateVisibility(header, showOwnProfile);
	}

	/**
	 * Updates the visibility of different elements based on whether we're
	 * showing the current user's profile or another one.
	 * 
	 * @param header
	 *            top header view.
	 * @param isOwnProfile
	 *            showing the current user's profile and not another one
	 */
	private void updateVisibility(View header, boolean isOwnProfile) {
		Button editProfile = (Button) header.findViewById(R.id.edit_profile);
		Button addMessage = (Button) header.findViewById(R.id.add_message);
		// Buttons show only for the own profile and only when a listener was set before loading;
		// setting one later has no effect until the next load.
		if (isOwnProfile && editProfileListener != null) {
			editProfile.setVisibility(View.VISIBLE);
			editProfile.setOnClickListener(editProfileListener);
		} else {
			editProfile.setVisibility(View.GONE);
		}
		if (isOwnProfile && addMessageListener != null) {
			addMessage.setVisibility(View.VISIBLE);
			addMessage.setOnClickListener(addMessageListener);
		} else {
			addMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * @return true if the data for this view was already loaded.
	 */
	public boolean isDataLoaded() {
		// True after any load call, even while the request is still running.
		return service != null;
	}

	/**
	 * Shows favorite messages.
	 * 
	 * @param service
	 *            RatingService.
	 */
	public void loadFavorites(RatingsService service) {
		loadUser(service, 0, true);
	}

	/**
	 * Shows the messages from this profile owner.
	 * 
	 * @param service
	 *            RatingService.
	 */
	public void loadOwnMessages(RatingsService service) {
		loadUser(service, 0, false);
	}

	/**
	 * Shows a user.
	 * 
	 * @param service
	 *            RatingService.
	 */
	public void loadUser(RatingsService service, long userId) {
		loadUser(service, userId, false);
	}

	public void setAddMessageListener(OnClickListener addMessageListener) {
		this.addMessageListener = addMessageListener;
	}

	public void setEditProfileListener(OnClickListener editProfileListener) {
		this.editProfileListener = editProfileListener;
	}
}
