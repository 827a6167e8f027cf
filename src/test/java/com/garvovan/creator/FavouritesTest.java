/*
 * Tests the favourite toggle by driving activities through Robolectric and checking each result
 * against FavouritesStore, the store every screen reads. Each test opens screens through helpers
 * inherited from DeviceStoreTest, taps the favourite button, then compares the saved Favourite's
 * fields with the texts and tags of the page views. ViewPager pages are looked up by their
 * position used as view tag, so findViewWithTag(1) is the second page. Activities are moved
 * through pause, stop, destroy or restart in lifecycle order, and the tests expect the menu list
 * to reload once the preview closes.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvovan.creator.database.FavouritesStore;
import com.garvovan.creator.model.Favourite;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Favourite on/off in the picture-quote and quote screens, and the favourites list with its preview. */
public class FavouritesTest extends DeviceStoreTest {

    /**
     * Reads the current favourites from the FavouritesStore singleton, using the activity only as
     * the Context to reach it.
     */
    private static List<Favourite> stored(Activity any) {
        return FavouritesStore.getInstance(any).getFavourites();
    }

    /**
     * Casts the found view to TextView, so the id must name a text view on that page or the cast
     * throws.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The screen opens showing its page as a favourite; a tap removes it from the store. */
    private static void assertFavouriteThenRemove(Activity screen) {
        // The test expects inverted icons: ic_add_fav while the page is stored as a favourite, and
        // ic_fav while it is not.
        FloatingActionButton fav = screen.findViewById(R.id.fabFav);
        assertEquals(R.drawable.ic_add_fav, iconOf(fav));
        fav.performClick();
        assertEquals(R.drawable.ic_fav, iconOf(fav));
        // The tap must delete the only stored entry, which leaves an empty store.
        assertEquals(0, stored(screen).size());
    }

    @Test
    public void pictureQuoteFavouriteFollowsTheStoreAcrossPagingAndRestart() throws Exception {
        ActivityController<RandomPictureActivity> screen = openPictureQuotes();
        ViewPager pager = screen.get().findViewById(R.id.viewPagerRandom);
        FloatingActionButton fav = screen.get().findViewById(R.id.fabFav);
        // On a fresh store the first page is not a favourite, so ic_fav is showing.
        assertEquals(R.drawable.ic_fav, iconOf(fav));
        fav.performClick();
        // The tap saves page 0, the page on screen.
        View page = pager.findViewWithTag(0);
        Favourite saved = stored(screen.get()).get(0);
        assertEquals("picture", saved.getType());
        assertEquals(text(page, R.id.txtRandom), saved.getQuote());
        // The image view's tag and the text view's tag carry the image and font names the
        // favourite records.
        assertEquals(page.findViewById(R.id.imageRandom).getTag(), saved.getImage());
        assertEquals(page.findViewById(R.id.txtRandom).getTag(), saved.getFont());
        assertEquals(R.drawable.ic_add_fav, iconOf(fav));
        // Paging to an unsaved page must switch the icon back to ic_fav, and returning to page 0
        // must restore ic_add_fav. The icon therefore follows the current page, not the last tap.
        pager.setCurrentItem(1, false);
        assertEquals(R.drawable.ic_fav, iconOf(fav));
        pager.setCurrentItem(0, false);
        assertEquals(R.drawable.ic_add_fav, iconOf(fav));

        // The first activity is destroyed before restarting, so the reopened screen can only learn
        // the favourite from the store.
        screen.pause().stop().destroy();
        restartApp();
        assertFavouriteThenRemove(openPictureQuotes().get());
    }

    @Test
    public void quoteFavouriteKeepsItsGradientAndFollowsTheStore() throws Exception {
        ActivityController<QuotesPreviewActivity> screen = openQuotesPreview(1);
        ViewPager pager = screen.get().findViewById(R.id.viewPagerPreview);
        FloatingActionButton fav = screen.get().findViewById(R.id.fabFav);
        // openQuotesPreview(1) must open the pager at position 1.
        assertEquals(1, pager.getCurrentItem());
        fav.performClick();
        View page = pager.findViewWithTag(1);
        Favourite saved = stored(screen.get()).get(0);
        assertEquals("gradient", saved.getType());
        assertEquals(text(page, R.id.txtQuotesPreview), saved.getQuote());
        // The page shows the author with a leading "~", but the store keeps it without one.
        assertEquals(text(page, R.id.txtAuthorPreview), "~" + saved.getAuthor());
        // The preview layout is tagged with an int[] of the two gradient colours, and it must
        // match color1 and color2 in that order.
        assertArrayEquals((int[]) page.findViewById(R.id.layoutPreview).getTag(), new int[]{saved.getColor1(), saved.getColor2()});
        assertEquals(R.drawable.ic_add_fav, iconOf(fav));
        pager.setCurrentItem(0, false);
        assertEquals(R.drawable.ic_fav, iconOf(fav));
        pager.setCurrentItem(1, false);
        assertEquals(R.drawable.ic_add_fav, iconOf(fav));

        screen.pause().stop().destroy();
        restartApp();
        assertFavouriteThenRemove(openQuotesPreview(1).get());
    }

    /** Two quotes marked as favourites: the first picture quote, then the second quote of the list. */
    private List<Favourite> favouriteOneOfEach() throws Exception {
        ActivityController<RandomPictureActivity> pictures = openPictureQuotes();
        pictures.get().findViewById(R.id.fabFav).performClick();
        pictures.pause().stop().destroy();
        ActivityController<QuotesPreviewActivity> quotes = openQuotesPreview(1);
        quotes.get().findViewById(R.id.fabFav).performClick();
        quotes.pause().stop().destroy();
        // The destroyed activity still works as a Context for reaching the store.
        return stored(quotes.get());
    }

    @Test
    public void favouritesListOpensThePreviewWhichCopiesPagesAndRemoves() throws Exception {
        List<Favourite> favourites = favouriteOneOfEach();
        ActivityController<MenuActivity> menu = openSection(R.id.nav_fav);
        RecyclerView list = menu.get().findViewById(R.id.recyclerViewFav);
        // One picture favourite plus one quote favourite give two rows, so the "no items" text
        // must be hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, menu.get().findViewById(R.id.textNoitems).getVisibility());

        screenshot(menu.get(), "favourites-list");
        Intent open = tapRow(menu.get(), list, 1);
        assertStarted(FavQuotesPreviewActivity.class, open);
        // The menu is paused and stopped before the preview is built, as it would be when another
        // activity covers it.
        menu.pause().stop();
        ActivityController<FavQuotesPreviewActivity> preview = Robolectric.buildActivity(FavQuotesPreviewActivity.class, open).setup();
        ViewPager pager = preview.get().findViewById(R.id.viewPagerPreview);
        // Tapping row 1 must open the preview at page 1.
        assertEquals(1, pager.getCurrentItem());
        screenshot(preview.get(), "favourite-preview");
        assertEquals(favourites.get(1).getQuote(), text(pager.findViewWithTag(1), R.id.txtQuotesPreview));
        pager.setCurrentItem(0, false);
        preview.get().findViewById(R.id.txtCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the quote, a newline, two spaces, "~" and the author on the clipboard. For
        // example, quote Q and author A give "Q\n  ~A".
        assertEquals(favourites.get(0).getQuote() + "\n  ~" + favourites.get(0).getAuthor(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        preview.get().findViewById(R.id.fabFav).performClick();
        // In this preview, unfavouriting removes the entry and finishes the activity.
        assertTrue(preview.get().isFinishing());
        preview.pause().stop().destroy();
        menu.restart().start().resume();
        // Advances the main looper by 600 ms so that delayed main-thread work runs before the list
        // is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1, stored(menu.get()).size());
        assertEquals(1, list.getAdapter().getItemCount());
        // Only the second favourite remains, and it is now the first row.
        assertEquals(favourites.get(1).getQuote(), text(list.getChildAt(0), R.id.rawtxtQuotesList));

        // removing the last one leaves "no items" and no row
        open = tapRow(menu.get(), list, 0);
        menu.pause().stop();
        preview = Robolectric.buildActivity(FavQuotesPreviewActivity.class, open).setup();
        preview.get().findViewById(R.id.fabFav).performClick();
        preview.pause().stop().destroy();
        menu.restart().start().resume();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.textNoitems).getVisibility());
        // After the last removal no rows are laid out and the empty-state text is shown.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void editOpensTheEditorByTheFavouritesType() throws Exception {
        List<Favourite> favourites = favouriteOneOfEach();
        // The preview is opened directly with the "pos" extra, skipping the list, so page 0 is the
        // picture favourite.
        Intent open = new Intent(app, FavQuotesPreviewActivity.class).putExtra("pos", 0);
        FavQuotesPreviewActivity preview = Robolectric.buildActivity(FavQuotesPreviewActivity.class, open).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewPagerPreview);

        preview.findViewById(R.id.txtEdit).performClick();
        // getNextStartedActivity returns the intent the Edit tap started.
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertStarted(CreateQuoteActivity.class, edit);
        // A picture favourite opens the editor with type "picture", plus its image as "bgimage"
        // and its font as "typeface".
        assertEquals("picture", edit.getStringExtra("type"));
        assertEquals(favourites.get(0).getImage(), edit.getStringExtra("bgimage"));
        assertEquals(favourites.get(0).getFont(), edit.getStringExtra("typeface"));
        CreateQuoteActivity editor = Robolectric.buildActivity(CreateQuoteActivity.class, edit).setup().get();
        // The editor's quote is read through the static quoteView field of CreateQuoteActivity.
        assertEquals(favourites.get(0).getQuote(), CreateQuoteActivity.quoteView.getText().toString());

        pager.setCurrentItem(1, false);
        preview.findViewById(R.id.txtEdit).performClick();
        edit = shadowOf(preview).getNextStartedActivity();
        // A gradient favourite opens the editor with type "edit_gradient" and its two colours in
        // the "colors" int array.
        assertEquals("edit_gradient", edit.getStringExtra("type"));
        assertArrayEquals(new int[]{favourites.get(1).getColor1(), favourites.get(1).getColor2()}, edit.getIntArrayExtra("colors"));
        editor = Robolectric.buildActivity(CreateQuoteActivity.class, edit).setup().get();
        assertEquals(favourites.get(1).getQuote(), CreateQuoteActivity.quoteView.getText().toString());
    }
}
