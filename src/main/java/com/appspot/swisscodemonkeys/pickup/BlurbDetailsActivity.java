/*
 * Shows one blurb with its comments and keeps an ad banner at the bottom of the screen. onCreate
 * builds a BlurbDetailsView from the launching intent and makes it the header of a BlurbListWidget
 * of comments. Depending on a preference, it moves the button panel into a top bar, then wraps
 * everything in the ad layout. setupCommentSection then decides whether comments load inline.
 * Static helpers build the add-comment and delete-comment dialogs, whose network calls run on
 * AsyncTasks wrapped in PROGRESS_DIALOG, and the tap and long-press handlers on comments.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.client.Ratings.Blurb;
import com.appspot.swisscodemonkeys.client.RatingsService;
import com.appspot.swisscodemonkeys.featured.FeaturedAppProvider;
import com.appspot.swisscodemonkeys.pickup.BlurbListWidget.MoreLines;

import stats.StatsTracker;

import vw.SCMView;

public class BlurbDetailsActivity extends PickupActivity {

	/**
	 * Preference key: the default "1" loads comments inline, and any other value shows a link that
	 * opens CommentActivity instead.
	 */
	private static final String PREF_SHOW_COMMENTS = "showComments";
	/**
	 * Intent extra key for the blurb serialized with toByteArray, written by startDetailsActivity.
	 */
	public static final String BLURB_PARAM = "blurb";

	/**
	 * PROGRESS_DIALOG is shown and dismissed around every network call here. This id must stay
	 * different from it.
	 */
	private static final int NEW_LINE_DIALOG = 2;

	private BlurbListWidget commentBlurbList;
	private BlurbDetailsView detailsView;
	/**
	 * Set in onCreate from detailsView and read later by the menu and onStop; it is null until
	 * onCreate has run, which is why addExtraMenuItems checks it.
	 */
	private Blurb detailBlurb;
	
	/**
	 * Builds a confirmation dialog where Cancel does nothing. OK deletes the comment in the
	 * background; a true result toasts and reloads the list, and false shows the not-connected
	 * toast.
	 */
	private static Dialog createDeleteCommentDialog(final Activity activity,
			final Blurb blurb, final RatingsService service,
			final BlurbListWidget widget) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.delete_comment_confirm);
		return builder
				.setTitle(R.string.delete_comment)
				.setNegativeButton(activity.getString(R.string.cancel), null)
				.setPositiveButton(activity.getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The delete runs off the UI thread. The progress dialog is shown
								// before it starts and dismissed in onPostExecute, so the two calls
								// always pair up.
								new AsyncTask<Void, Void, Boolean>() {
									@Override
									protected Boolean doInBackground(
											Void... params) {
										return service.deleteBlurb(blurb);
									}

									@Override
									protected void onPreExecute() {
										activity.showDialog(PROGRESS_DIALOG);
									}

									@Override
									protected void onPostExecute(Boolean result) {
										activity.dismissDialog(PROGRESS_DIALOG);
										if (result) {
											Toast.makeText(
													activity,
													activity.getString(
															R.string.comment_deleted),
													Toast.LENGTH_SHORT).show();
											widget.reload();
										} else {
											Toast.makeText(
													activity,
													activity.getString(
															R.string.error_not_connected),
													Toast.LENGTH_SHORT).show();
										}
									}
								}.execute();
							}
						}).setIcon(android.R.drawable.ic_menu_delete).create();
	}
	
	/**
	 * Builds a dialog with a five-line text box. OK sanitizes the text and posts it with a parent
	 * key of "comment/" plus the blurb id, so id 42 gives "comment/42". The same EditText stays
	 * captured in the listener, so the text survives between showings of the dialog until a post
	 * gets a reply.
	 */
	public static Dialog createEditCommentDialog(final Activity activity,
			final Blurb blurb, final RatingsService service,
			final BlurbListWidget blurbListWidget) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final EditText text = new EditText(activity);
		text.setSingleLine(false);
		text.setMinLines(5);
		text.setMaxLines(5);
		text.setWidth(300);
		return builder.setTitle(R.string.add_comment).setView(text)
				.setNegativeButton(activity.getString(R.string.cancel), null)
				.setPositiveButton(activity.getString(R.string.ok),
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String obj = text.getText().toString();
								String newLine = Pickup.sanitizeText(obj);
								String parentBlurb = "comment/" + blurb.getId();
								postComment(newLine, parentBlurb);
							}

							private void postComment(final String newLine,
									final String parentBlurb) {
								new AsyncTask<Void, Void, String>() {
									@Override
									protected String doInBackground(
											Void... arg0) {
										return service.addMessage(newLine,
												parentBlurb);
									}

									@Override
									protected void onPreExecute() {
										activity.showDialog(PROGRESS_DIALOG);
									}

									@Override
									protected void onPostExecute(String result) {
										activity.dismissDialog(PROGRESS_DIALOG);
										// null is the only failure case; any non-null reply, even
										// a non-empty message, still reloads the list and clears
										// the box.
										if (result != null) {
											// An empty result means success; otherwise it is a message to show
											String message = result;
											if (result.length() == 0) {
												message = activity
														.getString(R.string.comment_added);
											}
											Toast.makeText(
													activity,
													message,
													Toast.LENGTH_SHORT).show();
											blurbListWidget.reload();
											text.setText("");
										} else {
											// Not connected?
											Toast
													.makeText(
															activity,
															activity
																.getString(R.string.error_not_connected),
															Toast.LENGTH_SHORT)
															.show();
										}
									}

								}.execute();
							}
						}).setIcon(android.R.drawable.ic_menu_add).create();
	}
	
	/**
	 * Registers FeaturedAppProvider, then pins an SCMView to the bottom of a new RelativeLayout
	 * and lets the given view fill the space above it.
	 */
	public static RelativeLayout createViewWithAd(Context context, View theView) {
		FeaturedAppProvider.register();
		RelativeLayout r = new RelativeLayout(context);
		SCMView scmView = new SCMView(context);
		LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		r.addView(scmView, lp);
		// The ABOVE rule below reads this id through getId, so it has to be assigned before that
		// rule is added.
		scmView.setId(4321);
		
		LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp2.addRule(RelativeLayout.ABOVE, scmView.getId());
		r.addView(theView, lp2);
		return r;
	}	

	/**
	 * A tap opens a three-item menu whose item order must match the switch: index 0 rates +1,
	 * index 1 rates -1, and index 2 opens the author's profile. A long press offers deletion only
	 * when the user owns the comment or the parent blurb. It returns true even when no dialog
	 * appears, so the long press is consumed either way.
	 */
	public static void setupCommentClickHandlers(final Activity activity, final BlurbListWidget blurbList, final Blurb detailBlurb, final RatingsService service) {
		blurbList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View v, int pos, long id) {
				final Blurb blurb = blurbList.getBlurbList().get(pos);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity);
				builder.setItems(new CharSequence[] {
						activity.getString(R.string.like_comment),
						activity.getString(R.string.dislike_comment),
						activity.getString(R.string.view_author_profile) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									BlurbDetailsView.sendRating(service, blurb, activity, 1);
									break;
								case 1:
									BlurbDetailsView.sendRating(service, blurb, activity, -1);
									break;
								case 2:
									AboutAuthor.start(activity, blurb);
									break;
								}
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		blurbList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Blurb blurb = blurbList.getBlurbList().get(position);
				if (blurb.getOwnedByUser() || detailBlurb.getOwnedByUser()) {
					createDeleteCommentDialog(activity, blurb, service,
							blurbList).show();
				}
				return true;
			}
		});
	}

	/**
	 * Picks one of three states. With no comments, the list is marked NO_MORE and the link is
	 * hidden. With comments but the preference off, the list stays empty and the link opens
	 * CommentActivity. With comments and the preference on, the link is hidden and the list
	 * reloads.
	 */
	private void setupCommentSection(BlurbListWidget commentBlurbListWidget, final Blurb blurb) {
		String showComments = prefs.getString(PREF_SHOW_COMMENTS, "1");
		boolean showCommentsPref = showComments.equals("1");
		boolean hasComments = blurb.getCommentCount() > 0;
		TextView viewComments = (TextView) detailsView.findViewById(R.id.view_comments);

		
		// Hide the "No comments yet" message when there are comments.
		if (hasComments) {
			detailsView.findViewById(R.id.no_comments_yet).setVisibility(View.GONE);
		}
		
		if (!hasComments) {
			commentBlurbListWidget.setHasMore(MoreLines.NO_MORE);
			viewComments.setVisibility(View.GONE);
		} else if (!showCommentsPref) {
			commentBlurbListWidget.setHasMore(MoreLines.NO_MORE);
			viewComments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BlurbDetailsActivity.this, CommentActivity.class);
					intent.putExtra("blurb", blurb.toByteArray());
					startActivity(intent);
				}
			});
		} else {
			viewComments.setVisibility(View.GONE);
			commentBlurbListWidget.reload();
		}

		// Click handlers are attached in every case; this passes the detailBlurb field, which
		// onCreate sets to the same blurb given as the parameter.
		setupCommentClickHandlers(this, commentBlurbListWidget, detailBlurb,
				service);
	}
	
	
	/**
	 * Serializes the blurb under BLURB_PARAM and starts the activity with request code 0.
	 */
	public static void startDetailsActivity(Activity activity, Blurb blurb) {
		Intent intent = new Intent(activity, BlurbDetailsActivity.class);
		intent.putExtra(BLURB_PARAM, blurb.toByteArray());
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void addExtraMenuItems(int base, Menu menu) {
		MenuItem item = menu.add(0, base+1, 0, R.string.add_comment).setIcon(
				android.R.drawable.ic_menu_add);
		if (detailBlurb != null) {
			item.setEnabled(detailBlurb.getOwnedByUser() || 
					detailBlurb.getAllowCommenting());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "topbar" defaults to "1", which moves the button panel to the top and hides the rating
		// views; otherwise only the star button is hidden.
		String s = prefs.getString("topbar", "1");
		boolean topBar =  s.equals("1");
		OfferWallHelper.get().maybeShowOfferWall(this);

		setShowShare(false);
		// Android requires window features to be requested before setContentView, which happens
		// further down.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		detailsView = new BlurbDetailsView(this);
		detailsView.initialize(this, service, getIntent());
		// This must be set before the tracking call below and before setupCommentSection, which
		// both read it.
		detailBlurb = detailsView.getBlurb();
		StatsTracker.getInstance(this).track("db_" +
				detailBlurb.getId());

		commentBlurbList = new BlurbListWidget(this);

		View toSet = commentBlurbList;
		if (topBar) {
			RelativeLayout r = new RelativeLayout(this);

			// A view can have only one parent, so the panel is detached from detailsView before it
			// is added to the new layout.
			ViewGroup g = (ViewGroup) detailsView.findViewById(R.id.ButtonPanel);
			((ViewGroup)g.getParent()).removeView(g);
			detailsView.findViewById(R.id.OptionPanelTitle).setVisibility(View.GONE);
			r.addView(g, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// Anchors the comment list under the panel's id taken from the inflated layout, so the
			// list fills the rest of the top-bar layout.
			lp.addRule(RelativeLayout.BELOW, g.getId());
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			r.addView(commentBlurbList, lp);
			toSet = r;
			detailsView.findViewById(R.id.TextView04).setVisibility(View.GONE);
			detailsView.findViewById(R.id.rating).setVisibility(View.GONE);
		} else {
			detailsView.findViewById(R.id.starbutton).setVisibility(View.GONE);
		}

		commentBlurbList.setBlurbLoader(CommentActivity.createCommentLoader(
				service,detailsView.getBlurb()));
		
		// Making the details the list header lets them scroll together with the comments.
		commentBlurbList.setHeaderView(detailsView);
		
		// The widget starts with an empty list, and rows appear only when setupCommentSection
		// reloads it.
		commentBlurbList.setBlurbs(Ratings.BlurbList.newBuilder().build());
		
		setContentView(createViewWithAd(this, toSet));

		setupCommentSection(commentBlurbList, detailBlurb);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The parent class handles its own ids, such as PROGRESS_DIALOG, first; only when it
		// returns null do local ids apply, and any other id throws.
		Dialog parentDialog = super.onCreateDialog(id);
		if (parentDialog != null) {
			return parentDialog;
		}
		switch (id) {
		case NEW_LINE_DIALOG:
			return createEditCommentDialog(this, detailsView.getBlurb(), service,
					commentBlurbList);
		default:
			throw new IllegalArgumentException("Unknown dialog " + id);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// Pairs with the "db_" event from onCreate, but it fires on every stop, so one creation
		// can record it more than once.
		StatsTracker.getInstance(this).track("sb_" +
				detailBlurb.getId());
		super.onStop();
	}
	
	@Override
	protected void selectMenuItem(int base, int id) {
		// An offset of 1 is the add-comment item; showDialog builds that dialog through
		// onCreateDialog the first time and reuses it afterwards.
		switch (id-base) {
		case 1:
			showDialog(NEW_LINE_DIALOG);
			break;
		default:
			break;
		}
	}
}
