/*
 * First step of the lesson request chain: sends a RequestLessonOrg with the self contact's phone
 * number and id, acting as that request's callback. A JSON answer fills uuid and dn in the shared
 * context. A non-empty dn continues the chain with proceed(). An empty one ends it through
 * finish() and posts the server's msg on the default EventBus as a MessageEventLessonErrorNotify.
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

public class LessonOrgHandler extends LessonHandler {

    LessonOrgHandler(MHChainOfResponsibilityHandler<LessonContext> lessonRequestHandler) {
        super(lessonRequestHandler);
    }

    @Override
    protected void handle() {
        MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();
        // With no current contact or uid, no request is sent and the chain finishes at once.
        if (contact != null && contact.getId() > 0) {
            String userPhone = contact.getPhoneNumber();
            String uid = String.valueOf(contact.getId());
            // Passing this makes the response or failure come back to this handler's onResponse or
            // onFailure.
            RequestLessonOrg request = new RequestLessonOrg(userPhone, uid,this);
            MHRequestExecutor.execute(request);
        } else {
            finish();
        }
    }

    @Override
    public void onResponse(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(requestAPI, call, response, parseResult);

        // A null body also fails this check and ends the chain.
        if (!(parseResult.body instanceof JsonObject)) {
            MxLog.warn("expect json");
            finish();
            return;
        }
        JsonObject resultJson = (JsonObject) parseResult.body;
        JsonObject jsonDetail = GsonUtil.getJsonObject(resultJson, "data");
        context.uuid = GsonUtil.getString(jsonDetail, "uuid");
        context.dn = GsonUtil.getString(jsonDetail, "dn");

        if (!TextUtils.isEmpty(context.dn)) {
            proceed();
        } else {
            // The context's onError runs before the event is posted.
            finish();
            String msg = GsonUtil.getString(resultJson, "msg");
            MessageEventLessonErrorNotify event = new MessageEventLessonErrorNotify(msg);
            EventBus.getDefault().post(event);
        }
    }
}
