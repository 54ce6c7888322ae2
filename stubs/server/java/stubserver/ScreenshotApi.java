package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The screenshot tasks of conferences (ScreenShotUtil): GET /screenshot/ftpservers lists the FTP
 * servers set with {@link #addFtpServer}; POST /screenshot/task/{query,create,delete} {confId, ...}
 * keeps at most one task a conference. ret 0 ok, 10001 a task exists already, 10002 no such
 * conference, 10003 the conference has no task (query). Token needed.
 */
public class ScreenshotApi {
    private final StubServer server;
    private final JsonArray ftpServers = new JsonArray();
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();

    ScreenshotApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/screenshot/ftpservers", this::ftpServers);
        server.route("/screenshot/task/", this::task);
    }

    public synchronized void addFtpServer(String name, String host, int port) {
        JsonObject ftp = new JsonObject();
        ftp.addProperty("name", name);
        ftp.addProperty("host", host);
        ftp.addProperty("port", port);
        ftpServers.add(ftp);
    }

    /** The task of the conference as the app sent it, or null. */
    public synchronized JsonObject task(String confId) {
        return tasks.get(confId);
    }

    private synchronized MockResponse ftpServers(Exchange ex) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        JsonObject data = new JsonObject();
        data.add("ftpservers", ftpServers.deepCopy());
        return Exchange.ok(data);
    }

    private synchronized MockResponse task(Exchange ex) {
        Accounts.Session session = ex.session(server.accounts());
        if (session == null) return Exchange.unauthorized();
        String confId = ex.bodyString("confId");
        String action = ex.path().substring("/screenshot/task/".length());
        if ("query".equals(action)) {
            JsonObject task = tasks.get(confId);
            return task == null ? Exchange.json(200, Exchange.ret(10003, "no task")) : Exchange.ok(task.deepCopy());
        }
        if ("delete".equals(action)) {
            tasks.remove(confId);
            return Exchange.ok(null);
        }
        if (!"create".equals(action)) return Exchange.json(404, Exchange.ret(404, "not found"));
        ConfApi.Conf conf = server.conferences().conf(confId);
        if (conf == null || conf.ended) return Exchange.json(200, Exchange.ret(10002, "conference not found"));
        if (tasks.containsKey(confId)) return Exchange.json(200, Exchange.ret(10001, "task exists"));
        JsonObject task = ex.body().deepCopy();
        task.addProperty("createTime", System.currentTimeMillis() / 1000);
        task.addProperty("creatorName", String.valueOf(session.account.userId));
        tasks.put(confId, task);
        return Exchange.ok(null);
    }
}
