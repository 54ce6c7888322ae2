package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The legal-service records (lawrecord): a record (legal advice, or legal aid) is opened for a
 * user with a lawyer, numbered by its business number (opNumber); the record screens read it back
 * by that number, list the user's records, and ask whether its lawyer is on duty before calling
 * back. Lawyers are known by their contact id; a test sets their details with {@link #lawyer}.
 */
public class LawRecordApi {

    public static class Lawyer {
        public final long contactId;
        public String name = "";
        public String position = "";
        public String address = "";
        public String phone = "";
        public int servedCount;
        public boolean onDuty = true;

        Lawyer(long contactId) {
            this.contactId = contactId;
        }
    }

    public static class Person {
        public String name = "";
        public String sex = "";
        public String address = "";
    }

    public static class Record {
        public final String opNumber;
        public final long ownerUserId;
        /** "advisory" or "lawaid" */
        public final String type;
        public final long lawyerContactId;
        public final long time = System.currentTimeMillis();
        public String content = "";
        public final Person applicant = new Person();
        public final Person agent = new Person();
        /** the conferences held under the record: {confId, startTime, endTime} */
        public final List<JsonObject> conferences = new ArrayList<>();

        Record(String opNumber, long ownerUserId, String type, long lawyerContactId) {
            this.opNumber = opNumber;
            this.ownerUserId = ownerUserId;
            this.type = type;
            this.lawyerContactId = lawyerContactId;
        }
    }

    private final StubServer server;
    private final Map<Long, Lawyer> lawyers = new HashMap<>();
    private final Map<String, Record> records = new HashMap<>();
    private final List<Record> ordered = new ArrayList<>();
    private int nextNumber = 1;

    LawRecordApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/lawrecord/add", ex -> add(ex, false));
        server.route("/lawrecord/add/detailed", ex -> add(ex, true));
        server.route("/lawrecord/update", this::update);
        server.route("/lawrecord/advisory", this::advisory);
        server.route("/lawrecord/lawaid", this::lawAid);
        server.route("/lawrecord/conference", this::conference);
        server.route("/lawrecord/contact/online", this::online);
        server.route("/lawrecord/list", this::list);
    }

    /** The lawyer of the contact id, made (on duty, no details) when there is none. */
    public synchronized Lawyer lawyer(long contactId) {
        Lawyer lawyer = lawyers.get(contactId);
        if (lawyer == null) {
            lawyer = new Lawyer(contactId);
            lawyers.put(contactId, lawyer);
        }
        return lawyer;
    }

    /** Opens a record of the type ("advisory" or "lawaid") for the user with the lawyer. */
    public synchronized Record addRecord(long ownerUserId, String type, long lawyerContactId, String content) {
        String opNumber = String.format("LAW%06d", nextNumber++);
        Record record = new Record(opNumber, ownerUserId, "lawaid".equals(type) ? "lawaid" : "advisory", lawyerContactId);
        record.content = content == null ? "" : content;
        lawyer(lawyerContactId);
        records.put(opNumber, record);
        ordered.add(record);
        return record;
    }

    public synchronized Record record(String opNumber) {
        return records.get(opNumber);
    }

    private static long parseId(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private long userOf(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        return session == null ? parseId(ex.bodyString("userId")) : session.account.userId;
    }

    private static MockResponse numbered(Record record) {
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("opNumber", record.opNumber);
        JsonObject data = new JsonObject();
        data.addProperty("opNumber", record.opNumber);
        o.add("data", data);
        return Exchange.json(200, o);
    }

    /** {groupNumber: the lawyer's contact id, caseNumber, caseName[, type]} opens a record. */
    private MockResponse add(Exchange ex, boolean detailed) {
        long owner = userOf(ex);
        long lawyerId = parseId(ex.bodyString("groupNumber"));
        if (owner <= 0) {
            return Exchange.unauthorized();
        }
        if (lawyerId <= 0) {
            return Exchange.json(400, Exchange.ret(400, "no lawyer"));
        }
        String type = detailed ? ex.bodyString("type") : "advisory";
        String content = ex.bodyString("caseName");
        return numbered(addRecord(owner, type, lawyerId, content));
    }

    /** Renames the user's latest record with the lawyer (groupNumber). */
    private synchronized MockResponse update(Exchange ex) {
        long owner = userOf(ex);
        long lawyerId = parseId(ex.bodyString("groupNumber"));
        for (int i = ordered.size() - 1; i >= 0; i--) {
            Record record = ordered.get(i);
            if (record.ownerUserId == owner && record.lawyerContactId == lawyerId) {
                String content = ex.bodyString("caseName");
                if (content != null) {
                    record.content = content;
                }
                return numbered(record);
            }
        }
        return Exchange.json(404, Exchange.ret(404, "no record with this lawyer"));
    }

    private synchronized Record recordOf(Exchange ex, String type) {
        Record record = records.get(ex.bodyString("opNumber"));
        return record == null || (type != null && !type.equals(record.type)) ? null : record;
    }

    private static MockResponse notFound() {
        return Exchange.json(404, Exchange.ret(404, "no such record"));
    }

    private synchronized MockResponse advisory(Exchange ex) {
        Record record = recordOf(ex, "advisory");
        if (record == null) {
            return notFound();
        }
        Lawyer lawyer = lawyer(record.lawyerContactId);
        JsonObject l = new JsonObject();
        l.addProperty("contactId", lawyer.contactId);
        l.addProperty("name", lawyer.name);
        l.addProperty("position", lawyer.position);
        l.addProperty("address", lawyer.address);
        l.addProperty("phone", lawyer.phone);
        l.addProperty("servedCount", lawyer.servedCount);
        JsonObject data = new JsonObject();
        data.addProperty("serviceId", record.opNumber);
        data.addProperty("time", String.valueOf(record.time));
        data.addProperty("content", record.content);
        data.add("lawyer", l);
        return Exchange.ok(data);
    }

    private static JsonObject person(Person p) {
        JsonObject o = new JsonObject();
        o.addProperty("name", p.name);
        o.addProperty("sex", p.sex);
        o.addProperty("address", p.address);
        return o;
    }

    private synchronized MockResponse lawAid(Exchange ex) {
        Record record = recordOf(ex, "lawaid");
        if (record == null) {
            return notFound();
        }
        Lawyer lawyer = lawyer(record.lawyerContactId);
        JsonObject l = new JsonObject();
        l.addProperty("contactId", String.valueOf(lawyer.contactId));
        l.addProperty("name", lawyer.name);
        l.addProperty("phone", lawyer.phone);
        l.addProperty("address", lawyer.address);
        l.addProperty("endingContent", record.content);
        JsonObject data = new JsonObject();
        data.addProperty("id", record.opNumber);
        data.addProperty("time", String.valueOf(record.time));
        data.add("lawyer", l);
        data.add("applicant", person(record.applicant));
        data.add("agent", person(record.agent));
        return Exchange.ok(data);
    }

    private synchronized MockResponse conference(Exchange ex) {
        Record record = recordOf(ex, null);
        if (record == null) {
            return notFound();
        }
        JsonArray list = new JsonArray();
        for (JsonObject conf : record.conferences) {
            list.add(conf);
        }
        JsonObject data = new JsonObject();
        data.add("records", list);
        return Exchange.ok(data);
    }

    /** {serviceId: the record's number, contactId: its lawyer} answers {online}. */
    private synchronized MockResponse online(Exchange ex) {
        Record record = records.get(ex.bodyString("serviceId"));
        long lawyerId = parseId(ex.bodyString("contactId"));
        if (record == null || record.lawyerContactId != lawyerId) {
            return notFound();
        }
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("online", lawyer(lawyerId).onDuty);
        return Exchange.json(200, o);
    }

    /** The user's records, newest first: [{opNumber, type, time, content}]. */
    private synchronized MockResponse list(Exchange ex) {
        long owner = userOf(ex);
        if (owner <= 0) {
            return Exchange.unauthorized();
        }
        JsonArray list = new JsonArray();
        for (int i = ordered.size() - 1; i >= 0; i--) {
            Record record = ordered.get(i);
            if (record.ownerUserId != owner) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("opNumber", record.opNumber);
            o.addProperty("type", record.type);
            o.addProperty("time", String.valueOf(record.time));
            o.addProperty("content", record.content);
            list.add((JsonElement) o);
        }
        return Exchange.ok(list);
    }
}
