/*
 * Checks that the CheckConnectivity receiver registered by the application keeps the static
 * AppUtils.connected in step with CONNECTIVITY_ACTION broadcasts. network() waits for that
 * receiver, sets the shadow ConnectivityManager's active network and sends the broadcast. It then
 * drains the main looper so the receiver has run before the flag is read.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.CheckConnectivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The receiver MyApplication registers keeps AppUtils.connected current from network broadcasts. */
public class ConnectivityTest extends AppTest {

    /** Sets the device's network and sends the broadcast the host sends on a change (and on registration). */
    static void network(Context app, boolean up, boolean noConnectivityExtra) throws InterruptedException {
        // A broadcast sent before the receiver is registered would reach nobody, so this polls the
        // application's receivers first.
        waitFor(() -> shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof CheckConnectivity));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all.
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivityExtra));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkBroadcastsSetConnectedAndNoConnectivityExtraClearsIt() throws InterruptedException {
        network(app, false, false);
        assertFalse(AppUtils.connected);
        network(app, true, false);
        assertTrue(AppUtils.connected);
        // Even with an active network, a true EXTRA_NO_CONNECTIVITY extra clears the flag.
        network(app, true, true);
        assertFalse(AppUtils.connected);
    }
}
