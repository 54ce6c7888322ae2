package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonObject;

/**
 * Handles the push messages of the names (or name prefixes) it is added to MHPushDispatcher for.
 */
public interface MHIPushMessageHandler {
    /**
     * Called on the service thread.
     *
     * @param name  the message name, such as "mx.group.member_add"
     * @param event the message's JSON (its body for messages that have one); null for a heartbeat
     *              answer
     * @param from  the sender's id; null when the message names none
     */
    void onMessageReceived(String name, JsonObject event, String from);
}
