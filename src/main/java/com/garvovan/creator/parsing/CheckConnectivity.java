/*
 * Updates the shared AppUtils.connected flag whenever a connectivity broadcast arrives, using the
 * broadcast extra and SettingsLoader.isConnected.
 */
package com.garvovan.creator.parsing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Check Connectivity Status
 */
public class CheckConnectivity extends BroadcastReceiver {
    private SettingsLoader connectivity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        connectivity = new SettingsLoader(context);
        // When the broadcast reports no connectivity, the flag is cleared without asking
        // SettingsLoader.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            AppUtils.connected = false;
        } else if (connectivity.isConnected()) {
            AppUtils.connected = true;
            if (connectivity.isConnected()) {
                AppUtils.connected = true;
            } else {
                AppUtils.connected = false;
            }
        } else {
            AppUtils.connected = false;
        }
    }
}
