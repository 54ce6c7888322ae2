/*
 * Keeps one WebSocket to the push server, either the core channel or the channel of one
 * conference, and records its state in an MHPushConnectionInfo. connect() sets CONNECTING and
 * opens the socket. onOpen sends an identify request with a refreshed token, and the identify_res
 * reply moves the status to CONNECTED on code 200 and to DISCONNECTED otherwise, posting an
 * IdentifyResult on the event bus. Other incoming text is routed by its "type" field, mostly into
 * MHPushDispatcher. Close and failure callbacks set DISCONNECTED, and any callback from a socket
 * other than the current one is ignored, checked under the httpClient lock.
 */
package com.telvilix.mhsdk.newtork.push;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.AuthorizationInfo;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

class MHPushConnection extends WebSocketListener {
    private final String name;
    /**
     * The status object read by the alive keeper; it is exposed through getInfo and every status
     * change goes through it.
     */
    private final MHPushConnectionInfo info = new MHPushConnectionInfo();
    @Nullable
    private String confId;
    /**
     * Besides opening sockets, this client is the lock object that guards swapping `socket`
     * against the listener callbacks comparing against it.
     */
    private final OkHttpClient httpClient = MHHttpsUtil.getClient();
    private Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    private WebSocket socket;
    /**
     * Token of the identify request in flight; it suppresses a second identify within 6 s and is
     * cleared when identify_res arrives.
     */
    private AuthorizationInfo authInfo;


    MHPushConnection(@Nullable String confId) {
        this.confId = confId;
        // The name is "confPush_<confId>" or "CorePush" and appears in log lines and in the alive
        // keeper's tag.
        name = confId != null ? "confPush_" + confId : "CorePush";
        MxLog.debug("new connection:" + name);
    }

    String getName() {
        return name;
    }

    MHPushConnectionInfo getInfo() {
        return info;
    }

    boolean isConnecting() {
        return info.getStatus() == MHPushConnectionInfo.Status.CONNECTING;
    }

    /**
     * Returns 0 unless the status is CONNECTING; for example, started at uptime 5000 ms and read
     * at 17000 ms gives 12000, which the alive keeper treats as a stuck attempt (at least 10000).
     */
    long getConnectingElapsedMillis() {
        if (!isConnecting()) return 0;
        return SystemClock.elapsedRealtime() - info.getConnectStartTime();
    }

    boolean isConnected() {
        return info.getStatus() == MHPushConnectionInfo.Status.CONNECTED;
    }

    boolean isDisconnected() {
        return info.getStatus() == MHPushConnectionInfo.Status.DISCONNECTED;
    }

    void connect() {
        // The previous socket is closed first; once `socket` is reassigned below, its remaining
        // callbacks fail the identity check and return early.
        if(socket!=null){
            socket.close(1000,null);
        }

        String port = MHServerHosts.getCurrentHosts().getHttpsPort();
        String scheme = "wss://";
        String url = scheme + MHServerHosts.getCurrentHosts().getFallbackHost() + ":" + port + (confId != null ? "/mhconfpush/subscribe" : "/push/subscribe");

        // Status and start time are set before the socket exists, so the keeper's 10-second
        // connect timeout counts from this point.
        info.setStatus(MHPushConnectionInfo.Status.CONNECTING);
        info.setConnectStartTime(SystemClock.elapsedRealtime());
        // The assignment happens under the lock the callbacks use, so a callback that arrives
        // after this block compares against the new socket.
        synchronized (httpClient) {
            Request request = new Request.Builder().url(url).build();
            socket = httpClient.newWebSocket(request, this);
            MxLog.debug(url,socket);
        }
    }

    void disconnect() {
        MxLog.debug(socket);
        if (socket != null) {
            socket.close(1000, null);
        }
        // Status turns DISCONNECTED at once, without waiting for onClosed, so the keeper can
        // reconnect on its next tick.
        info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        MxLog.debug(webSocket,response);
        synchronized (httpClient) {
            if (webSocket != socket) return;
        }
        // The status stays CONNECTING after the socket opens; only the identify_res handling sets
        // CONNECTED.
        sendIdentify();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        synchronized (httpClient) {
            if (webSocket != socket) return;
        }
        handleText(text);
        // Each accepted text message schedules, 2 s later on a background thread, a call that
        // marks the Linphone core's network reachable.
        ThreadUtil.postDelayed(2000, Types.ThreadMode.BACKGROUND_THREAD, networkReachableTask);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are only logged as hex; nothing is parsed from them.
        MxLog.warn(webSocket, bytes.hex());
        synchronized (httpClient) {
            if (webSocket != socket) return;
        }
        MxLog.warn("unsupported.");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        MxLog.debug(webSocket, code, reason);
        synchronized (httpClient) {
            if (webSocket != socket) return;
        }
        // Marking DISCONNECTED already at onClosing lets the keeper start a new connection without
        // waiting for onClosed.
        info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        MxLog.debug(webSocket, code, reason);
        synchronized (httpClient) {
            if (webSocket != socket) return;
        }
        info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Errors from java.net or javax.net packages are logged only through the warn line below;
        // any other throwable is also logged through debug.
        if (t != null) {
            Class<?> clazz = t.getClass();
            Package pkg = clazz.getPackage();
            String pkgName = (pkg == null) ? "" : pkg.getName();
            if (!pkgName.startsWith("java.net") && !pkgName.startsWith("javax.net")) {
                MxLog.debug(null, t);
            }
        }
        MxLog.warn(webSocket, t, response);
        synchronized (httpClient) {
            if (webSocket != socket) return;
        }
        info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
    }


    /**
     * The flag only controls logging; callers pass false when the text holds a token or is a
     * notify acknowledgement. Nothing is sent while no socket has been created.
     */
    void sendText(String msg, boolean usually) {
        if (socket != null) {
            if (usually) {
                MxLog.error(name, "send:", msg);
            }
            socket.send(msg);
        }
    }

    /**
     * Synchronized with handleIdentifyResponse so reading and clearing authInfo do not interleave.
     * A token taken within 6000 ms in either direction blocks a resend: a timestamp of 10000
     * checked at 14000 returns early, while one checked at 17000 sends again.
     */
    private synchronized void sendIdentify() {
        long now = System.currentTimeMillis();
        // 避免重复发
        if (authInfo != null && Math.abs(now - authInfo.getTimestamp()) <= 6000) {
            return;
        }
        //刷新 token
        authInfo = AuthorizationInfo.refresh(null);

        PushMessage.MsgIdentifyRequest request = new PushMessage.MsgIdentifyRequest();
        request.token = authInfo.getAuthorization();
        // TV builds identify as "box"; all other builds identify as "mobile-android".
        request.platform = MHConstants.isTv() ? "box" : "mobile-android";

        // conference
        if (confId != null) {
            request.setConfId(confId);
        }
        // 请求中含 token, 不写日志
        sendText(gson.toJson(request), false);
    }

    private void handleText(String msg) {
        // A message without a "type" field is logged and dropped.
        JsonObject jsonObject = gson.fromJson(msg, JsonObject.class);
        JsonElement typeJson = jsonObject.get("type");
        if (typeJson == null) {
            MxLog.warn("misses msg type");
            return;
        }
        String type = typeJson.getAsString();
        // http_res messages are not logged; other messages longer than 1024 characters get their
        // length written in front of the text.
        if (!"http_res".equals(type)) {
            if (msg.length() > 1024) {
                MxLog.error(name, "recv:", "(len=" + msg.length() + ")", msg);
            } else {
                MxLog.error(name, "recv:", msg);
            }
        }

        // Types without a case here are dropped after the logging above.
        switch (type) {
            case "identify_res":
                PushMessage.MsgIdentifyResponse resp = gson.fromJson(jsonObject, PushMessage.MsgIdentifyResponse.class);
                handleIdentifyResponse(resp);
                break;
            case "heartbeat_res":
                handleHeartbeatResponse();
                break;
            case "notify_req":
                handleNotify(jsonObject);
                break;
            case "pub_res":
                handlePubResponse(jsonObject);
                break;
            case "http_res":
                handleHttpResponse(jsonObject);
                break;
        }
    }

    private synchronized void handleIdentifyResponse(PushMessage.MsgIdentifyResponse response) {
        // The result carries the token that was used for identify together with the server code,
        // and it is posted before authInfo is cleared, so subscribers still get that token.
        IdentifyResult result = new IdentifyResult(authInfo, response.response.code);

        // 通知订阅者
        MHCore.getInstance().getEventBus().post(result);

        // Clearing the token lets the next onOpen identify at once instead of being held back by
        // the 6-second guard.
        authInfo = null;
        if (response.response.code == 200) {
            info.setStatus(MHPushConnectionInfo.Status.CONNECTED);
        } else {
            info.setStatus(MHPushConnectionInfo.Status.DISCONNECTED);
        }
    }

    private void handleHeartbeatResponse() {
        // Heartbeat replies go to the dispatcher under "heartbeat_res", where the alive keeper has
        // registered, with a null event and sender.
        MHPushDispatcher.getInstance().dispatch("heartbeat_res", null, null);
    }

    private void handleNotify(JsonObject jsonObject) {
        // Dispatch errors are caught so the acknowledgement is still sent; an acknowledgement goes
        // out only when the event carries an "id".
        JsonObject eventJson = jsonObject.get("event").getAsJsonObject();
        String id = GsonUtil.getString(eventJson, "id");
        try {
            dispatchNotify(eventJson);
        } catch (Throwable t) {
            MxLog.debug(null, t);
        }
        if (id != null) {
            PushMessage.MsgNotifyResponse resp = new PushMessage.MsgNotifyResponse();
            resp.id = id;
            sendText(gson.toJson(resp), false);
        }
    }

    private void dispatchNotify(JsonObject event) {
        // Events without "body" use the first format: the whole event is dispatched with the
        // sender taken from headers.from. Events with "body" are parsed as NotifyEventV2, and only
        // the body is dispatched.
        if (!event.has("body")) {
            PushMessage.NotifyEvent notify = gson.fromJson(event, PushMessage.NotifyEvent.class);
            String from = (notify.headers == null) ? null : notify.headers.from;
            MHPushDispatcher.getInstance().dispatch(notify.name, event, from);
        } else {
            PushMessage.NotifyEventV2 notify = gson.fromJson(event, PushMessage.NotifyEventV2.class);
            //如果是数组格式
            if ("mx.conf3.arrayNotify".equals(notify.name)) {
                // Here the body is an array of {name, body} objects; each is dispatched
                // separately, and a missing name becomes "".
                JsonArray array = notify.body.getAsJsonArray();

                for (JsonElement elem : array) {
                    JsonObject obj = elem.getAsJsonObject();
                    String name = GsonUtil.getString(obj, "name", "");
                    JsonObject body = GsonUtil.getJsonObject(obj, "body");
                    MHPushDispatcher.getInstance().dispatchToHandlers(name, body, notify.from);
                }
            } else {                //如果是普通模式
                JsonObject body = notify.body.getAsJsonObject();
                MHPushDispatcher.getInstance().dispatchToHandlers(notify.name, body, notify.from);
            }
        }
    }

    private void handlePubResponse(JsonObject resp) {

    }

    private void handleHttpResponse(JsonObject res) {

    }

    /**
     * The event-bus payload that tells subscribers which token was used and what code the server
     * returned for it.
     */
    private static class IdentifyResult implements MHIPushIdentifyResult {

        private AuthorizationInfo authInfo;
        int code;

        IdentifyResult(AuthorizationInfo authInfo, int code) {
            this.authInfo = authInfo;
            this.code = code;
        }

        @Override
        public AuthorizationInfo getAuthorizationInfo() {
            return authInfo;
        }

        @Override
        public int getResultCode() {
            return code;
        }
    }

    /**
     * Adds the current conference id when a conference is joined, and always the connection
     * manager's conf id; unlike identify, the heartbeat text is logged.
     */
    void sendHeartbeat () {
        PushMessage.MsgHeartbeatRequest msg = new PushMessage.MsgHeartbeatRequest();
        // 如果加入了会议，发送会议标识
        IMHConference conference = MHCore.getInstance().getConferenceService().getCurrentConference();
        if (conference != null) {
            msg.setConferenceId(conference.getId());
        }
        msg.setConfId(MHPushconnectionManager.getInstance().getConfId());
        sendText(gson.toJson(msg), true);
    }

    /**
     * A single Runnable instance that every onMessage reschedules; it does nothing while Linphone
     * has no core.
     */
    private final Runnable networkReachableTask = new Runnable() {
        @Override
        public void run() {
            LinphoneCore linphoneCore = LinphoneManager.getLc();
            if (linphoneCore != null) {
                linphoneCore.setNetworkReachable(true);
            }
        }
    };
}
