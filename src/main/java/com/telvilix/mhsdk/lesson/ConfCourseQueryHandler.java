package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHChainOfResponsibilityHandler;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Last step of the conference-lesson chain: reads the week's conference lessons, indexes them by
 * slot and finishes the chain.
 */
class ConfCourseQueryHandler extends ConfLessonHandler {

    ConfCourseQueryHandler(MHChainOfResponsibilityHandler<ConfLessonContext> nextHandler) {
        super(nextHandler);
    }

    @Override
    protected void handle() {
        MHRequestExecutor.execute(new RequestConfLessonCourseQuery(context.uuid, context.dn, this));
    }

    @Override
    public void onResponse(IRequestAPI requestAPI, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        super.onResponse(requestAPI, call, response, parseResult);
        // No data, or an answer Gson cannot map, ends the chain through finish, and courseInfo
        // stays unset.
        JsonObject data = LessonAnswers.dataOf(parseResult);
        ConfLessonCourseInfo courseInfo = data == null ? null : GsonUtil.fromJsonElement(data, ConfLessonCourseInfo.class);
        if (courseInfo == null) {
            finish();
            return;
        }
        // Indexed before onFinish, so anything that reads coursesBySlot on finish sees this week.
        courseInfo.indexBySlot();
        context.courseInfo = courseInfo;
        context.onFinish();
    }
}
