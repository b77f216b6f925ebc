/*
 * Checks the start-up flow against Robolectric's connectivity shadow. With a network, the splash
 * opens home after two seconds. With no active network, it opens the offline screen instead. That
 * screen listens for connectivity broadcasts and leaves five seconds after a network returns. The
 * helpers set network state, build an offline screen in a task of a chosen size and deliver a
 * broadcast; the last test checks which network types isConnected accepts.
 */
package com.calnetix.gcamtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.calnetix.gcamtour.ui.HomeActivity;
import com.calnetix.gcamtour.ui.LauncherActivity;
import com.calnetix.gcamtour.ui.NoInternetConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;

/** Splash, offline screen and the network watcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Registers a network of the given type and state both as that type's entry and as the active
     * network. A later call replaces the active one, while earlier per-type entries stay.
     */
    private NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        return info;
    }

    @Test
    public void onlineSplashShowsLogoThenOpensHome() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ImageView logo = launcher.findViewById(R.id.imageView);
        assertEquals(R.drawable.gateway_pga_junior_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Nothing has started before the looper moves, so the splash waits on a delayed post
        // instead of opening home at creation.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The extra must really be 1, since a missing extra would read as the default 0 and fail.
        assertEquals(1, home.getIntExtra("parents", 0));
        assertTrue(launcher.isFinishing());

        // A start that carries page_id skips the two-second delay: home is already started without
        // idling, and the id goes along with it.
        Intent tap = new Intent(app, LauncherActivity.class).putExtra("page_id", "42");
        launcher = Robolectric.buildActivity(LauncherActivity.class, tap).setup().get();
        home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("42", home.getStringExtra("page_id"));
    }

    @Test
    public void offlineOpensNoInternetScreenWithHeader() {
        // A null active network is what the launcher treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NoInternetConnection.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        NoInternetConnection offline = Robolectric.buildActivity(NoInternetConnection.class, next).setup().get();
        ImageView header = offline.findViewById(R.id.title_image);
        assertEquals(R.drawable.header_gateway_junior, shadowOf(header.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sets the one running task to the given activity count. That count decides what the offline
     * screen does on leaving: with 1 it starts home itself, and with 2 it only finishes.
     */
    private ActivityController<NoInternetConnection> offlineScreen(int activitiesInTask) {
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = activitiesInTask;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(NoInternetConnection.class).setup();
    }

    private void connectivityChange() {
        // The broadcast is only queued, so idling the main looper is what runs the screen's
        // receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineScreenLeavesFiveSecondsAfterNetworkReturns() {
        // Closed while waiting: it neither opens home then nor on a later broadcast.
        ActivityController<NoInternetConnection> closed = offlineScreen(1);
        // The network returns before the screen is closed, so a start may already be pending. Six
        // seconds after destroy covers the whole five-second wait.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        connectivityChange();
        closed.pause().stop().destroy();
        connectivityChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());

        NoInternetConnection alone = offlineScreen(1).get();
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        connectivityChange();
        // Waiting 4900 ms and then 100 ms brackets the five-second delay: the screen is still open
        // just before it and leaves exactly at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(alone.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alone.isFinishing());

        NoInternetConnection overHome = offlineScreen(2).get();
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        connectivityChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With two activities in the task, the screen finishes without starting home, leaving the
        // activity below it in view.
        assertNull(shadowOf(overHome).getNextStartedActivity());
        assertTrue(overHome.isFinishing());

        NoInternetConnection flaky = offlineScreen(1).get();
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        connectivityChange();
        // Losing the network again before five seconds pass cancels the pending leave, so the
        // screen neither starts home nor finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        connectivityChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(flaky).getNextStartedActivity());
        assertFalse(flaky.isFinishing());
    }

    @Test
    public void isConnectedNeedsWifiOrMobile() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(LauncherActivity.isConnected(app));

        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        // An active mobile network that is still connecting counts as connected.
        assertTrue(LauncherActivity.isConnected(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the result is false, even though per-type entries remain.
        assertFalse(LauncherActivity.isConnected(app));

        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED);
        // A connected ethernet network as the active one is rejected, so only wifi or mobile
        // count.
        assertFalse(LauncherActivity.isConnected(app));
    }
}
