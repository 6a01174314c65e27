/*
 * Collects the helpers behind the featured-app feature. It sets up web views whose page script can
 * call back into the app through a bridge object, builds the common query parameters sent with
 * every server request, and records clicks on promoted apps. A click becomes a JSON event handed
 * to SendService, which stores and uploads it. When no install receiver is available, trackClick
 * also starts periodic polling, and checkForInstallChanges compares each stored click with the
 * installed packages and returns how soon to poll again. Whether the receiver exists is worked out
 * once and cached for the process; it decides both the polling and the "tt" parameter.
 */
package com.appspot.swisscodemonkeys.featured;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cmn.AppProperties;
import cmn.JsonRpc;

import com.appspot.swisscodemonkeys.featured.FeaturedAppProvider.FeaturedApp;
import com.appspot.swisscodemonkeys.featured.FeaturedAppProvider.FeaturedAppResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vw.ViewProvider;

/**
 * Helper methods for featured apps: ad web views, click tracking and install
 * checks.
 */
public class FeaturedAppUtil {

    /**
     * Shared RPC client for the ad endpoint. The host can be overridden through a system property
     * and otherwise falls back to the built-in default host.
     */
    public static final JsonRpc jsonRpc = new JsonRpc(
            System.getProperty("p.appbrain.com", "https://p.appbrain.com"), "/api/ad", "AppBrain");

    /**
     * Intent extra names written by trackClick and read back by SendService: EVENT carries the
     * JSON event text and KEY the key it is stored under.
     */
    static final String EVENT = "event";
    static final String KEY = "key";
    /**
     * Default shared preference. When it holds the string "1", both the install receiver and
     * hasInstallReceiver treat the receiver as disabled.
     */
    public static final String PREF_DISABLE_RECEIVER = "DISABLE_RECEIVER";

    /**
     * Install status kept in each click event. createAppEvent writes STATUS_NOT_INSTALLED, and
     * checkForInstallChanges reports a change when the stored status disagrees with the package
     * manager.
     */
    static final String CONFIG_APP_STATUS = "status";
    static int STATUS_NOT_INSTALLED = 0;
    static final int STATUS_INSTALLED = 1;
    static final int STATUS_INSTALLED_UNINSTALLED = 2;
    /**
     * JSON field names of a stored app event, all written by createAppEvent. The realtime field is
     * what checkForInstallChanges uses to work out how old a click is.
     */
    static final String CONFIG_APP_EVENT_TYPE = "type";
    static final String CONFIG_APP_CLICK_PARAMS = "clkp";
    static final String CONFIG_APP_INSTALL_PARAMS = "instp";
    static final String CONFIG_APP_SENT = "sent";
    static final String CONFIG_APP_PACKAGE = "pkg";
    static final String CONFIG_APP_REALTIME = "rt";
    static final String CONFIG_APP_TIME = "t";

    /**
     * Event types. The click type also prefixes the storage key of each click, and
     * checkForInstallChanges uses that prefix to pick clicks out of the stored preferences.
     */
    static final String CONFIG_TYPE_CLICK = "click";
    static final String CONFIG_TYPE_INSTALL = "install";
    static final String CONFIG_TYPE_UNINSTALL = "uninstall";

    /**
     * Field names of the JSON body sent by reportSelectedApp.
     */
    private final static String JSON_INSTALLED = "installed";
    private final static String JSON_SELECTED = "selected";

    /**
     * Cached result of hasInstallReceiver. It is null until first computed and is read and written
     * only under the class lock.
     */
    private static Boolean _HAS_INSTALL_RECEIVER = null;

    /**
     * Chrome client for ad views. Alerts from page script are logged and confirmed at once, so no
     * dialog appears and the script is not left blocked.
     */
    private static class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webView, String url, String message,
                JsResult result) {
            Log.i("", message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }

    /**
     * Object exposed to page script under the name adApi by configureWebView; each public method
     * is a call the page can make into the app.
     */
    static class JavaScriptInterface {
        Context context;
        final FeaturedApp app;

        @SuppressWarnings("unused")
        public JavaScriptInterface(Context ctx, FeaturedApp app) {
            this.app = app;
            context = ctx;
        }

        /**
         * Records a click for the app this view was configured with. Views set up without an app,
         * such as the offer wall, ignore the call.
         */
        @SuppressWarnings("unused")
        public void click() {
            if (app != null) {
                FeaturedAppUtil.trackClick(context, app);
            }
        }

        @SuppressWarnings("unused")
        public boolean isPackageInstalled(String packageName) {
            return FeaturedAppUtil.isPackageInstalled(context, packageName);
        }

        /**
         * Takes comma-separated package lists from the page and reports, on a new thread, which
         * apps were shown and which are installed. Only the names of the selected entries are
         * filled in; the installed flags come from the full list.
         */
        @SuppressWarnings("unused")
        public void reportSelected(final String allApps,
                final String selectedApps, final String selectParams) {
            new Thread(new Runnable() {
                public void run() {
                    FeaturedAppResponse resp = new FeaturedAppResponse();
                    // For example, allApps "a,b" with only b installed gives two entries whose
                    // installed flags are false and true.
                    for (String appPackage : allApps.split(",")) {
                        FeaturedApp app = new FeaturedApp();
                        resp.apps.add(app);
                        app.setPackageName(appPackage);
                        app.installed = FeaturedAppUtil.isPackageInstalled(context,
                                appPackage);
                    }
                    String[] selected = selectedApps.split(",");
                    resp.selected = new FeaturedApp[selected.length];
                    for (int i = 0; i < selected.length; i++) {
                        resp.selected[i] = new FeaturedApp();
                        resp.selected[i].setPackageName(selected[i]);
                    }
                    // On an encoding failure the report still goes out, just without the shared
                    // parameters.
                    try {
                        resp.extraUrlParameters = createUrlParameters(context);
                    } catch (UnsupportedEncodingException e) {
                        resp.extraUrlParameters = "";
                    }
                    resp.selectParams = selectParams;
                    reportSelectedApp(resp);
                }
            }).start();
        }

        @SuppressWarnings("unused")
        public void trackClick(String packageName, String installParams,
                String clickParams) {
            FeaturedAppUtil.trackClick(context, packageName, installParams,
                    clickParams);
        }
    }

    /**
     * Decides once per process whether install broadcasts can be relied on. It returns false when
     * the preference disables the receiver or the package manager does not know the receiver
     * component, and true otherwise. A later change to the preference is not seen while the cached
     * value lives.
     */
    private static boolean hasInstallReceiver(Context context) {
        synchronized (FeaturedAppUtil.class) {
            if (_HAS_INSTALL_RECEIVER == null) {
                try {
                    if (PreferenceManager.getDefaultSharedPreferences(context)
                            .getString(PREF_DISABLE_RECEIVER, "0").equals("1")) {
                        _HAS_INSTALL_RECEIVER = false;
                    } else {
                        // Throws NameNotFoundException when the receiver is not declared, and the
                        // catch turns that into false.
                        context.getPackageManager().getReceiverInfo(
                                new ComponentName(context,
                                        InstallBroadcastReceiver.class), 0);
                        _HAS_INSTALL_RECEIVER = true;
                    }
                } catch (NameNotFoundException e) {
                    _HAS_INSTALL_RECEIVER = false;
                }
            }
            return _HAS_INSTALL_RECEIVER;
        }
    }

    /**
     * Turns off saving of passwords and form data, enables JavaScript and registers the bridge.
     * app may be null, in which case the page's click() calls do nothing.
     */
    public static void configureWebView(Context context, WebView appWebView,
            FeaturedApp app) {
        WebSettings webSettings = appWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        appWebView.setBackgroundColor(0xFFFFFFFF);
        appWebView.addJavascriptInterface(
                new JavaScriptInterface(context, app), "adApi");
    }

    /**
     * Builds the JSON text of one event, stamped with both wall-clock time and elapsed time since
     * boot, marked as not yet sent and with status not installed. Returns an empty string if
     * building the JSON fails.
     */
    public static String createAppEvent(Context context, String pkg,
            String type, String installParams, String clickParams) {
        try {
            JSONObject json = new JSONObject();
            json.put(CONFIG_APP_PACKAGE, pkg);
            json.put(CONFIG_APP_TIME, System.currentTimeMillis());
            json.put(CONFIG_APP_REALTIME, SystemClock.elapsedRealtime());
            json.put(CONFIG_APP_INSTALL_PARAMS, installParams);
            json.put(CONFIG_APP_CLICK_PARAMS, clickParams);
            json.put(CONFIG_APP_EVENT_TYPE, type);
            json.put(CONFIG_APP_SENT, false);
            json.put(CONFIG_APP_STATUS, STATUS_NOT_INSTALLED);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Joins the shared property map into a query fragment in which every pair starts with "&", so
     * it can follow an existing query. For example, src=x and tt=1 give "&src=x&tt=1", in the
     * map's iteration order. Values are appended as they stand.
     */
    static String createUrlParameters(Context context)
            throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder();
        Map<String, String> propertyMap = getPropertyMap(context);
        for (String key : propertyMap.keySet()) {
            url.append("&").append(key).append("=")
                    .append(propertyMap.get(key));
        }
        return url.toString();
    }

    /**
     * Builds a web view for the first selected app, so resp.selected must hold at least one entry.
     * The page is loaded from that app's web URL.
     */
    public static View createWebView(Context context, FeaturedAppResponse resp) {
        final FeaturedApp app = resp.selected[0];
        WebView appWebView = new WebView(context);
        FeaturedAppUtil.configureWebView(context, appWebView, app);
        appWebView.setWebChromeClient(new FeaturedAppUtil.MyWebChromeClient());
        appWebView.loadUrl(app.webUrl);
        return appWebView;
    }

    /**
     * Returns the price unchanged, or "FREE" when it is null or empty.
     */
    public static String formatCurrency(String price) {
        return (price == null || price.length() == 0) ? "FREE" : price;
    }

    /**
     * Parameters sent with every request: the application's argument map plus the app name. "tt"
     * is "0" when install broadcasts are available and "1" when polling is used. The browser user
     * agent is added, URL-encoded, only once one has been detected.
     */
    public static Map<String, String> getPropertyMap(Context context)
            throws UnsupportedEncodingException {
        AppProperties props = AppProperties.get(context);
        Map<String, String> map = props.getArgumentMap();
        map.put("src", props.getAppName());
        map.put("tt", hasInstallReceiver(context) ? "0" : "1");
        if (ViewProvider.peekBrowserDetect() != null) {
            map.put("ua", URLEncoder.encode(
                    ViewProvider.peekBrowserDetect().getAgent(), "UTF-8"));
        }
        return map;
    }

    /**
     * A package counts as installed when the package manager returns info for it; the not-found
     * exception leaves the info null and gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            // ignore
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends a body of the form {"selected": [names], "installed": {name: flag}}, with the shared
     * and page-supplied parameters in the query. The installed object is attached before it is
     * filled, but org.json keeps the reference, so the later puts still appear in the output.
     * Errors are only printed.
     */
    public static void reportSelectedApp(FeaturedAppResponse response) {
        try {
            JSONObject json = new JSONObject();
            JSONArray selected = new JSONArray();
            for (int i = 0; i < response.selected.length; i++) {
                selected.put(response.selected[i].getPackageName());
            }
            json.put(JSON_SELECTED, selected);
            JSONObject installed = new JSONObject();
            json.put(JSON_INSTALLED, installed);
            for (int i = 0; i < response.apps.size(); i++) {
                FeaturedApp app = response.apps.get(i);
                installed.put(app.getPackageName(), app.installed);
            }
            jsonRpc.requestData("?action=select"
                    + response.extraUrlParameters + response.selectParams, json
                    .toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click tracking for the app bound to a bridge, using its stored install and click parameters.
     */
    public static void trackClick(Context context, FeaturedApp app) {
        trackClick(context, app.getPackageName(), app.installParams,
                app.clickParams);
    }

    /**
     * Queues the click event for SendService to store under a key made of the click prefix and the
     * package name. Without an install receiver it also starts a check run, which polls for
     * installs and schedules further checks.
     */
    public static void trackClick(Context context, String pkg,
            String installParams, String clickParams) {
        String event = FeaturedAppUtil.createAppEvent(context, pkg,
                FeaturedAppUtil.CONFIG_TYPE_CLICK, installParams, clickParams);
        Intent intent = new Intent(context, SendService.class);
        intent.putExtra(EVENT, event);
        intent.putExtra(KEY, CONFIG_TYPE_CLICK + pkg);
        context.startService(intent);
        if (!hasInstallReceiver(context)) {
            Intent checkIntent = new Intent(context, SendService.class);
            checkIntent.setAction(SendService.CHECK_ACTION);
            context.startService(checkIntent);
        }
    }

    /**
     * Checks which of the clicked apps was actually installed.
     */
    public static int checkForInstallChanges(Context context) {
        // Elapsed time since boot, the same clock as each event's realtime stamp, so a click's age
        // does not change when the wall clock is changed.
        long realtime = SystemClock.elapsedRealtime();
        SharedPreferences prefs = context.getSharedPreferences("promoted_apps",
                Context.MODE_PRIVATE);
        // Smallest poll interval in seconds over all recent clicks. It stays at MAX_VALUE when
        // there are no clicks or every click is over a day old.
        int maxRefreshTime = Integer.MAX_VALUE;
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(CONFIG_TYPE_CLICK)) {
                String value = prefs.getString(key, null);
                if (value != null) {
                    try {
                        JSONObject json = new JSONObject(value);
                        String pkg = json.getString(CONFIG_APP_PACKAGE);
                        int status = json.optInt(CONFIG_APP_STATUS, 0);
                        boolean installed = isPackageInstalled(context, pkg);
                        // Only a transition is reported: stored not-installed but now present
                        // gives an install, stored installed but now absent gives an uninstall.
                        // Status 2 and unchanged states report nothing.
                        if (status == FeaturedAppUtil.STATUS_NOT_INSTALLED
                                && installed) {
                            FeaturedAppProvider.reportAppInstall(context, pkg);
                        } else if (status == FeaturedAppUtil.STATUS_INSTALLED
                                && !installed) {
                            FeaturedAppProvider.reportAppUninstall(context, pkg);
                        }
                        // We haven't heard from this app in a while, let's slow
                        // down...
                        int sFromInst = (int) ((realtime - json.optLong(
                                CONFIG_APP_REALTIME, 0L)) / 1000);
                        int refreshTime;
                        if (sFromInst < 300) {
                            refreshTime = 30;
                        } else if (sFromInst < 900) {
                            refreshTime = 120;
                        } else if (sFromInst < 3600) {
                            refreshTime = 900;
                        } else if (sFromInst < 86400) {
                            refreshTime = 3600;
                        } else {
                            refreshTime = Integer.MAX_VALUE;
                        }
                        maxRefreshTime = Math.min(maxRefreshTime, refreshTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Zero tells SendService to stop scheduling checks.
        if (maxRefreshTime == Integer.MAX_VALUE) {
            return 0;
        } else {
            return maxRefreshTime;
        }
    }
}
