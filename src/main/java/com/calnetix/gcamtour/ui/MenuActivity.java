/*
 * Shows a full-screen navigation menu over the home screen. It offers an expandable list of pages
 * built from HomeActivity's static header and child lists, plus a bottom action bar rebuilt from
 * HomeActivity.actionBarButtons. onCreate reads page, league and user details from the launching
 * intent, fills the header views and wires the click handlers. Most handlers pass their result
 * back by writing static fields on HomeActivity, chiefly returnedUrl and focus indices, and then
 * finish, so HomeActivity has to read those fields when it returns to the front. comesFromMenu is
 * set while the menu is open and cleared by back, by close and on the pop-up return.
 */
package com.calnetix.gcamtour.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.model.MenuModel;
import com.calnetix.gcamtour.service.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuActivity extends Activity {
    /**
     * Bottom action bar
     */
    private LinearLayout mBottomActionBar;

    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;

    /**
     * Every string field below is overwritten in onCreate by getStringExtra, which returns null
     * for an absent extra, so these empty starting values do not survive a missing extra.
     */
    private String registration_page_id = "";
    private String registration_page_link = "";
    private String website_id = "";
    private String page_url = "";

    private TextView navTerms, navPrivacy;

    /**
     * Stays false when the intent carries no such extra; it only controls whether the
     * back-to-directory row is shown.
     */
    private boolean back_to_directory = false;
    private LinearLayout mBackToDirectory;

    private String current_league_name = "";
    private String current_league_logo = "";
    private String current_user_photo = "";
    private String current_user_name = "";
    /**
     * Compared in onCreate with "true", "ul" and the empty string; only "true" leads to loading
     * the user's own photo.
     */
    private String is_user_present = "";

    private CircleImageView mCurrentUserPhoto;
    private TextView mCurrentLeagueName, mCurrentUserName;

    private ImageView mSecondPhoto, mCloseImage;

    private CircleImageView mSecondPhotoBackground;

    private RelativeLayout mSecondCircleImage;

    private ImageView mSecondUserPhoto;

    /**
     * Id of the page now shown; the adapter receives it, and findFocusedChildView searches the
     * child lists for it to choose a group to expand.
     */
    private String page_id = "";

    /**
     * Read from the intent, not from getPackageName(); some branches below test this value and
     * others test the installed package name.
     */
    private String package_name = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cleared so HomeActivity no longer sees the menu as open after a back exit.
        HomeActivity.comesFromMenu = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If comesFromPopUp is set when the menu returns to the front, the menu closes at once and
        // clears comesFromMenu.
        if (HomeActivity.comesFromPopUp){

            HomeActivity.comesFromMenu = false;

            MenuActivity.this.finish();

        }else{

            // Otherwise the highlight is reset: every button but the last goes dark gray and the
            // last takes the focus colour. Example: with 4 buttons, children 0 to 2 turn gray and
            // child 3 is focused. This undoes the focus that a multi-link button sets before
            // opening PopUp.
            for (int i = 0; i < HomeActivity.actionBarButtons.size() - 1; i++) {

                LinearLayout mButton = (LinearLayout) mBottomActionBar.getChildAt(i);

                focusBottomLayout(mButton, R.color.darkgray);

            }

            LinearLayout mLastButton = (LinearLayout) mBottomActionBar.getChildAt(HomeActivity.actionBarButtons.size() - 1);

            focusBottomLayout(mLastButton, R.color.focus_color);

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get their own layout; both layouts must define every view id looked up below.
        if (HomeActivity.isTablet){

            setContentView(R.layout.menu_t);

        }else{

            setContentView(R.layout.menu);

        }

        expandableListView = findViewById(R.id.expandableListView);

        navTerms = findViewById(R.id.nav_terms);
        navPrivacy = findViewById(R.id.nav_privacy);

        mBackToDirectory = findViewById(R.id.back_to_directory);

        mCurrentLeagueName = findViewById(R.id.current_league_name);

        mSecondPhoto = findViewById(R.id.second_photo);

        mCloseImage = findViewById(R.id.close);

        mCurrentUserPhoto = findViewById(R.id.current_user_photo);

        mCurrentUserName = findViewById(R.id.current_user_name);

        mSecondPhotoBackground = findViewById(R.id.second_photo_background);

        mSecondCircleImage = findViewById(R.id.second_circle_image);

        mSecondUserPhoto = findViewById(R.id.second_user_photo);

        registration_page_id = getIntent().getStringExtra("registration_page_id");
        registration_page_link = getIntent().getStringExtra("registration_page_link");

        website_id = getIntent().getStringExtra("website_id");
        page_url = getIntent().getStringExtra("page_url");

        back_to_directory = getIntent().getBooleanExtra("back_to_directory", false);

        current_league_logo = getIntent().getStringExtra("current_league_logo");
        current_league_name = getIntent().getStringExtra("current_league_name");

        current_user_photo = getIntent().getStringExtra("current_user_photo");
        current_user_name = getIntent().getStringExtra("current_user_name");

        is_user_present = getIntent().getStringExtra("is_user_present");

        page_id = getIntent().getStringExtra("page_id");

        package_name = getIntent().getStringExtra("package_name");

        // The adapter is built over HomeActivity's static header and child lists.
        // findFocusedChildView and both click listeners index those same lists, so positions in
        // the list view must match them.
        expandableListAdapter = new ExpandableListAdapter(MenuActivity.this, HomeActivity.headerList, HomeActivity.childList, page_id);

        expandableListView.setAdapter(expandableListAdapter);

        // The current page counts as a child page unless a top-level header has the same pageId;
        // only then is its group looked up and expanded. Example: a page_id that matches no header
        // but matches the second child of group 3 expands group 3.
        boolean isChildPage = true;
        for (int i = 0; i < HomeActivity.headerList.size(); i++) {

            // Headers with no pageId are skipped before equals is called.
            if (HomeActivity.headerList.get(i).pageId != null){
                if (HomeActivity.headerList.get(i).pageId.equals(page_id)){

                    isChildPage = false;
                }

            }

        }

        if (isChildPage){

            int group = findFocusedChildView();

            // -1 means no child matched, so no group is expanded.
            if (group != -1){

                expandableListView.expandGroup(group);

            }

        }

        // Tests the installed package name; for these two packages both circles start with the
        // gpga drawable, which later steps may still replace.
        if (getPackageName().equals("com.calnetix.gateway_pga_section")
                || getPackageName().equals("com.calnetix.gateway_pga_junior")) {

            mCurrentUserPhoto.setImageResource(R.drawable.gpga);

            mSecondPhotoBackground.setImageResource(R.drawable.gpga);

        }

        HomeActivity.comesFromMenu = true;

        // Must run here, because onResume reads the bar children that this call creates and the
        // mBottomActionBar field that it assigns.
        populateBottomActionBarButtons();

        if (back_to_directory){

            mBackToDirectory.setVisibility(View.VISIBLE);

        }

        // A missing league name leaves the view with the visibility set in its layout.
        if (current_league_name != null) {

            mCurrentLeagueName.setVisibility(View.VISIBLE);

            mCurrentLeagueName.setText(current_league_name);

        }

        // "ul" is treated like no name, and the view keeps its layout text.
        if (current_user_name != null && !current_user_name.equals("ul")){

            mCurrentUserName.setText(current_user_name);

        }

        // With no user present ("ul" or empty) and a package_name outside the two listed, the
        // second circle is hidden, the main photo is blanked white and the logo goes into
        // mSecondUserPhoto, with a placeholder picked by package_name. After that, the logo is
        // also drawn round into mSecondPhoto, always for the two listed names and otherwise only
        // when a user name was given.
        if (current_league_logo != null && !current_league_logo.equals("")) {

            if (is_user_present.equals("ul") || is_user_present.equals(""))
            {
                if (!package_name.equals("com.calnetix.gcamtour") && !package_name.equals("com.calnetix.gcamtour_australia")){

                    mSecondCircleImage.setVisibility(View.INVISIBLE);

                    mCurrentUserPhoto.setImageResource(R.color.white);

                    Picasso.with(getApplicationContext()).load(current_league_logo).placeholder(package_name.equals("com.calnetix.gcamtour_philly_section") ? R.drawable.philly_section_logo : R.drawable.philly_jr_logo).into(mSecondUserPhoto);

                }

            }

            if (!package_name.equals("com.calnetix.gcamtour") && !package_name.equals("com.calnetix.gcamtour_australia")){

                if (current_user_name != null){

                    // Only a successful load fills the ring behind the logo with a solid
                    // ColorDrawable; a failed load leaves the ring as it was.
                    Picasso.with(getApplicationContext()).load(current_league_logo).transform(new CircleTransform()).into(mSecondPhoto, new Callback() {
                        @Override
                        public void onSuccess() {

                            int color = Integer.decode("#FFFF");

                            ColorDrawable drawable = new ColorDrawable(color);

                            mSecondPhotoBackground.setImageDrawable(drawable);

                        }

                        @Override
                        public void onError() {

                        }

                    });

                }

            }else{

                Picasso.with(getApplicationContext()).load(current_league_logo).transform(new CircleTransform()).into(mSecondPhoto, new Callback() {
                    @Override
                    public void onSuccess() {

                        int color = Integer.decode("#FFFF");

                        ColorDrawable drawable = new ColorDrawable(color);

                        mSecondPhotoBackground.setImageDrawable(drawable);

                    }

                    @Override
                    public void onError() {

                    }

                });

            }

        }

        // Closing sets no returnedUrl and only clears the open-menu flag.
        mCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeActivity.comesFromMenu = false;

                MenuActivity.this.finish();

            }
        });

        // Only the exact string "true" counts as a present user. An empty or missing photo URL
        // shows the default picture. Otherwise the thumbnail covers both loading and a failed load.
        if (is_user_present.equals("true")){

            if (TextUtils.isEmpty(current_user_photo)){

                mCurrentUserPhoto.setImageResource(R.drawable.default_photo);

            }else{

                Picasso.with(getApplicationContext()).load(current_user_photo).placeholder(R.drawable.thumbnail).error(R.drawable.thumbnail).into(mCurrentUserPhoto);

            }

        }

        // Runs after the photo and logo steps, so its choices win. With neither a logo nor a photo
        // extra, the main circle shows gpga and the second is hidden; with photo "ul" and no
        // usable logo, only the second circle is hidden.
        if (getPackageName().equals("com.calnetix.gateway_pga_section") || getPackageName().equals("com.calnetix.gateway_pga_junior")){

            if (current_league_logo == null && current_user_photo == null){

                mCurrentUserPhoto.setImageResource(R.drawable.gpga);

                mSecondCircleImage.setVisibility(View.INVISIBLE);

            }else if ("ul".equals(current_user_photo) && (TextUtils.isEmpty(current_league_logo) || current_league_logo.equals("ul"))){

                mSecondCircleImage.setVisibility(View.INVISIBLE);

            }

        }

        navTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The terms and privacy rows only store an address in returnedUrl and finish; the
                // menu loads nothing itself.
                HomeActivity.returnedUrl = "https://www.tour-portal.example/terms_and_conditions";

                MenuActivity.this.finish();

            }
        });

        navPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomeActivity.returnedUrl = "https://www.tour-portal.example/privacy_policy";

                MenuActivity.this.finish();

            }
        });

        mBackToDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands back page_url as the intent gave it and raises backToDirectoryPressed
                // before closing.
                HomeActivity.returnedUrl = page_url;

                HomeActivity.backToDirectoryPressed = true;

                MenuActivity.this.finish();

            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Positions outside headerList are ignored.
                if (HomeActivity.headerList.size() > 0 && groupPosition < HomeActivity.headerList.size()){

                    MenuModel headerInfo = HomeActivity.headerList.get(groupPosition);

                    // Only headers without children act here; headers with children get the list's
                    // own expand or collapse, because the method returns false.
                    if (!headerInfo.hasChildren) {

                        // Labels are matched as exact strings; a header whose label differs in any
                        // way falls through to the external-link or plain-page branch.
                        if (headerInfo.menuName.equals("Sign In / Register")) {

                            HomeActivity.returnedUrl  = "https://www.tour-portal.example/pages/" + registration_page_id + "?gcat_mobile_app=true";

                            MenuActivity.this.finish();

                        }else if (headerInfo.menuName.equals("Sign In")){
                            // For "Sign In", two package_name values build the page address from
                            // registration_page_id; every other value appends
                            // registration_page_link to the site root, so that link must begin
                            // with a path.
                            if (package_name.equals("com.calnetix.gcamtour_philly_section") || package_name.equals("com.calnetix.gateway_pga_section")){

                                HomeActivity.returnedUrl  = "https://www.tour-portal.example/pages/" + registration_page_id + "?gcat_mobile_app=true";

                            }else{

                                HomeActivity.returnedUrl = "https://www.tour-portal.example" + registration_page_link;

                            }

                            MenuActivity.this.finish();

                        } else if (headerInfo.menuName.equals("Sign Out")) {

                            HomeActivity.returnedUrl = "https://www.tour-portal.example/websites/" + website_id + "/logout";

                            // Signing out also deletes all WebView web storage before the logout
                            // address is handed back.
                            WebStorage webStorage = WebStorage.getInstance();

                            webStorage.deleteAllData();

                            MenuActivity.this.finish();

                        } else if (headerInfo.externalLink != null && !headerInfo.externalLink.equals("")) {

                            // External links open through ACTION_VIEW while the menu stays open
                            // and returnedUrl is left unchanged.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(headerInfo.externalLink));

                            startActivity(intent);

                        } else {
                            HomeActivity.returnedUrl = "https://www.tour-portal.example/pages/" + headerInfo.pageId + "?gcat_mobile_app=true";

                            // Top-level pages store -1 as the focus group, while child pages store
                            // their group index.
                            HomeActivity.focus_group_position = -1;

                            MenuActivity.this.finish();

                        }

                    }

                }

                // Returning false lets ExpandableListView run its default group handling.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                MenuModel childInfo = expandableListAdapter.getChild(groupPosition, childPosition);

                // The same adapter is set on the list again before the click is acted on.
                parent.setAdapter(expandableListAdapter);

                if (childInfo.externalLink != null && !childInfo.externalLink.equals("")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(childInfo.externalLink));

                    startActivity(intent);

                } else {

                    HomeActivity.returnedUrl = "https://www.tour-portal.example/pages/" + childInfo.pageId + "?gcat_mobile_app=true";

                    // Records which group the chosen child belongs to, for HomeActivity to read.
                    HomeActivity.focus_group_position = groupPosition;

                    MenuActivity.this.finish();

                }

                // Returning true marks the child click as handled.
                return true;
            }
        });


    }

    /**
     * Just populate buttons
     */
    private void populateBottomActionBarButtons() {

        // Rebuilds the bar from scratch: one child per actionBarButtons entry, each with weight 1,
        // so the buttons share the width evenly.
        mBottomActionBar = findViewById(R.id.navigation_bottom);

        mBottomActionBar.removeAllViews();

        for (int i = 0; i < HomeActivity.actionBarButtons.size(); i++) {

            final View mButton = getLayoutInflater().inflate(R.layout.bottom_action_bar, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

            mButton.setLayoutParams(params);

            final TextView mText = mButton.findViewById(R.id.name);
            mText.setText(HomeActivity.actionBarButtons.get(i).getName());
            mText.setSingleLine(true);
            mText.setEllipsize(TextUtils.TruncateAt.END);

            final ImageView mIcon = mButton.findViewById(R.id.image);

            // An empty icon address leaves the icon from the inflated layout.
            if (!HomeActivity.actionBarButtons.get(i).getIcon().equals("")) {

                Picasso.with(getApplicationContext()).load(HomeActivity.actionBarButtons.get(i).getIcon()).into(mIcon);

            }

            mBottomActionBar.addView(mButton);

            // The listener captures index i, so child order in the bar must match the order of
            // actionBarButtons.
            listener(mButton, i);

        }
        // The last button starts focused. This and focusBottomLayout rely on each inflated button
        // being a LinearLayout whose children 1 and 2 are the icon and the label.
        final LinearLayout mButton = (LinearLayout) mBottomActionBar.getChildAt(HomeActivity.actionBarButtons.size() - 1);
        final ImageView mIcon = (ImageView) mButton.getChildAt(1);
        final TextView mText = (TextView) mButton.getChildAt(2);
        mIcon.setColorFilter(getResources().getColor(R.color.focus_color));
        mText.setTextColor(getResources().getColor(R.color.focus_color));
    }

    /**
     * Returns the index of the first header with children whose child list, looked up with that
     * header as the key, holds an entry whose pageId equals page_id, or -1 if there is none.
     */
    private int findFocusedChildView(){

        for (int i = 0; i < HomeActivity.headerList.size(); i++) {

            if (HomeActivity.headerList.get(i).hasChildren){

                for (int j = 0; j < HomeActivity.childList.get(HomeActivity.headerList.get(i)).size(); j++) {

                    if (HomeActivity.childList.get(HomeActivity.headerList.get(i)).get(j).pageId.equals(page_id)){
                        return i;
                    }
                }

            }

        }

        return -1;

    }

    /**
     * Click listener to bottom action bar
     */

    private void listener(View view, final int position) {
        // Clicks on the last button do nothing. A button with more than one link highlights
        // itself, dims the last button and opens PopUp with the link ids and names while the menu
        // stays open. A button with one link hands back the page built from link 0 and stores its
        // index in focusonElement. Example: links [a, b] open PopUp; links [a] set returnedUrl to
        // the page for a and close the menu.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout mButton = (LinearLayout) mBottomActionBar.getChildAt(position);

                LinearLayout mLastButton = (LinearLayout) mBottomActionBar.getChildAt(HomeActivity.actionBarButtons.size() - 1);

                if (HomeActivity.actionBarButtons.size() - 1 != position) {

                    if (HomeActivity.actionBarButtons.get(position).getLink().size()>1){

                        focusBottomLayout(mButton, R.color.focus_color);

                        focusBottomLayout(mLastButton, R.color.darkgray);

                        Intent intent = new Intent(MenuActivity.this, PopUp.class);
                        intent.putStringArrayListExtra("links", HomeActivity.actionBarButtons.get(position).getLink());
                        intent.putStringArrayListExtra("links_name", HomeActivity.actionBarButtons.get(position).getLink_name());

                        startActivity(intent);

                    }else{

                        HomeActivity.returnedUrl = "https://www.tour-portal.example/pages/" + HomeActivity.actionBarButtons.get(position).getLink().get(0) + "?gcat_mobile_app=true";

                        HomeActivity.focusonElement = position;

                        MenuActivity.this.finish();

                    }

                }

            }
        });
    }

    /**
     * Tints the icon (child 1) and the label (child 2) of one bar button with the given colour
     * resource.
     */
    private void focusBottomLayout(LinearLayout button, int color){

        ImageView icon = (ImageView) button.getChildAt(1);

        TextView text = (TextView) button.getChildAt(2);

        icon.setColorFilter(getResources().getColor(color));

        text.setTextColor(getResources().getColor(color));

    }

}
