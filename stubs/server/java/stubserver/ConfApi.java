package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;

/**
 * The conference endpoints, with the paths and bodies of the app's com.telvilix.mhsdk.conf
 * requests. Conferences and their members live in memory. There is no SIP side: a member that
 * creates, joins or is called back into a conference counts as in it at once. Every change is
 * pushed to the members on their conference channel (/mhconfpush/subscribe with the conference
 * id) as the mx.conf3.* events the app's conf PushHandler reads: mx.conf3.ginfo (the ginfo object),
 * mx.conf3.member (one member entry), mx.conf3.afs, mx.conf3.eduAfs, mx.conf3.layout,
 * mx.conf3.endconf; invitations go to the user's own channel as mx.conf3.invite, and live viewers
 * called into the conference get mx.conf3.changelive. A member with no channel of the conference
 * open (in by its own call) gets its events on its own channel.
 */
public class ConfApi {
    /** ret of an answer the requester may not ask for (not the chairman) */
    static final int RET_NOT_CHAIRMAN = 403;

    /** One member of a conference, under the keys of the app's ConfMemberBean. */
    static class Member {
        final int mid;
        final long uid;
        String name;
        boolean online;
        boolean mute;
        /** video status bits: QoS GOOD (3) and no ability bits, so every ability */
        int videoStatus = 3;
        String cause = "";
        int role;
        String multiview = "NORMAL";
        int version;
        int voiceLevel;
        boolean liveInConf;
        String mbrType;
        int micProxy;
        String muteGroup;

        Member(int mid, long uid, String name) {
            this.mid = mid;
            this.uid = uid;
            this.name = name == null ? "" : name;
        }

        JsonObject toJson(String confId) {
            JsonObject o = new JsonObject();
            o.addProperty("id", confId);
            o.addProperty("mid", mid);
            o.addProperty("uid", String.valueOf(uid));
            o.addProperty("name", name);
            o.addProperty("online", online);
            o.addProperty("mute", mute);
            o.addProperty("vs", videoStatus);
            o.addProperty("cause", cause);
            o.addProperty("role", role);
            o.addProperty("multiview", multiview);
            o.addProperty("v", version);
            o.addProperty("voiceLevel", voiceLevel);
            return o;
        }
    }

    /** One conference. */
    public static class Conf {
        final String id;
        final String groupId;
        final long inviterUid;
        int chairMid = -1;
        boolean started = true;
        boolean ended;
        String mode = "FREE";
        int version = 1;
        int memberVersion = 1;
        int afsVersion = 1;
        int ppt = -1;
        String pptType = "box";
        int takeAttendance = -1;
        boolean timeout;
        String opNumber;
        String confScenes;
        /** the lecturer's user id, the conference's default main screen */
        String defaultMainScreen;
        String videoSource;
        String displayName;
        String liveMessage = "";
        /** the box that pushes the conference's live stream (livebox at creation): it is watched live */
        String liveBox;
        int nextMid = 1;
        final Map<Integer, Member> members = new LinkedHashMap<>();
        final Map<Integer, Long> appliedFloors = new LinkedHashMap<>();
        final Map<Integer, Long> appliedFloorsForEdu = new LinkedHashMap<>();

        Conf(String id, String groupId, long inviterUid) {
            this.id = id;
            this.groupId = groupId;
            this.inviterUid = inviterUid;
        }

        public String getId() {
            return id;
        }

        public boolean isEnded() {
            return ended;
        }

        /** For tests: the conference's scenes (GUIDE, AUTO_GUIDE...) and its lecturer, as its info gives them. */
        public void setScenes(String confScenes, long lecturerUid) {
            this.confScenes = confScenes;
            this.defaultMainScreen = String.valueOf(lecturerUid);
            version++;
        }

        /** The conference's scenes, as its info gives them. */
        public String getScenes() {
            return confScenes;
        }

        /** Whether the user is in the conference (joined or called back in). */
        public boolean isOnline(long uid) {
            Member m = byUid(uid);
            return m != null && m.online;
        }

        Member byUid(long uid) {
            for (Member m : members.values()) {
                if (m.uid == uid) return m;
            }
            return null;
        }

        Member add(long uid, String name) {
            Member m = byUid(uid);
            if (m == null) {
                m = new Member(nextMid++, uid, name);
                m.mute = "CHAIRCONTROL".equals(mode);
                members.put(m.mid, m);
                memberVersion++;
            }
            return m;
        }

        JsonObject ginfo() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("v", version);
            o.addProperty("gid", groupId == null ? "" : groupId);
            o.addProperty("uri", id);
            o.addProperty("chair", chairMid);
            o.addProperty("inviter", inviterUid);
            o.addProperty("start", started);
            o.addProperty("endConf", ended);
            o.addProperty("mode", mode);
            o.addProperty("ppt", ppt);
            o.addProperty("pptType", pptType);
            o.addProperty("takeAttendance", takeAttendance);
            o.addProperty("timeout", timeout);
            o.addProperty("assCode", "");
            o.addProperty("hicap", false);
            if (opNumber != null) o.addProperty("opNumber", opNumber);
            if (confScenes != null) o.addProperty("confScenes", confScenes);
            if (defaultMainScreen != null) o.addProperty("defaultMainScreen", defaultMainScreen);
            if (videoSource != null) o.addProperty("videoSource", videoSource);
            int inConf = 0;
            JsonArray unmuted = new JsonArray();
            for (Member m : members.values()) {
                if (m.online) {
                    inConf++;
                    if (!m.mute) unmuted.add(m.mid);
                }
            }
            o.addProperty("olTotal", inConf);
            o.addProperty("total", members.size());
            o.add("unmuteMembers", unmuted);
            return o;
        }

        JsonObject membersSet() {
            JsonObject o = new JsonObject();
            o.addProperty("v", memberVersion);
            JsonArray set = new JsonArray();
            for (Member m : members.values()) set.add(m.toJson(id));
            o.add("set", set);
            return o;
        }

        JsonObject floors(Map<Integer, Long> floors, int v) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("v", v);
            JsonArray afs = new JsonArray();
            for (Map.Entry<Integer, Long> e : floors.entrySet()) {
                JsonObject a = new JsonObject();
                a.addProperty("mid", e.getKey());
                a.addProperty("applyTS", e.getValue());
                afs.add(a);
            }
            o.add("afs", afs);
            return o;
        }
    }

    private final StubServer server;
    private final Accounts accounts;
    private final AtomicLong confIds = new AtomicLong(1000000001L);
    private final Map<String, Conf> confs = new LinkedHashMap<>();

    public ConfApi(StubServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    public void register() {
        server.route("/conf/", this::conf);
        server.route("/conf/createconf", this::create);
        server.route("/conf/query/group", this::queryByGroup);
        server.route("/lmsfm/", ex -> Exchange.json(200, Exchange.ret(0, "ok")));
        server.route("/lmsfm/display", this::lanSelectors);
        server.route("/ueha/", this::ha);
        server.route("/mhschedule/modify/time", ex -> Exchange.json(200, Exchange.ret(0, "ok")));
    }

    /** The LAN media server (which tells machines where to send their streams) stays a stand-in: no LAN selectors here. */
    private MockResponse lanSelectors(Exchange ex) {
        JsonObject data = new JsonObject();
        data.add("selector", new JsonArray());
        data.addProperty("v", 0);
        return Exchange.ok(data);
    }

    /** The conference of that id, ended ones included until they are dropped; null when unknown. */
    public synchronized Conf conf(String confId) {
        return confs.get(confId);
    }

    /** The running conference of a group, or null. */
    public synchronized Conf confOfGroup(String groupId) {
        for (Conf c : confs.values()) {
            if (!c.ended && groupId != null && groupId.equals(c.groupId)) return c;
        }
        return null;
    }

    // ---- create, query ----

    /** POST /conf/createconf/group {gid, members[{uid, name}], confModel, onlyself, ...}; POST /conf/createconf {members, ...} */
    private synchronized MockResponse create(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        boolean group = ex.path().startsWith("/conf/createconf/group");
        String gid = group ? ex.bodyString("gid") : null;
        if (group && (gid == null || gid.isEmpty())) {
            return Exchange.json(400, Exchange.ret(400, "gid missing"));
        }
        Conf conf = group ? confOfGroup(gid) : null;
        if (conf == null) {
            conf = new Conf(String.valueOf(confIds.getAndIncrement()), gid, s.account.userId);
            if ("control".equals(ex.bodyString("confModel"))) conf.mode = "CHAIRCONTROL";
            conf.opNumber = ex.bodyString("opNumber");
            conf.confScenes = ex.bodyString("confScenes");
            conf.liveBox = ex.bodyString("livebox");
            confs.put(conf.id, conf);
            Member chair = conf.add(s.account.userId, nameOf(s.account));
            conf.chairMid = chair.mid;
        }
        Member me = conf.add(s.account.userId, nameOf(s.account));
        enter(conf, me);
        // the other members given are called into the conference
        JsonElement members = ex.body().get("members");
        if (members != null && members.isJsonArray()) {
            for (JsonElement e : members.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                long uid = parseLong(string(e.getAsJsonObject(), "uid"));
                if (uid < 0 || uid == s.account.userId) continue;
                Member m = conf.add(uid, string(e.getAsJsonObject(), "name"));
                invite(conf, m, s.account.userId);
            }
        }
        return Exchange.json(200, conf.ginfo());
    }

    /** POST {gids: [...]} → {gid: confId} of the groups that have a running conference */
    private synchronized MockResponse queryByGroup(Exchange ex) {
        if (ex.session(accounts) == null) return Exchange.unauthorized();
        JsonObject o = new JsonObject();
        JsonElement gids = ex.body().get("gids");
        if (gids != null && gids.isJsonArray()) {
            for (JsonElement g : gids.getAsJsonArray()) {
                Conf c = confOfGroup(g.getAsString());
                if (c != null) o.addProperty(g.getAsString(), c.id);
            }
        }
        return Exchange.json(200, o);
    }

    // ---- /conf/{id}/... ----

    private synchronized MockResponse conf(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        String rest = ex.path().substring("/conf/".length());
        int slash = rest.indexOf('/');
        String confId = slash < 0 ? rest : rest.substring(0, slash);
        String action = slash < 0 ? "" : rest.substring(slash + 1);
        Conf conf = confs.get(confId);
        if (conf == null || conf.ended) {
            return Exchange.json(404, Exchange.ret(404, "no such conference: " + confId));
        }
        long uid = s.account.userId;
        Member me = conf.byUid(uid);
        switch (action) {
            case "join":
            case "callme": {
                if ("join".equals(action) && conf.liveBox != null && !conf.liveBox.isEmpty() && (me == null || !me.online)) {
                    // a conference watched live: who is not in it watches its stream, kept as a member out of it
                    conf.add(uid, nameOf(s.account));
                    JsonObject live = new JsonObject();
                    live.addProperty("live_uri", "rtmp://127.0.0.1/live/" + conf.id);
                    live.addProperty("conf_id", conf.id);
                    return Exchange.json(200, live);
                }
                Member m = conf.add(uid, nameOf(s.account));
                String mode = ex.bodyString("mode");
                if (mode != null) m.multiview = mode;
                enter(conf, m);
                return Exchange.json(200, conf.ginfo());
            }
            case "ginfo":
                return "GET".equals(ex.method()) ? info(conf) : modify(conf, me, ex);
            case "endconf":
                if (!isChair(conf, me)) return notChairman();
                end(conf);
                return Exchange.json(200, Exchange.ret(0, "ok"));
            case "members":
                return Exchange.json(200, membersArray(conf, ex));
            case "members/subscribe": {
                JsonObject inner = new JsonObject();
                inner.add("members", membersArray(conf, ex).get("members"));
                JsonObject o = new JsonObject();
                o.add("members", inner);
                return Exchange.json(200, o);
            }
            case "members/range":
            case "members/poll":
                return Exchange.json(200, range(conf, ex, action.endsWith("poll")));
            case "members/count":
                return Exchange.json(200, count(conf, ex));
            case "member/myinfo":
                return me == null ? Exchange.json(404, Exchange.ret(404, "not a member"))
                        : Exchange.json(200, me.toJson(conf.id));
            case "members/status":
                return status(conf, me, ex);
            case "members/hangup":
                return hangup(conf, me, ex);
            case "members/call":
                return call(conf, me, ex);
            case "members/add":
                return addMembers(conf, me, ex);
            case "callall": {
                if (!isChair(conf, me)) return notChairman();
                if ("true".equals(ex.bodyString("call"))) {
                    for (Member m : conf.members.values()) {
                        if (!m.online) invite(conf, m, uid);
                    }
                }
                return Exchange.json(200, Exchange.ret(0, "ok"));
            }
            case "applyfloor":
            case "eduapplyfloor":
                return applyFloor(conf, me, ex, action.startsWith("edu"));
            case "takeattendance": {
                if (!isChair(conf, me)) return notChairman();
                JsonElement mids = ex.body().get("mids");
                conf.takeAttendance = mids != null && mids.isJsonArray() && mids.getAsJsonArray().size() > 0
                        ? mids.getAsJsonArray().get(0).getAsInt() : -1;
                changed(conf);
                return Exchange.json(200, Exchange.ret(0, "ok"));
            }
            case "timeout/continue":
                conf.timeout = false;
                changed(conf);
                return Exchange.json(200, Exchange.ret(0, "ok"));
            case "layout": {
                JsonObject control = new JsonObject();
                control.addProperty("confid", conf.id);
                control.addProperty("v", System.currentTimeMillis());
                control.add("controlInfo", ex.body());
                pushAll(conf, "mx.conf3.layout", control);
                return Exchange.json(200, Exchange.ret(0, "ok"));
            }
            case "change/live": {
                // live viewers asked into the interactive conference
                JsonObject body = new JsonObject();
                body.addProperty("id", conf.id);
                body.addProperty("gid", conf.groupId == null ? "" : conf.groupId);
                JsonElement mids = ex.body().get("mids");
                body.add("mids", mids == null ? new JsonArray() : mids);
                if (mids != null && mids.isJsonArray()) {
                    for (JsonElement mid : mids.getAsJsonArray()) {
                        Member m = conf.members.get(mid.getAsInt());
                        if (m != null) server.push().notifyUser(m.uid, "mx.conf3.changelive", body, null);
                    }
                }
                return Exchange.json(200, Exchange.ret(0, "ok"));
            }
            case "live/message": {
                JsonObject o = new JsonObject();
                o.addProperty("confLiveMessage", conf.liveMessage);
                return Exchange.json(200, o);
            }
            case "member/alive":
            case "member/mss":
            case "global/mss":
            case "autocall":
            case "layout/cancel":
            case "qos/events":
            case "patrol":
                return Exchange.json(200, Exchange.ret(0, "ok"));
            default:
                return null;
        }
    }

    /** GET ginfo → {ginfo, members {v, set}, afs, sps} */
    private MockResponse info(Conf conf) {
        JsonObject o = new JsonObject();
        o.add("ginfo", conf.ginfo());
        o.add("members", conf.membersSet());
        o.add("afs", conf.floors(conf.appliedFloors, conf.afsVersion));
        JsonObject sps = new JsonObject();
        sps.addProperty("id", conf.id);
        JsonArray speakers = new JsonArray();
        for (Member m : conf.members.values()) {
            if (m.online && !m.mute) speakers.add(m.mid);
        }
        sps.add("speakers", speakers);
        o.add("sps", sps);
        return Exchange.json(200, o);
    }

    /** POST ginfo: control mode, video source, PPT showing, names, scene */
    private MockResponse modify(Conf conf, Member me, Exchange ex) {
        JsonObject b = ex.body();
        if (b.has("mode")) {
            if (!isChair(conf, me)) return notChairman();
            conf.mode = string(b, "mode");
        }
        if (b.has("videoSource")) conf.videoSource = string(b, "videoSource");
        if (b.has("displayName")) conf.displayName = string(b, "displayName");
        if (b.has("confScenes")) conf.confScenes = string(b, "confScenes");
        if (b.has("ppt")) {
            boolean on = b.get("ppt").getAsBoolean();
            String pptUid = string(b, "pptUid");
            Member shower = pptUid == null || pptUid.isEmpty() ? me : conf.byUid(parseLong(pptUid));
            conf.ppt = on && shower != null ? shower.mid : -1;
            conf.pptType = string(b, "pptType") == null ? "box" : string(b, "pptType");
        }
        changed(conf);
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    /** POST [ {mid, mute | vs | voiceLevel | role | liveInConf | micProxy | muteGroup | mbrType} ] */
    private MockResponse status(Conf conf, Member me, Exchange ex) {
        JsonArray changes;
        try {
            JsonElement e = JsonParser.parseString(ex.request().getBody().clone().readUtf8());
            changes = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return Exchange.json(400, Exchange.ret(400, "not a member list"));
        }
        // changing another member is the chairman's
        for (JsonElement e : changes) {
            int mid = e.getAsJsonObject().get("mid").getAsInt();
            if ((me == null || me.mid != mid) && !isChair(conf, me)) return notChairman();
        }
        for (JsonElement e : changes) {
            JsonObject c = e.getAsJsonObject();
            Member m = conf.members.get(c.get("mid").getAsInt());
            if (m == null) continue;
            if (c.has("mute")) m.mute = c.get("mute").getAsBoolean();
            if (c.has("vs")) m.videoStatus = c.get("vs").getAsInt();
            if (c.has("voiceLevel")) m.voiceLevel = c.get("voiceLevel").getAsInt();
            if (c.has("role")) m.role = c.get("role").getAsInt();
            if (c.has("liveInConf")) m.liveInConf = c.get("liveInConf").getAsBoolean();
            if (c.has("micProxy")) m.micProxy = c.get("micProxy").getAsInt();
            if (c.has("muteGroup")) m.muteGroup = string(c, "muteGroup");
            if (c.has("mbrType")) m.mbrType = string(c, "mbrType");
            memberChanged(conf, m);
        }
        if (changes.size() > 0) changed(conf);
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    /** POST {mids} → those members leave, kicked by the chairman */
    private MockResponse hangup(Conf conf, Member me, Exchange ex) {
        List<Integer> mids = ints(ex.body().get("mids"));
        // a member may hang up itself; others only the chairman
        boolean self = me != null && mids.size() == 1 && mids.get(0) == me.mid;
        if (!self && !isChair(conf, me)) return notChairman();
        for (int mid : mids) {
            Member m = conf.members.get(mid);
            if (m == null || !m.online) continue;
            m.online = false;
            m.cause = self ? "HANGUP" : "KICK_FROM_CONFER@" + me.mid;
            memberChanged(conf, m);
        }
        changed(conf);
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    /** POST {members [{mid}]} → those members are called */
    private MockResponse call(Conf conf, Member me, Exchange ex) {
        JsonElement members = ex.body().get("members");
        if (members != null && members.isJsonArray()) {
            for (JsonElement e : members.getAsJsonArray()) {
                Member m = conf.members.get(e.getAsJsonObject().get("mid").getAsInt());
                if (m != null && !m.online) invite(conf, m, me == null ? -1 : me.uid);
            }
        }
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    /** POST {members [{uid, name, required}]} → added and called */
    private MockResponse addMembers(Conf conf, Member me, Exchange ex) {
        JsonElement members = ex.body().get("members");
        if (members != null && members.isJsonArray()) {
            for (JsonElement e : members.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                long uid = parseLong(string(o, "uid"));
                if (uid < 0) continue;
                Member m = conf.add(uid, string(o, "name"));
                if (!m.online) invite(conf, m, me == null ? -1 : me.uid);
            }
        }
        changed(conf);
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    private MockResponse applyFloor(Conf conf, Member me, Exchange ex, boolean edu) {
        if (me == null) return Exchange.json(404, Exchange.ret(404, "not a member"));
        Map<Integer, Long> floors = edu ? conf.appliedFloorsForEdu : conf.appliedFloors;
        JsonElement apply = ex.body().get("apply");
        if (apply != null && apply.getAsBoolean()) {
            floors.put(me.mid, System.currentTimeMillis());
        } else {
            floors.remove(me.mid);
        }
        pushAll(conf, edu ? "mx.conf3.eduAfs" : "mx.conf3.afs", conf.floors(floors, ++conf.afsVersion));
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    /** {members: [...]} of the mids and uids asked for, or all members when neither is given */
    private JsonObject membersArray(Conf conf, Exchange ex) {
        List<Integer> mids = ints(ex.body().get("mids"));
        List<Long> uids = longs(ex.body().get("uids"));
        JsonArray arr = new JsonArray();
        for (Member m : conf.members.values()) {
            if ((mids.isEmpty() && uids.isEmpty()) || mids.contains(m.mid) || uids.contains(m.uid)) {
                arr.add(m.toJson(conf.id));
            }
        }
        JsonObject o = new JsonObject();
        o.add("members", arr);
        return o;
    }

    /** {total, members} of a page (start, count), without the filtered member ids; poll adds nextseq */
    private JsonObject range(Conf conf, Exchange ex, boolean poll) {
        JsonObject b = ex.body();
        int start = poll ? (b.has("startSeq") ? b.get("startSeq").getAsInt() : 0) : (b.has("start") ? b.get("start").getAsInt() : 0);
        int count = b.has("count") ? b.get("count").getAsInt() : conf.members.size();
        List<Integer> filters = ints(b.get("filters"));
        List<Long> uids = longs(b.get("uids"));
        List<Member> all = new ArrayList<>();
        for (Member m : conf.members.values()) {
            if (filters.contains(m.mid)) continue;
            if (!uids.isEmpty() && !uids.contains(m.uid)) continue;
            all.add(m);
        }
        JsonArray arr = new JsonArray();
        int end = Math.min(all.size(), Math.max(0, start) + Math.max(0, count));
        for (int i = Math.max(0, start); i < end; i++) arr.add(all.get(i).toJson(conf.id));
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("members", arr);
        if (poll) o.addProperty("nextseq", end >= all.size() ? 0 : end);
        return o;
    }

    private JsonObject count(Conf conf, Exchange ex) {
        List<Integer> mids = ints(ex.body().get("mids"));
        List<Long> uids = longs(ex.body().get("uids"));
        int total = 0, in = 0;
        for (Member m : conf.members.values()) {
            if (mids.contains(m.mid) || uids.contains(m.uid)) {
                total++;
                if (m.online) in++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", in);
        o.addProperty("total", total);
        return o;
    }

    /** POST /ueha/myinfo, /ueha/heartbeat, /ueha/switchover: no device here is paired */
    private MockResponse ha(Exchange ex) {
        JsonObject data = new JsonObject();
        if (ex.path().startsWith("/ueha/myinfo")) {
            data.addProperty("haStatus", "NONE");
            data.addProperty("master", -1);
            data.addProperty("slave", -1);
        } else if (ex.path().startsWith("/ueha/heartbeat")) {
            data.addProperty("hotStatus", "active");
        } else {
            return Exchange.json(404, Exchange.ret(404, "not paired"));
        }
        return Exchange.ok(data);
    }

    // ---- changes and pushes ----

    /** The member is in the conference now (its call would connect). */
    private void enter(Conf conf, Member m) {
        m.online = true;
        m.cause = "";
        memberChanged(conf, m);
        changed(conf);
    }

    /** Calls a member who is not in the conference: an invitation on its own channel. */
    private void invite(Conf conf, Member m, long inviter) {
        m.cause = "";
        JsonObject body = conf.ginfo();
        body.addProperty("inviter", String.valueOf(inviter));
        body.addProperty("required", false);
        server.push().notifyUser(m.uid, "mx.conf3.invite", body, null);
    }

    private void end(Conf conf) {
        conf.started = false;
        conf.ended = true;
        for (Member m : conf.members.values()) {
            m.online = false;
        }
        conf.version++;
        pushAll(conf, "mx.conf3.endconf", conf.ginfo());
        confs.remove(conf.id);
    }

    private void memberChanged(Conf conf, Member m) {
        m.version++;
        conf.memberVersion++;
        pushAll(conf, "mx.conf3.member", m.toJson(conf.id));
    }

    /** The ginfo changed: a new version goes to every member. */
    private void changed(Conf conf) {
        conf.version++;
        pushAll(conf, "mx.conf3.ginfo", conf.ginfo());
    }

    private void pushAll(Conf conf, String name, JsonObject body) {
        for (Member m : conf.members.values()) {
            server.push().notifyUser(m.uid, name, body, conf.id);
        }
    }

    private static boolean isChair(Conf conf, Member me) {
        return me != null && me.mid == conf.chairMid;
    }

    private static MockResponse notChairman() {
        return Exchange.json(403, Exchange.ret(RET_NOT_CHAIRMAN, "only the chairman may do this"));
    }

    private static String nameOf(Accounts.Account a) {
        if (a.nickname != null && !a.nickname.isEmpty()) return a.nickname;
        if (a.realName != null && !a.realName.isEmpty()) return a.realName;
        return a.account;
    }

    private static String string(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long parseLong(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<Integer> ints(JsonElement e) {
        List<Integer> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement i : e.getAsJsonArray()) {
                try {
                    list.add(Integer.parseInt(i.getAsString()));
                } catch (NumberFormatException ignored) {
                    // not a member id
                }
            }
        }
        return list;
    }

    private static List<Long> longs(JsonElement e) {
        List<Long> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement i : e.getAsJsonArray()) {
                long v = parseLong(i.getAsString());
                if (v >= 0) list.add(v);
            }
        }
        return list;
    }
}
