/*
 * Drives HomeActivity, MenuActivity and PopUp under Robolectric against FakeApi. Each test starts
 * with a fresh server and a home screen whose initial requests have all been answered. Because the
 * screens share HomeActivity's static fields, setup resets those a previous test may have left
 * set, and leaving a screen is simulated by pausing and resuming home, whose onResume opens
 * returnedUrl.
 */
package com.calnetix.gcamtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnetix.gcamtour.client.GCatApi;
import com.calnetix.gcamtour.ui.HomeActivity;
import com.calnetix.gcamtour.ui.MenuActivity;
import com.calnetix.gcamtour.ui.PopUp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

import okhttp3.mockwebserver.RecordedRequest;

/** Home screen, menu and link chooser against the API on a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Same prefix as the private constant in HomeActivity.
     */
    private static final String PAGES = "https://www.tour-portal.example/pages/";

    private FakeApi api;
    private ActivityController<HomeActivity> home;

    @Before
    public void startHome() throws Exception {
        api = new FakeApi();
        // Static fields outlive each test, so values a previous test left are cleared before the
        // activity starts.
        HomeActivity.returnedUrl = null;
        HomeActivity.focusonElement = 0;
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Eight requests are one each for the buttons, the sections and the registration page plus
        // one page request for each of the five sections; only the first section has pages, so
        // childList ends with one entry.
        FakeApi.waitFor(() -> api.server.getRequestCount() == 8 && bar(home.get()).getChildCount() == 3 && HomeActivity.childList.size() == 1);
    }

    @After
    public void stopApi() throws Exception {
        api.stop();
    }

    private static LinearLayout bar(android.app.Activity activity) {
        return activity.findViewById(R.id.navigation_bottom);
    }

    private String shownUrl() {
        return ((WebView) home.get().findViewById(R.id.webView)).getUrl();
    }

    private Intent menuIntent() {
        // The third of the three buttons is the last one, so it opens the menu.
        bar(home.get()).getChildAt(2).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<MenuActivity> menu() {
        return Robolectric.buildActivity(MenuActivity.class, menuIntent()).setup();
    }

    private static void clickRow(MenuActivity menu, long packedPosition) {
        ExpandableListView list = menu.findViewById(R.id.expandableListView);
        // The packed position is turned into the list's flat index, which shifts once a group is
        // expanded.
        list.performItemClick(null, list.getFlatListPosition(packedPosition), 0);
    }

    private void showPage(String url) {
        HomeActivity.returnedUrl = url;
        // Pause and resume drive onResume, which opens and clears returnedUrl.
        home.pause().resume();
        assertEquals(url, shownUrl());
    }

    @Test
    public void homeShowsFirstPageBarAndMenuWithPortalUser() throws Exception {
        // No notification page was given, so the first link of the first button opened.
        assertEquals(PAGES + "100?gcat_mobile_app=true", shownUrl());
        assertEquals("Events", ((TextView) bar(home.get()).getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("Schedule", HomeActivity.headerList.get(0).menuName);
        assertEquals("Sign Out", HomeActivity.headerList.get(4).menuName);
        assertTrue(HomeActivity.headerList.get(0).hasChildren);
        assertEquals("202", HomeActivity.childList.get(HomeActivity.headerList.get(0)).get(1).pageId);

        Intent menu = menuIntent();
        assertEquals("900", menu.getStringExtra("registration_page_id"));
        assertEquals("/register", menu.getStringExtra("registration_page_link"));
        assertEquals(PAGES + "100?gcat_mobile_app=true", menu.getStringExtra("page_url"));
        assertEquals("100", menu.getStringExtra("page_id"));
        // Until the portal calls setMenuContext, is_user_present keeps its empty start value.
        assertEquals("", menu.getStringExtra("is_user_present"));
        // Still on the first page, so there is no directory to go back to.
        assertFalse(menu.getBooleanExtra("back_to_directory", true));

        home.get().getSharedPreferences("device_token", 0).edit().putString("device_token", "tok-9").commit();
        // With a stored token and user id "5", this must send the link request.
        home.get().setMenuContext("Juniors", "", "Ann", "", "true", "77", "5", "6");
        RecordedRequest request;
        // The queue still holds the setup requests, so they are skipped until the device-token
        // one.
        do {
            request = api.server.takeRequest();
        } while (!request.getPath().startsWith("/api/user_device_tokens"));
        assertEquals("PATCH /api/user_device_tokens/update_user_id HTTP/1.1", request.getRequestLine());
        assertEquals("device_token=tok-9&user_id=5&member_id=6", request.getBody().readUtf8());

        // A second menu intent now carries the values the portal reported.
        menu = menuIntent();
        assertEquals("Ann", menu.getStringExtra("current_user_name"));
        assertEquals("true", menu.getStringExtra("is_user_present"));
        assertEquals("77", menu.getStringExtra("website_id"));
    }

    private void assertMenuExit(String expectedUrl, Consumer<MenuActivity> choice) {
        MenuActivity menu = menu().get();
        choice.accept(menu);
        assertTrue(menu.isFinishing());
        assertEquals(expectedUrl, HomeActivity.returnedUrl);
        // Resuming home must open the URL the menu left in returnedUrl.
        home.pause().resume();
        assertEquals(expectedUrl, shownUrl());
    }

    @Test
    public void menuChoicesOpenInHome() {
        home.get().setMenuContext("Juniors", "", "Ann", "", "true", "77", "", "");
        // Page 201 is a child of the first section, so the menu opens with that group expanded.
        showPage(PAGES + "201?gcat_mobile_app=true");
        ExpandableListView list = menu().get().findViewById(R.id.expandableListView);
        assertTrue(list.isGroupExpanded(0));

        assertMenuExit(PAGES + "201?gcat_mobile_app=true", m -> clickRow(m, ExpandableListView.getPackedPositionForChild(0, 0)));
        // Group 2 has no pages, so a click opens its own page 300 and leaves no group focused.
        assertMenuExit(PAGES + "300?gcat_mobile_app=true", m -> clickRow(m, ExpandableListView.getPackedPositionForGroup(2)));
        assertEquals(-1, HomeActivity.focus_group_position);
        // Sign In and Sign Out have neither page nor link; the expected URLs are built from the
        // registration link and from website id 77.
        assertMenuExit("https://www.tour-portal.example/register", m -> clickRow(m, ExpandableListView.getPackedPositionForGroup(3)));
        assertMenuExit("https://www.tour-portal.example/websites/77/logout", m -> clickRow(m, ExpandableListView.getPackedPositionForGroup(4)));
        assertMenuExit("https://www.tour-portal.example/terms_and_conditions", m -> m.findViewById(R.id.nav_terms).performClick());
        assertMenuExit("https://www.tour-portal.example/privacy_policy", m -> m.findViewById(R.id.nav_privacy).performClick());
        assertMenuExit(PAGES + "100?gcat_mobile_app=true", m -> {
            // The shown page is no longer the first one, so the back button is visible and leads
            // to page 100.
            assertEquals(View.VISIBLE, m.findViewById(R.id.back_to_directory).getVisibility());
            m.findViewById(R.id.back_to_directory).performClick();
            assertTrue(HomeActivity.backToDirectoryPressed);
        });
        // onResume cleared the flag when it opened the returned URL.
        assertFalse(HomeActivity.backToDirectoryPressed);
    }

    @Test
    public void linksButtonsAndChooser() {
        MenuActivity menu = menu().get();
        clickRow(menu, ExpandableListView.getPackedPositionForGroup(1));
        // Shop has only an external link, which opens through an outside view intent.
        assertEquals("https://shop.example/", shadowOf(menu).getNextStartedActivity().getDataString());
        clickRow(menu, ExpandableListView.getPackedPositionForGroup(0));
        // The first click expanded group 0, making Tickets, its second page, a child with an
        // external link; the menu stays open.
        clickRow(menu, ExpandableListView.getPackedPositionForChild(0, 1));
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
        assertFalse(menu.isFinishing());

        // Moved off 0 to show that a click on the menu's own bar resets the focus to the first
        // button.
        HomeActivity.focusonElement = 2;
        assertMenuExit(PAGES + "100?gcat_mobile_app=true", m -> bar(m).getChildAt(0).performClick());
        assertEquals(0, HomeActivity.focusonElement);

        ActivityController<MenuActivity> openMenu = menu();
        // The second button has two links, so it opens the chooser instead of a page.
        bar(openMenu.get()).getChildAt(1).performClick();
        Intent choose = shadowOf(openMenu.get()).getNextStartedActivity();
        assertEquals(PopUp.class.getName(), choose.getComponent().getClassName());
        PopUp popUp = Robolectric.buildActivity(PopUp.class, choose).setup().get();
        ListView links = (ListView) ((ViewGroup) popUp.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Seniors", links.getAdapter().getItem(1));
        // Picking the second entry, Seniors, chooses page 102.
        links.performItemClick(null, 1, 1);
        assertTrue(popUp.isFinishing());

        // Resuming the menu with comesFromPopUp set closes it, so the chosen page reaches home.
        openMenu.pause().resume();
        assertTrue(openMenu.get().isFinishing());
        assertFalse(HomeActivity.comesFromMenu);
        home.pause().resume();
        assertEquals(PAGES + "102?gcat_mobile_app=true", shownUrl());
        assertFalse(HomeActivity.comesFromPopUp);
    }

    @Test
    public void menuHeaderBranchesAndLeaving() {
        // The logo URL points at the fake server; the assertions below depend only on whether a
        // logo was given.
        home.get().setMenuContext("Juniors", api.server.url("/logo.png").toString(), "Ann", "", "true", "77", "", "");
        ActivityController<MenuActivity> menu = menu();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.second_circle_image).getVisibility());
        assertEquals("Juniors", ((TextView) menu.get().findViewById(R.id.current_league_name)).getText().toString());
        // An empty photo falls back to the default drawable.
        assertEquals(R.drawable.default_photo, shadowOf(((ImageView) menu.get().findViewById(R.id.current_user_photo)).getDrawable()).getCreatedFromResId());
        assertTrue(HomeActivity.comesFromMenu);
        menu.get().findViewById(R.id.close).performClick();
        assertTrue(menu.get().isFinishing());
        assertFalse(HomeActivity.comesFromMenu);

        // "ul" for the logo and the photo hides the second image.
        home.get().setMenuContext("Juniors", "ul", "ul", "ul", "ul", "77", "", "");
        menu = menu();
        assertEquals(View.INVISIBLE, menu.get().findViewById(R.id.second_circle_image).getVisibility());
        // Back, like close, clears comesFromMenu.
        menu.get().onBackPressed();
        assertFalse(HomeActivity.comesFromMenu);

        // The portal may send only one of the logo and the photo.
        home.get().setMenuContext("Juniors", null, "Ann", "ul", "ul", "77", "", "");
        assertEquals(View.INVISIBLE, menu().get().findViewById(R.id.second_circle_image).getVisibility());
        home.get().setMenuContext("Juniors", api.server.url("/logo.png").toString(), "Ann", null, "true", "77", "", "");
        menu = menu();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.second_circle_image).getVisibility());
        assertEquals(R.drawable.default_photo, shadowOf(((ImageView) menu.get().findViewById(R.id.current_user_photo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void customerIdFollowsKnownPackageNames() {
        // A listed package name and an unknown one both leave CUSTOMER_ID at the same asserted
        // value.
        GCatApi.setCustomerId("com.calnetix.gcamtour_philly_section");
        assertEquals("1093", GCatApi.CUSTOMER_ID);
        GCatApi.setCustomerId("com.example.other");
        assertEquals("1093", GCatApi.CUSTOMER_ID);
    }
}
