/*
 * Drives the coin reward flow: Earn Coins in the menu opens CoinBoxActivity, where each watched ad
 * moves the counter from 0/5 towards 5/5, pays coins and completes one step. The resumed menu then
 * shows the new balance. The other tests seed AppPrefs to check the 24-hour reset, a load that
 * finishes while the screen is paused, and recovery when the device is offline or the load fails.
 * Every test starts from the default balance of 3 coins. The tests that click watch set the static
 * AppUtils.connected first, because the button reads it.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baoyachi.stepview.HorizontalStepView;
import com.baoyachi.stepview.bean.StepBean;
import com.garvovan.creator.parsing.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Earn Coins in the menu opens the coin box, where each rewarded ad advances the steps and pays coins. */
public class CoinsTest extends AppTest {

    /**
     * Casts the view to TextView, so an id naming any other kind of view throws
     * ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long completedSteps(Activity coinBox) {
        HorizontalStepView steps = coinBox.findViewById(R.id.step_view);
        // State 1 is what the loop below treats as a completed step, so after ad n exactly n steps
        // must carry it.
        return steps.getSteps().stream().filter(s -> s.getState() == 1).count();
    }

    @Test
    public void earnCoinsOpensCoinBoxWhereFiveAdsPayOneTwoThreeThreeThree() throws IOException {
        // While this flag is false the watch button only shows a toast (see the offline test), so
        // it is set before the flow starts.
        AppUtils.connected = true;
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        MenuTest.clickDrawer(menu, "Earn Coins");
        assertEquals("Earn Coins", text(menu, R.id.toolbar_title));
        // 3 is the balance fresh prefs start with; the payout sums below build on it.
        assertEquals("3 Coins", text(menu, R.id.txtCoins));

        menu.findViewById(R.id.txtEarnCoin).performClick();
        // Robolectric records the intent instead of launching the activity, so the coin box is
        // built from that intent by hand.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CoinBoxActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the menu here lets the resume below run its resume path, where the new balance
        // has to appear.
        controller.pause();
        Activity coinBox = Robolectric.buildActivity(CoinBoxActivity.class, next).setup().get();
        assertEquals("0/5", text(coinBox, R.id.txtAds));
        // Payout per ad in order, so the balance runs 3+1=4, +2=6, +3=9, +3=12, +3=15.
        int[] pay = {1, 2, 3, 3, 3};
        int coins = 3;
        for (int ad = 1; ad <= 5; ad++) {
            coinBox.findViewById(R.id.btnWatch).performClick();
            // The ad load and its reward callbacks are posted to the main looper, so nothing
            // changes until it is drained.
            ShadowLooper.idleMainLooper();
            coins += pay[ad - 1];
            assertEquals(ad + "/5", text(coinBox, R.id.txtAds));
            assertEquals(coins + " Coins", text(coinBox, R.id.txtCoins));
            assertEquals(ad, completedSteps(coinBox));
        }
        // A sixth click after 5/5 must pay nothing: the counter stays 5/5, the balance stays 15
        // and the no-rewards text shows.
        coinBox.findViewById(R.id.btnWatch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5/5", text(coinBox, R.id.txtAds));
        assertEquals("15 Coins", text(coinBox, R.id.txtCoins));
        assertEquals(app.getString(R.string.text_norewards), text(coinBox, R.id.txtLoadingAds));
        screenshot(coinBox, "coins-5-of-5");

        coinBox.finish();
        controller.resume();
        assertEquals("15 Coins", text(menu, R.id.txtCoins));
        // The news_count badge shows the same balance as the coin label.
        assertEquals("15 Coins", text(menu, R.id.news_count));
    }

    /** Progress resets 24 h after the first reward of a cycle, or 24 h after its completion once all five are done. */
    @Test
    public void progressResetsTwentyFourHoursAfterFirstRewardOrCompletion() {
        // Stored reward times are strings in this pattern, so the test writes them the same way.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        long hour = 3600 * 1000L, now = System.currentTimeMillis();
        // position, hours since the first reward, hours since completion, position shown
        int[][] cases = {{3, 24, 0, 0}, {3, 23, 0, 3}, {5, 30, 24, 0}, {5, 30, 23, 5}};
        for (int[] c : cases) {
            // Each case writes its own values into the shared prefs and then builds a fresh coin
            // box, which reads them when it is created.
            AppPrefs prefs = new AppPrefs(app);
            prefs.setItemPosition(c[0]);
            // The extra minute puts each time just past its whole hour. For example {3, 24, 0, 0}
            // places the first reward 24 h 1 min ago and expects a reset to 0/5, while {3, 23, 0,
            // 3} is 23 h 1 min ago and keeps 3/5.
            prefs.setFirstRewardTime(format.format(new Date(now - c[1] * hour - 60000)));
            prefs.setRewardTime(format.format(new Date(now - c[2] * hour - 60000)));
            Activity coinBox = Robolectric.buildActivity(CoinBoxActivity.class).setup().get();
            assertEquals(Arrays.toString(c), c[3] + "/5", text(coinBox, R.id.txtAds));
            // Watch stays enabled for every position shown below 5, and is disabled only at 5/5.
            assertEquals(c[3] < 5, coinBox.findViewById(R.id.btnWatch).isEnabled());
            // A reset clears the ad progress but leaves the balance at its starting 3 coins.
            assertEquals("3 Coins", text(coinBox, R.id.txtCoins));
        }
    }

    /** An ad that loads after the user has left is not shown; back on the screen, watch works again. */
    @Test
    public void adLoadedWhileAwayLeavesWatchUsableOnReturn() {
        AppUtils.connected = true;
        ActivityController<CoinBoxActivity> controller = Robolectric.buildActivity(CoinBoxActivity.class).setup();
        View watch = controller.get().findViewById(R.id.btnWatch);
        // This click starts an ad load; the pause that follows comes before the looper runs, so
        // the load completes while the screen is away.
        watch.performClick();
        controller.pause();
        ShadowLooper.idleMainLooper();
        controller.resume();
        // The ad that arrived while paused was not shown, so no reward was counted.
        assertEquals("0/5", text(controller.get(), R.id.txtAds));
        assertTrue(watch.isEnabled());
        // A fresh click after returning loads and rewards normally.
        watch.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/5", text(controller.get(), R.id.txtAds));
    }

    @Test
    public void watchOfflineAsksForConnectionAndFailedLoadLetsUserTryAgain() {
        // Offline, the click shows a toast and does not start a load, so the button stays enabled.
        AppUtils.connected = false;
        CoinBoxActivity coinBox = Robolectric.buildActivity(CoinBoxActivity.class).setup().get();
        View watch = coinBox.findViewById(R.id.btnWatch);
        watch.performClick();
        assertEquals("Can't Connect to server. Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(watch.isEnabled());

        AppUtils.connected = true;
        watch.performClick();
        // A load in progress disables the button and shows the waiting text.
        assertFalse(watch.isEnabled());
        assertEquals("Please wait...loading ads", text(coinBox, R.id.txtLoadAds));
        coinBox.onRewardedVideoAdFailedToLoad(3); // the ad service's report: no ad to show
        assertEquals("Failed to load ad..Please try again later", text(coinBox, R.id.txtLoadAds));
        assertEquals("0/5", text(coinBox, R.id.txtAds));
        // After the failure the button is enabled again and the counter is unchanged, so the user
        // can retry.
        assertTrue(watch.isEnabled());
        watch.performClick();
        assertEquals("Please wait...loading ads", text(coinBox, R.id.txtLoadAds));
        assertFalse(watch.isEnabled());
    }
}
