/*
 * Handles Firebase Cloud Messaging callbacks. On a new registration token it posts the token to
 * the web service and saves it. On an incoming message it shows a notification that opens
 * HomeActivity. Both callbacks also write static fields and private SharedPreferences files that
 * other code can read, and the page_id from the latest message is kept under
 * redirect_after_notification. Server calls are enqueued asynchronously and their callbacks are
 * empty.
 */
package com.calnetix.gcamtour.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.interfaces.RetrofitApi;
import com.calnetix.gcamtour.ui.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseInstanceIdService extends FirebaseMessagingService {

    /**
     * Latest token from onNewToken, also saved in prefs. It is null in a process where no token
     * has arrived yet.
     */
    public static String device_token;
    /**
     * Overwritten by each message; null when the message's data has no page_id key.
     */
    public static String page_id;

    public FirebaseInstanceIdService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", "new device token received");
        device_token = s;

        // The package chain picks the request. The australia build sends "aus" and each philly
        // build sends its own tag. Both gateway builds reuse postDeviceTokenPhillySection with
        // their own token_region, and any other package posts without a region.
        RetrofitApi retrofitApi = RetrofitClientInstance.getRetrofitInstance().create(RetrofitApi.class);
        if (getPackageName().equals("com.calnetix.gcamtour_australia"))
            retrofitApi.postDeviceTokenAustralia(device_token, "android", "aus").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        else if (getPackageName().equals("com.calnetix.gcamtour_philly_jr_tour"))
            retrofitApi.postDeviceTokenPhillyJr(device_token, "android", "philly_jr").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        else if (getPackageName().equals("com.calnetix.gcamtour_philly_section"))
            retrofitApi.postDeviceTokenPhillySection(device_token, "android", "philly_section").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        else if (getPackageName().equals("com.calnetix.gateway_pga_section"))
            retrofitApi.postDeviceTokenPhillySection(device_token, "android", "gateway_pga_section").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        else if (getPackageName().equals("com.calnetix.gateway_pga_junior"))
            retrofitApi.postDeviceTokenPhillySection(device_token, "android", "gateway_pga_junior").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        else
            retrofitApi.postDeviceToken(device_token, "android").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) { }
            });
        // The token is saved as soon as the request is queued, so it is stored whatever the later
        // server response is.
        SharedPreferences sp = getSharedPreferences("device_token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device_token", device_token);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Map get returns null when the data has no "message" key, which is logged as "null".
        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));

        // If HomeActivity is already in the task, CLEAR_TOP removes the activities above it.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Channel id "Default" must match the channel created below for Android O and later, which
        // is created before notify is called.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default");
        // Lollipop and later show the ic_notif icon tinted by setColor; older versions show the
        // launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notif);
            notificationBuilder.setColor(getResources().getColor(R.color.white));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        // A data-only message has no notification payload; its text is the data's "message".
        notificationBuilder.setContentText(remoteMessage.getNotification() != null
                ? remoteMessage.getNotification().getBody() : remoteMessage.getData().get("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id does not add a second channel, so doing
            // this on every message is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        page_id = remoteMessage.getData().get("page_id");
        // The fixed id 0 makes each new notification replace the previous one, so only the latest
        // message is shown.
        notificationManager.notify(0, notificationBuilder.build());

        // putString with a null page_id removes the key, so a message without page_id clears an
        // earlier redirect.
        SharedPreferences sp = getSharedPreferences("redirect_after_notification", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("redirect_after_notification", page_id);
        editor.apply();
    }
}
