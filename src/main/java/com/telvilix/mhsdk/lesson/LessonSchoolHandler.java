package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;
import com.telvilix.mhsdk.util.StringUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Second step of the schedule chain: finds the school (term) of the user's unit.
 */
class LessonSchoolHandler extends LessonHandler {

    LessonSchoolHandler(MHChainOfResponsibilityHandler<LessonContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        MHRequestExecutor.execute(new RequestLessonSchool(context.uuid, context.dn, this));
    }

    @Override
    public void onResponse(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(requestAPI, call, response, parseResult);
        JsonObject data = LessonAnswers.dataOf(parseResult);
        context.schoolInfo = GsonUtil.getString(data, "schoolId");
        // A missing or empty schoolId ends the chain, since the timetable and course requests send
        // it.
        if (StringUtil.isEmpty(context.schoolInfo)) {
            finish();
        } else {
            proceed();
        }
    }
}
