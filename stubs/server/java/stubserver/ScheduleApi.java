package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * Booked conferences (the app's group RequestCreateConfSchedule and contact RequestMySchedule):
 * a booking is kept in memory with its group, title, start (seconds), length (seconds), repeat
 * days, chairman and cookie, and listed to the user who booked it and to its chairman. Both need
 * the token.
 */
class ScheduleApi {

    private static class Schedule {
        final String schid;
        final String groupid;
        final long userid;
        final String title;
        final long meetingtime;
        final long meetinglength;
        final JsonArray loopflag;
        final long chairman;
        final String cookie;
        final long ctime = System.currentTimeMillis() / 1000;

        Schedule(String schid, String groupid, long userid, String title, long meetingtime, long meetinglength,
                 JsonArray loopflag, long chairman, String cookie) {
            this.schid = schid;
            this.groupid = groupid;
            this.userid = userid;
            this.title = title;
            this.meetingtime = meetingtime;
            this.meetinglength = meetinglength;
            this.loopflag = loopflag;
            this.chairman = chairman;
            this.cookie = cookie;
        }
    }

    private final StubServer server;
    private final List<Schedule> schedules = new ArrayList<>();
    private long nextId = 1;

    ScheduleApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/mhschedule/add/schedule", this::add);
        server.route("/mhschedule/user/schedule", this::list);
    }

    /** {groupid, userid, title, meetingtime, meetinglength, loopflag, chairman, cookie} -> data {schid}; 400 without groupid. */
    private synchronized MockResponse add(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        JsonObject b = ex.body();
        String groupid = ex.bodyString("groupid");
        if (groupid == null || groupid.isEmpty()) {
            return Exchange.json(400, Exchange.ret(400, "groupid required"));
        }
        long meetingtime;
        try {
            meetingtime = Long.parseLong(String.valueOf(ex.bodyString("meetingtime")));
        } catch (NumberFormatException e) {
            return Exchange.json(400, Exchange.ret(400, "meetingtime must be seconds"));
        }
        JsonElement loop = b.get("loopflag");
        Schedule s = new Schedule("sch" + (nextId++), groupid, session.account.userId,
                ex.bodyString("title"), meetingtime, longOf(b, "meetinglength"),
                loop != null && loop.isJsonArray() ? loop.getAsJsonArray() : new JsonArray(),
                longOf(b, "chairman"), ex.bodyString("cookie"));
        schedules.add(s);
        StubServer.notice("schedule %s booked: group %s at %d for %d s", s.schid, groupid, meetingtime, s.meetinglength);
        JsonObject data = new JsonObject();
        data.addProperty("schid", s.schid);
        return Exchange.ok(data);
    }

    /** {userid} -> data [{schedules [...]}]: what the requester booked or chairs. */
    private synchronized MockResponse list(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        long me = session.account.userId;
        JsonArray mine = new JsonArray();
        for (Schedule s : schedules) {
            if (s.userid == me || s.chairman == me) {
                mine.add(toJson(s, session.account));
            }
        }
        JsonObject entry = new JsonObject();
        entry.add("schedules", mine);
        JsonArray data = new JsonArray();
        data.add(entry);
        return Exchange.ok(data);
    }

    private JsonObject toJson(Schedule s, Accounts.Account requester) {
        JsonObject o = new JsonObject();
        o.addProperty("schid", s.schid);
        o.addProperty("uuid", s.schid);
        o.addProperty("groupid", s.groupid);
        o.addProperty("userid", s.userid);
        o.addProperty("title", s.title);
        o.addProperty("meetingtime", s.meetingtime);
        o.addProperty("conf_start_time", s.meetingtime);
        o.addProperty("meetinglength", s.meetinglength);
        o.addProperty("chairman", s.chairman);
        o.addProperty("cookie", s.cookie);
        o.addProperty("ctime", s.ctime);
        o.addProperty("schtime", s.ctime);
        o.addProperty("status", 0);
        o.add("loopflag", s.loopflag);
        // the chairman's name is known here only when the requester is the chairman
        JsonObject chair = new JsonObject();
        boolean mine = s.chairman == requester.userId;
        chair.addProperty("name", mine ? (requester.realName.isEmpty() ? requester.nickname : requester.realName) : "");
        chair.addProperty("nickName", mine ? requester.nickname : "");
        o.add("chairman_info", chair);
        return o;
    }

    private static long longOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (RuntimeException notANumber) {
            return 0;
        }
    }
}
