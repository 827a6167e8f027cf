/*
 * Shows a swipeable pager of quote pictures for one category and an optional search text, fetched
 * page by page from the Retrofit quote service. `loadQuotes` enqueues a request; its callback
 * merges the page into the shared `quotes` and `quoteImages` lists and always ends in
 * `onQuotesLoaded`, which builds the pager adapter on page 1 or refreshes it for later pages. From
 * the current page the user can copy the text, open it in the editor, mark it as a Realm
 * favourite, or render it to a JPEG to save or share. Spending one preference-stored coin hides
 * the page's watermark logo, and `watermarkRemoved` ties that coin to the logo until it is used by
 * a save or refunded. `onCreate` wires views and listeners, and `onResume` starts the first load
 * whenever no images are held yet.
 */
package com.garvovan.creator;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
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
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import retrofit2.Response;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garvovan.creator.adapters.RandomPagerAdapter;
import com.garvovan.creator.database.FavouritesStore;
import com.garvovan.creator.model.BackgroundsResponse;
import com.garvovan.creator.model.Favourite;
import com.garvovan.creator.model.GarvoVanResponse;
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

/**
 * Each pager page is looked up by `findViewWithTag(position)`, so every handler here depends on
 * the adapter tagging each page view with its integer position.
 */
public class RandomPictureActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Preference wrapper that supplies the coin count, the ads switch and the one-time tutorial
     * flag.
     */
    private AppPrefs userPrefs;
    private LayoutInflater inflater;
    /**
     * Native ad layout built by `loadAdView` for the download dialog; it stays null while ads are
     * off, and the dialog is then shown without it.
     */
    private View adContainer;
    TextView downloadText, editText, copyText, shareText;
    private TextView searchResultText, titleText, errorText;
    /**
     * Target of the 250-pixel thumbnail; `saveImage` sets it before calling `saveThumbnail`, which
     * reads it and has no parameter for it.
     */
    private File thumbnailFile;
    /**
     * Logo view of the last page that was touched; the page-change listener, the watermark dialog
     * and `saveImage` assign it before any code hides or restores it.
     */
    private ImageView appLogoView;
    LinearLayout contentLayout;
    private LinearLayout errorLayout;
    RandomPagerAdapter quoteAdapter;
    private Button retryButton;
    FloatingActionButton favouriteButton;
    /**
     * Realm instance from `FavouritesStore`, used for the insert and delete transactions of the
     * favourite button.
     */
    private Realm favouriteStore;
    /**
     * Every quote loaded so far, in pager order, so a pager position is also an index here. Page 1
     * replaces the contents, later pages append, and this list object is handed to the adapter on
     * page 1.
     */
    private ArrayList<GarvoVanResponse.Quote> quotes = new ArrayList<>();
    /**
     * Holds only the most recent page's quotes; its size decides whether more pages exist.
     */
    private ArrayList<GarvoVanResponse.Quote> nextQuotes = new ArrayList<>();
    /**
     * Latest enqueued quote request, kept so `cancelRequests` can stop it.
     */
    retrofit2.Call<GarvoVanResponse> quotesCall;
    retrofit2.Call<BackgroundsResponse> categoryCall;
    private ProgressDialog loadingDialog;
    /**
     * One-based number of the page last requested. Reaching the last quote raises it, a new search
     * or keyword resets it to 1, and a failed later page lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Cleared once a page comes back with fewer than 20 quotes, which stops further paging until a
     * new search resets it.
     */
    private boolean hasMorePages = true;
    /**
     * Whether the current page's quote is stored as a favourite; the favourite button reads it to
     * choose between insert and delete.
     */
    private boolean isFavourite;
    private ApiService quoteApi;
    /**
     * `category` and `searchQuery` come from the launching intent and go into every request.
     * `pendingAction` remembers "download" or "share" across the storage permission prompt.
     */
    private String category, keywordFilter = "", pendingAction = "download", searchQuery = "";
    private Toolbar toolbar;
    private Typeface menuTypeface;
    private ViewPager viewPager;
    private String logTag = RandomPictureActivity.class.getSimpleName();
    private SearchView searchView;
    private AdView adView;
    /**
     * Background items returned with the quotes and given to the adapter. `onResume` treats an
     * empty list as nothing loaded yet.
     */
    ArrayList<GarvoVanResponse.PictureItem> quoteImages = new ArrayList<>();
    ArrayList<GarvoVanResponse.PictureItem> nextQuoteImages = new ArrayList<>();
    private TextView removeWatermarkText;
    private com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd;
    /**
     * True while a coin has been spent to hide the logo on the current page and has been neither
     * used by a save nor refunded.
     */
    private boolean watermarkRemoved = false;
    /**
     * Position used by the favourite button and `onQuotesLoaded`; the button's transactions read
     * it in place of a local variable.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_picture);
        // The launching intent must carry extras with "name", the category, and "keyword", the
        // starting search text, or this line throws.
        category = getIntent().getExtras().getString("name");
        searchQuery = getIntent().getExtras().getString("keyword");
        Log.e("genre", keywordFilter);
        // Connectivity is sampled once and stored in the shared `AppUtils` flag, which `onResume`
        // and the ad check below read later.
        AppUtils.connected = new SettingsLoader(getApplicationContext()).isConnected();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");
        menuTypeface = Typeface.createFromAsset(getAssets(), "fonts/menufont.otf");
        toolbar = findViewById(R.id.toolbar);
        titleText = toolbar.findViewById(R.id.toolbar_title);
        titleText.setTypeface(typeface);
        setSupportActionBar(toolbar);

        // Non-null here because `setSupportActionBar` was just called. The built-in title is
        // hidden so the custom toolbar title view shows, for example "Love Quotes" for category
        // "Love".
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText.setSelected(true);
        titleText.setText(category + " Quotes");

        // Realm must be initialised before `FavouritesStore` hands out its Realm instance on the
        // next line.
        Realm.init(this);
        favouriteStore = FavouritesStore.getInstance(this).getRealm();

        editText = (TextView) findViewById(R.id.txtEdit);
        downloadText = (TextView) findViewById(R.id.txtDownload);
        shareText = (TextView) findViewById(R.id.txtShare);
        copyText = (TextView) findViewById(R.id.txtCopy);

        quoteApi = ApiClient.getClient().create(ApiService.class);
        viewPager = (ViewPager) findViewById(R.id.viewPagerRandom);
        favouriteButton = (FloatingActionButton) findViewById(R.id.fabFav);
        searchResultText = (TextView) findViewById(R.id.txtSearch);
        errorLayout = (LinearLayout) findViewById(R.id.layoutError);
        contentLayout = (LinearLayout) findViewById(R.id.layoutMain);
        errorText = (TextView) findViewById(R.id.txtError);
        retryButton = (Button) findViewById(R.id.btnError);
        removeWatermarkText = (TextView) findViewById(R.id.txtRemoveWatermark);
        removeWatermarkText.setTypeface(menuTypeface);

        adView = (AdView) findViewById(R.id.adView);

        userPrefs = new AppPrefs(this);
        // One shared loading dialog: `loadQuotes` shows it and `onQuotesLoaded` dismisses it. Back
        // can close it, a touch outside cannot.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading..");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip is the quote, a newline, two spaces, a tilde and the author, so "Be
                // kind" by "Ann" becomes "Be kind\n  ~Ann".
                ClipData clip = ClipData.newPlainText("Quote", quotes.get(viewPager.getCurrentItem()).quote + "\n  ~" + quotes.get(viewPager.getCurrentItem()).author);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Quote copied!", Toast.LENGTH_SHORT).show();

            }

        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the background from the image view's tag and the typeface
                // from the text view's tag, so the adapter must set both tags on every page.
                View currentView = viewPager.findViewWithTag(viewPager.getCurrentItem());
                TextView txt = (TextView) currentView.findViewById(R.id.txtRandom);
                ImageView imageView = (ImageView) currentView.findViewById(R.id.imageRandom);
                Intent intent = new Intent(RandomPictureActivity.this, CreateQuoteActivity.class);
                intent.putExtra("quote", quotes.get(viewPager.getCurrentItem()).quote);
                intent.putExtra("bgimage", imageView.getTag().toString());
                intent.putExtra("category", category);
                intent.putExtra("typeface", txt.getTag().toString());
                intent.putExtra("type", "picture");
                startActivity(intent);
            }
        });

        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is recorded before the permission check, so if a prompt appears,
                // `onRequestPermissionsResult` can carry out the same action after the grant.
                pendingAction = "download";
                if (checkStoragePermission()) {
                    saveImage(pendingAction);
                }
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = "share";
                if (checkStoragePermission()) {
                    saveImage(pendingAction);
                }
            }
        });
        removeWatermarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveWatermarkDialog();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The favourite icon is refreshed first, from the newly selected position.
                updateFavouriteIcon(position);
                currentPosition = position;
                // Watermark removal covers a single page, so a newly selected page shows its logo
                // and the removal entry again.
                removeWatermarkText.setVisibility(View.VISIBLE);
                View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
                appLogoView = (ImageView) view.findViewById(R.id.txtQuoteApp);
                appLogoView.setVisibility(View.VISIBLE);
                // leaving the page brings the watermark back, so the spent coin is returned
                if (watermarkRemoved) {
                    userPrefs.setCount(userPrefs.getCount() + 1);
                    watermarkRemoved = false;
                }
                // Asks for the next page when the last loaded quote is selected. With 20 quotes
                // loaded, selecting position 19 requests page 2, and `hasMorePages` stops this
                // after a short page.
                if (position == quotes.size() - 1 && hasMorePages) {
                    pageNumber++;
                    loadQuotes(pageNumber);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored in the field because the transaction bodies below read
                // `currentPosition` when they run.
                currentPosition = viewPager.getCurrentItem();
                if (isFavourite) {
                    favouriteStore.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Quote ids are numeric strings parsed to int; `deleteAllFromRealm`
                            // removes every stored row with that id, so duplicates all go.
                            realm.where(Favourite.class).equalTo("id", Integer.parseInt(quotes.get(currentPosition).id)).findAll().deleteAllFromRealm();
                        }
                    });
                    favouriteButton.setImageResource(R.drawable.ic_fav);
                    isFavourite = false;
                } else {
                    favouriteStore.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            View currentView = viewPager.findViewWithTag(viewPager.getCurrentItem());
                            TextView txt = (TextView) currentView.findViewById(R.id.txtRandom);
                            ImageView imageView = (ImageView) currentView.findViewById(R.id.imageRandom);
                            // The favourite keeps the id, the type "picture", category, text,
                            // author and the same background and typeface tags the editor
                            // receives, so it can be rebuilt without the pager.
                            realm.insert(new Favourite(Integer.parseInt(quotes.get(currentPosition).id), "picture", quotes.get(currentPosition).category, quotes.get(currentPosition).quote, quotes.get(currentPosition).author, imageView.getTag().toString(), txt.getTag().toString()));
                        }
                    });
                    // `ic_add_fav` marks a stored favourite and `ic_fav` an unstored one, matching
                    // `updateFavouriteIcon`.
                    favouriteButton.setImageResource(R.drawable.ic_add_fav);
                    isFavourite = true;
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry stays disabled until `onQuotesLoaded` enables it after an empty result.
                // `onResume` is called directly, so it only reloads while `quoteImages` is still
                // empty.
                retryButton.setEnabled(false);
                onResume();
            }
        });
        // Both ads are requested only when preferences allow them and the device was online at
        // creation. `loadNativeAd` only stores the ad; it is shown later in the download dialog.
        if (userPrefs.isAds() && AppUtils.connected) {
            loadBannerAd();
            loadNativeAd();
        }
    }

    /**
     * Sets the icon and `isFavourite` from a lookup of the parsed quote id: a stored row with a
     * matching id means favourite, and anything else means not. The position must be a valid index
     * into `quotes`.
     */
    private void updateFavouriteIcon(int position) {
        int id = Integer.parseInt(quotes.get(position).id);
        Favourite f = FavouritesStore.getInstance(this).getFavourite(id);
        if (f != null) {
            if (f.getId() == id) {
                favouriteButton.setImageResource(R.drawable.ic_add_fav);
                isFavourite = true;
            } else {
                favouriteButton.setImageResource(R.drawable.ic_fav);
                isFavourite = false;
            }
        } else {
            isFavourite = false;
            favouriteButton.setImageResource(R.drawable.ic_fav);
        }
    }

    /**
     * Non-cancelable dialog for spending a coin on the current page. Remove spends one coin and
     * hides the logo, or opens the coin screen when the count is zero. Save closes and keeps the
     * spend, and Cancel restores the logo and refunds any pending spend.
     */
    private void showRemoveWatermarkDialog() {
        Dialog dialog = new Dialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_remove_watermark, null);
        // This must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        // The window size is set after `setContentView`, so the dialog spans the full width and
        // only as high as its content, on a transparent background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView coins = (TextView) dialog.findViewById(R.id.txtCoins);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        TextView removeText = dialog.findViewById(R.id.txtRemove);
        Button saveButton = dialog.findViewById(R.id.btnSave);
        Button removeButton = dialog.findViewById(R.id.btnRemove);
        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        coins.setText(userPrefs.getCount() + " Coins");
        dialogTitle.setTypeface(menuTypeface);
        // The label is chosen once at opening; the click handler reads the count again, so it acts
        // on the current value rather than the label.
        if (userPrefs.getCount() == 0) {
            removeButton.setText("Earn Coins");
        } else {
            removeButton.setText("Remove Watermark");
        }
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPrefs.getCount() > 0) {
                    watermarkRemoved = true;
                    // The label is computed before the decrement so it shows the new balance. With
                    // 3 coins, both the label and the stored count end at 2.
                    coins.setText((userPrefs.getCount() - 1) + " Coins");
                    userPrefs.setCount(userPrefs.getCount() - 1);
                    removeText.setVisibility(View.VISIBLE);
                    // Hiding the button limits each dialog to one spend, and `removeText` confirms
                    // the removal in its place.
                    removeButton.setVisibility(View.GONE);
                    View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
                    appLogoView = (ImageView) view.findViewById(R.id.txtQuoteApp);
                    appLogoView.setVisibility(View.INVISIBLE);
                    removeWatermarkText.setVisibility(View.INVISIBLE);
                } else {
                    dialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), CoinBoxActivity.class);
                    startActivity(intent);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Save keeps the coin spent; the logo stays hidden until the page changes, the
                // activity stops or an image is saved.
                if (watermarkRemoved) {
                    removeWatermarkText.setVisibility(View.INVISIBLE);
                } else {
                    removeWatermarkText.setVisibility(View.VISIBLE);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo is restored before the refund so the page never stays unmarked after a
                // cancel. The coin comes back only while `watermarkRemoved` is still true.
                View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
                appLogoView = (ImageView) view.findViewById(R.id.txtQuoteApp);
                appLogoView.setVisibility(View.VISIBLE);
                if (watermarkRemoved) {
                    coins.setText((userPrefs.getCount() + 1) + " Coins");
                    userPrefs.setCount(userPrefs.getCount() + 1);
                }
                watermarkRemoved = false;
                removeWatermarkText.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests one page of quotes for the category and current `searchQuery`, signed with the app
     * signature hash, and shows the loading dialog while it runs. Every outcome ends in
     * `onQuotesLoaded` with the same page number.
     */
    private void loadQuotes(final int page) {
        quotesCall = quoteApi.getGarvoVan(AppUtils.getSignatureHash(getApplicationContext()), searchQuery, String.valueOf(page), category);
        if (quotesCall != null) {
            loadingDialog.show();
            quotesCall.enqueue(new retrofit2.Callback<GarvoVanResponse>() {

                @Override
                public void onResponse(retrofit2.Call<GarvoVanResponse> call, Response<GarvoVanResponse> response) {
                    // Only HTTP 200 is parsed, and a body status of "1" means success; any other
                    // status shows the server's message in the error text.
                    if (response.code() == 200) {
                        if (response.body().status.equals("1")) {
                            // Page 1 starts a new result set, such as a new search, so the old
                            // quotes and images are dropped before the new ones are appended.
                            if (page == 1) {
                                quotes.clear();
                                quoteImages.clear();
                            }
                            nextQuotes = response.body().quotes;
                            nextQuoteImages = response.body().images;
                            quotes.addAll(nextQuotes);
                            quoteImages.addAll(nextQuoteImages);
                            // A full page of 20 leaves paging on, while 13 or 0 quotes marks the
                            // last page.
                            if (nextQuotes.size() == 0 || nextQuotes.size() < 20) {
                                hasMorePages = false;

                            }
                            // No quotes at all after the merge shows a no-items message without
                            // retry, since retrying would return the same empty set.
                            if (quotes.size() == 0) {
                                retryButton.setVisibility(View.GONE);
                                errorText.setText("There are no items to display :( ");
                                contentLayout.setVisibility(View.GONE);
                            } else {
                                retryButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            errorText.setText(response.body().message);
                        }
                    } else {
                        errorText.setText("Can't Connect to server.Please try again later");
                        retryButton.setVisibility(View.VISIBLE);
                    }
                    // Runs for every response so the loading dialog is always dismissed and the
                    // pager or error layout is updated.
                    onQuotesLoaded(page);
                }

                @Override
                public void onFailure(retrofit2.Call<GarvoVanResponse> call, Throwable t) {
                    t.printStackTrace();
                    // A failed later page is asked for again when the last quote is reached again.
                    if (page > 1 && page == pageNumber) pageNumber--;
                    // The `page == pageNumber` guard leaves the counter alone once a new search or
                    // keyword has reset it, so a late failure for page 2 after a reset to 1
                    // changes nothing.
                    errorText.setText("Can't Connect to server.Please try again later");
                    retryButton.setVisibility(View.VISIBLE);
                    onQuotesLoaded(page);
                }


            });
        }
    }

    /**
     * Dismisses the loading dialog, then shows the results or the error layout. Page 1 builds a
     * fresh adapter over the shared lists and jumps to the first item. Later pages only notify the
     * existing adapter, so the current position is kept. The tutorial check runs after every load.
     */
    private void onQuotesLoaded(final int page) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (quotes.size() > 0) {
            if (page == 1) {
                quoteAdapter = new RandomPagerAdapter(this, R.layout.raw_random, quotes, quoteImages);
                viewPager.setAdapter(quoteAdapter);
                viewPager.setCurrentItem(0);
            } else {
                quoteAdapter.notifyDataSetChanged();
            }
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            // `currentPosition` must index into `quotes` here; it holds the last selected or
            // favourite-clicked position.
            updateFavouriteIcon(currentPosition);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            // Retry is enabled again only here and in the offline branch of `onResume`, after the
            // retry button disabled it.
            retryButton.setEnabled(true);
            contentLayout.setVisibility(View.GONE);
        }
        showTapTargets();
    }

    /**
     * Because of the else-if, `categoryCall` is cancelled only while no quote request has been
     * made yet.
     */
    private void cancelRequests() {
        if (quotesCall != null) {
            quotesCall.cancel();
        } else if (categoryCall != null) {
            categoryCall.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // an unused watermark removal is refunded
        if (watermarkRemoved) {
            userPrefs.setCount(userPrefs.getCount() + 1);
            // given back, so the watermark returns and paging away later refunds nothing more
            watermarkRemoved = false;
            // `appLogoView` was assigned in the same dialog click that set `watermarkRemoved` to
            // true, so it refers to the page that was unmarked.
            appLogoView.setVisibility(View.VISIBLE);
            removeWatermarkText.setVisibility(View.VISIBLE);
        }
        // Any request still running is stopped. Retrofit reports a cancelled call through
        // `onFailure`, so the failure branch of `loadQuotes` still runs.
        cancelRequests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens only while no images are held, so returning from the editor or the share
        // chooser keeps the pager and its position. The current `pageNumber` is requested.
        if (quoteImages.size() == 0) {
            if (AppUtils.connected) {
                loadQuotes(pageNumber);
            } else {
                errorText.setText("Can't Connect to server. Please check your internet connection");
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                retryButton.setEnabled(true);
            }
        }
    }

    /**
     * Returns true when writing storage is allowed right away. On API 23 and above without the
     * grant, it requests the permission with code 1 and returns false, and the action resumes in
     * `onRequestPermissionsResult`.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined; request code 1 is the only permission request this
        // activity issues. A grant replays the action saved in `pendingAction`.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(logTag, "Permission: " + permissions[0] + "was " + grantResults[0]);
            saveImage(pendingAction);
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Accept Permission")
                    .setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A refusal offers the app's own system settings page, opened through
                            // a "package:" URI.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Renders the current page's `layoutSave` container through its drawing cache and writes it as
     * a JPEG to the app's main folder, with a 250-pixel copy in the hidden folder. The progress
     * bar is hidden first so it is not captured. Both files share a yyyyMMdd_HHmmss name, so two
     * saves within one second use the same name.
     */
    private void saveImage(String action) {
        View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
        FrameLayout imageContainer = (FrameLayout) view.findViewById(R.id.layoutSave);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.rawProgress);
        bar.setVisibility(View.GONE);
        imageContainer.buildDrawingCache();
        Bitmap bmp = imageContainer.getDrawingCache();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Directories are created before the file paths are built and `createNewFile` runs.
        AppUtils.createAppDirectories();
        File directory = AppUtils.getAppDirectory("main");
        File directory1 = AppUtils.getAppDirectory("hidden");
        File outputFile = new File(directory + "/" + timeStamp + ".jpg");
        thumbnailFile = new File(directory1 + "/" + timeStamp + ".jpg");
        try {
            outputFile.createNewFile();
            FileOutputStream out = new FileOutputStream(outputFile);
            // Full-quality JPEG, then a media scanner broadcast so the gallery lists the new file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
            // The thumbnail is written from the same bitmap and depends on `thumbnailFile` being
            // set above.
            saveThumbnail(bmp);
            out.close();
            // "share" opens the chooser; any other action, such as "download", shows the saved-to
            // dialog.
            if (action.equals("share")) {
                shareImage(outputFile);
            } else {
                showDownloadedDialog(outputFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to Save image", Toast.LENGTH_LONG).show();
        }
        // Runs on success and on failure: frees the cache and restores the logo. The watermark
        // removal ends with this save, and the spent coin is kept because the flag is cleared
        // without a refund.
        imageContainer.destroyDrawingCache();
        appLogoView = (ImageView) view.findViewById(R.id.txtQuoteApp);
        appLogoView.setVisibility(View.VISIBLE);
        removeWatermarkText.setVisibility(View.VISIBLE);
        watermarkRemoved = false;
    }

    /**
     * Scales the bitmap to exactly 250 by 250 without filtering, whatever its aspect ratio, and
     * writes it at quality 90 to `thumbnailFile`. It returns the scaled bitmap, or null if scaling
     * failed; write errors are only printed.
     */
    public Bitmap saveThumbnail(Bitmap image) {
        Bitmap thumbnail = null;
        try {
            Log.e("path", String.valueOf(thumbnailFile));
            FileOutputStream fos = new FileOutputStream(thumbnailFile);
            thumbnail = Bitmap.createScaledBitmap(image, 250, 250, false);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(thumbnailFile)));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    /**
     * Rebuilds the native ad view first and attaches it when one exists. "Open" passes the `File`
     * itself as a Serializable extra to the image viewer.
     */
    private void showDownloadedDialog(final File file) {
        loadAdView();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Downloaded");
        builder.setMessage("Your image successfully saved to " + file.getAbsolutePath());
        if (adContainer != null) {
            builder.setView(adContainer);
        }
        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), ImageShowActivity.class);
                intent.putExtra("outputfile", file);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null).create().show();

    }

    private void shareImage(File file) {
        // The authority string must match a `FileProvider` declared for this app, or
        // `getUriForFile` throws; the content URI lets the receiving app read the JPEG.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.garvovan.creator.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the filter item opens the keyword list.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_filter) {
            showKeywordDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner stays hidden until the ad loads; the listener then makes it visible.
     */
    private void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        // Both menu items are hidden, while the search view is still fully set up behind them.
        filterItem.setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setBackgroundResource(R.color.colorPrimary);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("Search Here");
        // Submitting and typing both start a new result set: they cancel the running request,
        // clear the keyword, go back to page 1 with paging on, and use the trimmed lower-case
        // text, so "  Life " becomes "life".
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                cancelRequests();
                keywordFilter = "";
                searchResultText.setVisibility(View.GONE);
                pageNumber = 1;
                hasMorePages = true;
                searchQuery = query.trim().toLowerCase();
                if (quoteImages.size() == 0) {
                    loadQuotes(pageNumber);
                } else {
                    loadQuotes(pageNumber);
                }
                // Clearing focus hides the keyboard; returning false leaves the default search
                // handling in place.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keywordFilter = "";
                searchResultText.setVisibility(View.GONE);
                cancelRequests();
                hasMorePages = true;
                pageNumber = 1;
                searchQuery = newText.trim().toLowerCase();
                if (quoteImages.size() == 0) {
                    loadQuotes(pageNumber);
                } else {
                    loadQuotes(pageNumber);
                }
                return false;
            }
        });
        return true;
    }

    private void showKeywordDialog() {
        // A fixed list in which "all" clears the keyword and hides the result label; any other
        // choice sets `keywordFilter` and shows "Search Result for: " plus the word.
        final CharSequence[] keywords = {"all", "age", "alone", "amazing", "anger", "anniversary", "architecture", "art", "attitude", "beauty", "best", "birthday", "business", "car", "change", "communication", "computers", "cool", "courage", "dad", "dating", "death", "design", "diet", "dreams", "education"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Keywords");
        builder.setSingleChoiceItems(keywords, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (keywords[which].toString().equals("all")) {
                    keywordFilter = "";
                    searchResultText.setVisibility(View.GONE);
                } else {
                    keywordFilter = keywords[which].toString().trim().toLowerCase();
                    searchResultText.setVisibility(View.VISIBLE);
                    searchResultText.setText("Search Result for: " + keywords[which]);
                }
                // Like a search, a choice cancels the running request and reloads from page 1 with
                // paging on.
                cancelRequests();
                pageNumber = 1;
                hasMorePages = true;
                if (quoteImages.size() == 0) {
                    loadQuotes(pageNumber);
                } else {
                    Log.d("keyword", searchQuery);
                    loadQuotes(pageNumber);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * First-run tutorial, shown only while the preference flag is set. It runs Edit, Copy,
     * Download, Share and Favourite in that order, and the Favourite step clears the flag. The
     * sequences are built from last to first because each listener starts the next one, which must
     * already exist as a final local.
     */
    private void showTapTargets() {
        final AppPrefs userPrefs = new AppPrefs(this);
        if (userPrefs.isQuotes()) {
            SpannableString spanText = new SpannableString("Tap Favourite to add this quote to your favourites. You can always access them anytime by opening favourites from main menu.\n(click to dismiss)");
            // Underlines the last 13 characters of the text, the tail of the closing dismiss hint.
            spanText.setSpan(new UnderlineSpan(), spanText.length() - 13, spanText.length(), 0);

            final com.getkeepsafe.taptargetview.TapTargetSequence favTap = new com.getkeepsafe.taptargetview.TapTargetSequence(this).targets(new com.getkeepsafe.taptargetview.TapTarget[]{
                    com.getkeepsafe.taptargetview.TapTarget.forView(favouriteButton, "Mark as Favourite",
                            spanText)
                            .targetCircleColor(android.R.color.white)
                            .transparentTarget(true)
                            .textColor(R.color.colorWhite)
                            .id(2)
            }).continueOnCancel(true).listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                    userPrefs.clearQuotesFlag();
                }

                @Override
                public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget view, boolean b) {
                    Log.d("TapTargetView", "Clicked on " + view.id());
                    userPrefs.clearQuotesFlag();
                }

                @Override
                public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget view) {
                    userPrefs.clearQuotesFlag();
                }
            });
            SpannableString spanText1 = new SpannableString("Tap Share to share this quote via WhatsApp, Facebook, Instagram and other available sharing apps on your phone.\n(click to dismiss)");
            spanText1.setSpan(new UnderlineSpan(), spanText1.length() - 13, spanText1.length(), 0);

            final com.getkeepsafe.taptargetview.TapTargetSequence shareTap = new com.getkeepsafe.taptargetview.TapTargetSequence(this).targets(new com.getkeepsafe.taptargetview.TapTarget[]{
                    com.getkeepsafe.taptargetview.TapTarget.forView(shareText, "Share Quotes",
                            spanText1)
                            .targetCircleColor(android.R.color.white)
                            .transparentTarget(true)
                            .textColor(R.color.colorWhite)
                            .id(2)
            }).continueOnCancel(true).listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                    // Whether the Share step finishes, is clicked or is cancelled, the Favourite
                    // step follows.
                    favTap.start();
                }

                @Override
                public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget view, boolean b) {
                    Log.d("TapTargetView", "Clicked on " + view.id());
                    favTap.start();
                }

                @Override
                public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget view) {
                    favTap.start();
                }
            });
            SpannableString spanText2 = new SpannableString("Tap Download to save this photo to your phone. After downloading you can access it from gallery/photos app on your phone.\n(click to dismiss)");
            spanText2.setSpan(new UnderlineSpan(), spanText2.length() - 13, spanText2.length(), 0);

            final com.getkeepsafe.taptargetview.TapTargetSequence downloadTap = new com.getkeepsafe.taptargetview.TapTargetSequence(this).targets(new com.getkeepsafe.taptargetview.TapTarget[]{
                    com.getkeepsafe.taptargetview.TapTarget.forView(downloadText, "Download Quote",
                            spanText2)
                            .targetCircleColor(android.R.color.white)
                            .transparentTarget(true)
                            .textColor(R.color.colorWhite)
                            .id(2)
            }).continueOnCancel(true).listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                    // Every outcome of the Download step moves on to Share.
                    shareTap.start();
                }

                @Override
                public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget view, boolean b) {
                    Log.d("TapTargetView", "Clicked on " + view.id());
                    shareTap.start();
                }

                @Override
                public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget view) {
                    shareTap.start();
                }
            });
            SpannableString spanText3 = new SpannableString("Tap Copy to copy quote to your phone.\n(click to dismiss)");
            spanText3.setSpan(new UnderlineSpan(), spanText3.length() - 13, spanText3.length(), 0);

            final com.getkeepsafe.taptargetview.TapTargetSequence copyTap = new com.getkeepsafe.taptargetview.TapTargetSequence(this).targets(new com.getkeepsafe.taptargetview.TapTarget[]{
                    com.getkeepsafe.taptargetview.TapTarget.forView(copyText, "Copy Quote",
                            spanText3)
                            .targetCircleColor(android.R.color.white)
                            .transparentTarget(true)
                            .textColor(R.color.colorWhite)
                            .id(2)
            }).continueOnCancel(true).listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {
                    // Every outcome of the Copy step moves on to Download.
                    downloadTap.start();
                }

                @Override
                public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget view, boolean b) {
                    Log.d("TapTargetView", "Clicked on " + view.id());
                    downloadTap.start();
                }

                @Override
                public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget view) {
                    downloadTap.start();
                }
            });
            SpannableString spanText4 = new SpannableString("Tap Edit to change fonts of this quote, set background, overlay and much more.\n(click to dismiss)");
            spanText4.setSpan(new UnderlineSpan(), spanText4.length() - 13, spanText4.length(), 0);

            // The Edit target is shown alone, and a target click, an outer-circle click or a
            // dismissal each starts the Copy sequence.
            com.getkeepsafe.taptargetview.TapTargetView.showFor(this,
                    com.getkeepsafe.taptargetview.TapTarget.forView(findViewById(R.id.txtEdit),
                            "Edit Quote", spanText4)
                            .cancelable(true)
                            .drawShadow(true)
                            .targetCircleColor(android.R.color.white)
                            .transparentTarget(true)
                            .textColor(R.color.colorWhite)
                            .titleTextDimen(R.dimen.title_text_size)
                            .tintTarget(false),
                    new com.getkeepsafe.taptargetview.TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(com.getkeepsafe.taptargetview.TapTargetView view) {
                            super.onTargetClick(view);
                            copyTap.start();
                        }

                        @Override
                        public void onOuterCircleClick(com.getkeepsafe.taptargetview.TapTargetView view) {
                            super.onOuterCircleClick(view);
                            // The view is dismissed before the next target starts, so two overlays
                            // never stay on screen together.
                            view.dismiss(true);
                            copyTap.start();

                        }

                        @Override
                        public void onTargetDismissed(com.getkeepsafe.taptargetview.TapTargetView tapTarget, boolean b) {
                            Log.d("TapTargetViewSample", "You dismissed me :(");
                            tapTarget.dismiss(true);
                            copyTap.start();
                        }
                    });

        }
    }

    /**
     * Inflates a new ad layout on each call. If a native ad has loaded, it registers the asset
     * views and fills them; otherwise the container is hidden. With ads off, `adContainer` keeps
     * its earlier value.
     */
    private void loadAdView() {
        if (userPrefs.isAds()) {
            inflater = LayoutInflater.from(this);
            adContainer = inflater.inflate(R.layout.ad_unified, null);
            if (adContainer != null) {
                if (nativeAd != null) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) adContainer.findViewById(R.id.ad_view);
                    adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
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
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the headline, body and action text, then shows or hides each optional asset (icon,
     * price, store, rating, advertiser) depending on whether the ad provides it. `setNativeAd`
     * comes last, after every asset view is filled in.
     */
    private void populateNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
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
     * Requests one unified native ad and keeps only the latest in `nativeAd`. A failure sets it to
     * null, so the next download dialog hides the ad container.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getString(R.string.native_ad_unit_id));
        com.google.android.gms.ads.AdLoader adLoader = builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAds) {
                nativeAd = nativeAds;
            }
        }).withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load"
                        + " another.");
                nativeAd = null;
            }
        }).build();
        adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build(), 1);
    }


}
