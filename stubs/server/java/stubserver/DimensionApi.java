package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Dimension (QR) codes, with the paths and bodies of RequestDimensionGenerate and
 * RequestDimensionDecode: generate stores a JSON content under a new id, decode gives it back. A
 * code's text is "mxqr" followed by its id, which is what the app's scanner handling decodes.
 */
public class DimensionApi {
    private final StubServer server;
    private final Map<String, JsonObject> contents = new HashMap<>();

    DimensionApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/dimension/generate", this::generate);
        server.route("/dimension/decode", this::decode);
    }

    /** Stores the content as a code (as a device or another user would) and returns its id. */
    public synchronized String put(JsonObject content) {
        String id = "qr" + (contents.size() + 1);
        contents.put(id, content);
        return id;
    }

    /** POST {content, version, size} → {qrid}. */
    private MockResponse generate(Exchange ex) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        JsonElement content = ex.body().get("content");
        if (content == null || !content.isJsonObject()) {
            return Exchange.json(400, Exchange.ret(400, "content missing"));
        }
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("qrid", put(content.getAsJsonObject()));
        return Exchange.json(200, o);
    }

    /** POST {qrid} → {content}; 404 for an unknown code. */
    private synchronized MockResponse decode(Exchange ex) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        JsonObject content = contents.get(ex.bodyString("qrid"));
        if (content == null) {
            return Exchange.json(404, Exchange.ret(404, "no such code"));
        }
        JsonObject o = Exchange.ret(0, "ok");
        o.add("content", content);
        return Exchange.json(200, o);
    }
}
