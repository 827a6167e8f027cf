/*
 * Shows a swipeable pager of quote cards and lets the user copy, share, download, edit or
 * favourite the card on screen. The starting list and index come from the launching intent's
 * "alist" and "pos" extras. When that list is empty, pages are fetched from the quotes API, and
 * onQuotesLoaded either rebuilds or refreshes the pager adapter; reaching the last card requests
 * the next page. The shared fields position and favourited track the visible card and drive the
 * favourite toggle, which inserts or deletes Realm Favourite rows. Share and download render the
 * visible card to JPEG files after a storage-permission check, while optional ads and a chain of
 * tap-target hints are set up in onCreate.
 */
package com.garvovan.creator;

import android.Manifest;
import android.app.ProgressDialog;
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garvovan.creator.adapters.QuotesPreviewPagerAdapter;
import com.garvovan.creator.database.FavouritesStore;
import com.garvovan.creator.model.Favourite;
import com.garvovan.creator.model.QuoteResponse;
import com.garvovan.creator.parsing.ApiClient;
import com.garvovan.creator.parsing.ApiService;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QuotesPreviewActivity extends AppCompatActivity {

    /**
     * List backing the pager: replaced outright when page 1 arrives, appended to for later pages,
     * and handed by reference to each adapter built from it.
     */
    private ArrayList<QuoteResponse.Quote> quotes = new ArrayList<>();
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private ViewPager pager;
    private QuotesPreviewPagerAdapter adapter;
    private Call quotesCall;
    private ProgressDialog progressDialog;
    private ApiService quotesApi;
    /**
     * pageNum is the last page requested and position is the index of the card on screen, read by
     * the copy, edit and favourite handlers.
     */
    private int pageNum, position;
    TextView editView,downloadView,shareView,copyView;
    FloatingActionButton favouriteButton;


    private Realm realm;
    /**
     * Mirrors whether the visible quote is stored as a favourite; set by updateFavouriteIcon and
     * flipped by the favourite button, which branches on it.
     */
    private boolean favourited = false;
    /**
     * Cleared when a successful response leaves newQuotes empty; while false, reaching the last
     * card no longer fetches.
     */
    private boolean hasMore = true;
    /**
     * Most recent page appended to quotes; its size decides whether hasMore is cleared.
     */
    private ArrayList<QuoteResponse.Quote> newQuotes = new ArrayList<>();
    /**
     * Search term sent with every quotes request; nothing in this class changes it from empty.
     */
    private String query="";
    /**
     * Either "share" or "download"; set before the permission check so onRequestPermissionsResult
     * can replay the same action once access is granted.
     */
    private String pendingAction ="download";
    /**
     * Target of the 250x250 thumbnail; saveImage assigns it before calling saveScaledThumbnail,
     * which reads it from here rather than taking a parameter.
     */
    private File hiddenImageFile;

    private String logTag = QuotesPreviewActivity.class.getSimpleName();
    private AdView bannerAdView;
    private UnifiedNativeAd nativeAd;
    private LayoutInflater inflater;
    /**
     * Native ad layout inflated anew by setupAdView each time the saved dialog is built; it stays
     * as it was when ads are disabled.
     */
    private View adLayoutView;
    private AppPrefs preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_preview);
        // Connectivity is stored in the shared static AppUtils.connected, and the ad requests
        // below depend on it.
        AppUtils.connected = new SettingsLoader(getApplicationContext()).isConnected();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");

        toolbar =  findViewById(R.id.toolbar);
        toolbarTitle =  toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(typeface);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Quotes");

        // Realm is initialised before the favourites store is asked for its Realm instance, which
        // the favourite toggle writes through.
        Realm.init(this);
        realm = FavouritesStore.getInstance(this).getRealm();

        pager = findViewById(R.id.viewPagerPreview);
        editView = (TextView)findViewById(R.id.txtEdit);
        shareView = (TextView)findViewById(R.id.txtShare);
        downloadView = (TextView)findViewById(R.id.txtDownload);
        copyView = (TextView)findViewById(R.id.txtCopy);
        favouriteButton = (FloatingActionButton)findViewById(R.id.fabFav);

        quotesApi = ApiClient.getClient().create(ApiService.class);
        // Both extras are required: "alist" is cast to the quote list and "pos" is unboxed from an
        // Integer to the starting index.
        quotes = (ArrayList<QuoteResponse.Quote> )getIntent().getExtras().get("alist");
        position = (Integer)getIntent().getExtras().get("pos");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        bannerAdView = findViewById(R.id.adView);

        preferences = new AppPrefs(getApplicationContext());
        // Ads are requested only when the preference allows them and the device reported a
        // connection; otherwise bannerAdView is never loaded and nativeAd stays null.
        if (preferences.isAds() && AppUtils.connected) {
            loadBannerAd();
            loadNativeAd();
        }

        // With an incoming list, pageNum is derived at 20 quotes per page, e.g. 45 quotes gives
        // ceil(2.25) = 3, so the next fetch asks for page 4. Without one, pageNum is still 0 and
        // that value is passed to loadQuotes.
        if(quotes.size()>0){
            pageNum =  (int) Math.ceil(quotes.size() / 20.0);
            adapter = new QuotesPreviewPagerAdapter(this,R.layout.raw_pager_quotes,quotes);
            pager.setAdapter(adapter);
            pager.setCurrentItem(position);

        }else {
            if(hasMore){
                loadQuotes(pageNum);
            }
        }

        // Sets the favourite icon for the starting card before any swipe; updateFavouriteIcon
        // returns early while quotes is empty.
        updateFavouriteIcon(position);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Clipboard text is the quote, a newline, two spaces and a tilde followed by the
                // author.
                ClipData clip = ClipData.newPlainText("Quote", quotes.get(position).quote +"\n  ~" + quotes.get(position).author);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),"Quote copied!",Toast.LENGTH_SHORT).show();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is recorded first because a missing permission defers the save to
                // onRequestPermissionsResult, which reads pendingAction.
                pendingAction="share";
                boolean isPermissionGranted = checkStoragePermission();
                if (isPermissionGranted) {
                    saveImage(pendingAction);
                }
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction="download";
               boolean isPermissionGranted = checkStoragePermission();
                if (isPermissionGranted) {
                    saveImage(pendingAction);
                }
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Page views are located by a tag equal to their index. Each page's preview layout
              // carries its background colours as an int[] tag, which is forwarded to the editor
              // with type "edit_gradient".
              FrameLayout frameLayout = pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.layoutPreview);

                int[] backgrounds = (int[])frameLayout.getTag();
                Intent createIntent = new Intent(QuotesPreviewActivity.this, CreateQuoteActivity.class);
                createIntent.putExtra("quote", quotes.get(position).quote);
                createIntent.putExtra("author", quotes.get(position).author);
                createIntent.putExtra("category", quotes.get(position).category);
                createIntent.putExtra("colors", backgrounds);
                createIntent.putExtra("type", "edit_gradient");
                startActivity(createIntent);
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the pager so the toggle acts on the visible card even if position is
                // stale.
                position = pager.getCurrentItem();
                // When stored, every Favourite row with this quote id is deleted. Otherwise a new
                // "gradient" favourite is inserted, so the icon and flag end up the opposite of
                // what they were.
                if (favourited) {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.where(Favourite.class)
                                    .equalTo("id", quotes.get(position).id)
                                    .findAll().deleteAllFromRealm();
                        }
                    });
                    favouriteButton.setImageResource(R.drawable.ic_fav);
                    favourited = false;
                } else {

                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Background colours come from the page tag inside the transaction;
                            // the array must hold at least two entries, since backgrounds[0] and
                            // backgrounds[1] become the favourite's colours.
                            FrameLayout frameLayout = pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.layoutPreview);

                            int[] backgrounds = (int[])frameLayout.getTag();
                            Favourite favourite = new Favourite(quotes.get(position).id,
                                    "gradient",
                                    quotes.get(position).category,
                                    quotes.get(position).quote,
                                    quotes.get(position).author,
                                    backgrounds[0],backgrounds[1]);
                            realm.insert(favourite);
                        }
                    });
                    favouriteButton.setImageResource(R.drawable.ic_add_fav);
                    favourited = true;
                }
            }
        });

        // Each selection refreshes the icon and position. Landing on the last index fetches the
        // next page while hasMore holds, e.g. with 40 quotes and pageNum 2, selecting index 39
        // raises pageNum to 3 and requests page 3.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int cur) {
                updateFavouriteIcon(cur);

                position = pager.getCurrentItem();

                if(cur==quotes.size()-1 && hasMore) {
                   pageNum++;
                   if(hasMore)
                   loadQuotes(pageNum);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });

        showTapTargets();

    }

    /**
     * Shows the progress dialog and then enqueues an asynchronous request carrying the app
     * signature hash, the query, the page number as text and an empty final argument. The
     * callbacks run later and hand off to onQuotesLoaded.
     */
    private void loadQuotes(final int pageNumber) {
        progressDialog.show();
        quotesCall = quotesApi.getQuotes(AppUtils.getSignatureHash(getApplicationContext()),query,String.valueOf(pageNumber),
               "");
        if(quotesCall!=null){
            quotesCall.enqueue(new Callback<QuoteResponse>() {
                @Override
                public void onResponse(Call<QuoteResponse> call, Response<QuoteResponse> response) {
                    // Only HTTP 200 bodies are read; within them, status "1" means quotes are
                    // present, and any other status shows the server's message.
                    if (response.code() == 200 ) {

                        if (response.body().status.equals("1")) {

                            // Page 1 swaps in a new list, so onQuotesLoaded must build a new
                            // adapter. Other pages extend the list the current adapter already
                            // holds, so a data-set notification is enough.
                            if (pageNumber == 1) {
                                quotes = response.body().quotes;

                            } else {

                                newQuotes = response.body().quotes;
                                quotes.addAll(newQuotes);
                            }

                            // A later page with no quotes ends paging for the rest of the
                            // activity's life.
                            if (newQuotes.size() == 0) {
                                hasMore = false;
                            }

                        }else{
                            Toast.makeText(getApplicationContext(), response.body().message, Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), "Can't Connect to server. Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                    // Called on every response branch, as well as from onFailure, so the progress
                    // dialog is dismissed however the request ends.
                    onQuotesLoaded(pageNumber);

                }

                @Override
                public void onFailure(Call<QuoteResponse> call, Throwable t) {

                    t.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Can't Connect to server.Please try again later", Toast.LENGTH_SHORT).show();
                    onQuotesLoaded(pageNumber);
                }
            });
        }
    }

    /**
     * Dismisses the progress dialog, then either rebuilds the pager for page 1 and restores
     * position, or notifies the existing adapter for later pages. An empty list shows a toast
     * instead.
     */
    private void onQuotesLoaded(int pageNumber) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(quotes.size()>0) {

            if (pageNumber == 1) {
                adapter = new QuotesPreviewPagerAdapter(this, R.layout.raw_pager_quotes, quotes);
                pager.setAdapter(adapter);
                pager.setCurrentItem(position);
            } else {
                adapter.notifyDataSetChanged();
            }
        }else{
            Toast.makeText(getApplicationContext(),"There are no items to display :( ",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up a stored favourite by quote id and sets both the icon and the favourited flag. pos
     * must be a valid index into quotes.
     * Before any quote has loaded it does nothing.
     */
    private void updateFavouriteIcon(int pos) {
        if (quotes.isEmpty()) return;
        int qid = quotes.get(pos).id;
        Favourite favourite = FavouritesStore.getInstance(this).getFavourite(qid);
        if (favourite != null) {

            // The returned row's id is compared with the quote's id again; any mismatch is treated
            // the same as no stored favourite.
            if (favourite.getId() == quotes.get(pos).id) {
                favouriteButton.setImageResource(R.drawable.ic_add_fav);
                favourited = true;

            } else {
                favouriteButton.setImageResource(R.drawable.ic_fav);
                favourited = false;
            }
        } else {
            favourited = false;
            favouriteButton.setImageResource(R.drawable.ic_fav);
        }

    }
    /**
     * From API 23, returns whether write access is already held. If it is not, it launches the
     * runtime request with code 1 and returns false, so the caller skips the save and the result
     * callback resumes it.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag,"Permission is granted");
                return true;
            } else {

                Log.v(logTag,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(logTag,"Permission is granted");
            return true;
        }
    }


    /**
     * The request code is not checked, and only the first result decides. A grant replays
     * pendingAction; a denial offers a dialog that opens this app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(logTag, "Permission: " + permissions[0] + "was " + grantResults[0]);
           saveImage(pendingAction);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Accept Permission");
            builder.setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission");
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The "package:" URI with this app's package name opens its own details
                    // screen; the NEW_TASK flag starts settings as a separate task.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            builder.setNegativeButton("Cancel", null);
            builder.show();
        }

    }

    /**
     * Renders the visible card's preview layout through its drawing cache. It writes a quality-100
     * JPEG to the "main" directory and a thumbnail with the same timestamp name to the "hidden"
     * directory, then either shares the file or shows the saved dialog depending on mode.
     */
    private void saveImage(String mode){
       FrameLayout frameLayout = pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.layoutPreview);

        frameLayout.buildDrawingCache();
        Bitmap bitmap = frameLayout.getDrawingCache();
        // Names have one-second resolution in the form yyyyMMdd_HHmmss.jpg, so two saves within
        // the same second target the same file and the later write replaces the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Directories are created before the File objects are built and opened for writing.
        AppUtils.createAppDirectories();
        File path = AppUtils.getAppDirectory("main");
        File hiddenPath = AppUtils.getAppDirectory("hidden");
        File outputFile = new File(path + "/"+ timeStamp+".jpg");

       // Assigned before saveScaledThumbnail runs, because that method reads this field for its
       // output path.
       hiddenImageFile = new File(hiddenPath + "/"+ timeStamp+".jpg");
        try {
            outputFile.createNewFile();
            FileOutputStream os = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            // The media-scanner broadcast lets gallery apps index the new file.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(outputFile));
            sendBroadcast(scanIntent);
            saveScaledThumbnail(bitmap);
            os.close();
            if(mode.equals("share")){
                shareImage(outputFile);
            }else{
                showSavedDialog(outputFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to Save image", Toast.LENGTH_LONG).show();
        }

       // Releasing the cache makes the next save render the card afresh instead of reusing an old
       // bitmap.
       frameLayout.destroyDrawingCache();
   }

    /**
     * Scales the bitmap to exactly 250x250 without filtering, so the aspect ratio is not kept,
     * then writes it as a quality-90 JPEG to hiddenImageFile. Errors are only printed, and the
     * return value is null if scaling or opening the stream failed; saveImage ignores it.
     */
    public Bitmap saveScaledThumbnail(Bitmap bitmap) {

        Bitmap thumbnail = null;
        try {
            Log.e("path", String.valueOf(hiddenImageFile));
            FileOutputStream out = new FileOutputStream(hiddenImageFile);
            thumbnail = Bitmap.createScaledBitmap(bitmap,
                    250, 250, false);
            thumbnail.compress(Bitmap.CompressFormat.JPEG,
                    90, out);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(hiddenImageFile));
            sendBroadcast(scanIntent);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    /**
     * Shows the saved path and embeds the native ad layout when setupAdView produced one. "Open"
     * passes the File itself as a Serializable extra to ImageShowActivity.
     */
    private void showSavedDialog(final  File file){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Downloaded");
        builder.setMessage("Your image successfully saved to " + file.getAbsolutePath());
        setupAdView();
        if (adLayoutView != null) {
            builder.setView(adLayoutView);
        }
        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(),ImageShowActivity.class);
                intent.putExtra("outputfile",file);
                startActivity(intent);

            }
        });
        builder.setNegativeButton("Cancel", null);

        builder.create().show();

    }

    private void shareImage(final File file) {
        // The authority must equal the one the app's FileProvider is registered under; otherwise
        // getUriForFile throws IllegalArgumentException, which saveImage's catch turns into the
        // failure toast.
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.garvovan.creator.provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * When ads are enabled, inflates a fresh ad layout and binds its asset views. It fills them
     * only if loadNativeAd has already delivered an ad; with no ad yet, the layout is hidden while
     * still being attached to the dialog.
     */
    private void setupAdView() {
        if (preferences.isAds()) {
            inflater = LayoutInflater.from(this);
            adLayoutView = inflater.inflate(R.layout.ad_unified, null);
            if (adLayoutView != null) {
                if (nativeAd != null) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) adLayoutView
                            .findViewById(R.id.ad_view);

                    adView.setMediaView(adView.findViewById(R.id.ad_media));

                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_icon));
                    adView.setPriceView(adView.findViewById(R.id.ad_price));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setStoreView(adView.findViewById(R.id.ad_store));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                    populateNativeAd(nativeAd, adView);
                } else {
                    adLayoutView.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Headline, body and call-to-action are always filled. setNativeAd is called last, after every
     * asset view has been set up.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd,
                                  UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when the ad does not provide them.
        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon uses INVISIBLE, which keeps its space in the layout, whereas the other
        // optional assets below use GONE.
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

        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests a single native ad asynchronously. A success stores it for the next saved dialog
     * and a failure clears it, so a dialog opened before the ad arrives shows no ad.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader
                .Builder(this, getString(R.string.native_ad_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                nativeAd = ad;
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                // Clearing the field makes setupAdView hide the ad layout instead of binding a
                // failed ad.
                nativeAd = null;
            }
        }).build();

        adLoader.loadAds(new AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA")
                .build(), 1);
    }
    /**
     * The banner is made visible only in onAdLoaded, so a failed request leaves its visibility
     * unchanged.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA")
                .build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Runs only while the quotes flag in AppPrefs is set. Five hints are chained in the order
     * edit, copy, download, share, favourite, with each sequence started from the listeners of the
     * one before it; the last sequence clears the flag.
     */
    private void showTapTargets() {
        AppPrefs appPrefs = new AppPrefs(this);
        if (appPrefs.isQuotes()) {

            String message = "Tap Favourite to add this quote to your favourites. " +
                    "You can always access them anytime by opening favourites from main menu.\n(click to dismiss)";
            SpannableString spanString = new SpannableString(message);
            // Underlines the last 13 characters of the message, which fall within its trailing
            // dismiss hint.
            spanString.setSpan(new UnderlineSpan(), spanString.length() - 13, spanString.length(), 0);
            final TapTargetSequence tapTargetView = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(favouriteButton, "Mark as Favourite", spanString)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2),
                    })
                    .continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {

                        @Override
                        public void onSequenceFinish() {
                            // Every exit from the final favourite hint clears the flag that gates
                            // showTapTargets.
                            appPrefs.clearQuotesFlag();
                        }
                        @Override
                        public void onSequenceStep(TapTarget v, boolean userInitiated) {
                            Log.d("TapTargetView", "Clicked on " + v.id());
                            appPrefs.clearQuotesFlag();
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget view) {
                           appPrefs.clearQuotesFlag();
                        }
                    });


            String message1 = "Tap Share to share this quote via WhatsApp, Facebook, Instagram" +
                    " and other available sharing apps on your phone.\n(click to dismiss)";
            SpannableString spanString1 = new SpannableString(message1);
            spanString1.setSpan(new UnderlineSpan(), spanString1.length() - 13, spanString1.length(), 0);
            final TapTargetSequence tapTargetView1 = new TapTargetSequence(this)
                    .targets(new TapTarget[]{TapTarget.forView(shareView, "Share Quotes", spanString1)
                            .targetCircleColor(android.R.color.white)
                            .transparentTarget(true)
                            .textColor(R.color.colorWhite)
                            .id(2),
                    })
                    .continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {

                        @Override
                        public void onSequenceFinish() {
                            // Finishing, stepping through or cancelling the share hint starts the
                            // favourite hint.
                            tapTargetView.start();
                        }
                        @Override
                        public void onSequenceStep(TapTarget v, boolean userInitiated) {
                            Log.d("TapTargetView", "Clicked on " + v.id());
                            tapTargetView.start();
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget view) {
                           tapTargetView.start();
                        }
                    });


            String message2 = "Tap Download to save this photo to your phone. After downloading" +
                    " you can access it from gallery/photos app on your phone.\n(click to dismiss)";
            SpannableString spanString2 = new SpannableString(message2);
            spanString2.setSpan(new UnderlineSpan(), spanString2.length() - 13, spanString2.length(), 0);

            final TapTargetSequence tapTargetView2 = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(downloadView, "Download Quote", spanString2)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2),
                    })
                    .continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {

                        @Override
                        public void onSequenceFinish() {
                            // Any exit from the download hint moves on to the share hint.
                            tapTargetView1.start();
                        }
                        @Override
                        public void onSequenceStep(TapTarget v, boolean userInitiated) {
                            Log.d("TapTargetView", "Clicked on " + v.id());
                            tapTargetView1.start();
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget view) {
                           tapTargetView1.start();
                        }
                    });

            String message3 = "Tap Copy to copy quote to your phone.\n(click to dismiss)";
            SpannableString spanString3 = new SpannableString(message3);
            spanString3.setSpan(new UnderlineSpan(), spanString3.length() - 13, spanString3.length(), 0);
            final TapTargetSequence tapTargetView3 = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(copyView, "Copy Quote", spanString3)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2),
                    })
                    .continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {

                        @Override
                        public void onSequenceFinish() {
                            // Any exit from the copy hint moves on to the download hint.
                            tapTargetView2.start();
                        }
                        @Override
                        public void onSequenceStep(TapTarget v, boolean userInitiated) {
                            Log.d("TapTargetView", "Clicked on " + v.id());
                            tapTargetView2.start();
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget view) {
                          tapTargetView2.start();
                        }
                    });

            String message4 = "Tap Edit to change fonts of this quote, set background, " +
                    "overlay and much more.\n(click to dismiss)";
            SpannableString spanString4 = new SpannableString(message4);
            spanString4.setSpan(new UnderlineSpan(), spanString4.length() - 13, spanString4.length(), 0);
            // The edit hint is shown first; each step then starts the previous sequence.
            TapTargetView.showFor(this,
                    TapTarget.forView(findViewById(R.id.txtEdit),
                            "Edit Quote", spanString4)
                            .cancelable(true)
                            .drawShadow(true)
                            .targetCircleColor(android.R.color.white)
                            .transparentTarget(true)
                            .textColor(R.color.colorWhite)
                            .titleTextDimen(R.dimen.title_text_size)
                            .tintTarget(false),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView TapTargetView) {
                            super.onTargetClick(TapTargetView);
                            // Tapping the edit target, tapping outside it or dismissing it all
                            // start the copy sequence, so the chain continues whichever way the
                            // user leaves.
                            tapTargetView3.start();
                        }

                        @Override
                        public void onOuterCircleClick(TapTargetView TapTargetView) {
                            super.onOuterCircleClick(TapTargetView);
                            // The outer-circle click dismisses the edit hint explicitly before
                            // starting the next one, since it would otherwise remain on screen.
                            TapTargetView.dismiss(true);
                            tapTargetView3.start();
                        }

                        @Override
                        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                            Log.d("TapTargetViewSample", "You dismissed me :(");
                            view.dismiss(true);
                            tapTargetView3.start();
                        }
                    });
        }
    }
}
