/*
 * Base activity that owns the RatingsService and the shared progress dialog for Pickup screens.
 * onCreate builds the service and starts analytics, so subclasses must call super.onCreate before
 * using service. onCreateDialog builds only PROGRESS_DIALOG and returns null for other ids.
 * Subclasses can therefore call it first and build their own dialog when it returns null. onStop
 * sends queued analytics, and the menu and preference hooks are empty for subclasses to override.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;

import cmn.AppProperties;
import cmn.BrowserDetect;
import cmn.SCMApp;

import com.appspot.swisscodemonkeys.client.RatingsService;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Timer;

import vw.SCMAnalytics;

/**
 * Base class for activities in Android Pickup since they share a progress
 * dialog.
 */

abstract public class PickupActivity extends SCMApp {

    /**
     * Dialog id shared with subclasses, so their own dialog ids must avoid 1.
     */
    protected static final int PROGRESS_DIALOG = 1;

    protected static final int PICKUP_NUM_DIALOGS = 1;

    protected boolean oldPref = true;

    protected RatingsService service;

    protected void addExtraMenuItems(int itemBase, Menu menu) {

    }

    @Override
    protected String getExtraEmailLine() {
        return "Yeah baby!";
    }

    protected Timer orientationTimer;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appName = AppProperties.getAppName(this);
        // Built once per activity instance from the props inherited from SCMApp.
        service = new RatingsService(appName, props, BrowserDetect.getDetector(this));
        SCMAnalytics.start(this);
        SCMAnalytics.track(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog;
        switch (id) {
        case PROGRESS_DIALOG:
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            // Cancelable, so Back dismisses it even while a request is still running.
            progressDialog.setCancelable(true);
            return progressDialog;
        default:
            // Null tells a subclass the id is unknown here, so the subclass builds the dialog
            // itself.
            return null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends tracking data queued while the activity was visible.
        GoogleAnalyticsTracker.getInstance().dispatch();
    }

    @Override
    protected void readPreferences(SharedPreferences prefs) {

    }

    @Override
    protected void selectMenuItem(int itemBase, int itemId) {
    }

    @Override
    protected boolean writePreferences(Editor e) {
        return super.writePreferences(e);
    }

}
