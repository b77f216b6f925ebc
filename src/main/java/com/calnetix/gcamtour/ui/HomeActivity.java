/*
 * Runs the home screen: a WebView showing portal pages above a bar of buttons built from the API.
 * onCreate starts requests for the buttons, the sections (each of which then starts one page
 * request) and the registration page; their callbacks fill the static lists and fields that
 * MenuActivity and PopUp read. Those screens leave a URL in returnedUrl, which onResume opens. The
 * first URL ever opened is kept as the directory page, and the league and user that the portal's
 * script reports through setMenuContext are passed to the menu when its button is pressed.
 */
package com.calnetix.gcamtour.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.client.GCatApi;
import com.calnetix.gcamtour.client.MasterRosterRegistration;
import com.calnetix.gcamtour.client.Section;
import com.calnetix.gcamtour.client.SectionPages;
import com.calnetix.gcamtour.interfaces.RetrofitApi;
import com.calnetix.gcamtour.model.ActionBarButton;
import com.calnetix.gcamtour.model.MenuModel;
import com.calnetix.gcamtour.service.RetrofitClientInstance;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the portal's pages in a WebView over the bottom action bar. The bar, the menu's
 * sections and pages and the registration page come from the API and are shared with MenuActivity
 * and PopUp through the static fields, which also carry their choice back.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Prefix of every page address; onBottomButtonClick strips it again to recover the id of the
     * shown page.
     */
    private static final String PAGES = "https://www.tour-portal.example/pages/";

    public static boolean comesFromMenu = false;
    public static boolean comesFromPopUp = false;
    public static boolean isTablet = false;
    public static boolean backToDirectoryPressed = false;
    /**
     * Set by the menu or the link chooser and consumed once in onResume, which opens it and then
     * clears it.
     */
    public static String returnedUrl;
    public static int focus_group_position = -1;
    /**
     * Index of the bar button drawn in the focus colour; the menu can change it, and onResume
     * redraws the bar.
     */
    public static int focusonElement = 0;
    public static List<MenuModel> headerList = new ArrayList<>();
    public static HashMap<MenuModel, List<MenuModel>> childList = new HashMap<>();
    public static List<ActionBarButton> actionBarButtons = new ArrayList<>();

    private WebView webView;
    private LinearLayout mBottomActionBar;

    /**
     * The first URL opened, whether from a notification, the first button or a returned choice;
     * later opens leave it alone, and the menu uses it as the directory page.
     */
    private String first_page_url;

    private String registration_page_id;
    private String registration_page_link;

    // Sent by the portal's pages through setMenuContext.
    private String website_id, current_league_name, current_league_logo, current_user_name, current_user_photo;
    /**
     * Starts empty so the menu gets "" until the portal first reports a user.
     */
    private String is_user_present = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A smallest width of 600dp or more counts as a tablet.
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;

        // Must come before the requests below, which all send CUSTOMER_ID.
        GCatApi.setCustomerId(getPackageName());

        setContentView(R.layout.activity_home);

        mBottomActionBar = findViewById(R.id.navigation_bottom);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Makes this activity's @JavascriptInterface methods, here setMenuContext, callable from
        // page scripts under the name Android.
        webView.addJavascriptInterface(this, "Android");

        // Fresh lists on each creation, because the static ones outlive the activity and the
        // section callbacks only append to them.
        headerList = new ArrayList<>();
        childList = new HashMap<>();

        // A notification tap opens its page; otherwise the first button's page opens once the
        // buttons arrive.
        String page_id = getIntent().getStringExtra("page_id");
        if (page_id != null) {
            // Opening here sets first_page_url, so the button callback below will not replace this
            // page.
            openPage(pageUrl(page_id));
        }

        final RetrofitApi retrofitApi = RetrofitClientInstance.getRetrofitInstance().create(RetrofitApi.class);

        retrofitApi.getActionBarButtonsUS(GCatApi.CUSTOMER_ID, GCatApi.CUSTOMER_ID).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.body() == null) {
                    Log.e("HomeActivity", "buttons: HTTP " + response.code());
                    return;
                }
                // A TypeToken is needed because the element type of a List is erased at runtime.
                actionBarButtons = new Gson().fromJson(response.body(), new TypeToken<List<ActionBarButton>>() {}.getType());
                populateBottomActionBarButtons();
                // Only when nothing has opened yet, as it would have from a notification, does the
                // first link of the first button become the start page.
                if (first_page_url == null) {
                    openPage(pageUrl(actionBarButtons.get(0).getLink().get(0)));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e("HomeActivity", "buttons: " + t);
            }
        });

        retrofitApi.getAllSections(GCatApi.CUSTOMER_ID).enqueue(new Callback<ArrayList<HashMap<String, Section>>>() {
            @Override
            public void onResponse(Call<ArrayList<HashMap<String, Section>>> call, Response<ArrayList<HashMap<String, Section>>> response) {
                if (response.body() == null) {
                    Log.e("HomeActivity", "sections: HTTP " + response.code());
                    return;
                }
                // Headers are added in reply order at once; their pages arrive later in separate
                // replies, in any order, which is why each list is attached to its own header
                // object.
                for (HashMap<String, Section> item : response.body()) {
                    Section section = item.get("section");
                    // hasChildren starts false, and loadPages turns it on only if the section has
                    // pages.
                    MenuModel header = new MenuModel(section.name, false, section.external_link, section.page_id);
                    headerList.add(header);
                    loadPages(retrofitApi, section.id, header);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<HashMap<String, Section>>> call, Throwable t) {
                Log.e("HomeActivity", "sections: " + t);
            }
        });

        retrofitApi.getMasterRoster(GCatApi.CUSTOMER_ID).enqueue(new Callback<MasterRosterRegistration>() {
            @Override
            public void onResponse(Call<MasterRosterRegistration> call, Response<MasterRosterRegistration> response) {
                if (response.body() != null) {
                    // Left null if the request fails or has no body; the menu then receives null
                    // extras.
                    registration_page_id = response.body().page_id;
                    registration_page_link = response.body().page_link;
                }
            }

            @Override
            public void onFailure(Call<MasterRosterRegistration> call, Throwable t) {
                Log.e("HomeActivity", "registration: " + t);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu or the link chooser left a page to open.
        if (returnedUrl != null) {
            // Cleared right away, together with the back-to-directory and chooser flags, so a
            // later resume does not open it again.
            openPage(returnedUrl);
            returnedUrl = null;
            backToDirectoryPressed = false;
            comesFromPopUp = false;
        }

        // A push message's page opens once.
        SharedPreferences sp = getSharedPreferences("redirect_after_notification", MODE_PRIVATE);
        // Read and then removed, so each stored page id opens on one resume only.
        String page_id = sp.getString("redirect_after_notification", null);
        if (page_id != null) {
            openPage(pageUrl(page_id));
            sp.edit().remove("redirect_after_notification").apply();
        }

        // Redraws the bar tint because focusonElement may have changed while another screen was in
        // front.
        focusBottomBar();
    }

    /**
     * Called by the portal's pages with the league, the user and the website they show. They send
     * "ul" or "" for what they lack. A signed-in user is linked to this device's push token.
     */
    @JavascriptInterface
    public void setMenuContext(String current_league_name, String current_league_logo, String current_user_name, String current_user_photo,
                               String is_user_present, String website_id, String user_id, String member_id) {
        // Runs on the WebView's script bridge thread; the fields are read later on the main
        // thread, when the menu button is pressed.
        this.current_league_name = current_league_name;
        this.current_league_logo = current_league_logo;
        this.current_user_name = current_user_name;
        this.current_user_photo = current_user_photo;
        this.is_user_present = is_user_present;
        this.website_id = website_id;

        String device_token = getSharedPreferences("device_token", MODE_PRIVATE).getString("device_token", null);
        // The link call needs a stored push token and a real user id; "" or "ul" means no user, so
        // nothing is sent.
        if (device_token != null && !TextUtils.isEmpty(user_id) && !user_id.equals("ul")) {
            RetrofitClientInstance.getRetrofitInstance().create(RetrofitApi.class).updateUserId(device_token, user_id, member_id).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("HomeActivity", "update user id: " + t);
                }
            });
        }
    }

    /**
     * The portal's address of a page, as MenuActivity builds it.
     */
    static String pageUrl(String page_id) {
        // For example "201" gives PAGES + "201?gcat_mobile_app=true"; PopUp builds its result the
        // same way.
        return PAGES + page_id + "?gcat_mobile_app=true";
    }

    private void openPage(String url) {
        // Only the first call records it, so back-to-directory in the menu always returns to the
        // first page shown.
        if (first_page_url == null) {
            first_page_url = url;
        }
        webView.loadUrl(url);
    }

    /**
     * A section with pages gets them as its children; one without opens its own page or link.
     */
    private void loadPages(RetrofitApi retrofitApi, String section_id, final MenuModel header) {
        retrofitApi.getPages(section_id).enqueue(new Callback<HashMap<String, SectionPages>>() {
            @Override
            public void onResponse(Call<HashMap<String, SectionPages>> call, Response<HashMap<String, SectionPages>> response) {
                // A missing body, a missing "section" key or an empty page list leaves the header
                // childless, so it stays a single row that opens itself.
                SectionPages sectionPages = response.body() == null ? null : response.body().get("section");
                if (sectionPages == null || sectionPages.pages == null || sectionPages.pages.isEmpty()) {
                    return;
                }
                List<MenuModel> children = new ArrayList<>();
                for (SectionPages.Page page : sectionPages.pages) {
                    children.add(new MenuModel(page.name, false, page.external_link, page.id));
                }
                // The key is the header object passed in, the same one stored in headerList, so
                // the adapter's lookup finds it.
                childList.put(header, children);
                header.hasChildren = true;
            }

            @Override
            public void onFailure(Call<HashMap<String, SectionPages>> call, Throwable t) {
                Log.e("HomeActivity", "pages: " + t);
            }
        });
    }

    private void populateBottomActionBarButtons() {
        // Cleared first so that a repeated call does not append a second set of buttons.
        mBottomActionBar.removeAllViews();

        for (int i = 0; i < actionBarButtons.size(); i++) {

            View mButton = getLayoutInflater().inflate(R.layout.bottom_action_bar, null);
            // Equal weight on each button splits the bar evenly.
            mButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

            TextView mText = mButton.findViewById(R.id.name);
            mText.setText(actionBarButtons.get(i).getName());
            mText.setSingleLine(true);
            mText.setEllipsize(TextUtils.TruncateAt.END);

            // An empty icon string skips the image load and leaves the layout's own image.
            if (!actionBarButtons.get(i).getIcon().equals("")) {
                Picasso.with(getApplicationContext()).load(actionBarButtons.get(i).getIcon()).into((ImageView) mButton.findViewById(R.id.image));
            }

            mBottomActionBar.addView(mButton);

            // A final copy of the index for the listener to use at click time.
            final int position = i;
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBottomButtonClick(position);
                }
            });
        }

        focusBottomBar();
    }

    /**
     * The last button opens the menu, one with several links the link chooser, any other its page.
     */
    private void onBottomButtonClick(int position) {
        ActionBarButton button = actionBarButtons.get(position);

        // The last button always opens the menu whatever its links hold; with three buttons that
        // is index 2.
        if (position == actionBarButtons.size() - 1) {

            Intent intent = new Intent(this, MenuActivity.class);
            intent.putExtra("registration_page_id", registration_page_id);
            intent.putExtra("registration_page_link", registration_page_link);
            intent.putExtra("website_id", website_id);
            String url = webView.getUrl();
            intent.putExtra("page_url", first_page_url);
            // True once the shown page differs from the first one, which lets the menu offer a way
            // back to it.
            intent.putExtra("back_to_directory", first_page_url != null && !first_page_url.equals(url));
            intent.putExtra("current_league_logo", current_league_logo);
            intent.putExtra("current_league_name", current_league_name);
            intent.putExtra("current_user_photo", current_user_photo);
            intent.putExtra("current_user_name", current_user_name);
            intent.putExtra("is_user_present", is_user_present);
            // Recovers the shown page id: PAGES + "100?gcat_mobile_app=true" loses its prefix, and
            // splitting at "?" leaves "100"; an address outside PAGES gives null.
            intent.putExtra("page_id", url != null && url.startsWith(PAGES) ? url.substring(PAGES.length()).split("\\?")[0] : null);
            intent.putExtra("package_name", getPackageName());
            startActivity(intent);

        } else if (button.getLink().size() > 1) {

            Intent intent = new Intent(this, PopUp.class);
            intent.putStringArrayListExtra("links", button.getLink());
            intent.putStringArrayListExtra("links_name", button.getLink_name());
            startActivity(intent);

        } else {

            // A single-link button opens its page directly and becomes the focused button.
            openPage(pageUrl(button.getLink().get(0)));
            focusonElement = position;
            focusBottomBar();

        }
    }

    private void focusBottomBar() {
        for (int i = 0; i < mBottomActionBar.getChildCount(); i++) {
            // Each button's layout must have the icon as its second child and the name as its
            // third; the focused index gets focus_color and the others dark gray.
            LinearLayout mButton = (LinearLayout) mBottomActionBar.getChildAt(i);
            int color = getResources().getColor(i == focusonElement ? R.color.focus_color : R.color.darkgray);
            ((ImageView) mButton.getChildAt(1)).setColorFilter(color);
            ((TextView) mButton.getChildAt(2)).setTextColor(color);
        }
    }
}
