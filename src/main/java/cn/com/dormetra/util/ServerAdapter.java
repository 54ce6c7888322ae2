package cn.com.dormetra.util;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP calls to servers outside the SDK's hosts, such as the upgrade server. Blocking:
 * call it off the main thread.
 */
public class ServerAdapter {
    /**
     * One client for all calls, sharing its connections: 10 s to connect, 15 s to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * The body of a GET of the url, or null when the server answers with an error status.
     *
     * @throws IOException when the server cannot be reached
     */
    @Nullable
    public static String httpGet(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        // Closed in the finally below, on the error path too.
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                MxLog.warn("http get", url, response.code());
                return null;
            }
            ResponseBody body = response.body();
            // A missing body gives null, the same as an error status.
            return body == null ? null : body.string();
        } finally {
            response.close();
        }
    }
}
