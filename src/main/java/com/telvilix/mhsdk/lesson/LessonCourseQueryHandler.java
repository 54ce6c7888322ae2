package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Last step of the schedule chain: reads the user's courses of the week and finishes the chain.
 */
class LessonCourseQueryHandler extends LessonHandler {

    private final int week;

    LessonCourseQueryHandler(int week, MHChainOfResponsibilityHandler<LessonContext> nextHandler) {
        super(nextHandler);
        this.week = week;
    }

    @Override
    protected void handle() {
        // This needs the uuid and dn from the org step and schoolInfo from the school step, so
        // those steps must run first.
        MHRequestExecutor.execute(new RequestLessonCourseQuery(context.uuid, context.dn, context.schoolInfo, week, this));
    }

    @Override
    public void onResponse(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(requestAPI, call, response, parseResult);
        JsonObject data = LessonAnswers.dataOf(parseResult);
        // A failed answer or unmappable data leaves lessonCourseInfo null.
        context.lessonCourseInfo = data == null ? null : GsonUtil.fromJsonElement(data, LessonCourseInfo4.class);
        if (context.lessonCourseInfo == null) {
            finish();
        } else {
            // As the last step it ends the chain through onFinish instead of proceeding.
            context.onFinish();
        }
    }
}
