/*
 * Hosts the main screen, a navigation drawer whose items either swap a fragment into
 * frame_container or start another action: the create-quote screen, share text or the store page.
 * currentSection, currentFragment and selectedMenuId record which drawer entry is showing.
 * onBackPressed uses currentSection to fall back to Picture Quotes before offering exit, and
 * onResume uses selectedMenuId to restore the drawer's check mark and to refresh the coin count.
 * Exit passes through a rate prompt, kept in the "ratePref" preferences until the user answers it,
 * and then through a press-twice rule. A one-time tap-target tutorial on the toolbar appears one
 * second after creation.
 */
package com.garvovan.creator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;

/**
 * Menu Activity contains list of fragment based on selected options from navigation drawer.
 */

public class MenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private NavigationView navigationView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Section number of the displayed fragment: 1 Picture Quotes, 2 Favourites, 3 Quotes, 4 Saved
     * Quotes, 5 Earn Coins, 6 Contact, 7 About, 8 Privacy. Any value other than 1 makes Back
     * return to section 1.
     */
    private int currentSection = 1;
    private LinearLayout coinLayout;
    /**
     * Static, so it can be reached without an instance of this activity. It is assigned in
     * onCreate to the label inside the coin item's action view and is rewritten from
     * userStore.getCount() in onResume.
     */
    public static TextView coinsText;
    AppPrefs userStore;
    Fragment currentFragment = null;
    /**
     * Menu item id to show as checked. It is set on every fragment switch but not by items that
     * only start an action, so onResume can restore the real section's check mark after returning
     * from them.
     */
    private int selectedMenuId;
    /**
     * Time in milliseconds of the last Back press that showed the exit toast; 0 means no such
     * press yet.
     */
    private long lastBackPressTime = 0;
    /**
     * Holds the "isRate" flag, which defaults to true. While it is true, every exit attempt from
     * section 1 shows the rate dialog.
     */
    private SharedPreferences ratePrefs;
    private ActionBarDrawerToggle drawerToggle;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        userStore = new AppPrefs(this);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText(R.string.app_name);

        ratePrefs = getSharedPreferences("ratePref", Context.MODE_PRIVATE);
        // One editor is kept and reused; each button handler commits synchronously before
        // finishing.
        prefsEditor = ratePrefs.edit();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(drawerToggle);
        // Makes the toolbar's drawer icon match whether the drawer is open. As a registered
        // listener, the toggle keeps the icon in step as the drawer moves.
        drawerToggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Show Default fragment on first launch
        selectDefaultFragment();

        // Handler() binds to the main looper here, so showTutorial runs on the UI thread one
        // second after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorial();
            }
        }, 1000);

        // The coin drawer item carries a custom action view, which must be a LinearLayout holding
        // news_count; otherwise the cast fails or coinsText ends up null. updateCoinsText first
        // runs in onResume, after this assignment.
        coinLayout = (LinearLayout) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_coin));
        coinsText = (TextView) coinLayout.findViewById(R.id.news_count);
        coinsText.setTypeface(font);
    }

    // Update count in views and navigation view
    private void updateCoinsText(){
        // The label is the stored count followed by " Coins"; for example, a count of 25 shows "25
        // Coins".
        coinsText.setText(userStore.getCount()+" Coins");
    }

    // Select default menu
    private void selectDefaultFragment(){
        // Every drawer item is unchecked first and item 0 is checked at the end, so the first menu
        // item is the one marked for Picture Quotes.
        int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
        int menuId = R.id.nav_picture_quote;
        currentSection = 1;
        currentFragment = new QuotesCategoryFragment();
        selectedMenuId = menuId;
        if (currentFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // replace drops whatever fragment was in frame_container. Any exception from commit is
            // swallowed and the old fragment stays, including the IllegalStateException thrown
            // once the activity's state has been saved.
            try {
                fragmentManager.beginTransaction().replace(R.id.frame_container, currentFragment).commit();
            }catch (Exception e){}
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
        toolbarTitle.setText("Picture Quotes");
        navigationView.getMenu().getItem(0).setChecked(true);
    }

    private void showTutorial() {
        // Runs only while userStore.isMenuShown() is true. All three overridden callbacks call
        // hideMenu(), so the dismissal is recorded whichever of them fires.
        if(userStore.isMenuShown()) {
            final SpannableString tutsTitle = new SpannableString("Tap here to browse quotes, create custom quotes, picture quotes, your created/saved quotes and favourites.\n(click to dismiss)");
            // Underlines the last 13 characters of the text, from length-13 to length, which fall
            // inside the closing "(click to dismiss)" hint.
            tutsTitle.setSpan(new UnderlineSpan(), tutsTitle.length() - 13, (tutsTitle.length()), 0);
            TapTargetView.showFor(MenuActivity.this,
                    TapTarget.forView(toolbar, "Main menu", tutsTitle).cancelable(true).targetCircleColor(R.color.colorBlack).drawShadow(true).textColor(R.color.colorWhite)
                            .titleTextDimen(R.dimen.title_text_size).tintTarget(false),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            view.dismiss(true);
                            userStore.hideMenu();
                        }

                        @Override
                        public void onOuterCircleClick(TapTargetView view) {
                            super.onOuterCircleClick(view);
                            view.dismiss(true);
                            userStore.hideMenu();
                        }

                        @Override
                        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                            Log.d("TapTargetViewSample", "You dismissed me :(");
                            userStore.hideMenu();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back is handled in this order: close an open drawer; otherwise leave any other section
        // for Picture Quotes; otherwise, from section 1, show the rate dialog while isRate is
        // true. Only after that flag is cleared does the double-press exit apply.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentSection != 1) {
            selectDefaultFragment();
        }
        else if (ratePrefs.getBoolean("isRate", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Rate this app");
            builder.setMessage("If you like my application, would you take a moment to rate it? It won't take more than a minute." +
                    " Your positive ratings and feedback will help me a lot.\nThanks for your support!");
            builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is cleared before the store is opened. If startActivity throws, a
                    // toast says so and the screen stays open with the prompt already
                    // disabled.
                    try {
                        prefsEditor.putBoolean("isRate", false);
                        prefsEditor.commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "No app store found to rate this app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton("No,Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining is stored permanently, so later exits skip the dialog.
                    prefsEditor.putBoolean("isRate", false);
                    prefsEditor.commit();
                    finish();
                }
            });
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Later leaves isRate true, so the dialog returns on the next exit attempt
                    // from section 1.
                    finish();
                }
            });
            builder.show();
        } else if (this.lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else if (this.lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Fragment items set the section, fragment, title and selectedMenuId together. The
        // create-quote, share and rate items only start another activity and leave those fields as
        // they were.
        int id = item.getItemId();
        if (id == R.id.nav_picture_quote) {
            currentSection = 1;
            currentFragment = new QuotesCategoryFragment();
            toolbarTitle.setText("Picture Quotes");
            selectedMenuId = id;
        } else if (id == R.id.nav_fav) {
            currentSection = 2;
            currentFragment = new FavoritesFragment();
            toolbarTitle.setText("Favourites");
            selectedMenuId = id;
        } else if (id == R.id.nav_quotes) {
            currentSection = 3;
            currentFragment = new QuotesFragment();
            toolbarTitle.setText("Quotes");
            selectedMenuId = id;
        } else if (id == R.id.nav_create_quote) {
            Intent intent = new Intent(this, CreateQuoteActivity.class);
            // CreateQuoteActivity is opened in "main" mode with an empty category.
            intent.putExtra("type", "main");
            intent.putExtra("category", "");
            startActivity(intent);
        } else if (id == R.id.nav_my_quote) {
            currentSection = 4;
            currentFragment = new MyQuotesFragment();
            toolbarTitle.setText("Saved Quotes");
            selectedMenuId = id;
        } else if (id == R.id.nav_coin) {
            currentSection = 5;
            currentFragment = new EarnCoinsFragment();
            toolbarTitle.setText("Earn Coins");
            selectedMenuId = id;
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "Get large collection of picture quotes & modify or create beautiful quotes\nDownload app from "+"https://app-links.example/download");
            startActivity(Intent.createChooser(intent, "Share App"));
        } else if (id == R.id.nav_rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                // With no app that handles market: links, startActivity throws
                // ActivityNotFoundException and a toast says so.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getBaseContext(), "No app store found to rate this app", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_contact) {
            currentSection = 6;
            currentFragment = new ContactFragment();
            toolbarTitle.setText("Contact Us");
            selectedMenuId = id;
        } else if (id == R.id.nav_about) {
            currentSection = 7;
            currentFragment = new AboutFragment();
            toolbarTitle.setText("About us");
            selectedMenuId = id;
        } else if (id == R.id.nav_privacy) {
            currentSection = 8;
            currentFragment = new PrivacyFragment();
            toolbarTitle.setText("Privacy Policy");
            selectedMenuId = id;
        }

        // After an action-only item, currentFragment still holds the last section's fragment. The
        // section's check mark is restored, and that same instance is passed to replace.
        if (currentFragment != null) {
            setMenuItemChecked(selectedMenuId);
            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                fragmentManager.beginTransaction().replace(R.id.frame_container, currentFragment).commit();
            }catch (Exception e){}
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true lets NavigationView show the tapped item as selected, action-only items
        // included; onResume clears that for create quote.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Remove create quote check box
        navigationView.getMenu().findItem(R.id.nav_create_quote).setChecked(false);
        // These two items are cleared before selectedMenuId's item is checked, so coming back from
        // the create-quote screen leaves the current section marked rather than the tapped action.
        navigationView.getMenu().findItem(R.id.nav_picture_quote).setChecked(false);
        setMenuItemChecked(selectedMenuId);
        // Refreshes the coin label each time the activity resumes, picking up any change to the
        // stored count.
        updateCoinsText();
    }

    private void setMenuItemChecked(int checkId) {
        // findItem returns null for an id that is not in the drawer menu; every id stored in
        // selectedMenuId comes from that menu.
        navigationView.getMenu().findItem(checkId).setChecked(true);
    }
}
