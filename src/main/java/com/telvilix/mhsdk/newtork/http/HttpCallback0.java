package com.telvilix.mhsdk.newtork.http;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

/**
 * A callback for requests whose answer carries nothing that is read.
 */
public class HttpCallback0 extends HttpCallback1<Types.Ignored> {

    public HttpCallback0() {
    }

    public HttpCallback0(@Nullable MHOperationCallback<?, ?> callback) {
        super(callback);
    }

    /**
     * Final: the payload is always dropped, so subclasses override onSuccess() instead.
     */
    @Override
    public final void onSuccess(@Nullable Types.Ignored payload) {
        onSuccess();
    }

    /**
     * The wrapped callback is told success with no result.
     */
    protected void onSuccess() {
        if (wrappedCallback != null) {
            wrappedCallback.onSuccess(null);
        }
    }
}
