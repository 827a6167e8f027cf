/*
 * Opens six server-backed lists at once through openLists and checks their shared error layout in
 * two cases. With the keyword "zzz", each list except the category screen is searched, since that
 * screen already gets the keyword through its intent. The expected result is the no-items message
 * with the retry button hidden. With the server stopped, each list must show the connection
 * message and an enabled retry button, and once the server is started again on the same port, a
 * click on each button must clear the error.
 */
package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import stubserver.QuotesServer;

/** The error paths of every list that reads the quotes server: an empty answer, and no server at all. */
public class ServerErrorsTest extends AppTest {

    @Test
    public void everyListSaysWhenTheServerHasNothing() throws Exception {
        for (Activity list : openLists("zzz")) {
            // the search cancels the list's first load and asks again; the list waits for that answer
            waitFor(() -> "There are no items to display :( ".equals(((TextView) list.findViewById(R.id.txtError)).getText().toString()));
            assertTrue(shown(list, R.id.layoutError));
            assertEquals(View.GONE, list.findViewById(R.id.btnError).getVisibility());
        }
    }

    @Test
    public void everyListShowsTheConnectionErrorAndRetriesOnceTheServerIsBack() throws Exception {
        // The port is read before stopping, so the server can come back at the same address that
        // baseUrl reported.
        int port = URI.create(QuotesServer.baseUrl()).getPort();
        QuotesServer.stop();
        try {
            List<Activity> lists = openLists("");
            for (Activity list : lists) {
                waitFor(() -> shown(list, R.id.layoutError));
                assertEquals("Can't Connect to server.Please try again later",
                        ((TextView) list.findViewById(R.id.txtError)).getText().toString());
                assertTrue(shown(list, R.id.btnError) && list.findViewById(R.id.btnError).isEnabled());
            }
            QuotesServer.start(port);
            for (Activity list : lists) {
                list.findViewById(R.id.btnError).performClick();
                // The retry must reach the revived server, and the error layout must hide once an
                // answer arrives.
                waitFor(() -> !shown(list, R.id.layoutError));
            }
        } finally {
            // Starts the server again even when an assertion above failed, so later tests still
            // find it.
            QuotesServer.start(port);
        }
    }

    /**
     * The picture-quote categories, the Quotes section, one category's picture quotes, the quote picker and
     * the editor's backgrounds and overlays, each asking the server for the keyword.
     */
    private List<Activity> openLists(String keyword) throws Exception {
        // Two separate MenuActivity instances: the first stays on the screen it opens with, and
        // the second is switched to the Quotes section through its navigation menu.
        MenuActivity categories = Robolectric.buildActivity(MenuActivity.class).setup().get();
        MenuActivity quotes = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((NavigationView) quotes.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quotes, 0);
        Intent category = new Intent(app, RandomPictureActivity.class).putExtra("name", "Wisdom").putExtra("keyword", keyword);
        List<Activity> lists = Arrays.asList(categories, quotes,
                Robolectric.buildActivity(RandomPictureActivity.class, category).setup().get(),
                Robolectric.buildActivity(SelectQuotesActivity.class).setup().get(),
                Robolectric.buildActivity(BgImageActivity.class).setup().get(),
                Robolectric.buildActivity(OverlayActivity.class).setup().get());
        // Drains the main looper after all six setups and before any search is typed.
        ShadowLooper.idleMainLooper();
        // An empty keyword means the first, unsearched load is the one being checked.
        if (!keyword.isEmpty()) {
            for (Activity list : lists) {
                // RandomPictureActivity already got the keyword in its intent, so only the other
                // five lists are searched.
                if (!(list instanceof RandomPictureActivity)) {
                    QuotesListTest.search(list, keyword);
                }
            }
        }
        return lists;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
