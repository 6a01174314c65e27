/*
 * Wraps Facebook SDK login for one activity: it shows a connect screen, restores a session saved
 * in private preferences, and asks Facebook to authorize when that session is invalid. Once
 * authorization completes, the token and expiry are saved. The progress layout then replaces the
 * connect layout, and the decoded token plus caller-supplied extra params go to the
 * FacebookConnectCallbacks. onCreate must run inside the activity's onCreate, and the activity
 * forwards onActivityResult to getFacebook().authorizeCallback so the listener is reached.
 */
package com.appspot.swisscodemonkeys.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.net.URLDecoder;
import java.util.Map;

public class FacebookConnectUtil {
    
    public interface FacebookConnectCallbacks {
        void facebookAuthenticated(String accessToken, Map<String, String> extraData);
    }
    
    private final Facebook facebook;
    private final String[] fbPermissions;
    private final FacebookConnectCallbacks callbacks;
    private final Activity activity;
    
    /**
     * Facebook login wrapper.
     */
    public FacebookConnectUtil(Activity activity, FacebookConnectCallbacks callbacks, String fbId, String[] permissions) {
        this.callbacks = callbacks;
        this.activity = activity;
        this.facebook = new Facebook(fbId);
        this.fbPermissions = permissions;
    }
    
    /**
     * Called once authenticated with Facebook; shows the progress layout and
     * calls your callback with the auth information.
     * 
     * @param extraParams additional parameters that will be passed to the callback function.
     */
    private void facebookAuthenticated(Map<String, String> extraParams) {
        activity.findViewById(R.id.connect_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        // The SDK's stored access token is passed through URLDecoder.decode before the callback
        // sees it.
        this.callbacks.facebookAuthenticated(URLDecoder.decode(facebook.getAccessToken()), extraParams);
    }
    
    public final class LoginDialogListener implements Facebook.DialogListener {
        
        /**
         * Each listener keeps the params given to onCreate, so every authorize attempt delivers
         * the same extras.
         */
        Map<String, String> extraParams = null;
        
        public LoginDialogListener(Map<String, String> params) {
            this.extraParams = params;
        }
        
        @Override
        public void onComplete(Bundle values) {
            // Saved before the callback, so a later onCreate restores this session and skips
            // authorization while it stays valid.
            save(activity, facebook);
            facebookAuthenticated(extraParams);
        }

        @Override
        public void onFacebookError(FacebookError e) {
            // Error, SDK error and cancel all just show the same toast. The connect screen stays
            // up, so the button can retry.
            Toast.makeText(activity, "There was an error. Please try again.", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onError(DialogError e) {
            Toast.makeText(activity, "There was an error. Please try again.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "There was an error. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String FACEBOOK_ID = "facebook_id";
    
    /**
     * Reads the facebook_id meta-data, which must start with "fb"; the prefix is stripped, so
     * "fb123" returns "123". Any other value returns null. Missing meta-data, a missing key or a
     * failed lookup throws inside the try, which also returns null.
     */
    public static String getFacebookIdFromManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context
                    .getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                String appIdKey = appInfo.metaData.getString(FACEBOOK_ID);
                if (appIdKey.startsWith("fb")) {
                    appIdKey = appIdKey.substring("fb".length());
                } else {
                    Log.e("fb", "facebook id not valid");
                    return null;
                }
                return appIdKey;
            }
        } catch (Exception e) {
            // fall through
        }
        return null;
    }
    
    /**
     * Loads what save last wrote; with nothing stored the token is null and expiry 0.
     */
    public static void restore(Context context, Facebook f) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        f.setAccessToken(savedSession.getString(TOKEN, null));
        f.setAccessExpires(savedSession.getLong(EXPIRES, 0));
    }
    
    public void onCreate(final Map<String, String> extraParams) {
        // The window feature has to be requested before setContentView, which is why this order is
        // kept.
        activity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        activity.setProgressBarIndeterminateVisibility(true);
        activity.setTitle(R.string.connect_facebook);
        activity.setContentView(R.layout.facebook_like);
        // Progress stays hidden until facebookAuthenticated swaps the two layouts.
        activity.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.connect_facebook).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                facebook.authorize(activity, fbPermissions, new LoginDialogListener(extraParams));
            }
        });

        restore(activity, this.facebook);

        // An invalid restored session starts authorization at once without a tap, while a valid
        // one goes straight to the callback.
        if (!facebook.isSessionValid()) {
            // Try authorizing without helper button, in case we're logged in
            facebook.authorize(activity, this.fbPermissions, new LoginDialogListener(extraParams));
        } else {
            facebookAuthenticated(extraParams);
        }
    }
    
    /**
     * commit writes synchronously, so the session is stored before facebookAuthenticated runs.
     */
    public void save(Context context, Facebook f) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = savedSession.edit();
        editor.putString(TOKEN, f.getAccessToken());
        editor.putLong(EXPIRES, f.getAccessExpires());
        editor.commit();
    }
    
    public Facebook getFacebook() {
        return facebook;
    }
}
