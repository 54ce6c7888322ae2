// Stand-in for the instant-messaging SDK com.alibaba.mobileim, which no registry serves: a small
// working replacement that carries text, image and audio messages between signed-in users through
// the server replacement (stubs/server, ImApi), reached at the app's own server hosts.
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvilix.mhsdk.config.MHServerHosts;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One IM core's link to the server: JSON posts to its /im/ paths (answers
 * {"ret": 0, "msg", "data"}), file uploads, and the threads: one worker for the network, the main
 * thread for callbacks. The server is the app's own current main host, on its http port.
 */
public class YWServerLink {

    /** The server answered with a non-zero "ret" (or an HTTP error without one). */
    public static class RefusedException extends Exception {
        public final int code;

        RefusedException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTETS = MediaType.parse("application/octet-stream");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final ScheduledExecutorService worker;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Issued at sign-in; sent as the "imtoken" header. */
    volatile String token;

    YWServerLink(final String userId) {
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "im-" + userId);
            t.setDaemon(true);
            return t;
        });
    }

    private static String baseUrl() throws IOException {
        MHServerHosts hosts = MHServerHosts.getCurrentHosts();
        if (hosts == null) {
            throw new IOException("no server hosts");
        }
        return "http://" + hosts.getMainHost() + ":" + hosts.getHttpPort();
    }

    /** Posts a JSON body and returns the answer's "data" ({} when it has none). */
    public JsonObject post(String path, JsonObject body, long timeoutSeconds) throws IOException, RefusedException {
        return call(path, RequestBody.create(JSON, body.toString()), timeoutSeconds);
    }

    /** Uploads a file; returns the URL it can be downloaded from. */
    public String upload(File file, String extension, long timeoutSeconds) throws IOException, RefusedException {
        JsonObject data = call("/im/file/" + extension, RequestBody.create(OCTETS, file), timeoutSeconds);
        return data.get("url").getAsString();
    }

    private JsonObject call(String path, RequestBody body, long timeoutSeconds) throws IOException, RefusedException {
        Request.Builder request = new Request.Builder().url(baseUrl() + path).post(body);
        String t = token;
        if (t != null) {
            request.header("imtoken", t);
        }
        OkHttpClient client = CLIENT.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(request.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            JsonObject answer = null;
            try {
                JsonElement parsed = JsonParser.parseString(text);
                if (parsed.isJsonObject()) answer = parsed.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON
            }
            if (answer == null || !answer.has("ret")) {
                throw new RefusedException(response.code(), response.message());
            }
            int ret = answer.get("ret").getAsInt();
            if (ret != 0) {
                throw new RefusedException(ret, answer.has("msg") ? answer.get("msg").getAsString() : "");
            }
            return answer.has("data") && answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : new JsonObject();
        }
    }

    public void background(Runnable task) {
        worker.execute(task);
    }

    ScheduledFuture<?> repeat(Runnable task, long periodMillis) {
        return worker.scheduleWithFixedDelay(task, 0, periodMillis, TimeUnit.MILLISECONDS);
    }

    public void onMain(Runnable task) {
        main.post(task);
    }
}
