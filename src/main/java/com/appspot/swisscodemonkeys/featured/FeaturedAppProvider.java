/*
 * Fetches a list of promoted apps from a JSON-RPC server, chooses which ones to show, downloads
 * their icons and builds Android views for them. getNewView runs the pipeline:
 * retrieveFeaturedApps parses the server answer, selectFeaturedApp fills the display slots,
 * fetchIcons fills icons unless the format is "web", and the returned ViewResult builds a
 * thumbnail strip, a web view or a single-app row. The static methods keep click, install and
 * uninstall events in the private "promoted_apps" preferences file: saveEvent and
 * reportPackageChange write to it and reportEvents sends and prunes it. Colors from
 * setPreferredColors are read only when a view is built.
 */
package com.appspot.swisscodemonkeys.featured;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import cmn.AdConfig;
import cmn.AppProperties;
import cmn.JsonRpc;
import cmn.SCMApp;

import com.appspot.swisscodemonkeys.apps.model.AppDatabaseItem;
import com.appspot.swisscodemonkeys.apps.model.AppItemParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vw.SCMView;
import vw.ViewProvider;

/**
 * This class fetches promoted Android apps from the server and creates views for them.
 */
public class FeaturedAppProvider extends ViewProvider {
  /**
   * Parsed result of one fetch; selected stays null until selectFeaturedApp runs, and format may
   * be rewritten to "default" there.
   */
  public static class FeaturedAppResponse {
    final List<FeaturedApp> apps = new ArrayList<FeaturedApp>();
    /**
     * Has four slots for the thumbs format and one otherwise.
     */
    FeaturedApp[] selected;
    String format;
    String selectParams;
    String extraUrlParameters;
  }
  
  /**
   * App entry plus per-ad data; icon is filled by fetchIcons and installed by selectFeaturedApp,
   * and both stay unset until then.
   */
  public static class FeaturedApp extends AppDatabaseItem {
    String clickUrl;
    Drawable icon;
    boolean installed;
    String clickParams;
    String installParams;
    String webUrl;
  }

  /**
   * The default host can be replaced through a JVM system property with the same key.
   */
  static final String SERVER =
      System.getProperty("p.appbrain.com", "https://p.appbrain.com");
  /**
   * Keys in this preferences file are an event type followed by a package name, as the "click" +
   * pkg lookups show.
   */
  static final String PREF_NAME = "promoted_apps";
  private static final String PROVIDER_NAME = "App";
  private static final String AD_FORMAT_THUMBS = "thumbs";
  private static final String AD_FORMAT_WEB = "web";

  public static final String FETCH_ICONS = "fetch_icons";

  public static final String JSON_PACKAGE_NAME = "pkg";
  public static final String JSON_APPS = "apps";
  public static final String JSON_ICONS = "icons";
  private static final String JSON_AD_FORMAT = "format";
  private static final String JSON_INSTALL_PARAMS = "installParams",
      JSON_CLICK_URL = "clickUrl", JSON_CLICK_PARAMS = "clickParams",
      JSON_SELECT_PARAMS = "selectParams", JSON_WEB_URL = "webUrl";

  /**
   * Alpha 0 makes the gradient's top fully transparent, so the flat background color shows through
   * there.
   */
  private static final int GRADIENT_TOP_ALPHA = 0x00;
  private static final int GRADIENT_BACKGROUND_COLOR = 0xFFFFFFFF;
  /**
   * Fraction of the view height covered by the gradient; the rest is solid end color.
   */
  private static final double GRADIENT_STOP = 0.7;

  /**
   * Shared by every instance and used only for icon downloads.
   */
  private static JsonRpc iconJsonRpc = new JsonRpc(SERVER,
      "/api/apps?action=", "AppBrain");

  /**
   * Can be called repeatedly; the factory is added under "App" only the first time.
   */
  public static void register() {
    if (!ViewProvider.isFactoryRegistered(PROVIDER_NAME)) {
      ViewProvider.addFactory(PROVIDER_NAME, new ViewProviderFactory() {
        @Override
        public ViewProvider create(Context context) {
          return new FeaturedAppProvider(context);
        }
      });
    }
  }

  /**
   * Defaults used until setPreferredColors replaces them.
   */
  private int foreground = 0xFF555555;
  private int background = 0xFF66FF66;

  public FeaturedAppProvider(Context context) {
    super(context);
    SCMApp.warnWhenNotUIThread();
  }

  /**
   * Opens clickUrl with a VIEW intent, then records the click; callers attach it only when
   * clickUrl is non-null.
   */
  private View.OnClickListener createClickListener(
      final FeaturedAppResponse response, final FeaturedApp app) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(app.clickUrl));
        context.startActivity(intent);
        trackClick(app);
      }      
    };
  }

  /**
   * Single-app row built from selected[0]: a 48dp icon, a title and snippet column that takes the
   * remaining width through weight 1, and a price and rating column.
   */
  private View createFeaturedAppView(final FeaturedAppResponse response) {
    LinearLayout v = new LinearLayout(context) {
      @Override
      protected void onSizeChanged(
          int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The background bitmap is redrawn for each new size because the gradient is painted for
        // exact pixel bounds; zero sizes are skipped since a bitmap cannot have zero width or
        // height.
        if (w != 0 && h != 0) {
          Rect bounds = new Rect(0, 0, w, h);
          setBackgroundDrawable(
              generateBackgroundDrawable(
                  bounds, background, GRADIENT_BACKGROUND_COLOR));          
        }
      }
    };
    
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    final float density = metrics.density;
    
    // Dp values are scaled to pixels and truncated, e.g. 2dp at density 1.5 gives 3px.
    v.setPadding((int) (2 * density), (int) (2 * density), (int) (2 * density), 0);
    v.setOrientation(LinearLayout.HORIZONTAL);

    final FeaturedApp app = response.selected[0];

    ImageView appIcon = new ImageView(context);
    if (app.icon != null) {
      appIcon.setImageDrawable(app.icon);
    } else {
      appIcon.setImageResource(android.R.drawable.btn_star_big_on);
    }
    
    final int paddingSizeDp = 6;
    // At density 2.0, 6dp becomes 12px of padding on each side of the icon.
    final int padding = (int) (paddingSizeDp * density);
    appIcon.setPadding(padding, padding, padding, padding);
    LayoutParams params =
        new LinearLayout.LayoutParams((int) (48 * density),
            (int) (48 * density));
    v.addView(appIcon, params);

    LinearLayout v2 = new LinearLayout(context);
    v2.setOrientation(LinearLayout.VERTICAL);
    // The same params object, with weight 1, is reused below for both text lines.
    params = new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    params.weight = 1;
    v.addView(v2, params);

    TextView appName = new TextView(context);
    // Wrapping in a b tag makes Html.fromHtml render the title bold.
    appName.setText(Html.fromHtml("<b>" + app.getTitle() + "</b>"));
    appName.setTextSize(15);
    appName.setLines(1);
    appName.setTextColor(foreground);
    TextView appPublisher = new TextView(context);
    appPublisher.setTextSize(13);
    appPublisher.setLines(1);
    appPublisher.setText(app.getSnippet());
    appPublisher.setTextColor(foreground);

    v2.addView(appName, params);
    v2.addView(appPublisher, params);

    // v2 is reused for a second column that holds the price and an optional rating.
    v2 = new LinearLayout(context);
    v2.setOrientation(LinearLayout.VERTICAL);
    params = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    TextView price = new TextView(context);
    price.setLines(1);
    price.setText(
        Html.fromHtml("<b>"
            + FeaturedAppUtil.formatCurrency(app.getPrice()) + "</b>"));
    price.setTextSize(12);
    price.setTextColor(foreground);
    LayoutParams params2 = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params2.gravity = Gravity.RIGHT;
    v2.addView(price, params2);
    v.addView(v2, params);

    v2.setPadding(padding, padding, padding, padding);

    // A negative rating means none is known, so the rating bar is left out.
    if (app.getRating() >= 0) {
      RatingBar rating = new RatingBar(context, null,
          android.R.attr.ratingBarStyleSmall);
      rating.setMax(5);
      rating.setStepSize(0.5f);
      rating.setRating((float) app.getRating());
      v2.addView(rating, params2);
    }

    // The whole row becomes clickable only when the server sent a click URL.
    if (app.clickUrl != null) {
      v.setOnClickListener(createClickListener(response, app));
    }
    
    return v;
  }
  
  /**
   * Strip with one column per selected app, a 36dp icon over a one-line title; every column has
   * weight 1, so the columns share the width equally.
   */
  private View createThumbnailsView(final FeaturedAppResponse response) {
    LinearLayout v = new LinearLayout(context) {
      @Override
      protected void onSizeChanged(
          int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
          Rect bounds = new Rect(0, 0, w, h);
          setBackgroundDrawable(
              generateBackgroundDrawable(
                  bounds, background, GRADIENT_BACKGROUND_COLOR));          
        }
      }
    };
    
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    final float density = metrics.density;
    
    v.setPadding(
        (int) (2 * density), (int) (2 * density), (int) (2 * density), 0);
    v.setOrientation(LinearLayout.HORIZONTAL);
    
    // Relies on every slot being filled; selectFeaturedApp keeps four slots only when all four got
    // an app.
    for (int i = 0; i < response.selected.length; ++i) {
      FeaturedApp app = response.selected[i];
      LinearLayout v2 = new LinearLayout(context);
      v2.setOrientation(LinearLayout.VERTICAL);
      
      TextView text = new TextView(context);
      text.setText(app.getTitle());
  
      ImageView appIcon = new ImageView(context);
      if (app.icon != null) {
        appIcon.setImageDrawable(app.icon);
      } else {
        appIcon.setImageResource(android.R.drawable.btn_star_big_on);
      }
      
      LayoutParams params = new LinearLayout.LayoutParams(
          (int) (36 * density), (int) (36 * density));
      text.setGravity(Gravity.CENTER);
      v2.addView(appIcon, params);
      v2.addView(text, new LinearLayout.LayoutParams(
          LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
  
      if (app.clickUrl != null) {
        View.OnClickListener listener =
            createClickListener(response, app);
        // Icon and title share one listener, so either one opens the same app.
        text.setOnClickListener(listener);
        appIcon.setOnClickListener(listener);
      }
      
      text.setTextSize(12);
      text.setMaxLines(1);
      text.setTextColor(foreground);
      params = new LinearLayout.LayoutParams(
          LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
      v2.setGravity(Gravity.CENTER);
      params.weight = 1.0f;
      v.addView(v2, params);
    }
    return v;
  }

  /**
   * Fade out the bottom part of the original background image.
   */
  private static void drawBackground(Canvas canvas, Rect bounds,
      int backgroundColor, int endColor) {
    // The whole rectangle is first filled with backgroundColor; the gradient and the solid band
    // are painted over it.
    Paint backgroundPaint = new Paint();
    backgroundPaint.setColor(backgroundColor);
    backgroundPaint.setAntiAlias(true);
    canvas.drawRect(bounds, backgroundPaint);
    // The start color is endColor with alpha 0, so the view fades from the background color at the
    // top into endColor.
    int[] colors = {
        Color.argb(GRADIENT_TOP_ALPHA,
            Color.red(endColor),
            Color.green(endColor),
            Color.blue(endColor)),
        endColor};
    GradientDrawable gradientDrawable = new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, colors);
    // For a 100px high view, gradientHeight is 70, so the gradient covers rows 0 to 70 and solid
    // endColor covers rows 70 to 100.
    int gradientHeight = (int) (bounds.height() * GRADIENT_STOP);
    int y = gradientHeight + bounds.top;

    // Above the gradient stop the background color fades into the end color;
    // below it the end color is drawn solid.
    gradientDrawable.setBounds(bounds.left, bounds.top,
        bounds.right, y);
    gradientDrawable.draw(canvas);
    Rect bg = new Rect(bounds.left, y, bounds.right, bounds.bottom);
    Paint bgPaint = new Paint();
    bgPaint.setColor(endColor);
    canvas.drawRect(bg, bgPaint);
  }

  /**
   * Posts the asset ids as {"icons":[...]} and reads a binary reply: an int count, then for each
   * icon a modified-UTF asset id, an int length and that many bytes. Icons are matched back by
   * asset id; if two apps share an id, the map keeps only the later one. A non-200 status throws
   * IOException, and the response is always finished.
   */
  private void fetchIcons(FeaturedApp[] apps) throws JSONException, IOException {
    JSONObject object = new JSONObject();
    JSONArray icons = new JSONArray();
    int i = 0;
    Map<String, FeaturedApp> assetsToFetch = new HashMap<String, FeaturedApp>();
    for (int j = 0; j < apps.length; j++) {
      String assetId = apps[j].getAssetId();
      icons.put(i++, assetId);
      assetsToFetch.put(assetId, apps[j]);
    }
    object.put(JSON_ICONS, icons);
    HttpResponse response =
        iconJsonRpc.postData("fetch_icons", object.toString());
    try {
      if (response.getStatusLine().getStatusCode() == 200) {
        DataInputStream stream =
            new DataInputStream(response.getEntity().getContent());
        int numIcons = stream.readInt();
        for (int ii = 0; ii < numIcons; ++ii) {
          String assetId = stream.readUTF();
          // The bytes are read before the lookup so the stream stays aligned even when an id was
          // not requested.
          byte[] buffer = readBytes(stream, stream.readInt());
          FeaturedApp app = assetsToFetch.get(assetId);
          if (app == null) {
            Log.w("", "icon " + assetId + " received but not requested");
          } else {
            app.icon = new BitmapDrawable(
                BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
          }
        }
      } else {
        throw new IOException("icon fetch failed");
      }
    } finally {
      JsonRpc.finishResponse(response);
    }
  }

  /**
   * Reads exactly length bytes in chunks of up to 8192, because read may return fewer bytes than
   * asked. A stream that ends early throws EOFException, and a length of 0 gives an empty array.
   * With length 20000 and full reads, the chunks are 8192, 8192 and 3616.
   */
  private static byte[] readBytes(DataInputStream stream, int length)
      throws IOException {
    if (length < 0) {
      throw new IOException("invalid icon size");
    }
    byte[] chunk = new byte[8192];
    ByteArrayOutputStream out =
        new ByteArrayOutputStream(Math.min(length, chunk.length));
    int remaining = length;
    while (remaining > 0) {
      int n = stream.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  private Drawable generateBackgroundDrawable(
      Rect bounds, int backgroundColor, int endColor) {
    // The callers pass bounds anchored at 0,0, so the rectangle drawn by drawBackground fills the
    // bitmap exactly.
    Bitmap bmp =
        Bitmap.createBitmap(bounds.width(), bounds.height(),
            Config.ARGB_8888);
    drawBackground(new Canvas(bmp), bounds, backgroundColor, endColor);
    return new BitmapDrawable(bmp);
  }

  public static void reportAppInstall(Context context, String pkg) {
    // Installs and uninstalls share one path that differs only in the flag.
    reportPackageChange(context, pkg, true);
  }

  public static void reportAppUninstall(Context context, String pkg) {
    reportPackageChange(context, pkg, false);
  }

  /**
   * Tries to report all stored events to the server. Returns false in case of
   * an error. After one error, no more events are sent.
   */
  static boolean reportEvents(Context context, String marker) {
    // Set on the first IOException; the method returns its negation.
    boolean error = false;
    SharedPreferences prefs =
        context.getSharedPreferences(FeaturedAppProvider.PREF_NAME, Context.MODE_PRIVATE);
    // Iterates over a snapshot of all entries, and every change goes through one editor committed
    // at the end, so removals do not disturb the loop.
    Map<String, ?> all = prefs.getAll();
    SharedPreferences.Editor editor = prefs.edit();
    for (String key : all.keySet()) {
      String val = prefs.getString(key, null);
      if (val != null) {
        try {
          JSONObject json = new JSONObject(val);
          // discard events older than 36 hours
          boolean discard =
              System.currentTimeMillis() > json.getLong("t") + 36L * 3600 * 1000;
          // A sent click stays stored so reportPackageChange can still find its timestamp and
          // install params; it is removed only once the 36 hours have passed.
          if (json.getBoolean("sent")) {
            // no need for installs itself.
            if (discard) {
              editor.remove(key);
            }
            continue;
          }
          String type = json.getString("type");
          String params;
          // Click events send their "clkp" params; every other type sends "instp".
          if (type.equals("click")) {
            params = json.getString("clkp");
          } else {
            params = json.getString("instp");
          }
          try {
            // The parts are joined with no separators added, so marker and params must carry their
            // own leading "&".
            String res =
                FeaturedAppUtil.jsonRpc.requestData("?action=" + type
                    + marker + params, null);
            // Any answer other than "OK" leaves the entry unchanged for a later pass and does not
            // count as an error.
            if ("OK".equals(res)) {
              // An unexpired click is kept and marked sent; installs, uninstalls and expired
              // clicks are deleted.
              if (type.equals("click") && !discard) {
                json.put("sent", true);
                editor.putString(key, json.toString());
              } else {
                editor.remove(key);
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
            error = true;
            break;
          }
        } catch (JSONException e) {
          // Just delete it in case of error.
          e.printStackTrace();
          editor.remove(key);
        }
      }
    }
    // One commit for all removals and updates.
    editor.commit();
    return !error;
  }

  /**
   * Moves the stored click record through status 0 (clicked), 1 (installed) and 2 (uninstalled),
   * and sends one event per allowed step. For example, click, then install, then uninstall sends
   * install and then uninstall; any later broadcast is ignored, as is an uninstall at 0 or an
   * install at 1.
   */
  private static void reportPackageChange(
      Context context, String pkg, boolean isInstall) {
    SharedPreferences prefs =
        context.getSharedPreferences(FeaturedAppProvider.PREF_NAME, Context.MODE_PRIVATE);
    try {
      String jsonStr = prefs.getString("click" + pkg, null);
      if (jsonStr == null) {
        // Not an app that has been promoted by us.
        return;
      }
      JSONObject json = new JSONObject(jsonStr);
      // A record without a status counts as 0.
      int status = json.optInt("status", 0);
      int newStatus = status + 1;
      if (status == 2) {
        // Don't save more than two reports.
        return;
      }
      if (status == 0 && !isInstall) {
        // uninstall before install?
        return;
      }
      if (status == 1 && isInstall) {
        // double install?
        return;
      }
      json.put("status", newStatus);
      // Set the new status as the package status. Any further status does not
      // have to be stored.
      prefs.edit().putString("click" + pkg, json.toString()).commit();
      long clickTime = json.getLong("t");
      // Example: a click at 1,000,000 ms reported at 1,060,000 ms gives "&time=1000&delta=60",
      // followed by the stored install params.
      String suffix =
          "&time=" + clickTime / 1000 + "&delta="
              + (System.currentTimeMillis() - clickTime) / 1000
              + json.getString("instp");
      String type = isInstall ? "install" : "uninstall";
      String msg = FeaturedAppUtil.createAppEvent(context, pkg, type, suffix, "");
      // Delivery happens in SendService, keyed by type plus package, e.g. "install" + pkg.
      Intent intent = new Intent(context, SendService.class);
      intent.putExtra("event", msg);
      intent.putExtra("key", type + pkg);
      context.startService(intent);
    } catch (ClassCastException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Makes one fetch request carrying the device URL parameters. Missing "format" or "apps" keys
   * throw JSONException, which makes getNewView return null.
   */
  private FeaturedAppResponse retrieveFeaturedApps(Context context)
      throws IOException, JSONException {
    FeaturedAppResponse data = new FeaturedAppResponse();
    data.extraUrlParameters = FeaturedAppUtil.createUrlParameters(context);
    JSONObject jsonObject = FeaturedAppUtil.jsonRpc.requestJson(
        "?action=fetch" + data.extraUrlParameters, null);
    
    // Handle ad configuration from JSON.
    String scmpconf = jsonObject.optString("scmpconf", null);
    String scmset = jsonObject.optString("scmset", null);
    // Each config key is stored only if present, and the default preferences are written only when
    // at least one key arrived.
    if (scmpconf != null || scmset != null) {
      Editor editor = 
          PreferenceManager.getDefaultSharedPreferences(context).edit();
      if (scmpconf != null) {
        editor.putString("scmpconf", scmpconf);
      }
      if (scmset != null) {
        editor.putString("scmset", scmset);
      }
      editor.commit();
      AdConfig.touchConfig();
    }
    
    data.format = jsonObject.getString(JSON_AD_FORMAT);
    // A missing selectParams becomes an empty string, while the per-app optional fields below
    // become null.
    data.selectParams = jsonObject.optString(JSON_SELECT_PARAMS, "");
    JSONArray apps = jsonObject.getJSONArray(JSON_APPS);
    for (int i = 0; i < apps.length(); i++) {
      JSONObject app = apps.getJSONObject(i);
      FeaturedApp item = new FeaturedApp();
      AppItemParser.convertFromJson(item, app.getString(JSON_PACKAGE_NAME), app);
      item.clickUrl = app.optString(JSON_CLICK_URL, null);
      item.clickParams = app.optString(JSON_CLICK_PARAMS, null);
      item.installParams = app.optString(JSON_INSTALL_PARAMS, null);
      item.webUrl = app.optString(JSON_WEB_URL, null);
      data.apps.add(item);
    }
    return data;
  }

  /**
   * Saves an event to the shared preferences. If the corresponding key already
   * exists, nothing changes. This means that the first saved event wins over
   * later ones.
   */
  static void saveEvent(Context context, String key, String json) {
    SharedPreferences prefs =
        context.getSharedPreferences(FeaturedAppProvider.PREF_NAME,
            Context.MODE_PRIVATE);
    String val = prefs.getString(key, null);
    if (val == null) {
      Editor edit = prefs.edit();
      edit.putString(key, json);
      edit.commit();
    }
  }

  /**
   * Fills the slots in server order with apps that are not installed, while still computing the
   * installed flag for every app.
   */
  private void selectFeaturedApp(FeaturedAppResponse data) {
    data.selected =
        new FeaturedApp[AD_FORMAT_THUMBS.equals(data.format) ? 4 : 1];
    int j = 0;
    for (int i = 0; i < data.apps.size(); ++i) {
      FeaturedApp app = data.apps.get(i);
      app.installed =
          FeaturedAppUtil.isPackageInstalled(context, app.getPackageName());
      if (j < data.selected.length && data.selected[j] == null
          && !app.installed) {
        data.selected[j++] = app;
      }
    }

    if (j < data.selected.length) {
      // This will be taken if there are fewer not-installed apps than slots,
      // or if all of the received apps are installed.
      if (data.selected.length > 1) {
        // Not enough apps for all slots. So we only show one app.
        data.format = "default";
        // Example: thumbs format, 6 apps, 2 not installed: j stops at 2, so the format becomes
        // "default" and only the first of them is kept.
        data.selected = new FeaturedApp[] {data.selected[0]};
      }
      if (data.selected[0] == null) {
        // All of the received apps are installed.
        data.selected[0] = data.apps.get(0);
      }
    }
  }

  private void trackClick(FeaturedApp app) {
    FeaturedAppUtil.trackClick(context, app);
  }

  @Override
  protected void configure(JSONObject config) throws JSONException {
    super.configure(config);
  }

  @Override
  public SCMView.ViewResult getNewView(AppProperties appProperties) {
    // Does the network work synchronously and returns null on an empty list or on any exception;
    // only building the view is deferred to createView.
    try {
      final FeaturedAppResponse response = retrieveFeaturedApps(context);
      if (response.apps.size() == 0) {
        return null;
      }
      selectFeaturedApp(response);
      // Web ads need no icons; a failed icon fetch throws and drops the whole ad.
      if (!AD_FORMAT_WEB.equals(response.format)) {
        fetchIcons(response.selected);
      }
      // The selection report runs on its own thread so it does not delay the result.
      new Thread(new Runnable() {
        @Override
        public void run() {
          FeaturedAppUtil.reportSelectedApp(response);
        }
      }).start();
      return new SCMView.ViewResult() {
        @Override
        public View createView() {
          // Any format other than thumbs or web, including "default", gets the single-app row.
          if (AD_FORMAT_THUMBS.equals(response.format)) {
            return createThumbnailsView(response);
          } else if (AD_FORMAT_WEB.equals(response.format)) {
            return FeaturedAppUtil.createWebView(context, response);
          } else {
            return createFeaturedAppView(response);
          }
        }        
      };
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean needsIP() {
    return false;
  }

  @Override
  public void setPreferredColors(int foreground, int background) {
    this.foreground = foreground;
    this.background = background;
  }
}
