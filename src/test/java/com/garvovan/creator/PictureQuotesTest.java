/*
 * Runs the picture-quote screens against the stub server. The menu's home grid loads five
 * categories and filters them through the toolbar search, and a tapped card starts the
 * random-picture pager for that category. The pager test opens the Wisdom category directly and
 * checks the first page and the background URL kept as the image view's tag. It then pages to the
 * end to make the pager load more, and hands the shown quote, background and font to the quote
 * editor.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.QuotesServer;

/** The picture-quote categories from quotes_cat.php and the picture quotes from picture_quotes.php. */
public class PictureQuotesTest extends AppTest {

    @Test
    public void categoryGridSearchesAndOpensTheTappedCategory() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RecyclerView grid = menu.findViewById(R.id.recyclerViewImageCat);
        // The grid fills asynchronously from the stub server, so the test waits until the adapter
        // reports all five categories.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 5);
        assertEquals("Wisdom", title(grid, 0));
        assertEquals("Life", title(grid, 1));

        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("frie", true);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Friendship", title(grid, 0));

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        // The idle lets the interstitial close so the category activity gets started.
        ShadowLooper.idleMainLooper(); // the interstitial closes, then the category opens
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(RandomPictureActivity.class.getName(), open.getComponent().getClassName());
        // The recorded intent is replayed into a new activity because Robolectric does not launch
        // it.
        RandomPictureActivity pictures = Robolectric.buildActivity(RandomPictureActivity.class, open).setup().get();
        ViewPager pager = pictures.findViewById(R.id.viewPagerRandom);
        // Friendship has six picture quotes on the stub server.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        assertEquals("Friendship Quotes", ((TextView) pictures.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("A friend in need is a friend indeed.", pageText(pager, 0));
    }

    @Test
    public void picturePagerPagesOnAndEditsTheShownQuote() throws Exception {
        Intent open = new Intent(app, RandomPictureActivity.class).putExtra("name", "Wisdom").putExtra("keyword", "wisdom");
        RandomPictureActivity pictures = Robolectric.buildActivity(RandomPictureActivity.class, open).setup().get();
        ViewPager pager = pictures.findViewById(R.id.viewPagerRandom);
        // The first batch holds 20 pages. Moving to the last of them, index 19, makes the pager
        // load more, bringing the count to 22.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 20);
        assertEquals("Well done is better than well said.", pageText(pager, 0));
        // The image view's tag holds the URL its picture came from; page 0 uses the second Wisdom
        // background.
        assertEquals(QuotesServer.baseUrl() + "images/bg_wisdom_2.png",
                pager.findViewWithTag(0).findViewById(R.id.imageRandom).getTag());

        pager.setCurrentItem(19);
        waitFor(() -> pager.getAdapter().getCount() == 22);
        pager.setCurrentItem(21);
        // Pages are looked up by their position tag, which exists only once the pager has built
        // that page.
        waitFor(() -> pager.findViewWithTag(21) != null);
        View page = pager.findViewWithTag(21);
        // The font in use is read from the text view's tag so it can be compared with the editor's
        // typeface extra.
        String font = page.findViewById(R.id.txtRandom).getTag().toString();
        pictures.findViewById(R.id.txtEdit).performClick();

        Intent edit = shadowOf(pictures).getNextStartedActivity();
        assertEquals(CreateQuoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("picture", edit.getStringExtra("type"));
        assertEquals(pageText(pager, 21), edit.getStringExtra("quote"));
        // Page 21 is drawn on the first Wisdom background, and that URL travels to the editor as
        // bgimage.
        assertEquals(QuotesServer.baseUrl() + "images/bg_wisdom_1.png", edit.getStringExtra("bgimage"));
        assertEquals(font, edit.getStringExtra("typeface"));
        CreateQuoteActivity editor = Robolectric.buildActivity(CreateQuoteActivity.class, edit).setup().get();
        assertEquals(pageText(pager, 21), ((TextView) editor.findViewById(R.id.txtWriteQuotes)).getText().toString());
        // photoEditorView is a static field on CreateQuoteActivity, and the background arrives
        // asynchronously, so the test waits for it.
        waitFor(() -> EditorImagesTest.shows(CreateQuoteActivity.photoEditorView.getSource(), "bg_wisdom_1.png"));
    }

    /**
     * Both helpers only work for positions whose views are bound; an unbound position yields null
     * and throws.
     */
    static String title(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtRawCat)).getText().toString();
    }

    static String pageText(ViewPager pager, int position) {
        return ((TextView) pager.findViewWithTag(position).findViewById(R.id.txtRandom)).getText().toString();
    }
}
