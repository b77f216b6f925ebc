/*
 * Shows an offline screen and waits for a local broadcast that reports network state. The receiver
 * stores the reported flag and cancels any pending step. When the network is back, it schedules
 * one of two runnables five seconds later, depending on whether this activity is alone in its
 * task. Each runnable checks the flag again and cancels the other before acting, and onDestroy
 * unregisters the receiver and drops both runnables so neither fires after the screen is gone.
 */
package com.calnetix.gcamtour.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnetix.gcamtour.R;

import java.util.List;

public class NoInternetConnection extends AppCompatActivity {

    /**
     * Holds the last reported value; both runnables test it again, so a step proceeds only if the
     * latest report still says the network is available.
     */
    private boolean isNetworkAvailable = false;              // Network check

    Runnable openHomeRunnable, finishRunnable;

    private final Handler handler = new Handler();

    private BroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_internet_connection);

        ImageView mImageView = findViewById(R.id.title_image);

        // A fixed height of 200 pixels, applied only for the four packages below; other packages
        // keep the image and size from the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);

        if (this.getPackageName().equals("com.calnetix.gcamtour_philly_jr_tour")) {

            mImageView.setImageResource(R.drawable.header_jr);

            mImageView.setLayoutParams(params);

        } else if (this.getPackageName().equals("com.calnetix.gcamtour_philly_section")) {

            mImageView.setImageResource(R.drawable.header_section);

            mImageView.setLayoutParams(params);

        } else if (this.getPackageName().equals("com.calnetix.gateway_pga_section")) {

            mImageView.setImageResource(R.drawable.header_gateway_section);

            mImageView.setLayoutParams(params);

        }else if (this.getPackageName().equals("com.calnetix.gateway_pga_junior")){

            mImageView.setImageResource(R.drawable.header_gateway_junior);

            mImageView.setLayoutParams(params);

        }

        // Used when other activities sit below this one in the task, so finishing reveals them.
        finishRunnable = new Runnable() {
            @Override
            public void run() { // finish self once the connection is back

                if (isNetworkAvailable) {

                    handler.removeCallbacks(openHomeRunnable);

                    NoInternetConnection.this.finish();

                }

            }
        };

        // Used when this screen is alone in its task: HomeActivity is started first so the task is
        // not left empty, and then this screen finishes.
        openHomeRunnable = new Runnable() {
            @Override
            public void run() { // open the home activity once the connection is back

                if (isNetworkAvailable) {

                    handler.removeCallbacks(finishRunnable);

                    Intent homeActivityIntent = new Intent(
                            NoInternetConnection.this, HomeActivity.class);

                    startActivity(homeActivityIntent);

                    NoInternetConnection.this.finish();

                }


            }
        };

        // Only local broadcasts with this action reach the receiver, which reads their
        // isNetworkAvailable extra and treats a missing extra as false.
        IntentFilter intentFilter = new IntentFilter("com.example.netwatch.NetworkAvailable");

        LocalBroadcastManager.getInstance(this).registerReceiver(
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        isNetworkAvailable = intent.getBooleanExtra(
                                "isNetworkAvailable", false);

                        // Every report cancels both pending steps first. Repeated reports restart
                        // the wait, and a lost-network report leaves nothing scheduled. Example:
                        // reports at 0 s and 3 s lead to one run at 8 s.
                        handler.removeCallbacks(finishRunnable);

                        handler.removeCallbacks(openHomeRunnable);

                        if (isNetworkAvailable) {

                            ActivityManager mngr = (ActivityManager) NoInternetConnection.this.getSystemService( ACTIVITY_SERVICE );

                            // Only entry 0 of the returned list is read, taken as this activity's
                            // own task.
                            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);

                            // alone in the task: nothing to return to, so open the home screen
                            if (taskList.get(0).numActivities == 1) {

                                handler.postDelayed(openHomeRunnable, 5000);

                            } else {

                                handler.postDelayed(finishRunnable, 5000);

                            }

                        }


                    }
                }, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);

        handler.removeCallbacks(openHomeRunnable);

        handler.removeCallbacks(finishRunnable);

    }

}
