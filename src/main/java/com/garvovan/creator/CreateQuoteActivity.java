/*
 * Runs the quote-picture editor. The editable picture is a square background (photo, store image,
 * solid color or gradient), an overlay layer, a movable quote-and-author block, stickers and an
 * optional frame, all inside mainLayout, whose drawing is what gets saved as a JPEG. onCreate
 * binds the views, applies the intent extras and wires each option tab to show one card and hide
 * its siblings; hasOpenPanel tells onBackPressed whether to close panels or offer to discard.
 * Quote, author and category live in static fields that setQuoteContent writes and onResume
 * re-applies. A coin spent to hide the watermark is refunded unless a save completes first.
 */
package com.garvovan.creator;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.garvovan.creator.adapters.EmojiAdapter;
import com.garvovan.creator.adapters.FrameAdapter;
import com.garvovan.creator.adapters.StoreBackgroundAdapter;
import com.garvovan.creator.adapters.TypefaceAdapter;
import com.garvovan.creator.custom.DoubleClickListener;
import com.garvovan.creator.effects.EffectAdapter;
import com.garvovan.creator.effects.PhotoEditorListener;
import com.garvovan.creator.model.BackgroundsResponse;
import com.garvovan.creator.model.FrameItem;
import com.garvovan.creator.parsing.ApiClient;
import com.garvovan.creator.parsing.ApiService;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;
import com.garvovan.creator.sticker.Sticker;
import com.garvovan.creator.sticker.StickerView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Filter picks reach this activity through onFilterSelected, the PhotoEditorListener method below.
 * effectAdapter is constructed with this activity as its argument.
 */
public class CreateQuoteActivity extends AppCompatActivity implements PhotoEditorListener {
    /**
     * These views are static so the static methods setQuoteContent, loadBackground and loadOverlay
     * can reach them without an instance. Each one holds whatever the most recent onCreate
     * assigned to it.
     */
    public static TextView addQuotesHint;
    public static FrameLayout mainLayout;
    /**
     * Set to true just before the font color picker opens and to false just before the background
     * color picker opens.
     */
    public static boolean isFontColorMode;
    public static boolean isPreviewing;
    public static Typeface selectedTypeface;
    public static Switch framesSwitch;
    /**
     * Starts as white and is replaced by the color confirmed in the frame color picker, which also
     * tints framesLayout.
     */
    public static int frameColor = Color.WHITE;
    /**
     * Both fields start as empty strings, not null, because setQuoteContent compares them with
     * equals(""). onDestroy empties them again, and onResume feeds them back into the views.
     */
    public static String quoteText = "";
    public static String authorText = "";
    public static StickerView stickerView;
    public static LinearLayout emojiLayout;
    public static PhotoEditorView photoEditorView;
    public static LinearLayout framesLayout;
    /**
     * Lower-case on arrival from the intent. onResume upper-cases its first letter. loadStoreItems
     * sends it as the store query.
     */
    private static String category = "";
    public static ImageView quoteImage;
    public static ImageView opacityImage;
    public static TextView authorView;
    public static TextView quoteView;
    LinearLayout optionLayout;
    CardView typefaceCard;
    CardView shadowCard;
    CardView overlayCard;
    CardView textCard;
    CardView sizeCard;
    CardView backgroundCard;
    CardView effectCard;
    CardView blurCard;
    CardView alignCard;
    CardView spacingCard;
    CardView storeCard;
    TypefaceAdapter typefaceAdapter;
    RecyclerView typefaceRecycler;
    ImageView typefaceCloseButton;
    ImageView shadowCloseButton;
    ImageView overlayCloseButton;
    ImageView textCloseButton;
    ImageView sizeCloseButton;
    ImageView backgroundCloseButton;
    ImageView framesCloseButton;
    TextView framesSwitchLabel;
    RecyclerView storeRecycler;
    RecyclerView.LayoutManager storeLayoutManager;
    StoreBackgroundAdapter storeAdapter;
    ApiService apiService;
    /**
     * Kept in a field so that onStop can cancel a store request that is still in flight.
     */
    Call<BackgroundsResponse> pendingCall;
    TextView moreImagesView;
    ImageView leftGravityButton;
    ImageView centerGravityButton;
    ImageView rightGravityButton;
    ImageView topGravityButton;
    ImageView bottomGravityButton;
    ImageView bottomRightGravityButton;
    ImageView bottomLeftGravityButton;
    ImageView topLeftGravityButton;
    ImageView topRightGravityButton;
    LinearLayout quoteAndAuthorLayout;
    TextView resetView;
    TextView calligraphyOptionView;
    TextView frameColorView;
    ImageView alignCloseButton;
    ImageView spacingCloseButton;
    RecyclerView.LayoutManager typefaceLayoutManager;
    SeekBar shadowSeekBar;
    SeekBar overlaySeekBar;
    AppPrefs prefs;
    Typeface customTypeface;
    EmojiAdapter emojiAdapter;
    Switch blurSwitch;
    ViewGroup rootLayout;
    RecyclerView effectRecycler;
    RecyclerView.LayoutManager effectLayoutManager;
    LinearLayout framesPanel;
    RecyclerView framesRecycler;
    LinearLayoutManager framesLayoutManager;
    FrameAdapter framesAdapter;
    private ImageView blurCloseButton;
    private PhotoEditor editor;
    private TextView effectView;
    private ImageView effectCloseButton;
    private Uri imageUri;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    private SeekBar alignSeekBar;
    private SeekBar spacingSeekBar;
    private DisplayMetrics displayMetrics;
    private InterstitialAd interstitialAd;
    private TextView removeWatermarkView;
    private Typeface titleTypeface;
    private Typeface menuTypeface;
    ImageView watermarkView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View adView;
    private LayoutInflater layoutInflater;
    private UnifiedNativeAd nativeAd;
    private TextView textOptionView;
    private TextView stickerOptionView;
    private TextView sizeOptionView;
    private TextView spacingOptionView;
    private SeekBar sizeSeekBar;
    private TextView storeOptionView;
    private TextView galleryOptionView;
    private TextView colorOptionView;
    private TextView gradientOptionView;
    private RecyclerView emojiRecycler;
    private GridLayoutManager emojiLayoutManager;
    private TextView saveView;
    private SeekBar blurSeekBar;
    TextView backgroundOptionView;
    TextView overlayOptionView;
    TextView overlayImageOptionView;
    TextView addQuoteOptionView;
    TextView fontOptionView;
    TextView fontColorOptionView;
    TextView shadowOptionView;
    TextView shadowColorOptionView;
    TextView overlayColorOptionView;
    TextView blurOptionView;
    TextView alignOptionView;
    TextView framesOptionView;
    /**
     * Ties the gallery chooser in startActivityForResult to its branch in onActivityResult. The
     * crop step uses CropImage's own request code instead.
     */
    private int pickRequestCode = 123;
    private String className = CreateQuoteActivity.class.getName();
    ArrayList<String> fontFiles = new ArrayList<>();
    /**
     * Black with alpha 200 of 255, about 78% opaque. Every shadow drawn by the sliders and the
     * shadow color picker uses this value until the picker replaces it.
     */
    int shadowColor = Color.argb(200, 0, 0, 0);
    /**
     * True while any card, the frames panel or the emoji panel is open. onBackPressed reads it to
     * decide between closing those panels and showing the discard dialog. resetOptionPanels and
     * resetBgPanels both clear it, so handlers that call them set it to true afterwards.
     */
    boolean hasOpenPanel = false;
    /**
     * Updated only by the shadow slider. showColorPicker reads it when it redraws the shadow in a
     * newly picked color, using the same radius and radius / 3 offset as the slider.
     */
    int shadowRadius = 1;
    /**
     * Either "choose" or "save". onRequestPermissionsResult reads it so that a permission granted
     * after a prompt resumes the action that asked for it.
     */
    private String pendingAction = "choose";
    /**
     * Taken from the "type" extra. "picture" and "edit_gradient" get their own starting setup in
     * onCreate, and any other value keeps the photo editor visible.
     */
    private String quoteType = "picture";
    private ArrayList<String> emojiList = new ArrayList<>();
    private EffectAdapter effectAdapter = new EffectAdapter(this);
    /**
     * Becomes true at the first filter pick. saveImage then saves through the editor before
     * capturing the layout, instead of capturing the layout directly.
     */
    private boolean hasEditorChanges = false;
    ArrayList<FrameItem> frameList = new ArrayList<>();
    /**
     * storeQuotes is the accumulated list that the store adapter shows. storeItems holds only the
     * images from the latest response.
     */
    ArrayList<BackgroundsResponse.ImageItem> storeQuotes = new ArrayList<>();
    ArrayList<BackgroundsResponse.ImageItem> storeItems = new ArrayList<>();
    /**
     * The page number sent with each store request. populateStore builds a new adapter for page 1
     * and only notifies the existing adapter for later pages.
     */
    int storePage = 1;
    /**
     * True from the moment a coin hides the watermark until a save consumes it (showSavedDialog),
     * or until Cancel or onStop refunds it.
     */
    boolean hasRemovedWatermark = false;
    /**
     * The background picture before blurring, and the blurred copy of it on show. A shown picture
     * other than blurredPicture has replaced them, so blur starts again from that one.
     */
    private Bitmap sharpPicture, blurredPicture;

    /**
     * Every view is looked up before any listener is attached. The starting slider positions are
     * set before the slider listeners exist, which is why onCreate also applies the matching alpha
     * and shadow by hand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_quote);
        // The loaded connectivity flag is stored globally. The ad block below reads it before it
        // loads any ad.
        AppUtils.connected = new SettingsLoader(getApplicationContext()).load();
        // getExtras() is dereferenced without a check, so every launch of this screen must carry
        // extras, including "type".
        quoteType = getIntent().getExtras().getString("type");
        // titleTypeface styles the toolbar title and the quote in non-picture modes. menuTypeface
        // styles the watermark button and the watermark dialog title.
        titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");
        menuTypeface = Typeface.createFromAsset(getAssets(), "fonts/menufont.otf");
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(titleTypeface);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Create Quote");
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setConstrained(true);
        overlayOptionView = findViewById(R.id.txtOverlay);
        addQuoteOptionView = findViewById(R.id.txtAddQuote);
        fontOptionView = findViewById(R.id.txtFont);
        fontColorOptionView = findViewById(R.id.txtFontColor);
        shadowOptionView = findViewById(R.id.txtShadow);
        shadowColorOptionView = findViewById(R.id.txtShadowColor);
        overlayColorOptionView = findViewById(R.id.txtOverlayColor);
        overlayImageOptionView = findViewById(R.id.txtOverlayImg);
        textOptionView = findViewById(R.id.txtText);
        stickerOptionView = findViewById(R.id.txtSticker);
        sizeOptionView = findViewById(R.id.txtSize);
        saveView = findViewById(R.id.txtSave);
        authorView = findViewById(R.id.txtWriteAuthor);
        addQuotesHint = findViewById(R.id.txtAddQuoteshere);
        quoteView = findViewById(R.id.txtWriteQuotes);
        quoteImage = findViewById(R.id.imageViewCreateQuote);
        mainLayout = findViewById(R.id.layoutMain);
        optionLayout = findViewById(R.id.layoutOption);
        opacityImage = findViewById(R.id.imgOpacity);
        typefaceCard = findViewById(R.id.cardTypeFace);
        shadowCard = findViewById(R.id.cardViewShadow);
        overlayCard = findViewById(R.id.cardViewOverlay);
        effectCard = findViewById(R.id.cardEffect);
        sizeCard = findViewById(R.id.cardViewSize);
        textCard = findViewById(R.id.cardText);
        typefaceRecycler = findViewById(R.id.recyclerViewTypeFace);
        // The typeface strip scrolls horizontally, and the emoji grid further down uses four
        // columns.
        typefaceLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        typefaceRecycler.setLayoutManager(typefaceLayoutManager);
        typefaceCloseButton = findViewById(R.id.imageTypefaceClose);
        shadowCloseButton = findViewById(R.id.imageShadowClose);
        overlayCloseButton = findViewById(R.id.imageOverlayClose);
        textCloseButton = findViewById(R.id.imageTextClose);
        sizeCloseButton = findViewById(R.id.imageSizeClose);
        calligraphyOptionView = findViewById(R.id.imageTypefaceCalligraphy);
        shadowSeekBar = findViewById(R.id.seekbarShadow);
        overlaySeekBar = findViewById(R.id.seekbarOverlay);
        sizeSeekBar = findViewById(R.id.seekbarSize);
        quoteAndAuthorLayout = findViewById(R.id.layoutQuoteAndAuthor);
        backgroundOptionView = findViewById(R.id.txtBG);
        storeOptionView = findViewById(R.id.txtStore);
        galleryOptionView = findViewById(R.id.txtGallery);
        colorOptionView = findViewById(R.id.txtColor);
        gradientOptionView = findViewById(R.id.txtGradient);
        backgroundCard = findViewById(R.id.cardViewBG);
        backgroundCloseButton = findViewById(R.id.imageBGClose);
        emojiList = PhotoEditor.getEmojis(getApplicationContext());
        emojiRecycler = findViewById(R.id.recyclerViewEmoji);
        emojiLayoutManager = new GridLayoutManager(this, 4);
        emojiRecycler.setLayoutManager(emojiLayoutManager);
        emojiLayout = findViewById(R.id.layoutEmoji);
        blurSwitch = findViewById(R.id.switchBlur);
        rootLayout = findViewById(R.id.rootView);
        blurOptionView = findViewById(R.id.txtBlur);
        blurCard = findViewById(R.id.cardViewBlur);
        blurSeekBar = findViewById(R.id.seekbarBlur);
        blurCloseButton = findViewById(R.id.imageBlurClose);
        alignCard = findViewById(R.id.cardTextAlign);
        alignOptionView = findViewById(R.id.txtAlign);
        alignCloseButton = findViewById(R.id.imageTextAlignClose);
        alignLeftButton = findViewById(R.id.imgTxtLeft);
        alignCenterButton = findViewById(R.id.imgTxtCenter);
        alignRightButton = findViewById(R.id.imgTxtRight);
        alignSeekBar = findViewById(R.id.seekbarAlign);
        leftGravityButton = findViewById(R.id.imgTxtLeftGravity);
        centerGravityButton = findViewById(R.id.imgTxtCenterGravity);
        rightGravityButton = findViewById(R.id.imgTxtRightGravity);
        topGravityButton = findViewById(R.id.imgTxtTopGravity);
        bottomGravityButton = findViewById(R.id.imgTxtBottomGravity);
        bottomRightGravityButton = findViewById(R.id.imgTxtBottomRightGravity);
        topRightGravityButton = findViewById(R.id.imgTxtTopRightGravity);
        topLeftGravityButton = findViewById(R.id.imgTxtTopLeftGravity);
        bottomLeftGravityButton = findViewById(R.id.imgTxtBottomLeftGravity);
        resetView = findViewById(R.id.txtReset);
        spacingCard = findViewById(R.id.cardViewSpacing);
        spacingSeekBar = findViewById(R.id.seekbarSpacing);
        spacingCloseButton = findViewById(R.id.imageSpacingClose);
        spacingOptionView = findViewById(R.id.txtSpacing);
        framesOptionView = findViewById(R.id.txtFrame);
        framesPanel = findViewById(R.id.layoutFrames);
        framesLayout = findViewById(R.id.layoutFramesMain);
        framesCloseButton = findViewById(R.id.imageFramesClose);
        framesRecycler = findViewById(R.id.recyclerViewFrames);
        framesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        framesRecycler.setLayoutManager(framesLayoutManager);
        framesSwitchLabel = findViewById(R.id.txtSwitchFrames);
        framesSwitch = findViewById(R.id.switchFrames);
        storeCard = findViewById(R.id.cardViewStore);
        moreImagesView = findViewById(R.id.txtMoreImages);
        storeRecycler = findViewById(R.id.recyclerViewStore);
        storeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        storeRecycler.setLayoutManager(storeLayoutManager);
        // One Retrofit service is built here and reused by every loadStoreItems call.
        apiService = ApiClient.getClient().create(ApiService.class);
        displayMetrics = getResources().getDisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // The editor is made square with its height equal to the screen width, so a
        // 1080-pixel-wide screen gets a 1080 × 1080 editor. This matches the 1:1 crop aspect
        // requested in onActivityResult.
        int squareHeight = displayMetrics.widthPixels;
        photoEditorView = findViewById(R.id.photoEditorView);
        photoEditorView.getLayoutParams().height = squareHeight;
        effectRecycler = findViewById(R.id.recyclerViewEffect);
        effectView = findViewById(R.id.txtEffect);
        effectCloseButton = findViewById(R.id.imageEffectClose);
        watermarkView = findViewById(R.id.txtWatermark);
        frameColorView = findViewById(R.id.txtChooseColorFrames);
        removeWatermarkView = findViewById(R.id.txtRemoveWatermark);
        removeWatermarkView.setTypeface(menuTypeface);
        // The source starts on default_image, and showBlur and the filters work on it until a
        // picked, cropped or downloaded picture replaces it.
        photoEditorView.getSource().setImageResource(R.drawable.default_image);
        editor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();
        prefs = new AppPrefs(this);
        // Ads load only when prefs allow them and the settings report a connection. Otherwise
        // interstitialAd and nativeAd stay null: showAdThenBgImage then opens the store screen
        // directly, and prepareAdView hides or omits the ad view.
        if (prefs.isAds()) {
            if (AppUtils.connected) {
                loadNativeAd();
                loadInterstitialAd();
            }
        }

        // Asset paths for the typeface picker. They are handed to TypefaceAdapter in this order,
        // so the list order is the on-screen order.
        fontFiles.add("fonts/3_Merienda-Regular.ttf");
        fontFiles.add("fonts/4_Hilarious_0.ttf");
        fontFiles.add("fonts/6_KeeponTruckin_1.ttf");
        fontFiles.add("fonts/7_LET'SEAT.TTF");
        fontFiles.add("fonts/8_OogieBoogie_1.ttf");
        fontFiles.add("fonts/9_Bubblegum_1.ttf");
        fontFiles.add("fonts/10_Rancho-Regular.ttf");
        fontFiles.add("fonts/11_UnicaOne-Regular.ttf");
        fontFiles.add("fonts/12_Decibel.ttf");
        fontFiles.add("fonts/13_AbrilFatface-Regular.ttf");
        fontFiles.add("fonts/14_Acme-Regular.ttf");
        fontFiles.add("fonts/15_Akadora.ttf");
        fontFiles.add("fonts/16_Pacifico-Regular.ttf");
        fontFiles.add("fonts/18_BerkshireSwash-Regular.ttf");
        fontFiles.add("fonts/19_CabinSketch-Regular.ttf");
        fontFiles.add("fonts/21_KaushanScript-Regular.ttf");
        fontFiles.add("fonts/22_ChokoPlain.ttf");
        fontFiles.add("fonts/23_Hillock_(BRK)_1.ttf");
        fontFiles.add("fonts/24_Oswald-Light.ttf");
        fontFiles.add("fonts/25_DancingScript-Bold.ttf");
        fontFiles.add("fonts/26_OpenSansCondensed-Light.ttf");
        fontFiles.add("fonts/27_TitilliumWeb-Regular.ttf");
        fontFiles.add("fonts/28_ConcertOne-Regular.ttf");
        fontFiles.add("fonts/29_PoorStory-Regular.ttf");
        fontFiles.add("fonts/2_Cinzel-Regular.ttf");
        fontFiles.add("fonts/Atelas.ttf");
        fontFiles.add("fonts/IndieFlower.ttf");
        fontFiles.add("fonts/LeckerliOne-Regular.ttf");
        fontFiles.add("fonts/menufont.otf");
        fontFiles.add("fonts/Raleway-Regular.ttf");
        fontFiles.add("fonts/RuslanDisplay.ttf");
        fontFiles.add("fonts/Satisfy-Regular.ttf");

        // "bgimage" may be an empty string, which loadBackground turns into a random gradient. It
        // must not be null, because loadBackground calls equals on it.
        String quote = getIntent().getExtras().getString("quote");
        String bgimage = getIntent().getExtras().getString("bgimage");
        category = getIntent().getExtras().getString("category");
        // In picture mode without a "quote" extra, the layout keeps its own typeface, shadow and
        // overlay, and the source stays on default_image.
        if (quoteType.equals("picture")) {
            if (quote != null) {
                quoteText = quote;
                setQuoteContent(quote, "", category);
                String typeface = getIntent().getExtras().getString("typeface");
                // The "typeface" extra is an asset path such as the fonts/ entries above.
                // createFromAsset needs it to name an existing asset.
                customTypeface = Typeface.createFromAsset(getAssets(), typeface);
                quoteView.setTypeface(customTypeface);
                authorView.setTypeface(customTypeface);
                loadBackground(bgimage, getApplicationContext());
                // Progress 4 maps to overlay alpha 4 / 10 = 0.4, and progress 10 maps to a shadow
                // of radius 10 with offset 10 / 3 = 3. The lines below draw exactly those values,
                // because the slider listeners are not attached yet.
                overlaySeekBar.setProgress(4);
                shadowSeekBar.setProgress(10);
                opacityImage.setAlpha(0.4f);
                quoteView.setShadowLayer(10, 3, 3, shadowColor);
                authorView.setShadowLayer(10, 3, 3, shadowColor);
            }

        } else {
            if (quoteType.equals("edit_gradient")) {
                getIntent().getExtras().getString("author");
                // For an edited gradient quote, the text and author come from the extras, and the
                // two-color "colors" array is rebuilt into the same gradient.
                setQuoteContent(quote, getIntent().getExtras().getString("author"), category);
                quoteImage.setImageResource(0);
                // Only the first two entries of "colors" are read, so the array must hold at least
                // two. The gradient runs from bottom-left to top-right with square corners.
                int[] gradientcolors = (int[]) getIntent().getExtras().get("colors");
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                        gradientcolors[0], gradientcolors[1]});
                gd.setCornerRadius(0f);
                quoteImage.setImageDrawable(gd);
                // The photo editor is hidden so the gradient in quoteImage is what shows. Solid
                // color and the random gradients in loadBackground hide it the same way.
                photoEditorView.setVisibility(View.GONE);
            } else {
                photoEditorView.setVisibility(View.VISIBLE);
            }

            // Both non-picture branches share this starting look: the title typeface, overlay
            // alpha 0.4, and a shadow of radius 10 with offset 3.
            quoteView.setTypeface(titleTypeface);
            authorView.setTypeface(titleTypeface);
            overlaySeekBar.setProgress(4);
            shadowSeekBar.setProgress(10);
            opacityImage.setAlpha(0.4f);
            quoteView.setShadowLayer(10, 3, 3, shadowColor);
            authorView.setShadowLayer(10, 3, 3, shadowColor);
        }

        // The hint and the add-quote tab both open AddQuotesActivity. When this screen returns,
        // onResume re-applies quoteText and authorText to the views.
        addQuotesHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateQuoteActivity.this, AddQuotesActivity.class);

                startActivity(i);
            }
        });
        addQuoteOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateQuoteActivity.this, AddQuotesActivity.class);
                startActivity(i);
                // The add-quote tab also closes every background and text card, which clears
                // hasOpenPanel.
                resetBgPanels();
                resetOptionPanels();

            }
        });
        // The five text sub-cards (size, shadow, typeface, align, spacing) behave like tabs: the
        // chosen tab gets the light-gray background and the others go dark gray. With no quote
        // text, only a toast appears and no picker opens.
        fontColorOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeCard.setVisibility(View.GONE);
                shadowCard.setVisibility(View.GONE);
                typefaceCard.setVisibility(View.GONE);
                alignCard.setVisibility(View.GONE);
                spacingCard.setVisibility(View.GONE);
                fontColorOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                if (TextUtils.isEmpty(quoteView.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please enter quote", Toast.LENGTH_SHORT).show();

                } else {
                    isFontColorMode = true;
                    showColorPicker("font");
                }
            }
        });
        // Opening the typeface card builds a fresh TypefaceAdapter over fontFiles each time. Like
        // the font color tab, it refuses while the quote is empty.
        fontOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                fontColorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                if (TextUtils.isEmpty(quoteView.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please enter quote", Toast.LENGTH_SHORT).show();
                } else {
                    hasOpenPanel = true;
                    typefaceCard.setVisibility(View.VISIBLE);
                    sizeCard.setVisibility(View.GONE);
                    shadowCard.setVisibility(View.GONE);
                    alignCard.setVisibility(View.GONE);
                    spacingCard.setVisibility(View.GONE);
                    typefaceAdapter = new TypefaceAdapter(CreateQuoteActivity.this, R.layout.raw_typeface, fontFiles);
                    typefaceRecycler.setAdapter(typefaceAdapter);
                }
            }
        });
        // Each close button hides only its own card and un-highlights its own tab. The enclosing
        // text card stays open.
        typefaceCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typefaceCard.setVisibility(View.GONE);
                hasOpenPanel = false;
                fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });
        // Opening the shadow card requires quote text, the same rule the font and font color tabs
        // follow.
        shadowOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                fontColorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                if (TextUtils.isEmpty(quoteView.getText().toString())) {

                    Toast.makeText(getApplicationContext(), "Please enter quote", Toast.LENGTH_SHORT).show();

                } else {
                    hasOpenPanel = true;
                    shadowCard.setVisibility(View.VISIBLE);
                    sizeCard.setVisibility(View.GONE);
                    typefaceCard.setVisibility(View.GONE);
                    alignCard.setVisibility(View.GONE);
                    spacingCard.setVisibility(View.GONE);
                }
            }
        });
        shadowCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowCard.setVisibility(View.GONE);
                shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                hasOpenPanel = false;
            }
        });
        // Shadow, overlay and background colors all go through showColorPicker. The string
        // argument picks which of them the chosen color changes.
        shadowColorOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker("shadow");
            }
        });
        // The background sub-cards (overlay, blur, effect, store) use the same highlight scheme as
        // the text sub-cards: one card visible, its tab light gray, the rest dark gray.
        overlayOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = true;
                overlayCard.setVisibility(View.VISIBLE);
                blurCard.setVisibility(View.GONE);
                effectCard.setVisibility(View.GONE);
                storeCard.setVisibility(View.GONE);
                overlayOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                blurOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                effectView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                storeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });
        overlayCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayCard.setVisibility(View.GONE);
                overlayOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                hasOpenPanel = false;
            }
        });
        overlayColorOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker("overlay");
            }
        });
        // Overlay pictures are chosen in OverlayActivity. The static loadOverlay puts an overlay
        // picture into opacityImage.
        overlayImageOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), OverlayActivity.class);
                startActivity(i);
            }
        });
        // The radius follows the slider, and both offsets are a third of it, rounded down by
        // integer division. Progress 9 gives radius 9 with offset 3, and progress 2 gives radius 2
        // with offset 0. With radius 0, Android removes the shadow layer.
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowRadius = progress;
                quoteView.setShadowLayer(progress, progress / 3, progress / 3, shadowColor);
                authorView.setShadowLayer(progress, progress / 3, progress / 3, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opacity is the progress divided by ten, so progress 4 gives 0.4 and progress 10 gives
        // fully opaque.
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacityImage.setAlpha((float) progress / 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setTextSize with a plain number uses sp units, so progress 0 gives 14sp and
                // progress 10 gives 24sp. Only the quote changes size; the author keeps its own
                // size.
                quoteView.setTextSize(progress + 14);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Editing the quote needs a double tap. A single tap does nothing.
        quoteView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                Intent i = new Intent(CreateQuoteActivity.this, AddQuotesActivity.class);
                startActivity(i);
            }

            @Override
            public void onSingleClick(View v) {
            }
        });
        // The text card opens only when there is quote text. It also closes the background cards
        // and the frames panel; resetBgPanels clears hasOpenPanel, which is why the flag is set
        // after that call.
        textOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(quoteView.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Please select quote", Toast.LENGTH_SHORT).show();

                } else {
                    textCard.setVisibility(View.VISIBLE);
                    backgroundCard.setVisibility(View.GONE);
                    framesPanel.setVisibility(View.GONE);
                    resetBgPanels();
                    hasOpenPanel = true;
                }
            }
        });
        // resetOptionPanels hides the text card together with all five of its sub-cards and resets
        // their tab colors.
        textCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = false;
                resetOptionPanels();
            }
        });
        sizeOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = true;
                sizeCard.setVisibility(View.VISIBLE);
                typefaceCard.setVisibility(View.GONE);
                shadowCard.setVisibility(View.GONE);
                alignCard.setVisibility(View.GONE);
                spacingCard.setVisibility(View.GONE);
                sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                fontColorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));

            }
        });
        sizeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = false;
                sizeCard.setVisibility(View.GONE);
                sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });
        // Opening the background card always shows the store sub-card and starts a store request
        // for storePage. The resetOptionPanels call clears hasOpenPanel, so the flag is set only
        // after it.
        backgroundOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundCard.setVisibility(View.VISIBLE);
                storeCard.setVisibility(View.VISIBLE);
                storeOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                loadStoreItems();
                resetOptionPanels();
                framesPanel.setVisibility(View.GONE);
                hasOpenPanel = true;
            }
        });
        // Closing the background card also hides all four of its sub-cards through resetBgPanels.
        backgroundCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = false;
                backgroundCard.setVisibility(View.GONE);
                resetBgPanels();
            }
        });

        storeOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeCard.setVisibility(View.VISIBLE);
                blurCard.setVisibility(View.GONE);
                overlayCard.setVisibility(View.GONE);
                effectCard.setVisibility(View.GONE);
                storeOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                overlayOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                effectView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                blurOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });
        // The "layout" target falls into the last branch of showColorPicker. That branch hides the
        // photo editor and paints quoteImage with the chosen color.
        colorOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBgPanels();
                isFontColorMode = false;
                showColorPicker("layout");
            }

        });
        gradientOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBgPanels();
                Intent i = new Intent(CreateQuoteActivity.this, GradientColorActivity.class);
                startActivity(i);
            }
        });
        // pendingAction is set before the permission check. If checkStoragePermission has to ask,
        // onRequestPermissionsResult sees "choose" and opens this same picker once access is
        // granted.
        galleryOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBgPanels();
                pendingAction = "choose";
                if (checkStoragePermission()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
                }

            }
        });
        // Opening the sticker panel closes every card and the frames panel, then builds a new
        // EmojiAdapter over the emoji list loaded in onCreate.
        stickerOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiLayout.setVisibility(View.VISIBLE);
                resetBgPanels();
                resetOptionPanels();
                framesPanel.setVisibility(View.GONE);
                emojiAdapter = new EmojiAdapter(CreateQuoteActivity.this, R.layout.row_emoji, emojiList);
                emojiRecycler.setAdapter(emojiAdapter);
                hasOpenPanel = true;

            }
        });
        // Tapping the overlay layer hides the sticker controls and border. onStickerClicked turns
        // the controls back on.
        opacityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.setIconsHidden(true);
                stickerView.setShowBorder(false);

            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the action as a save, so that a storage prompt raised inside saveImage
                // resumes saving when access is granted.
                pendingAction = "save";
                saveImage();
            }
        });

        stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                stickerView.setIconsHidden(false);
                stickerView.setShowBorder(false);
            }

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

            }
        });


        // The blur card only changes visibility. Blurring itself happens through the switch and
        // the slider below.
        blurOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurCard.setVisibility(View.VISIBLE);
                overlayCard.setVisibility(View.GONE);
                effectCard.setVisibility(View.GONE);
                storeCard.setVisibility(View.GONE);
                blurOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                overlayOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                effectView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                storeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });
        blurCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurCard.setVisibility(View.GONE);
                blurOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));

            }
        });
        // Every toggle calls showBlur. Turning on blurs the remembered sharp picture, and turning
        // off puts that sharp picture back.
        blurSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showBlur();
            }
        });
        // Slider moves redraw only while the switch is on, and the progress value is used directly
        // as the blur radius. Progress 0 gives a radius of 0, which leaves every pixel unchanged.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (blurSwitch.isChecked()) {
                    showBlur();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        effectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters apply to the photo editor's picture, so the effect card opens only while
                // that editor is visible. Solid color and gradient backgrounds hide it.
                if (photoEditorView.getVisibility() == View.VISIBLE) {
                    effectCard.setVisibility(View.VISIBLE);
                    overlayCard.setVisibility(View.GONE);
                    blurCard.setVisibility(View.GONE);
                    storeCard.setVisibility(View.GONE);
                    effectView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                    overlayOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                    blurOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                    storeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                    // A new horizontal layout manager is attached on every opening, but the same
                    // effectAdapter instance is reused.
                    effectLayoutManager = new LinearLayoutManager(CreateQuoteActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    effectRecycler.setLayoutManager(effectLayoutManager);
                    effectRecycler.setAdapter(effectAdapter);
                } else {
                    Toast.makeText(getApplicationContext(), "Please set background image for apply effects", Toast.LENGTH_SHORT).show();
                }
            }
        });

        effectCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectCard.setVisibility(View.GONE);
                effectView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });

        alignOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = true;
                alignCard.setVisibility(View.VISIBLE);
                typefaceCard.setVisibility(View.GONE);
                shadowCard.setVisibility(View.GONE);
                sizeCard.setVisibility(View.GONE);
                spacingCard.setVisibility(View.GONE);
                alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });

        // Side and corner positions narrow the quote block to half the screen width and pin it
        // with FrameLayout gravity. On a 1080-pixel-wide screen the block is 540 pixels wide,
        // against the left edge and vertically centered.
        leftGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int screenWidth = displayMetrics.widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        screenWidth/2,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        rightGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int screenWidth = displayMetrics.widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        screenWidth/2,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        // Top, bottom and center positions keep the block at full width and move it only
        // vertically.
        topGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        bottomGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        centerGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                quoteAndAuthorLayout.setLayoutParams(params);

            }
        });
        topLeftGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int screenWidth = displayMetrics.widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        screenWidth/2,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP |Gravity.LEFT);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        topRightGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int screenWidth = displayMetrics.widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        screenWidth/2,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP |Gravity.RIGHT);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        bottomLeftGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int screenWidth = displayMetrics.widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        screenWidth/2,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.LEFT);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        bottomRightGravityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int screenWidth = displayMetrics.widthPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        screenWidth/2,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                quoteAndAuthorLayout.setLayoutParams(params);
            }
        });
        // Reset puts the block back to full width and centered, and re-centers the text inside
        // both views.
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                quoteAndAuthorLayout.setLayoutParams(params);
                authorView.setGravity(Gravity.CENTER);
                quoteView.setGravity(Gravity.CENTER);
            }

        });

        spacingOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = true;
                alignCard.setVisibility(View.GONE);
                typefaceCard.setVisibility(View.GONE);
                shadowCard.setVisibility(View.GONE);
                sizeCard.setVisibility(View.GONE);
                spacingCard.setVisibility(View.VISIBLE);
                alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            }
        });
        spacingCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = false;
                spacingCard.setVisibility(View.GONE);
                spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });

        alignCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasOpenPanel = false;
                alignCard.setVisibility(View.GONE);
                alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
            }
        });
        // These buttons align the text inside the quote and author views. The gravity buttons
        // above move the whole block instead.
        alignCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorView.setGravity(Gravity.CENTER);
                quoteView.setGravity(Gravity.CENTER);

            }
        });
        alignLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorView.setGravity(Gravity.LEFT);
                quoteView.setGravity(Gravity.LEFT);
            }
        });
        alignRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorView.setGravity(Gravity.RIGHT);
                quoteView.setGravity(Gravity.RIGHT);
            }
        });

        alignSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Both arguments come from integer division, so progress 0 to 3 leaves normal
                // spacing (extra 0, multiplier 1). Progress 8 gives 2 extra pixels and a
                // line-height multiplier of 3.
                quoteView.setLineSpacing(progress / 4, progress / 4 + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Padding is ten pixels per step, so progress 3 gives 30 pixels. With no author,
                // the quote is padded on all four sides. Otherwise the quote gets no bottom
                // padding and the author carries the bottom gap, so the two stay together.
                if (authorView.getText().equals("")) {
                    quoteView.setPadding(progress * 10, progress * 10, progress * 10, progress * 10);
                } else {
                    quoteView.setPadding(progress * 10, progress * 10, progress * 10, 0);
                    authorView.setPadding(0, 0, 0, progress * 10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        calligraphyOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CreateQuoteActivity.this, CalligraphyActivity.class);
                startActivity(i);
            }
        });
        frameColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A frame color can be chosen only while the frame switch is on.
                if (framesSwitch.isChecked()) {
                    ColorPickerDialogBuilder
                            .with(CreateQuoteActivity.this)
                            .setTitle("Choose color")
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int selectedColor) {

                                }
                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    frameColor = selectedColor;
                                    frameColorView.setBackgroundColor(selectedColor);
                                    // SRC_ATOP paints the chosen color only where the frame
                                    // background already has pixels. The frame keeps its shape and
                                    // transparent parts and takes the new color.
                                    framesLayout.getBackground().setColorFilter(selectedColor,
                                            PorterDuff.Mode.SRC_ATOP);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please select frame", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Fifteen frame drawables, passed to FrameAdapter in this order.
        frameList.add(new FrameItem(R.drawable.frame_a));
        frameList.add(new FrameItem(R.drawable.frame_b));
        frameList.add(new FrameItem(R.drawable.frame_c));
        frameList.add(new FrameItem(R.drawable.frame_d));
        frameList.add(new FrameItem(R.drawable.frame_e));
        frameList.add(new FrameItem(R.drawable.frame_f));
        frameList.add(new FrameItem(R.drawable.frame_g));
        frameList.add(new FrameItem(R.drawable.frame_h));
        frameList.add(new FrameItem(R.drawable.frame_i));
        frameList.add(new FrameItem(R.drawable.frame_j));
        frameList.add(new FrameItem(R.drawable.frame_k));
        frameList.add(new FrameItem(R.drawable.frame_l));
        frameList.add(new FrameItem(R.drawable.frame_m));
        frameList.add(new FrameItem(R.drawable.frame_n));
        frameList.add(new FrameItem(R.drawable.frame_o));

        framesAdapter = new FrameAdapter(CreateQuoteActivity.this, R.layout.raw_frames, frameList);
        framesRecycler.setAdapter(framesAdapter);

        // The switch only shows or hides framesLayout, so the last tint chosen stays on it while
        // it is hidden.
        framesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    framesLayout.setVisibility(View.VISIBLE);
                } else {
                    framesLayout.setVisibility(View.GONE);
                }
            }
        });
        framesOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frames panel is made visible before the resets run. resetBgPanels and
                // resetOptionPanels do not touch it, so it stays open.
                framesPanel.setVisibility(View.VISIBLE);
                resetBgPanels();
                resetOptionPanels();
                emojiLayout.setVisibility(View.GONE);
                hasOpenPanel = true;
            }
        });
        framesCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                framesPanel.setVisibility(View.GONE);
                hasOpenPanel = false;
            }
        });
        moreImagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store screen is opened either right away or, when an interstitial is loaded,
                // after that ad closes.
                showAdThenBgImage();
            }
        });
        removeWatermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveWatermarkDialog();
            }
        });
        // Runs last so that every view the tour points at has already been looked up.
        showTapTargets();

    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
        // Closing the interstitial is what opens BgImageActivity, so the ad appears in front of
        // the store screen instead of replacing it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openBgImageActivity();
            }
        });
    }

    private void openBgImageActivity() {
        Intent storeIntent = new Intent(this, BgImageActivity.class);
        startActivity(storeIntent);
    }

    private void showAdThenBgImage() {
        // Falls back to opening the store directly when ads were never loaded (interstitialAd is
        // null) or the ad is not ready.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openBgImageActivity();
        }
    }

    /**
     * Closes the text card and all five of its sub-cards and darkens their tabs. The frames panel
     * and emoji panel are not touched. It clears hasOpenPanel, so callers that open a panel
     * afterwards set the flag again.
     */
    private void resetOptionPanels() {
        hasOpenPanel = false;
        textCard.setVisibility(View.GONE);
        typefaceCard.setVisibility(View.GONE);
        shadowCard.setVisibility(View.GONE);
        sizeCard.setVisibility(View.GONE);
        alignCard.setVisibility(View.GONE);
        spacingCard.setVisibility(View.GONE);
        fontColorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        fontOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        sizeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        shadowOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        alignOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        spacingOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
    }

    /**
     * Closes the background card and its four sub-cards and darkens their tabs. Like
     * resetOptionPanels, it clears hasOpenPanel and leaves the frames and emoji panels alone.
     */
    private void resetBgPanels() {
        hasOpenPanel = false;
        overlayCard.setVisibility(View.GONE);
        blurCard.setVisibility(View.GONE);
        effectCard.setVisibility(View.GONE);
        backgroundCard.setVisibility(View.GONE);
        storeCard.setVisibility(View.GONE);
        overlayOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        blurOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        effectView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
        storeOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
    }


    /**
     * Builds and shows the color wheel dialog. The chosen color is applied only when "ok" is
     * pressed; cancel restores the dark shade of the font color and color tabs.
     */
    private void showColorPicker(final String target) {

        ColorPickerDialogBuilder
                .with(CreateQuoteActivity.this)
                .setTitle("Choose color")
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // "font" colors the quote and the author together.
                        if (target.equals("font")) {
                            quoteView.setTextColor(selectedColor);
                            authorView.setTextColor(selectedColor);
                            fontColorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                        } else if (target.equals("shadow")) {
                            // "shadow" stores the new color, so later slider moves keep it. It
                            // also redraws the shadow at the radius last set by the slider.
                            shadowColor = selectedColor;
                            quoteView.setShadowLayer(shadowRadius, shadowRadius / 3, shadowRadius / 3, shadowColor);
                            authorView.setShadowLayer(shadowRadius, shadowRadius / 3, shadowRadius / 3, shadowColor);
                        } else if (target.equals("overlay")) {
                            // "overlay" clears any overlay picture so the plain color shows, still
                            // at the alpha the overlay slider set.
                            opacityImage.setImageResource(0);
                            opacityImage.setBackgroundColor(selectedColor);
                        } else {
                            // Any other target becomes the background: the photo editor is hidden,
                            // quoteImage's drawable is cleared, and the color is painted behind
                            // it.
                            photoEditorView.setVisibility(View.GONE);
                            quoteImage.setImageResource(0);
                            quoteImage.setImageDrawable(null);
                            quoteImage.setBackgroundColor(selectedColor);
                            colorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));

                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fontColorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));
                        colorOptionView.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));

                    }
                })
                .build()
                .show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quote, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key: it closes open panels first, then asks
        // before leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // The download menu item saves the same way the save button does.
        if (item.getItemId() == R.id.download) {
            pendingAction = "save";
            saveImage();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Hiding the watermark costs one coin from prefs. The dialog cannot be cancelled, so it closes
     * only through one of its three buttons.
     */
    private void showRemoveWatermarkDialog() {
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.dialog_remove_watermark, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(dialogLayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final TextView coinsView = dialog.findViewById(R.id.txtCoins);
        TextView dialogTitleView = dialog.findViewById(R.id.txtDialogTitle);
        final TextView removeMessageView = dialog.findViewById(R.id.txtRemove);
        Button saveButton = dialog.findViewById(R.id.btnSave);
        final Button removeButton = dialog.findViewById(R.id.btnRemove);
        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        coinsView.setText(prefs.getCount() + " Coins");
        dialogTitleView.setTypeface(menuTypeface);
        // The label is decided once when the dialog opens: 0 coins shows "Earn Coins", any other
        // count shows "Remove Watermark".
        if (prefs.getCount() == 0) {
            removeButton.setText("Earn Coins");
        } else {
            removeButton.setText("Remove Watermark");
        }
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The count is checked again on click. With coins, one is spent and the
                    // watermark and its button are hidden. Without coins, the dialog closes and
                    // CoinBoxActivity opens.
                    if (prefs.getCount() > 0) {
                        hasRemovedWatermark = true;
                        // The label is computed from the count before it is stored, so 3 coins
                        // become "2 Coins" on screen and 2 in prefs. The button is then hidden, so
                        // one dialog can spend at most one coin.
                        coinsView.setText(prefs.getCount() - 1 + " Coins");
                        prefs.setCount(prefs.getCount() - 1);
                        removeMessageView.setVisibility(View.VISIBLE);
                        removeButton.setVisibility(View.GONE);

                        watermarkView.setVisibility(View.INVISIBLE);
                        removeWatermarkView.setVisibility(View.INVISIBLE);
                    } else {
                        dialog.dismiss();
                        Intent i = new Intent(getApplicationContext(), CoinBoxActivity.class);
                        startActivity(i);
                    }

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only closes the dialog and writes no image. A coin spent here stays
                // pending until showSavedDialog consumes it, or until onStop refunds it.
                dialog.dismiss();
                if (hasRemovedWatermark) {
                    removeWatermarkView.setVisibility(View.INVISIBLE);
                }
                else{
                    removeWatermarkView.setVisibility(View.VISIBLE);

                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel brings the watermark back and, if a coin was spent, returns it, so 2
                // coins become 3 again. Clearing hasRemovedWatermark afterwards stops onStop from
                // refunding the same coin a second time.
                watermarkView.setVisibility(View.VISIBLE);
                if (hasRemovedWatermark) {
                    coinsView.setText(prefs.getCount() + 1 + " Coins");
                    prefs.setCount(prefs.getCount() + 1);
                }
                hasRemovedWatermark = false;
                removeWatermarkView.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSavedDialog(final File file) {
        // A completed save consumes the pending coin: clearing the flag means onStop gives nothing
        // back. The watermark reappears for the next picture.
        hasRemovedWatermark = false;
        watermarkView.setVisibility(View.VISIBLE);
        removeWatermarkView.setVisibility(View.VISIBLE);
        // prepareAdView inflates a new ad view for this dialog. When a loaded native ad exists, it
        // is shown as the dialog body.
        prepareAdView();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Downloaded");
        builder.setMessage("Your image successfully saved to " + file.getAbsolutePath());
        if (adView != null) {
            builder.setView(adView);
        }
        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), ImageShowActivity.class);
                // The File goes into the intent as a Serializable extra under "outputfile".
                i.putExtra("outputfile", file);
                startActivity(i);
            }
        });
        builder.setNegativeButton("Cancel", null).create().show();
    }

    private void saveImage() {
        AppUtils.createAppDirectories();
        File storageDir = AppUtils.getAppDirectory("main");

        // Files are named with a second-resolution timestamp, so two saves within the same second
        // share one name and the later one overwrites the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String currentDateandTime = sdf.format(new Date());
        final File file = new File(storageDir + "/" + currentDateandTime + ".jpg");

        // Once any filter has been applied, the editor saves its filtered picture first, then the
        // layout is captured. Without filters the layout is captured directly.
        if (hasEditorChanges) {
            // When permission is missing, checkStoragePermission shows the system prompt and
            // returns false. onRequestPermissionsResult then calls saveImage again because
            // pendingAction is "save".
            if (checkStoragePermission()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The editor writes the filtered picture to the target path. The layout capture in
                // onSuccess is then written over that same file.
                editor.saveAsFile(file.getAbsolutePath(), new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(String imagePath) {
                        Log.e("PhotoEditor", "Image Saved Successfully");
                        // The saved picture is loaded into the source before mainLayout is
                        // captured, so the capture draws that picture under the text, overlay,
                        // stickers, frame and watermark.
                        photoEditorView.getSource().setImageURI(Uri.fromFile(new File(imagePath)));
                        mainLayout.buildDrawingCache();
                        Bitmap bm = mainLayout.getDrawingCache();
                        Log.d("path", String.valueOf(file));

                        try {
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            // Quality 100 is the highest JPEG setting. The file holds whatever
                            // mainLayout drew, including any watermark still visible.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            // The media-scan broadcast asks the system to index the new file, so
                            // gallery apps can list it.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                            sendBroadcast(intent);
                            ostream.close();
                            showSavedDialog(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Failed to Save image", Toast.LENGTH_LONG).show();
                        }

                        // The drawing cache is freed after each save, so the next save builds a
                        // fresh capture of the current layout.
                        mainLayout.destroyDrawingCache();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.e("PhotoEditor", "Failed to save Image");
                        Toast.makeText(getApplicationContext(), "Failed to Save image", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (checkStoragePermission()) {
            // Without editor changes, the layout is captured at once when storage is allowed.
            saveImageFallback();
        }
    }

    /**
     * Captures mainLayout directly, with no editor step. It uses the same file naming, JPEG
     * writing, media scan and saved dialog as the editor path.
     */
    private void saveImageFallback() {
        File storageDir = AppUtils.getAppDirectory("main");
        mainLayout.buildDrawingCache();
        Bitmap bm = mainLayout.getDrawingCache();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String currentDateandTime = sdf.format(new Date());
        final File file = new File(storageDir + "/" + currentDateandTime + ".jpg");
        Log.d("path", String.valueOf(file));

        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);
            ostream.close();
            showSavedDialog(file);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to Save image", Toast.LENGTH_LONG).show();
        }
        mainLayout.destroyDrawingCache();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked picture is decoded and shown first, center-cropped. The cropper is then
        // launched at 1:1 to match the square editor. imageUri is kept in a field so the crop
        // branch can reuse it.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            imageUri = data.getData();
            photoEditorView.setVisibility(View.VISIBLE);
            photoEditorView.getSource().setScaleType(ImageView.ScaleType.CENTER_CROP);

            Bitmap scaledSrc = decodePicked(imageUri);
            photoEditorView.getSource().setImageBitmap(scaledSrc);
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .start(CreateQuoteActivity.this);
        }
        // This check is separate from the one above, so the crop result is handled on its own
        // return from the cropper.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                photoEditorView.setVisibility(View.VISIBLE);
                // The cropper returns a file Uri, and its path is decoded straight from disk into
                // the source view.
                Bitmap selectedBitmap = BitmapFactory.decodeFile(new File(resultUri.getPath()).getAbsolutePath());
                photoEditorView.getSource().setImageBitmap(selectedBitmap);
            } else {
                // If cropping does not succeed, the uncropped picture from imageUri is shown
                // again.
                photoEditorView.setVisibility(View.VISIBLE);
                photoEditorView.getSource().setScaleType(ImageView.ScaleType.CENTER_CROP);

                Bitmap scaledSrc = decodePicked(imageUri);
                photoEditorView.getSource().setImageBitmap(scaledSrc);
            }
        }
    }

    /** The picked image, read through the content resolver so that content:// and file:// Uris both work. */
    private Bitmap decodePicked(Uri uri) {
        // try-with-resources closes the stream even if decoding fails. The method returns null on
        // an IOException, and decodeStream also returns null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean checkStoragePermission() {
        // Runtime permissions exist from API 23 on. There, a missing write permission triggers the
        // system request with code 1, and this method returns false so the caller stops until
        // onRequestPermissionsResult resumes it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(className, "Permission is granted");
                return true;
            } else {
                Log.v(className, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { // below API 23 the permission is granted at install time
            Log.v(className, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, and the request code is not checked. A grant re-runs
        // either saveImage or the gallery chooser, depending on pendingAction.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(className, "Permission: " + permissions[0] + "was " + grantResults[0]);
            if (pendingAction.equals("save")) saveImage();
            else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);

            }
        } else {
            // On denial, a dialog offers to open this app's system settings page, where storage
            // access can be allowed.
            final AlertDialog.Builder dAlert = new AlertDialog.Builder(this);
            dAlert.setTitle("Accept Permission");
            dAlert.setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission");
            dAlert.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            dAlert.setNegativeButton("Cancel", null);
            dAlert.show();
        }
    }

    @Override
    public void onBackPressed() {
        // With any panel open, back closes every card, the frames panel and the emoji panel, and
        // stays on the screen.
        if (hasOpenPanel) {
            resetBgPanels();
            resetOptionPanels();
            framesPanel.setVisibility(View.GONE);
            emojiLayout.setVisibility(View.GONE);
            hasOpenPanel = false;
        } else {
            // With nothing open, back asks before finishing. The native ad, when one is loaded,
            // fills the dialog body.
            prepareAdView();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (adView != null) {
                builder.setView(adView);
            }
            builder.setTitle("Discard Changes?");
            builder.setMessage("Are you sure want to go back?\nYour unsaved changes will be lost.");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create();
            builder.show();

        }
    }

    /**
     * Writes the static fields first, then updates whichever views exist, so it can be called even
     * while those views are null. author must not be null, because equals is called on it. A
     * non-empty author is shown with a "~ " prefix, so "Seneca" appears as "~ Seneca"; an empty
     * one hides the author view.
     */
    public static void setQuoteContent(String quote, String author, String cat) {
        quoteText = quote;
        authorText = author;
        if (authorText.equals("")) {
            if (quoteView != null) {
                quoteView.setText(quote);
            }
            if (authorView != null) {
                authorView.setVisibility(View.GONE);
            }
        } else {
            if (authorView != null) {
                authorView.setVisibility(View.VISIBLE);
                authorView.setText("~ " + author);
            }
            if (quoteView != null) {
                quoteView.setText(quote);
            }
        }

        // The add-quote hint shows only while the quote text is empty.
        if (quoteText.equals("")) {
            if (addQuotesHint != null) {
                addQuotesHint.setVisibility(View.VISIBLE);
            }
        } else {
            if (addQuotesHint != null) {
                addQuotesHint.setVisibility(View.GONE);
            }
        }
        category = cat;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the static text means the next editor session starts blank. category keeps its
        // value.
        quoteText = "";
        authorText = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capitalizes the first letter, so "love" becomes "love" → "Love". The emptiness check
        // matters because substring(0, 1) on an empty string throws.
        if (!category.equals("")) {
            category = category.substring(0, 1).toUpperCase() + category.substring(1);
        }
        // Re-applies the static quote fields each time the screen returns, so text written to them
        // while another screen was open shows up here.
        setQuoteContent(quoteText, authorText, category);
    }

    /**
     * Shows the photo editor, then loads the URL into its source with a placeholder. An empty URL,
     * or a load that fails, instead hides the editor and puts a random two-color gradient into
     * quoteImage.
     */
    public static void loadBackground(String backgroundImage, final Context context) {
        photoEditorView.setVisibility(View.VISIBLE);
        if (!backgroundImage.equals("")) {
            Picasso.get().load(backgroundImage).placeholder(R.drawable.placeholder)
                    .into(photoEditorView.getSource(), new com.squareup.picasso.Callback() {
                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(context, "Failed to load background image.Try again!", Toast.LENGTH_SHORT).show();
                            photoEditorView.setVisibility(View.GONE);
                            quoteImage.setImageResource(0);
                            Random rnd = new Random();

                            // Alpha is fixed at 255. Red and blue range over 0–255, while green is
                            // limited to 0–199 by nextInt(200).
                            int startcolor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(200), rnd.nextInt(256));
                            int endcolor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(200), rnd.nextInt(256));
                            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                                    startcolor, endcolor
                            });
                            gd.setCornerRadius(0f);
                            quoteImage.setImageDrawable(gd);
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
        } else {
            photoEditorView.setVisibility(View.GONE);
            quoteImage.setImageResource(0);
            Random rnd = new Random();

            int startcolor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(200), rnd.nextInt(256));
            int endcolor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(200), rnd.nextInt(256));
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                    startcolor, endcolor
            });
            gd.setCornerRadius(0f);
            quoteImage.setImageDrawable(gd);
        }
    }


    public static void loadOverlay(String overlayImage, final Context context) {
        // When the overlay picture loads, the overlay background turns transparent so only the
        // picture shows. On failure, and for an empty URL, the overlay becomes plain black at the
        // alpha the slider set.
        if (!overlayImage.equals("")) {
            Picasso.get().load(overlayImage).into(opacityImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    opacityImage.setBackgroundColor(Color.TRANSPARENT);
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(context, "Failed to load overlay image.Try again!", Toast.LENGTH_SHORT).show();
                    opacityImage.setImageResource(0);
                    opacityImage.setBackgroundColor(Color.BLACK);
                }
            });
        } else {
            opacityImage.setBackgroundColor(Color.BLACK);
        }
    }

    private void loadNativeAd() {

        // Requests exactly one native ad. The loaded ad is kept in nativeAd for the discard and
        // saved dialogs.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAd = unifiedNativeAd;
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                // Setting nativeAd to null on failure makes prepareAdView hide the ad view instead
                // of binding it.
                nativeAd = null;
            }
        }).build();
        adLoader.loadAds(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build(), 1);

    }

    /**
     * A new view is inflated for every dialog, because an Android view can have only one parent
     * and each dialog needs its own.
     */
    private void prepareAdView() {
        if (prefs.isAds()) {
            layoutInflater = LayoutInflater.from(this);
            adView = layoutInflater.inflate(R.layout.ad_unified, null);
            if (adView != null) {
                if (nativeAd != null) {
                    // The asset views are registered with the ad view before bindNativeAd, which
                    // reads them back through the get…View methods.
                    UnifiedNativeAdView adview = (UnifiedNativeAdView) adView.findViewById(R.id.ad_view);
                    // Set the media view.
                    adview.setMediaView((MediaView) adview.findViewById(R.id.ad_media));

                    // Set other ad assets.
                    adview.setHeadlineView(adview.findViewById(R.id.ad_headline));
                    adview.setBodyView(adview.findViewById(R.id.ad_body));
                    adview.setCallToActionView(adview.findViewById(R.id.ad_call_to_action));
                    adview.setIconView(adview.findViewById(R.id.ad_icon));
                    adview.setPriceView(adview.findViewById(R.id.ad_price));
                    adview.setStarRatingView(adview.findViewById(R.id.ad_stars));
                    adview.setStoreView(adview.findViewById(R.id.ad_store));
                    adview.setAdvertiserView(adview.findViewById(R.id.ad_advertiser));

                    bindNativeAd(nativeAd, adview);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Headline, body and call to action are always filled. Optional assets are shown only when
     * present: a missing icon is made invisible but keeps its space, while missing price, store,
     * rating and advertiser are removed from the layout.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when missing.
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

        // setNativeAd comes after every asset view is filled, so the ad is attached to a complete
        // view.
        adView.setNativeAd(nativeAd);
    }

    private void showTapTargets() {
        final AppPrefs prefs = new AppPrefs(this);
        // The tour runs only while prefs report the create flag. Each way of leaving its last step
        // calls clearCreateFlag.
        if (prefs.isCreate()) {

            String targetMessage = "Tap here to save your picture quote to your gallery and share it with your contacts. You can always access it anytime by going to Menu > Saved Quotes.\n(click to dismiss)";
            SpannableString ssb = new SpannableString(targetMessage);
            // Each message underlines its last 13 characters, which are the tail of the closing
            // "(click to dismiss)" note.
            ssb.setSpan(new UnderlineSpan(), ssb.length() - 13, ssb.length(), 0);
            // The sequences are built in reverse order because each one's listener starts the
            // next, which must already exist as a final local. The run order is add quote, text,
            // background, stickers, frames, save.
            final TapTargetSequence targetDialog5 = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(saveView, "Save Picture Quote", ssb)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2)
                    })
                    .continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            prefs.clearCreateFlag();
                        }

                        @Override
                        public void onSequenceStep(TapTarget target, boolean clicked) {
                            Log.d("TapTargetView", "Clicked on " + target.id());
                            prefs.clearCreateFlag();

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget target) {
                            prefs.clearCreateFlag();
                        }
                    });


            String targetMessage1 = "Tap here to choose various available Frames that are available in to the app. Adding Frames to your quotes will make them attractive.\n(click to dismiss)";
            SpannableString ssb1 = new SpannableString(targetMessage1);
            ssb1.setSpan(new UnderlineSpan(), ssb1.length() - 13, ssb1.length(), 0);
            final TapTargetSequence targetDialog4 = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(framesOptionView, "Add Frames", ssb1)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2)
                    }).continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            // Both finishing and cancelling a step move on to the next step, so
                            // skipping one does not end the tour.
                            targetDialog5.start();
                        }

                        @Override
                        public void onSequenceStep(TapTarget target, boolean clicked) {
                            Log.d("TapTargetView", "Clicked on " + target.id());

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget target) {
                            targetDialog5.start();
                        }
                    });


            String targetMessage2 = "Tap here to add various emoji or stickers on your quote. We added plenty of stickers to choose from.\n(click to dismiss)";
            SpannableString ssb2 = new SpannableString(targetMessage2);
            ssb2.setSpan(new UnderlineSpan(), ssb2.length() - 13, ssb2.length(), 0);
            final TapTargetSequence targetDialog3 = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(stickerOptionView, "Add Emoji/Stickers", ssb2)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2)
                    }).continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            targetDialog4.start();
                        }

                        @Override
                        public void onSequenceStep(TapTarget target, boolean clicked) {
                            Log.d("TapTargetView", "Clicked on " + target.id());

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget target) {
                            targetDialog4.start();
                        }
                    });


            String targetMessage3 = "Tap here to set background to your quote. You can pick image from our store, set from your gallery, solid color, gradient color, set color overlay, image filters and blur effects for backgrounds.\n(click to dismiss)";
            SpannableString ssb3 = new SpannableString(targetMessage3);
            ssb3.setSpan(new UnderlineSpan(), ssb3.length() - 13, ssb3.length(), 0);
            final TapTargetSequence targetDialog2 = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(backgroundOptionView, "Set Background", ssb3)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2)
                    }).continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            targetDialog3.start();
                        }

                        @Override
                        public void onSequenceStep(TapTarget target, boolean clicked) {
                            Log.d("TapTargetView", "Clicked on " + target.id());

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget target) {
                            targetDialog3.start();
                        }
                    });

            String targetMessage4 = "Text Effects & Fonts\nTap here to add Text Styles and various text effects. You can change color, fonts, text size and text shadow effect from here.\n(click to dismiss)";
            SpannableString ssb4 = new SpannableString(targetMessage4);
            ssb4.setSpan(new UnderlineSpan(), ssb4.length() - 13, ssb4.length(), 0);
            final TapTargetSequence quoteTargetDialog = new TapTargetSequence(this)
                    .targets(new TapTarget[]{
                            TapTarget.forView(textOptionView, "Text Effects", ssb4)
                                    .targetCircleColor(android.R.color.white)
                                    .transparentTarget(true)
                                    .textColor(R.color.colorWhite)
                                    .id(2)
                    }).continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            targetDialog2.start();
                        }

                        @Override
                        public void onSequenceStep(TapTarget target, boolean clicked) {
                            Log.d("TapTargetView", "Clicked on " + target.id());

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget target) {
                            targetDialog2.start();
                        }
                    });


            String targetMessage5 = "You can Enter/Add your quote text from here, or you can choose the one from our collection. \n(click to dismiss)";
            SpannableString ssb5 = new SpannableString(targetMessage5);
            ssb5.setSpan(new UnderlineSpan(), ssb5.length() - 13, ssb5.length(), 0);
            // The first step is a standalone TapTargetView on the add-quote tab. A click on it, a
            // click on its outer circle, or dismissing it each start the text sequence.
            TapTargetView.showFor(this,
                    TapTarget.forView(findViewById(R.id.txtAddQuote), "Enter quote", ssb5).cancelable(true)
                            .drawShadow(true)
                            .textColor(R.color.colorWhite)
                            .titleTextDimen(R.dimen.title_text_size)
                            .transparentTarget(true)
                            .targetCircleColor(android.R.color.white)
                            .tintTarget(false),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView lastTarget) {
                            super.onTargetClick(lastTarget);
                            quoteTargetDialog.start();
                        }

                        @Override
                        public void onOuterCircleClick(TapTargetView lastTarget) {
                            super.onOuterCircleClick(lastTarget);
                            lastTarget.dismiss(true);
                            quoteTargetDialog.start();
                        }

                        @Override
                        public void onTargetDismissed(TapTargetView lastTarget, boolean cancelled) {
                            Log.d("TapTargetViewSample", "You dismissed me :(");
                            lastTarget.dismiss(true);
                            quoteTargetDialog.start();

                        }
                    });

        }
    }

    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {

        if (photoEditorView.getVisibility() == View.VISIBLE) {
            photoEditorView.setVisibility(View.VISIBLE);
        } else {
            photoEditorView.setVisibility(View.GONE);
        }
        // Turning the blur switch off fires its listener when it was on, so showBlur puts the
        // sharp picture back before the filter applies. The filter therefore never stacks on a
        // blurred copy.
        blurSwitch.setChecked(false);
        editor.setFilterEffect(photoFilter);
        // From now on saveImage saves through the editor, so the filtered result is what gets
        // captured.
        hasEditorChanges = true;
    }

    /** Shows the source picture blurred by the slider's radius while the switch is on, sharp when off. */
    private void showBlur() {
        // Only bitmap drawables can be blurred. Any other kind of drawable leaves the view
        // unchanged.
        if (!(photoEditorView.getSource().getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap shown = ((BitmapDrawable) photoEditorView.getSource().getDrawable()).getBitmap();
        // If the view still shows the last blurred copy, the remembered sharp picture is kept.
        // Anything else is a new picture and becomes the sharp source. With the switch off,
        // blurredPicture is set to the sharp picture itself, so the next call keeps the same
        // source.
        if (shown != blurredPicture) {
            sharpPicture = shown;
        }
        // Blurring always starts from the sharp picture, never from the previous blurred copy.
        // Moving the slider from 5 to 8 gives a radius-8 blur, not radius 8 on top of radius 5.
        blurredPicture = blurSwitch.isChecked() ? blur(sharpPicture, blurSeekBar.getProgress()) : sharpPicture;
        photoEditorView.getSource().setImageBitmap(blurredPicture);
    }

    /** A box blur: each pixel averages the radius pixels either side of it, along rows then columns. */
    private static Bitmap blur(Bitmap picture, int radius) {
        int width = picture.getWidth(), height = picture.getHeight();
        // Pixels are copied row by row as ARGB ints, so pixel (x, y) sits at index y * width + x.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        // The row pass steps 1 along each row, and rows start width apart. The column pass steps
        // width along each column, and columns start 1 apart. With width 4, pixel (2, 1) is index
        // 6 in both passes: 1 * 4 + 2 in the first, 2 * 1 + 1 * 4 in the second.
        blurLines(pixels, width, height, 1, width, radius);
        blurLines(pixels, height, width, width, 1, radius);
        // The result is a new bitmap, and the input picture is left unchanged, which lets
        // sharpPicture stay sharp.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Pixel i of line l is at l * lineStep + i * step; past either end the end pixel repeats. */
    private static void blurLines(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        // Each line is copied before any of it is written, so every average reads original values
        // rather than values already blurred in this pass.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            // Shifts 0, 8, 16 and 24 select blue, green, red and alpha, and each channel is
            // averaged on its own. Alpha is blurred too, so transparent edges soften.
            for (int shift = 0; shift < 32; shift += 8) {
                int sum = 0;
                // Builds the first window with indices clamped to the line, so the window for
                // pixel 0 repeats the first pixel radius times. With radius 1 and channel values
                // 10, 40, 70, the sum is 10 + 10 + 40 = 60.
                for (int i = -radius; i <= radius; i++) {
                    sum += line[Math.max(0, Math.min(length - 1, i))] >>> shift & 255;
                }
                for (int i = 0; i < length; i++) {
                    int at = l * lineStep + i * step;
                    // << binds tighter than &, which binds tighter than |. The old channel byte is
                    // cleared and the average is put in its place. Continuing the example, pixel 0
                    // gets 60 / 3 = 20.
                    pixels[at] = pixels[at] & ~(255 << shift) | sum / (2 * radius + 1) << shift;
                    // Slides the window one pixel forward: the pixel entering on the right is
                    // added and the pixel leaving on the left is subtracted, both clamped to the
                    // line. In the example, the sum becomes 60 + 70 − 10 = 120, so pixel 1 gets
                    // 40; then 120 + 70 − 10 = 180, so pixel 2 gets 60.
                    sum += (line[Math.min(length - 1, i + radius + 1)] >>> shift & 255) - (line[Math.max(0, i - radius)] >>> shift & 255);
                }
            }
        }
    }


    private void loadStoreItems() {
        // The request carries the app signature hash, the current category and the page number as
        // a string.
        pendingCall = apiService.getBackgrounds(AppUtils.getSignatureHash(getApplicationContext()), category, String.valueOf(storePage));
        if (pendingCall != null) {
            pendingCall.enqueue(new Callback<BackgroundsResponse>() {
                @Override
                public void onResponse(Call<BackgroundsResponse> call, Response<BackgroundsResponse> response) {
                    if (response.code() == 200) {
                        // The HTTP status must be 200 and the body's status must be "1" before the
                        // images are accepted. Any other body status shows the server's message as
                        // a toast.
                        if (response.body().status.equals("1")) {
                            storeItems = response.body().images;
                            // Page 1 starts the list again, so reopening the panel repeats nothing.
                            if (storePage == 1) storeQuotes.clear();
                            storeQuotes.addAll(storeItems);
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Can't Connect to server.Please try again later", Toast.LENGTH_SHORT).show();
                    }
                    // populateStore runs whatever the outcome, so a failed request still shows or
                    // hides the list according to what storeQuotes already holds.
                    populateStore(storePage);
                }

                @Override
                public void onFailure(Call<BackgroundsResponse> call, Throwable t) {
                    t.printStackTrace();
                    populateStore(storePage);
                }
            });
        }


    }

    private void populateStore(int pageno) {

        // An empty list hides the strip. Page 1 attaches a new adapter over storeQuotes, and later
        // pages only notify the adapter already attached, so page 1 must have been shown first.
        if (storeQuotes.size() > 0) {
            if (pageno == 1) {
                storeAdapter = new StoreBackgroundAdapter(CreateQuoteActivity.this, R.layout.raw_frames, storeQuotes);
                storeRecycler.setAdapter(storeAdapter);
                storeAdapter.notifyDataSetChanged();
                storeRecycler.setVisibility(View.VISIBLE);
            } else {
                storeAdapter.notifyDataSetChanged();
                storeRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            storeRecycler.setVisibility(View.GONE);
        }
    }

    private void cancelStoreRequest() {
        if (pendingCall != null) {
            // Cancelling an enqueued Retrofit call means its callbacks report a failure instead of
            // a response.
            pendingCall.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop refunds a pending coin, including leaving for another screen such as the
        // gallery picker. For example, 2 coins go back to 3, and the watermark and its button
        // return.
        if (hasRemovedWatermark) {
            prefs.setCount(prefs.getCount() + 1);
            // The coin is back, so the watermark is too, and Cancel or a later stop gives nothing more.
            hasRemovedWatermark = false;
            watermarkView.setVisibility(View.VISIBLE);
            removeWatermarkView.setVisibility(View.VISIBLE);
        }
        // Stops the store request, so its callback does not update the strip while the screen is
        // stopped.
        cancelStoreRequest();

    }
}
