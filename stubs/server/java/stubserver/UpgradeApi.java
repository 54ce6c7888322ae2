package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

/**
 * The upgrade server: GET /upgrade/cu/update?from=mobile&amp;customer=mx&amp;apkName=..&amp;version=..
 * answers the latest release of the package asked about,
 * {ret: 0, version, url, description, force}; a package it has no release of gets ret 1.
 * Releases are set with {@link #release}.
 */
public class UpgradeApi {
    private final StubServer server;
    private final Map<String, JsonObject> releases = new HashMap<>();

    UpgradeApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/upgrade/cu/update", this::update);
    }

    /** Makes version the latest release of the package, downloadable at url. */
    public synchronized void release(String apkName, String version, String url, String description, boolean force) {
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("version", version);
        o.addProperty("url", url);
        o.addProperty("description", description);
        o.addProperty("force", force);
        releases.put(apkName, o);
    }

    private synchronized MockResponse update(Exchange ex) {
        HttpUrl url = ex.request().getRequestUrl();
        String apkName = url == null ? null : url.queryParameter("apkName");
        JsonObject release = apkName == null ? null : releases.get(apkName);
        if (release == null) {
            return Exchange.json(200, Exchange.ret(1, "no release of " + apkName));
        }
        return Exchange.json(200, release);
    }
}
