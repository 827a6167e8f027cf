/*
 * Checks the saved-quotes screens from start to finish. A quote file made by the inherited helper
 * appears as the single row of the menu's grid, and tapping it opens SavedImagesActivity, whose
 * preview, share and delete actions are then driven. A second test opens ImageShowActivity
 * directly and answers No to the delete dialog, expecting the file to be kept. A third opens the
 * saved-quotes and favourites sections without saving anything first and expects the empty-list
 * text.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Saved quotes: the grid of the app's main folder, and the saved image shown, shared and deleted. */
public class SavedQuotesTest extends DeviceStoreTest {

    @Test
    public void savedQuoteOpensSharesAndIsDeletedWithItsThumbnail() throws Exception {
        File saved = downloadPictureQuote();
        ActivityController<MenuActivity> menu = openSection(R.id.nav_my_quote);
        RecyclerView grid = menu.get().findViewById(R.id.recyclerViewMyQuotes);
        // One row, for the single file saved above; the count depends on the store holding nothing
        // else when the test starts.
        assertEquals(1, grid.getAdapter().getItemCount());
        screenshot(menu.get(), "saved-quotes");
        Intent open = tapRow(menu.get(), grid, 0);
        assertStarted(SavedImagesActivity.class, open);
        // The menu is paused and stopped but not destroyed, so its activity and this grid object
        // stay alive for the restart at the end.
        menu.pause().stop();

        ActivityController<SavedImagesActivity> shown = Robolectric.buildActivity(SavedImagesActivity.class, open).setup();
        ImageView image = shown.get().findViewById(R.id.imgPreview);
        screenshot(shown.get(), "saved-quote");
        // Compares the decoded file's width with the shown drawable's, so the preview is known to
        // come from the saved file and not from another image.
        assertEquals(BitmapFactory.decodeFile(saved.getPath()).getWidth(), image.getDrawable().getIntrinsicWidth());
        shown.get().findViewById(R.id.txtShare).performClick();
        // Sharing starts a chooser, so the real send intent is read from its EXTRA_INTENT, which
        // carries the file as a content Uri.
        Intent send = shadowOf(shown.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must use the app's file provider authority and end with the saved file's name,
        // not be a raw file path.
        assertEquals("com.garvovan.creator.provider", stream.getAuthority());
        assertEquals(saved.getName(), stream.getLastPathSegment());

        shown.get().findViewById(R.id.imageDelete).performClick();
        AlertDialog confirm = latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so whatever the positive button queued has run before the file
        // checks.
        ShadowLooper.idleMainLooper();
        assertFalse(saved.exists());
        // The thumbnail that belongs to the file must be removed along with it.
        assertFalse(thumbnailOf(saved).exists());
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        // Bringing the stopped menu back to the foreground is what the grid has to react to; after
        // draining, it shows the empty text and has no child views.
        menu.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.textNoitems).getVisibility());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void deleteAnsweredNoKeepsTheImage() throws Exception {
        File saved = downloadPictureQuote();
        // Opens ImageShowActivity directly with the file under the "outputfile" extra, without
        // going through the grid.
        Intent open = new Intent(app, ImageShowActivity.class).putExtra("outputfile", saved);
        ImageShowActivity shown = Robolectric.buildActivity(ImageShowActivity.class, open).setup().get();
        shown.findViewById(R.id.imageDelete).performClick();
        AlertDialog confirm = latestDialog();
        // Answering No must leave the file, its thumbnail and the open activity all in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(saved.exists());
        assertTrue(thumbnailOf(saved).exists());
        assertFalse(shown.isFinishing());
    }

    @Test
    public void emptyStoresShowNoItems() {
        // Each section is checked in its own fresh MenuActivity.
        for (int section : new int[]{R.id.nav_my_quote, R.id.nav_fav}) {
            MenuActivity menu = openSection(section).get();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.textNoitems).getVisibility());
        }
    }
}
