package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Instant messaging: the user's IM account (the app's RequestMyImAccount) and the messaging
 * service that the replacement of the IM SDK (stubs/java/com/alibaba/mobileim) talks to. It
 * carries messages between users (P2P): a message is stored, handed to its receiver at the
 * receiver's next poll, and kept for the history. Image and audio files are uploaded here and
 * downloaded from here. Group (tribe) messages are not carried: the server knows no group members.
 *
 * IM requests carry the token of /im/login in an "imtoken" header; answers are
 * {"ret": 0, "msg", "data"}.
 */
class ImApi {
    /** With the 5-digit user ids of Accounts this makes 10-character IM ids (a 32-byte key). */
    private static final String ID_PREFIX = "imusr";

    private static class Message {
        final long msgId;
        final String from;
        final String to;
        final int subType;
        final String content;
        final String bodyContent;
        final String summary;
        final long time = System.currentTimeMillis();

        Message(long msgId, String from, String to, int subType, String content, String bodyContent, String summary) {
            this.msgId = msgId;
            this.from = from;
            this.to = to;
            this.subType = subType;
            this.content = content;
            this.bodyContent = bodyContent;
            this.summary = summary;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("msgId", msgId);
            o.addProperty("from", from);
            o.addProperty("peer", to);
            o.addProperty("subType", subType);
            o.addProperty("content", content);
            o.addProperty("bodyContent", bodyContent);
            o.addProperty("summary", summary);
            o.addProperty("time", time);
            return o;
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    /** IM user id -> password */
    private final Map<String, String> passwords = new HashMap<>();
    /** token -> IM user id */
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** IM user id -> the id of the last message handed to that user */
    private final Map<String, Long> delivered = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextMsgId = 1;
    private long nextFileId = 1;

    ImApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/mhuser/im/account", this::account);
        server.route("/im/login", this::login);
        server.route("/im/logout", this::logout);
        server.route("/im/send", this::send);
        server.route("/im/poll", this::poll);
        server.route("/im/history", this::history);
        server.route("/im/file/", this::file);
    }

    /** The IM user id of a user of Accounts. */
    static String imUserId(long userId) {
        return ID_PREFIX + userId;
    }

    /** POST {userid} with the user's token → {tp_info {tp_userid, tp_pass (sealed)}}. */
    private synchronized MockResponse account(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) {
            return Exchange.unauthorized();
        }
        String imId = imUserId(session.account.userId);
        String password = passwords.get(imId);
        if (password == null) {
            password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            passwords.put(imId, password);
        }
        JsonObject info = new JsonObject();
        info.addProperty("tp_userid", imId);
        // the real server seals it with a key the app's code leaves as a placeholder; none is made here,
        // so the app's decrypt fails as written
        info.addProperty("tp_pass", password);
        JsonObject answer = Exchange.ret(0, "ok");
        answer.add("tp_info", info);
        return Exchange.json(200, answer);
    }

    /** POST {appKey, userId, password} → data {token}; ret 401 for a wrong id or password. */
    private synchronized MockResponse login(Exchange ex) {
        String imId = ex.bodyString("userId");
        String password = ex.bodyString("password");
        if (imId == null || password == null || !password.equals(passwords.get(imId))) {
            return Exchange.json(200, Exchange.ret(401, "wrong user id or password"));
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, imId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Exchange.ok(data);
    }

    private String signedIn(Exchange ex) {
        String token = ex.header("imtoken");
        return token == null ? null : tokens.get(token);
    }

    private static MockResponse notSignedIn() {
        return Exchange.json(200, Exchange.ret(401, "not signed in"));
    }

    private synchronized MockResponse logout(Exchange ex) {
        String token = ex.header("imtoken");
        if (token == null || tokens.remove(token) == null) {
            return notSignedIn();
        }
        return Exchange.ok(null);
    }

    /** POST {peer | tribe, subType, content, bodyContent, summary} → data {msgId, from, time}. */
    private synchronized MockResponse send(Exchange ex) {
        String me = signedIn(ex);
        if (me == null) {
            return notSignedIn();
        }
        String peer = ex.bodyString("peer");
        if (peer == null || peer.isEmpty()) {
            return Exchange.json(200, Exchange.ret(404, "no such user (group messages are not carried)"));
        }
        JsonElement subType = ex.body().get("subType");
        Message m = new Message(nextMsgId++, me, peer, subType == null ? 0 : subType.getAsInt(),
                ex.bodyString("content"), ex.bodyString("bodyContent"), ex.bodyString("summary"));
        messages.add(m);
        JsonObject data = new JsonObject();
        data.addProperty("msgId", m.msgId);
        data.addProperty("from", m.from);
        data.addProperty("time", m.time);
        return Exchange.ok(data);
    }

    /** POST → data {messages}: those sent to the user since its last poll. */
    private synchronized MockResponse poll(Exchange ex) {
        String me = signedIn(ex);
        if (me == null) {
            return notSignedIn();
        }
        long after = delivered.containsKey(me) ? delivered.get(me) : 0;
        JsonArray out = new JsonArray();
        for (Message m : messages) {
            if (m.msgId > after && m.to.equals(me)) {
                out.add(m.toJson());
                after = m.msgId;
            }
        }
        delivered.put(me, after);
        JsonObject data = new JsonObject();
        data.add("messages", out);
        return Exchange.ok(data);
    }

    /**
     * POST {peer, before, count} → data {messages}: the newest count messages between the user
     * and the peer whose ids are below before (any, for 0), oldest first.
     */
    private synchronized MockResponse history(Exchange ex) {
        String me = signedIn(ex);
        if (me == null) {
            return notSignedIn();
        }
        String peer = ex.bodyString("peer");
        JsonElement b = ex.body().get("before");
        JsonElement c = ex.body().get("count");
        long before = b == null ? 0 : b.getAsLong();
        int count = c == null ? 20 : c.getAsInt();
        List<Message> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && found.size() < count; i--) {
            Message m = messages.get(i);
            boolean between = (m.from.equals(me) && m.to.equals(peer)) || (m.from.equals(peer) && m.to.equals(me));
            if (between && (before == 0 || m.msgId < before)) {
                found.add(0, m);
            }
        }
        JsonArray out = new JsonArray();
        for (Message m : found) out.add(m.toJson());
        JsonObject data = new JsonObject();
        data.add("messages", out);
        return Exchange.ok(data);
    }

    /** POST /im/file/{extension} with the bytes → data {url}; GET /im/file/{name} → the bytes. */
    private synchronized MockResponse file(Exchange ex) {
        String name = ex.path().substring("/im/file/".length());
        if ("GET".equals(ex.method())) {
            byte[] bytes = files.get(name);
            if (bytes == null) {
                return Exchange.json(404, Exchange.ret(404, "no such file"));
            }
            return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                    .setBody(new Buffer().write(bytes));
        }
        if (signedIn(ex) == null) {
            return notSignedIn();
        }
        String stored = (nextFileId++) + "." + name;
        files.put(stored, ex.request().getBody().clone().readByteArray());
        // at the host and port the client named
        String url = ex.request().getRequestUrl().scheme() + "://" + ex.header("Host") + "/im/file/" + stored;
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return Exchange.ok(data);
    }
}
