/*
 * Checks that the editor's background store row, its More Images screen and its Overlay screen
 * list images from the server and apply the one tapped. The served images are files under
 * stubs/data/images. shows() matches a view's bitmap against one of them by width and middle
 * pixel. open() builds whichever screen the editor started, waits for its grid to hold the
 * position and taps that row.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The editor's server images: the store row (backgrounds.php), more backgrounds and overlays (overlay.php). */
public class EditorImagesTest extends AppTest {

    @Test
    public void editorListsServerBackgroundsAndOverlaysAndUsesTheTappedOne() throws Exception {
        Intent create = new Intent(app, CreateQuoteActivity.class).putExtra("type", "main").putExtra("category", "");
        CreateQuoteActivity editor = Robolectric.buildActivity(CreateQuoteActivity.class, create).setup().get();
        editor.findViewById(R.id.txtBG).performClick();
        RecyclerView store = editor.findViewById(R.id.recyclerViewStore);
        // The first page of the store lists 10 images.
        waitFor(() -> QuotesListTest.count(store) == 10);
        // opening the panel again shows the first page once, not twice
        RecyclerView.Adapter<?> first = store.getAdapter();
        editor.findViewById(R.id.txtBG).performClick();
        // Waiting for a different adapter object ensures the reload has happened before its count
        // is read.
        waitFor(() -> store.getAdapter() != first);
        assertEquals(10, store.getAdapter().getItemCount());
        store.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 of the store is bg_life_1.png.
        waitFor(() -> shows(CreateQuoteActivity.photoEditorView.getSource(), "bg_life_1.png"));

        editor.findViewById(R.id.txtMoreImages).performClick();
        ShadowLooper.idleMainLooper(); // the interstitial closes, then the screen opens
        Activity more = open(editor, BgImageActivity.class, 3);
        waitFor(() -> shows(CreateQuoteActivity.photoEditorView.getSource(), "bg_life_2.png"));
        // The More Images screen finishes once an image is tapped; the Overlay screen below does
        // the same.
        assertTrue(more.isFinishing());

        editor.findViewById(R.id.txtOverlayImg).performClick();
        Activity overlays = open(editor, OverlayActivity.class, 2);
        waitFor(() -> shows(CreateQuoteActivity.opacityImage, "overlay_warm.png"));
        assertTrue(overlays.isFinishing());
    }

    /** Builds the screen the editor started, waits for the server's images and taps the one at position. */
    private static Activity open(Activity editor, Class<? extends Activity> screen, int position) throws Exception {
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewImages);
        // More rows than the position means the row to tap exists.
        waitFor(() -> QuotesListTest.count(grid) > position);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return activity;
    }

    /** True once the view shows the server's image of that name (same middle pixel). */
    static boolean shows(ImageView view, String file) {
        Drawable drawable = view.getDrawable();
        // Until the load completes the view holds no BitmapDrawable, so this returns false and
        // waitFor keeps polling.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        byte[] png;
        try {
            // The path is relative to the working directory the tests run in.
            png = Files.readAllBytes(Paths.get("stubs/data/images", file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Comparing the width and one middle pixel tells the served images apart without requiring
        // an exact bitmap match.
        return shown.getWidth() == served.getWidth()
                && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
    }
}
