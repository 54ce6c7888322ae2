package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * The endpoints of the me, feedback and device screens, with the paths and bodies of the app's
 * requests: feedback (RequestFeedbackAdd, RequestFeedbackUploadPicture, RequestFeedbackUploadLog),
 * the user's own person info (RequestPutPersonInfo), switching ordered devices on and off
 * (RequestDeviceControl) and the right to control a terminal by push (RequestAuthPush). All take
 * the signed-in user's token.
 */
public class MeApi {

    /** A feedback as the app sent it, with the files uploaded for it (name -> size in bytes). */
    public static class Feedback {
        public final String id;
        public final long userId;
        public final JsonObject fields;
        public final Map<String, Long> files = new LinkedHashMap<>();

        Feedback(String id, long userId, JsonObject fields) {
            this.id = id;
            this.userId = userId;
            this.fields = fields;
        }
    }

    private final StubServer server;
    private final Accounts accounts;
    private final List<Feedback> feedbacks = new ArrayList<>();
    /** device id -> whether it is under control (switched on) */
    private final Map<Long, Boolean> devices = new HashMap<>();
    /** user id -> the terminals the user may control by push */
    private final Map<Long, Set<Long>> controlRights = new HashMap<>();

    MeApi(StubServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    void register() {
        server.route("/feedback/add/problem", this::addFeedback);
        server.route("/feedback/attfile/", this::attachFile);
        server.route("/mhuser/put/personinfo", this::putPersonInfo);
        server.route("/device/control/devices", this::controlDevices);
        server.route("/push/auth/receivers", this::authReceivers);
    }

    /** The feedbacks received, oldest first. */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Makes a device known to the server, switched on or off. */
    public synchronized void addDevice(long deviceId, boolean underControl) {
        devices.put(deviceId, underControl);
    }

    /** Whether the device is switched on; null for a device the server does not know. */
    public synchronized Boolean isUnderControl(long deviceId) {
        return devices.get(deviceId);
    }

    /** Lets the user control the terminal by push. */
    public synchronized void allowControl(long userId, long terminalId) {
        Set<Long> rights = controlRights.get(userId);
        if (rights == null) {
            rights = new HashSet<>();
            controlRights.put(userId, rights);
        }
        rights.add(terminalId);
    }

    /** POST {telNo, appKey, type, desc, ...} → {id}; 400 without a description. */
    private synchronized MockResponse addFeedback(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        String desc = ex.bodyString("desc");
        if (desc == null || desc.isEmpty()) {
            return Exchange.json(400, Exchange.ret(400, "desc missing"));
        }
        Feedback feedback = new Feedback("fb" + (feedbacks.size() + 1), s.account.userId, ex.body());
        feedbacks.add(feedback);
        StubServer.notice("feedback %s from user %d: %s", feedback.id, s.account.userId, desc);
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("id", feedback.id);
        return Exchange.json(200, o);
    }

    /** PUT /feedback/attfile/{id}/{name}/{jpg|zip} with the file as the body; 404 for another's or an unknown feedback. */
    private synchronized MockResponse attachFile(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        String[] parts = ex.path().substring("/feedback/attfile/".length()).split("/");
        if (parts.length != 3 || !(parts[2].equals("jpg") || parts[2].equals("zip"))) {
            return Exchange.json(400, Exchange.ret(400, "bad attachment path"));
        }
        for (Feedback feedback : feedbacks) {
            if (feedback.id.equals(parts[0]) && feedback.userId == s.account.userId) {
                feedback.files.put(parts[1] + "." + parts[2], ex.request().getBodySize());
                return Exchange.ok(null);
            }
        }
        return Exchange.json(404, Exchange.ret(404, "no such feedback"));
    }

    /** POST {userid, name, nickname, ...}: the fields given change the signed-in user's own info → {ret, msg}. */
    private MockResponse putPersonInfo(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        synchronized (accounts) {
            String name = ex.bodyString("name");
            String nickname = ex.bodyString("nickname");
            String describe = ex.bodyString("describe");
            if (name != null) s.account.realName = name;
            if (nickname != null) s.account.nickname = nickname;
            if (describe != null) s.account.signature = describe;
        }
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    /**
     * POST {controls: [{deviceid, control: "UC" (under control, on) | "NC"}]} → {success: [{deviceid}], failed:
     * [{deviceid, code}]}: a device the server does not know fails with "404".
     */
    private synchronized MockResponse controlDevices(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        JsonArray success = new JsonArray();
        JsonArray failed = new JsonArray();
        JsonElement controls = ex.body().get("controls");
        if (controls != null && controls.isJsonArray()) {
            for (JsonElement e : controls.getAsJsonArray()) {
                JsonObject control = e.getAsJsonObject();
                long id;
                try {
                    id = Long.parseLong(control.get("deviceid").getAsString());
                } catch (RuntimeException bad) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("deviceid", id);
                if (devices.containsKey(id)) {
                    devices.put(id, control.has("control") && "UC".equals(control.get("control").getAsString()));
                    success.add(item);
                } else {
                    item.addProperty("code", "404");
                    failed.add(item);
                }
            }
        }
        JsonObject o = Exchange.ret(0, "ok");
        o.add("success", success);
        o.add("failed", failed);
        return Exchange.json(200, o);
    }

    /** POST {receivers: [ids], push} → {data: {legal_receivers: [the ids the user may control]}}. */
    private synchronized MockResponse authReceivers(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        Set<Long> rights = controlRights.get(s.account.userId);
        JsonArray legal = new JsonArray();
        JsonElement receivers = ex.body().get("receivers");
        if (receivers != null && receivers.isJsonArray()) {
            for (JsonElement e : receivers.getAsJsonArray()) {
                try {
                    if (rights != null && rights.contains(Long.parseLong(e.getAsString()))) {
                        legal.add(e.getAsString());
                    }
                } catch (NumberFormatException ignored) {
                    // not a terminal id
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("legal_receivers", legal);
        return Exchange.ok(data);
    }
}
