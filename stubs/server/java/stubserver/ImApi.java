package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Instant messaging: the user's IM account (the app's RequestMyImAccount) and the messaging
 * service that the replacement of the IM SDK (stubs/java/com/alibaba/mobileim) talks to. It
 * carries messages between users (P2P) and to the members of a group (tribe: the group's chat id,
 * its members as GroupApi holds them): a message is stored, handed to its receivers at their next
 * poll, and kept for the history. Image and audio files are uploaded here and downloaded from here.
 *
 * IM requests carry the token of /im/login in an "imtoken" header; answers are
 * {"ret": 0, "msg", "data"}.
 */
class ImApi {
    private static final String ID_PREFIX = "imusr";
    /**
     * The password is handed out sealed as OpenIMAdapter opens it: AES/CBC/PKCS5Padding, Base64, the
     * key made (as AESUtil makes it) from the IM user id and this suffix, the IV this one.
     */
    private static final String KEY_SUFFIX = "KEY_SUFFIX_PLACEHOLDER";
    private static final String IV = "1100000000000011";

    private static class Message {
        final long msgId;
        final String from;
        final String to;
        /** the group's chat id, for a group message (to is null then) */
        final String tribe;
        final int subType;
        final String content;
        final String bodyContent;
        final String summary;
        final long time = System.currentTimeMillis();

        Message(long msgId, String from, String to, String tribe, int subType, String content, String bodyContent, String summary) {
            this.msgId = msgId;
            this.from = from;
            this.to = to;
            this.tribe = tribe;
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
            if (tribe != null) o.addProperty("tribe", tribe);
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
    /**
     * Message ids are never given twice in a process, as the real service never gives them twice:
     * an app that remembers the ids it has taken sees no clash across servers started one after another.
     */
    private static final java.util.concurrent.atomic.AtomicLong nextMsgId = new java.util.concurrent.atomic.AtomicLong(1);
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
        info.addProperty("tp_pass", seal(imId, password));
        JsonObject answer = Exchange.ret(0, "ok");
        answer.add("tp_info", info);
        return Exchange.json(200, answer);
    }

    /** The password encrypted with the key of the IM user id, as the app decrypts it. */
    static String seal(String imId, String password) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = Arrays.copyOf((imId + KEY_SUFFIX).getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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

    /** POST {peer | tribe, subType, content, bodyContent, summary} → data {msgId, from, time}; 404 for an unknown group. */
    private synchronized MockResponse send(Exchange ex) {
        String me = signedIn(ex);
        if (me == null) {
            return notSignedIn();
        }
        String peer = ex.bodyString("peer");
        String tribe = ex.bodyString("tribe");
        if ((peer == null || peer.isEmpty()) && server.groups().byChatId(tribe) == null) {
            return Exchange.json(200, Exchange.ret(404, "no such user or group"));
        }
        JsonElement subType = ex.body().get("subType");
        Message m = new Message(nextMsgId.getAndIncrement(), me, tribe == null ? peer : null, tribe, subType == null ? 0 : subType.getAsInt(),
                ex.bodyString("content"), ex.bodyString("bodyContent"), ex.bodyString("summary"));
        messages.add(m);
        JsonObject data = new JsonObject();
        data.addProperty("msgId", m.msgId);
        data.addProperty("from", m.from);
        data.addProperty("time", m.time);
        return Exchange.ok(data);
    }

    /** POST → data {messages}: those sent to the user, or by others to a group of the user, since its last poll. */
    private synchronized MockResponse poll(Exchange ex) {
        String me = signedIn(ex);
        if (me == null) {
            return notSignedIn();
        }
        long after = delivered.containsKey(me) ? delivered.get(me) : 0;
        JsonArray out = new JsonArray();
        for (Message m : messages) {
            if (m.msgId > after && (me.equals(m.to) || (m.tribe != null && !m.from.equals(me) && member(m.tribe, me)))) {
                out.add(m.toJson());
                after = m.msgId;
            }
        }
        delivered.put(me, after);
        JsonObject data = new JsonObject();
        data.add("messages", out);
        return Exchange.ok(data);
    }

    /** Whether the IM user is a member of the group of the chat id. */
    private boolean member(String tribe, String imId) {
        GroupApi.Group g = server.groups().byChatId(tribe);
        if (g == null) return false;
        for (Long id : g.getMemberIds()) {
            if (imUserId(id).equals(imId)) return true;
        }
        return false;
    }

    /**
     * POST {peer | tribe, before, count} → data {messages}: the newest count messages between the
     * user and the peer (or of the group) whose ids are below before (any, for 0), oldest first.
     */
    private synchronized MockResponse history(Exchange ex) {
        String me = signedIn(ex);
        if (me == null) {
            return notSignedIn();
        }
        String peer = ex.bodyString("peer");
        String tribe = ex.bodyString("tribe");
        JsonElement b = ex.body().get("before");
        JsonElement c = ex.body().get("count");
        long before = b == null ? 0 : b.getAsLong();
        int count = c == null ? 20 : c.getAsInt();
        List<Message> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && found.size() < count; i--) {
            Message m = messages.get(i);
            boolean between = tribe != null ? tribe.equals(m.tribe)
                    : (m.from.equals(me) && m.to != null && m.to.equals(peer)) || (m.from.equals(peer) && me.equals(m.to));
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
