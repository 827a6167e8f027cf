/*
 * Shows the image files the app has saved, in a three-column grid with an empty-state text and an
 * optional banner ad. Each onResume loads the images, but only after checkStoragePermission
 * confirms write access to storage; on API 23 and later a missing permission starts a runtime
 * request instead. onRequestPermissionsResult loads the images when the first permission is
 * granted, and otherwise offers a dialog that opens the app's system settings page. The ad is
 * requested in onCreateView only when the ads preference and the shared AppUtils.connected flag
 * are both true.
 */
package com.garvovan.creator;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garvovan.creator.adapters.SavedImagesAdapter;
import com.garvovan.creator.model.ImageFile;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import java.io.File;
import java.util.ArrayList;

public class MyQuotesFragment extends Fragment {
    /**
     * Backing list for SavedImagesAdapter, cleared and refilled by loadImages.
     */
    ArrayList<ImageFile> images = new ArrayList<>();
    ArrayList<ImageFile> pendingImages = new ArrayList<>();
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    SavedImagesAdapter imagesAdapter;
    private TextView noItemsText;
    private AdView adView;
    private AppPrefs prefs;
    private String tag = MyQuotesFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_quotes, container, false);
        AppUtils.connected = new SettingsLoader(getActivity()).load();
        noItemsText = (TextView) view.findViewById(R.id.textNoitems);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewMyQuotes);
        // Three cells per row, so nine files fill three rows.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adView = view.findViewById(R.id.adView);
        prefs = new AppPrefs(getActivity());
        if (prefs.isAds() && AppUtils.connected) {
            loadAd();
        }
        return view;
    }

    /**
     * Rebuilds the list from the app's "main" directory on every call and skips subdirectories; a
     * directory holding two images and one folder gives two grid cells.
     */
    private void loadImages() {
        images.clear();
        AppUtils.createAppDirectories();
        File[] afiles = AppUtils.getAppDirectory("main").listFiles();
        if (afiles.length > 0) {
            for (int i = 0; i < afiles.length; i++) {
                if (!afiles[i].isDirectory()) {
                    images.add(new ImageFile(afiles[i]));
                }
            }
        }
        if (images.size() > 0) {
            // A new adapter is set whenever files exist, and the empty-state text is hidden.
            imagesAdapter = new SavedImagesAdapter(getActivity(), R.layout.raw_images, images);
            recyclerView.setAdapter(imagesAdapter);
            noItemsText.setVisibility(View.GONE);
        } else {
            noItemsText.setVisibility(View.VISIBLE);
            // the adapter's list was cleared above, so its rows go too
            if (imagesAdapter != null) imagesAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when storage permission is already held; otherwise checkStoragePermission has
        // just started the request and the list stays as it was.
        if (checkStoragePermission()) {
            loadImages();
        }

    }

    //Permission
    public boolean checkStoragePermission() {
        // On API 23 and later the permission is checked at runtime. If it is not granted, it is
        // requested with request code 1 and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(tag, "Permission is granted");
                return true;
            } else {
                Log.v(tag, "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                        1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(tag, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,  grantResults);
        // The request code is not compared and only the first grant result is checked, so any
        // result whose first entry is a grant reloads the images.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(tag, "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            loadImages();
        } else {
            // A denial, or an empty result array, shows a dialog. Its Allow button opens this
            // app's details page in system settings, where storage access can be switched on;
            // Cancel just closes it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Accept Permission")
                    .setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    private void loadAd() {
        // The request marks one device as a test device, and the banner becomes visible only after
        // onAdLoaded fires.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA")
                .build();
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
