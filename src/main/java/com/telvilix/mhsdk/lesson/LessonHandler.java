/*
 * Base for each step of the schedule request chain, the same as ConfLessonHandler but over a
 * LessonContext: an asynchronous HTTP callback with no sync wait timeout. Its onResponse records
 * the HTTP status code, and its onFailure stores the mapped error code and reports the error
 * through finish().
 */
package com.telvilix.mhsdk.lesson;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MHOperationCallback;

import okhttp3.Call;
import okhttp3.Response;

abstract class LessonHandler extends MHChainOfResponsibilityHandler<LessonContext> implements ICallback {


    LessonHandler(MHChainOfResponsibilityHandler<LessonContext> lastHandler) {
        super(lastHandler);
    }

    @Override
    public boolean isSync() {
        return false;
    }
    @Override
    public long getSyncWaitTimeout() {
        return 0;
    }

    @Override
    public void onResponse(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        // LessonOrgHandler calls this first, so the status code is in the context before the body
        // is checked.
        context.errorCode = response.code();
    }

    @Override
    public void onFailure(Exception e) {
        context.errorCode = MHOperationCallback.getErrorCode(e);
        finish();
    }

    // Ends the chain by reporting an error to the context
    void finish(){
        if (context != null) {
            context.onError();
        }
    }
}
