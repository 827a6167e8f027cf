package com.garvovan.creator.parsing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, from the active network info.
 */
public class SettingsLoader {
    private final Context context;

    public SettingsLoader(final Context context) {
        this.context = context;
    }

    /**
     * True when there is an active network and it is connected or connecting.
     */
    public boolean isConnected() {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Reads the connection state afresh; the same answer as isConnected().
     */
    public boolean load() {
        return isConnected();
    }
}
