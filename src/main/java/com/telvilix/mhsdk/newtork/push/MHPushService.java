package com.telvilix.mhsdk.newtork.push;

import com.telvilix.mhsdk.MHCore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends peer-to-peer messages as pub_req frames on the default push connection.
 */
class MHPushService implements IMHPushService {
    private final Gson gson = MHConstants.gson;

    @Override
    public boolean sendMessage(P2PMessage messageName, long id, JsonObject params) {
        // The id is sent as its decimal text, because the frame's to list holds strings.
        return send(messageName, Collections.singletonList(String.valueOf(id)), params, false);
    }

    @Override
    public boolean sendMessageWithParams(P2PMessage messageName, long id, HashMap<String, String> params) {
        return send(messageName, Collections.singletonList(String.valueOf(id)), toJson(params), false);
    }

    @Override
    public boolean sendMessageToMembers(P2PMessage messageName, Collection<String> userIds, HashMap<String, String> params) {
        return send(messageName, userIds, toJson(params), false);
    }

    @Override
    public boolean sendRequest(P2PMessage messageName, long id, HashMap<String, String> params) {
        return send(messageName, Collections.singletonList(String.valueOf(id)), toJson(params), true);
    }

    @Override
    public boolean isReady() {
        // Only the default connection is checked, and every send goes over it.
        return MHPushconnectionManager.getInstance().getConnection().isConnected();
    }

    @Override
    public boolean isHeartbeatHealthy() {
        // Read from the default connection's alive keeper; MessageEventPushHeartbeatHealth is
        // posted when it changes.
        return MHPushconnectionManager.getInstance().getDefaultAliveKeeper().alive;
    }

    @Override
    public void handleHeartbeatHealth() {
        // Removes the sticky event so later subscribers do not get it again; the health state
        // itself stays as it is.
        MHCore.getInstance().getEventBus().removeStickyEvent(MessageEventPushHeartbeatHealth.class);
    }

    private static JsonObject toJson(HashMap<String, String> params) {
        JsonObject json = new JsonObject();
        // A null map sends an empty body object, never a null body.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                json.addProperty(e.getKey(), e.getValue());
            }
        }
        return json;
    }

    private boolean send(P2PMessage messageName, Collection<String> to, JsonObject body, boolean request) {
        // When the socket is down the message is dropped, not queued; false tells the caller.
        if (!isReady()) {
            MxLog.warn("push not ready, dropped:", messageName.name);
            return false;
        }
        PushMessage.MsgPubRequest msg = new PushMessage.MsgPubRequest();
        msg.name = messageName.name;
        msg.to = to;
        msg.body = body;
        msg.request = request;
        MHPushconnectionManager.getInstance().getConnection().sendText(gson.toJson(msg), true);
        return true;
    }
}
