/*
 * Shows a scrolling list of blurbs, with an optional header row on top and a trailing row that
 * shows either a loading message or an error with a retry button. Blurbs come in three ways:
 * setBlurbs replaces the list, addBlurbs appends a page (usually through newBlurbList from the
 * loader), and addBlurb appends one blurb and may trim old ones. Scrolling near the end calls
 * loadMore, which passes the stored next token to the BlurbLoader; the loader answers through
 * newBlurbList, which clears loadingInProgress and appends. The hasMoreLines state decides whether
 * the trailing row exists and what it shows, and the adapter is only attached by the first
 * checkInited call.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cmn.SCMApp;

import com.appspot.swisscodemonkeys.client.Ratings.Blurb;
import com.appspot.swisscodemonkeys.client.Ratings.BlurbList;
import com.appspot.swisscodemonkeys.pickup.BlurbLoaderUtils.BlurbLoader;
import com.appspot.swisscodemonkeys.pickup.BlurbLoaderUtils.BlurbReceiver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stats.StatsTracker;

/**
 * Widget that displays a list of blurbs, with an option to load more blurbs.
 *
 * Needs a <code>BlurbLoader</code> to know how to load blurbs when
 * they're needed, and a <code>BlurbDrawer</code> to know how to draw blurbs.
 */
public class BlurbListWidget extends ListView implements BlurbReceiver {

  /**
   * NO_MORE removes the trailing row; MORE shows the loading text and lets scrolling start loads;
   * MORE_LAST_TIME_ERROR shows the error row with a retry button and stops scroll-triggered loads.
   */
  public enum MoreLines { NO_MORE, MORE, MORE_LAST_TIME_ERROR }

  /**
   * Interface for things that can turn blurbs into views.
   * getViewId() names the layout that gets inflated for a blurb, and
   * fillViewWithBlurb() fills such a view with the blurb's content.
   */
  public interface BlurbDrawer {
    public int getViewId();
    public void fillViewWithBlurb(Blurb b, View v);
  }

  protected List<Blurb> blurbList;
  protected BaseAdapter adapter;
  protected AbsListView.OnScrollListener scrollListener;
  /**
   * Paging token sent to the loader; addBlurbs replaces it whenever a non-empty page arrives,
   * while setBlurbs replaces it only when more blurbs remain.
   */
  protected String next = "";
  /**
   * Starts as MORE so the trailing loading row appears before any data has arrived.
   */
  protected MoreLines hasMoreLines = MoreLines.MORE;
  /**
   * Stops repeated onScroll callbacks from sending duplicate requests; only newBlurbList clears
   * it.
   */
  protected boolean loadingInProgress = false;
  private BlurbDrawer drawer;
  /**
   * Made visible only when nothing more can load and the list is empty, and hidden otherwise.
   */
  private View ownEmptyView;
  protected View headerView = null;
  protected int maxListSize = -1; // When positive: drop the oldest blurbs in chunks once the list grows beyond that value
  /**
   * Stays false until checkInited attaches the adapter.
   */
  protected boolean inited;
  /**
   * Read only in the constructors, so changing it later does not affect widgets that already
   * exist.
   */
  static public BlurbDrawer defaultDrawer = null;

  protected BlurbLoader loader;

  /**
   * Builds the drawer, the adapter and the scroll listener, then registers the listener in init.
   */
  public BlurbListWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (defaultDrawer == null) {
      this.drawer = new DefaultBlurbDrawer(getResources());
    } else {
      this.drawer = defaultDrawer;
    }
    blurbList = new ArrayList<Blurb>();
    loader = null;
    adapter = new BaseAdapter() {

      public int getCount() {
        // Row count is blurbs plus the trailing row plus the header; for example, 3 blurbs with
        // MORE and a header give 5 rows.
        return blurbList.size() + (hasMoreLines != MoreLines.NO_MORE ? 1 : 0) + (BlurbListWidget.this.headerView != null ? 1 : 0);
      }

      public Object getItem(int position) {
        // Positions past the blurbs return the position itself as a string.
        if (position < blurbList.size()) {
          return blurbList.get(position);
        } else {
          return String.valueOf(position);
        }
      }

      public long getItemId(int position) {
        return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
        // The header takes row 0, so later rows are shifted down by one to index blurbList.
        if (BlurbListWidget.this.headerView != null) {
          if (position == 0) {
            return BlurbListWidget.this.headerView;
          } else {
            position--;
          }
        }

        View view = null;
        if (position < blurbList.size()) {
          Blurb blurb = blurbList.get(position);
          // Colored blurbs are inflated into a new AdsView frame on every call; that frame carries
          // no drawer tag, so it is never reused by the plain branch below.
          if (blurb.hasColor()) {
            FrameLayout frame = new AdsView(parent.getContext());
            view = LayoutInflater.from(parent.getContext()).inflate(
                drawer.getViewId(), parent, false);
            frame.addView(view);
            view = frame;
          } else {
            // The tag check reuses a recycled view only if the current drawer inflated it; after
            // setBlurbDrawer, older views fail the check and are inflated again.
            if (convertView == null || convertView.getTag() != drawer) {
              view = LayoutInflater.from(parent.getContext()).inflate(
                  drawer.getViewId(), parent, false);
              view.setTag(drawer);
            } else {
              view = convertView;
            }
          }
          if (blurb.hasColor()) {
            // For colored blurbs this sets the background on the wrapping frame, not on the
            // inflated view.
            view.setBackgroundColor(blurb.getColor());
          }
          drawer.fillViewWithBlurb(blurb, view);
        } else {
          // The "loading..." field at the end.
          if (hasMoreLines == MoreLines.MORE_LAST_TIME_ERROR) {
            // The error row is built fresh each time; its retry button calls loadMore, which
            // resets the state to MORE.
            LinearLayout errorLayout = new LinearLayout(getContext());
            errorLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            TextView errorView = new TextView(getContext());
            errorView.setText(getResources().getString(R.string.loading_error));
            errorView.setPadding(10, 10, 10, 20);
            errorView.setTextSize(25);
            errorLayout.addView(errorView);
            Button but = new Button(getContext());
            but.setText(R.string.retry);
            but.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                loadMore();
              }
            });
            errorLayout.addView(but);
            view = errorLayout;
          } else {
            TextView textView = new TextView(getContext());
            textView.setText(getResources().getString(R.string.loading_more));
            textView.setPadding(10, 10, 10, 20);
            textView.setTextSize(25);
            view = textView;
          }
        }
        return view;
      }
    };
    scrollListener = new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last visible row reaches the blurb count; for example, with 20 blurbs, a
        // first visible row of 12 and 8 visible rows, 20 >= 20 triggers loadMore. loadMore drops
        // repeat calls, and in the error state only the retry button can reload.
        if (firstVisibleItem + visibleItemCount >= blurbList.size() && hasMoreLines != MoreLines.MORE_LAST_TIME_ERROR) {
          loadMore();
        }
      }
    };

    init(context);
  }

  /**
   * Repeats the setup of the attribute constructor for widgets created in code, so a change to one
   * must be copied to the other.
   */
  public BlurbListWidget(Context context) {
    super(context);
    if (defaultDrawer == null) {
      this.drawer = new DefaultBlurbDrawer(getResources());
    } else {
      this.drawer = defaultDrawer;
    }
    blurbList = new ArrayList<Blurb>();
    loader = null;
    adapter = new BaseAdapter() {

      public int getCount() {
        return blurbList.size() + (hasMoreLines != MoreLines.NO_MORE ? 1 : 0) + (headerView != null ? 1 : 0);
      }

      public Object getItem(int position) {
        if (position < blurbList.size()) {
          return blurbList.get(position);
        } else {
          return String.valueOf(position);
        }
      }

      public long getItemId(int position) {
        return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
        if (headerView != null) {
          if (position == 0) {
            return headerView;
          } else {
            position--;
          }
        }

        View view = null;
        if (position < blurbList.size()) {
          Blurb blurb = blurbList.get(position);
          if (blurb.hasColor()) {
            FrameLayout frame = new AdsView(parent.getContext());
            view = LayoutInflater.from(parent.getContext()).inflate(
                drawer.getViewId(), parent, false);
            frame.addView(view);
            view = frame;
          } else {
            if (convertView == null || convertView.getTag() != drawer) {
              view = LayoutInflater.from(parent.getContext()).inflate(
                  drawer.getViewId(), parent, false);
              view.setTag(drawer);
            } else {
              view = convertView;
            }
          }
          if (blurb.hasColor()) {
            view.setBackgroundColor(blurb.getColor());
          }
          drawer.fillViewWithBlurb(blurb, view);
        } else {
          // The "loading..." field at the end.
          if (hasMoreLines == MoreLines.MORE_LAST_TIME_ERROR) {
            LinearLayout errorLayout = new LinearLayout(getContext());
            errorLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            TextView errorView = new TextView(getContext());
            errorView.setText(getResources().getString(R.string.loading_error));
            errorView.setPadding(10, 10, 10, 20);
            errorView.setTextSize(25);
            errorLayout.addView(errorView);
            Button but = new Button(getContext());
            but.setText(R.string.retry);
            but.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                loadMore();
              }
            });
            errorLayout.addView(but);
            view = errorLayout;
          } else {
            TextView textView = new TextView(getContext());
            textView.setText(getResources().getString(R.string.loading_more));
            textView.setPadding(10, 10, 10, 20);
            textView.setTextSize(25);
            view = textView;
          }
        }
        return view;
      }
    };
    scrollListener = new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= blurbList.size() && hasMoreLines != MoreLines.MORE_LAST_TIME_ERROR) {
          loadMore();
        }
      }
    };

    init(context);

  }

  private void init(Context context) {
    ArrayAdapter<String> dummyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
    if (getResources().getString(R.string.loading) != null) {
      dummyAdapter.add(getResources().getString(R.string.loading));
    }
    // Leaving inited false lets the first checkInited attach the adapter.
    inited = false;
    setOnScrollListener(scrollListener);
  }


  public void setSCMEmptyView(View view) {
    ownEmptyView = view;
  }

  public View getHeaderView() {
    return headerView;
  }

  /**
   * Attaches the adapter if needed, refreshes all rows, then shows the empty view only when
   * loading has finished with no blurbs.
   */
  private void blurbListChanged() {
    checkInited();
    adapter.notifyDataSetChanged();
    boolean emptyListToShow = hasMoreLines == MoreLines.NO_MORE && blurbList.size() == 0;
    if (ownEmptyView != null) {
      ownEmptyView.setVisibility(emptyListToShow ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Attaches the adapter once; later calls do nothing.
   */
  private void checkInited() {
    if (!inited) {
      this.setAdapter(adapter);
      inited = true;
    }
  }

  /**
   * Append a new set of blurbs to the list.
   *
   * A null list marks a failed load; an empty 'next' token means that
   * no more blurbs can be loaded.
   * @param newBlurbs the received blurbs, or null on error
   */
  public void addBlurbs(BlurbList newBlurbs) {
    SCMApp.warnWhenNotUIThread();
    checkInited();

    // A non-empty page stores its token and sets MORE, or NO_MORE if the token is empty; an empty
    // page sets NO_MORE; a null list sets the error state. For example, a page of 10 blurbs with
    // next "" appends them and removes the trailing row.
    if (newBlurbs != null && newBlurbs.getListCount() > 0) {
      next = newBlurbs.getNext();
      for (Blurb blurb : newBlurbs.getListList()) {
        // Every blurb that is not a comment is tracked by id with an "ib_" prefix before it is
        // appended.
        if (blurb.getCategory() != DefaultBlurbDrawer.BLURB_TYPE_COMMENT) {
          StatsTracker.getInstance(getContext()).track("ib_" + blurb.getId());
        }
      }
      blurbList.addAll(newBlurbs.getListList());
      if (this.blurbList.size() == 0 || "".equals(next)) {
        setHasMore(MoreLines.NO_MORE);
      } else {
        setHasMore(MoreLines.MORE);
      }
    } else if (newBlurbs != null && newBlurbs.getListCount() == 0) {
      setHasMore(MoreLines.NO_MORE);
    } else {
      setHasMore(MoreLines.MORE_LAST_TIME_ERROR);
    }
    blurbListChanged();
  }

  public int addBlurb(Blurb newBlurb) {
    SCMApp.warnWhenNotUIThread();

    // With a positive maxListSize of 100, the list grows until it holds 150 blurbs, then the 50
    // oldest are removed before the add, leaving 101; after that first trim the size stays between
    // 101 and 150. A maxListSize of zero or less never trims.
    final int kChunkSize = 50;
    if (blurbList.size() >= kChunkSize + maxListSize && maxListSize > 0) {
      for (int i = 0 ; i < kChunkSize ; i++) {
        blurbList.remove(0);
      }
    }
    blurbList.add(newBlurb);
    // If the visible rows end within two of the last blurb, the list follows the new blurb to the
    // bottom; otherwise the user's scroll position is kept. The visible count includes the header
    // and trailing rows.
    if (getFirstVisiblePosition() + getChildCount() >= blurbList.size() - 2) {
      setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    } else {
      setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    }
    blurbListChanged();
    // Returns the new blurb's index for setBlurb; indices returned earlier move down by 50
    // whenever a trim happens.
    return blurbList.size() - 1;
  }

  /**
   * Only sets the state; callers must refresh through blurbListChanged for the rows to change.
   */
  public void setHasMore(MoreLines hasMore) {
    hasMoreLines = hasMore;
  }

  /**
   * Called if there is an incremental load.
   */
  @Override
  public void newBlurbList(BlurbList newBlurbs) {
    // The flag is cleared first so the page that follows can start a new load.
    loadingInProgress = false;
    addBlurbs(newBlurbs);
  }

  public void loadMore() {
    SCMApp.warnWhenNotUIThread();

    // Returns at once while a request is pending, once everything is loaded, or while no loader is
    // set.
    if (loadingInProgress || hasMoreLines == MoreLines.NO_MORE || loader == null) {
      return;
    }
    loadingInProgress = true;
    // Clears an error state so the trailing row shows the loading text while the request runs.
    hasMoreLines = MoreLines.MORE;
    blurbListChanged();
    // The answer comes back through newBlurbList, either during this call or later.
    loader.loadMoreBlurbs(this, next);
  }

  public void reload() {
    SCMApp.warnWhenNotUIThread();

    // Drops every blurb and asks the loader for the first page with an empty token.
    blurbList = new ArrayList<Blurb>();
    loadingInProgress = true;
    hasMoreLines = MoreLines.MORE;
    loader.loadMoreBlurbs(this, "");
    blurbListChanged();
  }

  /**
   * A null header removes the header row; a non-null one becomes row 0 and shifts all blurb
   * positions by one.
   */
  public void setHeaderView(View header) {
    checkInited();
    this.headerView = header;
    adapter.notifyDataSetChanged();
  }

  /**
   * Replaces the whole list; when nothing more remains, the old next token is left unchanged but
   * is unused, because loadMore stops at NO_MORE.
   */
  public void setBlurbs(BlurbList newBlurbs) {
    SCMApp.warnWhenNotUIThread();

    blurbList = new ArrayList<Blurb>();
    blurbList.addAll(newBlurbs.getListList());
    MoreLines more = MoreLines.MORE;
    if (!newBlurbs.hasNext() || newBlurbs.getNext().length() == 0) {
      more = MoreLines.NO_MORE;
    }
    setHasMore(more);
    if (hasMoreLines != MoreLines.NO_MORE) {
      next = newBlurbs.getNext();
    }
    blurbListChanged();
  }

  /**
   * Set a loader to be used when this list reaches the end and more blurbs
   * need to be loaded.
   */
  public void setBlurbLoader(BlurbLoader loader) {
    // Attaches the adapter so the trailing loading row appears as soon as a loader is set.
    checkInited();
    this.loader = loader;
  }

  public void setMaxListSize(int maxSize) {
    this.maxListSize = maxSize;
  }

  /**
   * The position is an index into blurbList, not a list row, so the header offset does not apply.
   */
  public void setBlurb(int position, Blurb newBlurb) {
    SCMApp.warnWhenNotUIThread();

    blurbList.set(position, newBlurb);
    blurbListChanged();
  }

  /**
   * Returns the live list; reload and setBlurbs replace it with a new instance, so a stored
   * reference stops tracking the widget.
   */
  public List<Blurb> getBlurbList() {
    return blurbList;
  }

  /**
   * Rows already on screen keep their old drawing until getView is next called for them.
   */
  public void setBlurbDrawer(BlurbDrawer drawer) {
    this.drawer = drawer;
  }

  public BlurbDrawer getBlurbDrawer() {
    return this.drawer;
  }

  @Override
  public void setOnItemClickListener(final OnItemClickListener listener) {
    // Wraps the caller's listener: the header, the trailing row and HTML blurbs are ignored, and
    // the position passed on is the blurb index without the header offset.
    super.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (headerView != null) {
          if (position == 0) {
            return;
          } else {
            position--;
          }
        }
        if (position >= blurbList.size()) {
          return;
        }
        Blurb blurb = blurbList.get(position);
        if (blurb == null || blurb.getIsHtml()) {
          return;
        }

        Context context = getContext();
        if (blurb.hasUrl() && blurb.getUrl().startsWith("intent://")) {
          String cn = blurb.getUrl().substring("intent://".length());
          try {
            context.startActivity(new Intent(context, Class.forName(cn)));
          } catch (ClassNotFoundException e) {
            return;
          }
        } else if (blurb.hasUrl()
            && !blurb.getUrl().startsWith("irc://")
            && !Video.isVideoBlurb(blurb)) {
            // Any other URL that is neither irc nor a video blurb is opened with a generic view
            // intent; all remaining blurbs go to the caller's listener.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(blurb.getUrl()));
            context.startActivity(intent);
        } else {
          listener.onItemClick(parent, view, position, id);
        }
      }
    });
  }

  @Override
  public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
    // Only blurbs without a URL, or with an irc URL, reach the caller's listener; every other row
    // returns false and leaves the long click unconsumed.
    super.setOnItemLongClickListener(new OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (headerView != null) {
          if (position == 0) {
            return false;
          } else {
            position--;
          }
        }
        if (position >= blurbList.size()) {
          return false;
        }
        Blurb blurb = blurbList.get(position);
        if (blurb == null || blurb.getIsHtml()) {
          return false;
        }

        if (!blurb.hasUrl() || blurb.getUrl().startsWith("irc://")) {
          return listener.onItemLongClick(parent, view, position, id);
        }

        return false;
      }
    });
  }

  /**
   * A positive generation time gives a relative time, joined with the nickname through the
   * author_info format if the trimmed nickname is not blank; with no time, the nickname alone is
   * used; with neither, the result is empty.
   */
  public static String getBlurbAuthorInfo(Resources resources, Blurb blurb) {
    String authorBlurb = "";
    if (blurb.getGenerationTime() > 0) {
      authorBlurb = formatTime(resources, blurb.getGenerationTime());
      if (blurb.hasNickname() && blurb.getNickname().trim().length() > 0) {
        authorBlurb = String.format(resources.getString(R.string.author_info),
            blurb.getNickname(), authorBlurb);
      }
    } else if (blurb.hasNickname()) {
      authorBlurb = blurb.getNickname();
    }
    return authorBlurb;
  }

  /**
   * The argument is a timestamp in epoch seconds, and its age is measured against now. For
   * example, an age of 5400 s gives hours and minutes 1 and 30, 90000 s gives days and hours 1 and
   * 1, 3 days gives days 3, and seven days or more gives the medium date of the timestamp.
   */
  public static String formatTime(Resources resources, int elapsedS) {
    int timeInS = (int)((System.currentTimeMillis() / 1000) - elapsedS);
    String time = null;
    if (timeInS < 60 * 60) {
      time = String.format(resources.getString(R.string.time_minutes), timeInS / 60);
    } else if (timeInS < 60 * 60 * 24) {
      time = String.format(resources.getString(R.string.time_hours_minutes), 
          timeInS / 3600, (timeInS % 3600) / 60);
    } else if (timeInS < 60 * 60 * 24 * 2) {
      time = String.format(resources.getString(R.string.time_days_hours), 
          timeInS / (3600 * 24), (timeInS % (3600 * 24)) / 3600);
    } else if (timeInS < 60 * 60 * 24 * 7) {
      time = String.format(resources.getString(R.string.time_days), 
          timeInS / (3600 * 24));
    } else {
      DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
      time = df.format(new Date(elapsedS * 1000L));
    }
    return time;
  }

  /**
   * An empty FrameLayout subclass that wraps rows for colored blurbs.
   */
  private static class AdsView extends FrameLayout {

    public AdsView(Context context) {
      super(context);
    }
  }

}
