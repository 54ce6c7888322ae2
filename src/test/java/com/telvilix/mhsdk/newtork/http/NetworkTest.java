package com.telvilix.mhsdk.newtork.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.SdkSetup;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * MHRequestExecutor against a server on 127.0.0.1: the URL from host type, port and path, the
 * JSON body, the Authorization header, and the failure path for an HTTP error and for a host that
 * does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * A fresh server is made and started for each test and shut down after it, so queued responses
     * and recorded requests never carry over.
     */
    private MockWebServer server;

    static class RequestPing extends RequestByJson {
        @SerializedName("text")
        final String text = "hello";

        RequestPing(ICallback callback) {
            super(callback);
        }

        @Override
        public HostType getHostType() {
            return HostType.SECURITY;
        }

        @Override
        public String getUrlPath() {
            return "/mhuser/ping";
        }
    }

    static class Result extends HttpJsonObjectCallback {
        JsonObject success;
        /**
         * Starts at 0, so reading 500 or -1 afterwards shows that onFailure ran and which status
         * it was given.
         */
        final AtomicInteger failure = new AtomicInteger();

        Result() {
            super(true);
        }

        @Override
        public boolean isSync() {
            // The tests assert right after execute returns and never wait, so they rely on the
            // request finishing on the calling thread.
            return true;
        }

        @Override
        protected void onSuccess(JsonObject object) {
            success = object;
        }

        @Override
        protected void onFailure(int status, JsonObject object) {
            failure.set(status);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkSetup.start();
        // the token a sign-in stores; requests that need authorization carry it
        MHSDKPreference.getInstance().loginToken.set("net-token");
        server = new MockWebServer();
        // Port 0 lets the system pick a free port; the SDK's hosts are then pointed at whichever
        // port was chosen.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        SdkSetup.pointHostsAt(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void requestGoesToHostPortAndPathWithBodyAndAuthorization() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ret\":0}"));
        Result result = new Result();
        MHRequestExecutor.execute(new RequestPing(result));

        // If no request arrives within 10 s, this returns null and the next line fails instead of
        // the test hanging.
        RecordedRequest recorded = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/mhuser/ping", recorded.getPath());
        assertEquals("POST", recorded.getMethod());
        // The whole body is compared as one string, so it must hold exactly the one field and
        // nothing else.
        assertEquals("{\"text\":\"hello\"}", recorded.getBody().readUtf8());
        String auth = recorded.getHeader("Authorization");
        assertFalse(auth == null || auth.isEmpty());
        // "Basic " + base64(token:time:v1), the time being the moment the request was made
        String decoded = new String(android.util.Base64.decode(auth.substring("Basic ".length()), android.util.Base64.NO_WRAP));
        // The time part changes with every run, so only its shape is matched: digits between the
        // token and v1.
        assertTrue(decoded, decoded.matches("net-token:\\d+:v1"));
        assertEquals(0, result.success.get("ret").getAsInt());
    }

    @Test
    public void httpErrorAndUnreachableHostReachTheFailurePath() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        Result error = new Result();
        MHRequestExecutor.execute(new RequestPing(error));
        assertEquals(500, error.failure.get());

        // The port is read before shutdown, so the hosts can be pointed at a port where nothing
        // listens any more.
        int port = server.getPort();
        server.shutdown();
        SdkSetup.pointHostsAt(port);
        Result unreachable = new Result();
        MHRequestExecutor.execute(new RequestPing(unreachable));
        // -1 is the status the failure path reports when no HTTP answer comes back at all, as
        // opposed to 500 above.
        assertEquals(-1, unreachable.failure.get());
    }
}
