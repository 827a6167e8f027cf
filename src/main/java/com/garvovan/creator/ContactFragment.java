/*
 * Collects a subject and a message and hands them to an email app, addressed to the address stored
 * in AppPrefs, and shows a banner ad when online with ads enabled. onCreateView binds the fields,
 * refreshes the shared AppUtils.connected flag and wires the submit button. The click handler
 * checks that both fields are filled before sendEmail builds a mailto intent and opens an app
 * chooser.
 */
package com.garvovan.creator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

public class ContactFragment extends Fragment {

    AppPrefs settings;
    private EditText messageEdit, subjectEdit;
    private Button submitButton;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_contact, container, false);
        AppUtils.connected = new SettingsLoader(getActivity()).isConnected();
        messageEdit = (EditText) view.findViewById(R.id.edtMessage);
        subjectEdit = (EditText) view.findViewById(R.id.edtSubject);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        settings = new AppPrefs(getActivity());

        adView = (AdView) view.findViewById(R.id.adView);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject is checked before message, so when both are empty only the subject
                // prompt appears. Text made only of spaces counts as filled, because isEmpty looks
                // only at length.
                if (TextUtils.isEmpty(subjectEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "Enter Subject", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(messageEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "Enter Message", Toast.LENGTH_SHORT).show();
                } else {

                    sendEmail();
                }
            }
        });


        // Ads load only when the stored ads setting is on and the connectivity check above
        // succeeded.
        if (settings.isAds() && AppUtils.connected) {
            loadAd();
        }

        return view;
    }

    private void sendEmail() {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email. The
        // recipient comes from AppPrefs.getEmail, and the typed subject and body are added as
        // extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", settings.getEmail(), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectEdit.getText().toString());
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageEdit.getText().toString());
        // createChooser makes the user pick an app each time instead of opening a default one
        // directly.
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }


    private void loadAd() {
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
