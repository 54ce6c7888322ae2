package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The feedback endpoints, with the paths and bodies of the app's requests (RequestFeedbackAdd,
 * RequestFeedbackUploadPicture, RequestFeedbackUploadLog): a signed-in user's feedback is kept with
 * the pictures and the zipped logs uploaded for it.
 */
public class FeedbackApi {

    /** A feedback as the app sent it, with the files uploaded for it (name -> size in bytes). */
    public static class Feedback {
        public final String id;
        public final long userId;
        public final JsonObject fields;
        public final Map<String, Long> files = new LinkedHashMap<>();

        Feedback(String id, long userId, JsonObject fields) {
            this.id = id;
            this.userId = userId;
            this.fields = fields;
        }
    }

    private final StubServer server;
    private final Accounts accounts;
    private final List<Feedback> feedbacks = new ArrayList<>();

    FeedbackApi(StubServer server) {
        this.server = server;
        this.accounts = server.accounts();
    }

    void register() {
        server.route("/feedback/add/problem", this::addFeedback);
        server.route("/feedback/attfile/", this::attachFile);
    }

    /** The feedbacks received, oldest first. */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** POST {telNo, appKey, type, desc, ...} → {id}; 400 without a description. */
    private synchronized MockResponse addFeedback(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        String desc = ex.bodyString("desc");
        if (desc == null || desc.isEmpty()) {
            return Exchange.json(400, Exchange.ret(400, "desc missing"));
        }
        Feedback feedback = new Feedback("fb" + (feedbacks.size() + 1), s.account.userId, ex.body());
        feedbacks.add(feedback);
        StubServer.notice("feedback %s from user %d: %s", feedback.id, s.account.userId, desc);
        JsonObject o = Exchange.ret(0, "ok");
        o.addProperty("id", feedback.id);
        return Exchange.json(200, o);
    }

    /** PUT /feedback/attfile/{id}/{name}/{jpg|zip} with the file as the body; 404 for another's or an unknown feedback. */
    private synchronized MockResponse attachFile(Exchange ex) {
        Accounts.Session s = ex.session(accounts);
        if (s == null) return Exchange.unauthorized();
        String[] parts = ex.path().substring("/feedback/attfile/".length()).split("/");
        if (parts.length != 3 || !(parts[2].equals("jpg") || parts[2].equals("zip"))) {
            return Exchange.json(400, Exchange.ret(400, "bad attachment path"));
        }
        for (Feedback feedback : feedbacks) {
            if (feedback.id.equals(parts[0]) && feedback.userId == s.account.userId) {
                feedback.files.put(parts[1] + "." + parts[2], ex.request().getBodySize());
                return Exchange.ok(null);
            }
        }
        return Exchange.json(404, Exchange.ret(404, "no such feedback"));
    }
}
