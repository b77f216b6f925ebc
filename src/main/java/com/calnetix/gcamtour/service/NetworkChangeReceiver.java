/*
 * Turns each system connectivity broadcast into an in-app local broadcast carrying the current
 * availability as a boolean extra; a listener must register for this same action string and read
 * this same extra key.
 */
package com.calnetix.gcamtour.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calnetix.gcamtour.ui.LauncherActivity;

/**
 * Tells NoInternetConnection of each connectivity change, with whether the network is available.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent networkAvailable = new Intent("com.example.netwatch.NetworkAvailable");
        networkAvailable.putExtra("isNetworkAvailable", LauncherActivity.isConnected(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(networkAvailable);
    }
}
