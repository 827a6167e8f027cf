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
import androidx.f.a.d;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import b.l;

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

/**
 * Shows a paged list of quotes filtered by a search query and a category, with an optional banner
 * ad. Loading is gated on AppUtils.connected throughout.
 */
public class QuotesFragment extends d {
    private AppPrefs prefs;
    private ApiService service;
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    b.b_2<QuoteResponse> call;
    LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView errorText,searchText;
    private Button errorButton;
    private LinearLayout errorLayout;
    private EndlessScrollListener scrollListener;
    QuotesListAdapter quotesAdapter;
    /**
     * This list is shared with the adapter, so items appended here appear once the adapter is
     * notified in updateViews.
     */
    ArrayList<QuoteResponse.Quote> quotes = new ArrayList<>();
    ArrayList<QuoteResponse.Quote> newQuotes = new ArrayList<>();
    private String query="";
    /**
     * Never reassigned in this class, so refresh, retry, search and category changes all request
     * the first page.
     */
    private int page=1;
    private String category = "";
    private SearchView searchView;
    private AdView adView;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes, container, false);
        // Connectivity is read only here, when the view is built. Later loads trust this value
        // even if the network changes.
        AppUtils.connected = new SettingsLoader(l()).isConnected();
        prefs = new AppPrefs(l());
        d(true);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        errorButton = (Button)view.findViewById(R.id.btnError);
        errorText = (TextView)view.findViewById(R.id.txtError);
        searchText = (TextView)view.findViewById(R.id.txtSearch);
        errorLayout = (LinearLayout) view.findViewById(R.id.layoutError);
        recyclerView  = (RecyclerView)view.findViewById(R.id.recyclerNavItems);
        adView = (AdView)view.findViewById(R.id.adView);
        service = ApiClient.getClient().a(ApiService.class);
        layoutManager = new LinearLayoutManager(l());
        recyclerView.setLayoutManager(layoutManager);
        // The listener supplies its own page counter. Scroll paging is independent of the page
        // field.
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
                // Refresh reloads only while the list is empty. Otherwise the spinner is turned
                // off at once so it does not spin with no request behind it.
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
                // Disabled to stop repeat taps from starting parallel requests. It is re-enabled
                // in updateViews on an empty result, or here when offline.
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
        // Ads default to on in AppPrefs, so this runs unless turned off and only when connected.
        if (prefs.isAds() && AppUtils.connected){
            loadAd();
        }
        return view;
    }

    /**
     * Page 1 shows the pull-to-refresh spinner and later pages show the bottom progress bar.
     * updateViews hides both in every outcome.
     */
    private void loadQuotes(final int pageNumber) {
        call = service.getQuotes(AppUtils.getSignatureHash(l()),
                query,String.valueOf(pageNumber),category);
        if(call != null) {
            if (pageNumber == 1) {
                // Posted so it runs after the layout pass. Setting it before the view is laid out
                // may not show the spinner.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }


            call.a(new b.d<QuoteResponse>() {
                @Override
                public void a(b.b_2<QuoteResponse> call, l<QuoteResponse> response) {
                    // Success needs both HTTP 200 and status "1". Any other case only sets the
                    // error text, which is visible only while the list is empty.
                    if(response.a() == 200){
                        if (response.b().status.equals("1")) {
                            // the first page replaces the list, later pages are appended
                            if (pageNumber == 1) {
                                // Without this clear, a new search or category would append to the
                                // previous results.
                                quotes.clear();
                            }
                            newQuotes = response.b().quotes;
                            quotes.addAll(newQuotes);
                            // An empty successful result hides retry, since retrying would return
                            // the same empty list.
                            if(quotes.size() == 0){
                                errorButton.setVisibility(View.GONE);
                                errorText.setText("There are no items to display :( ");
                            }else{
                                errorButton.setVisibility(View.VISIBLE);
                            }

                        } else {
                            errorText.setText(response.b().message);
                        }
                    }else{
                        errorText.setText("Can't Connect to server.Please try again later");
                    }
                    updateViews(pageNumber);

                }

                @Override
                public void a(b.b_2<QuoteResponse> call, Throwable t) {
                    t.printStackTrace();
                    errorText.setText("Can't Connect to server.Please try again later");
                    updateViews(pageNumber);
                }
            });

        }
    }

    /**
     * Page 1 builds a new adapter over the quotes list. Later pages reuse the adapter made for
     * page 1, which they rely on existing. A failed later page leaves the list non-empty, so the
     * error layout stays hidden.
     */
    private void updateViews(int pageNumber) {

        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.b()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if(quotes.size()>0){
            if(pageNumber == 1){
                quotesAdapter = new QuotesListAdapter(l(),R.layout.raw_quotes_list,quotes,"show");
                recyclerView.setAdapter(quotesAdapter);
                quotesAdapter.c();
                recyclerView.setVisibility(View.VISIBLE);
            }else{
                quotesAdapter.c();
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
     * Called before every new search or category load so indicators from the previous request do
     * not linger.
     */
    private void cancelRequests() {
        if (call != null) {
            call.a();
        }
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.b()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void d() {
        super.d();
        cancelRequests();
    }

    @Override
    public void t() {
        super.t();
        // Loads only while nothing is loaded, so repeated calls keep the existing list.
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
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);

        l().getMenuInflater().inflate(R.menu.search, menu);
        SearchManager searchManager = (SearchManager) l().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewMenuItem.getActionView();
        searchView.setBackgroundResource(R.color.colorPrimary);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(l().getComponentName()));
        searchView.setQueryHint("Search Here");
        // Both callbacks restart the search, so each change cancels the pending request and
        // reloads from page 1. The query is trimmed and lowercased before it is sent.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean a(String query) {
                cancelRequests();
                // Resets the endless-scroll counter. Without this, the next scroll load would
                // continue with page numbers from the old results.
                scrollListener.reset();
                QuotesFragment.this.query = query.trim().toLowerCase();
                loadQuotes(page);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean b(String query) {
                cancelRequests();
                scrollListener.reset();
                QuotesFragment.this.query = query.trim().toLowerCase();
                loadQuotes(page);
                return false;
            }
        });

    }

    @Override
    public boolean a(MenuItem item) {
        if(item.getItemId()== R.id.action_filter){
           showKeywordDialog();

        }
        return super.a(item);
    }

    private void showKeywordDialog() {
        // "All" maps to an empty category, meaning no filter. Other entries are sent lowercased.
        // The search query is kept, so the filter combines with it.
        final CharSequence[] categories = {"All","age","alone","amazing","anger","anniversary","architecture","art","attitude","beauty","best","birthday","business","car","change","christmas","communication","computers","cool","courage","dad","dating","death","design","diet","dreams","easter",
                "education","environmental","equality","experience","failure","faith","family","famous","fear","finance","fitness","fathersday","food","forgiveness","freedom","friendship","funny","future","gardening","god","good","government",
                "graduation","great","happiness","health","history","home","hope","humor","imagination","inspirational","intelligence","jealousy","knowledge","leadership","learning","legal","life","love","marriage","medical","men","mom","memorialday",
                "mothersday","money","morning","motivational","movies","movingon","music","newyears","nature","parenting","patience","patriotism","peace","pet","poetry","politics","positive","power","relationship","religion","respect","romantic","sad",
                "science","smile","society","saintpatricksday","sports","strength","success","sympathy","teacher","technology","thanksgiving","teen","thankful","time","travel","trust","truth","valentinesday","war","wedding","wisdom","women","work"};

        AlertDialog.Builder builder = new AlertDialog.Builder(l());
        builder.a("Keywords");
        // -1 means no item is preselected.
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
                        cancelRequests();
                        scrollListener.reset();
                        loadQuotes(page);
                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = builder.b();
        alertDialog.show();
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().b("B2305F4E35424DC74F70006F3B587A2A").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

}
