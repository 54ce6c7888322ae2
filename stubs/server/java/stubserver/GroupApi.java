package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * Groups (the app's group Request classes): groups and their members live in memory. All need the
 * token; answers are without the envelope, the shapes the requests parse. When a member's action
 * changes a group, the other members are told on their push channel with the mx.group.* events
 * the app's group PushHandler handles: group_invite (to members added), group_change (new_member,
 * info_change), group_kick and group_dismiss.
 */
public class GroupApi {

    /** One group as the server keeps it. */
    public static class Group {
        final String id;
        String name;
        long owner;
        String invite;
        String confauth;
        String grouptype;
        String shareId = "";
        /** the main classroom's user id, or null */
        String mainclassroom;
        boolean dismissed;
        int version = 1;
        /** member id -> remark, in the order they joined */
        final Map<Long, String> members = new LinkedHashMap<>();
        /** users invited into a real-name group who have not accepted yet */
        final Set<Long> invitees = new LinkedHashSet<>();

        Group(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /** The id of the group's chat (tribe) on the IM side: the number of its id, as the app reads it. */
        public String getChatId() {
            return id.substring(1);
        }

        public synchronized String getName() {
            return name;
        }

        public synchronized long getOwner() {
            return owner;
        }

        public synchronized List<Long> getMemberIds() {
            return new ArrayList<>(members.keySet());
        }

        public synchronized boolean isDismissed() {
            return dismissed;
        }

        /** For tests: the group's main classroom, as its detail gives it. */
        public synchronized void setMainClassroom(long uid) {
            mainclassroom = String.valueOf(uid);
        }
    }

    private final StubServer server;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /**
     * Group ids are never given twice in a process, as the real server never gives them twice:
     * an app that keeps its groups across servers started one after another sees no clash.
     */
    private static final java.util.concurrent.atomic.AtomicLong nextId = new java.util.concurrent.atomic.AtomicLong(1);

    GroupApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/group/create/group", this::create);
        server.route("/group/v2/display/detail", ex -> detail(ex, true));
        server.route("/group/display/withoutmember", ex -> detail(ex, false));
        server.route("/group/display/list", this::list);
        server.route("/group/display/brief", this::brief);
        server.route("/group/add/members", this::addMembers);
        server.route("/group/remove/member", this::removeMembers);
        server.route("/group/modify/group", this::modify);
        server.route("/group/dismiss/group", this::dismiss);
        server.route("/group/share/enable", this::shareEnable);
        server.route("/group/share/join", this::shareJoin);
        // the saved list (conference screens); the list above already answers every group of the user
        server.route("/group/savedlist/", this::savedList);
        server.route("/group/realname/accept", this::realnameAccept);
    }

    /** A real-name group made by another user, for tests: its owner, members and invited users. */
    public synchronized Group addRealnameGroup(String name, long owner, List<Long> members, List<Long> invitees) {
        Group g = new Group("g" + nextId.getAndIncrement());
        g.name = name;
        g.owner = owner;
        // a real-name group is one whose invitations need the owner ("admin")
        g.invite = "admin";
        g.confauth = "UC";
        g.grouptype = "";
        g.members.put(owner, "");
        for (Long id : members) g.members.put(id, "");
        g.invitees.addAll(invitees);
        groups.put(g.id, g);
        return g;
    }

    /** The group of an id, or null. */
    public synchronized Group group(String id) {
        return groups.get(id);
    }

    /** The group of a chat id, or null. */
    public synchronized Group byChatId(String chatId) {
        for (Group g : groups.values()) {
            if (g.getChatId().equals(chatId)) return g;
        }
        return null;
    }

    // ---- endpoints ----

    /** {name, owner, invite, confauth, grouptype, members [{id, remark}]} -> {groupid}; 400 without members. */
    private synchronized MockResponse create(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        List<Long> ids = ids(ex.body().get("members"));
        if (ids.isEmpty()) return Exchange.json(400, Exchange.ret(400, "members required"));
        Group g = new Group("g" + nextId.getAndIncrement());
        g.name = ex.bodyString("name");
        g.owner = session.account.userId;
        g.invite = ex.bodyString("invite");
        g.confauth = ex.bodyString("confauth");
        g.grouptype = ex.bodyString("grouptype");
        g.members.put(g.owner, "");
        for (Long id : ids) g.members.put(id, "");
        groups.put(g.id, g);
        StubServer.notice("group %s created by %d with %s", g.id, g.owner, g.members.keySet());
        for (Long id : ids) {
            if (id != g.owner) server.push().notifyUser(id, "mx.group.group_invite", invitation(g, g.owner), null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("groupid", g.id);
        return Exchange.json(200, data);
    }

    /** {groupid | chatid | shareid} -> the group (with its members when asked); 404 unknown or dismissed. */
    private synchronized MockResponse detail(Exchange ex, boolean withMembers) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        Group g = find(ex);
        if (g == null) return Exchange.json(404, Exchange.ret(404, "no such group"));
        return Exchange.json(200, detailJson(g, withMembers));
    }

    /** {userid} -> {groups [{id}], sysgroups []}: the groups the user is a member of. */
    private synchronized MockResponse list(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        JsonArray mine = new JsonArray();
        for (Group g : groups.values()) {
            if (g.dismissed || !g.members.containsKey(session.account.userId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            mine.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("groups", mine);
        data.add("sysgroups", new JsonArray());
        return Exchange.json(200, data);
    }

    /** {groupids} -> {groups [...]} of the known ones. */
    private synchronized MockResponse brief(Exchange ex) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        JsonArray out = new JsonArray();
        JsonElement ids = ex.body().get("groupids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Group g = groups.get(id.getAsString());
                if (g != null && !g.dismissed) out.add(detailJson(g, false));
            }
        }
        JsonObject data = new JsonObject();
        data.add("groups", out);
        return Exchange.json(200, data);
    }

    /** {groupid, members [{id}]} -> {}; 404 no group, 403 for a non-member. */
    private synchronized MockResponse addMembers(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = groups.get(ex.bodyString("groupid"));
        if (g == null || g.dismissed) return Exchange.json(404, Exchange.ret(404, "no such group"));
        long me = session.account.userId;
        if (!g.members.containsKey(me)) return Exchange.json(403, Exchange.ret(403, "not a member"));
        List<Long> added = new ArrayList<>();
        for (Long id : ids(ex.body().get("members"))) {
            if (!g.members.containsKey(id)) added.add(id);
        }
        List<Long> before = new ArrayList<>(g.members.keySet());
        for (Long id : added) g.members.put(id, "");
        if (!added.isEmpty()) {
            g.version++;
            JsonObject change = notice(g, "new_member", me);
            JsonArray list = new JsonArray();
            for (Long id : added) {
                JsonObject m = new JsonObject();
                m.addProperty("memberId", id);
                list.add(m);
            }
            change.add("members", list);
            tell(before, me, "mx.group.group_change", change);
            for (Long id : added) server.push().notifyUser(id, "mx.group.group_invite", invitation(g, me), null);
        }
        return Exchange.json(200, new JsonObject());
    }

    /**
     * {groupid, userid} or {groupid, userids} -> {}: a member leaves, or the owner removes members;
     * 404 no group, 403 when another than the owner removes someone else.
     */
    private synchronized MockResponse removeMembers(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = groups.get(ex.bodyString("groupid"));
        if (g == null || g.dismissed) return Exchange.json(404, Exchange.ret(404, "no such group"));
        long me = session.account.userId;
        List<Long> removed = new ArrayList<>();
        String one = ex.bodyString("userid");
        if (one != null) removed.add(Long.parseLong(one));
        removed.addAll(ids(ex.body().get("userids")));
        for (Long id : removed) {
            if (id != me && g.owner != me) return Exchange.json(403, Exchange.ret(403, "only the owner removes members"));
        }
        for (Long id : removed) {
            if (g.members.remove(id) == null) continue;
            g.version++;
            JsonObject kick = notice(g, null, me);
            kick.addProperty("userid", id);
            tell(new ArrayList<>(g.members.keySet()), me, "mx.group.group_kick", kick);
            if (id != me) server.push().notifyUser(id, "mx.group.group_kick", kick, null);
        }
        return Exchange.json(200, new JsonObject());
    }

    /** {groupid, name, owner, topic, description} -> {}: what is given changes; 403 for a non-member. */
    private synchronized MockResponse modify(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = groups.get(ex.bodyString("groupid"));
        if (g == null || g.dismissed) return Exchange.json(404, Exchange.ret(404, "no such group"));
        long me = session.account.userId;
        if (!g.members.containsKey(me)) return Exchange.json(403, Exchange.ret(403, "not a member"));
        String owner = ex.bodyString("owner");
        if (owner != null) {
            if (g.owner != me) return Exchange.json(403, Exchange.ret(403, "only the owner hands the group on"));
            g.owner = Long.parseLong(owner);
        }
        String name = ex.bodyString("name");
        if (name != null) g.name = name;
        tell(new ArrayList<>(g.members.keySet()), me, "mx.group.group_change", notice(g, "info_change", me));
        return Exchange.json(200, new JsonObject());
    }

    /** {groupid} -> {}: only the owner; the members get group_dismiss. */
    private synchronized MockResponse dismiss(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = groups.get(ex.bodyString("groupid"));
        if (g == null || g.dismissed) return Exchange.json(404, Exchange.ret(404, "no such group"));
        long me = session.account.userId;
        if (g.owner != me) return Exchange.json(403, Exchange.ret(403, "only the owner dismisses"));
        g.dismissed = true;
        tell(new ArrayList<>(g.members.keySet()), me, "mx.group.group_dismiss", notice(g, null, me));
        return Exchange.json(200, new JsonObject());
    }

    /** /add or /remove {userid, groupid} -> {}: a group of the user's in or out of the saved list; 404 unknown. */
    private synchronized MockResponse savedList(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = groups.get(ex.bodyString("groupid"));
        if (g == null || g.dismissed) return Exchange.json(404, Exchange.ret(404, "no such group"));
        return Exchange.json(200, new JsonObject());
    }

    /** {groupid, enable} -> {share_id}: a share id while sharing is on, empty after. */
    private synchronized MockResponse shareEnable(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = groups.get(ex.bodyString("groupid"));
        if (g == null || g.dismissed) return Exchange.json(404, Exchange.ret(404, "no such group"));
        if (!g.members.containsKey(session.account.userId)) return Exchange.json(403, Exchange.ret(403, "not a member"));
        boolean enable = ex.body().has("enable") && ex.body().get("enable").getAsBoolean();
        // ten digits, what the app's join dialog takes
        g.shareId = enable ? String.valueOf(1000000000L + Math.abs(g.id.hashCode() % 900000000)) : "";
        JsonObject data = new JsonObject();
        data.addProperty("share_id", g.shareId);
        return Exchange.json(200, data);
    }

    /** {userid, shareid} -> the group's detail, the user now in it; 409 {groupid} for a member; 404 unknown. */
    private synchronized MockResponse shareJoin(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = byShareId(ex.bodyString("shareid"));
        if (g == null) return Exchange.json(404, Exchange.ret(404, "no such share id"));
        long me = session.account.userId;
        if (g.members.containsKey(me)) {
            JsonObject o = new JsonObject();
            o.addProperty("groupid", g.id);
            return Exchange.json(409, o);
        }
        List<Long> before = new ArrayList<>(g.members.keySet());
        g.members.put(me, "");
        g.version++;
        JsonObject change = notice(g, "new_member", me);
        JsonArray list = new JsonArray();
        JsonObject m = new JsonObject();
        m.addProperty("memberId", me);
        list.add(m);
        change.add("members", list);
        tell(before, me, "mx.group.group_change", change);
        return Exchange.json(200, detailJson(g, true));
    }

    /** {groupid} -> {}: an invited user joins the real-name group; 404 no group, 403 not invited. */
    private synchronized MockResponse realnameAccept(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        Group g = groups.get(ex.bodyString("groupid"));
        if (g == null || g.dismissed) return Exchange.json(404, Exchange.ret(404, "no such group"));
        long me = session.account.userId;
        if (g.members.containsKey(me)) return Exchange.json(200, new JsonObject());
        if (!g.invitees.remove(me)) return Exchange.json(403, Exchange.ret(403, "not invited"));
        List<Long> before = new ArrayList<>(g.members.keySet());
        g.members.put(me, "");
        g.version++;
        JsonObject change = notice(g, "new_member", me);
        JsonArray list = new JsonArray();
        JsonObject m = new JsonObject();
        m.addProperty("memberId", me);
        list.add(m);
        change.add("members", list);
        tell(before, me, "mx.group.group_change", change);
        return Exchange.json(200, new JsonObject());
    }

    // ---- helpers ----

    private Group find(Exchange ex) {
        String id = ex.bodyString("groupid");
        Group g = id == null || id.isEmpty() ? null : groups.get(id);
        if (g == null) g = byChatId(ex.bodyString("chatid"));
        if (g == null) g = byShareId(ex.bodyString("shareid"));
        return g == null || g.dismissed ? null : g;
    }

    private Group byShareId(String shareId) {
        if (shareId == null || shareId.isEmpty()) return null;
        for (Group g : groups.values()) {
            if (!g.dismissed && shareId.equals(g.shareId)) return g;
        }
        return null;
    }

    private JsonObject detailJson(Group g, boolean withMembers) {
        JsonObject o = new JsonObject();
        o.addProperty("groupid", g.id);
        o.addProperty("name", g.name);
        o.addProperty("owner", g.owner);
        o.addProperty("invite", g.invite);
        o.addProperty("confauth", g.confauth);
        o.addProperty("grouptype", g.grouptype);
        o.addProperty("tp_chatid", g.getChatId());
        // a number, as the app parses it; -1 while sharing is off
        o.addProperty("share_id", g.shareId.isEmpty() ? "-1" : g.shareId);
        o.addProperty("members_total", g.members.size());
        o.addProperty("invitees_total", 0);
        o.addProperty("membersflag", String.valueOf(g.version));
        if (g.mainclassroom != null) o.addProperty("mainclassroom", g.mainclassroom);
        if (withMembers) {
            JsonArray members = new JsonArray();
            for (Map.Entry<Long, String> e : g.members.entrySet()) {
                JsonObject m = new JsonObject();
                m.addProperty("id", e.getKey());
                m.addProperty("type", "PERSON");
                m.addProperty("remark", e.getValue());
                m.addProperty("gnick", "");
                members.add(m);
            }
            o.add("members", members);
            o.add("appendings", new JsonArray());
        }
        return o;
    }

    private static JsonObject notice(Group g, String action, long operator) {
        JsonObject o = new JsonObject();
        o.addProperty("groupid", g.id);
        o.addProperty("groupname", g.name);
        if (action != null) o.addProperty("action", action);
        o.addProperty("operatorId", operator);
        return o;
    }

    private static JsonObject invitation(Group g, long operator) {
        return notice(g, null, operator);
    }

    /** Pushes an event to each of the users but the one whose action it tells of. */
    private void tell(List<Long> users, long operator, String name, JsonObject body) {
        for (Long id : users) {
            if (id != operator) server.push().notifyUser(id, name, body, null);
        }
    }

    /** The ids of [{id}] or ["id"] (numbers or text). */
    private static List<Long> ids(JsonElement list) {
        List<Long> ids = new ArrayList<>();
        if (list == null || !list.isJsonArray()) return ids;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonElement id = e.isJsonObject() ? e.getAsJsonObject().get("id") : e;
            if (id != null && !id.isJsonNull()) ids.add(Long.parseLong(id.getAsString()));
        }
        return ids;
    }
}
