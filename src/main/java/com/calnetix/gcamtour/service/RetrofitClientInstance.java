/*
 * Builds a new Retrofit for each caller, whose base URL a system property can redirect, as the
 * tests do, and whose callbacks are posted to the main looper so activities can touch views and
 * shared lists inside them.
 */
package com.calnetix.gcamtour.service;

import android.os.Handler;
import android.os.Looper;

import com.calnetix.gcamtour.client.GCatApi;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClientInstance {

    /**
     * A Retrofit on GCatApi.BASE_URL, or on the base URL that the system property gcat.base_url
     * names. Callbacks run on the main thread.
     */
    public static Retrofit getRetrofitInstance() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("gcat.base_url", GCatApi.BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
