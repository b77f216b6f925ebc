/*
 * Starts the app the way a launcher tap does, carries the splash's started intent into the home
 * screen and waits until that screen has filled its bottom bar and menu. It then prints the loaded
 * page URL, the bar's button labels and each menu header with its children. The main looper runs
 * only when the test advances it, so every delayed start or posted result needs an explicit idle.
 */
package com.calnetix.gcamtour;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetix.gcamtour.model.MenuModel;
import com.calnetix.gcamtour.ui.HomeActivity;
import com.calnetix.gcamtour.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The README's start command: starts the app as Android does, against the API that gcat.base_url
 * names, and prints what the home screen shows. The plain test run skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        // Two seconds of looper time lets the splash's delayed start of the home screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Robolectric records the started intent but does not open that activity, so the home
        // screen is built here from that intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        final LinearLayout bar = home.findViewById(R.id.navigation_bottom);
        FakeApi.waitFor(() -> bar.getChildCount() > 0 && !HomeActivity.headerList.isEmpty());
        // Twenty rounds of a 50 ms sleep and an idle give about one second for results that arrive
        // later to be posted and run on the main looper before printing.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Page: " + ((WebView) home.findViewById(R.id.webView)).getUrl());
        StringBuilder buttons = new StringBuilder("Bar:");
        for (int i = 0; i < bar.getChildCount(); i++) {
            buttons.append(" [").append(((TextView) bar.getChildAt(i).findViewById(R.id.name)).getText()).append("]");
        }
        System.out.println(buttons);
        System.out.println("Menu:");
        for (MenuModel header : HomeActivity.headerList) {
            System.out.println("  " + header.menuName);
            List<MenuModel> children = HomeActivity.childList.get(header);
            // A header with no entry in the child map prints no sub-items instead of failing.
            for (int i = 0; children != null && i < children.size(); i++) {
                System.out.println("    " + children.get(i).menuName);
            }
        }
    }
}
