package com.garvovan.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.NavigationMenuItemView;

import org.robolectric.shadows.ShadowLooper;

/** Job 2: the menu's drawer, coin count, tutorial and back rules. */
public class MenuTest extends AppTest {

    /** Opens the drawer and clicks the entry with this title, as a user would. */
    static void clickDrawer(MenuActivity menu, String title) {
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        ShadowLooper.idleMainLooper();
        View item = find(menu.findViewById(R.id.nav_view), title);
        if (item == null) {
            throw new AssertionError("no drawer entry " + title);
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String title) {
        if (view instanceof NavigationMenuItemView
                && ((NavigationMenuItemView) view).getItemData().getTitle().toString().equals(title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
