package com.telvilix.mhsdk.newtork.http;

import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * A callback whose success carries an S and whose failure carries an F; a request that got no
 * answer fails with MHOperationCallback's code and no F.
 */
public class HttpCallbackX<S, F> extends CallbackX<S, F> {

    /**
     * No answer came, so there is no F to pass: the failure gets the exception's code and null.
     */
    @Override
    public void onFailure(Exception e) {
        onFailure(MHOperationCallback.getErrorCode(e), null);
    }
}
