package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * The contact, device and address book endpoints, with the paths and bodies of the app's
 * com.telvilix.mhsdk.contact and com.telvilix.mhsdk.enterprise requests. The directory holds the
 * signed-in accounts and the persons and devices a test or run adds; friendships, remarks, stars,
 * device users and departments live in memory. All need the token; the answers are the shapes
 * the requests parse, without the envelope unless said otherwise.
 */
public class ContactApi {

    /** A person or device of the directory. */
    public static class Person {
        public final long id;
        /** "PERSON", or the kind of terminal of a device. */
        public String type = "PERSON";
        public String name = "";
        public String nickname = "";
        public String mobile = "";
        public int sex;
        /** Friendship requests to this person wait for an answer instead of being granted. */
        public boolean verify;
        // device data
        public long admin = -1;
        public final List<Long> users = new ArrayList<>();
        public String sn = "";
        public boolean underControl;

        Person(long id) {
            this.id = id;
        }

        boolean isDevice() {
            return !"PERSON".equalsIgnoreCase(type);
        }
    }

    /** A department of the address book: its distinguished name, its name and its members. */
    public static class Department {
        public final String dn;
        public final String name;
        public final List<Long> members = new ArrayList<>();

        Department(String dn, String name) {
            this.dn = dn;
            this.name = name;
        }
    }

    private static class Friend {
        String remark = "";
        boolean star;
        /** The friend removed the user; the entry shows among the appendings as "break". */
        boolean removedByPeer;
    }

    private final StubServer server;
    private final Accounts accounts;
    private final Map<Long, Person> persons = new HashMap<>();
    private final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    private final Map<Long, Set<Long>> pending = new HashMap<>();
    private final Map<String, Department> departments = new LinkedHashMap<>();
    /** The users' photos by their path name: "20001" (large) and "20001_S" (small). */
    private final Map<String, byte[]> photos = new HashMap<>();

    ContactApi(StubServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    void register() {
        server.route("/contact/list/contacts", this::listContacts);
        server.route("/contact/display/detail", this::detail);
        server.route("/contact/display/names", this::names);
        server.route("/contact/search/persons", this::search);
        server.route("/contact/add/friend", this::addFriend);
        server.route("/contact/remove/friend", this::removeFriend);
        server.route("/contact/modify/remark", this::modifyRemark);
        server.route("/contact/modify/star", this::modifyStar);
        server.route("/mhuser/modify/user", this::modifyUser);
        server.route("/mhuser/put/personinfo", this::putPersonInfo);
        server.route("/mhschedule/user/schedule", this::schedules);
        server.route("/device/", this::device);
        server.route("/push/auth/receivers", this::authPush);
        server.route("/addressbook/", this::addressBook);
        server.route("/location/report/", ex -> Exchange.ok(null));
        server.route("/image/usericon/", this::photo);
    }

    // ---- the directory, for tests and runs ----

    public synchronized Person addPerson(long id, String name, String mobile) {
        Person p = person(id);
        p.name = name;
        p.nickname = name;
        p.mobile = mobile;
        return p;
    }

    public synchronized Person addDevice(long id, String name, long admin) {
        Person p = person(id);
        p.type = "TERMINAL";
        p.name = name;
        p.nickname = name;
        p.admin = admin;
        return p;
    }

    /** Makes the two friends of each other. */
    public synchronized void addFriends(long a, long b) {
        friendsOf(a).put(b, new Friend());
        friendsOf(b).put(a, new Friend());
    }

    public synchronized boolean isFriend(long user, long other) {
        Friend f = friendsOf(user).get(other);
        return f != null && !f.removedByPeer;
    }

    public synchronized String remarkOf(long user, long other) {
        Friend f = friendsOf(user).get(other);
        return f == null ? null : f.remark;
    }

    /** The user's (or device's) name, or null for someone unknown. */
    public synchronized String nameOf(long id) {
        Person p = persons.get(id);
        return p == null ? null : p.name;
    }

    public synchronized Department addDepartment(String dn, String name, long... members) {
        Department d = new Department(dn, name);
        for (long m : members) d.members.add(m);
        departments.put(dn, d);
        return d;
    }

    /** The large photo the user uploaded, or null. */
    public synchronized byte[] photoOf(long id) {
        return photos.get(String.valueOf(id));
    }

    private Person person(long id) {
        Person p = persons.get(id);
        if (p == null) {
            p = new Person(id);
            persons.put(id, p);
        }
        return p;
    }

    /** The person of a signed-in account, filled from the account the first time. */
    private Person self(Accounts.Session session) {
        Accounts.Account a = session.account;
        boolean known = persons.containsKey(a.userId);
        Person p = person(a.userId);
        if (!known) {
            p.name = a.realName;
            p.nickname = a.nickname;
            p.mobile = a.mobile;
        }
        return p;
    }

    private Map<Long, Friend> friendsOf(long user) {
        Map<Long, Friend> m = friends.get(user);
        if (m == null) {
            m = new LinkedHashMap<>();
            friends.put(user, m);
        }
        return m;
    }

    private Set<Long> pendingOf(long user) {
        Set<Long> s = pending.get(user);
        if (s == null) {
            s = new HashSet<>();
            pending.put(user, s);
        }
        return s;
    }

    private static long longOf(JsonObject body, String field) {
        JsonElement e = body.get(field);
        try {
            return e == null || e.isJsonNull() ? -1 : Long.parseLong(e.getAsString());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static MockResponse answer(JsonElement body) {
        JsonObject o = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        return Exchange.json(200, o);
    }

    private static MockResponse fail(int status, String msg) {
        return Exchange.json(status, Exchange.ret(status, msg));
    }

    private JsonObject detailOf(Person p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(p.id));
        o.addProperty("type", p.type);
        o.addProperty("name", p.name);
        o.addProperty("nickname", p.nickname);
        o.addProperty("mobile", p.mobile);
        o.addProperty("sex", p.sex);
        Department d = departmentOf(p.id);
        if (d != null) {
            o.addProperty("dn", d.dn);
            o.addProperty("organization", d.name);
        }
        return o;
    }

    private Department departmentOf(long id) {
        for (Department d : departments.values()) {
            if (d.members.contains(id)) return d;
        }
        return null;
    }

    // ---- contacts ----

    /** {userid, deviceflow} -> {flag, contacts [{id, remark, star}], appendings [{id, action}]} */
    private synchronized MockResponse listContacts(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        long me = self(session).id;
        JsonArray contacts = new JsonArray();
        JsonArray appendings = new JsonArray();
        for (Map.Entry<Long, Friend> e : friendsOf(me).entrySet()) {
            if (e.getValue().removedByPeer) {
                JsonObject a = new JsonObject();
                a.addProperty("id", e.getKey());
                a.addProperty("action", "break");
                appendings.add(a);
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("id", e.getKey());
                c.addProperty("remark", e.getValue().remark);
                c.addProperty("star", String.valueOf(e.getValue().star));
                contacts.add(c);
            }
        }
        for (long id : pendingOf(me)) {
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("action", "add");
            appendings.add(a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("flag", String.valueOf(System.currentTimeMillis()));
        o.add("contacts", contacts);
        o.add("appendings", appendings);
        return answer(o);
    }

    /** {users [{id, flag}]} -> {users [detail]}; 404 when none of them is known. */
    private synchronized MockResponse detail(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        self(session);
        JsonArray users = new JsonArray();
        JsonArray asked = ex.body().has("users") ? ex.body().getAsJsonArray("users") : new JsonArray();
        for (JsonElement e : asked) {
            long id = longOf(e.getAsJsonObject(), "id");
            Person p = persons.get(id);
            if (p != null) users.add(detailOf(p));
        }
        if (users.size() == 0) return fail(404, "no such user");
        JsonObject o = new JsonObject();
        o.add("users", users);
        return answer(o);
    }

    /** {ids} -> {users [{id, nickname}]} */
    private synchronized MockResponse names(Exchange ex) {
        if (ex.session(accounts) == null) return Exchange.unauthorized();
        JsonArray users = new JsonArray();
        JsonArray ids = ex.body().has("ids") ? ex.body().getAsJsonArray("ids") : new JsonArray();
        for (JsonElement e : ids) {
            Person p = persons.get(Long.parseLong(e.getAsString()));
            if (p == null) continue;
            JsonObject u = new JsonObject();
            u.addProperty("id", p.id);
            u.addProperty("nickname", p.nickname);
            users.add(u);
        }
        JsonObject o = new JsonObject();
        o.add("users", users);
        return answer(o);
    }

    /**
     * {account}: an account, or "00" + name + account for a search by name ->
     * {users [{id, type, nickname}]}; 404 when nobody matches.
     */
    private synchronized MockResponse search(Exchange ex) {
        if (ex.session(accounts) == null) return Exchange.unauthorized();
        String account = ex.bodyString("account");
        if (account == null) return fail(400, "account missing");
        String byName = account.startsWith("00") ? account.substring(2) : null;
        JsonArray users = new JsonArray();
        for (Person p : persons.values()) {
            boolean match = byName != null
                    ? !p.name.isEmpty() && byName.startsWith(p.name)
                    : account.equals(p.mobile) || account.equals(String.valueOf(p.id));
            if (!match) continue;
            JsonObject u = new JsonObject();
            u.addProperty("id", p.id);
            u.addProperty("type", p.type);
            u.addProperty("nickname", p.nickname);
            users.add(u);
        }
        if (users.size() == 0) return fail(404, "nobody found");
        JsonObject o = new JsonObject();
        o.add("users", users);
        return answer(o);
    }

    /**
     * {userid, sponsorjid (the person asked), comment, ...} -> {desc}: "ok" when the friendship is
     * in place, "wait" when the person must answer first. The person gets mx.contact.add_contact.
     */
    private synchronized MockResponse addFriend(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        Person me = self(session);
        Person target = persons.get(longOf(ex.body(), "sponsorjid"));
        if (target == null || target.id == me.id) return fail(404, "no such user");
        String desc;
        if (pendingOf(target.id).contains(me.id) || !target.verify) {
            // granted, or an answer to the target's own request
            pendingOf(target.id).remove(me.id);
            pendingOf(me.id).remove(target.id);
            friendsOf(me.id).put(target.id, new Friend());
            friendsOf(target.id).put(me.id, new Friend());
            desc = "ok";
        } else {
            pendingOf(me.id).add(target.id);
            desc = "wait";
        }
        JsonObject notify = new JsonObject();
        notify.addProperty("userid", me.id);
        notify.addProperty("usertype", me.type);
        notify.addProperty("nickname", me.nickname);
        notify.addProperty("comment", ex.bodyString("comment"));
        notify.addProperty("addtype", "bind".equals(ex.bodyString("channel")) ? "bind" : "");
        notify.addProperty("desc", desc);
        server.push().notifyUser(target.id, "mx.contact.add_contact", notify, null);
        JsonObject o = new JsonObject();
        o.addProperty("desc", desc);
        return answer(o);
    }

    /** {userid, contactid}: the friendship ends; the peer sees the user as "break" and gets mx.contact.rmv_contact. */
    private synchronized MockResponse removeFriend(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        long me = self(session).id;
        long other = longOf(ex.body(), "contactid");
        if (friendsOf(me).remove(other) == null) return fail(404, "not a friend");
        Friend peer = friendsOf(other).get(me);
        if (peer != null) peer.removedByPeer = true;
        JsonObject notify = new JsonObject();
        notify.addProperty("userid", me);
        server.push().notifyUser(other, "mx.contact.rmv_contact", notify, null);
        return answer(new JsonObject());
    }

    /** {userid, contactid, remark}; 403 for someone who is no friend. */
    private synchronized MockResponse modifyRemark(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        long me = self(session).id;
        Friend f = friendsOf(me).get(longOf(ex.body(), "contactid"));
        if (f == null || f.removedByPeer) return fail(403, "not a friend");
        String remark = ex.bodyString("remark");
        f.remark = remark == null ? "" : remark;
        return answer(new JsonObject());
    }

    /** {userid, contactid, star "true"/"false"}; 403 for someone who is no friend. */
    private synchronized MockResponse modifyStar(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        long me = self(session).id;
        Friend f = friendsOf(me).get(longOf(ex.body(), "contactid"));
        if (f == null || f.removedByPeer) return fail(403, "not a friend");
        f.star = "true".equalsIgnoreCase(ex.bodyString("star"));
        return answer(new JsonObject());
    }

    /**
     * {userid, patch {name, nickname}}: the user named, which is the caller itself or a box it
     * administers; 404 for an unknown user, 403 for anyone else.
     */
    private synchronized MockResponse modifyUser(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        Person me = self(session);
        Person target = persons.get(longOf(ex.body(), "userid"));
        if (target == null) return fail(404, "no such user");
        if (target != me && !(target.isDevice() && target.admin == me.id)) return fail(403, "not yours");
        JsonObject patch = ex.body().has("patch") ? ex.body().getAsJsonObject("patch") : new JsonObject();
        if (patch.has("name")) target.name = patch.get("name").getAsString();
        if (patch.has("nickname")) target.nickname = patch.get("nickname").getAsString();
        return answer(new JsonObject());
    }

    /** {userid, name, nickname, sex, ...} -> {ret 0, msg} */
    private synchronized MockResponse putPersonInfo(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        Person me = self(session);
        if (ex.bodyString("name") != null) me.name = session.account.realName = ex.bodyString("name");
        if (ex.bodyString("nickname") != null) me.nickname = session.account.nickname = ex.bodyString("nickname");
        if (ex.bodyString("sex") != null) me.sex = Integer.parseInt(ex.bodyString("sex"));
        return Exchange.json(200, Exchange.ret(0, "ok"));
    }

    /** The schedules of the user's groups; {ret 0, data []} (no schedules kept here). */
    private MockResponse schedules(Exchange ex) {
        if (ex.session(accounts) == null) return Exchange.unauthorized();
        return Exchange.ok(new JsonArray());
    }

    /**
     * PUT /image/usericon/{id}[_S]: the user's own photo (a JPEG body); GET
     * /image/usericon/down/{id}[_S]: a photo, 404 when none was uploaded.
     */
    private synchronized MockResponse photo(Exchange ex) {
        String path = ex.path();
        if (path.startsWith("/image/usericon/down/")) {
            byte[] photo = photos.get(path.substring("/image/usericon/down/".length()));
            if (photo == null) return fail(404, "no photo");
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new okio.Buffer().write(photo));
        }
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        String name = path.substring("/image/usericon/".length());
        long me = self(session).id;
        if (!"PUT".equals(ex.method()) || !(name.equals(String.valueOf(me)) || name.equals(me + "_S"))) {
            return fail(403, "only the own photo is put");
        }
        photos.put(name, ex.request().getBody().clone().readByteArray());
        return answer(new JsonObject());
    }

    // ---- devices ----

    private JsonObject userOf(long id) {
        JsonObject u = new JsonObject();
        Person p = persons.get(id);
        u.addProperty("id", id);
        u.addProperty("nickname", p == null ? "" : p.nickname);
        return u;
    }

    private List<Long> idsOf(JsonObject body, String field) {
        List<Long> ids = new ArrayList<>();
        if (body.has(field)) {
            for (JsonElement e : body.getAsJsonArray(field)) ids.add(Long.parseLong(e.getAsString()));
        }
        return ids;
    }

    /** /device/display/detail, list/devices, control/devices, transfer/admin, add/users, accept/user, apply/user, remove/users, fetch/box, fetch/order, map/binds */
    private synchronized MockResponse device(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        long me = self(session).id;
        JsonObject body = ex.body();
        String path = ex.path();
        if (path.equals("/device/display/detail")) {
            JsonArray devices = new JsonArray();
            for (long id : idsOf(body, "ids")) {
                Person d = persons.get(id);
                if (d == null || !d.isDevice()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", d.id);
                if (d.admin > 0) o.add("admin", userOf(d.admin));
                JsonArray users = new JsonArray();
                for (long u : d.users) users.add(userOf(u));
                o.add("users", users);
                o.addProperty("sn", d.sn);
                devices.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("devices", devices);
            return answer(o);
        }
        if (path.equals("/device/list/devices")) {
            JsonArray devices = new JsonArray();
            for (Person d : persons.values()) {
                if (d.isDevice() && (d.admin == me || d.users.contains(me))) devices.add(d.id);
            }
            return Exchange.ok(devices);
        }
        if (path.equals("/device/control/devices")) {
            JsonArray success = new JsonArray();
            JsonArray failed = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("controls")) {
                JsonObject c = e.getAsJsonObject();
                Person d = persons.get(longOf(c, "deviceid"));
                JsonObject r = new JsonObject();
                r.addProperty("deviceid", longOf(c, "deviceid"));
                if (d == null || d.admin != me) {
                    r.addProperty("code", "403");
                    failed.add(r);
                } else {
                    d.underControl = "UC".equals(c.get("control").getAsString());
                    success.add(r);
                }
            }
            JsonObject o = new JsonObject();
            o.add("success", success);
            o.add("failed", failed);
            return answer(o);
        }
        if (path.equals("/device/map/binds")) {
            Person d = persons.get(longOf(body, "deviceid"));
            if (d == null) return fail(404, "no such device");
            JsonArray binds = new JsonArray();
            if (d.admin > 0) binds.add(bind("ADMIN", d.admin));
            for (long u : d.users) binds.add(bind("USER", u));
            JsonObject o = new JsonObject();
            o.add("binds", binds);
            return answer(o);
        }
        if (path.equals("/device/fetch/order")) {
            return answer(new JsonObject());
        }
        if (path.equals("/device/transfer/admin")) {
            long receiver = longOf(body, "receiver");
            for (long id : idsOf(body, "devices")) {
                Person d = persons.get(id);
                if (d == null || d.admin != me) return fail(403, "not the admin");
                d.admin = receiver;
            }
            return answer(new JsonObject());
        }
        Person box = persons.get(longOf(body, path.equals("/device/fetch/box") ? "uin" : "boxid"));
        if (box == null || !box.isDevice()) return fail(404, "no such device");
        switch (path) {
            case "/device/add/users":
                if (box.admin != me) return fail(403, "not the admin");
                for (long u : idsOf(body, "users")) {
                    if (!box.users.contains(u)) box.users.add(u);
                }
                break;
            case "/device/accept/user":
            case "/device/apply/user":
                if (!box.users.contains(me)) box.users.add(me);
                break;
            case "/device/remove/users":
                box.users.removeAll(idsOf(body, "users"));
                break;
            case "/device/fetch/box":
                friendsOf(me).remove(box.id);
                break;
            default:
                return fail(404, "no such path: " + path);
        }
        return answer(new JsonObject());
    }

    private static JsonObject bind(String role, long userId) {
        JsonObject b = new JsonObject();
        b.addProperty("role", role);
        b.addProperty("userid", String.valueOf(userId));
        b.addProperty("searchkey", String.valueOf(userId));
        return b;
    }

    /**
     * {receivers, push}: the receivers the user may push to (friends, and devices the user
     * administers or uses) -> {data {legal_receivers}}; a push body goes to them as notify_req.
     */
    private synchronized MockResponse authPush(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        long me = self(session).id;
        JsonObject push = ex.body().has("push") && ex.body().get("push").isJsonObject()
                ? ex.body().getAsJsonObject("push") : null;
        JsonArray legal = new JsonArray();
        for (long id : idsOf(ex.body(), "receivers")) {
            Person p = persons.get(id);
            boolean allowed = isFriend(me, id)
                    || (p != null && p.isDevice() && (p.admin == me || p.users.contains(me)));
            if (!allowed) continue;
            legal.add(String.valueOf(id));
            if (push != null) {
                String name = push.has("name") ? push.get("name").getAsString() : "mx.userdefined";
                server.push().notifyUser(id, name, push, null);
            }
        }
        JsonObject data = new JsonObject();
        data.add("legal_receivers", legal);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return answer(o);
    }

    // ---- address book ----

    private JsonObject departmentJson(Department d) {
        JsonObject o = new JsonObject();
        o.addProperty("dn", d.dn);
        o.addProperty("name", d.name);
        o.addProperty("cn", d.name);
        o.addProperty("count", "(" + d.members.size() + ")");
        return o;
    }

    private JsonObject memberJson(long id) {
        Person p = persons.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("uid", id);
        o.addProperty("name", p == null ? "" : p.name);
        o.addProperty("cn", p == null ? "" : p.name);
        o.addProperty("mobile", p == null ? "" : p.mobile);
        return o;
    }

    /**
     * The same level or subtree as directory entries by their type, the shape AddressBookUtil
     * builds its tree from: ORGANIZATIONALUNIT (the department asked for and those below, with
     * dn, ou, cn and size, its members' count), PERSON and TERMINAL (dn, uid, cn, mobile).
     */
    private void addEntries(JsonObject data, String dn, boolean oneLevel) {
        JsonArray units = new JsonArray();
        JsonArray people = new JsonArray();
        JsonArray terminals = new JsonArray();
        for (Department d : departments.values()) {
            boolean self = d.dn.equalsIgnoreCase(dn);
            if (!self && !isBelow(d.dn, dn, oneLevel)) continue;
            JsonObject unit = new JsonObject();
            unit.addProperty("dn", d.dn);
            unit.addProperty("ou", d.name);
            unit.addProperty("cn", d.name);
            unit.addProperty("size", d.members.size());
            units.add(unit);
            if (!self && oneLevel) continue;
            for (long m : d.members) {
                Person p = persons.get(m);
                JsonObject entry = new JsonObject();
                entry.addProperty("dn", "uid=" + m + "," + d.dn);
                entry.addProperty("uid", m);
                entry.addProperty("cn", p == null ? "" : p.name);
                entry.addProperty("mobile", p == null ? "" : p.mobile);
                if (p != null && p.isDevice()) {
                    entry.addProperty("type", "TERMINAL");
                    terminals.add(entry);
                } else {
                    entry.addProperty("type", "PERSON");
                    people.add(entry);
                }
            }
        }
        data.add("ORGANIZATIONALUNIT", units);
        data.add("PERSON", people);
        data.add("TERMINAL", terminals);
    }

    /** Below dn: one level (ONELEVEL) or the whole subtree. */
    private static boolean isBelow(String child, String parent, boolean oneLevel) {
        if (!child.toLowerCase().endsWith("," + parent.toLowerCase())) return false;
        String head = child.substring(0, child.length() - parent.length() - 1);
        return !oneLevel || !head.contains(",");
    }

    /**
     * /addressbook/list/enterprises, query/entries, query/organization, query/org, search/members,
     * query/members, query/detail, query/correction; envelope answers.
     */
    private synchronized MockResponse addressBook(Exchange ex) {
        Accounts.Session session = ex.session(accounts);
        if (session == null) return Exchange.unauthorized();
        long me = self(session).id;
        JsonObject body = ex.body();
        switch (ex.path()) {
            case "/addressbook/list/enterprises": {
                JsonArray roots = new JsonArray();
                Department mine = departmentOf(me);
                if (mine != null) {
                    for (Department d : departments.values()) {
                        if (!d.dn.contains(",") && (mine == d || isBelow(mine.dn, d.dn, false))) {
                            roots.add(departmentJson(d));
                        }
                    }
                }
                return Exchange.ok(roots);
            }
            case "/addressbook/query/entries": {
                String dn = String.valueOf(ex.bodyString("dn"));
                boolean oneLevel = !"SUBTREE".equalsIgnoreCase(ex.bodyString("scope"));
                JsonArray subs = new JsonArray();
                JsonArray members = new JsonArray();
                for (Department d : departments.values()) {
                    if (isBelow(d.dn, dn, oneLevel)) subs.add(departmentJson(d));
                    if (d.dn.equalsIgnoreCase(dn) || (!oneLevel && isBelow(d.dn, dn, false))) {
                        for (long m : d.members) members.add(memberJson(m));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("departments", subs);
                data.add("members", members);
                addEntries(data, dn, oneLevel);
                return Exchange.ok(data);
            }
            case "/addressbook/query/organization":
            case "/addressbook/query/org": {
                String key = ex.bodyString(ex.path().endsWith("org") ? "uid" : "key");
                long id = key == null || key.isEmpty() ? me : Long.parseLong(key);
                Department d = departmentOf(id);
                if (d == null) return fail(404, "in no address book");
                JsonObject data = departmentJson(d);
                data.addProperty("uuid", d.dn);
                data.addProperty("orgType", "ORGANIZATIONALUNIT");
                data.addProperty("locationDn", d.dn);
                return Exchange.ok(data);
            }
            case "/addressbook/search/members": {
                String keyword = ex.bodyString("keyword");
                if (keyword == null || keyword.isEmpty()) return fail(400, "keyword missing");
                String dn = String.valueOf(ex.bodyString("dn"));
                JsonArray members = new JsonArray();
                for (Department d : departments.values()) {
                    if (!d.dn.equalsIgnoreCase(dn) && !isBelow(d.dn, dn, false)) continue;
                    for (long m : d.members) {
                        Person p = persons.get(m);
                        if (p != null && p.name.contains(keyword)) members.add(memberJson(m));
                    }
                }
                return Exchange.ok(members);
            }
            case "/addressbook/query/members": {
                // the ids are departments' dns (what the select screens send) or user ids
                JsonArray members = new JsonArray();
                if (body.has("ids")) {
                    for (JsonElement e : body.getAsJsonArray("ids")) {
                        Department d = departments.get(e.getAsString());
                        if (d != null) {
                            for (long m : d.members) members.add(memberJson(m));
                        } else if (e.getAsString().matches("\\d+") && persons.containsKey(Long.parseLong(e.getAsString()))) {
                            members.add(memberJson(Long.parseLong(e.getAsString())));
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("members", members);
                return Exchange.ok(data);
            }
            case "/addressbook/query/detail": {
                JsonArray entries = new JsonArray();
                for (long id : idsOf(body, "uids")) {
                    Person p = persons.get(id);
                    Department d = departmentOf(id);
                    if (p == null || d == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("cn", p.name);
                    o.addProperty("deptName", p.name + "," + d.dn);
                    o.addProperty("lsdType", p.type);
                    entries.add(o);
                }
                return Exchange.ok(entries);
            }
            case "/addressbook/query/correction":
                return Exchange.ok(new JsonArray());
            default:
                return fail(404, "no such path: " + ex.path());
        }
    }
}
