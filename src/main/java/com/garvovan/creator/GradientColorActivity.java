/*
 * Lets the user pick start, center and end colours for a gradient, shows each choice in a bordered
 * swatch next to a live preview, and on Apply places that gradient in CreateQuoteActivity's shared
 * quote image before closing. The three colours live in static fields, so they persist across
 * launches of this screen while the process lives, with -1 marking a colour not yet picked. Each
 * pick goes through pickColor, which updates one swatch and redraws the preview through
 * updateGradientPreview; onResume redraws it too, so reopening shows earlier picks.
 */
package com.garvovan.creator;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

public class GradientColorActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    LinearLayout startColorLayout,centerColorLayout,endColorLayout, gradientLayout;
    Button applyButton;
    TextView startColorText, centerColorText, endColorText;
    /**
     * -1 is also the int value of opaque white (0xFFFFFFFF), so an unpicked colour draws as white
     * in the gradient, and choosing pure white reads as unpicked to the swatch checks in onCreate.
     */
    public static int startColor = -1;
    public static int centerColor = -1;
    public static int endColor = -1;

    private AdView adView;
    private AppPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradient_color);

        SettingsLoader settingsLoader = new SettingsLoader(getApplicationContext());
        // Sets the shared connectivity flag that the banner check at the end of onCreate reads.
        AppUtils.connected = settingsLoader.isConnected();

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Create Gradient Color");

        startColorLayout = findViewById(R.id.layoutStartColor);
        centerColorLayout = findViewById(R.id.layoutCenterColor);
        endColorLayout = findViewById(R.id.layoutEndColor);
        gradientLayout = findViewById(R.id.layoutGrebg);
        applyButton = findViewById(R.id.btnApplyGreColor);

        startColorText = findViewById(R.id.txtStartColor);
        centerColorText = findViewById(R.id.txtCenterColor);
        endColorText = findViewById(R.id.txtEndColor);

        adView = findViewById(R.id.adView);
        prefs = new AppPrefs(getApplicationContext());

        GradientDrawable border = new GradientDrawable();
        // A 1-pixel opaque black outline on a white fill marks swatches with no chosen colour.
        border.setStroke(1, 0xFF000000);
        border.setColor(Color.WHITE);

        // Each swatch shows its stored colour with the same outline when one was picked on an
        // earlier visit, or the plain white bordered box while the value is still -1.
        if(startColor == -1)
            startColorText.setBackgroundDrawable(border);
        else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(startColor);
            gradientDrawable.setStroke(1, 0xFF000000);
            startColorText.setBackgroundDrawable(gradientDrawable);
        }

        if(centerColor == -1)
            centerColorText.setBackgroundDrawable(border);
        else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(centerColor);
            gradientDrawable.setStroke(1, 0xFF000000);
            centerColorText.setBackgroundDrawable(gradientDrawable);
        }
        if(endColor == -1)
            endColorText.setBackgroundDrawable(border);
        else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(endColor);
            gradientDrawable.setStroke(1, 0xFF000000);
            endColorText.setBackgroundDrawable(gradientDrawable);
        }


        startColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor(1);
            }
        });
        centerColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor(2);
            }
        });
        endColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickColor(3);
            }
        });

        // Hides CreateQuoteActivity's photo editor view and swaps its quote image for the
        // gradient; both are static fields there, so that activity must have set them before this
        // button is pressed. Setting resource 0 clears any earlier picture first.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateQuoteActivity.photoEditorView.setVisibility(View.GONE);
                CreateQuoteActivity.quoteImage.setImageResource(0);
                // BL_TR runs the colours from bottom-left to top-right, the same direction as the
                // preview.
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.BL_TR,
                        new int[] { startColor, centerColor, endColor });
                gradientDrawable.setCornerRadius(0f);
                CreateQuoteActivity.quoteImage.setImageDrawable(gradientDrawable);
                finish();
            }
        });
        if (prefs.isAds() && AppUtils.connected)
            loadBannerAd();
    }

    /**
     * Rebuilds the preview from the three current colours; unpicked ones are still -1 and show as
     * white.
     */
    private void updateGradientPreview() {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[] { startColor, centerColor, endColor });
        gd.setCornerRadius(0f);
        gradientLayout.setBackgroundDrawable(gd);
    }

    /**
     * mode picks the target: 1 start, 2 center, 3 end; any other value changes no colour and only
     * redraws the preview. Colours change only when OK is pressed.
     */
    private void pickColor(final int mode) {

        ColorPickerDialogBuilder.with(this)
                .setTitle("Choose color")
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    // Live selection while the dialog is open is ignored.
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        if(mode == 1) {
                            startColor = selectedColor;
                            GradientDrawable border = new GradientDrawable();
                            border.setColor(startColor);
                            border.setStroke(1, 0xFF000000);
                            startColorText.setBackgroundDrawable(border);
                        }
                        else if(mode == 2) {
                            centerColor = selectedColor;
                            GradientDrawable border = new GradientDrawable();
                            border.setColor(centerColor);
                            border.setStroke(1, 0xFF000000);
                            centerColorText.setBackgroundDrawable(border);
                        }
                        else if(mode == 3) {
                            endColor = selectedColor;
                            GradientDrawable border = new GradientDrawable();
                            border.setColor(endColor);
                            border.setStroke(1, 0xFF000000);
                            endColorText.setBackgroundDrawable(border);
                        }
                        gradientLayout.setBackgroundColor(selectedColor);
                        updateGradientPreview();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    // Cancel leaves every colour as it was.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on each return to the screen, so colours kept in the static fields from an
        // earlier visit show at once.
        updateGradientPreview();
    }

    private void loadBannerAd(){
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner appears only after an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow closes the screen; the item is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
