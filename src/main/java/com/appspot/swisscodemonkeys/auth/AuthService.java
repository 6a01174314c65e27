package com.appspot.swisscodemonkeys.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cmn.Base64;
import cmn.JsonRpc;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authentication management code.
 */
public class AuthService {

    public static final String JSON_USER_LOGIN = "userLogin";
    public static final String JSON_LOGGED_IN = "loggedIn";
    private static final String JSON_LAST_SUCCESS = "lastSuccess";
    public static final String JSON_DEF_TOKEN = "defToken";
    /**
     * Seconds; turned into milliseconds with a long multiplier in isAlreadyAuthenticated, since
     * the millisecond value would overflow an int.
     */
    private static final int DEFTOKEN_TRY_TIMEOUT_S = 5 * 365 * 24 * 3600; // 5 years
    private static final String LOGIN_URL = "loginUrl";
    private static final String JSON_TEMP_TOKEN = "tempToken";
    public static final String AUTH_EVENT = "scm.AUTH_EVENT";
    /**
     * One hour. tryAuth multiplies this as an int (3,600,000 ms), which fits; a much larger value
     * would overflow before the comparison.
     */
    private static final int TEMPTOKEN_TIMEOUT_S = 3600;
    
    /**
     * Request type used for logging in.
     */
    private static final String LOGIN_REQUEST = "login";
    private static final String FACEBOOK_TOKEN = "facebookToken";
    
    /**
     * Plain ints, not final, so they cannot serve as switch case labels; the value is sent as the
     * "state" extra of AUTH_EVENT.
     */
    public static int STATE_UNINITED = 0;
    public static int STATE_OK = 1;
    public static int STATE_NEEDS_LOGIN = 2;
    public static int STATE_ERROR = 3;
    
    private int state = STATE_UNINITED;
    private String loginUrl;
    
    private String tempToken;
    private long tempTokenCreated;
    private String defToken;
    private int defTokenTimeoutSeconds = DEFTOKEN_TRY_TIMEOUT_S;
    private long lastDeftokenSuccess = 0;
    private String userLogin;
    private final JsonRpc jsonRpc;
    private final Context context;
    
    /**
     * Receiver class received auth state changed broadcasts and calls onStateChanged(newState).
     */
    public static abstract class AuthBroadcastReceiver extends BroadcastReceiver {
        
        /**
         * Once the state of the Authservice changes, this is called from the Handler passed to the 
         * constructor of the AuthBroadcastReceiver. 
         * 
         * @param newState the new state, AuthService.STATE_*
         */
        protected abstract void onStateChanged(int newState);
        
        /**
         * Creates an AuthBroadcastReceiver that will run its callback on the "handler" thread.
         * @param handler the Handler thread onStateChanged will be called on 
         */
        public AuthBroadcastReceiver(Handler handler) {
            mHandler = handler;
        }
        private final Handler mHandler;

        /** {@inheritDoc} */
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A broadcast without extras is dropped, so onStateChanged never sees a missing state.
            final Bundle extras = intent.getExtras();
            if (extras == null)
                return;
            // extras is captured here, so the value read on the handler thread is the one from
            // this broadcast.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStateChanged(extras.getInt("state"));
                }
            });
        }
    }
    
    /**
     * Initializes the AuthService.
     * @param context the Context the AuthService will run in
     * @param jsonRpc a JsonRpc. The AuthService borrows it, won't change its endpoint.
     */
    public AuthService(Context context, JsonRpc jsonRpc) {
        this.context = context;
        this.jsonRpc = jsonRpc;
    }

    /**
     * Sends AUTH_EVENT with the current state as an int extra, which AuthBroadcastReceiver reads
     * back under the same "state" key.
     */
    private void broadcast() {
        Intent intent = new Intent(AUTH_EVENT);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

    /**
     * A helper that throws an IllegalStateException if we're not logged in.
     */
    private void checkIfLoggedIn() {
        if (state != STATE_OK)
            throw new IllegalStateException("Cannot do request when not properly authenticated.");        
    }
    
    /**
     * Clears all authentication-related information in the given preferences.
     */
    static void clearPrefs(SharedPreferences preferences) {
        // Removes only four keys; the temp token's "Created" timestamp written by
        // writeToPreferences is left in place.
        Editor editor = preferences.edit();
        editor.remove(JSON_TEMP_TOKEN);
        editor.remove(JSON_DEF_TOKEN);
        editor.remove(JSON_USER_LOGIN);
        editor.remove(JSON_LAST_SUCCESS);
        editor.commit();
    }
    
    private static AuthService instance = null;    
    /**
     * Throws until set() has been called, so set() has to run before any caller reaches get().
     */
    public static AuthService get() {
        synchronized (AuthService.class) {
            if (instance == null) {
                throw new IllegalStateException("authservice not initialized");    
            }
            return instance;
        }
    }
    
    /**
     * Tries to short-circuit authentication if we already have authenticated
     * recently.
     */
    private boolean isAlreadyAuthenticated() {
        // Example: a success at time T with the default 5-year timeout stays valid until T +
        // 157,680,000,000 ms. A zero lastDeftokenSuccess counts as valid only while the timeout is
        // longer than the time since the epoch.
        boolean recentlyAuthenticated = (lastDeftokenSuccess
                + defTokenTimeoutSeconds * 1000L > System.currentTimeMillis()
                && defToken != null);
        // This only ever raises the state to STATE_OK; an expired token leaves the state as it
        // was.
        if (recentlyAuthenticated) 
            state = STATE_OK;
        return recentlyAuthenticated;
    }

    /**
     * Initializes the AuthService.
     * @param authService the AuthService
     */
    public static void set(AuthService authService) {
        synchronized (AuthService.class) {
            instance = authService;
        }
    }

    /**
     * Always broadcasts in the finally block, even when it returns early through the short-circuit
     * or the SHA1PRNG failure.
     */
    private void tryAuth(Map<String, String> additionalParams) {
        try {
            if (isAlreadyAuthenticated())
                return;
            // A temp token is reused for up to an hour, so a retry after the user logs in through
            // loginUrl sends the same token. Setting tempTokenCreated to 0 on success forces a new
            // one next time.
            if (tempToken == null || tempTokenCreated + TEMPTOKEN_TIMEOUT_S * 1000 < System.currentTimeMillis()) {
                try {
                    SecureRandom secRandom = SecureRandom.getInstance("SHA1PRNG");
                    // 24 random bytes encode to 32 web-safe Base64 characters without padding.
                    byte[] tempTokenBytes = new byte[24];
                    secRandom.nextBytes(tempTokenBytes);
                    tempToken = Base64.encodeWebSafe(tempTokenBytes, false);
                    tempTokenCreated = System.currentTimeMillis();
                } catch (NoSuchAlgorithmException e) {
                    state = STATE_ERROR;
                    e.printStackTrace();
                    return;
                }
            }
            try {
                JSONObject loginRequest = new JSONObject();

                loginRequest.put(JSON_TEMP_TOKEN, tempToken);
                // The server receives empty strings, not JSON null, for an unknown def token or
                // login.
                loginRequest.put(JSON_DEF_TOKEN, defToken != null ? defToken
                        : "");
                loginRequest.put(JSON_USER_LOGIN, userLogin != null ? userLogin
                        : "");
                // These are put last, so a caller's keys replace the standard fields if the names
                // clash.
                if (additionalParams != null)
                    for (String key : additionalParams.keySet())
                        loginRequest.put(key, additionalParams.get(key));

                JSONObject loginResult = new JSONObject(jsonRpc
                        .requestData(LOGIN_REQUEST, loginRequest.toString()));

                if (loginResult.getBoolean(JSON_LOGGED_IN)) {
                    tempTokenCreated = 0;
                    
                    String newUserLogin = loginResult.getString(JSON_USER_LOGIN);
                    // An empty value in the reply keeps the previous login and token; it does not
                    // clear them.
                    if (newUserLogin.length() > 0) {
                        this.userLogin = newUserLogin;
                    }
                    String newDefToken = loginResult.getString(JSON_DEF_TOKEN);
                    if (newDefToken.length() > 0) {
                        this.defToken = newDefToken;
                    }
                    lastDeftokenSuccess  = System.currentTimeMillis();
                    state = STATE_OK;
                } else {
                    // This is the URL that getLoginUrl returns while the state is
                    // STATE_NEEDS_LOGIN.
                    loginUrl = loginResult.getString(LOGIN_URL);
                    state = STATE_NEEDS_LOGIN;
                }
                
            } catch (IOException e) {
                e.printStackTrace();
                state = STATE_ERROR;
            } catch (JSONException e) {
                e.printStackTrace();
                state = STATE_ERROR;
            }
        } finally {
            broadcast();
        }
    }

    /**
     * Adds authentication information to the request JSONObject.
     * 
     * @param requestData
     *            request JSONObject, will be filled with login information (see
     *            constants at the top of class)
     */
    public void authenticateRequest(JSONObject requestData) throws JSONException {
        checkIfLoggedIn();
        requestData.put(JSON_DEF_TOKEN, defToken);
        requestData.put(JSON_USER_LOGIN, userLogin);
    }

    /**
     * Returns the login token. Invalid when not logged in.
     */
    public String getLoginToken() {
        checkIfLoggedIn();
        return defToken;
    }

    /**
     * Gets URL where a user has to go and authenticate.
     * 
     * @return Error when tryAuth hasn't been called yet or client already logged in.
     */
    public String getLoginUrl() {
        if (state != STATE_NEEDS_LOGIN)
            throw new IllegalStateException("Cannot ask for login URL when not needed.");
        return loginUrl;
    }

    /**
     * Gets the server used by the JsonRpc.
     */
    public String getServer() {
        return jsonRpc.getServer();
    }

    /**
     * Returns the current state, one of STATE_*.
     */
    public int getState() {
        synchronized (this) {
            return state;
        }
    }

    /**
     * Gets a human-readable username.
     */
    public String getUser() {
        return userLogin;
    }

    /**
     * Gets the userLogin token. Invalid when not logged in.
     */
    public String getUserLogin() {
        checkIfLoggedIn();
        return userLogin;
    }

    /**
     * Returns whether we are in a state where authentication is needed.
     */
    public boolean isAuthAttemptNeeded() {
        return state == STATE_UNINITED || state == STATE_NEEDS_LOGIN;
    }
    
    /**
     * Returns whether we are in a state where authentication is needed.
     * Contrary to other version, intent with callback URL must be used.
     */
    public boolean isAuthAttemptNeeded(Activity a, String uriScheme) {
        Intent i = a.getIntent();
        Uri data = i.getData();
        // With STATE_NEEDS_LOGIN, a retry is needed only once the activity has been started from a
        // callback URI with the expected scheme; a relative URI has none.
        return state == STATE_UNINITED || (state == STATE_NEEDS_LOGIN && data != null && uriScheme.equals(data.getScheme()));
    }

    /**
     * Returns whether we are logged in.
     */
    public boolean isLoggedIn() {
        synchronized (this) {
            return state == STATE_OK;
        }
    }
    
    /**
     * Reads previous authentication information from preferences.
     * @param prefs the SharedPreferences to read from.
     */
    public void readFromPreferences(SharedPreferences prefs) {
        tempToken = prefs.getString(JSON_TEMP_TOKEN, null);
        // The key is "tempTokenCreated", matching writeToPreferences.
        tempTokenCreated = prefs.getLong(JSON_TEMP_TOKEN + "Created", 0);
        defToken = prefs.getString(JSON_DEF_TOKEN, null);
        userLogin = prefs.getString(JSON_USER_LOGIN, null);
        lastDeftokenSuccess = prefs.getLong(JSON_LAST_SUCCESS, 0);
        // With a saved login the state is left as it was; a valid saved def token then moves it to
        // STATE_OK below.
        if (userLogin == null)
            state = STATE_UNINITED;
        // Try auth information restored from preferences
        isAlreadyAuthenticated(); 
    }
    
    /**
     * Forgets the def token, does a fresh tryAuth().
     */
    public void reset() {
        // The state and token are cleared and broadcast before the new attempt, so receivers see a
        // second broadcast with the result. userLogin is kept and sent again.
        state = STATE_UNINITED;
        defToken = null;
        broadcast();
        tryAuth();
    }
    
    /**
     * Sets timeout for defTokens. Default: 5 years.
     */
    public void setDefTokenTimeoutDays(int defTokenTimeoutDays) {
        // Example: 30 days gives 2,592,000 seconds. Beyond about 24,855 days the int
        // multiplication overflows.
        this.defTokenTimeoutSeconds = defTokenTimeoutDays * 3600 * 24;
    }

    /**
     * Try authenticating. The AuthService needs to be sure we're logged in
     * before actually doing some operation, calling this function is enough.
     * After calling it, a broadcast will be sent.
     */
    public void tryAuth() {
        tryAuth(null);
    }
    
    /**
     * Try authenticating with Facebook, so we have a fresh temp/def token
     * pair to work with. The AuthService needs to be sure we're logged in
     * before actually doing some operation, calling this function is enough.
     * After calling it, a broadcast will be sent.
     * @param facebookToken token as returned by the Facebook connect API
     * @param additionalParams additionalParams to send (can be null)
     */
    public void tryAuthFacebook(String facebookToken, Map<String,String> additionalParams) {
        // Copies the map so the caller's map is not changed. The Facebook token is added last, so
        // it replaces any "facebookToken" entry passed in.
        Map<String, String> extraParams = new HashMap<String, String>();
        if (additionalParams != null)
            extraParams.putAll(additionalParams);
        extraParams.put(FACEBOOK_TOKEN, facebookToken);
        tryAuth(extraParams);
    }

    /**
     * Dumps authentication-related info to an editor. We don't use a commit() here and leave
     * the caller committing the changes.
     * @param editor
     */
    public void writeToPreferences(Editor editor) {
        if (tempToken != null)
            editor.putString(JSON_TEMP_TOKEN, tempToken);
        if (defToken != null)
            editor.putString(JSON_DEF_TOKEN, defToken);
        else
            editor.remove(JSON_DEF_TOKEN);
        if (userLogin != null)
            editor.putString(JSON_USER_LOGIN, userLogin);
        // Timestamps are written every time; a forgotten def token is removed, other null strings
        // leave any older stored one untouched.
        editor.putLong(JSON_TEMP_TOKEN + "Created", tempTokenCreated);
        editor.putLong(JSON_LAST_SUCCESS, lastDeftokenSuccess);
    }
}
