package com.appspot.swisscodemonkeys.pickup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appspot.swisscodemonkeys.auth.AuthService;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.net.MalformedURLException;
import java.net.URL;

import vw.SCMView;

/**
 * Base class for activities that show a web page in a WebView which can call back into the
 * application through {@link JavaScriptCallbacks}.
 */
public class AbstractWebBasedActivity extends PickupActivity {

  /**
   * Methods the page calls through the "chatAPI" object. WebView invokes them on a background
   * thread, so anything that touches views or the activity is posted to the UI thread through
   * handler.
   */
  public class JavaScriptCallbacks {

    /**
     * Reported to the page by getJsApiVersion().
     */
    private static final int JS_API_VERSION = 1;

    public JavaScriptCallbacks () {
    }

    // Starts the account login flow and closes this activity.
    public void accountLogin() {
      // Posted so the activity calls run on the UI thread rather than the WebView's bridge thread.
      handler.post(new Runnable(){
        public void run() {
          Intent i = new Intent(activity, ConnectAccountActivity.class);
          activity.startActivityForResult(i, REQUEST_CODE_ACCOUNT_LOGIN);
          activity.finish();
        }
      });
    }

    public void finish() {
      handler.post(new Runnable() {
        public void run() {
          activity.finish();
        }
      });
    }

    public void forceReload() {
      handler.post(new Runnable() {
        public void run() {
          // Passing true also drops cached files on disk, so the reload fetches everything again.
          webView.clearCache(true);
          webView.reload();
        }
      });
    }

    public int getJsApiVersion() {
      return JS_API_VERSION;
    }

    /**
     * Get auth token to include with requests to the website.
     * @return A string with an auth token that identifies the current user, or "" if no user is logged in.
     */
    public String getLoginToken() {
      // Returns "" rather than null when no user is logged in, so the page always receives a
      // string.
      if (authService.isLoggedIn()) {
        return authService.getLoginToken();
      } else {
        return "";
      }
    }

    /**
     * Get user login for which the auth token was generated.
     * @return the current user's login, or "" if no user is logged in.
     */
    public String getUserLogin() {
      if (authService.isLoggedIn()) {
        return authService.getUserLogin();
      } else {
        return "";
      }
    }

    @Deprecated
    public void googleLogin() {
      accountLogin();
    }

    public boolean hasAccountLogin() {
      return authService.isLoggedIn();
    }

    @Deprecated
    public boolean hasGoogleLogin() {
      return hasAccountLogin();
    }

    /**
     * A NameNotFoundException means the package is not installed, and the method returns false.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (NameNotFoundException nnfe) {
        }
        return false;
    }

    public void setTitle(final String title) {
      handler.post(new Runnable() {
        public void run() {
          activity.setTitle(title);
        }
      });
    }

    public void showProgress(final boolean show) {
      handler.post(new Runnable() {
        public void run() {
          setProgressBarIndeterminateVisibility(show);
        }
      });
    }

    public void startIntent(final String uriString, final boolean killSelf) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(uriString));
      activity.startActivity(intent);
      if (killSelf) {
        activity.finish();
      }
    }

    public void toast(final String message, boolean longDuration) {
      // Computed before posting so the runnable only captures final values.
      final int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
      handler.post(new Runnable() {
        public void run() {
          Toast.makeText(activity, message, duration).show();
        }
      });
    }

    public void trackEvent(String category, String action, String label, int value) {
      GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
    }
  }

  final class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      // Logs the alert and confirms it at once, so no dialog is shown and the script continues.
      Log.i("", message);
      result.confirm();
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // The title spinner stays on below 80% progress. The loading overlay goes away once progress
      // passes 20%, and the visibility check skips redundant calls.
      setProgressBarIndeterminateVisibility(newProgress < 80);
      if (newProgress > 20 && loading.getVisibility() != View.GONE) {
        loading.setVisibility(View.GONE);
      }
    }
  }

  final class MyWebViewClient extends WebViewClient {
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      String error = view.getContext().getString(R.string.network_error);
      // Replaces the page with the error text, in white so it shows on the black WebView
      // background.
      view.loadData("<html><body style='color:#fff;'><h2>" + error + "</h2></body></html>", "text/html", "utf-8");
      loading.setVisibility(View.GONE);
      setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Only the page's own site loads here.
      if (url.startsWith(siteUrl) && url.contains("livechat")) {
        // Returning false lets the WebView load the URL. Returning true drops the navigation
        // without opening anything else.
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Name of the window object under which the page sees the callbacks.
   */
  private static final String NAME_CHAT_API = "chatAPI";

  protected static final int REQUEST_CODE_ACCOUNT_LOGIN = 1;

  /**
   * Lets the anonymous runnables refer to this activity rather than to themselves.
   */
  private final Activity activity = this;
  protected AuthService authService;
  private ViewGroup loading;
  /**
   * Created during construction on the main thread, so posted runnables run on the UI thread.
   */
  protected Handler handler = new Handler();
  protected WebView webView;
  private String siteUrl;

  private ViewGroup createLoadingView() {
    LinearLayout result = new LinearLayout(this);
    result.setOrientation(LinearLayout.HORIZONTAL);

    TextView text = new TextView(this);
    text.setText(R.string.loading);
    text.setTextColor(Color.WHITE);
    text.setPadding(10, 0, 0, 0);

    ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
    progressBar.setIndeterminate(true);

    result.addView(progressBar);
    result.addView(text);
    result.setPadding(20, 40, 0, 0);

    return result;
  }

  /**
   * Create the WebView used to display the web site.
   * @param url The URL of the website which can communicate with the PickUp application via the provided
   * JavaScriptCallbacks object.
   * @param jsCallbacks A JavaScriptCallbacks instance (or any other instance exposing the same set of public methods).
   * @return A new WebView
   */
  private WebView createWebView(String url, JavaScriptCallbacks jsCallbacks) {
    WebView result = new WebView(this);
    
    // Set the cookies we send to the page.
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    // Load the user login cookies.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Refreshes login state before it decides which cookies to set.
    authService.readFromPreferences(prefs);
    // Falls back to the full URL if it cannot be parsed.
    String cookieServerUrl = url;
    try {
      URL myUrl = new URL(url);
      cookieServerUrl = myUrl.getProtocol() + "://" + myUrl.getHost();
      if (myUrl.getPort() != -1 && myUrl.getPort() != 80) {
        cookieServerUrl += ":" + myUrl.getPort();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    // Cookies are set and synced before loadUrl, so the first request already carries them.
    setCookie(cookieManager, cookieServerUrl, "scmid", props.oldIdAsString());
    if (authService.isLoggedIn()) {
      setCookie(cookieManager, cookieServerUrl, "loginToken", authService.getLoginToken());
      setCookie(cookieManager, cookieServerUrl, "userLogin", authService.getUserLogin());
    }
    CookieSyncManager.createInstance(this).sync();
    // Prefix used by shouldOverrideUrlLoading to recognise this site's URLs.
    siteUrl = cookieServerUrl + "/";

    WebSettings settings = result.getSettings();
    settings.setSavePassword(false);
    settings.setSaveFormData(false);
    settings.setJavaScriptEnabled(true);
    settings.setSupportZoom(false);
    result.setWebViewClient(new MyWebViewClient());
    result.setWebChromeClient(new MyWebChromeClient());
    result.addJavascriptInterface(jsCallbacks, NAME_CHAT_API);
    result.setBackgroundColor(Color.BLACK);
    result.setVerticalScrollBarEnabled(true);
    result.setHorizontalScrollBarEnabled(false);
    result.loadUrl(url);

    return result;
  }

  private void setCookie(CookieManager cookieManager,
      String cookieServerUrl,
      String key, String value) {
    cookieManager.setCookie(cookieServerUrl, key + "=" + value);
  }
  
  /**
   * Initialize a web view for this activity. The new web view will be added
   * to a new view hierarchy which is set as the content view.
   * @param url The URL of the website which can communicate with the PickUp application via the provided
   * JavaScriptCallbacks object.
   * @param jsCallbacks A JavaScriptCallbacks instance (or any other instance exposing the same set of public methods).
   */
  protected void initWebView(String url, JavaScriptCallbacks jsCallbacks) {
    // The loading overlay is added after the WebView, so the FrameLayout draws it on top until
    // progress hides it.
    webView = createWebView(url, jsCallbacks);
    LinearLayout mainView = new LinearLayout(this);
    LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    mainView.setLayoutParams(lp);
    mainView.setOrientation(LinearLayout.VERTICAL);

    FrameLayout webContainer = new FrameLayout(this);
    webContainer.setLayoutParams(lp);
    loading = createLoadingView();
    webContainer.addView(webView, lp);
    webContainer.addView(loading);

    // A weight of 1 gives the web container all the height that SCMView leaves below it.
    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
    mainView.addView(webContainer, lp2);
    mainView.addView(new SCMView(this), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    setContentView(mainView);
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    authService = AuthService.get();

    // Must come before setContentView, which happens later in initWebView.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setProgressBarIndeterminate(true);
    setProgressBarIndeterminateVisibility(true);
  }

  // The back key navigates back in the web view's history while possible.
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // webView is null until initWebView runs, so the back key then falls through to the default
    // handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void readPreferences(SharedPreferences prefs) {
    super.readPreferences(prefs);
    authService.readFromPreferences(this.prefs);
  }

  @Override
  protected boolean writePreferences(Editor editor) {
    super.writePreferences(editor);
    authService.writeToPreferences(editor);
    // Reports success whatever the superclass returned.
    return true;
  }
}
