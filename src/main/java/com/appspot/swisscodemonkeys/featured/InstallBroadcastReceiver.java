/*
 * Turns package added and removed broadcasts into install and uninstall reports for
 * FeaturedAppProvider.
 */
package com.appspot.swisscodemonkeys.featured;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Receives broadcasts when packages are installed or removed and reports them.
 * Replacements of existing packages are ignored.
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Does nothing when the shared preference disables the receiver, which matches what
        // hasInstallReceiver reports.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString(
                FeaturedAppUtil.PREF_DISABLE_RECEIVER, "0").equals("1")) {
            return;
        }
        String packageName = intent.getData().toString();
        // Only "package:" data URIs are used. Updates of an already installed package are skipped
        // so they are not counted as an uninstall followed by an install.
        if (packageName == null || !packageName.startsWith("package:")
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        packageName = packageName.substring("package:".length());

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            FeaturedAppProvider.reportAppInstall(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            FeaturedAppProvider.reportAppUninstall(context, packageName);
        }
    }
}
