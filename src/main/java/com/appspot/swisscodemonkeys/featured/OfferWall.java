/*
 * Shows a full-screen web page of offers inside a web view, with a loading overlay on top until
 * the page has begun to render. The address is the base or current page URL with the shared
 * request parameters appended as a query. Links under the base or page URL load inside the view,
 * and any other link is handed to the system as a view intent. The back key walks the view's
 * history before leaving the activity.
 */
package com.appspot.swisscodemonkeys.featured;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A full-page offer wall.
 */
public class OfferWall extends Activity {

    /**
     * Overlay shown above the web view until loading progress passes 20 percent.
     */
    private ViewGroup loading;
    private WebView webView;
    /**
     * Page to load and the prefix of links that stay in the view. onCreate sets it to the base URL
     * before the first load.
     */
    private String pageUrl;

    private static final String BASE_URL = "https://p.appbrain.com/offerwall/";

    /**
     * Puts "?" before the first parameter unless the page URL already has a query, in which case
     * every pair starts with "&". For example, the base URL with src=x and tt=1 gives the base URL
     * followed by ?src=x&tt=1.
     */
    private String buildURL(Map<String, String> propertyMap) {
        boolean first = true;
        StringBuilder url = new StringBuilder();
        if (pageUrl != null) {
            url.append(pageUrl);
            first = !pageUrl.contains("?");
        } else {
            url.append(BASE_URL);
            first = true;
        }

        for (Map.Entry<String, String> entry : propertyMap.entrySet()) {
            if (first) {
                url.append("?");
                first = false;
            } else {
                url.append("&");
            }
            url.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return url.toString();
    }

    private ViewGroup createLoadingView() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView text = new TextView(this);
        // TODO: internationalise this.
        text.setText("Loading...");
        text.setTextColor(Color.DKGRAY);
        text.setPadding(10, 0, 0, 0);
        int defStyle;
        // The small inverse progress style is used from API level 4 on; older platforms get the
        // plain small style.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
            defStyle = android.R.attr.progressBarStyleSmallInverse;
        } else {
            defStyle = android.R.attr.progressBarStyleSmall;
        }
        ProgressBar loadBar = new ProgressBar(this, null, defStyle);
        loadBar.setIndeterminate(true);
        ll.addView(loadBar);
        ll.addView(text);
        ll.setPadding(20, 40, 0, 0);
        return ll;
    }

    /**
     * If the parameters cannot be encoded, the page is not loaded and the overlay stays up.
     */
    private void loadPage() {
        try {
            Map<String, String> propertyMap = FeaturedAppUtil
                    .getPropertyMap(this);
            String url = buildURL(propertyMap);
            webView.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(this);
        // No app is passed, so the page's click() bridge call records nothing here.
        FeaturedAppUtil.configureWebView(this, webView, null);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Replaces the failed page with an inline error message in place of the view's
                // default error page.
                view.loadData(
                        "<html><body style='color:#444;'>"
                                + "<h2>There was a network error.</h2> "
                                + "Please check your internet connection "
                                + "and try again.</body></html>", "text/html",
                        "utf-8");
            }

            // Returning true stops the view from navigating. If no activity can open the link,
            // nothing happens beyond the printed trace.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(BASE_URL) || (pageUrl != null && url.startsWith(pageUrl))) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        // The loading view is added after the web view, so it is drawn on top of it in the frame.
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        container.addView(webView, new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        loading = createLoadingView();
        container.addView(loading);
        // Set before loadPage so that buildURL and the link filter both use the base URL.
        pageUrl = BASE_URL;
        loadPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page in the view while there is one; otherwise the activity
        // handles it as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null)
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webView, String url, String message,
                JsResult result) {
            Log.i("", message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the overlay the first time progress passes 20.
            if (newProgress > 20 && loading.getVisibility() != View.GONE) {
                loading.setVisibility(View.GONE);
            }
        }
    }
}
