package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

/**
 * A callback whose success carries a T and whose failure carries only a code: an HTTP status,
 * -3 for a body that did not parse, or MHOperationCallback's codes when no answer came (-1
 * network, -2 timeout). A wrapped operation callback is told the end: onSuccess(null), or
 * onFailure(code, null).
 */
public class HttpCallback1<T> extends CallbackX<T, Types.Ignored> {
    /**
     * Told when this callback ends; a subclass may clear it to tell it later itself.
     */
    @Nullable
    protected MHOperationCallback<?, ?> wrappedCallback;

    public HttpCallback1() {
    }

    public HttpCallback1(@Nullable MHOperationCallback<?, ?> callback) {
        this.wrappedCallback = callback;
    }

    /**
     * The payload is not passed on: the wrapped callback always gets null.
     */
    @Override
    protected void onSuccess(@Nullable T payload) {
        if (wrappedCallback != null) {
            wrappedCallback.onSuccess(null);
        }
    }

    /**
     * Final: the failure content is dropped, so subclasses override onFailure(int).
     */
    @Override
    protected final void onFailure(int httpStatus, Types.Ignored content) {
        onFailure(httpStatus);
    }

    protected void onFailure(int code) {
        if (wrappedCallback != null) {
            wrappedCallback.onFailure(code, null);
        }
    }

    /**
     * No answer came; the exception becomes a code, such as -1 for network or -2 for timeout.
     */
    @Override
    public void onFailure(Exception e) {
        onFailure(MHOperationCallback.getErrorCode(e));
    }
}
