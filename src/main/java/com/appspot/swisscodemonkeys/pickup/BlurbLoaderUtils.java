package com.appspot.swisscodemonkeys.pickup;

import android.os.Handler;

import com.appspot.swisscodemonkeys.client.Ratings.BlurbList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class BlurbLoaderUtils {
  /**
   * Interface for things that can consume blurb lists. A null list
   * signals that loading failed.
   */
  public interface BlurbReceiver {
    public void newBlurbList(BlurbList blurbs);
  }
  
  /**
   * Simple interface for the case that networking has to happen
   * in a separate thread.
   */
  public interface BlurbLoader {
    /**
     * Asynchronously load more blurbs.
     * @param receiver Called with the new blurbs.
     * @param next Token of the previous list, empty for the first load.
     */
    void loadMoreBlurbs(BlurbReceiver receiver, String next);
  }
  
  /**
   * Helper class that runs the delegate loader in a separate thread and
   * hands the result to the receiver through a Handler created on the
   * thread that constructed this loader.
   */
  static public class ThreadBlurbLoader implements BlurbLoader {
    final BlurbLoader delegate;
    final Handler handler;
  
    /**
     * The Handler binds to the constructing thread's Looper, so the loader must be built on the UI
     * thread for results to arrive there.
     */
    public ThreadBlurbLoader(BlurbLoader delegate) {
      this.handler = new Handler();
      this.delegate = delegate;
    }

    @Override
    public void loadMoreBlurbs(final BlurbReceiver receiver, final String next) {
      // Every call starts its own thread.
      new Thread() {
        public void run() {
          // Each result is wrapped in a list because ArrayBlockingQueue rejects null, and null is
          // how a failed load is reported. The delegate may call back on this thread or on
          // another.
          final ArrayBlockingQueue<List<BlurbList>> result
              = new ArrayBlockingQueue<List<BlurbList>>(1);
          delegate.loadMoreBlurbs(new BlurbReceiver() {
            @Override public void newBlurbList(BlurbList blurbs) {
              List<BlurbList> list = new ArrayList<BlurbList>();
              list.add(blurbs);
              result.add(list);
            }
          }, next);
          try {
            // Blocks until the delegate reports; a delegate that never calls back leaves this
            // thread waiting.
            final List<BlurbList> blurbs = result.take();
            handler.post(new Runnable() {
              @Override public void run() {
                receiver.newBlurbList(blurbs.get(0));
              }
            });
          } catch (InterruptedException e) {
            // An interrupted wait is delivered as a failed load.
            handler.post(new Runnable() {
              @Override public void run() {
                receiver.newBlurbList(null);
              }
            });
          }
        }
      }.start();
    }
    
  }
}
