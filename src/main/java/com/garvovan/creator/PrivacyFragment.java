/*
 * Shows the privacy policy page from a fixed web address in a WebView with JavaScript enabled.
 */
package com.garvovan.creator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class PrivacyFragment extends Fragment {
    WebView webView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        webView = (WebView) view.findViewById(R.id.txtAbout);
        // Colour value 0 is fully transparent, so the layout's own background shows behind the
        // page.
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.appmaker.example/privacy/privacy_picture_quotes.html");
        return view;
    }


}
