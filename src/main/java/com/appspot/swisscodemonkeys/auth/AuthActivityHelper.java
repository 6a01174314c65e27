/*
 * Drives sign-in from an Android activity. It renders a status strip into a caller-supplied
 * ViewGroup based on AuthService state, offers a dialog of login providers, and opens browser URLs
 * for login and sign-out. startLogin sets the volatile loginStarted flag, redraws the strip, and
 * runs authService.tryAuth on a background AsyncTask that clears the flag when done. The strip's
 * Retry and Sign in buttons call back into startLogin and showLoginOptions. alertDialog keeps the
 * most recent dialog so each provider button can dismiss it after launching.
 */
package com.appspot.swisscodemonkeys.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.Serializable;
import java.util.Map;

public class AuthActivityHelper {
    private final AuthService authService;
    private final String logoutUrl;
    private static final String ANALYTICS_CATEGORY = "login_button";
    /**
     * Reassigned on every showLoginOptions call; the click handlers read it at click time, so they
     * dismiss whichever dialog was created last.
     */
    AlertDialog alertDialog;

    public AuthActivityHelper(AuthService authService, String logoutUrl) {
        this.authService = authService;
        this.logoutUrl = logoutUrl;
    }

    public AuthActivityHelper(AuthService authService) {
        // Uses "/logout" as the path appended to the server in signOut.
        this(authService, "/logout");
    }

    /**
     * Volatile because the background task clears it while the UI thread reads it in startLogin
     * and createAuthStatus.
     */
    private volatile boolean loginStarted;

    // Creates auth status text to be displayed in activity.
    private void createAuthStatus(final Activity activity, final ViewGroup viewGroup) {
        // The in-progress flag takes precedence over any AuthService state. If neither the flag
        // nor one of the three checked states applies, nothing is added and the group stays empty.
        if (loginStarted) {
            TextView textView = new TextView(activity);
            textView.setText("Signing in...");
            textView.setBackgroundColor(Color.WHITE);
            viewGroup.addView(textView);
        } else if (authService.getState() == AuthService.STATE_NEEDS_LOGIN) {
            // The user needs to sign in.
            LinearLayout linearLayout = new LinearLayout(activity);
            TextView textView = new TextView(activity);
            textView.setText("Please sign in with your existing account.");
            textView.setTextColor(Color.WHITE);
            // The background colour is set on the passed group, not the inner layout, so it tints
            // the whole strip.
            viewGroup.setBackgroundColor(Color.argb(255, 128, 60, 0));
            linearLayout.addView(textView);
            Button signInButton = new Button(activity);
            signInButton.setText("Sign in");
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null extras means the login URL gets no added query parameters.
                    showLoginOptions(activity, null);
                }
            });
            linearLayout.addView(signInButton);
            viewGroup.addView(linearLayout);
        } else if (authService.getState() == AuthService.STATE_ERROR) {
            // There was an error contacting the server.
            LinearLayout linearLayout = new LinearLayout(activity);
            TextView textView = new TextView(activity);
            textView.setText("Error contacting AppBrain server.");
            textView.setTextColor(Color.WHITE);
            viewGroup.setBackgroundColor(Color.argb(255, 128, 0, 0));
            linearLayout.addView(textView);
            Button signInButton = new Button(activity);
            signInButton.setText("Retry");
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry goes through startLogin, which refuses to start while a login is
                    // already running.
                    startLogin(activity, viewGroup);
                }
            });
            linearLayout.addView(signInButton);
            viewGroup.addView(linearLayout);
        } else if (authService.getState() == AuthService.STATE_UNINITED) {
            TextView textView = new TextView(activity);
            textView.setText("Initializing...");
            textView.setBackgroundColor(Color.WHITE);
            viewGroup.addView(textView);
        }
    }

    /**
     * Joins server and login path, then appends extraParams with '&' if the URL already has a '?',
     * else with '?'; e.g. "/login?a=1" plus "twitter=1" becomes "/login?a=1&twitter=1".
     * extraParams must be non-null; an empty string adds nothing. An IllegalStateException is
     * logged and swallowed.
     */
    private void openLoginInBrowser(Activity activity, String extraParams) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String loginUrl = authService.getServer() + authService.getLoginUrl();
            if (extraParams.length() > 0) {
                loginUrl += (loginUrl.indexOf("?") != -1 ? "&" : "?");
                loginUrl += extraParams;
            }
            intent.setData(Uri.parse(loginUrl));
            activity.startActivity(intent);
        } catch (IllegalStateException ex) {
            Log.e("", ex.toString());
        }
    }

    public void showLoginOptions(final Activity activity, final Map<String, String> extraParams) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.login_dialog, null);
        final GoogleAnalyticsTracker gaTracker = GoogleAnalyticsTracker.getInstance();
        // Joins the map into key=value pairs separated by '&' in the map's iteration order, e.g.
        // {a=1, b=2} gives "a=1&b=2"; values are appended as given, without encoding.
        StringBuilder extraParamsBuilder = new StringBuilder();
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                if (extraParamsBuilder.length() > 0) {
                    extraParamsBuilder.append("&");
                }
                extraParamsBuilder.append(key).append("=").append(extraParams.get(key));
            }
        }
        final String extraParamsString = extraParamsBuilder.toString();

        ImageButton googleButton = (ImageButton) view.findViewById(R.id.button_google);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaTracker.trackEvent(ANALYTICS_CATEGORY, "google", "", 0);
                openLoginInBrowser(activity, extraParamsString);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        ImageButton facebookButton = (ImageButton) view.findViewById(R.id.button_facebook);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaTracker.trackEvent(ANALYTICS_CATEGORY, "facebook", "", 0);
                Intent intent = new Intent(activity, FacebookAuthActivity.class);
                if (extraParams != null) {
                    // Passed as the raw map, so the cast needs the map implementation to be
                    // Serializable or it throws ClassCastException.
                    intent.putExtra("extraParams", (Serializable) extraParams);
                }
                activity.startActivity(intent);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        ImageButton twitterButton = (ImageButton) view.findViewById(R.id.button_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gaTracker.trackEvent(ANALYTICS_CATEGORY, "twitter", "", 0);
                // Prefixes twitter=1 and adds '&' only when other parameters follow, so no empty
                // pair is produced.
                openLoginInBrowser(activity, "twitter=1" + (extraParamsString.length() == 0 ? "" : "&") + extraParamsString);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        alertDialogBuilder.setView(view);

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void signOut(Activity activity, String callbackUrl) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stored credentials are cleared locally before the browser is opened, so they are gone
        // even if starting the browser throws.
        AuthService.clearPrefs(prefs);
        // The callback URL is percent-encoded so its own '?' and '&' stay inside the continue
        // parameter.
        String signOutUrl = authService.getServer() + logoutUrl + "?continue=" + Uri.encode(callbackUrl);

        // Open sign out url in a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(signOutUrl));
        activity.startActivity(intent);
    }

    public void startLogin(final Activity activity, final ViewGroup viewGroup) {
        // The first redraw shows the current state even when the call returns early because a
        // login is already running.
        updateAuthStatusText(activity, viewGroup);
        if (loginStarted) {
            Log.w("login", "login already in progress");
            return;
        }
        loginStarted = true;
        // Redrawn again after the flag is set so the strip switches to the signing-in text before
        // the task starts.
        updateAuthStatusText(activity, viewGroup);
        AsyncTask<Void, Void, Void> authTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The flag is cleared once tryAuth is done, so no second startLogin begins while
                // the first is still authenticating.
                try {
                    authService.tryAuth();
                } finally {
                    loginStarted = false;
                }
                return null;
            }
        };
        authTask.execute();
    }

    public void updateAuthStatusText(Activity activity, ViewGroup viewGroup) {
        // Clears the previous strip first so repeated calls don't stack views, then invalidates to
        // force a redraw.
        viewGroup.removeAllViews();
        createAuthStatus(activity, viewGroup);
        viewGroup.invalidate();
    }
}
