/*
 * Builds and runs HTTP calls described by an IRequestAPI through the shared OkHttp client, then
 * routes the outcome back to that request. execute turns either the API's full URL or its host
 * type, port and path into a URL, picks the method, adds authorization and gzip headers, then runs
 * the call blocking, time-bounded on the main thread, or queued. Every path ends in handleResponse
 * or handleFailure, which post an ExecuteResult on the core event bus, log through the API and
 * hand the result to its callback. The static requestCount is the only state shared between calls.
 */
package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.AuthorizationInfo;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.MHHttpsUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MHRequestExecutor {

    /**
     * Running count of execute calls; each call takes the current value as its index, so the first
     * request logs as 0, the next as 1, letting logBeforeCall be matched with logOnResponse or
     * logOnFailure.
     */
    private static int requestCount = 0;

    /**
     * Maps a host type to one host of the current MHServerHosts; any type not listed falls to the
     * fallback host, the same as PGM.
     */
    private static String getHost(HostType hostType) {

        MHServerHosts hosts = MHServerHosts.getCurrentHosts();
        switch (hostType) {
            case SECURITY:
                return hosts.getMainHost();
            case CAS:
                return hosts.getAltHost();
            case PGM:
                return hosts.getFallbackHost();
            case SECURITY_AP:
                return hosts.getDefaultHost();
            case PROJECT:
                return hosts.getProxy();
            default:
                return hosts.getFallbackHost();
        }
    }

    public static void execute(final IRequestAPI api) {
        // Taken before any early return, so even a request that fails while it is being built has
        // an index for logOnFailure.
        final int requestIndex = requestCount++;

        //
        //  url build
        //
        String scheme = MHConstants.getScheme();
        // The port choice below follows this flag unless the API overrides it; the scheme itself
        // comes from MHConstants and changes only on override.
        boolean useHttps = MHConstants.isDebug();

        Boolean overrideHttps = api.requireHttps();
        if(overrideHttps != null) { // 强制覆盖HTTPS/HTTP设置:
            useHttps = overrideHttps;
            if(overrideHttps) scheme = "https://";
            else scheme = "http://";
        }

        final String url;
        String fullUrl = api.getFullUrl();
        if(fullUrl != null){
            //full url
            fullUrl = fullUrl.trim();
            if (!(fullUrl.startsWith("https://") || fullUrl.startsWith("http://"))) {
                fullUrl = scheme + fullUrl;
            }
            url = fullUrl;
        }else{
            // E.g. host "h", port 443 and path "/p" give scheme + "h:443/p"; the path is appended
            // as is, so it must start with "/".
            String authority = getHost(api.getHostType()).trim() + ":" +
                    (useHttps ?
                            MHServerHosts.getCurrentHosts().getHttpsPort() :
                            MHServerHosts.getCurrentHosts().getHttpPort());
            url = scheme + authority + api.getUrlPath();
        }

        RequestBody requestBody = api.getBody();
        Request.Builder requestBuilder;
        // Besides unsupported methods, building the request can throw for a malformed URL; every
        // such case is turned into a failure with no auth and no exception.
        try {
            IRequestAPI.Method method = api.getMethod();
            switch (method){
                case GET:
                    requestBuilder = new Request.Builder().url(url).get();
                    break;
                case POST:
                    if (requestBody == null) {
                        MxLog.error("missed post body:", url);
                        handleFailure(api, requestIndex, null, null);
                        return;
                    }
                    requestBuilder = new Request.Builder().url(url)
                            .post(requestBody);
                    break;
                case PUT:
                    if (requestBody == null) {
                        MxLog.error("missed put body:", url);
                        handleFailure(api, requestIndex, null, null);
                        return;
                    }
                    requestBuilder = new Request.Builder().url(url)
                            .put(requestBody);
                    break;
                case DELETE:
                    requestBuilder = new Request.Builder().url(url)
                            .delete();
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        } catch (Exception e) {
            MxLog.error(null, e);
            handleFailure(api, requestIndex, null, null);
            return;
        }

        // A hook that returns true takes over the request setup, so the Authorization header below
        // is then skipped.
        boolean beforeRequestBuildHooked = api.hookBeforeRequestBuild(requestBuilder);

        AuthorizationInfo auth = null;
        if (api.requireAuthorization() && !beforeRequestBuildHooked) {
            // A refreshed auth with an empty authorization fails the request before any network
            // call, passing that auth on in the event.
            auth = AuthorizationInfo.refresh(null);
            if (TextUtils.isEmpty(auth.getAuthorization())) {
                MxLog.error("missed auth info.", api.getName());
                handleFailure(api, requestIndex, auth, null);
                return;
            }
            requestBuilder.header("Authorization", auth.getAuthorization());
        }

        if (api.acceptGzip()) {
            requestBuilder.addHeader("Accept-Encoding", "gzip");
        }

        Request request = requestBuilder.build();

        final String urlForLog = url;
        // Logging is moved off the main thread so a synchronous main-thread call isn't slowed by
        // it.
        ThreadUtil.runOffMainThread("api.logBeforeCall", new Runnable() {
            @Override
            public void run() {
                api.logBeforeCall(requestIndex, request, urlForLog, requestBody);
            }
        });
        Call call = MHHttpsUtil.getClient().newCall(request);
        // Synchronous requests block: on the main thread through executeSync with a time limit,
        // elsewhere directly on the calling thread; asynchronous ones are queued and finish on
        // OkHttp's callback thread.
        if (api.isSync()) {
            if (ThreadUtil.isMainThread()) {
                executeSync(api, requestIndex, auth, call);
            } else {
                try {
                    Response response = call.execute();
                    handleResponse(api, requestIndex, auth, call, response);
                } catch (Exception e) {
                    handleFailure(api, requestIndex, auth, e);
                }
            }
        } else {
            // Copied into a final local because auth is reassigned above and the anonymous
            // Callback can only capture a final value.
            final AuthorizationInfo auth1 = auth;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    handleFailure(api, requestIndex, auth1, e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    handleResponse(api, requestIndex, auth1, call, response);
                }

            });
        }
    }

    private static void executeSync(final IRequestAPI api, final int requestIndex, final AuthorizationInfo authInfo, final Call call) {

        // Main-thread variant of a synchronous call: the network work runs on a new thread while
        // this one waits at most this many milliseconds.
        final long MAX_SYNC_WAIT = api.maxSyncWaitInMainThread();
        MxLog.warn(new Object[]{"sync exec in main:", MAX_SYNC_WAIT});

        final ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        // The lock is held before the worker starts, so the worker's lock() blocks until await
        // releases it; its signal therefore cannot arrive before this thread is waiting.
        lock.lock();
        // One-element arrays let the worker's Runnable hand back its response or exception.
        final Response[] resp = {null};
        final Exception[] error = {null};

        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                try {
                    lock.lock();
                    resp[0] = call.execute();
                    condition.signal();
                } catch (Exception e) {
                    error[0] = e;
                    condition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });

        try {
            // await returns false on timeout; then resp[0] is still null and the failure path runs
            // with error[0], which may be null.
            if (!condition.await(MAX_SYNC_WAIT, TimeUnit.MILLISECONDS)) {
                MxLog.warn(new Object[]{"timeout"});
            }
            // resp[0] is read only once, so a response that arrives after the wait has ended is
            // never handled here.
            if (resp[0] != null) {
                handleResponse(api, requestIndex, authInfo, call, resp[0]);
                return;
            }
        } catch (Exception e) {
            // An interrupt while waiting is passed on as the failure cause.
            error[0] = e;
        } finally {
            lock.unlock();
        }
        handleFailure(api, requestIndex, authInfo, error[0]);
    }

    private static void handleFailure(@NonNull final IRequestAPI api,
                                      final int requestIndex,
                                      @Nullable final AuthorizationInfo authInfo,
                                      @Nullable final Exception e) {
        // The event is posted before logging and before the callback, with a null response and an
        // exception that may be null.
        MHCore.getInstance().getEventBus().post(new ExecuteResult(authInfo, null, e));

        api.logOnFailure(requestIndex, e);
        deliverFailure(api, e);
    }

    /**
     * Hands the failure to the request's callback: at once for a synchronous request, else on
     * the service thread.
     */
    private static void deliverFailure(@NonNull final IRequestAPI api, @Nullable final Exception e) {
        final ICallback callback = api.getCallback();
        if (callback != null) {
            // Synchronous callers get the failure on their own thread before execute returns;
            // asynchronous ones get it posted to the service thread.
            if (api.isSync()) {
                callback.onFailure(e);
            } else {
                ThreadUtil.postService(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }
        }
    }

    private static void handleResponse(final IRequestAPI api,
                                       final int requestIndex,
                                       final AuthorizationInfo authInfo,
                                       final Call call,
                                       final Response response) {
        final ICallback callback = api.getCallback();

        // The event goes out before parsing, so subscribers see the raw response even when parsing
        // later fails.
        MHCore.getInstance().getEventBus().post(new ExecuteResult(authInfo, response, null));

        final IRequestAPI.ParseResult result = new IRequestAPI.ParseResult();
        // parseResponse fills result, including rawBody used for logging, and its return value
        // decides between callback.onResponse and a failure.
        boolean parsed = api.parseResponse(response, result);

        api.logOnResponse(requestIndex, response, result.rawBody);

        if (!parsed) {
            MxLog.error("not parsed!", api.getName());
            // A parse failure goes straight to deliverFailure, so no second event is posted and
            // logOnFailure is not called.
            deliverFailure(api, new IOException("response not parsed: " + api.getName()));
            return;
        }

        if (callback != null) {
            if (api.isSync()) {
                callback.onResponse(api, call, response, result);
            } else {
                ThreadUtil.postService(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(api, call, response, result);
                    }
                });
            }
        }
    }

    /**
     * Immutable record of one outcome posted on the event bus; response is set only from
     * handleResponse, and on failure the exception and auth may both be null.
     */
    private static class ExecuteResult implements MHIExecuteResult {

        private final AuthorizationInfo authInfo;
        private final Response response;
        private final Exception exception;

        ExecuteResult(AuthorizationInfo authInfo, Response response, Exception exception) {
            this.authInfo = authInfo;
            this.response = response;
            this.exception = exception;
        }

        @Override
        public AuthorizationInfo getAuthInfo() {
            return authInfo;
        }

        @Override
        public Response getResponse() {
            return response;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }

}
