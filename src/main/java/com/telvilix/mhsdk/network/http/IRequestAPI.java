package com.telvilix.mhsdk.network.http;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the server, as MHRequestExecutor sends it: where it goes (host type and path, or
 * a full URL), how (method, body, authorization, gzip, sync or not), and what to do with the
 * answer (parse it, log it, hand it to its callback).
 */
public interface IRequestAPI {

    enum Method {
        GET,
        POST,
        PUT,
        DELETE,
    }

    /**
     * What parseResponse made of a response.
     */
    class ParseResult {
        /**
         * A 2xx (or 304) answer whose body parsed as the callback expects.
         */
        public boolean success;
        /**
         * The HTTP status, or -3 when a successful answer's body did not parse.
         */
        public int code;
        /**
         * The body as text, kept because an OkHttp response body can be read only once.
         */
        public String rawBody;
        /**
         * The parsed body: an object of the callback's success or failure class.
         */
        public Object body;
    }

    String getName();

    HostType getHostType();

    /**
     * The path after host and port, starting with "/".
     */
    String getUrlPath();

    /**
     * A whole URL that replaces host type and path; null to use them.
     */
    String getFullUrl();

    /**
     * true or false forces https or http; null keeps the build's scheme.
     */
    Boolean requireHttps();

    Method getMethod();

    /**
     * The body of a POST or PUT; null for none.
     */
    RequestBody getBody();

    /**
     * The login service's CAS ticket and digest requests, and its captcha and check requests,
     * return false and go without the token.
     */
    boolean requireAuthorization();

    /**
     * The CAS ticket and digest requests of the login service return false.
     */
    boolean acceptGzip();

    /**
     * Lets the request set headers of its own; true means it did, and no Authorization header is
     * added then.
     */
    boolean hookBeforeRequestBuild(Request.Builder builder);

    boolean isSync();

    long maxSyncWaitInMainThread();

    ICallback getCallback();

    boolean parseResponse(Response response, ParseResult result);

    void logBeforeCall(int requestIndex, Request request, String url, RequestBody requestBody);

    void logOnFailure(int requestIndex, Exception e);

    void logOnResponse(int requestIndex, Response response, String responseBody);
}
