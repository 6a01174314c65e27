/*
 * Lets the user sign in through the shared AuthService. The constructor builds a broadcast
 * receiver that reacts to auth state changes, plus the extra login parameters (the app's old id
 * and the "livechat" scheme). onResume loads saved auth state from the default shared preferences,
 * registers the receiver and may start an automatic login attempt. onPause unregisters the
 * receiver and writes the state back. The sign-in button either finishes when already logged in,
 * shows the login options when a login is required, or runs a background auth attempt. The
 * loginStarted flag keeps the button from starting a second attempt.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import cmn.AppProperties;

import com.appspot.swisscodemonkeys.auth.AuthActivityHelper;
import com.appspot.swisscodemonkeys.auth.AuthService;

import java.util.HashMap;
import java.util.Map;

public class ConnectAccountActivity extends PickupActivity {
  private final Handler handler;
  private AuthService authService;
  private AuthActivityHelper authHelper;
  /**
   * A field initializer, so it runs before the constructor body, which reads props when filling
   * extraParams.
   */
  private final AppProperties props = AppProperties.get(this);

  /**
   * Set just before the background attempt starts and cleared in onPostExecute on the UI thread;
   * the button skips startLogin while it is true.
   */
  private boolean loginStarted;

  private final Map<String, String> extraParams;
  private final BroadcastReceiver authReceiver;

  public ConnectAccountActivity() {
    handler = new Handler();
    // Only STATE_ERROR and STATE_OK get a response; success shows a toast and closes the activity,
    // and every other state is ignored.
    authReceiver = new AuthService.AuthBroadcastReceiver(handler) {
      @Override
      protected void onStateChanged(int msgType) {
        if (msgType == AuthService.STATE_ERROR) {
          Toast.makeText(ConnectAccountActivity.this, R.string.error_connecting_account,
              Toast.LENGTH_SHORT).show();
        } else if (msgType == AuthService.STATE_OK) {
          Toast.makeText(ConnectAccountActivity.this, R.string.logged_in_successfully,
              Toast.LENGTH_SHORT).show();
          ConnectAccountActivity.this.finish();
        }
      }
    };
    extraParams = new HashMap<String, String>();
    extraParams.put("scm", props.oldIdAsString());
    extraParams.put("scheme", "livechat");
  }

  /**
   * Subclasses may swap the layout, but it must contain R.id.signIn because onCreate looks that
   * button up and uses it without a null check.
   */
  protected int getLayoutResource() {
    return R.layout.connect_account;
  }

  @Override
  protected String getExtraEmailLine() {
    return "";
  }

  /**
   * Override for running any code before the login screen is shown
   */
  protected void onBeforeLogin() {
  }

  private void startLogin() {
    loginStarted = true;
    // tryAuth runs in doInBackground, off the UI thread; the login check and the toast happen in
    // onPostExecute, back on the UI thread. A failed attempt only clears the flag.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        authService.tryAuth();
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        loginStarted = false;
        if (authService.isLoggedIn()) {
          Toast.makeText(ConnectAccountActivity.this, R.string.logged_in_successfully,
              Toast.LENGTH_SHORT).show();
          finish();
        }
      }
    }.execute();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResource());

    authService = AuthService.get();

    // The helper is built with the service and a logout path; the button handler uses it to
    // present login options.
    authHelper = new AuthActivityHelper(authService, "/social/logout");

    final Button signIn = (Button) findViewById(R.id.signIn);
    signIn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The checks run in order: already logged in, then a state that needs an interactive
        // login, then a silent attempt if none is running.
        if (authService.isLoggedIn()) {
          Toast.makeText(ConnectAccountActivity.this, R.string.logged_in_already,
              Toast.LENGTH_SHORT).show();
          finish();
        } else if (authService.getState() == AuthService.STATE_NEEDS_LOGIN) {
          onBeforeLogin();
          authHelper.showLoginOptions(ConnectAccountActivity.this, extraParams);
        } else if (!loginStarted) {
          startLogin();
        }
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Stores the new intent so that later getIntent calls return it rather than the one that
    // created the activity.
    setIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registerReceiver in onResume, so the receiver is registered only while the
    // activity is in the foreground.
    unregisterReceiver(authReceiver);
    Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
    authService.writeToPreferences(e);
    // commit writes synchronously, so the auth state is saved before the activity goes further
    // into the background.
    e.commit();
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // State is loaded before isAuthAttemptNeeded, so that decision sees the saved auth data.
    authService.readFromPreferences(prefs);
    registerReceiver(authReceiver, new IntentFilter(AuthService.AUTH_EVENT));
    if (authService.isAuthAttemptNeeded(this, "livechat")) {
      startLogin();
    }
  }
}
