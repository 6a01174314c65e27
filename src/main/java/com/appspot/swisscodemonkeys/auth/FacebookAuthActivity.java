/*
 * Activity that signs the user in with Facebook and hands the access token to the shared
 * AuthService. onCreate builds a FacebookConnectUtil with the manifest app id and any extra params
 * from the intent. When Facebook reports a token, facebookAuthenticated starts an AuthService
 * login and closes the activity.
 */
package com.appspot.swisscodemonkeys.auth;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import cmn.SCMApp;

import java.util.Map;

public class FacebookAuthActivity extends SCMApp implements FacebookConnectUtil.FacebookConnectCallbacks {
    
    public static final String EXTRA_PARAMS = "extraParams";
    
    private FacebookConnectUtil facebookUtil;
    private static final String[] FB_PERMISSIONS = new String[] {"email", "user_birthday"};

    @Override
    public void facebookAuthenticated(final String accessToken, final Map<String, String> extraData) {
        // Skipped when AuthService is already OK or in error. tryAuthFacebook makes a blocking
        // JsonRpc request, so it runs in an AsyncTask.
        if (AuthService.get().isAuthAttemptNeeded()) {
            new AsyncTask<Void, Void, Void>() { 
                @Override
                protected Void doInBackground(Void... v) {
                    AuthService.get().tryAuthFacebook(accessToken, extraData);
                    return null;
                }
            }.execute();
        }
        // Finishes without waiting. The login outcome reaches listeners through the AUTH_EVENT
        // broadcast that tryAuth always sends.
        finish();
    }

    @Override
    protected String getExtraEmailLine() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookUtil.getFacebook().authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.facebookUtil = new FacebookConnectUtil(this, this, FacebookConnectUtil.getFacebookIdFromManifest(this), FB_PERMISSIONS);
        Map<String,String> extraParams = null;
        if (getIntent().hasExtra(EXTRA_PARAMS))
            extraParams = (Map<String, String>) getIntent().getExtras().getSerializable(EXTRA_PARAMS);
        this.facebookUtil.onCreate(extraParams);
    }
}
