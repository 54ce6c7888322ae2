package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The project manager (RequestProjectManagerInfo): POST /mhbizpm/display/project/bySN {sn} answers
 * data [{project_profile}] of the project a device's serial number belongs to, its hosts this
 * server (127.0.0.1 and its ports); data [] for an unknown serial number. Devices are added with
 * {@link #addDevice}. No token. Like the area server, the app names it by a host of its own: a run
 * reaches it through the JVM's http proxy setting (see {@link AreaApi}).
 */
public class ProjectApi {
    private final StubServer server;
    private final Map<String, String> projectOfSn = new LinkedHashMap<>();

    ProjectApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/mhbizpm/display/project/bySN", this::bySn);
    }

    /** Puts the device with serial number sn into project projectId. */
    public synchronized void addDevice(String sn, String projectId) {
        projectOfSn.put(sn, projectId);
    }

    private synchronized MockResponse bySn(Exchange ex) {
        String sn = ex.bodyString("sn");
        JsonArray list = new JsonArray();
        String projectId = sn == null ? null : projectOfSn.get(sn);
        if (projectId != null) {
            int http = server.getHttpPort();
            int https = server.getHttpsPort() < 0 ? http : server.getHttpsPort();
            JsonObject p = new JsonObject();
            p.addProperty("id", "profile-" + projectId);
            p.addProperty("projectId", projectId);
            p.addProperty("create_time", 0);
            p.addProperty("modify_time", 0);
            for (String host : new String[]{"CAS_HOST", "DM_HOST", "PGM_HOST", "UPGRADE_HOST", "SECURITY_HOST"}) {
                p.addProperty(host, "127.0.0.1");
            }
            p.addProperty("HTTP_PORT", http);
            p.addProperty("HTTPS_PORT", https);
            p.addProperty("WEBSOCKET_PORT", https);
            p.addProperty("HTTPS", false);
            p.addProperty("SIP_TLS", false);
            JsonObject info = new JsonObject();
            info.add("project_profile", p);
            list.add(info);
        }
        return Exchange.ok(list);
    }
}
