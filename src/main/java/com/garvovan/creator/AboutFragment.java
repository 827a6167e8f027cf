/*
 * Shows an HTML text taken from app settings in a transparent WebView, and shows a banner ad when
 * the device is online and ads are enabled. onCreateView inflates the layout and refreshes the
 * shared AppUtils.connected flag from SettingsLoader. It then wraps AppPrefs.getPrivacy() in html
 * and body tags and loads the result into the WebView, and calls loadAd only when both conditions
 * hold.
 */
package com.garvovan.creator;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

public class AboutFragment extends Fragment {


    private AdView adView;
    private AppPrefs settings;
    WebView webView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // AppUtils.connected is a static flag shared with the other screens, so it is refreshed
        // each time the view is created before it gates the ad request below.
        AppUtils.connected = new SettingsLoader(getActivity()).isConnected();

        settings = new AppPrefs(getActivity());
        webView = (WebView) view.findViewById(R.id.txtAbout);
        adView = (AdView) view.findViewById(R.id.adView);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);

        String htmText = settings.getPrivacy().trim();

        String newData = "<html><body>" + htmText + "</body></html>";
        // With a null base URL and a null MIME type, WebView treats the string as text/html with
        // no origin. The settings text is trimmed first so surrounding whitespace is dropped.
        webView.loadDataWithBaseURL(null, newData, null, "utf-8", null);



        if (AppUtils.connected) {
            if (settings.isAds()) {
                loadAd();
            }
        }

        return view;
    }


    private void loadAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        adView.loadAd(adRequest);
        // The banner becomes visible only in onAdLoaded; until then it keeps the visibility set in
        // the layout.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

}
