package com.garvovan.creator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovan.creator.adapters.FontAdapter;

import java.util.ArrayList;

/**
 * Calligraphy fonts for the editor's quote and author. The fonts stay locked until the user
 * unlocks them once with coins; then a tap in FontAdapter applies one and closes this screen.
 */
public class CalligraphyActivity extends AppCompatActivity {

    /**
     * Coins the one-time unlock of the calligraphy fonts takes.
     */
    private static final int UNLOCK_COINS = 3;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    FontAdapter adapter;
    ArrayList<String> fontFiles = new ArrayList<>();
    private AppPrefs prefs;
    private LinearLayout lockLayout;
    private TextView coinsText;
    private Button unlockButton;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calligraphy);

        Typeface menu_font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(menu_font);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Calligraphy");

        prefs = new AppPrefs(getApplicationContext());
        lockLayout = findViewById(R.id.layoutLock);
        coinsText = findViewById(R.id.txtCoins);
        unlockButton = findViewById(R.id.btnUnlock);
        recyclerView = findViewById(R.id.recyclerViewCalligraphy);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Asset paths handed to FontAdapter; each must exist under assets.
        fontFiles.add("fonts/AlexBrush-Regular.ttf");
        fontFiles.add("fonts/Allura-Regular.ttf");
        fontFiles.add("fonts/GreatVibes-Regular.ttf");
        fontFiles.add("fonts/Parisienne-Regular.ttf");
        fontFiles.add("fonts/Tangerine-Regular.ttf");
        fontFiles.add("fonts/Calligraffitti-Regular.ttf");

        // Spends the coins and lifts the lock for good; with too few coins it leads to
        // CoinBoxActivity, and onResume shows the new count on return.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getCount() >= UNLOCK_COINS) {
                    prefs.setCount(prefs.getCount() - UNLOCK_COINS);
                    prefs.clearCalligraphyLock();
                    showFonts();
                } else {
                    Intent i = new Intent(getApplicationContext(), CoinBoxActivity.class);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFonts();
    }

    /**
     * While the lock is on only the unlock panel shows, so no font can be applied.
     */
    private void showFonts() {
        if (prefs.isCalligraphyLocked()) {
            recyclerView.setVisibility(View.GONE);
            lockLayout.setVisibility(View.VISIBLE);
            coinsText.setText(prefs.getCount() + " Coins");
            if (prefs.getCount() >= UNLOCK_COINS) {
                unlockButton.setText("Unlock for " + UNLOCK_COINS + " Coins");
            } else {
                unlockButton.setText("Earn Coins");
            }
        } else {
            lockLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new FontAdapter(CalligraphyActivity.this, R.layout.raw_typeface, fontFiles);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
