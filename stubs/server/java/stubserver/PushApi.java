package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * The push websocket (/push/subscribe, and /mhconfpush/subscribe for a conference's channel).
 * The app sends JSON text frames with a "type": identify_req (carrying "token", the same
 * "Basic ..." value as its HTTP Authorization, and for a conference "confid") is answered
 * {"type": "identify_res", "response": {"code": 200 | 401}}; heartbeat_req gets
 * {"type": "heartbeat_res"}; pub_req {name, to: [user ids], body} is delivered to those users
 * and answered pub_res. Events go out as
 * {"type": "notify_req", "event": {"id", "name", "from", "body"}} through
 * {@link #notifyUser} (or {@link #sendRaw}); the app acknowledges each with notify_res {id}.
 */
public class PushApi {

    /** One open websocket of the app. */
    public static class Channel {
        final WebSocket socket;
        final boolean conference;
        volatile Accounts.Session session;
        volatile String confId;

        Channel(WebSocket socket, boolean conference) {
            this.socket = socket;
            this.conference = conference;
        }

        public boolean isConference() {
            return conference;
        }

        public String getConfId() {
            return confId;
        }

        /** The identified user's id, or -1 before a good identify. */
        public long getUserId() {
            Accounts.Session s = session;
            return s == null ? -1 : s.account.userId;
        }
    }

    private final StubServer server;
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final List<String> acknowledged = new CopyOnWriteArrayList<>();
    private final AtomicLong eventIds = new AtomicLong(1);

    PushApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/push/subscribe", ex -> upgrade(false));
        server.route("/mhconfpush/subscribe", ex -> upgrade(true));
    }

    private MockResponse upgrade(final boolean conference) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            private Channel channel;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                channel = new Channel(webSocket, conference);
                channels.add(channel);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handle(channel, text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                channels.remove(channel);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                channels.remove(channel);
            }
        });
    }

    private void handle(Channel channel, String text) {
        JsonObject msg;
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) return;
            msg = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = msg.has("type") ? msg.get("type").getAsString() : "";
        JsonObject answer = new JsonObject();
        switch (type) {
            case "identify_req": {
                Accounts.Session s = server.accounts().sessionOfAuthorization(string(msg, "token"));
                channel.session = s;
                channel.confId = string(msg, "confid");
                JsonObject response = new JsonObject();
                response.addProperty("code", s == null ? 401 : 200);
                response.addProperty("message", s == null ? "token invalid or expired" : "ok");
                answer.addProperty("type", "identify_res");
                answer.add("response", response);
                break;
            }
            case "heartbeat_req":
                answer.addProperty("type", "heartbeat_res");
                break;
            case "notify_res":
                if (msg.has("id")) acknowledged.add(msg.get("id").getAsString());
                return;
            case "pub_req": {
                // a message to other users: each gets it as a notify_req of the same name
                long from = channel.getUserId();
                int delivered = 0;
                if (from >= 0 && msg.has("to") && msg.get("to").isJsonArray()) {
                    JsonObject body = msg.has("body") && msg.get("body").isJsonObject()
                            ? msg.getAsJsonObject("body") : new JsonObject();
                    for (JsonElement to : msg.getAsJsonArray("to")) {
                        try {
                            if (notify(Long.parseLong(to.getAsString()), string(msg, "name"), body, String.valueOf(from), null) != null) {
                                delivered++;
                            }
                        } catch (NumberFormatException ignored) {
                            // not a user id
                        }
                    }
                }
                JsonObject response = new JsonObject();
                response.addProperty("code", from < 0 ? 401 : 200);
                response.addProperty("delivered", delivered);
                answer.addProperty("type", "pub_res");
                answer.add("response", response);
                break;
            }
            default:
                return;
        }
        channel.socket.send(answer.toString());
    }

    private static String string(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * Pushes an event to every identified channel of a user (conference channels only when confId
     * is given, and then only that conference's; its core channels when it has none of that
     * conference open, as a member in by its own call has). Returns the event's id, or null when
     * the user has no such channel open.
     */
    public String notifyUser(long userId, String name, JsonObject body, String confId) {
        return notify(userId, name, body, "", confId);
    }

    private String notify(long userId, String name, JsonObject body, String from, String confId) {
        String id = String.valueOf(eventIds.getAndIncrement());
        JsonObject event = new JsonObject();
        event.addProperty("id", id);
        event.addProperty("name", name);
        event.addProperty("from", from);
        event.add("body", body == null ? new JsonObject() : body);
        JsonObject notify = new JsonObject();
        notify.addProperty("type", "notify_req");
        notify.add("event", event);
        boolean confChannel = false;
        for (Channel c : channels) {
            confChannel |= c.getUserId() == userId && c.conference && confId != null && confId.equals(c.confId);
        }
        boolean sent = false;
        for (Channel c : channels) {
            if (c.getUserId() != userId) continue;
            if (confChannel ? !(c.conference && confId.equals(c.confId)) : c.conference) continue;
            sent |= c.socket.send(notify.toString());
        }
        return sent ? id : null;
    }

    /** Sends a text frame as it is to every open channel; returns how many took it. */
    public int sendRaw(String text) {
        int n = 0;
        for (Channel c : channels) if (c.socket.send(text)) n++;
        return n;
    }

    /** The channels open now. */
    public List<Channel> channels() {
        return new ArrayList<>(channels);
    }

    /** Whether the app acknowledged the event of that id. */
    public boolean isAcknowledged(String eventId) {
        return acknowledged.contains(eventId);
    }

    /** Closes the channels identified with that token (its session ended). */
    void closeToken(String token) {
        for (Channel c : channels) {
            Accounts.Session s = c.session;
            if (s != null && s.token.equals(token)) {
                c.socket.close(1000, "logged out");
                channels.remove(c);
            }
        }
    }

    void closeAll() {
        for (Channel c : channels) c.socket.close(1001, "server shutdown");
        channels.clear();
    }
}
