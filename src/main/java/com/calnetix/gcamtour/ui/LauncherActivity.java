/*
 * Shown at launch, this screen either opens NoInternetConnection when offline or shows the build's
 * logo and moves on to HomeActivity. It forwards a notification page_id at once, or waits for the
 * splash delay. The activity finishes itself on every path. isConnected is static so other screens
 * can call the same check.
 */
package com.calnetix.gcamtour.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calnetix.gcamtour.R;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds, so 2000 gives a two-second wait before HomeActivity starts.
     */
    private static int SPLASH_TIME_OUT = 2000;
    private ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // When offline the layout is never inflated; the no-connection screen opens and this
        // activity finishes immediately.
        if(!isConnected(LauncherActivity.this)) {
            startActivity(new Intent(LauncherActivity.this, NoInternetConnection.class));
            finish();
        } else {
            setContentView(R.layout.activity_launcher);
            logo = findViewById(R.id.imageView);
            // Packages not listed here, such as the base and australia builds, keep the image set
            // in the layout.
            if (getPackageName().equals("com.calnetix.gcamtour_philly_jr_tour"))
                logo.setImageResource(R.drawable.philly_jr_logo);
            else if (getPackageName().equals("com.calnetix.gcamtour_philly_section"))
                logo.setImageResource(R.drawable.philly_section_logo);
            else if (getPackageName().equals("com.calnetix.gateway_pga_section"))
                logo.setImageResource(R.drawable.gateway_pga_section_logo);
            else if (getPackageName().equals("com.calnetix.gateway_pga_junior"))
                logo.setImageResource(R.drawable.gateway_pga_junior_logo);

            // A page_id extra skips the splash delay and is passed straight to HomeActivity. The
            // launcher then finishes, so Back does not return to it.
            if (null != getIntent().getExtras()
                    && !getIntent().getExtras().keySet().isEmpty()
                    && getIntent().getExtras().containsKey("page_id")) {
                // getString returns null if page_id was stored as another type, and HomeActivity
                // then receives a null page_id.
                String page_id = getIntent().getExtras().getString("page_id");
                Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                intent.putExtra("page_id", page_id);
                startActivity(intent);
                finish();
            } else {
                // Otherwise HomeActivity starts after SPLASH_TIME_OUT with parents set to 1. The
                // launcher then finishes, so Back does not return to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, because the Handler was created there without
                        // an explicit looper.
                        Intent i = new Intent(LauncherActivity.this, HomeActivity.class);
                        i.putExtra("parents", 1);
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        }
    }
    /**
     * Returns true only when there is an active network and the Wi-Fi or mobile network reports
     * connected or connecting. An active network of another type, such as Ethernet alone, returns
     * false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) || (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting());
        }
        return false;
    }
}
