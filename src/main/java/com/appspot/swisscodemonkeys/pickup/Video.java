package com.appspot.swisscodemonkeys.pickup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cmn.JsonRpc;
import cmn.SCMApp;

import com.appspot.swisscodemonkeys.client.Ratings.Blurb;
import com.appspot.swisscodemonkeys.client.RatingsService;
import com.appspot.swisscodemonkeys.image.ImageDownloader;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared collection of functions to deal with Youtube links / videos.
 * 
 */
public class Video {
  protected static final String VIDEO_CATEGORY = "video";
  private static final String VIDEO_DETAILS_GDATA_URL =
      System.getProperty("gdata.youtube.com", "http://gdata.youtube.com") + "/feeds/api/videos/%s?v=2&alt=jsonc";
  private static final String[] YOUTUBE_WATCH_URL = new String[] {
      "http://www.youtube.com/watch?", "http://youtube.com/watch?",
      "http://m.youtube.com/watch?"
  };  
  
  /**
   * Creates a new video entry dialog.
   * 
   * @param activity The activity creating the dialog.
   * @param title The title of the video (read-only, from gdata).
   * @param thumbnailUrl The URL of an image to display.
   * @param videoId The Youtube Video ID
   * @param parentBlurb The parent passed on when the message is added.
   */
  public static Dialog createNewVideoDialog(final Activity activity,
      final String title, final String thumbnailUrl, String videoId, String parentBlurb, final RatingsService service) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
    LayoutInflater layoutInflater = activity.getLayoutInflater();
    View dialogView =
        layoutInflater.inflate(R.layout.new_video, null);
    final EditText ccText = (EditText) dialogView.findViewById(R.id.editText);
    final ImageView thumbnail = (ImageView) dialogView.findViewById(R.id.thumbnail);
    final TextView titleTextView = (TextView) dialogView.findViewById(R.id.title); 

    // Download and display the image
    ImageDownloader.downloadImage(thumbnail, thumbnailUrl);

    titleTextView.setText(title);
    // The title is captured here because the send listener uses it later to build the message.
    final String blurbTitle = title;

    final String finalVideoId = videoId;
    final String finalParentBlurb = parentBlurb;
    // Ok button listener will send the blurb
    OnClickListener okListener = new OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String cc = ccText.getText().toString();
        // The gdata title is prepended on its own line. Only the user's caption goes through
        // Pickup.sanitizeText.
        final String message = blurbTitle + "\n" + Pickup.sanitizeText(cc);

        AsyncTask<Void, Void, Blurb> task = new AsyncTask<Void, Void, Blurb>() {
          @Override
          protected Blurb doInBackground(Void... params) {
            // The video is attached as a "yt:"-prefixed id. The youtube url is not attached.
            return service.addMessage(message, finalParentBlurb, "yt:" + finalVideoId);
          }
          
          @Override
          protected void onPostExecute(Blurb result) {
            // This dismisses the progress dialog that onPreExecute showed, before either
            // outcome is reported.
            activity.dismissDialog(PickupActivity.PROGRESS_DIALOG);
            if (result != null) {
              // Pickup was successfully added. Display a toast.
              String blurbThanks = activity.getString(Defaults.getInstance().getMessageAfterBlurbWasAdded());
              String message = result.getContents();
              // When the server returns empty contents, the default thank-you text is shown
              // instead.
              if (message.length() == 0) {
                message = blurbThanks;
              }
              Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
              // The caption is cleared only on success, so after a failure the user can retry with
              // the same text.
              ccText.setText("");
              if (result.hasLastBlurb()) {
                BlurbDetailsActivity.startDetailsActivity(activity, result.getLastBlurb());
              }
            }else {
              // A null result from addMessage is reported as not being connected.
              Toast.makeText(activity, activity.getString(R.string.error_not_connected), Toast.LENGTH_SHORT).show();
            }
          }
          
          @Override
          protected void onPreExecute() {
            activity.showDialog(PickupActivity.PROGRESS_DIALOG);
          }
        };
        task.execute();
      }
    };
    
    Dialog dialog = dialogBuilder.setTitle(activity.getString(Defaults.getInstance().getAddButtonTitle()))
        .setView(dialogView)
        .setNegativeButton(activity.getString(R.string.cancel), null)
        .setPositiveButton(activity.getString(R.string.ok), okListener)
        .setIcon(android.R.drawable.ic_menu_add).create();
    
   

    return dialog;
  }

  
  /**
   * Strips a Youtube watch url prefix from the given url.
   * @param url The url to check
   * @return The url w/o the Youtube part, or null.
   */
  private static String getWatchParams(String url) {
    // Only the exact http prefixes listed are recognised. https urls and other hosts return null.
    for (String youtubeUrl : YOUTUBE_WATCH_URL) {
      if (url.startsWith(youtubeUrl)) {
        return url.substring(youtubeUrl.length());
      }
    }
    return null;
  }

  
  /**
   * Video sharing intent handlers, handles the video url.
   */
  public static void handleSendIntent(final SCMApp activity, final String url, final RatingsService service) {
    String videoId = parseYoutubeId(url);
    if (videoId == null) {
      // The url is cut to at most 200 characters before it is sent as the analytics label.
      String shortUrl = url.length() > 200 ? url.substring(0, 200) : url;

      GoogleAnalyticsTracker.getInstance().trackEvent(VIDEO_CATEGORY, "no_link", shortUrl, 0);      
      activity.toast(R.string.no_video_url_found);
      activity.finish();
      return;
    }
    
    final String finalVideoId = videoId;
    
    // PROGRESS_DIALOG is shown here. The background task dismisses it in onPostExecute,
    // whether or not the fetch succeeded.
    activity.showDialog(PickupActivity.PROGRESS_DIALOG);
    
    AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
      @Override
      protected JSONObject doInBackground(Void... params) {
        // IO and JSON failures are logged and turned into a null result. onPostExecute treats null
        // as the "gdata_failed" case.
        try {
          return Video.requestVideoDetails(finalVideoId);
        } catch (IOException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return null;
      }
      
      @Override
      protected void onPostExecute(JSONObject result) {
        activity.dismissDialog(PickupActivity.PROGRESS_DIALOG);
        // On a null result, including a 204 reply, the user sees a toast and the activity
        // finishes.
        if (result == null) {
          GoogleAnalyticsTracker.getInstance().trackEvent(VIDEO_CATEGORY, "gdata_failed", finalVideoId, 0);
          
          activity.toast(R.string.error_fetching_video_data);
          activity.finish();
          return;
        }
        try {
          Log.w("", result.toString(1));
          String recordingTitle = result.getJSONObject("data").getString("title");
          String thumbnail = result.getJSONObject("data").getJSONObject(
              "thumbnail").getString("sqDefault");
          
          // VIDEO_CATEGORY is passed as the parent blurb. A shared video therefore becomes a
          // message whose parent is "video".
          createNewVideoDialog(activity, recordingTitle, thumbnail, finalVideoId, VIDEO_CATEGORY, service).show();
          
          GoogleAnalyticsTracker.getInstance().trackEvent(VIDEO_CATEGORY, "add_dialog", finalVideoId, 0);
          
        } catch (JSONException e) {
          e.printStackTrace();
          activity.toast(R.string.error_fetching_video_data);
          activity.finish();
        }
      }      
    };
    task.execute();
  }

  /**
   * Returns true if the blurb is a video recording.
   */
  public static boolean isVideoBlurb(Blurb blurb) {
    // A blurb counts as a video only when its url starts with one of the recognised youtube watch
    // prefixes.
    if (!blurb.hasUrl()) {
      return false;
    }
    return Video.getWatchParams(blurb.getUrl()) != null;
  }

  /**
   * Returns the youtube ID of the given URL.
   * @param url The url to parse
   * @return The video ID
   */
  public static String parseYoutubeId(String url) {
    String queryString = Video.getWatchParams(url);
    if (queryString == null) {
      return null;
    }
    
    String videoId = null;
    // Parse the video id
    String[] queryParts = queryString.split("&");
    for (String queryPart : queryParts) {
      if (queryPart.startsWith("v=")) {
        videoId = queryPart.substring(2);
      }      
    }
    return videoId;
  }

  /**
   * The youtube video info. This method must be called in a background
   * thread.
   */
  static public JSONObject requestVideoDetails(String videoId)
      throws IOException, JSONException {
    return requestYoutubeData(String.format(VIDEO_DETAILS_GDATA_URL, videoId));
  }

  /**
   * Requests JSON data from the Youtube GDATA url. This method must be called
   * in a background thread.  
   */
  static public JSONObject requestYoutubeData(String gdataUrl)
      throws IOException, JSONException {
    DefaultHttpClient httpClient = JsonRpc.getClient();
    HttpGet httpGet = new HttpGet(gdataUrl);
    HttpResponse response;
    try {
      response = httpClient.execute(httpGet);
    } catch (IOException e) {
      // The request is aborted before rethrowing. At this point no response exists for the finally
      // block below to release.
      httpGet.abort();
      throw e;
    }
    try {
      // Only a 200 reply is parsed. A 204 falls through and the method returns null. Any other
      // status throws an IOException with the code in its message.
      if (response.getStatusLine().getStatusCode() == 200) {
        InputStream is = response.getEntity().getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[128];
        int numRead = 0;
        while ((numRead = is.read(b)) != -1) {
          out.write(b, 0, numRead);
        }
        // The body is gathered in 128-byte chunks, then decoded as UTF-8 in one step. This keeps a
        // multi-byte character from being split across chunks.
        return new JSONObject(out.toString("UTF-8"));
      } else if (response.getStatusLine().getStatusCode() != 204) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getEntity().writeTo(out);
        throw new IOException("bad response " + response.getStatusLine().getStatusCode());
      }
    } finally {
      
      try {
        // This runs on every exit path: after a parsed 200, after a 204, and after the bad-status
        // throw. If releasing the response fails, the request is aborted and that IOException
        // replaces whatever was being returned or thrown.
        JsonRpc.finishResponse(response);
      } catch (IOException e) {
        httpGet.abort();
        throw e;
      }
    }
    return null;
  }
  
  /**
   * A dialog that informs the user about different ways to add videos to the recordings.
   *
   */
  public static Dialog showAddVideoMenuDialog(final Context context) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    Dialog dialog = dialogBuilder.setTitle(context.getString(Defaults.getInstance().getAddButtonTitle()))
        .setMessage(R.string.video_goto_youtube_message)
        .setNegativeButton(context.getString(R.string.cancel), null)
        .setPositiveButton(context.getString(R.string.video_goto_youtube_button), new OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Video.startApp(context, "com.google.android.youtube");
          }
        })
        .setIcon(android.R.drawable.ic_menu_add).create();
    return dialog;
  }
  
  /**
   * Launches the app with the given package name.
   * @param context A context
   * @param packageName the app to start, eg com.google.android.youtube
   */
  private static void startApp(Context context, String packageName) {
    Intent intent = null;
    try {
      // Any exception from the lookup is swallowed, so it ends up in the same "not executable"
      // path as a missing app.
      intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    } catch (Exception e) {
    }
    if(intent == null)
    {
      Toast.makeText(context, "This app is not executable.", Toast.LENGTH_LONG).show();
      return;
    }
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(context, "This app unfortunately cannot be launched.", Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Starts the youtube app with the given youtube url.
   */
  public static void startYoutube(Context context, Blurb blurb) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // If the url has no '?', indexOf returns -1. The whole url is then split and scanned for a
    // "v=" parameter. When none is found, the url itself is opened with ACTION_VIEW.
    int questionMarkIndex = blurb.getUrl().indexOf("?");
    String[] params = blurb.getUrl().substring(questionMarkIndex + 1).split("&");
    String videoId = null;
    for (String param : params) {
      if (param.startsWith("v=")) {
        videoId = param.substring(2);
      }
    }
    if (videoId != null) {
      // The vnd.youtube scheme with the bare id is used when an id can be found.
      intent.setData(Uri.parse("vnd.youtube:" + videoId));
    } else {
      intent.setData(Uri.parse(blurb.getUrl()));
    }
    context.startActivity(intent);
  }  
}
