/*
 * Builds a fixed list of six font asset paths in onCreate and then runs one preference check. The
 * list goes to FontAdapter in a vertical list, or, when the check is on, the list gets no adapter
 * at all and a locked message is shown in its place.
 */
package com.garvovan.creator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.adapters.FontAdapter;

import java.util.ArrayList;

/**
 * Calligraphy fonts for the editor's quote and author. While AppPrefs' calligraphy lock is on, the
 * screen only says the fonts are locked; otherwise a tap in FontAdapter applies a font and closes
 * this screen.
 */
public class CalligraphyActivity extends AppCompatActivity {

    /**
     * Filled in onCreate; each new instance starts with an empty list, so a recreated screen does
     * not add the entries twice.
     */
    ArrayList<String> fontFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calligraphy);

        // createFromAsset throws if this asset is missing.
        Typeface menu_font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(menu_font);
        setSupportActionBar(toolbar);

        // The built-in title is hidden because the custom TextView in the toolbar shows it
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Calligraphy");

        RecyclerView recyclerView = findViewById(R.id.recyclerViewCalligraphy);
        // One font per row, laid out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Asset paths handed to FontAdapter; each must exist under assets.
        fontFiles.add("fonts/AlexBrush-Regular.ttf");
        fontFiles.add("fonts/Allura-Regular.ttf");
        fontFiles.add("fonts/GreatVibes-Regular.ttf");
        fontFiles.add("fonts/Parisienne-Regular.ttf");
        fontFiles.add("fonts/Tangerine-Regular.ttf");
        fontFiles.add("fonts/Calligraffitti-Regular.ttf");

        // The lock is read only once here, so a change to the preference takes effect only when
        // the screen is created again.
        if (new AppPrefs(getApplicationContext()).isCalligraphyLocked()) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.txtLocked).setVisibility(View.VISIBLE);
        } else {
            // The adapter is set only in the unlocked branch, so a locked screen has no items even
            // though the list was filled.
            recyclerView.setAdapter(new FontAdapter(this, R.layout.raw_typeface, fontFiles));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without applying any font.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
