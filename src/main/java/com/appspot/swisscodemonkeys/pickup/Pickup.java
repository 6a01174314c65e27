/*
 * Main screen that pages through blurb lists using a spinner, prev/next buttons and a ViewFlipper.
 * onCreate builds six flipper pages in the same order as getSections, so a spinner position is
 * also a flipper child index. Selecting a position shows that page and loads it only if it has no
 * data yet. Each list gets a loader that asks the shared RatingsService for one page of blurbs by
 * cursor; three of the lists filter by parentBlurb. New blurbs are typed into a managed dialog,
 * cleaned by sanitizeText and posted off the UI thread, after which the visible page is
 * force-reloaded.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cmn.SCMPreferenceActivity;

import com.appspot.swisscodemonkeys.client.BlurbCollection;
import com.appspot.swisscodemonkeys.client.Ratings.Blurb;
import com.appspot.swisscodemonkeys.client.Ratings.BlurbList;
import com.appspot.swisscodemonkeys.featured.FeaturedAppProvider;
import com.appspot.swisscodemonkeys.featured.OfferWall;
import com.appspot.swisscodemonkeys.pickup.BlurbLoaderUtils.BlurbLoader;
import com.appspot.swisscodemonkeys.pickup.BlurbLoaderUtils.BlurbReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity for Android Pickup. Shows a list of active and/or popular
 * jokes.
 */

public class Pickup extends PickupActivity {
  /**
   * Parent category used by the my-jokes-feed page instead of parentBlurb, so that page ignores
   * the current category.
   */
  private static final String PARENT_CATEGORY_JOKES_FEED = "jokes_feed";
  /**
   * Request code for EditProfile. It shares the value 1 with PROGRESS_DIALOG but lives in the
   * activity-result space, not the dialog-id space.
   */
  protected static final int UPDATED_PROFILE = 1;
  /**
   * Dialog id that must differ from the base class's PROGRESS_DIALOG (1), because onCreateDialog
   * asks the base class first.
   */
  protected static final int NEW_LINE_DIALOG = 2;

  /**
   * Parent category sent with category queries and new blurbs. onCreate replaces it with an intent
   * "category" extra, and then with the widget category from Defaults if that is set.
   */
  private String parentBlurb = "pickup";

  /**
   * Kept so a profile-edit result can reload its messages; it is null until addAboutAuthor runs.
   */
  private AboutAuthorWithBlurbsView authorView;

  /**
   * Text prefilled into the add dialog when the dialog is first built; it is cleared after a
   * successful post.
   */
  protected String defaultNewJokeText;
  private ViewFlipper flipper;
  private DefaultBlurbDrawer drawer;

  /**
   * Wraps the list in a vertical page together with its empty view, and tags the page with the
   * list so reload can find the list again.
   */
  private void addWithEmptyView(ViewFlipper flipper, BlurbListWidget widget, int emptyText) {
    TextView empty = createEmptyView(this, emptyText);
    widget.setEmptyView(empty);
    LinearLayout page = new LinearLayout(this);
    page.setOrientation(LinearLayout.VERTICAL);
    page.addView(empty);
    page.addView(widget);
    page.setTag(widget);
    flipper.addView(page);
  }

  public static TextView createEmptyView(Context context, int emptyText) {
    TextView empty = new TextView(context);
    empty.setText(emptyText);
    empty.setTextSize(16);
    empty.setPadding(8, 8, 8, 8);
    return empty;
  }

  /**
   * The loader reads parentBlurb at each load rather than at creation, and passes the cursor
   * through for paging.
   */
  private BlurbLoader createLoaderForList(
      final BlurbListWidget list, final int category) {
    return new BlurbLoaderUtils.ThreadBlurbLoader(new BlurbLoader() {
      public void loadMoreBlurbs(BlurbReceiver receiver, String cursor) {
        BlurbList blurbs = service.getMessages(category, cursor, parentBlurb);
        receiver.newBlurbList(blurbs);
      }
    });
  }

  /**
   * Force-reloads whichever page is showing, for example after a new blurb is posted or Refresh is
   * picked.
   */
  private void refreshBlurbs() {
    reload(flipper.getDisplayedChild(), true);
  }

  /**
   * With force false, a page loads only if it has no data yet, so flipping back to it does not
   * refetch.
   */
  private void reload(int position, boolean force) {
    View child = flipper.getChildAt(position);

    // pages with an empty view wrap the list and keep it as their tag
    if (child.getTag() != null && child.getTag() instanceof View) {
      child = (View) child.getTag();
    }
    if (child instanceof BlurbListWidget) {
      BlurbListWidget list = (BlurbListWidget) child;

      // A null blurb list means the page was never loaded.
      if (list.getBlurbList() == null || force) {
        list.reload();
      }
    } else if (child instanceof AboutAuthorWithBlurbsView) {
      AboutAuthorWithBlurbsView about = (AboutAuthorWithBlurbsView) child;
      if (!about.isDataLoaded() || force) {
        about.loadOwnMessages(service);
      }
    }
  }

  /**
   * Collapses each pair of newlines into one in a single pass, then keeps at most the first four
   * lines and joins the rest onto the fourth with spaces. Example: "a\nb\nc\nd\ne\nf" has newlines
   * at 1,3,5,7,9; the loop stops at index 7, giving "a\nb\nc\nd" plus " e f". With four or fewer
   * lines the index ends at -1, and the collapsed text is returned unchanged.
   */
  public static String sanitizeText(String blurb) {
    String newBlurb = blurb.replaceAll("\n\n", "\n");
    int index = newBlurb.indexOf('\n');
    int count = 0;
    // Each pass moves index to the next newline, so after three passes it points at the fourth
    // newline.
    while (count < 3 && index != -1) {
      index = newBlurb.indexOf('\n', index + 1);
      count++;
    }
    if (index != -1) {
      String firstLines = newBlurb.substring(0, index);
      String otherLines = newBlurb.substring(index).replaceAll("\n", " ");
      newBlurb = firstLines + otherLines;
    }
    return newBlurb;
  }

  private void startPreferenceActivity() {
    SCMPreferenceActivity.startIntent(this, Defaults.getInstance().getPrefActivity());
  }

  /**
   * About-author page. Its add button opens the same new-line dialog as the menu, and edit profile
   * returns UPDATED_PROFILE to onActivityResult.
   */
  protected void addAboutAuthor(ViewFlipper flipper) {
    authorView = new AboutAuthorWithBlurbsView(this);
    flipper.addView(authorView);
    authorView.setAddMessageListener(new View.OnClickListener() {
      public void onClick(View v) {
       showDialog(NEW_LINE_DIALOG);
      }
    });
    authorView.setEditProfileListener(new View.OnClickListener() {
      public void onClick(View v) {
          Intent intent = new Intent(Pickup.this, EditProfile.class);
          startActivityForResult(intent, UPDATED_PROFILE);
      }
    });
  }

  /**
   * Items are added in this order so their offsets from itemBase match the cases in
   * selectMenuItem: 0 offer wall, 1 refresh, 2 add, 3 preferences.
   */
  @Override
  protected void addExtraMenuItems(int itemBase, Menu menu) {
      menu.add(Menu.NONE, itemBase++, Menu.NONE, getString(R.string.offerwall_menu))
      .setIcon(R.drawable.offerwall);
      menu.add(Menu.NONE, itemBase++, Menu.NONE, getString(R.string.refresh))
          .setIcon(android.R.drawable.ic_menu_rotate);
      menu.add(Menu.NONE, itemBase++, Menu.NONE, getString(Defaults.getInstance().getAddBlurbMessage())).setIcon(
          android.R.drawable.ic_menu_add);
      menu.add(Menu.NONE, itemBase++, Menu.NONE, getString(R.string.preferences)).setIcon(
          android.R.drawable.ic_menu_preferences);
  }
  
  /**
   * Favorites page, loaded through getFavorites; that call takes no category, so parentBlurb has
   * no effect here.
   */
  protected void addFavorites(ViewFlipper flipper, OnItemClickListener blurbClickListener) {
    BlurbLoader blurbLoader = new BlurbLoaderUtils.ThreadBlurbLoader(new BlurbLoader() {
      public void loadMoreBlurbs(BlurbReceiver receiver, String cursor) {
        receiver.newBlurbList(service.getFavorites(cursor));
      }
    });
    BlurbListWidget list = new BlurbListWidget(this);
    list.setOnItemClickListener(blurbClickListener);
    list.setBlurbLoader(blurbLoader);
    addWithEmptyView(flipper, list, R.string.no_favorites);
  }
  
  protected void addMyJokesFeed(ViewFlipper flipper, OnItemClickListener blurbClickListener) {
    BlurbLoader blurbLoader = new BlurbLoaderUtils.ThreadBlurbLoader(new BlurbLoader() {
      public void loadMoreBlurbs(BlurbReceiver receiver, String cursor) {
        BlurbList blurbs = service.getMessages(BlurbCollection.RECENT, cursor, PARENT_CATEGORY_JOKES_FEED);
        receiver.newBlurbList(blurbs);
      }
    });
    BlurbListWidget list = new BlurbListWidget(this);
    list.setOnItemClickListener(blurbClickListener);
    list.setBlurbLoader(blurbLoader);
    addWithEmptyView(flipper, list, R.string.no_feed);
  }

  protected void applyTheme() {
    findViewById(R.id.menu).setBackgroundResource(Defaults.getInstance().getGradientBackground());
  }

  /**
   * Adds six pages in the order of getSections: today, all time, recent, profile, favorites and my
   * feed. Changing only one of the two orders makes a spinner entry show the wrong page.
   */
  protected void createTabs(ViewFlipper flipper) {
    int categories[] = new int[] {BlurbCollection.TODAY, BlurbCollection.ALL_TIME, BlurbCollection.RECENT };
    OnItemClickListener blurbClickListener = new OnItemClickListener() {
      public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The cast holds because this listener is only set on BlurbListWidgets; the position
        // indexes that widget's loaded blurb list.
        BlurbListWidget bl = (BlurbListWidget) l;
        Blurb blurb = bl.getBlurbList().get(position);
        BlurbDetailsActivity.startDetailsActivity(Pickup.this, blurb);
      }
    };
    for (int category : categories) {
      BlurbListWidget list = new BlurbListWidget(this);
      list.setOnItemClickListener(blurbClickListener);
      list.setBlurbLoader(createLoaderForList(list, category));
      flipper.addView(list);
    }
    addAboutAuthor(flipper);

    addFavorites(flipper, blurbClickListener);
    addMyJokesFeed(flipper, blurbClickListener);

  }

  protected String getParentCategory() {
    return parentBlurb;
  }

  /**
   * This order must match the flipper pages built by createTabs.
   */
  protected int[] getSections() {
    return new int[] {R.string.category_daily, R.string.category_all_time, R.string.category_recent,
                      R.string.my_profile, R.string.my_favorites, R.string.category_my_jokes_feed};
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful profile edit reloads the author page; returning from preferences reapplies
    // the theme instead.
    if (requestCode == UPDATED_PROFILE && resultCode == RESULT_OK) {
      if (authorView != null) {
        authorView.loadOwnMessages(service);
      }
    }else if(requestCode == SCMPreferenceActivity.REQUEST_CODE_PREFS){
      themeManager.setupTheme();
      return;
    }
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fresh start shows the reminder toast. On recreation this reads the false stored by
    // onSaveInstanceState, so the toast is not repeated.
    boolean showToast = savedInstanceState == null || savedInstanceState.getBoolean("showToast", true);
    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("category")) {
      setTitle(getIntent().getExtras().getString("title"));
      parentBlurb = getIntent().getExtras().getString("category");
      showToast = false;
    } else {
      Window w = getWindow();
      // requestFeature must come before setContentView, which is why it sits here. A category
      // launched from an intent keeps its title bar so it can show the given title.
      w.requestFeature(Window.FEATURE_NO_TITLE);
    }
    setContentView(R.layout.category_layout);
    FeaturedAppProvider.register();
    drawer = new DefaultBlurbDrawer(getResources());
    drawer.setTextColor(Color.WHITE);
    // Static, so every BlurbListWidget created afterwards shares this drawer and its white text.
    BlurbListWidget.defaultDrawer = drawer;
    // The widget category overrides even a category that came from the intent.
    if (Defaults.getInstance().getWidgetCategory() != null) {
      parentBlurb = Defaults.getInstance().getWidgetCategory();
    }
    final int[] sections = getSections();
    List<String> tabNames = new ArrayList<String>(sections.length);
    for (int section : sections) {
      tabNames.add(getString(section));
    }

    final Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, tabNames);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    spinner.setPrompt(getString(R.string.select_category));

    applyTheme();
    final Animation inLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.move_left_in);
    final Animation outLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.move_left_out);
    final Animation inRightAnimation = AnimationUtils.loadAnimation(this, R.anim.move_right_in);
    final Animation outRightAnimation = AnimationUtils.loadAnimation(this, R.anim.move_right_out);

    // flipper must be assigned before createTabs and the listeners below use it.
    flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
    flipper.setAnimateFirstView(false);
    createTabs(flipper);

    Button prevButton = (Button) findViewById(R.id.prev);
    prevButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Adding sections.length before the modulo keeps the result non-negative: with 6 sections,
        // position 0 wraps to (0-1+6)%6 = 5.
        int newPos = (spinner.getSelectedItemPosition() - 1 + sections.length) % sections.length;
        // The animations are set before setSelection so the flip triggered by the selection slides
        // in the right direction.
        flipper.setOutAnimation(outRightAnimation);
        flipper.setInAnimation(inRightAnimation);
        spinner.setSelection(newPos, true);
      }
    });
    Button nextButton = (Button) findViewById(R.id.next);
    nextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // From the last position, (5+1)%6 = 0 wraps back to the first.
        int newPos = (spinner.getSelectedItemPosition() + 1) % sections.length;
        flipper.setOutAnimation(outLeftAnimation);
        flipper.setInAnimation(inLeftAnimation);
        spinner.setSelection(newPos, true);
      }
    });

    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Guards sections that have no matching page, so setDisplayedChild never gets an
        // out-of-range index.
        if (position < flipper.getChildCount()) {
          flipper.setDisplayedChild(position);
          reload(position, false);
        }
      }

      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // Shared text goes to Video.handleSendIntent. The intent is then replaced so later getIntent
    // calls in this instance no longer see ACTION_SEND.
    if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
      String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
      if (text != null && text.length() > 0) {
        Video.handleSendIntent(this, text, service);
      }
      setIntent(new Intent());
    } else {
      if (showToast) {
        Toast.makeText(this, getString(Defaults.getInstance().getReminderText()), Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // The base class builds PROGRESS_DIALOG, and any id it handles takes precedence here.
    Dialog dlg = super.onCreateDialog(id);
    if (dlg != null) return dlg;

    AlertDialog.Builder bld = new AlertDialog.Builder(this);
    switch (id) {
    case NEW_LINE_DIALOG:
      // The video category uses a dialog from Video instead of the text editor.
      if ("video".equals(parentBlurb)) {
        return Video.showAddVideoMenuDialog(this);
      } else {
      final EditText textView = new EditText(this);
      textView.setSingleLine(false);
      if (defaultNewJokeText != null) {
        textView.setText(defaultNewJokeText);
      }
      textView.setMinLines(5);
      textView.setMaxLines(5);
      textView.setWidth(300);

      DialogInterface.OnClickListener newLineClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // This is a managed dialog, so it and textView are reused on later showDialog calls; the
          // text is therefore read at click time.
          final String newLine = sanitizeText(textView.getText().toString());
          new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... args) {
              // Runs off the UI thread. In onPostExecute, null means failure, an empty string
              // shows the default success message, and any other string is shown as returned.
              return service.addMessage(newLine, parentBlurb);
            }

            protected void onPostExecute(String result) {
              // Pairs with the showDialog call in onPreExecute.
              dismissDialog(PROGRESS_DIALOG);
              if (result != null) {
                final String msg = getString(Defaults.getInstance().getMessageAfterBlurbWasAdded());
                Toast.makeText(Pickup.this, result.length() == 0 ? msg : result, Toast.LENGTH_SHORT).show();
                refreshBlurbs();
                // Clears the reused editor so the next open starts empty.
                textView.setText("");
                defaultNewJokeText = null;
              } else {
                Toast.makeText(Pickup.this, getString(R.string.error_not_connected), Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            protected void onPreExecute() {
              showDialog(PROGRESS_DIALOG);
            }
          }.execute();
        }
      };

      return bld.setTitle(getString(Defaults.getInstance().getAddButtonTitle())).setView(
          textView).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(
          getString(R.string.ok), newLineClickListener).setIcon(android.R.drawable.ic_menu_add).create();
      }
    }
    // Reached for any id that neither the base class nor NEW_LINE_DIALOG handles.
    throw new IllegalArgumentException("Unknown dialog " + id);
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Read back in onCreate to suppress the reminder toast after recreation.
    savedInstanceState.putBoolean("showToast", false);
  }

  @Override
  protected void readPreferences(SharedPreferences prefs ) {
      super.readPreferences(prefs);
      // drawer is assigned in onCreate, so this must not run before onCreate.
      drawer.loadPreferences(prefs,true);
  }

  @Override
  protected void selectMenuItem(int itemBase, int itemId) {
    // Turns the menu id into an offset matching the order in addExtraMenuItems; any other offset
    // is ignored.
    itemId -= itemBase;
    switch (itemId) {
    case 0:
      startActivity(new Intent(this, OfferWall.class));
      break;
    case 1: 
      refreshBlurbs();
      break;
    case 2:
      showDialog(NEW_LINE_DIALOG);
      break;
    case 3:
      startPreferenceActivity();
      break;
    }
  }
}
