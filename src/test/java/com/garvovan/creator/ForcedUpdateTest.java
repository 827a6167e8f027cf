/*
 * Drives two splash starts against the stub quotes server while it demands version 2 with a forced
 * update. The first start runs the registration service it launched, which stores the force flag,
 * yet that start still goes on to the menu. The second start reads the stored flag and halts on an
 * update dialog whose positive button opens the store listing and finishes the splash. The After
 * method puts the server's shared settings back so later tests see no forced update.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.garvovan.creator.notification.RegistrationIntentService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.QuotesServer;

/**
 * The start online: the server asks for a newer version than the installed one and forces it. The start that
 * registers stores this; the splash reads the stored flag as it registers, so the next start stops at the
 * update dialog instead of opening the menu.
 */
public class ForcedUpdateTest extends AppTest {

    @Test
    public void forcedUpdateStopsTheNextStartAtTheUpdateDialog() throws Exception {
        // The settings live on the shared stub server, so they must be set before the splash
        // starts asking for them.
        QuotesServer.setSetting("latestVersion", "2");
        QuotesServer.setSetting("forceUpdate", "yes");
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Robolectric does not run started services itself, so the test takes the registration
        // intent the splash started and runs it by hand.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        AppPrefs prefs = new AppPrefs(app);
        waitFor(prefs::isForceUpdate);
        // A further 4.5 s of main-looper time lets the first splash finish; it still opens the
        // menu because the flag only arrived during this start.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertEquals(MenuActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Five more seconds pass with nothing started, so the dialog really blocks the splash
        // rather than being left behind by a timed move to the menu.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(next).getNextStartedActivity());

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(next).getNextStartedActivity();
        assertEquals("market://details?id=com.garvovan.creator", store.getDataString());
        assertTrue(next.isFinishing());
    }

    @After
    public void restoreSettings() {
        // These are the values the other tests expect from the server.
        QuotesServer.setSetting("latestVersion", "1");
        QuotesServer.setSetting("forceUpdate", "no");
    }
}
