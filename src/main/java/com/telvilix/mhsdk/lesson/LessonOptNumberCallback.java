/*
 * Second stage after fetchCourseConfig: checks the course config, fetches the course's operation
 * number by course id, stores it on the config and forwards the config to callback. Every failure
 * goes to errorCallback with a code and message instead, so both fields must be set before
 * onResult is called.
 */
package com.telvilix.mhsdk.lesson;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;

// Looks up the operation number for a course config before passing it on
class LessonOptNumberCallback implements SundryUtil.IGenericCallback1<LessonCourseConfig> {
    @Override
    public void onResult(LessonCourseConfig lessonCourseConfig) {
        // A null config is how fetchCourseConfig reports any failure, so it ends here with -1.
        if (lessonCourseConfig == null) {
            errorCallback.onFailure(-1, "lessonCourseConfig == null");
        } else {
            LessonBean lessonBeanNew = lessonCourseConfig.getBean();
            // Tests lessonBeanNew, which is what the next line uses.
            if (lessonBeanNew == null) {
                errorCallback.onFailure(-1, "lessonBeanNew == null");
                return;
            }
            ContactRequestUtil.fetchCourseOpNum(lessonBeanNew.getCourseId(), new HttpJsonObjectCallback(true){

                @Override
                protected void onSuccess(@Nullable JsonObject resultJson) {
                    super.onSuccess(resultJson);
                    JsonObject jsonDetail = GsonUtil.getJsonObject(resultJson, "data");
                    int ret = GsonUtil.getInt(resultJson, "ret",0);
                    // opt_number is read before ret is checked but only stored when ret is 0;
                    // 10004 gets its own message and any other code a generic one.
                    String opt_number = GsonUtil.getString(jsonDetail, "opt_number");
                    if (ret == 0) {
                        lessonCourseConfig.setOptNumber(opt_number);
                        callback.onResult(lessonCourseConfig);
                    } else if (ret == 10004){
                        errorCallback.onFailure(ret, "非当天课程，无法发起业务");
                    } else {
                        errorCallback.onFailure(ret, "查询业务号失败");
                    }
                }

                @Override
                protected void onFailure(int httpCode, @Nullable JsonObject errorJson) {
                    // The HTTP code is passed as the error code, before the superclass handler
                    // runs.
                    errorCallback.onFailure(httpCode, "查询业务号失败，请稍候重试");
                    super.onFailure(httpCode, errorJson);
                }
            });
        }

    }
    LessonBean lessonBean;
    MHOperationCallback.ErrorMessageCallback errorCallback;
    /**
     * Raw type, so the config is passed on without a type check.
     */
    SundryUtil.IGenericCallback1 callback;
}
