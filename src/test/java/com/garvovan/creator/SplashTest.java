/*
 * Launches SplashActivity from the package's launch intent and checks where it goes next,
 * advancing the main looper by fixed amounts to step through its timing. Online, the interstitial
 * is read from a private field and must be loaded at five seconds with nothing started yet; half a
 * second later it is no longer loaded and MenuActivity has started. Offline, the menu opens only
 * when five seconds have passed, and no service is started. Without the storage permission the
 * splash requests it: a grant opens the menu, while a denial shows a dialog whose positive button
 * opens this package's settings page and leaves the splash running.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The start, beside AppStartTest: the offline start, the storage permission and the interstitial before the menu. */
public class SplashTest extends AppTest {

    /**
     * The same one-element array is used both to set the permission state and as the simulated
     * answer's permission list.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity launch() {
        // Building from the launch intent gives the splash the same intent a normal start from the
        // launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static void assertOpensMenu(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The menu check goes by the started component's class name and also requires the splash
        // to be finishing.
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineShowsLoadedInterstitialAndOpensMenuWhenItCloses() throws Exception {
        ConnectivityTest.network(app, true, false);
        Activity splash = launch();
        // interstitialAd is private, so it is read by reflection to check its load state directly.
        Field field = SplashActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(splash);
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertTrue(ad.isLoaded());
        // At 5000 ms the ad is loaded but nothing has been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Another 500 ms, 5500 ms in total, is when the ad is expected to have been shown and the
        // menu started.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(ad.isLoaded()); // shown
        assertOpensMenu(splash);
    }

    @Test
    public void offlineOpensMenuAfterFiveSecondsWithoutRegistering() throws Exception {
        ConnectivityTest.network(app, false, false);
        Activity splash = launch();
        // At 4900 ms the splash is still open; the further 100 ms, reaching 5000 ms, is what
        // starts the menu.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertOpensMenu(splash);
        // No service was started, which shows that registration was skipped while offline.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Without the storage permission the splash asks; a grant opens the menu, a refusal offers the settings page. */
    @Test
    public void withoutStoragePermissionAsksThenOpensMenuOrOffersSettings() throws Exception {
        ConnectivityTest.network(app, false, false);
        shadowOf(app).denyPermissions(STORAGE);
        Activity splash = launch();
        // After five seconds the permission request has been made.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; the null check after it shows that this was the only one, so
        // the menu did not open before the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(app).grantPermissions(STORAGE);
        // The grant is set on the shadow before the result is delivered, so any recheck inside the
        // activity sees it too.
        splash.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOpensMenu(splash);

        shadowOf(app).denyPermissions(STORAGE);
        // A fresh splash for the refusal path, with the permission denied again.
        splash = launch();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The denial shows a dialog, and the next started activity afterwards is the settings one,
        // so no menu was opened in between.
        splash.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // "package:" followed by the application id addresses this app's own details page.
        assertEquals("package:com.garvovan.creator", settings.getDataString());
        // The splash stays open while the user is on the settings page.
        assertFalse(splash.isFinishing());
    }
}
