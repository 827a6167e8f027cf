/*
 * Shows a searchable, category-filtered list of quotes, fetched page by page through a Retrofit
 * service, with an optional banner ad. onCreateView wires the views and the pull-to-refresh, retry
 * and endless-scroll handlers, and onResume starts the first load when nothing is loaded yet.
 * loadQuotes enqueues a request, keeps it in call and shows a loading indicator; its callback
 * fills quotes before updateViews picks between the list and the error layout. Search, category
 * picks and onStop cancel the pending call through cancelRequests, and search and category changes
 * then reset the scroll listener and fetch page 1 again.
 */
package com.garvovan.creator;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garvovan.creator.adapters.QuotesListAdapter;
import com.garvovan.creator.custom.EndlessScrollListener;
import com.garvovan.creator.model.QuoteResponse;
import com.garvovan.creator.parsing.ApiClient;
import com.garvovan.creator.parsing.ApiService;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import java.util.ArrayList;

public class QuotesFragment extends Fragment {
    private AppPrefs prefs;
    private ApiService service;
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Only the latest request is kept here, and cancelRequests cancels just that one.
     */
    Call<QuoteResponse> call;
    LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView errorText,searchText;
    private Button errorButton;
    private LinearLayout errorLayout;
    private EndlessScrollListener scrollListener;
    QuotesListAdapter quotesAdapter;
    /**
     * Holds every page loaded so far. Its size decides whether the list or the error layout shows,
     * and whether refresh, retry and resume fetch again.
     */
    ArrayList<QuoteResponse.Quote> quotes = new ArrayList<>();
    /**
     * Holds only the items of the most recent successful response.
     */
    ArrayList<QuoteResponse.Quote> newQuotes = new ArrayList<>();
    /**
     * The query and category are sent with every request. An empty category means no filter; the
     * "All" choice sets it back to "".
     */
    private String query="";
    /**
     * page is never reassigned in this class, so every loadQuotes(page) call asks for page 1.
     * Later pages arrive only through the scroll listener's own page argument.
     */
    private int page=1;
    private String category = "";
    private SearchView searchView;
    private AdView adView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes, container, false);
        // Connectivity is sampled once, into a shared static field. Every later check in this
        // fragment reuses that value and does not re-check the network.
        AppUtils.connected = new SettingsLoader(getActivity()).isConnected();
        prefs = new AppPrefs(getActivity());
        setHasOptionsMenu(true);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        errorButton = (Button)view.findViewById(R.id.btnError);
        errorText = (TextView)view.findViewById(R.id.txtError);
        searchText = (TextView)view.findViewById(R.id.txtSearch);
        errorLayout = (LinearLayout) view.findViewById(R.id.layoutError);
        recyclerView  = (RecyclerView)view.findViewById(R.id.recyclerNavItems);
        adView = (AdView)view.findViewById(R.id.adView);
        service = ApiClient.getClient().create(ApiService.class);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The scroll listener's page parameter shadows the field, so scrolling loads the page
        // number the listener has counted. It loads only if the connectivity flag sampled at
        // creation was true.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                System.out.println("current_page" + page);
                if (AppUtils.connected){
                    loadQuotes(page);
                }
           }
        };
        recyclerView.setOnScrollListener(scrollListener);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only refetches when the list is empty. Otherwise the spinner is stopped
                // at once and the loaded quotes stay as they are.
                if(quotes.size() == 0) {
                    if( AppUtils.connected){
                        loadQuotes(page);
                    }else{
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps can't queue duplicate requests. It is re-enabled here
                // when offline, or by updateViews when the result is still empty.
                errorButton.setEnabled(false);
                if(quotes.size() == 0){
                    if( AppUtils.connected){
                        loadQuotes(page);
                    }else{
                        errorButton.setEnabled(true);
                    }
                }
            }
        });
        // The banner is requested only when the ads preference is on and the device was connected
        // at view creation.
        if (prefs.isAds() && AppUtils.connected){
            loadAd();
        }
        return view;
    }

    /**
     * Page 1 shows the pull-to-refresh spinner and later pages show the bottom progress bar.
     * updateViews hides both in every outcome but a cancel, where cancelRequests has hidden them.
     */
    private void loadQuotes(final int pageNumber) {
        // Each request carries the signature hash, the current query, the page number as text and
        // the category.
        call = service.getQuotes(AppUtils.getSignatureHash(getActivity()),
                query,String.valueOf(pageNumber),category);
        if(call != null) {
            if (pageNumber == 1) {
                // post defers the spinner until the view's pending layout has run, so the refresh
                // indicator can be drawn on a layout that is not yet measured.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }


            // Retrofit runs the request in the background and, on Android, delivers both callbacks
            // on the main thread, so the view updates below run on the UI thread.
            call.enqueue(new Callback<QuoteResponse>() {
                @Override
                public void onResponse(Call<QuoteResponse> call, Response<QuoteResponse> response) {
                    // Only HTTP 200 counts as a reply. Any other code, for example 404 or 500,
                    // shows the generic server error and leaves the list unchanged.
                    if(response.code() == 200){
                        // Inside a 200 reply, status "1" marks success. Any other status shows the
                        // server's own message and adds nothing.
                        if (response.body().status.equals("1")) {
                            // the first page replaces the list, later pages are appended
                            if (pageNumber == 1) {
                                quotes.clear();
                            }
                            newQuotes = response.body().quotes;
                            quotes.addAll(newQuotes);
                            // For example, a first page with zero results leaves quotes empty. The
                            // retry button is hidden and the "no items" text is set, and
                            // updateViews then shows the error layout.
                            if(quotes.size() == 0){
                                errorButton.setVisibility(View.GONE);
                                errorText.setText("There are no items to display :( ");
                            }else{
                                errorButton.setVisibility(View.VISIBLE);
                            }

                        } else {
                            errorText.setText(response.body().message);
                        }
                    }else{
                        errorText.setText("Can't Connect to server.Please try again later");
                        errorButton.setVisibility(View.VISIBLE);
                    }
                    // Runs for every outcome of onResponse, so the indicators shown at the start
                    // of loadQuotes are hidden again.
                    updateViews(pageNumber);

                }

                @Override
                public void onFailure(Call<QuoteResponse> call, Throwable t) {
                    t.printStackTrace();
                    // Cancelled: the request that replaced it, or the next resume, shows the result.
                    if (call.isCanceled()) {
                        return;
                    }
                    // A failure that was not a cancel, such as no network or a timeout, shows the
                    // connection error with the retry button.
                    errorText.setText("Can't Connect to server.Please try again later");
                    errorButton.setVisibility(View.VISIBLE);
                    updateViews(pageNumber);
                }
            });

        }
    }

    /**
     * Hides both indicators, then shows the list or the error layout. On page 1 a new adapter is
     * built over quotes, which may have just been cleared for a new search. For later pages the
     * existing adapter is only notified: page 3 bringing 10 items onto 40 leaves 50 shown.
     * quotesAdapter is assigned only in the page-1 branch, so a later page relies on page 1 having
     * loaded. An empty list shows the error layout and re-enables retry.
     */
    private void updateViews(int pageNumber) {

        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if(quotes.size()>0){
            if(pageNumber == 1){
                quotesAdapter = new QuotesListAdapter(getActivity(),R.layout.raw_quotes_list,quotes,"show");
                recyclerView.setAdapter(quotesAdapter);
                quotesAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            }else{
                quotesAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            }

            errorLayout.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorButton.setEnabled(true);
        }
    }


    /**
     * A cancelled call's onFailure returns without touching the views, so the indicators must be
     * hidden here.
     */
    private void cancelRequests() {
        if (call != null) {
            call.cancel();
        }
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A list that already holds quotes keeps its content, so returning to the fragment does
        // not refetch.
        if( quotes.size() == 0){
            if( AppUtils.connected){
                loadQuotes(page);
            }else{
                errorText.setText("Can't Connect to server. Please check your internet connection");
                errorLayout.setVisibility(View.VISIBLE);
                errorButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is inflated with the activity's inflater rather than the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.search, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewMenuItem.getActionView();
        searchView.setBackgroundResource(R.color.colorPrimary);
        // Links the view to the activity's searchable configuration from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint("Search Here");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit cancels the pending call and resets the endless-scroll count. It
                // then stores the trimmed, lowercased query ("Love " becomes "love") and reloads
                // page 1.
                cancelRequests();
                scrollListener.reset();
                QuotesFragment.this.query = query.trim().toLowerCase();
                loadQuotes(page);
                searchView.clearFocus();
                // Returning false lets SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke starts a new first-page request, and the previous one is
                // cancelled first, so only the latest text's reply updates the views.
                cancelRequests();
                scrollListener.reset();
                QuotesFragment.this.query = query.trim().toLowerCase();
                loadQuotes(page);
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens the keyword dialog; the super result is still returned for every
        // item.
        if(item.getItemId()== R.id.action_filter){
           showKeywordDialog();

        }
        return super.onOptionsItemSelected(item);
    }

    private void showKeywordDialog() {
        // "All" clears the filter. Every other entry is sent trimmed and lowercased as the
        // category.
        final CharSequence[] categories = {"All","age","alone","amazing","anger","anniversary","architecture","art","attitude","beauty","best","birthday","business","car","change","christmas","communication","computers","cool","courage","dad","dating","death","design","diet","dreams","easter",
                "education","environmental","equality","experience","failure","faith","family","famous","fear","finance","fitness","fathersday","food","forgiveness","freedom","friendship","funny","future","gardening","god","good","government",
                "graduation","great","happiness","health","history","home","hope","humor","imagination","inspirational","intelligence","jealousy","knowledge","leadership","learning","legal","life","love","marriage","medical","men","mom","memorialday",
                "mothersday","money","morning","motivational","movies","movingon","music","newyears","nature","parenting","patience","patriotism","peace","pet","poetry","politics","positive","power","relationship","religion","respect","romantic","sad",
                "science","smile","society","saintpatricksday","sports","strength","success","sympathy","teacher","technology","thanksgiving","teen","thankful","time","travel","trust","truth","valentinesday","war","wedding","wisdom","women","work"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Keywords");
        // -1 means no entry is preselected when the dialog opens.
        builder.setSingleChoiceItems(categories, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(categories[which].toString().equals("All")){
                            category = "";
                            searchText.setVisibility(View.GONE);
                        }else {
                            category = categories[which].toString().trim().toLowerCase();
                            searchText.setVisibility(View.VISIBLE);
                            searchText.setText("Search Results for: "+categories[which]);
                        }
                        // The same reset sequence as a search: cancel, restart scroll paging,
                        // fetch page 1 with the new category. The dialog is then dismissed
                        // explicitly, because a single-choice list does not close it on a pick.
                        cancelRequests();
                        scrollListener.reset();
                        loadQuotes(page);
                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void loadAd() {
        // Builds the banner request with one registered test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        adView.loadAd(adRequest);
        // The banner is made visible only when a load succeeds. A failed load leaves its
        // visibility as the layout set it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

}
