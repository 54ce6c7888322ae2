package com.telvilix.mhsdk.newtork.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/**
 * A notify frame that MHPushConnection receives reaches the handlers of its name, exact and by
 * prefix, through MHPushDispatcher, with its body and sender.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void notifyReachesExactAndPrefixHandlers() throws Exception {
        final CountDownLatch latch = new CountDownLatch(2);
        final JsonObject[] bodies = new JsonObject[2];
        final String[] senders = new String[2];
        MHPushDispatcher.getInstance().addHandler("mx.group.member_add", new MHIPushMessageHandler() {
            @Override
            public void onMessageReceived(String name, JsonObject event, String from) {
                bodies[0] = event;
                senders[0] = from;
                latch.countDown();
            }
        });
        MHPushDispatcher.getInstance().addPrefixHandler("mx.group.", new MHIPushMessageHandler() {
            @Override
            public void onMessageReceived(String name, JsonObject event, String from) {
                bodies[1] = event;
                senders[1] = name;
                latch.countDown();
            }
        });

        MHPushConnection connection = new MHPushConnection(null);
        connection.onMessage(null, "{\"type\":\"notify_req\",\"event\":{\"id\":\"e1\",\"name\":\"mx.group.member_add\","
                + "\"from\":\"1001\",\"body\":{\"groupid\":\"g1\"}}}");

        // Handlers run on the service thread, which is the main looper here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, latch.getCount());
        assertEquals("g1", bodies[0].get("groupid").getAsString());
        assertEquals("1001", senders[0]);
        assertEquals("mx.group.member_add", senders[1]);
    }
}
