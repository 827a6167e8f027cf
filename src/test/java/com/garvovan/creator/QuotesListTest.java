/*
 * Tests the two screens that list quotes from the stub server: the Quotes section in the menu, and
 * SelectQuotesActivity opened from AddQuotesActivity. Both load pages of 20, fetch again on a
 * submitted search, and narrow further when a keyword is picked from the filter dialog. A tapped
 * row opens the preview at its position, or in the picker fills the add screen's quote and author
 * fields and finishes. The shared helpers drive the toolbar search view and the filter dialog's
 * list.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvovan.creator.model.QuoteResponse;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The quotes list and the editor's quote picker: quotes.php lists, searched by keyword and narrowed by genre. */
public class QuotesListTest extends AppTest {

    @Test
    public void quotesSectionPagesSearchesFiltersAndOpensThePreview() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quotes, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof QuotesFragment);
        RecyclerView list = menu.findViewById(R.id.recyclerNavItems);
        waitFor(() -> count(list) == 20);
        // Scrolling to the last of 20 rows loads the next page, doubling the list to 40.
        list.scrollToPosition(19);
        waitFor(() -> count(list) == 40);

        // The search replaces the list with 18 proverb matches, and the courage keyword then
        // narrows those to 2.
        search(menu, "proverb");
        waitFor(() -> count(list) == 18);
        chooseKeyword(menu, "courage");
        waitFor(() -> count(list) == 2);
        assertEquals("Search Results for: courage", ((TextView) menu.findViewById(R.id.txtSearch)).getText().toString());
        assertEquals("Fall seven times, stand up eight.", quote(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click starts the preview with the list and the tapped position, and the pager must
        // open on that position.
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(QuotesPreviewActivity.class.getName(), open.getComponent().getClassName());
        QuotesPreviewActivity preview = Robolectric.buildActivity(QuotesPreviewActivity.class, open).setup().get();
        ViewPager pager = preview.findViewById(R.id.viewPagerPreview);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Fall seven times, stand up eight.",
                ((TextView) pager.findViewWithTag(1).findViewById(R.id.txtQuotesPreview)).getText().toString());
    }

    /** Opened with no quotes, the preview asks the server for them and reports its answer instead of failing on the empty list. */
    @Test
    public void previewOpenedWithNoQuotesLoadsThem() throws InterruptedException {
        // An empty list at position 0 gives the pager nothing to show. The expected toast text
        // includes its trailing space.
        Intent open = new Intent(app, QuotesPreviewActivity.class).putExtra("alist", new ArrayList<QuoteResponse.Quote>()).putExtra("pos", 0);
        Robolectric.buildActivity(QuotesPreviewActivity.class, open).setup();
        waitFor(() -> "There are no items to display :( ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectQuotesSearchesFiltersAndHandsThePickToAddQuotes() throws Exception {
        AddQuotesActivity add = Robolectric.buildActivity(AddQuotesActivity.class).setup().get();
        add.findViewById(R.id.btnSelectQuote).performClick();
        Intent select = shadowOf(add).getNextStartedActivity();
        SelectQuotesActivity picker = Robolectric.buildActivity(SelectQuotesActivity.class, select).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerNavItems);
        waitFor(() -> count(list) == 20);

        search(picker, "sea");
        // In the picker, "sea" matches 2 quotes and the courage keyword keeps 1 of them.
        waitFor(() -> count(list) == 2);
        chooseKeyword(picker, "courage");
        waitFor(() -> count(list) == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // quoteEdit and authorEdit are static on AddQuotesActivity, so the picker's write-back can
        // be read without resuming the add screen.
        assertEquals("A ship in harbour is safe, but that is not what ships are for.", AddQuotesActivity.quoteEdit.getText().toString());
        assertEquals("Sea Saying", AddQuotesActivity.authorEdit.getText().toString());
        assertTrue(picker.isFinishing());
    }

    /**
     * Returns 0 until an adapter is set, so a wait can begin before the first load arrives.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static String quote(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rawtxtQuotesList)).getText().toString();
    }

    /** Types the words into the toolbar's search view and submits them. */
    static void search(Activity activity, String words) {
        // Pending main-looper work runs first so the toolbar's menu is in place before the search
        // item is looked up.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(words, true);
    }

    /** Opens the filter's keyword list and picks the keyword in it. */
    static void chooseKeyword(Activity activity, String keyword) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The filter shows its keywords as an AlertDialog list. The matching row is clicked by
        // position, and the position also serves as its id.
        ListView keywords = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < keywords.getCount(); i++) {
            if (keywords.getItemAtPosition(i).toString().equals(keyword)) {
                keywords.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test and names the keyword when the dialog does not offer it.
        throw new AssertionError("no keyword " + keyword);
    }
}
