/*
 * Sets up authentication once per process: it builds a JSON-RPC client whose base address a system
 * property can override, and wraps that client in an AuthService. It then registers that service
 * as the shared instance and restores its saved state from the default shared preferences.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cmn.AppProperties;
import cmn.JsonRpc;

import com.appspot.swisscodemonkeys.auth.AuthService;

/**
 * Main class for Android Pickup.
 */
public class PickupApplication extends Application {

    private AuthService authService;


    @Override
    public void onCreate() {
        super.onCreate();
        String appName = AppProperties.getAppName(this);
        JsonRpc rpc = new JsonRpc(System.getProperty("social-api.example", "https://social-api.example"), "/social/api?action=", appName);
        authService = new AuthService(this, rpc);
        AuthService.set(authService);
        // 365 * 5 = 1825 days, about five years.
        authService.setDefTokenTimeoutDays(365 * 5);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs after the default timeout is set.
        authService.readFromPreferences(prefs);
    }

}
