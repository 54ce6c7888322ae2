package com.telvilix.mhsdk.util;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import java.net.SocketTimeoutException;

/**
 * Result of an asynchronous SDK operation: exactly one of onSuccess or onFailure is called, on the
 * thread the operation finishes on. Both do nothing by default, so a caller overrides only what it
 * needs.
 *
 * @param <S> what a success carries
 * @param <F> what a failure carries beside its code
 */
public abstract class MHOperationCallback<S, F> {

    /** the request got no answer in time */
    private static final int ERROR_TIMEOUT = -2;
    /** the request could not reach the server */
    private static final int ERROR_NETWORK = -1;

    public void onSuccess(@Nullable S result) {
    }

    /**
     * @param errCode an HTTP status, a server result code, or a negative local code: -1 the
     *                network failed, -2 timeout, -3 unexpected answer, -4 invalid state or argument
     */
    public void onFailure(int errCode, @Nullable F failedResult) {
    }

    /**
     * The error code for a request that failed without an answer; a null exception means the wait
     * for the answer ran out.
     */
    public static int getErrorCode(@Nullable Exception e) {
        // A null exception counts as a timeout, as does a SocketTimeoutException; any other
        // exception is a network failure.
        if (e == null || e instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        }
        return ERROR_NETWORK;
    }

    /**
     * For operations whose results carry nothing that callers read.
     */
    public static class SimpleCallback extends MHOperationCallback<Object, Object> {
        /**
         * Drops the result and calls the no-argument onSuccess, which subclasses override.
         */
        @Override
        public void onSuccess(@Nullable Object result) {
            onSuccess();
        }

        /**
         * Drops the failure value and passes on only the code.
         */
        @Override
        public void onFailure(int errCode, @Nullable Object failedResult) {
            onFailure(errCode);
        }

        protected void onSuccess() {
        }

        protected void onFailure(int errCode) {
        }
    }

    /**
     * Both success and failure carry a JsonObject.
     */
    public static abstract class JsonCallback extends MHOperationCallback<JsonObject, JsonObject> {
    }

    public static abstract class StringCallback extends MHOperationCallback<String, String> {
    }

    /**
     * A failure carries a message to show; a success carries nothing that callers read.
     */
    public static abstract class ErrorMessageCallback extends MHOperationCallback<Object, String> {
        /**
         * The result is ignored; a subclass overrides onSuccess() and onFailure(int, String).
         */
        @Override
        public void onSuccess(@Nullable Object result) {
            onSuccess();
        }

        protected void onSuccess() {
        }
    }

    public static abstract class ResultWithMessageCallback extends MHOperationCallback<Types.ResultWithMessage, String> {
    }

    /**
     * Also reports progress, in percent, before the result.
     */
    public static abstract class MHProgressCallback<S, F> extends MHOperationCallback<S, F> {
        /**
         * Does nothing by default; a caller overrides it to follow progress, e.g. 50 at halfway.
         */
        public void onProgress(int progress) {
        }
    }
}
