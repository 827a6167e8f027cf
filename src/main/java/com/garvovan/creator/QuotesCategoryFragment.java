/*
 * Fetches quote categories from the server with Retrofit and shows them in a two-column grid. More
 * pages load as the user scrolls, and a search query from the options menu filters the results.
 * loadPage enqueues one request for a page and query and keeps it in currentCall so cancelRequests
 * can stop it. The callback updates the quotes list and error texts, then showResults hides the
 * loading indicators and switches between the grid and the error layout. onResume,
 * swipe-to-refresh and the retry button fetch the first page only while the list is empty, and
 * onStop cancels any request still in flight.
 */
package com.garvovan.creator;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garvovan.creator.adapters.CategoryAdapter;
import com.garvovan.creator.custom.EndlessScrollListener;
import com.garvovan.creator.model.QuotesCategoryResponse;
import com.garvovan.creator.parsing.ApiClient;
import com.garvovan.creator.parsing.ApiService;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import java.util.ArrayList;

public class QuotesCategoryFragment extends Fragment {

    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    /**
     * Shared with CategoryAdapter. Page 1 replaces this reference with the response's list before
     * the adapter is built on it, and later pages append to that same list so notifyDataSetChanged
     * can show them.
     */
    ArrayList<QuotesCategoryResponse.Category> quotes = new ArrayList<>();
    private ApiService api;
    private Call<QuotesCategoryResponse> currentCall;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout errorLayout;
    private Button errorRetryButton;
    private TextView errorText;
    private ProgressBar progressBar;
    private EndlessScrollListener scrollListener;
    /**
     * Never reassigned here, so every load started from onResume, refresh or search asks for page
     * 1; later pages come from the scroll listener's own page argument.
     */
    private int page = 1;
    private ArrayList<QuotesCategoryResponse.Category> pageQuotes = new ArrayList<>();
    /**
     * Empty until the user searches. It is sent with every request, so pages loaded by scrolling
     * keep the current filter.
     */
    private String query = "";
    private AppPrefs prefs;
    private AdView adView;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_quotes_cat, container, false);
        AppUtils.connected = new SettingsLoader(getActivity()).load();
        setHasOptionsMenu(true);
        prefs = new AppPrefs(getActivity());
        adView = view.findViewById(R.id.adView);
        recyclerView = view.findViewById(R.id.recyclerViewImageCat);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarSticker);
        errorLayout = (LinearLayout) view.findViewById(R.id.layoutError);
        errorText = (TextView) view.findViewById(R.id.txtError);
        errorRetryButton = (Button) view.findViewById(R.id.btnError);

        api = ApiClient.getClient().create(ApiService.class);
        // Scrolling near the end requests the next page, but only while the connected flag is set.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                System.out.print("current_page" + page);
                if (AppUtils.connected)
                    loadPage(page);

            }
        };
        recyclerView.setOnScrollListener(scrollListener);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads only an empty list. With items showing it just stops the spinner;
                // when offline it shows the connection message and re-enables retry.
                if (quotes.size() == 0) {
                    if (AppUtils.connected)
                        loadPage(page);
                    else {
                        swipeRefresh.setRefreshing(false);
                        errorText.setText("Can't Connect to server. Please check your internet connection");
                        errorLayout.setVisibility(View.VISIBLE);
                        errorRetryButton.setEnabled(true);
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }

            }
        });

        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until showResults or onResume enables it again, so
                // repeated taps don't start extra loads. onResume then reloads only if the list is
                // still empty.
                errorRetryButton.setEnabled(false);
                onResume();
            }
        });
        if (prefs.isAds() && AppUtils.connected) {
            loadAd();
        }
        return view;
    }

    private void loadPage(final int pageNumber) {
        System.out.println("load items");
        // Each call overwrites currentCall, so cancelRequests can only cancel the most recent
        // request.
        currentCall = api.getQuotesByCategory(AppUtils.getSignatureHash(getActivity()), query, String.valueOf(pageNumber));
        if (currentCall != null) {
            // Page 1 shows the pull-to-refresh spinner, posted to the layout's message queue;
            // later pages show the progress bar instead.
            if (pageNumber == 1) {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            currentCall.enqueue(new Callback<QuotesCategoryResponse>() {
                @Override
                public void onResponse(Call<QuotesCategoryResponse> call,
                              Response<QuotesCategoryResponse> response) {
                    // Only HTTP 200 with status "1" updates the list. Any other status puts the
                    // server's message into the error text and keeps the current items.
                    if (response.code() == 200) {
                        if (response.body().status.equals("1")) {
                            if (pageNumber == 1) {
                                quotes = response.body().categories;

                            } else {
                                pageQuotes = response.body().categories;
                                quotes.addAll(pageQuotes);
                            }
                            // An empty result hides retry and sets the no-items text; a non-empty
                            // list makes retry visible again for later errors.
                            if (quotes.size() == 0) {
                                errorRetryButton.setVisibility(View.GONE);
                                errorText.setText("There are no items to display :( ");
                            } else {
                                errorRetryButton.setVisibility(View.VISIBLE);
                            }

                        } else {
                            errorText.setText(response.body().message);
                        }
                    } else {
                        errorText.setText("Can't Connect to server.Please try again later");
                        errorRetryButton.setVisibility(View.VISIBLE);
                    }

                    // Runs for every outcome that was not cancelled, so the spinners always stop.
                    // With 40 items loaded, an error on page 3 keeps the grid and hides the error
                    // layout.
                    showResults(pageNumber);

                }

                @Override
                public void onFailure(Call<QuotesCategoryResponse> call, Throwable t) {
                    t.printStackTrace();
                    // Cancelled: the request that replaced it, or the next resume, shows the result.
                    if (call.isCanceled()) {
                        return;
                    }

                    errorText.setText("Can't Connect to server.Please try again later");
                    errorRetryButton.setVisibility(View.VISIBLE);
                    showResults(pageNumber);

                }
            });
        }

    }

    /**
     * Page 1 builds a new adapter because the list may be a new object. Later pages only notify
     * the existing adapter, which already holds the longer list.
     */
    private void showResults(int pageNumber) {
        if (progressBar.isShown())
            progressBar.setVisibility(View.GONE);
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
        if (quotes.size() > 0) {
            if (pageNumber == 1) {
                adapter = new CategoryAdapter(getActivity(), R.layout.raw_quotes_cat, quotes);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            }
            errorLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorRetryButton.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the list is empty, so items already fetched survive repeated onResume calls.
        if (quotes.size() == 0) {
            if (AppUtils.connected)
                loadPage(page);
            else {
                errorText.setText("Can't Connect to server. Please check your internet connection");
                errorLayout.setVisibility(View.VISIBLE);
                errorRetryButton.setEnabled(true);
            }
        }

    }

    /**
     * Cancelling makes the call's onFailure return early, so this method hides both loading
     * indicators itself.
     */
    private void cancelRequests() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        if (progressBar.isShown())
            progressBar.setVisibility(View.GONE);
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRequests();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the search menu through the activity's inflater, hides the filter item and
        // links the SearchView to the activity's searchable configuration.
        getActivity().getMenuInflater().inflate(R.menu.search, menu);
        menu.findItem(R.id.action_filter).setVisible(false);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setBackgroundResource(R.color.colorPrimary);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint("Search Here");
        // Submit and every text change both cancel the current request, reset the scroll listener
        // and load page 1 for the trimmed, lower-cased query; typing " Love " sends "love".
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                cancelRequests();
                scrollListener.reset();
                QuotesCategoryFragment.this.query = query.trim().toLowerCase();
                loadPage(page);
                searchView.clearFocus();
                // Returning false lets the SearchView run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on each keystroke, so typing four letters starts and cancels up to four
                // requests, and only the last one's result is shown.
                cancelRequests();
                scrollListener.reset();
                QuotesCategoryFragment.this.query = newText.trim().toLowerCase();
                loadPage(page);
                return false;
            }
        });


    }
}
