/*
 * Checks that three device-token upload calls, run synchronously against FakeApi, each produce the
 * expected request line and form body. assertSent takes the next recorded request in arrival
 * order, so each call must be followed by its own check before the next call is made.
 */
package com.calnetix.gcamtour;

import static org.junit.Assert.assertEquals;

import com.calnetix.gcamtour.interfaces.RetrofitApi;
import com.calnetix.gcamtour.service.RetrofitClientInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The other flavours' token uploads, which no job of this flavour sends: each posts the form that
 * its annotations give. The home screen and push tests cover the other calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private FakeApi api;

    private void assertSent(String requestLine, String body) throws Exception {
        RecordedRequest request = api.server.takeRequest();
        assertEquals(requestLine + " HTTP/1.1", request.getRequestLine());
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void callsSendTheirAnnotatedRequests() throws Exception {
        api = new FakeApi();
        try {
            RetrofitApi retrofitApi = RetrofitClientInstance.getRetrofitInstance().create(RetrofitApi.class);

            // The fake answers "ok" to any unlisted path, read back as a String through the
            // scalars converter; the space in "t 1" is form-encoded as %20.
            assertEquals("ok", retrofitApi.postDeviceToken("t 1", "android").execute().body());
            assertSent("POST /api/user_device_tokens", "device_token=t%201&token_type=android");
            retrofitApi.postDeviceTokenAustralia("t", "android", "aus").execute();
            assertSent("POST /api/user_device_tokens", "device_token=t&token_type=android&token_region=aus");
            retrofitApi.postDeviceTokenPhillyJr("t", "android", "philly_jr").execute();
            assertSent("POST /api/user_device_tokens", "device_token=t&token_type=android&token_region=philly_jr");
        } finally {
            // stop also clears the base URL property, so later tests are not redirected to a
            // server that is gone.
            api.stop();
        }
    }
}
