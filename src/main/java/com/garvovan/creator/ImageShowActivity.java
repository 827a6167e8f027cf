/*
 * Displays one saved image file passed in by the launching intent, lets the user share it through
 * a chooser or delete it, and shows a banner ad and a native ad when the stored ad setting is on
 * and the connected flag is true. onCreate reads the file, binds the views and starts both ad
 * loads. The native ad arrives asynchronously into the nativeAd field and is read only later, when
 * the delete dialog is built. Deleting goes through a storage permission check: when the
 * permission is missing, a request is made, and onRequestPermissionsResult either shows the delete
 * dialog after a grant or points the user to the app's settings page after a denial.
 */
package com.garvovan.creator;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import java.io.File;

/**
 * Class which shows pre saved image.
 */

public class ImageShowActivity extends AppCompatActivity {
    /**
     * The image being shown, read from the "outputfile" extra; it is the target of both share and
     * delete.
     */
    private File outputFile;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView shareText;
    private ImageView previewImage;
    private FloatingActionButton deleteButton;
    /**
     * Folder that may hold a second copy of the image under the same file name; delete removes
     * that copy as well.
     */
    private File hiddenDirectory;
    private String logTag = ImageShowActivity.class.getSimpleName();
    AppPrefs userStore;
    private AdView bannerAdView;
    /* Native Ad */
    private UnifiedNativeAd nativeAd;
    private LayoutInflater inflater;
    /**
     * Dialog content built by inflateNativeAdView. It stays null until that method runs with ads
     * enabled, and showDeleteDialog then opens the dialog without a custom view.
     */
    private View adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry the File as a Serializable extra under "outputfile".
        // getExtras() returns null when there are no extras, and the cast fails for any other
        // type.
        outputFile = (File) extras.get("outputfile");
        hiddenDirectory = AppUtils.getAppDirectory("hidden");
        SettingsLoader settings = new SettingsLoader(getApplicationContext());
        // Refreshes the shared AppUtils.connected flag from the stored settings before it gates
        // the ad loads below.
        AppUtils.connected = settings.isConnected();
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Saved Quote");
        previewImage = findViewById(R.id.imgPreview);
        deleteButton = findViewById(R.id.imageDelete);
        shareText = findViewById(R.id.txtShare);
        previewImage.setImageURI(Uri.fromFile(outputFile));

        userStore = new AppPrefs(ImageShowActivity.this);
        bannerAdView = (AdView) findViewById(R.id.adView);
        // Both ad loads start only when the ad preference is on and the connected flag is true;
        // otherwise nativeAd stays null and the delete dialog shows no ad.
        if (userStore.isAds() && AppUtils.connected) {
            loadBannerAd();
            loadNativeAd();
        }

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.garvovan.creator.provider", outputFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share GIF"));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing, checkStoragePermission starts a request and
                // returns false, and the dialog is opened from onRequestPermissionsResult instead
                // of here.
                if(checkStoragePermission()) {
                    showDeleteDialog();
                }
            }
        });
    }

    private void showDeleteDialog() {
        // Runs first so adLayout reflects the current nativeAd. With ads on, each call inflates a
        // fresh layout with no parent, so the view given to setView is not one already attached to
        // an earlier dialog.
        inflateNativeAdView();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure want to delete this image");
        if(adLayout!=null) {
            builder.setView(adLayout);
        }
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the file has already gone, Yes does nothing and the screen stays open.
                if(outputFile.exists()) {
                    //Delete from hidden also
                    String path = outputFile.getAbsolutePath();
                    // Builds the hidden copy's path from the last path segment: for a/b/q1.jpg the
                    // copy checked is hiddenDirectory/q1.jpg. Only the result of
                    // outputFile.delete() decides whether the screen closes or a toast appears.
                    File file = new File(hiddenDirectory + "/" + path.substring(path.lastIndexOf("/") + 1));
                    if (file.exists()) {
                        file.delete();
                    }
                    boolean deleted = outputFile.delete();
                    if (deleted) {
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Failed to delete image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton("No",null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the event still goes to super, and super's
        // return value is passed back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is held. Below API 23 the permission is granted at
     * install, so only API 23 and up can reach the request branch. The request uses code 1 and is
     * answered asynchronously in onRequestPermissionsResult, so a false return means "wait for the
     * answer", not "denied".
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag, "Permission is granted");
                return true;
            } else {

                Log.v(logTag, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(logTag, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as for an interrupted request, counts as a denial. Only the
        // first result is read, which matches the single permission requested in
        // checkStoragePermission. A grant goes straight on to the delete dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(logTag, "Permission: " + permissions[0] + "was " + grantResults[0]);
            showDeleteDialog();
            //resume tasks needing this permission
        } else {
            new AlertDialog.Builder(this).
                    setTitle("Accept Permission").
                    setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission").
                    setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's system details page through a package: URI, where
                            // storage access can be granted by hand. NEW_TASK starts that page
                            // outside this activity's task.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).
                    setNegativeButton("Cancel", null).
                    show();
        }
    }

    private void loadNativeAd() {
        // Requests one unified native ad (loadAds count 1). Success stores it in nativeAd and
        // failure clears the field. Neither callback touches the UI, so the ad appears only if it
        // has arrived by the time the delete dialog is next built.
        String adId = getString(R.string.native_ad_unit_id);
        AdLoader.Builder builder = new AdLoader.Builder(ImageShowActivity.this, adId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // OnUnifiedNativeAdLoadedListener implementation.
                nativeAd = unifiedNativeAd;
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                nativeAd = null;
            }
        }).build().loadAds(new AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build(),1);
    }

    private void inflateNativeAdView() {
        // Only the ad preference is checked here. When the connected flag blocked loading,
        // nativeAd is null and the inflated layout is hidden instead.
        if(userStore.isAds()) {
            inflater = LayoutInflater.from(ImageShowActivity.this);
            adLayout = inflater.inflate(R.layout.ad_unified,null);
            if (adLayout != null) {
                if (nativeAd != null) {
                    UnifiedNativeAdView nativeAdView = adLayout.findViewById(R.id.ad_view);

                    // Each asset view is registered with the UnifiedNativeAdView before binding,
                    // so bindNativeAd can read the views back through the getters. The ad_unified
                    // layout must supply these ids with the types that bindNativeAd casts to:
                    // MediaView, TextView, Button, ImageView and RatingBar.
                    nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
                    nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                    nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                    nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                    nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
                    nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
                    nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
                    nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
                    nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
                    bindNativeAd(nativeAd, nativeAdView);
                } else {
                    //Hide the view
                    adLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Headline, body and call to action are set unconditionally, and each optional asset is shown
     * only when the ad supplies it. A missing icon becomes INVISIBLE and keeps its space, while
     * the other missing assets become GONE. setNativeAd comes last, after every asset view is
     * filled.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    private void loadBannerAd() {
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA")
                .build();
        bannerAdView.loadAd(adRequest);
        // The banner becomes VISIBLE only once onAdLoaded fires. The listener is attached after
        // loadAd, but ad callbacks run on the main thread, so none can arrive before this method
        // returns.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }
}
