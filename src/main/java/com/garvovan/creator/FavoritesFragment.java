/*
 * Shows the user's saved favourite quotes in a vertical list, with an optional banner ad.
 * onCreateView inflates the layout and stores the SettingsLoader result in the shared
 * AppUtils.connected flag. It requests an ad only when that flag and the ads preference are both
 * true. Each onResume waits half a second, then refills the list from the Realm-backed
 * FavouritesStore and shows either the empty-state text or a fresh adapter over that list.
 */
package com.garvovan.creator;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garvovan.creator.adapters.FavQuotesAdapter;
import com.garvovan.creator.database.FavouritesStore;
import com.garvovan.creator.model.Favourite;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {
    /**
     * Backing list for FavQuotesAdapter, refilled in place on every resume, so the adapter and
     * this field share one list.
     */
    ArrayList<Favourite> quotes = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    FavQuotesAdapter adapter;
    private TextView noItemsText;
    private AppPrefs prefs;
    private AdView adView;
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_quotes, container, false);
        // The result goes into a static flag that the other fragments also overwrite, so it holds
        // the value from the most recently created fragment view.
        AppUtils.connected = new SettingsLoader(getActivity()).load();
        noItemsText = (TextView) view.findViewById(R.id.textNoitems);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFav);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adView = view.findViewById(R.id.adView);
        prefs = new AppPrefs(getActivity());
        if (prefs.isAds() && AppUtils.connected) {
            loadAd();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The no-argument Handler posts to the calling thread's looper, here the main thread, so
        // the delayed body can touch views directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception in this block is caught below and only printed to the log,
                    // with no message shown to the user.
                    Realm.init(getActivity());
                    realm = FavouritesStore.getInstance(getActivity()).getRealm();
                    RealmResults<Favourite> favourites = FavouritesStore.getInstance(getActivity()).getFavourites();
                    // Clearing first keeps repeated onResume calls from duplicating entries.
                    quotes.clear();
                    if (favourites.size() == 0) {
                        noItemsText.setVisibility(View.VISIBLE);
                        // the adapter's list was cleared above, so its rows go too
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        noItemsText.setVisibility(View.GONE);
                        // Copies each RealmResults entry into the plain list in query order, so
                        // three favourites give three rows.
                        for (int i = 0; i < favourites.size(); i++) {
                            quotes.add(favourites.get(i));
                        }
                        adapter = new FavQuotesAdapter(getActivity(), R.layout.raw_quotes_list, quotes);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    private void loadAd() {
        // Marks one device as a test device. The banner view is made visible only once onAdLoaded
        // reports an ad, so a failed load leaves its visibility unchanged.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }
}
