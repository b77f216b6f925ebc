/*
 * Calls the messaging service's two entry points directly and checks what follows. A new token is
 * posted to the fake API and stored in preferences. A push message raises a notification, and the
 * home screen then opens that message's page. Each test gets its own fake API, started in setUp
 * and stopped in tearDown, so recorded requests don't carry over between tests.
 */
package com.calnetix.gcamtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;

import com.calnetix.gcamtour.service.FirebaseInstanceIdService;
import com.calnetix.gcamtour.ui.HomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

/** Push token upload and push messages, as the push host hands them to the service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private FakeApi api;
    private FirebaseInstanceIdService service;

    @Before
    public void setUp() throws Exception {
        api = new FakeApi();
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering a token or message.
        service = Robolectric.setupService(FirebaseInstanceIdService.class);
    }

    @After
    public void tearDown() throws Exception {
        api.stop();
    }

    @Test
    public void newTokenIsUploadedWithFlavourRegionAndSaved() throws Exception {
        service.onNewToken("tok-1");
        // takeRequest waits for the upload the token triggered, so the assertions below see that
        // request itself.
        RecordedRequest request = api.server.takeRequest();
        assertEquals("POST /api/user_device_tokens HTTP/1.1", request.getRequestLine());
        // The form body carries the token, a fixed platform type and a region that follows the
        // build flavour.
        assertEquals("device_token=tok-1&token_type=android&token_region=gateway_pga_junior", request.getBody().readUtf8());
        assertEquals("tok-1", service.getSharedPreferences("device_token", Context.MODE_PRIVATE).getString("device_token", null));
    }

    @Test
    public void messageNotifiesAndHomeOpensItsPageOnce() throws Exception {
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("page_id", "41"), "First"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("First", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
        // A data-only message: its text comes in the data.
        service.onMessageReceived(new RemoteMessage(Map.of("page_id", "42", "message", "Tee times are out"), null));

        // Both messages went out under notification id 0, so the second replaced the first instead
        // of adding a second entry.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Tee times are out", shadowOf(notification).getContentText());
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Built without extras, the home screen still opens page 42, so the id reached it through
        // the redirect preference. That preference is then found cleared, so a later start does
        // not redirect again.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        WebView webView = home.get().findViewById(R.id.webView);
        assertEquals("https://www.tour-portal.example/pages/42?gcat_mobile_app=true", webView.getUrl());
        assertNull(home.get().getSharedPreferences("redirect_after_notification", Context.MODE_PRIVATE).getString("redirect_after_notification", null));

        webView.loadUrl("https://www.tour-portal.example/pages/7?gcat_mobile_app=true");
        // Once another page is loaded, a pause and resume must not send the web view back to the
        // pushed page.
        home.pause().resume();
        assertEquals("https://www.tour-portal.example/pages/7?gcat_mobile_app=true", webView.getUrl());
    }
}
