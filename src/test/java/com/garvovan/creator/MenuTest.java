/*
 * Exercises the menu screen through its real widgets. The drawer is opened by the toolbar button,
 * entries are found by title inside the navigation view's list, and frames are then drawn by hand
 * so the drawer's slide completes. The tests check each drawer section's toolbar title and
 * fragment, the outside intents for create, share and rate, the first-run tutorial overlay, and
 * the back-press chain from drawer to home to rating prompt to double-press exit. The rating
 * answers persist in the ratePref shared preferences, which the tests read and clear.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.NavigationMenuItemView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** The menu's drawer, coin count, tutorial and back rules. */
public class MenuTest extends AppTest {

    @Test
    public void drawerOpensEachSectionWithItsTitleAndShowsCoins() throws IOException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("3 Coins", CoinsTest.text(menu, R.id.news_count));
        // Each row pairs a drawer title with the fragment it must put in frame_container. Picture
        // Quotes comes last so the screen ends on the home section, which the title check at the
        // end relies on.
        Object[][] sections = {{"Favourites", FavoritesFragment.class}, {"Quotes", QuotesFragment.class},
                {"Saved Quotes", MyQuotesFragment.class}, {"Earn Coins", EarnCoinsFragment.class},
                {"Contact Us", ContactFragment.class}, {"About us", AboutFragment.class},
                {"Privacy Policy", PrivacyFragment.class}, {"Picture Quotes", QuotesCategoryFragment.class}};
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        for (Object[] section : sections) {
            clickDrawer(menu, (String) section[0]);
            assertEquals(section[0], CoinsTest.text(menu, R.id.toolbar_title));
            assertEquals(section[1], menu.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        openDrawer(menu);
        screenshot(menu, "menu-drawer");
        // Back with the drawer open only closes it, and drawFrames lets the slide finish before
        // the next click.
        menu.onBackPressed();
        drawFrames(menu);
        clickDrawer(menu, "Create Quote");
        Intent create = shadowOf(menu).getNextStartedActivity();
        assertEquals(CreateQuoteActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("main", create.getStringExtra("type"));
        clickDrawer(menu, "Share");
        // Share goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Download app from"));
        clickDrawer(menu, "Rate");
        assertEquals("market://details?id=com.garvovan.creator", shadowOf(menu).getNextStartedActivity().getDataString());
        // Create, Share and Rate start other activities and leave the current section, Picture
        // Quotes, in place.
        assertEquals("Picture Quotes", CoinsTest.text(menu, R.id.toolbar_title));
    }

    @Test
    public void rateWithoutAnAppStoreSaysSo() {
        // checkActivities makes startActivity throw when nothing resolves the intent, which stands
        // for a device with no app store.
        shadowOf(app).checkActivities(true);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        clickDrawer(menu, "Rate");
        assertEquals("No app store found to rate this app", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void tutorialShowsOnFirstRunOnly() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The tutorial overlay appears only after a delay, so 3 s of looper time are idled before
        // looking for it.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        TapTargetView tutorial = tutorial(menu);
        tutorial.performClick();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // Tapping dismisses the overlay, and a fresh menu then shows none, so the first-run mark
        // outlives the activity.
        assertNull(tutorial(menu));
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(tutorial(again));
    }

    /**
     * Returns the TapTargetView among the decor view's direct children, or null when none is
     * attached.
     */
    private static TapTargetView tutorial(MenuActivity menu) {
        ViewGroup decor = (ViewGroup) menu.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Back closes the drawer, then returns to Picture Quotes, then offers rating; Later leaves without stopping it. */
    @Test
    public void backClosesDrawerThenGoesHomeThenOffersRating() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        clickDrawer(menu, "Quotes");
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        openDrawer(menu);
        menu.onBackPressed();
        drawFrames(menu);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Quotes", CoinsTest.text(menu, R.id.toolbar_title));
        menu.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("Picture Quotes", CoinsTest.text(menu, R.id.toolbar_title));
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof QuotesCategoryFragment);
        assertFalse(menu.isFinishing());
        // Neutral finishes the menu but leaves isRate true, so the prompt will come back next
        // time.
        pressBackAndAnswer(menu, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(menu.isFinishing());
        assertTrue(app.getSharedPreferences("ratePref", 0).getBoolean("isRate", true));
    }

    /** Rate Now and No, Thanks stop the prompt for good; then leaving takes a second back press within 2 s. */
    @Test
    public void rateNowOrNoThanksStopPromptThenExitNeedsSecondPressWithinTwoSeconds() throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        pressBackAndAnswer(menu, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.garvovan.creator", shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(menu.isFinishing());
        assertFalse(app.getSharedPreferences("ratePref", 0).getBoolean("isRate", true));
        // Clearing ratePref re-arms the prompt so the negative answer can be checked on a fresh
        // menu.
        app.getSharedPreferences("ratePref", 0).edit().clear().commit();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        pressBackAndAnswer(menu, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());

        // With the prompt stopped, back adds no dialog: the latest dialog stays the same object,
        // and a toast asks for a second press instead.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        menu.onBackPressed();
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app measures the 2 s on the wall clock
        // Because more than 2 s have passed, this press counts as a first press again, and only
        // the following press finishes.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /**
     * Presses back, checks by its title that the rating dialog is showing, answers with the given
     * button, and idles so the work posted by the click runs.
     */
    private static void pressBackAndAnswer(MenuActivity menu, int button) {
        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate this app", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the drawer with the toolbar's menu button, as a user would. */
    static void openDrawer(MenuActivity menu) {
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        // The toolbar's navigation button is found by its content description, the
        // navigation_drawer_open string.
        find(toolbar, menu.getString(R.string.navigation_drawer_open)).performClick();
        drawFrames(menu);
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Opens the drawer and clicks the entry with this title, scrolling down to it. */
    static void clickDrawer(MenuActivity menu, String title) {
        openDrawer(menu);
        // The navigation view's first child is its internal RecyclerView. Rows off screen have no
        // view, so the end of the list is tried first and then the top.
        RecyclerView list = (RecyclerView) ((ViewGroup) menu.findViewById(R.id.nav_view)).getChildAt(0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        View item = find(list, title);
        // A title not found near the end should be near the start; if it is in neither, item stays
        // null and performClick throws.
        if (item == null) {
            list.scrollToPosition(0);
            ShadowLooper.idleMainLooper();
            item = find(list, title);
        }
        item.performClick();
        drawFrames(menu);
    }

    /** Draws the window for half a second of frames, which runs the drawer's slide (Robolectric draws none itself). */
    static void drawFrames(MenuActivity menu) {
        // A 1x1 bitmap is enough because only the draw pass matters, not its pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms each come to 480 ms, about the half second the slide needs.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            menu.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Depth-first search: drawer entries match on their menu item title, and every other view
     * matches on its content description. The first match in child order is returned, otherwise
     * null.
     */
    private static View find(View view, String title) {
        if (view instanceof NavigationMenuItemView
                ? ((NavigationMenuItemView) view).getItemData().getTitle().toString().equals(title)
                : title.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
