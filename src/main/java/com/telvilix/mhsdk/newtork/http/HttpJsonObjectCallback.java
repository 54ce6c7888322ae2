package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.MHOperationCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A callback that takes both answers as JSON objects. A wrapped operation callback is told the
 * end with the answer's JSON: onSuccess(json), or onFailure(code, json).
 */
public class HttpJsonObjectCallback extends CallbackX<JsonObject, JsonObject> {
    @Nullable
    private final MHOperationCallback<?, ?> wrappedCallback;
    /**
     * Whether a successful answer without a JSON body counts as success.
     */
    private final boolean nullable;

    /**
     * @param nullable whether a successful answer without a JSON body is a success (onSuccess(null))
     *                 rather than a failure with code -3
     */
    public HttpJsonObjectCallback(boolean nullable) {
        this(null, nullable);
    }

    public HttpJsonObjectCallback(@Nullable MHOperationCallback<?, ?> callback, boolean nullable) {
        this.wrappedCallback = callback;
        this.nullable = nullable;
    }

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        // A parsed answer without a body fails here with -3 unless nullable; every other answer
        // goes on to the base class.
        if (parseResult.success && parseResult.body == null && !nullable) {
            onFailure(-3, null);
            return;
        }
        super.onResponse(request, call, response, parseResult);
    }

    /**
     * The wrapped callback gets the answer's JSON (a JSON or simple callback).
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(@Nullable JsonObject object) {
        // The unchecked cast lets the JSON reach a callback of any type parameters; its success
        // type must accept a JsonObject.
        if (wrappedCallback != null) {
            ((MHOperationCallback<Object, Object>) wrappedCallback).onSuccess(object);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onFailure(int status, @Nullable JsonObject object) {
        // The same cast: the failure JSON may be null when the answer had none.
        if (wrappedCallback != null) {
            ((MHOperationCallback<Object, Object>) wrappedCallback).onFailure(status, object);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // No answer came: the exception's code, and no JSON.
        onFailure(MHOperationCallback.getErrorCode(e), null);
    }
}
