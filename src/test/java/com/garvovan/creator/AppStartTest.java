/*
 * Robolectric test of app start-up that finds the launcher activity through the package manager's
 * launch intent instead of naming it. It starts that activity and then advances main-looper time
 * to drive the splash's timed steps. After one second it checks that a RegistrationIntentService
 * start was requested, runs that service itself because Robolectric only records started services,
 * and waits for the fetched settings to reach AppPrefs. After five more seconds the splash must
 * have started MenuActivity and be finishing. The menu is then built from that intent and checked
 * for its category fragment, grid and title, with screenshots saved of both screens.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.notification.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: launches the app from the manifest's launcher intent with the stand-in quotes
 * server running, lets time pass until it opens the menu by itself, and saves a screenshot of each screen.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensSplashThenMenuWithPictureQuotes() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once if the manifest's launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        screenshot(splash, "1-splash");

        // after 1 s the splash registers the device: the host runs the service it started
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, which is what writes the
        // settings.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        AppPrefs prefs = new AppPrefs(app);
        // The server's answer arrives on another thread, so the test polls the looper until the
        // stored email shows that the settings landed.
        waitFor(() -> prefs.getEmail().equals("contact@example.com"));

        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        // Only a start recorded by the splash itself counts, so this proves the splash moved on by
        // itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AppCompatActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        TextView title = menu.findViewById(R.id.toolbar_title);
        RecyclerView grid = menu.findViewById(R.id.recyclerViewImageCat);
        // The grid's adapter appears only after the categories come back from the server, so the
        // test polls until it has items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof QuotesCategoryFragment);
        assertEquals("Picture Quotes", title.getText().toString());
        screenshot(menu, "2-menu-picture-quotes");
    }
}
