/*
 * Requests the signed-in user's uuid and dn with RequestLessonOrg, keyed by phone number and
 * contact id, and writes them into the shared ConfLessonContext before the chain goes on. handle()
 * sends the request with this handler as its callback, so onResponse runs when the answer arrives.
 * A missing contact, a non-JSON body or an empty dn ends the chain with finish() instead of
 * proceed().
 */
package com.telvilix.mhsdk.lesson;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.MxLog;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * First step of the conference-lesson chain: looks up the current user's uuid and dn, as
 * LessonOrgHandler does for the schedule chain.
 */
class ConfLessonOrgHandler extends ConfLessonHandler {

    ConfLessonOrgHandler(MHChainOfResponsibilityHandler<ConfLessonContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();
        // An id of 0 or below counts as no contact, so the chain ends without any request.
        if (contact != null && contact.getId() > 0) {
            MHRequestExecutor.execute(new RequestLessonOrg(contact.getPhoneNumber(), String.valueOf(contact.getId()), this));
        } else {
            finish();
        }
    }

    @Override
    public void onResponse(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(requestAPI, call, response, parseResult);
        // Any body that is not a JSON object, null included, ends the chain here.
        if (!(parseResult.body instanceof JsonObject)) {
            MxLog.warn("expect json");
            finish();
            return;
        }
        JsonObject resultJson = (JsonObject) parseResult.body;
        JsonObject jsonDetail = GsonUtil.getJsonObject(resultJson, "data");
        context.uuid = GsonUtil.getString(jsonDetail, "uuid");
        context.dn = GsonUtil.getString(jsonDetail, "dn");
        // Only dn decides: an answer with a uuid but an empty or missing dn still ends the chain.
        if (!TextUtils.isEmpty(context.dn)) {
            proceed();
        } else {
            finish();
            // The error notice goes out after finish() and carries the top-level msg of the
            // answer.
            EventBus.getDefault().post(new MessageEventLessonErrorNotify(GsonUtil.getString(resultJson, "msg")));
        }
    }
}
