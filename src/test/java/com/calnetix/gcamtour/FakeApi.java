/*
 * Serves canned JSON replies, chosen by request path, from a local MockWebServer and points the
 * app at it through the gcat.base_url property, which RetrofitClientInstance reads on each build.
 * Replies are handled on the server's thread while app callbacks are posted to the main looper, so
 * tests call waitFor to let them run. stop must be called afterwards to shut the server down and
 * clear the property.
 */
package com.calnetix.gcamtour;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The tour's API for customer 20765 on a MockWebServer, which gcat.base_url points the app at. */
public class FakeApi {

    public final MockWebServer server = new MockWebServer();

    public FakeApi() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query is cut off so that a path matches whatever parameters the app adds.
                String path = request.getPath().split("\\?")[0];
                String body = "ok";
                // Three buttons: one with a single link, one with two links for the chooser, and a
                // last one that the app turns into the menu button.
                if (path.equals("/customers/20765/leagues/20765/buttons")) {
                    body = "[{\"name\":\"Home\",\"icon\":\"\",\"link\":[\"100\"],\"link_name\":[\"Home\"]},"
                            + "{\"name\":\"Events\",\"icon\":\"\",\"link\":[\"101\",\"102\"],\"link_name\":[\"Juniors\",\"Seniors\"]},"
                            + "{\"name\":\"Menu\",\"icon\":\"\",\"link\":[],\"link_name\":[]}]";
                } else if (path.equals("/api/leagues/20765/sections")) {
                    // Five sections: one with pages, one with only an external link, one with its
                    // own page, and two with neither.
                    body = "[" + section(1, "Schedule", "200", "") + "," + section(2, "Shop", null, "https://shop.example/") + ","
                            + section(3, "About", "300", "") + "," + section(4, "Sign In", null, "") + "," + section(5, "Sign Out", null, "") + "]";
                } else if (path.equals("/api/sections/1")) {
                    body = "{\"section\":{\"pages\":[{\"id\":201,\"name\":\"Spring\",\"external_link\":\"\"},"
                            + "{\"id\":202,\"name\":\"Tickets\",\"external_link\":\"https://tickets.example/\"}]}}";
                } else if (path.startsWith("/api/sections/")) {
                    body = "{\"section\":{\"pages\":[]}}";
                } else if (path.equals("/api/customers/20765/get_master_roster_registration_page")) {
                    body = "{\"page_id\":\"900\",\"page_link\":\"/register\"}";
                }
                // Any other path gets the plain body "ok".
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("gcat.base_url", server.url("/").toString());
    }

    private static String section(int id, String name, String page_id, String external_link) {
        // A null page id is written as a JSON null, not as the string "null".
        return "{\"section\":{\"id\":" + id + ",\"name\":\"" + name + "\",\"page_id\":" + (page_id == null ? "null" : "\"" + page_id + "\"")
                + ",\"external_link\":\"" + external_link + "\"}}";
    }

    /** Runs the main looper until the condition holds, as the API's answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after five seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Runs the callbacks posted to the main looper; without this the Retrofit replies
            // would stay queued and never reach the activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void stop() throws IOException {
        server.shutdown();
        System.clearProperty("gcat.base_url");
    }
}
