package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The QR (dimension) codes the app scans: POST /dimension/decode {qrid} by a signed-in user answers
 * {ret: 0, content} with what the code stands for (a contact, a group to join, a PC login, a box),
 * or ret 404 for a code it does not know. The codes are set with {@link #put}, or by the app:
 * POST /dimension/generate {content, version, size} keeps the content under a new code and answers
 * {ret: 0, qrid}.
 */
public class DimensionApi {
    private final StubServer server;
    private final Map<String, JsonObject> codes = new HashMap<>();

    DimensionApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/dimension/decode", this::decode);
        server.route("/dimension/generate", this::generate);
    }

    /** Makes qrId stand for content, e.g. {plat: "mobile", type: "contact", id: 12}. */
    public synchronized void put(String qrId, JsonObject content) {
        codes.put(qrId, content);
    }

    private synchronized MockResponse generate(Exchange ex) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        if (!ex.body().has("content") || !ex.body().get("content").isJsonObject()) {
            return Exchange.json(400, Exchange.ret(400, "content missing"));
        }
        String qrId = "qr" + (codes.size() + 1);
        codes.put(qrId, ex.body().getAsJsonObject("content").deepCopy());
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("qrid", qrId);
        return Exchange.json(200, o);
    }

    private synchronized MockResponse decode(Exchange ex) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        String qrId = ex.bodyString("qrid");
        JsonObject content = qrId == null ? null : codes.get(qrId);
        if (content == null) {
            return Exchange.json(404, Exchange.ret(404, "unknown code " + qrId));
        }
        JsonObject o = Exchange.ret(0, "ok");
        o.add("content", content.deepCopy());
        return Exchange.json(200, o);
    }
}
