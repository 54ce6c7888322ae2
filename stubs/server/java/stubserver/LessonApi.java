package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The course system (/mhcourse/...) the lesson screens read, for a signed-in user: the user's unit
 * and school, the time slots of the timetable, this week's courses, and for one course the group
 * its lesson conference runs in, the operation number to start it under (only on the course's week
 * day) and its conference settings. All users are in one unit; slots and courses are set with
 * {@link #addSlot} and {@link #addCourse}.
 */
public class LessonApi {
    static final String UNIT_DN = "ou=Class 1,ou=School,dc=example";
    static final String SCHOOL_ID = "school-1";

    private final StubServer server;
    private final List<JsonObject> slots = new ArrayList<>();
    private final Map<String, Course> courses = new LinkedHashMap<>();

    private static class Course {
        String id;
        int weekDay;
        int slotIndex;
        String name;
        String groupName;
        String groupId;
        String lessonId;
        String groupType = "互动";
    }

    LessonApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/mhcourse/user/org", ex -> answer(ex, this::org));
        server.route("/mhcourse/school/query", ex -> answer(ex, this::school));
        server.route("/mhcourse/timetable/query", ex -> answer(ex, this::timetable));
        server.route("/mhcourse/course/query", ex -> answer(ex, this::courseQuery));
        server.route("/mhcourse/schedule/group", ex -> answer(ex, this::scheduleGroup));
        server.route("/mhcourse/schedule/opnum", ex -> answer(ex, this::opNumber));
        server.route("/mhcourse/confer/config/template/query/by/id", ex -> answer(ex, this::config));
    }

    /** A time slot of the timetable, e.g. (1, 1, "8:00", "8:45"). */
    public synchronized void addSlot(int order, int slotIndex, String beginAt, String endAt) {
        JsonObject slot = new JsonObject();
        slot.addProperty("order", order);
        slot.addProperty("slotIndex", slotIndex);
        slot.addProperty("beginAt", beginAt);
        slot.addProperty("endAt", endAt);
        slots.add(slot);
    }

    /**
     * A course of this week on a week day (1 Monday .. 7 Sunday) in a slot, taken by one class whose
     * lesson conference runs in the group groupId.
     */
    public synchronized void addCourse(String courseId, int weekDay, int slotIndex, String name,
                                       String groupName, String groupId) {
        Course c = new Course();
        c.id = courseId;
        c.weekDay = weekDay;
        c.slotIndex = slotIndex;
        c.name = name;
        c.groupName = groupName;
        c.groupId = groupId;
        c.lessonId = "lesson-" + courseId;
        courses.put(courseId, c);
    }

    /** A course's type: "互动" (interactive, the default) or another, e.g. "录播", for a non-interactive one. */
    public synchronized void setGroupType(String courseId, String groupType) {
        courses.get(courseId).groupType = groupType;
    }

    /** Today as the course system counts week days: 1 Monday .. 7 Sunday. */
    public static int today() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    private interface Answer {
        MockResponse of(Exchange ex);
    }

    private synchronized MockResponse answer(Exchange ex, Answer answer) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        return answer.of(ex);
    }

    /** {phone, uid} → data {uuid, dn} */
    private MockResponse org(Exchange ex) {
        JsonObject data = new JsonObject();
        data.addProperty("uuid", ex.bodyString("uid"));
        data.addProperty("dn", UNIT_DN);
        return Exchange.ok(data);
    }

    /** {uuid, dn} → data {schoolId} */
    private MockResponse school(Exchange ex) {
        JsonObject data = new JsonObject();
        data.addProperty("schoolId", SCHOOL_ID);
        return Exchange.ok(data);
    }

    /** {dn, schoolId} → data {timeTables [{order, slotIndex, beginAt, endAt}]} */
    private MockResponse timetable(Exchange ex) {
        JsonArray list = new JsonArray();
        for (JsonObject slot : slots) list.add(slot.deepCopy());
        JsonObject data = new JsonObject();
        data.add("timeTables", list);
        return Exchange.ok(data);
    }

    /** {uuid, dn, schoolId, week} → data {courseInfoList}: this week's courses (week 0), none of other weeks. */
    private MockResponse courseQuery(Exchange ex) {
        JsonElement week = ex.body().get("week");
        JsonArray list = new JsonArray();
        if (week == null || week.getAsInt() == 0) {
            for (Course c : courses.values()) {
                JsonObject slot = slotOf(c.slotIndex);
                JsonObject klass = new JsonObject();
                klass.addProperty("categoryName", c.name);
                klass.addProperty("groupType", c.groupType);
                klass.addProperty("groupName", c.groupName);
                klass.addProperty("openRecord", 0);
                klass.addProperty("slotIndex", c.slotIndex);
                JsonArray classes = new JsonArray();
                classes.add(klass);
                JsonObject o = new JsonObject();
                o.addProperty("courseId", c.id);
                o.addProperty("weekDay", c.weekDay);
                o.addProperty("slotIndex", c.slotIndex);
                o.addProperty("courseWeek", 0);
                o.addProperty("beginTime", slot == null ? "" : slot.get("beginAt").getAsString());
                o.addProperty("endTime", slot == null ? "" : slot.get("endAt").getAsString());
                o.add("courseInfos", classes);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("courseInfoList", list);
        return Exchange.ok(data);
    }

    private JsonObject slotOf(int slotIndex) {
        for (JsonObject slot : slots) {
            if (slot.get("slotIndex").getAsInt() == slotIndex) return slot;
        }
        return null;
    }

    /** {id: course id} → data {group_id, id: lesson id}; ret 10002 for a course not (any more) on the timetable. */
    private MockResponse scheduleGroup(Exchange ex) {
        Course c = courses.get(ex.bodyString("id"));
        if (c == null) return Exchange.json(200, Exchange.ret(10002, "course not found"));
        JsonObject data = new JsonObject();
        data.addProperty("group_id", c.groupId);
        data.addProperty("id", c.lessonId);
        return Exchange.ok(data);
    }

    /** {sid: course id} → data {opt_number}; ret 10004 when the course is not on today. */
    private MockResponse opNumber(Exchange ex) {
        Course c = courses.get(ex.bodyString("sid"));
        if (c == null) return Exchange.json(200, Exchange.ret(10002, "course not found"));
        if (c.weekDay != today()) return Exchange.json(200, Exchange.ret(10004, "not today"));
        JsonObject data = new JsonObject();
        data.addProperty("opt_number", "lesson_" + c.id);
        return Exchange.ok(data);
    }

    /** {templateId: [course ids]} → data [{id, shared, templateType, configs}] of the known ones. */
    private MockResponse config(Exchange ex) {
        JsonArray list = new JsonArray();
        JsonElement ids = ex.body().get("templateId");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                if (!courses.containsKey(id.getAsString())) continue;
                JsonObject configs = new JsonObject();
                configs.add("speakStyle", value("free"));
                configs.add("recordStyle", value("manual"));
                configs.add("liveStyle", value("manual"));
                configs.add("classStyle", value("manual"));
                configs.add("recordStoreLoc", value("LOCAL"));
                configs.add("recordResolution", value("HD"));
                configs.add("guideStyle", value("manual"));
                JsonObject o = new JsonObject();
                o.addProperty("id", id.getAsInt());
                o.addProperty("shared", "LOCAL");
                o.addProperty("templateType", 1);
                o.add("configs", configs);
                list.add(o);
            }
        }
        return Exchange.ok(list);
    }

    private static JsonObject value(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        return o;
    }
}
