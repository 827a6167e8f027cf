package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvovan.creator.database.FavouritesStore;
import com.garvovan.creator.parsing.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Ways into the screens that keep favourites and saved quotes on the device, as the app opens them. */
abstract class DeviceStoreTest extends AppTest {

    /** FileProvider keeps the folder roots of the first test's storage; each test's app has its own. */
    @After
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** RandomPictureActivity as a tap on the Wisdom category opens it, with its first page loaded. */
    ActivityController<RandomPictureActivity> openPictureQuotes() throws InterruptedException {
        Intent intent = new Intent(app, RandomPictureActivity.class).putExtra("name", "Wisdom").putExtra("keyword", "wisdom");
        ActivityController<RandomPictureActivity> screen = Robolectric.buildActivity(RandomPictureActivity.class, intent).setup();
        ViewPager pager = screen.get().findViewById(R.id.viewPagerRandom);
        waitFor(() -> pager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The first picture quote downloaded from its screen (the saved dialog left with Cancel). */
    File downloadPictureQuote() throws InterruptedException {
        ActivityController<RandomPictureActivity> screen = openPictureQuotes();
        screen.get().findViewById(R.id.txtDownload).performClick();
        latestDialog().dismiss();
        screen.pause().stop().destroy();
        return savedFiles()[0];
    }

    /** The JPEGs in the app's main folder. */
    static File[] savedFiles() {
        File[] files = AppUtils.getAppDirectory("main").listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    static File thumbnailOf(File saved) {
        return new File(AppUtils.getAppDirectory("hidden"), saved.getName());
    }

    /** The menu showing the drawer section itemId, after the fragment's delayed load. */
    ActivityController<MenuActivity> openSection(int itemId) {
        new AppPrefs(app).hideMenu();
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        NavigationView drawer = menu.get().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return menu;
    }

    /** Menu, drawer "Quotes", a tap on the quote at pos: the preview the list opens. */
    ActivityController<QuotesPreviewActivity> openQuotesPreview(int pos) throws InterruptedException {
        ActivityController<MenuActivity> menu = openSection(R.id.nav_quotes);
        RecyclerView list = menu.get().findViewById(R.id.recyclerNavItems);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > pos);
        return Robolectric.buildActivity(QuotesPreviewActivity.class, tapRow(menu.get(), list, pos)).setup();
    }

    /** Taps a row's card and returns the screen it starts (the ad stand-in closes at once). */
    static Intent tapRow(Activity host, RecyclerView list, int pos) {
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(host).getNextStartedActivity();
    }

    /** A new process: the app's store singleton is gone, only the stored file remains. */
    static void restartApp() throws ReflectiveOperationException {
        Field instance = FavouritesStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static int iconOf(FloatingActionButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T latestDialog() {
        return (T) ShadowDialog.getLatestDialog();
    }

    static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
