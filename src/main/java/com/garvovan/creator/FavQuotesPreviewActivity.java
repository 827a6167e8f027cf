/*
 * Shows the saved favourite quotes in a swipeable pager, starting at the page index passed in the
 * launching intent. The user can edit, copy, share, download or unfavourite the quote on screen.
 * Favourites are read once in onCreate into a list whose indexes match the pager pages, and
 * currentPosition, kept in step by the page listener, picks the quote every button acts on. Share
 * and download both render the current page to a JPEG through saveImage after a storage-permission
 * check; a refused check defers the work to onRequestPermissionsResult, which replays the action
 * remembered in shareAction.
 */
package com.garvovan.creator;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garvovan.creator.adapters.QuotesPagerAdapter;
import com.garvovan.creator.database.FavouritesStore;
import com.garvovan.creator.model.Favourite;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FavQuotesPreviewActivity extends AppCompatActivity
{
    private QuotesPagerAdapter adapter;
    /**
     * Favourites in store order; a pager page index is also an index into this list, so
     * currentPosition can address both.
     */
    private ArrayList<Favourite> quotes;
    private ViewPager viewPager;
    /**
     * Index of the page on screen; it starts from the intent's "pos" extra, is updated by the
     * page-change listener, and every button reads its quote at this index.
     */
    private int currentPosition;
    private String logTag;
    /**
     * Remembers whether the last save request was "share" or "download", so that after a runtime
     * permission prompt onRequestPermissionsResult can repeat the same action.
     */
    private String shareAction;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Target of the thumbnail; saveImage assigns it before calling saveThumbnail, which reads this
     * field instead of taking a parameter.
     */
    private File hiddenFile;
    private Realm realm;
    TextView editButton;
    TextView shareButton;
    TextView downloadButton;
    TextView copyButton;
    FloatingActionButton favFab;

    private AdView adView;
    private AppPrefs prefs;
    /**
     * Latest native ad delivered by loadNativeAd, or null before one arrives or after a failed
     * load; loadNativeAdView fills the ad layout only when this is set.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Ad layout handed to the download dialog; loadNativeAdView rebuilds it for each dialog when
     * ads are enabled, otherwise it keeps its earlier value, which is null until first built.
     */
    private View nativeAdContainer;
    private LayoutInflater layoutInflater;

    public FavQuotesPreviewActivity()
    {
        quotes = new ArrayList<>();
        // Initial value only; each share or download click overwrites it before any save happens.
        shareAction = "download";
        logTag = QuotesPreviewActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_quotes_preview);

        SettingsLoader settingsLoader = new SettingsLoader(getApplicationContext());
        // Stores the connectivity result in a shared static flag; the ad check below reads it, so
        // it must be set first.
        AppUtils.connected = settingsLoader.isConnected();

        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Favourites");
        viewPager = findViewById(R.id.viewPagerPreview);
        editButton = (TextView) findViewById(R.id.txtEdit);
        shareButton = (TextView) findViewById(R.id.txtShare);
        downloadButton = (TextView) findViewById(R.id.txtDownload);
        copyButton = (TextView) findViewById(R.id.txtCopy);
        favFab = findViewById(R.id.fabFav);
        favFab.setImageResource(R.drawable.ic_add_fav);

        // The launching intent must carry a "pos" extra holding an int; the value is cast from
        // Object, so any other type fails here.
        currentPosition = (int) getIntent().getExtras().get("pos");

        adView = findViewById(R.id.adView);
        prefs = new AppPrefs(getApplicationContext());
        // Both ad requests are skipped when ads are off in AppPrefs or no connection was detected;
        // nativeAd then stays null and the download dialog shows no ad.
        if(prefs.isAds() && AppUtils.connected){
            loadBannerAd();
            loadNativeAd();
        }

        // Realm has to be initialised with a context before FavouritesStore hands out its Realm
        // instance and query results.
        Realm.init(this);
        realm = FavouritesStore.getInstance(this).getRealm();
        final RealmResults<Favourite> favourites = FavouritesStore.getInstance(this).getFavourites();
        // Fills the list from the query results in their order; three favourites, for example,
        // land at indexes 0, 1 and 2, matching pages 0 to 2.
        quotes.clear();
        for (int i = 0; i < favourites.size(); i++) {
            quotes.add(favourites.get(i));
        }
        // With no favourites the pager gets no adapter and shows no pages.
        if (quotes.size() > 0) {
            adapter = new QuotesPagerAdapter(this, R.layout.raw_pager_quotes, quotes);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPosition);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateQuoteActivity.quoteText = quotes.get(currentPosition).getQuote();
                CreateQuoteActivity.authorText = quotes.get(currentPosition).getAuthor();

                Intent intent = new Intent(FavQuotesPreviewActivity.this, CreateQuoteActivity.class);
                intent.putExtra("category", "");
                intent.putExtra("type", "favquote");
                startActivity(intent);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copy to clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard text is the quote, a line break, two spaces and a tilde before the
                // author: quote Q by author A becomes Q, then a new line reading "  ~A".
                ClipData clip = ClipData.newPlainText("Quote", quotes.get(currentPosition).getQuote() + "\n  ~" + quotes.get(currentPosition).getAuthor());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Quote copied!", Toast.LENGTH_SHORT).show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is stored before the permission check because a refused check returns
                // false and the save then happens later from onRequestPermissionsResult.
                shareAction = "share";
                if(isStoragePermissionGranted())
                    saveImage(shareAction);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as share; only the final step differs, offering the saved file in a
                // dialog instead of a share chooser.
                shareAction = "download";
                if(isStoragePermissionGranted())
                    saveImage(shareAction);
            }
        });

        // Opens CreateQuoteActivity with the current favourite's settings: gradient favourites
        // send the author, their two colours and type "edit_gradient", any other type sends the
        // background image and font with type "picture". Quote text and category are sent in both
        // cases.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FavQuotesPreviewActivity.this, CreateQuoteActivity.class);
                intent.putExtra("quote", quotes.get(currentPosition).getQuote());
                intent.putExtra("category", quotes.get(currentPosition).getCategory());
                if(quotes.get(currentPosition).getType().equals("gradient")) {
                    intent.putExtra("author", quotes.get(currentPosition).getAuthor());
                    intent.putExtra("colors", new int[]{quotes.get(currentPosition).getColor1(), quotes.get(currentPosition).getColor2()});
                    intent.putExtra("type", "edit_gradient");
                }
                else {
                    intent.putExtra("bgimage", quotes.get(currentPosition).getImage());
                    intent.putExtra("typeface", quotes.get(currentPosition).getFont());
                    intent.putExtra("type", "picture");
                }
                startActivity(intent);
            }
        });


        favFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read into a final local so the transaction's inner class can capture
                // it.
                final int favouriteId = quotes.get(currentPosition).getId();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // remove the favourite with this id
                        realm.where(Favourite.class).equalTo("id", favouriteId).findAll().deleteAllFromRealm();
                        // The screen closes right after the delete rather than refreshing the
                        // pager, whose list was filled before the favourite was removed.
                        finish();
                    }
                });
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(final int position) {
                // Reads the pager instead of the position argument; both name the newly selected
                // page.
                currentPosition = viewPager.getCurrentItem();
            }

            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    public boolean isStoragePermissionGranted() {
        // Below API 23 storage permission is granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag,"Permission is granted");
                return true;
            }
            else {
                Log.v(logTag,"Permission is revoked");
                // Asks with request code 1 and returns false at once; the user's answer arrives
                // later in onRequestPermissionsResult, which performs the save if granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            Log.v(logTag,"Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is handled the same way and only the first result is checked, since a
        // single permission is requested. An empty result array, which comes back when the request
        // is interrupted, falls into the refusal branch.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Log.v(logTag,"Permission: "+permissions[0]+ "was "+grantResults[0]);
            saveImage(shareAction);
        }
        else {
            new AlertDialog.Builder(this)
                    .setTitle("Accept Permission")
                    .setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            // Opens this app's page in system settings, selected by the "package:"
                            // URI, where the user can grant storage access by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Renders the current page's preview layout to a bitmap, writes it as a JPEG into the app's
     * main directory, writes a thumbnail to the hidden directory, then either shares the file or
     * reports the download. Any exception along the way is caught and shown as a toast.
     */
    private void saveImage(final String action) {
        //get image from layout
        // The adapter must tag each page view with its Integer position, or this lookup returns
        // null.
        View viewToSave = viewPager.findViewWithTag(viewPager.getCurrentItem());
        FrameLayout drawingview = viewToSave.findViewById(R.id.layoutPreview);
        // The drawing cache gives a bitmap of the layout as currently drawn; it is released at the
        // end of the method, once compression no longer needs it.
        drawingview.buildDrawingCache();
        final Bitmap bM = drawingview.getDrawingCache();

        // Names follow yyyyMMdd_HHmmss, so two saves within the same second get the same name and
        // the later write replaces the earlier file's content.
        final SimpleDateFormat sdF = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String formattedDate = sdF.format(new Date());
        final String fname = formattedDate + ".jpg";
        AppUtils.createAppDirectories();

        final File mainDirPath = AppUtils.getAppDirectory("main");
        final File hiddenDirPath = AppUtils.getAppDirectory("hidden");
        final File outputFile = new File(mainDirPath + "/" + fname);
        // The hidden copy shares the full image's name so the two pair up; it is assigned here
        // because saveThumbnail reads the field.
        hiddenFile = new File(hiddenDirPath + "/" + fname);
        try {
            outputFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            // Quality 100 is the highest JPEG setting.
            bM.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            // Notifies the media scanner so the new image is indexed and shows up in gallery apps.
            final Uri fromFile = Uri.fromFile(outputFile);
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile);
            sendBroadcast(intent);
            saveThumbnail(bM);

            fileOutputStream.close();

            // Any action other than "share" is treated as a download.
            if (action.equals("share")) {
                shareImage(outputFile);
            }
            else {
                showDownloadDialog(outputFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to Save image", Toast.LENGTH_LONG).show();
        }
        // Runs after both success and a caught exception, so the cache is freed in either case.
        drawingview.destroyDrawingCache();
    }


    /**
     * Scales the bitmap to exactly 250 by 250 pixels regardless of aspect ratio, so a 1080 by 1350
     * page is squeezed into a square, writes it as a quality-90 JPEG to hiddenFile and asks the
     * media scanner to index it. Returns the scaled bitmap, or null when the output file can't be
     * opened, since scaling comes after that step. Failures are only logged.
     */
    public Bitmap saveThumbnail(final Bitmap thumbBitmap) {
        Bitmap resizebitmap = null;
        try {
            Log.e("path", String.valueOf(hiddenFile));

            FileOutputStream fileOutputStream = new FileOutputStream(hiddenFile);
            // The false flag turns off bilinear filtering, giving a quicker but rougher scale.
            resizebitmap = Bitmap.createScaledBitmap(thumbBitmap, 250, 250, false);
            resizebitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);

            final Uri fromFile = Uri.fromFile(hiddenFile);
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile);
            sendBroadcast(intent);

            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizebitmap;
    }


    /**
     * Shows a confirmation naming the saved path, with the native ad layout embedded when one was
     * built, and an Open button that hands the File to ImageShowActivity.
     */
    private void showDownloadDialog(final File outputFile) {
        // Rebuilds the container first so each dialog gets a freshly inflated view; a view already
        // attached to an earlier dialog can't be given a second parent.
        loadNativeAdView();

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Downloaded");
        alertDialog.setMessage("Your image successfully saved to " + outputFile.getAbsolutePath());
        // When ads are off and no layout was ever built the container is null, and the dialog
        // shows only text.
        if (nativeAdContainer != null)
            alertDialog.setView(nativeAdContainer);
        alertDialog.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int which) {
                final Intent intent = new Intent(getApplicationContext(), ImageShowActivity.class);
                // File is Serializable, so it can travel as an intent extra.
                intent.putExtra("outputfile", outputFile);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.create().show();
    }

    private void shareImage(final File outputFile) {
        // Shares a content URI from FileProvider; the authority string must match a provider
        // declared for this app, or getUriForFile throws.
        final Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.garvovan.creator.provider", outputFile);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // This key is the literal value of Intent.EXTRA_STREAM, where receiving apps look for the
        // attachment.
        intent.putExtra("android.intent.extra.STREAM", uri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Only the toolbar's up arrow is handled here, closing the screen; every other item goes
        // to the superclass.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    private void loadBannerAd(){
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * When ads are enabled, inflates the native ad layout and, if an ad has loaded, registers each
     * child view under its asset role so the SDK knows which view shows which asset, then fills
     * them. Without a loaded ad the layout is hidden.
     */
    private void loadNativeAdView(){
        if(prefs.isAds()) {
            layoutInflater = LayoutInflater.from(this);
            nativeAdContainer = layoutInflater.inflate(R.layout.ad_unified, null);

            if (nativeAdContainer != null) {
                // The ad may still be loading or may have failed; this relies on loadNativeAd
                // having stored it already.
                if (nativeAd != null) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) nativeAdContainer.findViewById(R.id.ad_view);
                    adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_icon));
                    adView.setPriceView(adView.findViewById(R.id.ad_price));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setStoreView(adView.findViewById(R.id.ad_store));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    // Populate the ad view with data
                    populateNativeAdView(nativeAd, adView);
                } else {
                    // If there is no native ad loaded, hide ad layout.
                    nativeAdContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the registered asset views from the ad, hiding optional assets that are null; the ad
     * is attached to the view only after every field holds its content.
     */
    private void populateNativeAdView(final UnifiedNativeAd nativeAd,
                                      final UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        // Set the headline view.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Set the body view.
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // Set the call-to-action button.
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Set the app icon, or hide it if there is none.
        NativeAd.Image iconImage = nativeAd.getIcon();
        // A missing icon uses INVISIBLE and keeps its space, while missing price, store, rating
        // and advertiser use GONE and collapse.
        if (iconImage == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(iconImage.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Set the price view, or hide it if there is no price.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        // Set the store view, or hide it if there is no store.
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // Set the star rating view, or hide it if there is no rating.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Set the advertiser view, or hide it if there is no advertiser.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Requests a native ad asynchronously; success stores it in nativeAd and failure clears it, so
     * whichever arrives before a download decides whether that dialog shows an ad.
     */
    private void loadNativeAd(){
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        nativeAd = unifiedNativeAd;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                        // Clearing the field makes loadNativeAdView hide the ad layout instead of
                        // showing an older ad.
                        nativeAd = null;
                    }
                }).build();

        // The trailing argument asks for a single ad.
        adLoader.loadAds(new AdRequest.Builder()
                        .addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA")
                        .build(),
                1);
    }
}
