/*
 * Shows the comments attached to one blurb, which arrives as serialized protobuf bytes in the
 * intent extra "blurb". onCreate parses that blurb and builds a comment loader that asks the
 * service for comments matching a query and the blurb's id. It hands the loader to a
 * BlurbListWidget and wraps the list with an ad. The menu item added with id groupId+1 is matched
 * in selectMenuItem by the offset 1, which opens the add-comment dialog. If parsing fails, only an
 * error text is shown.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.client.RatingsService;
import com.google.protobuf.InvalidProtocolBufferException;

public class CommentActivity extends PickupActivity {
  /**
   * Dialog id passed to showDialog; it reaches the switch in onCreateDialog only when the
   * superclass returns null for it.
   */
  private static final int NEW_LINE_DIALOG = 2;
  private Ratings.Blurb referringBlurb;
  private BlurbListWidget listView;
  
  /**
   * The inner loader forwards the query and the blurb's id to getComments and passes the resulting
   * list to the receiver; ThreadBlurbLoader wraps it.
   */
  public static BlurbLoaderUtils.BlurbLoader createCommentLoader(final RatingsService service, final Ratings.Blurb blurb) {
    return new BlurbLoaderUtils.ThreadBlurbLoader(new BlurbLoaderUtils.BlurbLoader() {
      @Override
      public void loadMoreBlurbs(BlurbLoaderUtils.BlurbReceiver blurbReceiver, String query) {
        blurbReceiver.newBlurbList(service.getComments(query, blurb.getId()));
      }
    });    
  }
  
  @Override
  protected void addExtraMenuItems(int groupId, Menu menu) {
    // The id is offset from groupId so selectMenuItem can recover it by subtraction, e.g. groupId
    // 10 gives id 11, and 11 - 10 = 1.
    MenuItem menuAdd = menu.add(0, groupId+1, 0, R.string.add_comment).setIcon(android.R.drawable.ic_menu_add);
    // referringBlurb is null until onCreate parses it, and stays null when parsing fails; the item
    // then keeps its default enabled state, otherwise only owners or blurbs that allow commenting
    // enable it.
    if (referringBlurb != null) {
      menuAdd.setEnabled(referringBlurb.getOwnedByUser() || referringBlurb.getAllowCommenting());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setShowShare(false);
    // Android requires window features to be requested before setContentView, which happens below.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setProgressBarIndeterminateVisibility(false);
    setTitle(R.string.comments);
    Bundle extras = getIntent().getExtras();
    byte[] blurbData = extras.getByteArray("blurb");
    try {
      referringBlurb = Ratings.Blurb.parseFrom(blurbData);
    } catch (InvalidProtocolBufferException e) {
      TextView tv = new TextView(this);
      tv.setText(R.string.error_profile);
      setContentView(tv);
      return;
    }
    BlurbLoaderUtils.BlurbLoader loader = createCommentLoader(service, referringBlurb);
    listView = new BlurbListWidget(this);
    BlurbDetailsActivity.setupCommentClickHandlers(this, listView, referringBlurb, service);
    listView.setBlurbLoader(loader);
    setContentView(BlurbDetailsActivity.createViewWithAd(this, listView));
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // The superclass gets the first chance at every dialog id; only ids it declines fall through
    // to the switch.
    Dialog d = super.onCreateDialog(id);
    if (d != null) {
      return d;
    }
    switch (id) {
    case NEW_LINE_DIALOG:
      return BlurbDetailsActivity.createEditCommentDialog(this, referringBlurb, service, listView);
    default:
      // Any id other than NEW_LINE_DIALOG that the superclass also declined ends here.
      throw new IllegalArgumentException("Unknown dialog " + id);
    }
  }
  
  @Override
  protected void selectMenuItem(int groupId, int itemId) {
    switch (itemId-groupId) {
    case 1:
      showDialog(NEW_LINE_DIALOG);
      break;
    }
  }
}
