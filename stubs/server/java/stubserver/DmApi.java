package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * The device-management endpoints, with the paths and bodies of the app's requests
 * (RequestDmConfig, RequestDmConfigV2, RequestUploadDevicesInfo, ReportApi): the dm config is
 * served as the bare object {"KEY": {"value": "...", "override": bool}} that DeviceManager hands to
 * its dispatcher; device infos, alarms and events are kept as received.
 */
public class DmApi {

    private final StubServer server;
    private final Accounts accounts;

    private JsonObject config = new JsonObject();
    /** The status /dm/config answers with instead of the config; 200 serves it. */
    private int configStatus = 200;
    /** The status /dm/alarm and /dm/event answer with; 200 takes the report. */
    private int reportStatus = 200;

    private final List<JsonObject> configRequests = new ArrayList<>();
    private final List<JsonObject> configV2Requests = new ArrayList<>();
    private final List<JsonObject> devicesInfos = new ArrayList<>();
    private final List<JsonObject> alarms = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();

    DmApi(StubServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    void register() {
        server.route("/dm/config", ex -> answerConfig(ex, configRequests, configStatus));
        server.route("/dm/v2/config", ex -> answerConfig(ex, configV2Requests, 200));
        server.route("/dm/devices/info", ex -> keep(ex, devicesInfos, 200));
        server.route("/dm/alarm", ex -> keep(ex, alarms, reportStatus));
        server.route("/dm/event", ex -> keep(ex, events, reportStatus));
    }

    /** The dm config both config paths serve from now on. */
    public synchronized void setConfig(JsonObject config) {
        this.config = config;
    }

    /** /dm/config answers this status (e.g. 404) instead of the config; 200 serves it again. */
    public synchronized void setConfigStatus(int status) {
        this.configStatus = status;
    }

    /** The alarm and event reports are answered with this status (e.g. 500) and not kept; 200 takes them. */
    public synchronized void setReportStatus(int status) {
        this.reportStatus = status;
    }

    /** The bodies received at /dm/config, oldest first. */
    public synchronized List<JsonObject> configRequests() {
        return new ArrayList<>(configRequests);
    }

    /** The bodies received at /dm/v2/config, oldest first. */
    public synchronized List<JsonObject> configV2Requests() {
        return new ArrayList<>(configV2Requests);
    }

    public synchronized List<JsonObject> devicesInfos() {
        return new ArrayList<>(devicesInfos);
    }

    /** The alarms taken at /dm/alarm ({alarmID, type, general, keys, deviceID, dn, ...}), oldest first. */
    public synchronized List<JsonObject> alarms() {
        return new ArrayList<>(alarms);
    }

    /** The events taken at /dm/event ({eventID, general, keys, deviceID, dn, ...}), oldest first. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** POST {telNo, softid, ...} or {telNo, version} → the bare dm config object. */
    private synchronized MockResponse answerConfig(Exchange ex, List<JsonObject> received, int status) {
        if (ex.session(accounts) == null) return Exchange.unauthorized();
        received.add(ex.body());
        if (status != 200) {
            return Exchange.json(status, Exchange.ret(status, "dm config unavailable"));
        }
        return Exchange.json(200, config);
    }

    /** POST a body that is kept when the status is 200 → {ret 0}; else that status. */
    private synchronized MockResponse keep(Exchange ex, List<JsonObject> received, int status) {
        if (ex.session(accounts) == null) return Exchange.unauthorized();
        if (status != 200) {
            return Exchange.json(status, Exchange.ret(status, "report refused"));
        }
        received.add(ex.body());
        StubServer.notice("%s: %s", ex.path(), ex.body());
        return Exchange.ok(null);
    }
}
