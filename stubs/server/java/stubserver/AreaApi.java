package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The area server the login screens pick a region's server from (RequestQueryAreaOrganization,
 * RequestQueryAreaServer): POST /industry2/query {scope ONELEVEL, types [ORGANIZATIONALUNIT] or
 * [APP], dn, condition {type}} answers the organizational units or the apps one level under dn.
 * An app's server info names this server (127.0.0.1 and its ports), so the app that picks it
 * signs in here. Units and apps are set with {@link #addArea} and {@link #addApp}. No token.
 *
 * The app names that server by a fixed host of its own (its requests carry a full URL), so a run
 * or test reaches this endpoint by making this server the JVM's http proxy for that host
 * (http.proxyHost/http.proxyPort; 127.0.0.1 stays direct); {@link Exchange#path()} reads the
 * proxied request's absolute URL.
 */
public class AreaApi {
    private final StubServer server;
    private final Map<String, List<JsonObject>> areas = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> apps = new LinkedHashMap<>();

    AreaApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/industry2/query", this::query);
    }

    /** A unit under parentDn, e.g. ("ou=86,ou=main", "ou=11,ou=86,ou=main", "Beijing", "11"). */
    public synchronized void addArea(String parentDn, String dn, String name, String code) {
        JsonObject ou = new JsonObject();
        ou.addProperty("dn", dn);
        ou.addProperty("ou", code);
        ou.addProperty("code", code);
        ou.addProperty("name", name);
        ou.addProperty("level", String.valueOf(dn.split(",").length));
        areas.computeIfAbsent(parentDn, k -> new ArrayList<>()).add(ou);
    }

    /** An app (a server of the region) under dn, its IM app id imAppId (may be null). */
    public synchronized void addApp(String dn, String appName, String appKey, String imAppId) {
        JsonObject app = new JsonObject();
        app.addProperty("appName", appName);
        app.addProperty("dn", dn);
        app.addProperty("appKey", appKey);
        if (imAppId != null) app.addProperty("imAppID", imAppId);
        apps.computeIfAbsent(dn, k -> new ArrayList<>()).add(app);
    }

    private synchronized MockResponse query(Exchange ex) {
        String dn = ex.bodyString("dn");
        JsonElement types = ex.body().get("types");
        String type = types != null && types.isJsonArray() && types.getAsJsonArray().size() > 0
                ? types.getAsJsonArray().get(0).getAsString() : "";
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        if ("APP".equals(type)) {
            JsonElement condition = ex.body().get("condition");
            String imAppId = condition != null && condition.isJsonObject() && condition.getAsJsonObject().has("type")
                    ? condition.getAsJsonObject().get("type").getAsString() : null;
            for (JsonObject app : apps.getOrDefault(dn, new ArrayList<>())) {
                if (imAppId != null && !app.has("imAppID")) continue;
                if (imAppId != null && !imAppId.equals(app.get("imAppID").getAsString())) continue;
                JsonObject o = app.deepCopy();
                o.add("serverInfo", serverInfo());
                list.add(o);
            }
        } else if ("ORGANIZATIONALUNIT".equals(type)) {
            for (JsonObject ou : areas.getOrDefault(dn, new ArrayList<>())) list.add(ou.deepCopy());
        } else {
            return Exchange.json(400, Exchange.ret(400, "unknown types"));
        }
        data.add(type, list);
        return Exchange.ok(data);
    }

    /** This server's hosts and ports, as RequestQueryAreaServer.ServerInfo reads them. */
    private JsonObject serverInfo() {
        JsonObject info = new JsonObject();
        JsonArray host = new JsonArray();
        host.add("127.0.0.1");
        JsonArray label = new JsonArray();
        label.add("http://127.0.0.1:" + server.getHttpPort());
        info.add("serverUrl", label);
        info.add("login_security", host);
        info.add("login_cas", host);
        info.add("login_business", host);
        info.addProperty("http_port", String.valueOf(server.getHttpPort()));
        String tls = String.valueOf(server.getHttpsPort() < 0 ? server.getHttpPort() : server.getHttpsPort());
        info.addProperty("https_port", tls);
        info.addProperty("websocket_port", tls);
        info.addProperty("https", false);
        info.addProperty("tls", false);
        return info;
    }
}
