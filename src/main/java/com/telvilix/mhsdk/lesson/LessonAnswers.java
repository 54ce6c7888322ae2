package com.telvilix.mhsdk.lesson;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

/**
 * Reads the chain handlers' answers: {"ret": 0, "msg": "...", "data": {...}}.
 */
class LessonAnswers {

    private LessonAnswers() {
    }

    /**
     * The answer's data when the request succeeded with ret 0, else null.
     */
    static JsonObject dataOf(IRequestAPI.ParseResult parseResult) {
        // An unsuccessful request and a non-object body are treated alike: both are logged with
        // the code and yield null.
        if (!parseResult.success || !(parseResult.body instanceof JsonObject)) {
            MxLog.warn("lesson request failed:", parseResult.code);
            return null;
        }
        JsonObject result = (JsonObject) parseResult.body;
        // A missing ret counts as 0, so an answer without ret is taken as a success.
        int ret = GsonUtil.getInt(result, "ret", 0);
        if (ret != 0) {
            MxLog.warn("lesson request ret:", ret, GsonUtil.getString(result, "msg"));
            return null;
        }
        return GsonUtil.getJsonObject(result, "data");
    }
}
