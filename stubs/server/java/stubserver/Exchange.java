package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One request as a handler sees it, and the answers the server gives: JSON bodies in the
 * envelope the app's requests parse ({"ret": 0, "msg": ..., "data": ...}).
 */
public class Exchange {
    private final RecordedRequest request;
    private JsonObject body;

    Exchange(RecordedRequest request) {
        this.request = request;
    }

    public RecordedRequest request() {
        return request;
    }

    public String method() {
        return request.getMethod();
    }

    /** The path without its query (of an absolute URL too: a request this server takes as an http proxy). */
    public String path() {
        String path = request.getPath();
        String[] line = request.getRequestLine().split(" ");
        if (line.length > 1 && line[1].startsWith("http://")) {
            // mockwebserver reads an absolute target as "/": take the path from the request line
            int slash = line[1].indexOf('/', "http://".length());
            path = slash < 0 ? "/" : line[1].substring(slash);
        }
        int q = path.indexOf('?');
        return q < 0 ? path : path.substring(0, q);
    }

    public String header(String name) {
        return request.getHeader(name);
    }

    /** The host the client named (without port): what it reached this server as. */
    public String host() {
        String host = request.getHeader("Host");
        if (host == null) return "127.0.0.1";
        int colon = host.lastIndexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    /** The request body as a JSON object; an empty or non-object body reads as {}. */
    public JsonObject body() {
        if (body == null) {
            body = new JsonObject();
            try {
                String text = request.getBody().clone().readUtf8();
                JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
                if (parsed != null && parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // not JSON: the handlers see no fields
            }
        }
        return body;
    }

    public String bodyString(String field) {
        JsonElement e = body().get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The login session whose token the "Authorization: Basic" header carries, or null. */
    public Accounts.Session session(Accounts accounts) {
        return accounts.sessionOfAuthorization(header("Authorization"));
    }

    // ---- answers ----

    public static MockResponse json(int status, JsonObject body) {
        return new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(body.toString());
    }

    public static JsonObject ret(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return o;
    }

    /** 200 {"ret": 0, "msg": "ok", "data": data} (no "data" when null). */
    public static MockResponse ok(JsonElement data) {
        JsonObject o = ret(0, "ok");
        if (data != null) o.add("data", data);
        return json(200, o);
    }

    /** 401 for a request whose token is missing, unknown or expired. */
    public static MockResponse unauthorized() {
        return json(401, ret(401, "token invalid or expired"));
    }
}
