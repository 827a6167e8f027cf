/*
 * Lists quotes fetched from the server page by page through Retrofit, filtered by a typed search
 * keyword and by a category picked from a dialog. onCreate sets up the toolbar, views, API service
 * and ad, and wires endless scrolling, pull-to-refresh and the retry button to loadQuotes;
 * onResume makes the first request while the list is empty. loadQuotes enqueues a call and merges
 * each page into the shared quotes list, then showQuotes stops the spinners and binds or refreshes
 * the adapter. A new search or filter, and onStop, go through cancelRequest before anything else.
 */
package com.garvovan.creator;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Response;

import com.google.android.gms.ads.AdView;
import com.garvovan.creator.adapters.QuotesListAdapter;
import com.garvovan.creator.custom.EndlessScrollListener;
import com.garvovan.creator.model.QuoteResponse;
import com.garvovan.creator.parsing.ApiClient;
import com.garvovan.creator.parsing.ApiService;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import java.util.ArrayList;

public class SelectQuotesActivity extends androidx.appcompat.app.AppCompatActivity {


    QuotesListAdapter adapter;
    /**
     * Holds every quote shown so far across pages, and the adapter is built over this same list.
     * Refresh, retry and onResume each request again only while it is empty.
     */
    ArrayList<QuoteResponse.Quote> quotes = new ArrayList<>();
    /**
     * Holds only the latest page from the response, which is then appended to quotes.
     */
    ArrayList<QuoteResponse.Quote> pageQuotes = new ArrayList<>();
    /**
     * The most recent request, kept so cancelRequest can cancel it.
     */
    retrofit2.Call<QuoteResponse> call;
    RecyclerView recyclerView;

    private SearchView searchView;
    LinearLayoutManager layoutManager;
    /**
     * Trimmed, lower-cased search text sent with every request; it starts empty until the search
     * view changes it.
     */
    private String keyword = "";
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private AppPrefs settings;
    private TextView errorText;
    private TextView searchText;
    private LinearLayout errorLayout;
    private EndlessScrollListener scrollListener;
    private AdView adView;
    private Button retryButton;


    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * This field is never changed here, so every direct loadQuotes call asks for page 1. Later
     * pages come only from the scroll listener's own page argument.
     */
    private int page = 1;
    private ApiService apiService;
    /**
     * Category chosen in the keyword dialog; choosing "All" sets it back to empty.
     */
    private String category = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_quotes);

        // The static connectivity flag is refreshed once here; the scroll, refresh, retry and
        // resume handlers read this stored value rather than checking again.
        AppUtils.connected = new SettingsLoader(getApplicationContext()).isConnected();
        Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(titleFont);
        setSupportActionBar(toolbar);

        // The custom toolbar_title replaces the default title, and the home button enables up
        // navigation, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Select Quotes");

        swipeRefresh = findViewById(R.id.swiperefreshlayout);
        progressBar = findViewById(R.id.progressBar);
        retryButton = findViewById(R.id.btnError);
        errorText = findViewById(R.id.txtError);
        searchText = findViewById(R.id.txtSearch);
        errorLayout = findViewById(R.id.layoutError);

        recyclerView = findViewById(R.id.recyclerNavItems);
        apiService = ApiClient.getClient().create(ApiService.class);
        layoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adView = findViewById(R.id.adView);
        settings = new AppPrefs(getApplicationContext());

        if (settings.isAds() && AppUtils.connected) {
            loadAd();
        }

        // The listener supplies its own page number to onLoadMore. When offline, only a toast is
        // shown and no request is made.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                System.out.println("current_page" + page);
                if (AppUtils.connected) {
                    loadQuotes(page);
                } else {
                    Toast.makeText(getApplicationContext(), "inttttt", Toast.LENGTH_SHORT).show();
                }
            }
        };
        recyclerView.setOnScrollListener(scrollListener);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // Pull-to-refresh reloads only while the list is empty; when items are shown, or
                // when offline, it just stops the spinner.
                if (quotes.size() == 0) {
                    if (AppUtils.connected) {
                        loadQuotes(page);
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request runs; showQuotes enables it again when the result is
                // still empty, and the offline branch enables it right away.
                retryButton.setEnabled(false);
                if (quotes.size() == 0) {
                    if (AppUtils.connected) {
                        loadQuotes(page);
                    } else {
                        retryButton.setEnabled(true);
                    }
                }
            }
        });


    }

    private void loadQuotes(final int current_page) {

        // The request carries the app's signature hash from AppUtils, the search keyword, the page
        // number as a string and the category.
        call = apiService.getQuotes(AppUtils.getSignatureHash(getApplicationContext()), keyword, String.valueOf(current_page), category);
        if (call != null) {
            // Page 1 shows the pull-to-refresh spinner, posted to the view's queue so it runs
            // after pending layout; later pages show the bottom progress bar instead.
            if (current_page == 1) {
                swipeRefresh.post(new Runnable() {

                    @Override
                    public void run() {

                        swipeRefresh.setRefreshing(true);

                    }

                });
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }

            call.enqueue(new retrofit2.Callback<QuoteResponse>() {
                @Override
                public void onResponse(retrofit2.Call<QuoteResponse> call, Response<QuoteResponse> response) {
                    if (response.code() == 200) {

                        // Only status "1" counts as success. Any other status puts the server's
                        // message in the error text and leaves the list unchanged.
                        if (response.body().status.equals("1")) {

                            // A page-1 response replaces the list and other pages append to it;
                            // for example, two pages of 10 leave 20 items.
                            if (current_page == 1) {
                                quotes.clear();
                            }
                            pageQuotes = response.body().quotes;
                            quotes.addAll(pageQuotes);

                            // The combined list is checked, not just this page, so an empty later
                            // page keeps the current items on screen.
                            if (quotes.size() == 0) {

                                retryButton.setVisibility(View.GONE);
                                errorText.setText("There are no items to display :( ");

                            } else {
                                retryButton.setVisibility(View.VISIBLE);
                            }

                        } else {
                            errorText.setText(response.body().message);
                        }
                    } else {
                        // Any HTTP code other than 200 keeps the current items and shows the
                        // connection message with retry.
                        errorText.setText("Can't Connect to server.Please try again later");
                        retryButton.setVisibility(View.VISIBLE);

                    }
                    // Reached for every response outcome, so both spinners stop.
                    showQuotes(current_page);

                }

                @Override
                public void onFailure(retrofit2.Call<QuoteResponse> call, Throwable t) {
                    t.printStackTrace();
                    // Cancelled: the request that replaced it, or the next resume, shows the result.
                    if (call.isCanceled()) {
                        return;
                    }
                    // A real failure sets the connection message. showQuotes shows the error
                    // layout only when no quotes are loaded; otherwise it keeps the list visible.
                    errorText.setText("Can't Connect to server.Please try again later");
                    retryButton.setVisibility(View.VISIBLE);
                    showQuotes(current_page);

                }
            });
        }
    }

    private void showQuotes(int current_page) {
        // Both indicators are cleared, whichever one loadQuotes started.
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        if (quotes.size() > 0) {
            // Page 1 attaches a fresh adapter over quotes. Later pages reuse the adapter and only
            // call notifyDataSetChanged on it, so they rely on a page-1 response having created it.
            if (current_page == 1) {
                adapter = new QuotesListAdapter(SelectQuotesActivity.this, R.layout.raw_quotes_list, quotes, "select");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);

            } else {
                adapter.notifyDataSetChanged();

                recyclerView.setVisibility(View.VISIBLE);
            }
            errorLayout.setVisibility(View.GONE);
        } else {

            // With no quotes, the error layout shows whatever text loadQuotes set last, and retry
            // is enabled again.
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            retryButton.setEnabled(true);
        }

    }

    /**
     * The cancelled call's onFailure returns early because isCanceled is true. So the spinners are
     * stopped here directly, since no callback will stop them.
     */
    private void cancelRequest() {
        if (call != null) {
            call.cancel();
        }
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here stops callbacks from updating hidden views; onResume loads page 1 again
        // if nothing was loaded.
        cancelRequest();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a load, so coming back to the screen keeps the pages already
        // loaded.
        if (quotes.size() == 0) {
            if (AppUtils.connected) {
                loadQuotes(page);
            } else {

                errorText.setText("Can't Connect to server. Please check your internet connection");
                errorLayout.setVisibility(View.VISIBLE);
                retryButton.setEnabled(true);

            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("Search Here");

        // Submitting and every text change both cancel the current call, reset the scroll
        // listener's paging and request page 1 with the new keyword. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                cancelRequest();
                scrollListener.reset();
                keyword = s.trim().toLowerCase();
                loadQuotes(page);
                searchView.clearFocus();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke starts a fresh request and cancels the one before it.
                cancelRequest();
                scrollListener.reset();
                keyword = s.trim().toLowerCase();
                loadQuotes(page);

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity. The filter item opens the category dialog and then still
        // returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_filter:
                showKeywordDialog();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    private void showKeywordDialog() {
        // Items shown in the dialog. "All" clears the category; any other entry is sent
        // lower-cased as the category.
        final CharSequence[] keywords = {"All", "age", "alone", "amazing", "anger", "anniversary", "architecture",
                "art", "attitude", "beauty", "best", "birthday", "business", "car", "change", "christmas",
                "communication", "computers", "cool", "courage", "dad", "dating", "death", "design", "diet",
                "dreams", "easter", "education", "environmental", "equality", "experience", "failure",
                "faith", "family", "famous", "fear", "finance", "fitness", "fathersday", "food", "forgiveness",
                "freedom", "friendship", "funny", "future", "gardening", "god", "good", "government",
                "graduation", "great", "happiness", "health", "history", "home", "hope", "humor", "imagination",
                "inspirational", "intelligence", "jealousy", "knowledge", "leadership", "learning", "legal", "life",
                "love", "marriage", "medical", "men", "mom", "memorialday", "mothersday", "money", "morning",
                "motivational", "movies", "movingon", "music", "newyears", "nature", "parenting", "patience",
                "patriotism", "peace", "pet", "poetry", "politics", "positive", "power", "relationship",
                "religion", "respect", "romantic", "sad", "science", "smile", "society", "saintpatricksday",
                "sports", "strength", "success", "sympathy", "teacher", "technology", "thanksgiving", "teen",
                "thankful", "time", "travel", "trust", "truth", "valentinesday", "war", "wedding", "wisdom",
                "women", "work"};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Keywords");
        // -1 pre-checks no item, so the dialog does not mark the category currently in use.
        builder.setSingleChoiceItems(keywords, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (keywords[which].equals("All")) {
                    category = "";
                    searchText.setVisibility(View.GONE);
                } else {
                    category = keywords[which].toString().trim().toLowerCase();
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setText("Search Result for: " + keywords[which]);
                }
                // Same order as a search: cancel, reset paging, then load page 1 with the current
                // keyword and the new category.
                cancelRequest();
                scrollListener.reset();

                loadQuotes(page);
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void loadAd() {
        // The banner is made visible only inside the listener's onAdLoaded. Otherwise it keeps
        // the visibility set in the layout.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }


}
