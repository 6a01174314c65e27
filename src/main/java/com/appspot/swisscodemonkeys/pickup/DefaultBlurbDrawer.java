/*
 * Fills one list row (rating_item_layout) from a Blurb. Comment blurbs (category 2) get a signed
 * score badge; they are never truncated and never show the rating bar. HTML blurbs are rendered
 * with Html.fromHtml, with remote images fetched and cached through soft references; they are
 * centred and hide the vote, nickname and rating widgets. Plain blurbs may be truncated according
 * to preferences, and they show ratings, vote and comment counts, the author and an optional
 * image. Text colour comes from the blurb first, then from setTextColor, and otherwise the view's
 * own colour is left in place.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.image.ImageDownloader;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultBlurbDrawer implements BlurbListWidget.BlurbDrawer {  
  public static final long BLURB_TYPE_COMMENT = 2;
  
  /**
   * Shared by all instances and keyed by image URL; soft references let the garbage collector
   * reclaim drawables under memory pressure, so a hit also needs a non-null get().
   */
  private static Map<String, SoftReference<Drawable>> drawableCache = 
    new HashMap<String, SoftReference<Drawable>>();
  private final Resources resources;
  private boolean limitLength;
  /**
   * Zero disables truncation, because the truncation test requires truncateCharacters != 0.
   */
  private int truncateCharacters = 200;
  /**
   * Null means the layout's own text colour is kept whenever the blurb has none.
   */
  private Integer textColor;
  private boolean imageLoading;
  
  public DefaultBlurbDrawer(Resources res) {
    imageLoading = true;
    this.resources = res;
  }
  
  public void setImageLoading(boolean newVal) {
    this.imageLoading = newVal;
  }
  
  public void setTextColor(Integer newVal) {
    textColor = newVal;
  }
  
  public void setLimitLength(boolean newVal) {
    limitLength = newVal;
  }
  
  public void loadPreferences(SharedPreferences prefs, boolean defaultLimitLength) {
    // Stored as a string preference; a non-numeric value makes parseInt throw
    // NumberFormatException.
    String truncAt = prefs.getString("truncate", "200");
    truncateCharacters = Integer.parseInt(truncAt);
    limitLength = prefs.getBoolean("limit_length", defaultLimitLength);
  }
  
  @Override
  public void fillViewWithBlurb(Ratings.Blurb b, View pickupView) { 
    TextView tv = (TextView) pickupView.findViewById(R.id.TextView01);
    if (b.hasColor()) {
      pickupView.setBackgroundColor(b.getColor());
    }
    TextView commentScore = (TextView) pickupView.findViewById(R.id.comment_score);
    // The badge shows only for comments that have at least one rating; all other rows hide it.
    if (b.getCategory() == BLURB_TYPE_COMMENT && (b.getRatings() != 0)) {
      // The average is rounded and a plus sign is added for values of zero or more, e.g. 2.6 shows
      // "+3", 0.2 shows "+0" and -1.4 shows "-1".
      int avg = Math.round(b.getAverageRating());
      if (avg >= 0) {
        commentScore.setText("+"+avg);
      } else {
        commentScore.setText(avg+"");
      }
      commentScore.setVisibility(View.VISIBLE);
    } else {
      commentScore.setVisibility(View.GONE);
    }
    if (b.getIsHtml()) {
      configTextViewFromHtmlBlurb(b, tv);
    } else {
      // Example: with truncateCharacters 200 and 250 characters of content, the row shows the
      // first 200 characters, then "...", a newline and the click-for-more text.
      if (b.getCategory() != BLURB_TYPE_COMMENT && limitLength && truncateCharacters != 0 && b.getContents().length() > truncateCharacters) {
        String addString = resources.getString(R.string.click_for_more);
        SpannableString text = new SpannableString(b.getContents().substring(0,truncateCharacters)+"...\n"+addString);
        // The bold-italic span covers only the trailing click-for-more text, the last
        // addString.length() characters.
        text.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), text.length()-addString.length(), text.length(), 0);
        tv.setText(text);
      } else {
        tv.setText(b.getContents());
      }
    }
    if (b.hasTextColor()) {
      tv.setTextColor(b.getTextColor());
    } else if (textColor != null) {
      tv.setTextColor(textColor);
    }

    TextView votes = (TextView) pickupView.findViewById(R.id.TextView02);
    TextView nick = (TextView) pickupView.findViewById(R.id.nickname);
    RatingBar rb = (RatingBar) pickupView.findViewById(R.id.RatingBar01);
    ImageView image = (ImageView) pickupView.findViewById(R.id.ImageView01);
    if (!b.getIsHtml()) {
      tv.setGravity(Gravity.LEFT);
      nick.setVisibility(View.VISIBLE);
      // Rating bar and vote text are hidden when the blurb has neither ratings nor comments, and
      // always for comments.
      if (!(b.getRatings() > 0 || b.getCommentCount() > 0)||b.getCategory() == BLURB_TYPE_COMMENT) {
        rb.setVisibility(View.GONE);
        votes.setVisibility(View.GONE);
      } else {
        votes.setVisibility(View.VISIBLE);
        rb.setVisibility(View.VISIBLE);
        rb.setRating(b.getAverageRating());
        // Without comments only the vote count goes into the format string; otherwise votes and
        // comment count are both passed.
        if (b.getCommentCount() == 0) {
          votes.setText(String.format(resources.getString(R.string.votes), b.getRatings()));
        } else {
          votes.setText(String.format(resources.getString(R.string.votes_comments), b.getRatings(), b.getCommentCount()));
        }
        if (b.hasTextColor()) {
          votes.setTextColor(b.getTextColor());
        } else if (textColor != null) {
          votes.setTextColor(textColor);
        }
      }
      nick.setText(BlurbListWidget.getBlurbAuthorInfo(resources, b));
      if (b.hasTextColor()) {
        nick.setTextColor(b.getTextColor());
      } else if (textColor != null) {
        nick.setTextColor(textColor);
      }
      // The layout may lack the image view, so it is configured only when found.
      if (image != null) {
        configureImageView(b, image, imageLoading);
      }
    } else {
      votes.setVisibility(View.GONE);
      nick.setVisibility(View.GONE);
      rb.setVisibility(View.GONE);
      tv.setGravity(Gravity.CENTER);
    }
  }
  
  public static void configTextViewFromHtmlBlurb(Ratings.Blurb b, final TextView tv) {
    // Html.fromHtml calls getDrawable for each image source, and that call fetches the URL
    // synchronously on the calling thread unless the cache holds it.
    tv.setText(Html.fromHtml(b.getContents() ,new Html.ImageGetter() {
      public Drawable getDrawable(String source) {
        try {
          final SoftReference<Drawable> cached = drawableCache.get(source);
          if (cached != null && cached.get() != null) {
            return cached.get();
          }
          InputStream is = (InputStream) new URL(source).getContent();
          Drawable d = Drawable.createFromStream(is, "src"); 
          is.close();
          drawableCache.put(source, new SoftReference<Drawable>(d));
          float logicalDensity = tv.getResources().getDisplayMetrics().density;
          // Intrinsic size is scaled by display density, e.g. a 20x10 image at density 2 gets
          // bounds of 40x20 pixels. The cached object is the same drawable, so later hits reuse
          // these bounds.
          d.setBounds(new Rect(0, 0, (int) (logicalDensity*d.getIntrinsicWidth()),
                                     (int) (logicalDensity*d.getIntrinsicHeight())));
          return d; 
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    },null));
    // LinkMovementMethod makes links in the rendered HTML respond to taps.
    tv.setMovementMethod(LinkMovementMethod.getInstance());
  }
  
  public static void configureImageView(Ratings.Blurb b, ImageView iv) {
    configureImageView(b, iv, true);
  }
  
  private static void configureImageView(Ratings.Blurb b, ImageView iv, boolean loadImage) {
    // The view is hidden when loading is switched off or the blurb has no image URL.
    if (!loadImage || !b.hasImageUrl()) {
      iv.setVisibility(View.GONE);
      return;
    }
    String imageLink;
    if (b.getImageUrl().startsWith("http://")) {
      imageLink = b.getImageUrl();
    } else {
      imageLink = System.getProperty("pickup.example", "http://pickup.example")+b.getImageUrl();
    }
    iv.setVisibility(View.VISIBLE);
    float logicalDensity = iv.getResources().getDisplayMetrics().density;
    // Given sizes are density-independent units scaled to pixels; without them a 40-unit square is
    // used, e.g. 60x60 pixels at density 1.5.
    if (b.hasImageWidth() && b.hasImageHeight()) {
      iv.setLayoutParams(new LinearLayout.LayoutParams((int)(logicalDensity*b.getImageWidth()), (int)(b.getImageHeight()*logicalDensity)));
    } else {
      iv.setLayoutParams(new LinearLayout.LayoutParams((int)(logicalDensity*40.0F),(int)(40.0F*logicalDensity)));
    }
    // Padding is in raw pixels and is not scaled by density.
    iv.setPadding(4, 4, 4, 4);
    ImageDownloader.downloadImage(iv, imageLink);  
  }
  
  @Override
  public int getViewId() {
    return R.layout.rating_item_layout;
  }
}
