package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.garvovan.creator.parsing.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Job 9, the quote editor (CreateQuoteActivity): one test per group of issue 4, each driving the
 * editor and the screens it opens as the app joins them, then the rules and error paths they rest on.
 */
public class EditorTest extends AppTest {

    /** The editor keeps the quote in static fields, as one process would between two editors. */
    @Before
    public void freshProcess() {
        CreateQuoteActivity.quoteText = "";
        CreateQuoteActivity.authorText = "";
    }

    // ---- the groups of issue 4 ----

    @Test
    public void opensFromMenuPictureAndPreviewAsTheExtrasSay() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_create_quote, 0);
        CreateQuoteActivity blank = open(menu, CreateQuoteActivity.class);
        assertEquals(View.VISIBLE, blank.findViewById(R.id.txtAddQuoteshere).getVisibility());
        assertEquals("", CreateQuoteActivity.quoteView.getText().toString());

        // RandomPictureActivity's edit: quote, font and background from the extras
        CreateQuoteActivity picture = editor(picture(image("bg_life_2.png")));
        TextView title = picture.findViewById(R.id.toolbar_title);
        assertEquals("Still waters run deep.", CreateQuoteActivity.quoteView.getText().toString());
        assertEquals(View.GONE, CreateQuoteActivity.authorView.getVisibility());
        assertNotSame(title.getTypeface(), CreateQuoteActivity.quoteView.getTypeface());
        assertEquals(0.4f, CreateQuoteActivity.opacityImage.getAlpha(), 0.001f);
        waitShows(CreateQuoteActivity.photoEditorView.getSource(), "bg_life_2.png");

        // QuotesPreviewActivity / FavQuotesPreviewActivity: quote, author and two colours
        CreateQuoteActivity gradient = editor(gradient("Measure twice, cut once.", "Proverb", Color.RED, Color.BLUE));
        assertEquals("Measure twice, cut once.", CreateQuoteActivity.quoteView.getText().toString());
        assertEquals("~ Proverb", CreateQuoteActivity.authorView.getText().toString());
        assertEquals(View.VISIBLE, CreateQuoteActivity.authorView.getVisibility());
        assertEquals(View.GONE, CreateQuoteActivity.photoEditorView.getVisibility());
        GradientDrawable colours = (GradientDrawable) CreateQuoteActivity.quoteImage.getDrawable();
        assertEquals(Color.RED, colours.getColors()[0]);
        assertEquals(Color.BLUE, colours.getColors()[1]);
        screenshot(gradient, "editor-gradient");
    }

    @Test
    public void quoteAndAuthorAreTypedOrPickedAndShowWhenTheEditorResumes() throws Exception {
        ActivityController<CreateQuoteActivity> controller = controller(create("main"));
        CreateQuoteActivity editor = controller.get();
        click(editor, R.id.txtAddQuoteshere);
        AddQuotesActivity add = open(editor, AddQuotesActivity.class);
        ((EditText) add.findViewById(R.id.editQuote)).setText("Be kind.");
        ((EditText) add.findViewById(R.id.editAuthor)).setText("Anon");
        click(add, R.id.btnDone);
        assertTrue(add.isFinishing());
        controller.pause().stop().restart().start().resume();
        assertEquals("Be kind.", CreateQuoteActivity.quoteView.getText().toString());
        assertEquals("~ Anon", CreateQuoteActivity.authorView.getText().toString());
        assertEquals(View.VISIBLE, CreateQuoteActivity.authorView.getVisibility());
        assertEquals(View.GONE, CreateQuoteActivity.addQuotesHint.getVisibility());

        // Add Quote, then a quote picked from the collection, its author cleared
        click(editor, R.id.txtAddQuote);
        add = open(editor, AddQuotesActivity.class);
        assertEquals("Be kind.", ((EditText) add.findViewById(R.id.editQuote)).getText().toString());
        click(add, R.id.btnSelectQuote);
        SelectQuotesActivity select = open(add, SelectQuotesActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerNavItems);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tap(list, 0, R.id.cardViewList);
        assertTrue(select.isFinishing());
        assertEquals("Benjamin Franklin", ((EditText) add.findViewById(R.id.editAuthor)).getText().toString());
        ((EditText) add.findViewById(R.id.editAuthor)).setText("");
        click(add, R.id.btnDone);
        controller.pause().stop().restart().start().resume();
        assertEquals("Well done is better than well said.", CreateQuoteActivity.quoteView.getText().toString());
        assertEquals(View.GONE, CreateQuoteActivity.authorView.getVisibility());
        String picked = AddQuotesActivity.imagePath;
        waitShows(CreateQuoteActivity.photoEditorView.getSource(), picked.substring(picked.lastIndexOf('/') + 1));

        // a double tap on the quote opens it again
        CreateQuoteActivity.quoteView.performClick();
        CreateQuoteActivity.quoteView.performClick();
        open(editor, AddQuotesActivity.class);
    }

    @Test
    public void textToolsStyleAndPlaceTheQuote() throws Exception {
        CreateQuoteActivity editor = editor(gradient("Be kind.", "Anon", Color.RED, Color.BLUE));
        TextView quote = CreateQuoteActivity.quoteView;
        TextView author = CreateQuoteActivity.authorView;
        click(editor, R.id.txtText);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cardText).getVisibility());

        click(editor, R.id.txtFont);
        tap(editor.findViewById(R.id.recyclerViewTypeFace), 3, R.id.txtTextTypeface);
        assertNotSame(((TextView) editor.findViewById(R.id.toolbar_title)).getTypeface(), quote.getTypeface());
        assertSame(quote.getTypeface(), author.getTypeface());
        click(editor, R.id.imageTypefaceCalligraphy);
        CalligraphyActivity calligraphy = open(editor, CalligraphyActivity.class);
        assertEquals(View.VISIBLE, calligraphy.findViewById(R.id.txtLocked).getVisibility());

        click(editor, R.id.txtFontColor);
        int grey = pick(50);
        assertEquals(grey, quote.getCurrentTextColor());
        assertEquals(grey, author.getCurrentTextColor());
        click(editor, R.id.txtShadow);
        ((SeekBar) editor.findViewById(R.id.seekbarShadow)).setProgress(9);
        click(editor, R.id.txtShadowColor);
        int dark = pick(20);
        assertEquals(9f, quote.getShadowRadius(), 0.01f);
        assertEquals(3f, author.getShadowDx(), 0.01f);
        assertEquals(dark, quote.getShadowColor());

        float density = editor.getResources().getDisplayMetrics().scaledDensity;
        click(editor, R.id.txtSize);
        ((SeekBar) editor.findViewById(R.id.seekbarSize)).setProgress(10);
        assertEquals(24 * density, quote.getTextSize(), 0.01f);
        click(editor, R.id.txtAlign);
        ((SeekBar) editor.findViewById(R.id.seekbarAlign)).setProgress(8);
        assertEquals(2f, quote.getLineSpacingExtra(), 0.01f);
        assertEquals(3f, quote.getLineSpacingMultiplier(), 0.01f);
        click(editor, R.id.txtSpacing);
        ((SeekBar) editor.findViewById(R.id.seekbarSpacing)).setProgress(3);
        assertEquals(30, quote.getPaddingLeft());
        assertEquals(0, quote.getPaddingBottom());
        assertEquals(30, author.getPaddingBottom());

        click(editor, R.id.imgTxtRight);
        assertEquals(Gravity.RIGHT, quote.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, author.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        int half = editor.getResources().getDisplayMetrics().widthPixels / 2;
        int[][] placements = {
                {R.id.imgTxtTopLeftGravity, Gravity.TOP | Gravity.LEFT, half},
                {R.id.imgTxtTopGravity, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT},
                {R.id.imgTxtTopRightGravity, Gravity.TOP | Gravity.RIGHT, half},
                {R.id.imgTxtLeftGravity, Gravity.CENTER_VERTICAL | Gravity.LEFT, half},
                {R.id.imgTxtCenterGravity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT},
                {R.id.imgTxtRightGravity, Gravity.CENTER_VERTICAL | Gravity.RIGHT, half},
                {R.id.imgTxtBottomLeftGravity, Gravity.BOTTOM | Gravity.LEFT, half},
                {R.id.imgTxtBottomGravity, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT},
                {R.id.imgTxtBottomRightGravity, Gravity.BOTTOM | Gravity.RIGHT, half},
                {R.id.txtReset, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT}};
        View block = editor.findViewById(R.id.layoutQuoteAndAuthor);
        for (int[] placement : placements) {
            click(editor, placement[0]);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) block.getLayoutParams();
            assertEquals(placement[1], params.gravity);
            assertEquals(placement[2], params.width);
        }
        assertEquals(Gravity.CENTER, quote.getGravity());
    }

    @Test
    public void backgroundPicturesComeFromStoreMoreImagesAndCroppedGallery() throws Exception {
        CreateQuoteActivity editor = editor(create("main"));
        ImageView source = CreateQuoteActivity.photoEditorView.getSource();
        click(editor, R.id.txtBG);
        RecyclerView store = editor.findViewById(R.id.recyclerViewStore);
        waitFor(() -> store.getAdapter() != null && store.getAdapter().getItemCount() > 0);
        tap(store, 0, R.id.layoutRawFrames);
        waitShows(source, "bg_wisdom_1.png");

        click(editor, R.id.txtMoreImages);
        BgImageActivity more = open(editor, BgImageActivity.class);
        RecyclerView grid = more.findViewById(R.id.recyclerViewImages);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        tap(grid, 1, R.id.cardViewQuotes);
        assertTrue(more.isFinishing());
        waitShows(source, "bg_wisdom_2.png");

        // Gallery: a 300 x 200 photo comes back cropped 1:1
        click(editor, R.id.txtGallery);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(300, 200)));
        assertEquals(300, ((BitmapDrawable) source.getDrawable()).getBitmap().getWidth());
        assertEquals(203, crop(editor, "Crop"));
        Bitmap square = ((BitmapDrawable) source.getDrawable()).getBitmap();
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        screenshot(editor, "editor-gallery");
    }

    @Test
    public void backgroundColourGradientEffectsAndOverlay() throws Exception {
        CreateQuoteActivity editor = editor(picture(image("bg_life_1.png")));
        ImageView source = CreateQuoteActivity.photoEditorView.getSource();
        waitShows(source, "bg_life_1.png");
        click(editor, R.id.txtBG);

        // Effects: the photo editor's filter shows over the picture
        click(editor, R.id.txtEffect);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cardEffect).getVisibility());
        Bitmap plain = draw(CreateQuoteActivity.photoEditorView);
        tap(editor.findViewById(R.id.recyclerViewEffect), 7, 0);
        assertFalse(plain.sameAs(draw(CreateQuoteActivity.photoEditorView)));

        // Overlay: colour, image from OverlayActivity, opacity
        click(editor, R.id.txtOverlay);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cardViewOverlay).getVisibility());
        click(editor, R.id.txtOverlayColor);
        int grey = pick(50);
        assertEquals(grey, ((ColorDrawable) CreateQuoteActivity.opacityImage.getBackground()).getColor());
        click(editor, R.id.txtOverlayImg);
        OverlayActivity overlays = open(editor, OverlayActivity.class);
        RecyclerView grid = overlays.findViewById(R.id.recyclerViewImages);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        tap(grid, 0, R.id.cardViewQuotes);
        waitShows(CreateQuoteActivity.opacityImage, "overlay_dark.png");
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) CreateQuoteActivity.opacityImage.getBackground()).getColor());
        ((SeekBar) editor.findViewById(R.id.seekbarOverlay)).setProgress(7);
        assertEquals(0.7f, CreateQuoteActivity.opacityImage.getAlpha(), 0.001f);

        // Colour: a solid background, on which effects refuse
        click(editor, R.id.txtColor);
        int dark = pick(20);
        assertEquals(View.GONE, CreateQuoteActivity.photoEditorView.getVisibility());
        assertEquals(dark, ((ColorDrawable) CreateQuoteActivity.quoteImage.getBackground()).getColor());
        click(editor, R.id.txtBG);
        click(editor, R.id.txtEffect);
        assertEquals("Please set background image for apply effects", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.cardEffect).getVisibility());

        // Gradient: three colours and Apply
        click(editor, R.id.txtGradient);
        GradientColorActivity gradient = open(editor, GradientColorActivity.class);
        int[] picked = new int[3];
        int[] stops = {R.id.layoutStartColor, R.id.layoutCenterColor, R.id.layoutEndColor};
        for (int i = 0; i < 3; i++) {
            click(gradient, stops[i]);
            picked[i] = pick(20 + 30 * i);
        }
        click(gradient, R.id.btnApplyGreColor);
        assertTrue(gradient.isFinishing());
        GradientDrawable drawn = (GradientDrawable) CreateQuoteActivity.quoteImage.getDrawable();
        assertEquals(picked[0], drawn.getColors()[0]);
        assertEquals(picked[1], drawn.getColors()[1]);
        assertEquals(picked[2], drawn.getColors()[2]);
        click(editor, R.id.txtBG);
        click(editor, R.id.txtEffect);
        assertEquals(View.GONE, editor.findViewById(R.id.cardEffect).getVisibility());
    }

    @Test
    public void tappedEmojiBecomesAMovableSticker() throws Exception {
        CreateQuoteActivity editor = editor(create("main"));
        View stickers = CreateQuoteActivity.stickerView;
        Bitmap empty = draw(stickers);
        click(editor, R.id.txtSticker);
        tap(editor.findViewById(R.id.recyclerViewEmoji), 0, R.id.txtEmoji);
        assertEquals(View.GONE, editor.findViewById(R.id.layoutEmoji).getVisibility());
        Bitmap withControls = draw(stickers);
        assertFalse(empty.sameAs(withControls));

        click(editor, R.id.imgOpacity);
        Bitmap plain = draw(stickers);
        assertFalse(plain.sameAs(withControls));
        assertFalse(plain.sameAs(empty));

        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_MOVE, x + 60, y + 20);
        touch(stickers, MotionEvent.ACTION_UP, x + 60, y + 20);
        assertFalse(plain.sameAs(draw(stickers)));
    }

    @Test
    public void frameShowsWhileTheSwitchIsOnAndTakesTheFrameColour() throws Exception {
        CreateQuoteActivity editor = editor(create("main"));
        View frame = CreateQuoteActivity.framesLayout;
        click(editor, R.id.txtFrame);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutFrames).getVisibility());
        click(editor, R.id.txtChooseColorFrames);
        assertEquals("Please select frame", ShadowToast.getTextOfLatestToast());

        tap(editor.findViewById(R.id.recyclerViewFrames), 2, R.id.layoutRawFrames);
        assertTrue(((Switch) editor.findViewById(R.id.switchFrames)).isChecked());
        assertEquals(View.VISIBLE, frame.getVisibility());
        click(editor, R.id.txtChooseColorFrames);
        int grey = pick(50);
        assertEquals(new PorterDuffColorFilter(grey, PorterDuff.Mode.SRC_ATOP), frame.getBackground().getColorFilter());

        click(editor, R.id.switchFrames);
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void removeWatermarkSpendsACoinAndCancelGivesItBack() throws Exception {
        AppPrefs prefs = new AppPrefs(app);
        CreateQuoteActivity editor = editor(create("main"));
        click(editor, R.id.txtRemoveWatermark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnRemove);
        assertEquals(2, prefs.getCount());
        assertEquals("2 Coins", ((TextView) dialog.findViewById(R.id.txtCoins)).getText().toString());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.txtWatermark).getVisibility());
        click(dialog, R.id.btnCancel);
        assertEquals(3, prefs.getCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.txtWatermark).getVisibility());

        // spent again, then saved: the coin stays spent and the next picture has the watermark
        click(editor, R.id.txtRemoveWatermark);
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnRemove);
        click(dialog, R.id.btnSave);
        assertFalse(dialog.isShowing());
        click(editor, R.id.txtSave);
        assertEquals(2, prefs.getCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.txtWatermark).getVisibility());
    }

    @Test
    public void saveWritesAJpegNamedByTimeAndOpenShowsIt() throws Exception {
        CreateQuoteActivity editor = editor(gradient("Be kind.", "Anon", Color.RED, Color.BLUE));
        shadowOf(editor).clickMenuItem(R.id.download);
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(CreateQuoteActivity.mainLayout.getWidth(), picture.getWidth());

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent show = shadowOf(editor).getNextStartedActivity();
        assertEquals(saved[0], show.getSerializableExtra("outputfile"));
        ImageShowActivity image = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
        assertTrue(((ImageView) image.findViewById(R.id.imgPreview)).getDrawable() != null);
        saved[0].delete();

        click(editor, R.id.txtSave);
        assertEquals(1, saved().length);
    }

    @Test
    public void backClosesPanelsThenAsksToDiscardAndTheTutorialShowsOnce() throws Exception {
        CreateQuoteActivity first = editor(create("main"));
        AppPrefs prefs = new AppPrefs(app);
        for (int step = 0; step < 6; step++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TapTargetView target = tutorialStep(first);
            target.performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(prefs.isCreate());

        CreateQuoteActivity editor = editor(create("main"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, tutorialStep(editor));
        click(editor, R.id.txtSticker);
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.layoutEmoji).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        editor.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void textToolsRefuseWhileTheQuoteIsEmpty() {
        CreateQuoteActivity editor = editor(create("main"));
        click(editor, R.id.txtText);
        assertEquals("Please select quote", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.cardText).getVisibility());
        int[] tools = {R.id.txtFont, R.id.txtFontColor, R.id.txtShadow};
        for (int i = 0; i < tools.length; i++) {
            click(editor, tools[i]);
            assertEquals(i + 2, ShadowToast.shownToastCount());
            assertEquals("Please enter quote", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.GONE, editor.findViewById(R.id.cardTypeFace).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.cardViewShadow).getVisibility());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void coinComesBackWithTheWatermarkWhenTheEditorStopsUnsavedAndNoCoinsLeadToTheCoinBox() {
        AppPrefs prefs = new AppPrefs(app);
        ActivityController<CreateQuoteActivity> controller = controller(create("main"));
        CreateQuoteActivity editor = controller.get();
        click(editor, R.id.txtRemoveWatermark);
        click(ShadowDialog.getLatestDialog(), R.id.btnRemove);
        click(ShadowDialog.getLatestDialog(), R.id.btnSave);
        assertEquals(2, prefs.getCount());
        click(editor, R.id.txtAddQuote);
        controller.pause().stop();
        assertEquals(3, prefs.getCount());
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.txtWatermark).getVisibility());
        click(editor, R.id.txtRemoveWatermark);
        click(ShadowDialog.getLatestDialog(), R.id.btnCancel);
        assertEquals(3, prefs.getCount());

        prefs.setCount(0);
        click(editor, R.id.txtRemoveWatermark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Earn Coins", ((Button) dialog.findViewById(R.id.btnRemove)).getText().toString());
        click(dialog, R.id.btnRemove);
        assertFalse(dialog.isShowing());
        assertEquals(CoinBoxActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.txtWatermark).getVisibility());
    }

    @Test
    public void filteredPictureIsSavedThroughThePhotoEditorOnceStorageIsAllowed() throws Exception {
        CreateQuoteActivity editor = editor(picture(image("bg_life_1.png")));
        waitShows(CreateQuoteActivity.photoEditorView.getSource(), "bg_life_1.png");
        click(editor, R.id.txtBG);
        click(editor, R.id.txtEffect);
        tap(editor.findViewById(R.id.recyclerViewEffect), 7, 0);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(editor).clickMenuItem(R.id.download);
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(0, saved().length);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        editor.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(storage);
        editor.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void backgroundThatFailsToLoadBecomesAGradient() throws Exception {
        editor(picture(image("missing.png")));
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return "Failed to load background image.Try again!".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(View.GONE, CreateQuoteActivity.photoEditorView.getVisibility());
        assertTrue(CreateQuoteActivity.quoteImage.getDrawable() instanceof GradientDrawable);
    }

    // ---- helpers ----

    private Intent create(String type) {
        return new Intent(app, CreateQuoteActivity.class).putExtra("type", type).putExtra("category", "");
    }

    /** As RandomPictureActivity's edit sends it. */
    private Intent picture(String background) {
        return create("picture").putExtra("quote", "Still waters run deep.").putExtra("bgimage", background)
                .putExtra("category", "wisdom").putExtra("typeface", "fonts/3_Merienda-Regular.ttf");
    }

    /** As QuotesPreviewActivity's and FavQuotesPreviewActivity's edit send it. */
    private Intent gradient(String quote, String author, int from, int to) {
        return create("edit_gradient").putExtra("quote", quote).putExtra("author", author)
                .putExtra("colors", new int[]{from, to});
    }

    private static String image(String name) {
        return System.getProperty("quotes.api.url") + "images/" + name;
    }

    private static ActivityController<CreateQuoteActivity> controller(Intent intent) {
        return Robolectric.buildActivity(CreateQuoteActivity.class, intent).setup();
    }

    private static CreateQuoteActivity editor(Intent intent) {
        return controller(intent).get();
    }

    /** The activity the last one started, built from that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view with the id (or the whole row for 0) in the list's row at position. */
    private static void tap(RecyclerView list, int position, int id) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the open colour picker's lightness slider, presses ok and gives the colour picked. */
    private static int pick(int lightness) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(lightness);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return Color.HSVToColor(new float[]{0f, 0f, lightness / 100f});
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TapTargetView tutorialStep(Activity activity) {
        return find(activity.getWindow().getDecorView(), TapTargetView.class);
    }

    /** Waits until the image view shows the server's picture of that name; Picasso's threads need the clock to run. */
    private static void waitShows(ImageView view, String name) throws InterruptedException {
        Bitmap expected = BitmapFactory.decodeFile("stubs/data/images/" + name);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
        });
    }

    private static File[] saved() {
        return AppUtils.getAppDirectory("main").listFiles((dir, name) -> name.endsWith(".jpg"));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A photo file of that size, as a gallery hands it over. */
    private Uri photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the crop screen the editor started, presses the button, hands its result back; gives the request code. */
    private static int crop(CreateQuoteActivity editor, String button) {
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        ViewGroup buttons = (ViewGroup) find(crop.getWindow().getDecorView(), Button.class).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(button)) {
                buttons.getChildAt(i).performClick();
            }
        }
        shadowOf(editor).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return started.requestCode;
    }
}
