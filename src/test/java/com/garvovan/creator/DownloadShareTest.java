/*
 * Checks download, share and the storage permission on the picture-quote, quote-preview and
 * favourite-preview screens, plus the watermark coin of the picture-quote screen. onEachScreen
 * opens each screen the way the app does and hands the check the frame of the page it shows. Saved
 * JPEGs go to the app's main folder and their thumbnails to the hidden folder. clearSaved empties
 * both before each screen, so savedFiles()[0] is the file that screen just wrote. The watermark
 * test follows the AppPrefs coin count as the dialog spends it and as paging, cancelling and the
 * lifecycle give it back.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Download and share of the page shown in the picture-quote, quote and favourite screens, the storage
 * permission they wait for, and the watermark coin of the picture-quote screen.
 */
public class DownloadShareTest extends DeviceStoreTest {

    /**
     * A custom interface rather than a java.util.function type, so checks can throw checked
     * exceptions.
     */
    private interface Check {
        void on(Activity screen, View page) throws Exception;
    }

    /** Runs the check on each of the three screens, given the frame of the page it shows. */
    private void onEachScreen(Check check) throws Exception {
        RandomPictureActivity pictures = openPictureQuotes().get();
        // The favourite added here is the entry that the favourites preview opens below with pos
        // 0.
        pictures.findViewById(R.id.fabFav).performClick();
        check.on(pictures, shownPage(pictures, R.id.viewPagerRandom).findViewById(R.id.layoutSave));
        QuotesPreviewActivity quotes = openQuotesPreview(1).get();
        check.on(quotes, shownPage(quotes, R.id.viewPagerPreview).findViewById(R.id.layoutPreview));
        Intent open = new Intent(app, FavQuotesPreviewActivity.class).putExtra("pos", 0);
        FavQuotesPreviewActivity favourite = Robolectric.buildActivity(FavQuotesPreviewActivity.class, open).setup().get();
        check.on(favourite, shownPage(favourite, R.id.viewPagerPreview).findViewById(R.id.layoutPreview));
    }

    private static View shownPage(Activity screen, int pagerId) {
        ViewPager pager = screen.findViewById(pagerId);
        // Pages are tagged with their position, so looking up the current item's Integer tag finds
        // the page on screen.
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    private static void clearSaved() {
        for (File saved : savedFiles()) {
            // Each JPEG and its thumbnail of the same name are deleted together, so neither folder
            // keeps a file from an earlier screen.
            saved.delete();
            thumbnailOf(saved).delete();
        }
    }

    /** The share chooser the screen started offers the only saved JPEG through the FileProvider. */
    private void assertSharesSavedFile(Activity screen) throws Exception {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garvovan.creator.provider", stream.getAuthority());
        File saved = savedFiles()[0];
        // Reading the Uri back through the content resolver proves the provider serves the exact
        // bytes of the saved file.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void downloadSavesThePageAndItsThumbnailThenOpensIt() throws Exception {
        onEachScreen((screen, page) -> {
            clearSaved();
            screen.findViewById(R.id.txtDownload).performClick();
            File[] saved = savedFiles();
            // Exactly one file, because clearSaved emptied the folder just before.
            assertEquals(1, saved.length);
            BitmapFactory.Options image = new BitmapFactory.Options();
            // A plain decode also fills outMimeType, outWidth and outHeight in the options.
            BitmapFactory.decodeFile(saved[0].getPath(), image);
            assertEquals("image/jpeg", image.outMimeType);
            // The saved image has the page frame's pixel size.
            assertEquals(page.getWidth(), image.outWidth);
            assertEquals(page.getHeight(), image.outHeight);
            Bitmap thumbnail = BitmapFactory.decodeFile(thumbnailOf(saved[0]).getPath());
            // The thumbnail in the hidden folder is always 250 by 250, whatever the page size.
            assertEquals(250, thumbnail.getWidth());
            assertEquals(250, thumbnail.getHeight());

            AlertDialog downloaded = latestDialog();
            // The positive button of the downloaded dialog opens ImageShowActivity on the saved
            // file.
            downloaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertStarted(ImageShowActivity.class, open);
            ImageShowActivity shown = Robolectric.buildActivity(ImageShowActivity.class, open).setup().get();
            ImageView shownImage = shown.findViewById(R.id.imgPreview);
            assertEquals(image.outWidth, shownImage.getDrawable().getIntrinsicWidth());
        });
    }

    @Test
    public void shareOffersTheSavedPageThroughTheFileProvider() throws Exception {
        onEachScreen((screen, page) -> {
            clearSaved();
            // Share first saves the page, which is why assertSharesSavedFile can read
            // savedFiles()[0].
            screen.findViewById(R.id.txtShare).performClick();
            assertSharesSavedFile(screen);
        });
    }

    @Test
    public void refusedStorageOffersSettingsAndAGrantCarriesOnTheShare() throws Exception {
        onEachScreen((screen, page) -> {
            clearSaved();
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            screen.findViewById(R.id.txtShare).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // Nothing is written while the permission request is pending.
            assertEquals(0, savedFiles().length);
            // Clears the recorded starts so the next started activity read below is the settings
            // screen.
            shadowOf(screen).clearNextStartedActivities();

            // A denial shows a dialog whose positive button opens this app's details page in
            // system settings.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            AlertDialog refused = latestDialog();
            refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent settings = shadowOf(screen).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals(Uri.parse("package:com.garvovan.creator"), settings.getData());

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A later grant carries on the share that was waiting.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertSharesSavedFile(screen);
        });
    }

    /** An interrupted request hands back no results: each screen that asks takes it as a refusal. */
    @Test
    public void interruptedPermissionRequestIsTakenAsARefusal() throws Exception {
        // ImageShowActivity needs a real saved file in its outputfile extra.
        File saved = downloadPictureQuote();
        List<Activity> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(SplashActivity.class).setup().get());
        screens.add(Robolectric.buildActivity(ImageShowActivity.class,
                new Intent(app, ImageShowActivity.class).putExtra("outputfile", saved)).setup().get());
        // Here the check only collects the three screens, so they are tested in the loop together
        // with the splash and image screens.
        onEachScreen((screen, page) -> screens.add(screen));
        for (Activity screen : screens) {
            Dialog before = latestDialog();
            // Empty permission and result arrays are what an interrupted request hands back.
            screen.onRequestPermissionsResult(1, new String[0], new int[0]);
            Dialog refused = latestDialog();
            // Each screen must show a new dialog of its own rather than leave the previous one as
            // the latest.
            assertNotSame(before, refused);
            assertTrue(refused.isShowing());
        }
    }

    /** Opens the coin dialog and presses Remove. */
    private static Dialog removeWatermark(Activity screen) {
        screen.findViewById(R.id.txtRemoveWatermark).performClick();
        Dialog coins = latestDialog();
        // btnRemove spends a coin, or reads Earn Coins when the balance is 0.
        coins.findViewById(R.id.btnRemove).performClick();
        return coins;
    }

    private static int watermark(Activity screen) {
        // The watermark is the shown page's txtQuoteApp view, and the assertions read its
        // visibility.
        return shownPage(screen, R.id.viewPagerRandom).findViewById(R.id.txtQuoteApp).getVisibility();
    }

    @Test
    public void watermarkCoinComesBackUnlessThePageIsSaved() throws Exception {
        AppPrefs prefs = new AppPrefs(app);
        ActivityController<RandomPictureActivity> controller = openPictureQuotes();
        RandomPictureActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.viewPagerRandom);
        View removeText = screen.findViewById(R.id.txtRemoveWatermark);
        // A fresh balance is 3 coins.
        assertEquals(3, prefs.getCount());

        // Save in the dialog keeps the coin spent: 3 becomes 2 and the watermark hides.
        removeWatermark(screen).findViewById(R.id.btnSave).performClick();
        assertEquals(2, prefs.getCount());
        assertEquals(View.INVISIBLE, watermark(screen));
        // Moving to another page without saving the file gives the coin back: 2 becomes 3.
        pager.setCurrentItem(1, false);
        assertEquals(3, prefs.getCount());

        // Cancel gives the coin back at once and shows the watermark again.
        removeWatermark(screen).findViewById(R.id.btnCancel).performClick();
        assertEquals(3, prefs.getCount());
        assertEquals(View.VISIBLE, watermark(screen));

        removeWatermark(screen).findViewById(R.id.btnSave).performClick();
        // Share saves the page, so after the restart cycle the coin stays spent (2) even though
        // the watermark is visible again.
        screen.findViewById(R.id.txtShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        controller.pause().stop().restart().start().resume();
        assertEquals(2, prefs.getCount());
        assertEquals(View.VISIBLE, watermark(screen));

        // Spends again (2 becomes 1); stopping without saving refunds it, which is why the count
        // reads 2 and not 1.
        removeWatermark(screen).findViewById(R.id.btnSave).performClick();
        controller.pause().stop();
        assertEquals(2, prefs.getCount());
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, watermark(screen));
        pager.setCurrentItem(0, false);
        // Paging back after the refund leaves the count at 2.
        assertEquals(2, prefs.getCount());

        // With no coins the remove button reads Earn Coins and opens the coin box instead of
        // spending.
        prefs.setCount(0);
        removeText.performClick();
        Button earn = latestDialog().findViewById(R.id.btnRemove);
        assertEquals("Earn Coins", earn.getText().toString());
        earn.performClick();
        assertStarted(CoinBoxActivity.class, shadowOf(screen).getNextStartedActivity());
    }
}
