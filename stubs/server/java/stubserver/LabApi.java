package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The lab exams of conferences (/mhlab/exam/..., the app's RequestLab* classes and
 * MHLabInfoService), for a signed-in user: the master creates an exam (an "activity") in a
 * conference and starts it; the student terminals report themselves (their heartbeat) and get the
 * state of the conference's exam as their status; the master lists the terminals' statuses and the
 * lab's recorder terminals of a unit. A terminal's new or changed status is pushed to the
 * conference's members as "mhedu.lab.exam.slave.status". The lab's terminals are set with
 * {@link #addDevice}.
 */
public class LabApi {
    /** The terminal statuses (RequestLabExamDeviceCommand.StudentStatus) the server gives. */
    static final int READY = 0;
    static final int START = 1;
    static final int IN_CONF = 4;

    /** An exam session as created: the create request's fields, its id, time and state. */
    public static class Exam {
        public final String activityId;
        public final JsonObject fields;
        /** 0 created, 1 started (RequestLabExamMasterCommand.ExamMasterStatus). */
        public int status;

        Exam(String activityId, JsonObject fields) {
            this.activityId = activityId;
            this.fields = fields;
        }
    }

    private final StubServer server;
    private final Map<String, Exam> exams = new LinkedHashMap<>();
    /** conf_id -> device_id -> the terminal's status {conf_id, device_id, status} */
    private final Map<String, Map<String, JsonObject>> statuses = new LinkedHashMap<>();
    /** dn -> the lab's terminals of that unit, recorders and others */
    private final Map<String, List<JsonObject>> recorders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> others = new LinkedHashMap<>();

    LabApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/mhlab/exam/master/create", ex -> answer(ex, this::create));
        server.route("/mhlab/exam/master/start", ex -> answer(ex, this::start));
        server.route("/mhlab/exam/confer/report", ex -> answer(ex, this::report));
        server.route("/mhlab/exam/confer/devices", ex -> answer(ex, this::devices));
        server.route("/mhlab/exam/device/list", ex -> answer(ex, this::deviceList));
    }

    /** A terminal of the lab in unit dn: a recorder (an exam seat) or another device. */
    public synchronized void addDevice(String dn, String uid, String nickName, String serialNumber, boolean recorder) {
        JsonObject d = new JsonObject();
        d.addProperty("type", "TERMINAL");
        d.addProperty("terminalType", recorder ? "RECORDER" : "STB");
        d.addProperty("uid", uid);
        d.addProperty("uuid", uid);
        d.addProperty("serialNumber", serialNumber);
        d.addProperty("nickName", nickName);
        d.addProperty("dn", dn);
        (recorder ? recorders : others).computeIfAbsent(dn, k -> new ArrayList<>()).add(d);
    }

    /** The exam of an activity id, or null. */
    public synchronized Exam exam(String activityId) {
        return exams.get(activityId);
    }

    private interface Answer {
        MockResponse of(Exchange ex, Accounts.Session s);
    }

    private synchronized MockResponse answer(Exchange ex, Answer answer) {
        Accounts.Session s = ex.session(server.accounts());
        if (s == null) return Exchange.unauthorized();
        return answer.of(ex, s);
    }

    /** {etype, conf_id, subject, duration, dn, master_id} → data: the exam with activity_id, create_time; 400 without conf_id or subject. */
    private MockResponse create(Exchange ex, Accounts.Session s) {
        String confId = ex.bodyString("conf_id");
        String subject = ex.bodyString("subject");
        if (isEmpty(confId) || isEmpty(subject)) {
            return Exchange.json(400, Exchange.ret(400, "conf_id and subject are needed"));
        }
        JsonObject fields = ex.body().deepCopy();
        if (isEmpty(ex.bodyString("master_id"))) fields.addProperty("master_id", String.valueOf(s.account.userId));
        Exam exam = new Exam("exam" + (exams.size() + 1), fields);
        fields.addProperty("activity_id", exam.activityId);
        fields.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        exams.put(exam.activityId, exam);
        return Exchange.ok(fields.deepCopy());
    }

    /** {master_id, activity_id, conf_id} → ret 0, the exam started; 404 for an unknown exam (or one of another conference). */
    private MockResponse start(Exchange ex, Accounts.Session s) {
        Exam exam = exams.get(ex.bodyString("activity_id"));
        String confId = ex.bodyString("conf_id");
        if (exam == null || (confId != null && !confId.equals(exam.fields.get("conf_id").getAsString()))) {
            return Exchange.json(404, Exchange.ret(404, "no such exam"));
        }
        exam.status = START;
        return Exchange.ok(null);
    }

    /**
     * {device_id, conf_id, master_id, device_type, activity_id, dn, student_id, student_name} →
     * ret 0; the terminal's status becomes its exam's state (1 started, 0 ready), or 4 (in the
     * conference) without a known exam. 400 without device_id or conf_id.
     */
    private MockResponse report(Exchange ex, Accounts.Session s) {
        String confId = ex.bodyString("conf_id");
        String deviceId = ex.bodyString("device_id");
        if (isEmpty(confId) || isEmpty(deviceId)) {
            return Exchange.json(400, Exchange.ret(400, "conf_id and device_id are needed"));
        }
        Exam exam = exams.get(ex.bodyString("activity_id"));
        int status = exam == null ? IN_CONF : exam.status == START ? START : READY;
        Map<String, JsonObject> devices = statuses.computeIfAbsent(confId, k -> new LinkedHashMap<>());
        JsonObject old = devices.get(deviceId);
        JsonObject now = new JsonObject();
        now.addProperty("conf_id", confId);
        now.addProperty("device_id", deviceId);
        now.addProperty("status", status);
        devices.put(deviceId, now);
        if (old == null || old.get("status").getAsInt() != status) {
            List<Long> members = new ArrayList<>();
            ConfApi conferences = server.conferences();
            synchronized (conferences) {
                ConfApi.Conf conf = conferences.conf(confId);
                if (conf != null) for (ConfApi.Member m : conf.members.values()) members.add(m.uid);
            }
            JsonObject body = new JsonObject();
            body.add("data", now.deepCopy());
            for (long uid : members) server.push().notifyUser(uid, "mhedu.lab.exam.slave.status", body, confId);
        }
        return Exchange.ok(null);
    }

    /** {conf_id} → data {devices [{conf_id, device_id, status}]} */
    private MockResponse devices(Exchange ex, Accounts.Session s) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> devices = statuses.get(ex.bodyString("conf_id"));
        if (devices != null) {
            for (JsonObject d : devices.values()) list.add(d.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("devices", list);
        return Exchange.ok(data);
    }

    /** {dn} → data {recorder_devices, other_devices} of the unit; 400 without dn. */
    private MockResponse deviceList(Exchange ex, Accounts.Session s) {
        String dn = ex.bodyString("dn");
        if (isEmpty(dn)) return Exchange.json(400, Exchange.ret(400, "dn is needed"));
        JsonObject data = new JsonObject();
        data.add("recorder_devices", array(recorders.get(dn)));
        data.add("other_devices", array(others.get(dn)));
        return Exchange.ok(data);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        if (list != null) for (JsonObject o : list) a.add(o.deepCopy());
        return a;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
