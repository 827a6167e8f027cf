/*
 * Fetches image pages through Retrofit and shows them in a grid with pull-to-refresh, a retry
 * button, search and an optional native ad. onResume starts a page-1 load whenever the shared
 * images list is empty; the scroll listener asks for later pages. loadImages builds the call
 * through the overridable request() and enqueues it, and the callback fills images and calls
 * showImages, which either builds an adapter through newAdapter() or notifies the existing one.
 * keyword, call and nativeAd are shared between these steps, and onStop and each search cancel the
 * request held in call before anything new starts.
 */
package com.garvovan.creator;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.garvovan.creator.adapters.ImageAdapter;
import com.garvovan.creator.custom.EndlessScrollListener;
import com.garvovan.creator.model.PageResponse;
import com.garvovan.creator.parsing.ApiClient;
import com.garvovan.creator.parsing.ApiService;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import java.util.ArrayList;

/**
 * More backgrounds for the quote editor: a grid from backgrounds.php, page by page, with search.
 * A tap in ImageAdapter sets the editor's background and closes this screen. OverlayActivity
 * reuses it all for overlay.php; request, newAdapter and the title are what it changes.
 */
public class BgImageActivity extends AppCompatActivity {

    /**
     * Number of grid columns, and also the span an ad row takes so that it fills a whole row;
     * OverlayActivity passes it to its adapter as well.
     */
    static final int SPAN_COUNT = 3;

    /**
     * Replaced by newAdapter() on every page-1 result and only notified for later pages; the
     * wildcard type lets a subclass supply a different adapter class.
     */
    RecyclerView.Adapter<?> adapter;
    /**
     * Every page loaded for the current keyword, with a native ad after each page when one has
     * loaded. The adapter is built over this same list.
     */
    ArrayList<Object> images = new ArrayList<>();
    /**
     * Only the most recent request is held here, because each loadImages overwrites it, so
     * cancelRequest can stop that one alone.
     */
    Call<? extends PageResponse<?>> call;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;

    private SearchView searchView;
    /**
     * Trimmed, lowercased search text sent with every request; it stays empty until the search box
     * is used.
     */
    private String keyword = "";
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    /**
     * Read in onCreate for the ads flag only.
     */
    private AppPrefs settings;
    private TextView errorText;
    private LinearLayout errorLayout;
    private Button retryButton;
    /**
     * Kept as a field so a new search can reset its paging.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Stays null until an ad arrives, and is set back to null if loading fails.
     */
    private UnifiedNativeAd nativeAd;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Refresh, retry, resume and search restart from page 1; later pages come from the scroll
     * listener.
     */
    private int page = 1;
    /**
     * Created in onCreate before any load starts; it is protected so a subclass's request() can
     * use it.
     */
    protected ApiService apiService;
    /**
     * Read by onCreate at the toolbar step, so a subclass must assign it before calling
     * super.onCreate, as OverlayActivity does.
     */
    protected String title = "Backgrounds";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_image);

        // The connection state is sampled here and again on retry; the scroll, refresh and resume
        // paths all read this stored flag rather than checking again.
        AppUtils.connected = new SettingsLoader(getApplicationContext()).isConnected();
        Typeface menu_font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(menu_font);
        setSupportActionBar(toolbar);

        // The built-in title is hidden because the custom TextView in the toolbar shows it
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText(title);

        swipeRefresh = findViewById(R.id.swiperefreshlayout);
        progressBar = findViewById(R.id.progressBar);
        retryButton = findViewById(R.id.btnError);
        errorText = findViewById(R.id.txtError);
        errorLayout = findViewById(R.id.layoutError);

        recyclerView = findViewById(R.id.recyclerViewImages);
        apiService = ApiClient.getClient().create(ApiService.class);
        layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        // A native ad takes a whole row; every image takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads images by adapter position, so the adapter must list exactly
                // this list in the same order, which it does because it is built over it.
                return images.get(position) instanceof UnifiedNativeAd ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        settings = new AppPrefs(getApplicationContext());
        // The ad loads asynchronously, so pages that arrive before it is ready get no ad row.
        if (settings.isAds() && AppUtils.connected) {
            loadNativeAd();
        }

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // When the stored flag says offline, the scroll request is dropped and no page is
                // fetched.
                if (AppUtils.connected) {
                    loadImages(page);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Pull-to-refresh reloads only when nothing is loaded.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (images.size() == 0 && AppUtils.connected) {
                    loadImages(page);
                } else {
                    // No load was started, so the spinner that the pull gesture turned on has to
                    // be stopped here.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // Disabled on tap so repeated taps do not stack requests; showImages enables it again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setEnabled(false);
                // The connection is checked again before retrying, which also updates the flag
                // that scrolling and onResume read.
                AppUtils.connected = new SettingsLoader(getApplicationContext()).isConnected();
                if (AppUtils.connected) {
                    loadImages(page);
                } else {
                    retryButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Starts one page fetch. Page 1 shows the pull-to-refresh spinner and replaces the list on
     * success; later pages show the bottom progress bar and append.
     */
    private void loadImages(final int current_page) {
        // The call uses the current keyword and is kept in the call field so that a later search
        // or onStop can cancel it.
        call = request(keyword, String.valueOf(current_page));
        if (current_page == 1) {
            // Posted to the view's message queue so the spinner is turned on after any pending
            // layout work, even when this runs from onCreate or onResume.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                }
            });
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The generic helper gives the wildcard call a matching typed Callback.
        enqueue(call, current_page);
    }

    protected Call<? extends PageResponse<?>> request(String keyword, String page) {
        return apiService.getBackgrounds(AppUtils.getSignatureHash(getApplicationContext()), keyword, page);
    }

    protected RecyclerView.Adapter<?> newAdapter() {
        return new ImageAdapter(this, R.layout.raw_images, images);
    }

    /**
     * On Android, Retrofit runs these callbacks on the main thread, so they can touch views
     * directly.
     */
    private <T extends PageResponse<?>> void enqueue(Call<T> pageCall, final int current_page) {
        pageCall.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Only HTTP 200 counts as a reply; any other code shows the connection message and
                // leaves the list unchanged.
                if (response.code() == 200) {
                    // A status of "1" marks a good page; any other status shows the server's
                    // message instead.
                    if (response.body().status.equals("1")) {
                        // The list is cleared only after page 1 succeeds, so a failed page-1 load
                        // keeps the earlier results on screen.
                        if (current_page == 1) {
                            images.clear();
                        }
                        ArrayList<?> pageImages = response.body().images;
                        images.addAll(pageImages);
                        // The same ad object goes in after each non-empty page; for example, two
                        // pages of 12 images give 26 entries with 2 full-width ad rows.
                        if (nativeAd != null && pageImages.size() > 0) {
                            images.add(nativeAd);
                        }
                        if (images.size() == 0) {
                            // The same query would give the same empty list, so retry is hidden.
                            retryButton.setVisibility(View.GONE);
                            errorText.setText("There are no items to display :( ");
                        } else {
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // This text becomes visible only if the whole list is empty, because
                        // showImages shows the error view only in that case.
                        errorText.setText(response.body().message);
                    }
                } else {
                    errorText.setText("Can't Connect to server.Please try again later");
                }
                showImages(current_page);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The trace is printed before the cancel check, so cancelled calls are logged too.
                t.printStackTrace();
                // A cancelled request was replaced by a newer one, which shows its own result.
                if (call.isCanceled()) {
                    return;
                }
                // Error text and retry are set up here, but showImages still shows the grid if
                // earlier pages are loaded.
                retryButton.setVisibility(View.VISIBLE);
                errorText.setText("Can't Connect to server.Please try again later");
                showImages(current_page);
            }
        });
    }

    /**
     * Stops both indicators, then chooses the grid or the error view by the whole list's size.
     */
    private void showImages(int current_page) {
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        if (images.size() > 0) {
            // A fresh adapter is built for page 1, or when no adapter exists yet; later pages only
            // notify, because the adapter already reads this list.
            if (current_page == 1 || adapter == null) {
                adapter = newAdapter();
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            // The retry button is enabled again only on this empty path; the grid path hides the
            // error view, so the disabled state there does not matter.
            retryButton.setEnabled(true);
        }
    }

    /**
     * Indicators are stopped here because a cancelled call's onFailure returns early and would
     * never reach showImages.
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
        // If page 1 was cancelled before it arrived, the list is still empty and onResume loads it
        // again.
        cancelRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown, so coming back keeps the pages already loaded.
        if (images.size() == 0) {
            if (AppUtils.connected) {
                loadImages(page);
            } else {
                // This branch trusts the flag set in onCreate or on retry, so retry is offered as
                // the way to check again.
                errorText.setText("Can't Connect to server. Please check your internet connection");
                retryButton.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                retryButton.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        // Backgrounds and overlays have no keyword list, so only search is offered.
        menu.findItem(R.id.action_filter).setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The cast needs the menu item's action view to be the androidx SearchView.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("Search Here");

        // Submit and every text change restart from page 1 with the new keyword.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The old request is cancelled first so its results cannot land in the list after
                // the new keyword's page 1.
                cancelRequest();
                // Reset so the scroll listener counts pages again from the start for the new
                // keyword.
                scrollListener.reset();
                // For example, typing "Sky " sends "sky".
                keyword = s.trim().toLowerCase();
                loadImages(page);
                searchView.clearFocus();
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke starts a new page-1 request and cancels the previous one if it is
                // still running; clearing the box sends an empty keyword.
                cancelRequest();
                scrollListener.reset();
                keyword = s.trim().toLowerCase();
                loadImages(page);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads one native ad; once it is there, it is shown after each page that follows.
     */
    private void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad is used from the next page onward; pages already shown are not
                        // changed.
                        nativeAd = unifiedNativeAd;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Cleared so later pages are added without an ad row.
                        nativeAd = null;
                    }
                })
                .build();
        // The ad is requested only once, from onCreate, when ads are on and the device is online.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
