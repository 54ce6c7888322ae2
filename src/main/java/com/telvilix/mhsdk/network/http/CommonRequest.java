/*
 * Base for POST requests to the PGM host that log their own timing and turn a raw response into an
 * IRequestAPI.ParseResult. logBeforeCall stamps callTime, so it has to run before logOnFailure or
 * logOnResponse, which measure from that stamp. parseResponse decides success from the status,
 * reads the body as text and converts it into the class chosen from the callback, downgrading
 * unusable bodies to code -3.
 */
package com.telvilix.mhsdk.network.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StreamUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.util.ZipUtil;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.jetbrains.annotations.Nullable;

public abstract class CommonRequest implements IRequestAPI{
    /**
     * Set from System.nanoTime(), so it only measures intervals; transient keeps it out of Java
     * and Gson serialization.
     */
    protected transient long callTime = 0;

    private transient ICallback callback;

    CommonRequest(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isSync() {
        return callback != null && callback.isSync();
    }

    @Override
    public long maxSyncWaitInMainThread() {
        return callback == null ? 30 * 1000 : callback.getSyncWaitTimeout();
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public void logBeforeCall(int requestIndex, Request request, String url, RequestBody requestBody) {
        callTime = System.nanoTime();
        try {
            String content = "";
            if (requestBody != null) {
                // The body is copied into an okio Buffer and read as UTF-8 for the log; any
                // failure here is logged, not rethrown.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                content = buffer.readUtf8();
                buffer.close();
            }
            logBeforeCall(requestIndex, url, content);
        } catch (Exception e) {
            MxLog.error(null, e);
        }

    }
    protected void logBeforeCall(int requestIndex, String url, String requestBody) {
        MxLog.info("HttpRequest",
                "(" + requestIndex + ")" + getName(),
                this.getMethod() + " " + url,
                requestBody);
    }

    @Override
    public void logOnFailure(final int requestIndex, final Exception e) {
        // Nanoseconds to seconds: a gap of 1,500,000,000 ns prints as 1.50s.
        float spent = (float) (System.nanoTime() - callTime) / 1000000000f;
        String pkg = e == null ? "" : e.getClass().getPackage().getName();
        // Exceptions from java.net or javax.net packages, such as a socket timeout, are logged as
        // text only; any other exception, and a null one whose package reads as empty, goes to
        // MxLog as an object with its localized message.
        if(pkg.startsWith("java.net") || pkg.startsWith("javax.net")){
            MxLog.warn("HttpRequest", null, "(%d)%s %.2fs error: %s", requestIndex, getName(), spent, e);
        } else {
            MxLog.warn(null, e, "(%d)%s %.2fs error: %s", requestIndex, getName(),
                    spent,
                    e == null ? null : e.getLocalizedMessage());
        }
    }

    @Override
    public void logOnResponse(final int requestIndex, final Response response, final String responseBody) {
        float spent = (float) (System.nanoTime() - callTime) / 1000000000f;
        try {
            // Bodies over 1024 characters get a length prefix and are cut to 10 * 1024 = 10240
            // characters, so a 20000-character body logs as "(len=20000) " plus its first 10240
            // characters; a null body throws and is logged by the catch.
            String prefix = responseBody.length() > 1024 ? "(len=" + responseBody.length() + ") " : "";
            MxLog.info("HttpRequest",null, "(%d)%s %.2fs %d %s",
                    requestIndex,
                    getName(),
                    spent,
                    response.code(),
                    prefix + responseBody.substring(0, Math.min(10 * 1024, responseBody.length())));
        } catch (Exception e) {
            MxLog.error(null, e, "(%d)%s %.2fs", requestIndex, getName(), spent);
        }
    }



    @Override
    public ICallback getCallback() {
        return callback;
    }

    @Override
    public boolean parseResponse(Response response, ParseResult result) {
        assert result != null;
        assert response != null;
        // OkHttp counts 200 to 299 as successful; 304 is added so a not-modified answer takes the
        // success path, while a 404 keeps success false and code 404.
        result.success = response.isSuccessful() || response.code() == 304;
        result.code = response.code();
        result.rawBody = parseResponseToString(response);
        parseResponseBody(response, result.rawBody, result);
        return true;
    }

    private void parseResponseBody(final Response response, final String content, IRequestAPI.ParseResult result) {
        String contentType = response.header("Content-Type", "");
        Class responseClass;

        if (result.success) {
            responseClass = getSuccessResponseClass(response, contentType, content);
        } else {
            responseClass = getFailureResponseClass(response, contentType, content);
        }
        if(responseClass == null){
            result.body = null;
            return;
        }

        // These checks run before the empty-body test, so Ignored and String results never
        // downgrade success, even with no content.
        if (responseClass == Types.Ignored.class) {
            result.body = Types.Ignored.INSTANCE;
            return;
        }

        if (responseClass == String.class) {
            result.body = content;
            return;
        }

        if (StringUtil.isEmpty(content)) {
            result.body = null;
            // an empty body is only a failure when the request does not allow it
            if(result.success && !nullableResponse()){
                result.success = false;
                result.code = -3;
            }
            return;
        }

        // Any parse error leaves body null and turns a success into code -3, while a response that
        // already failed keeps its HTTP code. For example a 200 answer of "{bad" for a declared
        // class becomes success false with code -3, and CallbackX then calls onFailure(-3, null).
        try {
            result.body = MHConstants.gson.fromJson(content, responseClass);
            return;
        } catch (JsonParseException e1) {
            MxLog.warn("HttpRequest",e1.toString());
        } catch (Exception e2) {
            MxLog.error(null, e2);
        }
        result.body = null;
        if(result.success){
            result.success = false;
            result.code = -3;
        }
    }

    private String parseResponseToString(final Response response) {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // Only an exact "gzip" Content-Encoding header is unzipped, through ZipUtil as UTF-8;
        // other bodies are read with string(), and a read failure yields null.
        if ("gzip".equals(response.header("Content-Encoding", ""))) {
            return ZipUtil.gunzipToString(StreamUtil.readBytes(body.byteStream()), "UTF-8");
        }
        String content;
        try {
            content = body.string();
        } catch (Exception e) {
            MxLog.error(null, e);
            content = null;
        }
        return content;
    }


    /**
     * Returning false makes an empty body on a successful status count as failure code -3.
     */
    protected boolean nullableResponse(){
        return true;
    }

    @Nullable
    protected Class getSuccessResponseClass(Response response, String contentType, String responseBody){
        if (callback == null) return null;
        // A CallbackX supplies its declared type argument. Any other callback gets JsonObject when
        // Content-Type contains application/json, as in "application/json; charset=utf-8", and the
        // raw String otherwise, including when the header is missing.
        if (callback instanceof CallbackX) {
            return ((CallbackX) callback).getSuccessClass();
        } else {
            return contentType.contains("application/json") ? JsonObject.class : String.class;
        }
    }

    @Nullable
    protected Class getFailureResponseClass(Response response, String contentType, String responseBody){
        if (callback == null) return null;
        if (callback instanceof CallbackX) {
            return ((CallbackX) callback).getFailureClass();
        } else {
            return contentType.contains("application/json") ? JsonObject.class : String.class;
        }
    }

    @Override
    public boolean acceptGzip() {
        return true;
    }

    @Override
    public String getFullUrl() {
        return null;
    }

    /**
     * Appears in every log line written above, in the form "(index)name".
     */
    @Override
    public String getName() {
        return "<unnamed>";
    }

    @Override
    public boolean hookBeforeRequestBuild(Request.Builder builder) {
        return false;
    }

    @Override
    public boolean requireAuthorization() {
        return true;
    }

    /**
     * Boolean rather than boolean, so null is a possible answer besides true and false.
     */
    @Override
    public Boolean requireHttps() {
        return null;
    }

}
