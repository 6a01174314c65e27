/*
 * A LinearLayout that shows one blurb with its rating, favorite, share, flag or delete and comment
 * controls. The host calls initialize(), which decodes the blurb from the intent's "blurb" byte
 * extra, fills in the static text and wires every button, then starts fetchDetails(). That fetch
 * fills in favorite state, rating, author profile and owner-only options once the server replies.
 * Each server call runs in an AsyncTask off the UI thread, and its onPostExecute clears the
 * activity's progress indicator and shows a toast. Until initialize() has run, activity, service
 * and the button fields are null.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import chooser.ResolverActivity;

import cmn.AppProperties;

import com.appspot.swisscodemonkeys.client.Ratings.Blurb;
import com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails;
import com.appspot.swisscodemonkeys.client.RatingsService;
import com.google.protobuf.InvalidProtocolBufferException;

import stats.StatsTracker;

public class BlurbDetailsView extends LinearLayout {

    /**
     * Label resources indexed by star count minus one, so 1 star maps to index 0 and 5 stars to
     * index 4; updateRatingText clamps any other value into this range.
     */
    private static final int[] STARS = {
        R.string.vote_0,
        R.string.vote_1,
        R.string.vote_2,
        R.string.vote_3,
        R.string.vote_4,
    };
    
    private RatingBar ratingBar;
    /**
     * Created lazily on the first showVoteDialog() call and reused after that, so its listeners
     * are wired only once.
     */
    private Dialog voteDialog;

    /**
     * Current favorite state as shown on the button; the click handler flips it before saving it.
     */
    private boolean favorited;

    private Button favorite;

    private Blurb blurb;
    
    private RatingsService service;

    private Activity activity;
    
    private Button delete;
    
    private Button flag;
    
    /**
     * Stays null until fetchDetails succeeds; createSendIntent and the share handler skip the
     * external-id link while it is null.
     */
    private BlurbDetails currentDetails = null;

    /**
     * Last rating known to be stored for this user, from the server or from the last vote sent;
     * the vote dialog skips sending a rating equal to it.
     */
    private float initialRating = 0;
    
    
    public BlurbDetailsView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Attaches the inflated layout to this view, so later findViewById calls find the layout's
      // children.
      inflate(context);
    }

    public BlurbDetailsView(Context context) {
      super(context);
      inflate(context);
    }

    /**
     * Runs the delete off the UI thread, then closes the host activity, since the deleted blurb no
     * longer has anything to show.
     */
    private void deleteBlurb(final Blurb blurb) {
        activity.setProgressBarIndeterminateVisibility(true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                service.deleteBlurb(blurb);
                return null;
            }

            protected void onPostExecute(Void result) {
                activity.setProgressBarIndeterminateVisibility(false);
                Toast.makeText(getContext(),
                        activity.getString(R.string.deleted_blurb),
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }
            
        }.execute();
    }

    /**
     * Loads the details and applies them on the UI thread; only fields the reply actually has are
     * applied, so missing ones keep their defaults.
     */
    private void fetchDetails(final Blurb blurb) {
      new AsyncTask<Void, Void, BlurbDetails>() {
          @Override
          protected BlurbDetails doInBackground(Void... params) {
              return service.getDetails(blurb);
          }

          @Override
          protected void onPostExecute(BlurbDetails result) {
              currentDetails = result;
              activity.setProgressBarIndeterminateVisibility(false);
              // A null reply means the blurb could not be loaded, so the user is told and the
              // activity is closed instead of showing partial data.
              if (currentDetails != null) {
                if (result.hasFavorited()) {
                  setFavorited(result.getFavorited());
                }
                if (result.hasRating()) {
                  // Recording the server rating here means reopening the vote dialog and
                  // confirming the same value sends nothing.
                  initialRating = result.getRating();
                  ratingBar.setRating(result.getRating());
                }
                if (result.hasProfile()) {
                  AboutAuthorView aboutAuthorView = (AboutAuthorView) findViewById(R.id.author_info);
                  aboutAuthorView.updateProfileFields(result.getProfile());
                }
                setupMoreOptions(result);
                setupComment(result);
              } else {
                Toast.makeText(getContext(),
                        activity.getString(R.string.blurb_not_found),
                        Toast.LENGTH_SHORT).show();
                activity.finish();
              }
          }

          @Override
          protected void onPreExecute() {
              activity.setProgressBarIndeterminateVisibility(true);
          }
      }.execute();

    }

    private void inflate(Context context) {
      LayoutInflater.from(context).inflate(R.layout.blurb_dialog, this, true);
    }
    
    /**
     * Disables the button while the request is in flight and re-enables it in onPostExecute, so
     * repeated taps cannot queue overlapping updates.
     */
    private void saveFavorites(final boolean favorited) {
        activity.setProgressBarIndeterminateVisibility(true);
        favorite.setEnabled(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                service.updateFavorites(blurb, favorited);
                return null;
            }

            protected void onPostExecute(Void result) {
                String message = getContext().getString(
                        favorited ? R.string.added_favorite
                                : R.string.removed_favorite);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT)
                        .show();
                activity.setProgressBarIndeterminateVisibility(false);
                favorite.setEnabled(true);
            }
        }.execute();
    }

  private void saveRating(final int rating) {
    sendRating(service, blurb, activity, rating);
  }

  /**
   * Static so a rating can be sent from places that have an activity and service but no view; the
   * toast is shown through the activity for the same reason.
   */
  public static void sendRating(
      final RatingsService service,
      final Blurb blurb,
      final Activity activity,
      final int rating) {
    activity.setProgressBarIndeterminateVisibility(true);
    new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            service.voteMessage(blurb, rating);
            return null;
        }

        protected void onPostExecute(Void result) {
            Toast.makeText(activity, activity.getString(R.string.thanks_for_rating),
                    Toast.LENGTH_SHORT).show();
            activity.setProgressBarIndeterminateVisibility(false);
        }

    }.execute();
  }

  /**
   * Owners get a delete button and no flag button; everyone else gets the reverse.
   */
  private void setupMoreOptions(BlurbDetails result) {
    if (result.getOwnedByUser()) {
      flag.setVisibility(View.GONE);
      delete.setVisibility(View.VISIBLE);
      delete.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          showDeleteDialog();
        }
      });
    } else {
      delete.setVisibility(View.GONE);
      flag.setVisibility(View.VISIBLE);
      flag.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          StatsTracker.getInstance(getContext()).trackNoDouble(
              "fla_" + blurb.getId());
          Intent intent = new Intent(getContext(), FlagActivity.class);
          // Passes the blurb under the same "blurb" byte-array key that initialize() reads.
          intent.putExtra("blurb", blurb.toByteArray());
          getContext().startActivity(intent);
        }
      });
    }
  }
    
    /**
     * Turns the bar's rating into a label index by truncation: 3.0 gives index 2, 2.5 gives
     * (int)2.5 - 1 = 1, and 0 gives -1, which is raised to 0.
     */
    private void updateRatingText(RatingBar bar, TextView text) {
        int index = (int) bar.getRating() - 1;
        if (index < 0) {
            index = 0;
        }
        if (index >= STARS.length) {
            index = STARS.length - 1;
        }
        text.setText(STARS[index]);
    }

    /**
     * Builds a plain-text share intent and wraps it in an intent for ResolverActivity, which
     * receives the real intent as EXTRA_INTENT.
     */
    protected Intent createSendIntent(int subject, int footer, String joke, 
        int title, String linkUrl, String appUrl, int extraLine) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Saved "subject" and "footer" preferences win over the resource defaults passed in.
        String subjectText = prefs.getString("subject", getResources().getString(subject));
        String footerText = prefs.getString("footer", getResources().getString(footer));
        
        // A non-blank footer is trimmed and set off by a blank line, for example "  Sent by me "
        // becomes "\n\nSent by me"; a blank or null footer adds nothing.
        if (footerText != null && footerText.trim().length() != 0) {
            footerText = "\n\n" + footerText.trim();
        } else {
            footerText = "";
        }
        
        sendIntent.putExtra(Intent.EXTRA_TEXT, joke + footerText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
        
        if (currentDetails != null) {
            sendIntent.putExtra("REPL_URL", linkUrl + currentDetails.getExternalId());
        }
        
        sendIntent.putExtra("app_url", appUrl);
        
        sendIntent.setType("text/plain");
        Intent i = new Intent(getContext(), ResolverActivity.class);
        i.putExtra(Intent.EXTRA_INTENT, sendIntent);
        
        return i;
    }
    
    public Blurb getBlurb() {
      return blurb;
    }

    public BlurbDetails getBlurbDetails() {
      return currentDetails;
    }

    /**
     * Must run once before any other method that uses activity, service or the button fields; it
     * ends by starting the details fetch.
     */
    public void initialize(Activity activity, RatingsService service, Intent intent) {
      this.activity = activity;
      this.service = service;
      Bundle extras = intent.getExtras();

      flag = (Button) findViewById(R.id.flag_button);
      delete = (Button) findViewById(R.id.delete_button);

      // If the extra is missing or fails to parse, blurb stays null and falls through to the
      // empty-contents default below.
      if (extras != null && extras.containsKey("blurb")) {
            byte[] blurbBytes = extras.getByteArray("blurb");
            try {
                blurb = Blurb.parseFrom(blurbBytes);
            } catch (InvalidProtocolBufferException e) {
            }
        }
        if (blurb == null) {
            // An empty blurb keeps every later blurb.getContents() and getId() call working when
            // no valid blurb was passed.
            blurb = Blurb.newBuilder().setContents("").build();
        }
        ((TextView) findViewById(R.id.preview)).setText(blurb.getContents());
        
        ImageView imageView = (ImageView) findViewById(R.id.ImageView01);
        DefaultBlurbDrawer.configureImageView(blurb, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Video.isVideoBlurb(blurb)) {
                    Video.startYoutube(activity, blurb);
                }
            }
        });
        
        ((TextView) findViewById(R.id.short_info)).setText(BlurbListWidget.getBlurbAuthorInfo(getResources(), blurb));
        
        ratingBar = (RatingBar) findViewById(R.id.rating);

        favorite = (Button) findViewById(R.id.favorite);
        favorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsTracker.getInstance(getContext()).trackNoDouble("fav_" + blurb.getId());
                // The state is flipped first, so the value saved is the new one: tapping while
                // unfavorited saves true.
                setFavorited(!favorited);
                saveFavorites(favorited);
            }
        });
        
        ((Button) findViewById(R.id.email)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                StatsTracker.getInstance(getContext()).trackNoDouble("sha_" + blurb.getId());
                Intent i;

                // The app name picks the subject and footer source; "love" and the fallback use
                // Defaults, and "pickup" uses fixed string resources.
                String app = AppProperties.getAppName(getContext());
                String appUrl = "http://apps.example/app/" + app ;
                Defaults def = Defaults.getInstance();
                
                if (app.equals("love")) {
                    i = createSendIntent(def.getJokeSubjectDefault(), def.getJokeFooterDefault(), blurb.getContents(),
                            R.string.send_email_title_love, 
                            "http://hearts.example/love/",
                            appUrl, def.getJokeExtraLine());
                } else if (app.equals("pickup")) {
                    i = createSendIntent(R.string.pickup_subject, R.string.pickup_footer, blurb.getContents(),
                            R.string.send_email_title, 
                            "http://funny.example/joke/",
                            appUrl, R.string.extra_line);
                } else {
                    String longText = blurb.getContents();
                    // For video blurbs a link built from the external id goes before the text, but
                    // only once details have loaded.
                    if (Video.isVideoBlurb(blurb) && currentDetails != null) { 
                        longText = "http://funny.example/joke/" + currentDetails.getExternalId() 
                            + "\n\n" + longText;
                    }
                    i = createSendIntent(def.getJokeSubjectDefault(), def.getJokeFooterDefault(), longText,
                            def.getJokeTitle(), 
                            "http://funny.example/joke/",
                            appUrl, def.getJokeExtraLine());
                }
                
                getContext().startActivity(i); 
            }
        });

        // With no nickname the whole author section is hidden; otherwise the nickname is shown and
        // the about text is cleared.
        if (blurb.hasNickname()) {
            ((TextView) findViewById(R.id.nickname)).setText(blurb.getNickname());
            ((TextView) findViewById(R.id.about)).setText("");
        } else {
            findViewById(R.id.author_section).setVisibility(View.GONE);
        }
        
        ((TextView) findViewById(R.id.view_more)).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AboutAuthor.start(getContext(), blurb);
            }
        });

        CheckBox commentCheckBox = (CheckBox) findViewById(R.id.allow_comments);
        // The comment controls start hidden; setupComment shows them only for the blurb's owner
        // once details arrive.
        commentCheckBox.setVisibility(View.GONE);
        findViewById(R.id.delete_comment_hint).setVisibility(View.GONE);
        
        Button vote = (Button) findViewById(R.id.starbutton);
        vote.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StatsTracker.getInstance(getContext()).trackNoDouble("vot_" + blurb.getId());
                showVoteDialog();
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar2, float rating, boolean fromUser) {
                // Programmatic setRating calls, such as the one after a vote, report fromUser
                // false, so they do not reopen the dialog.
                if (fromUser) {
                    StatsTracker.getInstance(getContext()).trackNoDouble("vot_" + blurb.getId());
                    showVoteDialog();
                }
            }
        });
        
        // Touching the rating bar opens the vote dialog as well
        ratingBar.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    StatsTracker.getInstance(getContext()).trackNoDouble("vot_" + blurb.getId());
                    showVoteDialog();                
                }
                // Returning false leaves the touch to the rating bar's own handling; only the
                // finger-up event opens the dialog.
                return false;
            }
        });
        
        // The fetch starts last, after all the views it updates have been looked up and wired.
        fetchDetails(blurb);
      
    }

    /**
     * Only updates the field and icon; callers decide whether to save the change.
     */
    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
        if (favorited) {
            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart2, 0, 0);
        } else {
            favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart, 0, 0);
        }
    }
    
    /**
     * Nothing is shown for blurbs the user does not own, so the checkbox stays hidden as
     * initialize() left it.
     */
    protected void setupComment(BlurbDetails details) {
        if (!details.getOwnedByUser()) {
            return;
        }
        
        CheckBox commentCheckBox = (CheckBox) findViewById(R.id.allow_comments);
        commentCheckBox.setVisibility(View.VISIBLE);
        findViewById(R.id.delete_comment_hint).setVisibility(View.VISIBLE);
        
        // The initial state is set before the listener is attached, so loading it does not send a
        // server update.
        commentCheckBox.setChecked(details.getAllowCommenting());
        commentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                new AsyncTask<Void, Void, Boolean>() {
                    
                    @Override
                    protected Boolean doInBackground(Void... arg0) {
                        return service.setAllowCommenting(blurb, isChecked);
                    }
        
                    @Override
                    protected void onPostExecute(Boolean result) {
                        activity.setProgressBarIndeterminateVisibility(false);
                        // A false reply from the service is reported as a connection error rather
                        // than as the toggle taking effect.
                        if (result) {
                            Toast.makeText(activity, 
                                isChecked ? activity.getString(R.string.enabled_commenting) 
                                : activity.getString(R.string.disabled_commenting), 
                                Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, 
                                activity.getString(R.string.error_not_connected), 
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                    @Override
                    protected void onPreExecute() {
                        activity.setProgressBarIndeterminateVisibility(true);
                    }
                }.execute();
            }
        });
    }
    
    /**
     * Deletion happens only on the positive button; the negative button has no listener and just
     * dismisses the dialog.
     */
    protected void showDeleteDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              deleteBlurb(blurb);
          }
      };
      
      builder.setTitle(R.string.delete_message)
              .setMessage(R.string.delete_confirm)
              .setPositiveButton(R.string.delete, listener)
              .setNegativeButton(R.string.cancel, null)
              .setIcon(android.R.drawable.ic_delete)
              .create().show();
    }
    
    /**
     * Builds the rating dialog once, then on every call shows it with its bar set to the main
     * bar's current value.
     */
    protected void showVoteDialog() {
        if (voteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.rate_dialog, null);
            final RatingBar dialogRating = (RatingBar) dialogView.findViewById(R.id.rating);
            final TextView ratingText = (TextView) dialogView
                    .findViewById(R.id.rating_text);
            // Refreshes the label on each touch so it follows the stars as the user drags.
            dialogRating.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    updateRatingText(dialogRating, ratingText);
                    return false;
                }

            });
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Sends only a real, changed vote: with initialRating 3, picking 3 does
                    // nothing, and picking 4 updates the main bar, sets initialRating to 4 and
                    // sends 4.
                    if (dialogRating.getRating() > 0.1 && dialogRating.getRating() != initialRating) {
                        ratingBar.setRating(dialogRating.getRating());
                        initialRating = dialogRating.getRating();
                        saveRating((int) dialogRating.getRating());
                    }
                }
            };
            
            voteDialog = builder.setTitle(R.string.rate_this).setView(dialogView)
                    .setNegativeButton(getContext().getString(R.string.cancel), null)
                    .setPositiveButton(getContext().getString(R.string.ok), listener)
                    .setIcon(android.R.drawable.btn_star_big_on).create();
        }
        
        voteDialog.show();
        // The dialog views are looked up again after show() so this code runs the same way on the
        // first call and on later reuse.
        RatingBar dialogRating = (RatingBar) voteDialog.findViewById(R.id.rating);
        dialogRating.setRating(ratingBar.getRating());
        TextView ratingText = (TextView) voteDialog.findViewById(R.id.rating_text);
        updateRatingText(dialogRating, ratingText);
    }

}
