package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Third step of the schedule chain: reads the school's time slots.
 */
class LessonTimeTableHandler extends LessonHandler {

    LessonTimeTableHandler(MHChainOfResponsibilityHandler<LessonContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        // Unlike the conference chain, the school found by the previous step narrows the
        // timetable.
        MHRequestExecutor.execute(new RequestLessonTimeTable(context.dn, context.schoolInfo, this));
    }

    @Override
    public void onResponse(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(requestAPI, call, response, parseResult);
        JsonObject data = LessonAnswers.dataOf(parseResult);
        // A failed answer or unmappable data leaves timeTable null, which ends the chain.
        context.timeTable = data == null ? null : GsonUtil.fromJsonElement(data, TimeTableInfo.class);
        if (context.timeTable == null) {
            finish();
        } else {
            proceed();
        }
    }
}
