package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The exam pages' server (com.telvilix.mhsdk.exam), for a signed-in user:
 * POST /mhexamines/page/display/profile {uid, enable_upload / enable_download, enable_exam} answers
 * data {uid, enable_upload, enable_download, enable_exam}, the user's exam profile (set with
 * {@link #setProfile}; all false until then), and PUT /mhexamines/upload/{examId}/results/{resultId}/{fileName}
 * keeps an exam result file (its size; {@link #uploads()}).
 */
public class ExamApi {
    private final StubServer server;
    private final Map<Long, boolean[]> profiles = new LinkedHashMap<>();
    private final List<String> uploads = new ArrayList<>();

    ExamApi(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("/mhexamines/page/display/profile", this::profile);
        server.route("/mhexamines/upload/", this::upload);
    }

    /** Whether the user uploads exam results, downloads exam infos, takes exams. */
    public synchronized void setProfile(long uid, boolean upload, boolean download, boolean exam) {
        profiles.put(uid, new boolean[]{upload, download, exam});
    }

    /** The result files received, as "examId/resultId/fileName:size". */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized MockResponse profile(Exchange ex) {
        Accounts.Session s = ex.session(server.accounts());
        if (s == null) return Exchange.unauthorized();
        String uidText = ex.bodyString("uid");
        long uid = uidText == null || "0".equals(uidText) ? s.account.userId : Long.parseLong(uidText);
        boolean[] p = profiles.getOrDefault(uid, new boolean[3]);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("enable_upload", p[0]);
        data.addProperty("enable_download", p[1]);
        data.addProperty("enable_exam", p[2]);
        return Exchange.ok(data);
    }

    private synchronized MockResponse upload(Exchange ex) {
        if (ex.session(server.accounts()) == null) return Exchange.unauthorized();
        String[] parts = ex.path().substring("/mhexamines/upload/".length()).split("/");
        if (!"PUT".equals(ex.method()) || parts.length != 4 || !"results".equals(parts[1])) {
            return Exchange.json(400, Exchange.ret(400, "bad upload path"));
        }
        uploads.add(parts[0] + "/" + parts[2] + "/" + parts[3] + ":" + ex.request().getBodySize());
        return Exchange.ok(null);
    }
}
