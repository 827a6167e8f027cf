/*
 * Drives the quote editor CreateQuoteActivity: how the menu, picture and preview screens open it,
 * each tool group, and then its refusals and failure paths. The editor keeps its views and quote
 * text in static fields of CreateQuoteActivity, which the tests read directly; freshProcess
 * empties the quote statics before each test. The helpers at the bottom build the intents the
 * other screens send and open started activities from their intents. They click and then drain the
 * main looper, pick colours from the colour dialog by lightness, and poll for server images that
 * Picasso loads off the main thread. Coin, storage and saved-file checks go through AppPrefs, the
 * shadow application and the app's main folder.
 */
package com.garvovan.creator;

import static com.garvovan.creator.CreateQuoteActivity.authorView;
import static com.garvovan.creator.CreateQuoteActivity.opacityImage;
import static com.garvovan.creator.CreateQuoteActivity.photoEditorView;
import static com.garvovan.creator.CreateQuoteActivity.quoteImage;
import static com.garvovan.creator.CreateQuoteActivity.quoteView;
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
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
import com.garvovan.creator.parsing.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * The quote editor (CreateQuoteActivity): one test for each group of its tools, driving the editor and
 * the screens it opens as the app joins them, then the rules and error paths they rest on.
 */
public class EditorTest extends AppTest {

    /** The editor keeps the quote in static fields, which outlive a test as they outlive an editor. */
    @Before
    public void freshProcess() {
        // Empty text is what an editor with no quote starts with, and the empty-quote refusals
        // below depend on it.
        CreateQuoteActivity.quoteText = "";
        CreateQuoteActivity.authorText = "";
    }

    @Test
    public void opensFromMenuPictureAndPreviewAsTheExtrasSay() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_create_quote, 0);
        // The drawer's create item starts an editor with no quote, so the add-quotes hint is
        // visible.
        CreateQuoteActivity blank = open(menu, CreateQuoteActivity.class);
        assertEquals(View.VISIBLE, shown(blank, R.id.txtAddQuoteshere));
        assertEquals("", text(quoteView));

        // RandomPictureActivity's edit: quote, font and background
        CreateQuoteActivity picture = editor(picture(image("bg_life_2.png")));
        assertEquals("Still waters run deep.", text(quoteView));
        // The picture intent carries no author, so the author view is hidden.
        assertEquals(View.GONE, authorView.getVisibility());
        // The typeface extra replaces the default font, so the quote's typeface no longer matches
        // the toolbar's.
        assertNotSame(((TextView) picture.findViewById(R.id.toolbar_title)).getTypeface(), quoteView.getTypeface());
        // The picture type dims the background with a 0.4 overlay alpha.
        assertEquals(0.4f, opacityImage.getAlpha(), 0.001f);
        waitShows(photoEditorView.getSource(), "bg_life_2.png");

        // QuotesPreviewActivity's and FavQuotesPreviewActivity's edit: quote, author and two colours
        screenshot(editor(gradient(Color.RED, Color.BLUE)), "editor-gradient");
        assertEquals("Be kind.", text(quoteView));
        assertEquals("~ Anon", text(authorView));
        assertEquals(View.VISIBLE, authorView.getVisibility());
        assertEquals(View.GONE, photoEditorView.getVisibility());
        // The colors extra becomes the gradient's colours in the same order.
        int[] colours = ((GradientDrawable) quoteImage.getDrawable()).getColors();
        assertEquals(Color.RED, colours[0]);
        assertEquals(Color.BLUE, colours[1]);
    }

    @Test
    public void quoteAndAuthorAreTypedOrPickedAndShowWhenTheEditorResumes() throws Exception {
        // The controller is kept so the test can run the lifecycle the way returning from
        // AddQuotesActivity would.
        ActivityController<CreateQuoteActivity> controller = controller(create("main"));
        CreateQuoteActivity editor = controller.get();
        click(editor, R.id.txtAddQuoteshere);
        AddQuotesActivity add = open(editor, AddQuotesActivity.class);
        ((EditText) add.findViewById(R.id.editQuote)).setText("Be kind.");
        ((EditText) add.findViewById(R.id.editAuthor)).setText("Anon");
        click(add, R.id.btnDone);
        assertTrue(add.isFinishing());
        // The typed quote reaches the editor through the statics and shows only after the restart
        // cycle.
        controller.pause().stop().restart().start().resume();
        assertEquals("Be kind.", text(quoteView));
        // The author is shown with a "~ " prefix.
        assertEquals("~ Anon", text(authorView));
        assertEquals(View.VISIBLE, authorView.getVisibility());
        assertEquals(View.GONE, shown(editor, R.id.txtAddQuoteshere));

        // Add Quote, a quote picked from the collection, its author cleared
        click(editor, R.id.txtAddQuote);
        add = open(editor, AddQuotesActivity.class);
        // AddQuotesActivity opens with the current quote already filled in.
        assertEquals("Be kind.", text(add.findViewById(R.id.editQuote)));
        click(add, R.id.btnSelectQuote);
        SelectQuotesActivity select = open(add, SelectQuotesActivity.class);
        tap(rows(select.findViewById(R.id.recyclerNavItems), 1), 0, R.id.cardViewList);
        assertTrue(select.isFinishing());
        // Picking a quote also fills its author.
        assertEquals("Benjamin Franklin", text(add.findViewById(R.id.editAuthor)));
        ((EditText) add.findViewById(R.id.editAuthor)).setText("");
        click(add, R.id.btnDone);
        controller.pause().stop().restart().start().resume();
        assertEquals("Well done is better than well said.", text(quoteView));
        // An empty author hides the author view.
        assertEquals(View.GONE, authorView.getVisibility());
        // The picked quote's background URL is kept in AddQuotesActivity.imagePath; its last path
        // segment names the served file to wait for.
        String picked = AddQuotesActivity.imagePath;
        waitShows(photoEditorView.getSource(), picked.substring(picked.lastIndexOf('/') + 1));

        // Tapping the quote on the canvas opens AddQuotesActivity too; open() fails if anything
        // else was started.
        quoteView.performClick();
        quoteView.performClick();
        open(editor, AddQuotesActivity.class);
    }

    @Test
    public void textToolsStyleAndPlaceTheQuote() throws Exception {
        // The gradient editor has a quote, so the text tools do not refuse.
        CreateQuoteActivity editor = editor(gradient(Color.RED, Color.BLUE));
        click(editor, R.id.txtText);
        assertEquals(View.VISIBLE, shown(editor, R.id.cardText));
        click(editor, R.id.txtFont);
        tap(editor.findViewById(R.id.recyclerViewTypeFace), 3, R.id.txtTextTypeface);
        assertNotSame(((TextView) editor.findViewById(R.id.toolbar_title)).getTypeface(), quoteView.getTypeface());
        // The author always follows the quote's font.
        assertSame(quoteView.getTypeface(), authorView.getTypeface());
        click(editor, R.id.imageTypefaceCalligraphy);
        CalligraphyActivity calligraphy = open(editor, CalligraphyActivity.class);
        // Calligraphy fonts start locked, so the first open shows txtLocked.
        assertEquals(View.VISIBLE, shown(calligraphy, R.id.txtLocked));
        // Clearing the lock in prefs and reopening gives a usable list.
        new AppPrefs(app).clearCalligraphyLock();
        click(editor, R.id.imageTypefaceCalligraphy);
        RecyclerView calligraphyFonts = open(editor, CalligraphyActivity.class).findViewById(R.id.recyclerViewCalligraphy);
        tap(calligraphyFonts, 1, R.id.txtTextTypeface);
        View calligraphyRow = calligraphyFonts.findViewHolderForAdapterPosition(1).itemView;
        Typeface calligraphyFont = ((TextView) calligraphyRow.findViewById(R.id.txtTextTypeface)).getTypeface();
        // The very Typeface object of the tapped row is set on both views.
        assertSame(calligraphyFont, quoteView.getTypeface());
        assertSame(calligraphyFont, authorView.getTypeface());

        click(editor, R.id.txtFontColor);
        // pick(50) expects a mid grey, set on both the quote and the author.
        int grey = pick(50);
        assertEquals(grey, quoteView.getCurrentTextColor());
        assertEquals(grey, authorView.getCurrentTextColor());
        click(editor, R.id.txtShadow);
        slide(editor, R.id.seekbarShadow, 9);
        click(editor, R.id.txtShadowColor);
        assertEquals(pick(20), quoteView.getShadowColor());
        // Shadow progress 9 becomes radius 9, and the author gets the same shadow with dx 3.
        assertEquals(9f, quoteView.getShadowRadius(), 0.01f);
        assertEquals(3f, authorView.getShadowDx(), 0.01f);

        click(editor, R.id.txtSize);
        slide(editor, R.id.seekbarSize, 10);
        // Size progress 10 is expected as 24 sp; getTextSize reports pixels, hence the
        // scaledDensity factor.
        assertEquals(24 * editor.getResources().getDisplayMetrics().scaledDensity, quoteView.getTextSize(), 0.01f);
        click(editor, R.id.txtAlign);
        slide(editor, R.id.seekbarAlign, 8);
        // Align progress 8 is expected to give line spacing extra 2 and multiplier 3.
        assertEquals(2f, quoteView.getLineSpacingExtra(), 0.01f);
        assertEquals(3f, quoteView.getLineSpacingMultiplier(), 0.01f);
        click(editor, R.id.txtSpacing);
        slide(editor, R.id.seekbarSpacing, 3);
        // Spacing progress 3 is expected as 30 px of padding. The quote's bottom stays 0 while the
        // author's bottom gets 30.
        assertEquals(30, quoteView.getPaddingLeft());
        assertEquals(0, quoteView.getPaddingBottom());
        assertEquals(30, authorView.getPaddingBottom());
        click(editor, R.id.imgTxtRight);
        // Only the horizontal part of the gravity is compared.
        assertEquals(Gravity.RIGHT, quoteView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, authorView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // Corner and side placements are half the screen wide; the top, centre and bottom ones,
        // and Reset, use MATCH_PARENT.
        int half = editor.getResources().getDisplayMetrics().widthPixels / 2, full = ViewGroup.LayoutParams.MATCH_PARENT;
        // Each row holds a button id, the layout gravity it should set and the width it should
        // set; Reset at the end returns to centre and full width.
        int[][] placements = {
                {R.id.imgTxtTopLeftGravity, Gravity.TOP | Gravity.LEFT, half}, {R.id.imgTxtTopGravity, Gravity.TOP, full},
                {R.id.imgTxtTopRightGravity, Gravity.TOP | Gravity.RIGHT, half},
                {R.id.imgTxtLeftGravity, Gravity.CENTER_VERTICAL | Gravity.LEFT, half},
                {R.id.imgTxtCenterGravity, Gravity.CENTER, full},
                {R.id.imgTxtRightGravity, Gravity.CENTER_VERTICAL | Gravity.RIGHT, half},
                {R.id.imgTxtBottomLeftGravity, Gravity.BOTTOM | Gravity.LEFT, half},
                {R.id.imgTxtBottomGravity, Gravity.BOTTOM, full},
                {R.id.imgTxtBottomRightGravity, Gravity.BOTTOM | Gravity.RIGHT, half}, {R.id.txtReset, Gravity.CENTER, full}};
        for (int[] placement : placements) {
            click(editor, placement[0]);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.findViewById(R.id.layoutQuoteAndAuthor).getLayoutParams();
            assertEquals(placement[1], params.gravity);
            assertEquals(placement[2], params.width);
        }
        // Reset also undoes the right alignment set earlier, so the quote's gravity is CENTER
        // again.
        assertEquals(Gravity.CENTER, quoteView.getGravity());
    }

    @Test
    public void backgroundPicturesComeFromStoreMoreImagesAndCroppedGallery() throws Exception {
        CreateQuoteActivity editor = editor(create("main"));
        ImageView source = photoEditorView.getSource();
        click(editor, R.id.txtBG);
        // The first store row of the main editor is bg_wisdom_1.png.
        tap(rows(editor.findViewById(R.id.recyclerViewStore), 1), 0, R.id.layoutRawFrames);
        waitShows(source, "bg_wisdom_1.png");
        click(editor, R.id.txtMoreImages);
        BgImageActivity more = open(editor, BgImageActivity.class);
        // Row 1 of More Images is bg_wisdom_2.png, and tapping it finishes that screen.
        tap(rows(more.findViewById(R.id.recyclerViewImages), 2), 1, R.id.cardViewQuotes);
        assertTrue(more.isFinishing());
        waitShows(source, "bg_wisdom_2.png");

        // Gallery: a 300 x 200 photo shows, then comes back from the cropper 1:1
        click(editor, R.id.txtGallery);
        // Gallery starts for a result with a chooser that wraps an ACTION_PICK intent.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(300, 200)));
        // The picked photo shows uncropped first, at its full 300 px width.
        assertEquals(300, ((BitmapDrawable) source.getDrawable()).getBitmap().getWidth());
        // crop() runs the cropper the editor started next and returns the request code it was
        // started with.
        assertEquals(203, crop(editor));
        Bitmap square = ((BitmapDrawable) source.getDrawable()).getBitmap();
        // 200 by 200 is the 300 by 200 photo cut to a square on its shorter side.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
    }

    @Test
    public void backgroundEffectsOverlayColourAndGradient() throws Exception {
        CreateQuoteActivity editor = editor(picture(image("bg_life_1.png")));
        waitShows(photoEditorView.getSource(), "bg_life_1.png");
        click(editor, R.id.txtBG);
        click(editor, R.id.txtEffect);
        // A snapshot before the effect, so the change can be seen by comparing drawings.
        Bitmap plain = draw(photoEditorView);
        // The effect list follows PhotoFilter's order, so the enum ordinal is the row; id 0 taps
        // the whole row.
        tap(editor.findViewById(R.id.recyclerViewEffect), PhotoFilter.NEGATIVE.ordinal(), 0);
        assertFalse(plain.sameAs(draw(photoEditorView)));

        click(editor, R.id.txtOverlay);
        click(editor, R.id.txtOverlayColor);
        // The overlay colour is set as opacityImage's background.
        assertEquals(pick(50), ((ColorDrawable) opacityImage.getBackground()).getColor());
        click(editor, R.id.txtOverlayImg);
        OverlayActivity overlays = open(editor, OverlayActivity.class);
        tap(rows(overlays.findViewById(R.id.recyclerViewImages), 1), 0, R.id.cardViewQuotes);
        waitShows(opacityImage, "overlay_dark.png");
        // Picking an overlay image clears the overlay colour to transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) opacityImage.getBackground()).getColor());
        slide(editor, R.id.seekbarOverlay, 7);
        // Overlay progress 7 becomes alpha 0.7.
        assertEquals(0.7f, opacityImage.getAlpha(), 0.001f);

        // a solid colour, on which effects refuse
        click(editor, R.id.txtColor);
        // A solid colour fills quoteImage's background and hides the photo view.
        assertEquals(pick(20), ((ColorDrawable) quoteImage.getBackground()).getColor());
        assertEquals(View.GONE, photoEditorView.getVisibility());
        click(editor, R.id.txtBG);
        click(editor, R.id.txtEffect);
        // Effects need a picture background, so on a colour they toast and keep the panel closed.
        assertEquals("Please set background image for apply effects", toast());
        assertEquals(View.GONE, shown(editor, R.id.cardEffect));

        click(editor, R.id.txtGradient);
        GradientColorActivity gradient = open(editor, GradientColorActivity.class);
        int[] stops = {R.id.layoutStartColor, R.id.layoutCenterColor, R.id.layoutEndColor};
        int[] picked = new int[3];
        for (int i = 0; i < 3; i++) {
            click(gradient, stops[i]);
            // The three stops get lightness 20, 50 and 80.
            picked[i] = pick(20 + 30 * i);
        }
        click(gradient, R.id.btnApplyGreColor);
        assertTrue(gradient.isFinishing());
        int[] drawn = ((GradientDrawable) quoteImage.getDrawable()).getColors();
        // Comparing one string shows all three colours when the assertion fails.
        assertEquals(picked[0] + " " + picked[1] + " " + picked[2], drawn[0] + " " + drawn[1] + " " + drawn[2]);
        click(editor, R.id.txtBG);
        click(editor, R.id.txtEffect);
        // A gradient background refuses effects the same way.
        assertEquals(View.GONE, shown(editor, R.id.cardEffect));
    }

    @Test
    public void blurSoftensTheGalleryPhotosEdgeWhileTheSwitchIsOn() throws Exception {
        CreateQuoteActivity editor = editor(create("main"));
        click(editor, R.id.txtBG);
        click(editor, R.id.txtGallery);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        // photo(40, 40) is green at x 0 to 19 and black from x 20, so the edge lies between pixels
        // 19 and 20.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo(40, 40)));
        click(editor, R.id.txtBlur);
        click(editor, R.id.switchBlur);
        slide(editor, R.id.seekbarBlur, 5);
        Bitmap blurred = ((BitmapDrawable) photoEditorView.getSource().getDrawable()).getBitmap();
        // With blur on, the edge pixels mix: pixel 19 loses some green and pixel 20 gains some.
        assertTrue(Color.green(blurred.getPixel(19, 20)) < 255 && Color.green(blurred.getPixel(20, 20)) > 0);
        // Pixel 5 is 15 px from the edge and stays pure green at blur progress 5.
        assertEquals(Color.GREEN, blurred.getPixel(5, 20));

        // Turning the switch off brings back the sharp photo.
        click(editor, R.id.switchBlur);
        Bitmap sharp = ((BitmapDrawable) photoEditorView.getSource().getDrawable()).getBitmap();
        assertEquals(Color.GREEN, sharp.getPixel(19, 20));
        assertEquals(Color.BLACK, sharp.getPixel(20, 20));
    }

    @Test
    public void tappedEmojiBecomesAMovableSticker() {
        CreateQuoteActivity editor = editor(create("main"));
        View stickers = CreateQuoteActivity.stickerView;
        // A drawing of the empty sticker layer, compared against the later ones.
        Bitmap empty = draw(stickers);
        click(editor, R.id.txtSticker);
        tap(editor.findViewById(R.id.recyclerViewEmoji), 0, R.id.txtEmoji);
        // Tapping an emoji closes the emoji panel and adds a sticker drawn with its controls.
        assertEquals(View.GONE, shown(editor, R.id.layoutEmoji));
        Bitmap withControls = draw(stickers);
        assertFalse(empty.sameAs(withControls));
        // After imgOpacity the drawing differs from both earlier ones: the sticker is still drawn,
        // but not as it was with its controls.
        click(editor, R.id.imgOpacity);
        Bitmap plain = draw(stickers);
        assertFalse(plain.sameAs(withControls));
        assertFalse(plain.sameAs(empty));

        // A drag from the centre, 60 px right and 20 px down, must move what is drawn.
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_MOVE, x + 60, y + 20);
        touch(stickers, MotionEvent.ACTION_UP, x + 60, y + 20);
        assertFalse(plain.sameAs(draw(stickers)));
    }

    @Test
    public void frameShowsWhileTheSwitchIsOnAndTakesTheFrameColour() {
        CreateQuoteActivity editor = editor(create("main"));
        View frame = CreateQuoteActivity.framesLayout;
        click(editor, R.id.txtFrame);
        click(editor, R.id.txtChooseColorFrames);
        // Choosing a frame colour before any frame only toasts.
        assertEquals("Please select frame", toast());
        tap(editor.findViewById(R.id.recyclerViewFrames), 2, R.id.layoutRawFrames);
        // Tapping a frame switches frames on and shows the frame layout.
        assertTrue(((Switch) editor.findViewById(R.id.switchFrames)).isChecked());
        assertEquals(View.VISIBLE, frame.getVisibility());
        click(editor, R.id.txtChooseColorFrames);
        // The frame colour is applied as an SRC_ATOP colour filter on the frame's background.
        assertEquals(new PorterDuffColorFilter(pick(50), PorterDuff.Mode.SRC_ATOP), frame.getBackground().getColorFilter());
        click(editor, R.id.switchFrames);
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void removeWatermarkSpendsACoinCancelGivesItBackSavingKeepsItSpent() {
        AppPrefs prefs = new AppPrefs(app);
        CreateQuoteActivity editor = editor(create("main"));
        click(editor, R.id.txtRemoveWatermark);
        Dialog dialog = dialog();
        click(dialog, R.id.btnRemove);
        // Remove spends one of the 3 coins, and the dialog shows the new balance.
        assertEquals(2, prefs.getCount());
        assertEquals("2 Coins", text(dialog.findViewById(R.id.txtCoins)));
        assertEquals(View.INVISIBLE, shown(editor, R.id.txtWatermark));
        click(dialog, R.id.btnCancel);
        // Cancel refunds the coin and shows the watermark again.
        assertEquals(3, prefs.getCount());
        assertEquals(View.VISIBLE, shown(editor, R.id.txtWatermark));

        click(editor, R.id.txtRemoveWatermark);
        click(dialog(), R.id.btnRemove);
        click(dialog(), R.id.btnSave);
        click(editor, R.id.txtSave);
        assertEquals(2, prefs.getCount());
        // Saving the image keeps the coin spent at 2, yet the editor's watermark shows again
        // afterwards.
        assertEquals(View.VISIBLE, shown(editor, R.id.txtWatermark));
    }

    @Test
    public void saveWritesAJpegNamedByTimeAndOpenShowsIt() {
        CreateQuoteActivity editor = editor(gradient(Color.RED, Color.BLUE));
        // The download menu item saves just as the Save button does below.
        shadowOf(editor).clickMenuItem(R.id.download);
        File[] saved = saved();
        assertEquals(1, saved.length);
        // The name is 8 digits, an underscore, 6 digits and .jpg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        // The saved image has the width of mainLayout, the view that is saved.
        assertEquals(CreateQuoteActivity.mainLayout.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        press((AlertDialog) dialog(), DialogInterface.BUTTON_POSITIVE);
        ImageShowActivity image = open(editor, ImageShowActivity.class);
        // The outputfile extra carries the saved File itself.
        assertEquals(saved[0], image.getIntent().getSerializableExtra("outputfile"));
        assertTrue(((ImageView) image.findViewById(R.id.imgPreview)).getDrawable() != null);

        saved[0].delete();
        click(editor, R.id.txtSave);
        assertEquals(1, saved().length);

        // without storage, Save asks first and the grant carries the save on
        saved()[0].delete();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        click(editor, R.id.txtSave);
        assertEquals(0, saved().length);
        shadowOf(app).grantPermissions(storage);
        // Request code 1 is the one the editor asks storage with; the grant finishes the pending
        // save.
        editor.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, saved().length);
    }

    @Test
    public void tutorialShowsOnceAndBackClosesPanelsThenAsksToDiscard() {
        CreateQuoteActivity first = editor(create("main"));
        // The tutorial has six targets; each one appears after a delay, hence the second of idling
        // before each click.
        for (int step = 0; step < 6; step++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            find(first.getWindow().getDecorView(), TapTargetView.class).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Finishing the tutorial turns off the isCreate flag, so a second editor shows none.
        assertFalse(new AppPrefs(app).isCreate());

        CreateQuoteActivity editor = editor(create("main"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, find(editor.getWindow().getDecorView(), TapTargetView.class));
        click(editor, R.id.txtSticker);
        // The first back press only closes the open sticker panel, without a dialog.
        editor.onBackPressed();
        assertEquals(View.GONE, shown(editor, R.id.layoutEmoji));
        assertFalse(dialog() != null && dialog().isShowing());
        // With no panel open, back asks to discard, and the positive button finishes the editor.
        editor.onBackPressed();
        press((AlertDialog) dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void textToolsRefuseWhileTheQuoteIsEmpty() {
        CreateQuoteActivity editor = editor(create("main"));
        click(editor, R.id.txtText);
        // The Text tool refuses an empty quote with its own message and keeps its card hidden.
        assertEquals("Please select quote", toast());
        assertEquals(View.GONE, shown(editor, R.id.cardText));
        int[] tools = {R.id.txtFont, R.id.txtFontColor, R.id.txtShadow};
        for (int i = 0; i < tools.length; i++) {
            click(editor, tools[i]);
            // The toast count starts at 2 because the Text tool already showed one, so each
            // refusing tool adds exactly one.
            assertEquals(i + 2, ShadowToast.shownToastCount());
            assertEquals("Please enter quote", toast());
        }
        assertEquals(View.GONE, shown(editor, R.id.cardTypeFace));
        assertEquals(View.GONE, shown(editor, R.id.cardViewShadow));
        // No colour picker was opened by the font colour tool.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void coinComesBackWithTheWatermarkWhenTheEditorStopsUnsavedAndNoCoinsLeadToTheCoinBox() {
        AppPrefs prefs = new AppPrefs(app);
        ActivityController<CreateQuoteActivity> controller = controller(create("main"));
        CreateQuoteActivity editor = controller.get();
        click(editor, R.id.txtRemoveWatermark);
        click(dialog(), R.id.btnRemove);
        click(dialog(), R.id.btnSave);
        assertEquals(2, prefs.getCount());
        click(editor, R.id.txtAddQuote);
        // Opening AddQuotesActivity sends the editor to the background.
        open(editor, AddQuotesActivity.class);
        controller.pause().stop();
        // Stopping with the watermark removed but the image unsaved refunds the coin: 2 becomes 3.
        assertEquals(3, prefs.getCount());
        controller.restart().start().resume();
        // The watermark is visible again after the refund.
        assertEquals(View.VISIBLE, shown(editor, R.id.txtWatermark));
        click(editor, R.id.txtRemoveWatermark);
        click(dialog(), R.id.btnCancel);
        assertEquals(3, prefs.getCount());

        prefs.setCount(0);
        click(editor, R.id.txtRemoveWatermark);
        Dialog dialog = dialog();
        assertEquals("Earn Coins", text(dialog.findViewById(R.id.btnRemove)));
        click(dialog, R.id.btnRemove);
        // With 0 coins the button closes the dialog and starts the coin box without spending.
        assertFalse(dialog.isShowing());
        assertEquals(CoinBoxActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getCount());
        assertEquals(View.VISIBLE, shown(editor, R.id.txtWatermark));
    }

    @Test
    public void filteredPictureIsSavedThroughThePhotoEditorOnceStorageIsAllowed() throws Exception {
        CreateQuoteActivity editor = editor(picture(image("bg_life_1.png")));
        waitShows(photoEditorView.getSource(), "bg_life_1.png");
        click(editor, R.id.txtBG);
        click(editor, R.id.txtEffect);
        // The NEGATIVE filter makes the save go through the photo editor.
        tap(editor.findViewById(R.id.recyclerViewEffect), PhotoFilter.NEGATIVE.ordinal(), 0);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        shadowOf(editor).clickMenuItem(R.id.download);
        // Without storage the download asks for it with request code 1 and writes nothing yet.
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertEquals(0, saved().length);

        editor.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial offers app settings through the dialog's positive button.
        press((AlertDialog) dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(storage);
        editor.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, saved().length);
        // After the granted save, the saved dialog is showing.
        assertTrue(dialog().isShowing());
    }

    @Test
    public void backgroundThatFailsToLoadBecomesAGradient() throws Exception {
        editor(picture(image("missing.png")));
        waitFor(() -> {
            // Picasso posts its failure to the main looper, so each poll first runs the clock.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return "Failed to load background image.Try again!".equals(toast());
        });
        assertEquals(View.GONE, photoEditorView.getVisibility());
        // A failed background falls back to a gradient and hides the photo view.
        assertTrue(quoteImage.getDrawable() instanceof GradientDrawable);
    }

    // ---- helpers ----

    private Intent create(String type) {
        // The intent for a blank editor of the given type with an empty category.
        return new Intent(app, CreateQuoteActivity.class).putExtra("type", type).putExtra("category", "");
    }

    /** As RandomPictureActivity's edit sends it. */
    private Intent picture(String background) {
        // The typeface extra is a font path inside the app's assets.
        return create("picture").putExtra("quote", "Still waters run deep.").putExtra("bgimage", background)
                .putExtra("category", "wisdom").putExtra("typeface", "fonts/3_Merienda-Regular.ttf");
    }

    /** As QuotesPreviewActivity's and FavQuotesPreviewActivity's edit send it. */
    private Intent gradient(int from, int to) {
        return create("edit_gradient").putExtra("quote", "Be kind.").putExtra("author", "Anon").putExtra("colors", new int[]{from, to});
    }

    private static String image(String name) {
        // Image URLs are built on the base given by the quotes.api.url system property.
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
        // getNextStartedActivity takes the recorded intent off the activity's list, so each
        // recorded start is opened only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the looper after each click lets posted work finish before the assertions.
        ShadowLooper.idleMainLooper();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void slide(Activity activity, int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
    }

    /** Waits until the list, filled from the server, has at least count rows. */
    private static RecyclerView rows(RecyclerView list, int count) throws InterruptedException {
        // Server lists fill in asynchronously, so this polls the adapter's count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    /** Taps the view with the id (0: the whole row) in the list's row at position. */
    private static void tap(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list
        // scrolls there and runs the clock first.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the open colour picker's lightness slider, presses ok and gives the colour picked. */
    private static int pick(int lightness) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first SeekBar in the dialog is taken as the lightness slider.
        find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(lightness);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The expected colour is a grey with value lightness/100; for example pick(50) expects HSV
        // (0, 0, 0.5).
        return Color.HSVToColor(new float[]{0f, 0f, lightness / 100f});
    }

    /**
     * Depth-first search returning the first view of the type, the root included, or null when
     * none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the image view shows the server's picture of that name; Picasso's threads need the clock to run. */
    private static void waitShows(ImageView view, String name) throws InterruptedException {
        Bitmap expected = BitmapFactory.decodeFile("stubs/data/images/" + name);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // sameAs compares every pixel, so only the exact served image ends the wait.
            return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
        });
    }

    private static File[] saved() {
        // Only names ending in .jpg are listed from the main folder.
        return AppUtils.getAppDirectory("main").listFiles((dir, name) -> name.endsWith(".jpg"));
    }

    private static Bitmap draw(View view) {
        // The view must already have a non-zero size, since createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are the same instant, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A photo of that size, as a gallery hands it over (a content Uri): green, its right half black. */
    private Uri photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // A default Paint fills black, so the right half from width/2 turns black.
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, new Paint());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content Uri is registered with the shadow resolver, so the editor's read of it gets
        // the PNG.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on each open, so the Uri can be read more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Runs the crop screen the editor started, presses Crop, hands its result back and gives the request code. */
    private static int crop(CreateQuoteActivity editor) {
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // The first Button found in the cropper is in the button row, and child 1 of that row is
        // taken as Crop.
        ViewGroup buttons = (ViewGroup) find(cropper.getWindow().getDecorView(), Button.class).getParent();
        buttons.getChildAt(1).performClick();
        // The cropper's result code and intent are handed back to the editor as its activity
        // result.
        shadowOf(editor).receiveResult(started.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return started.requestCode;
    }
}
