/*
 * A lazily created singleton that runs the lesson request chains and starts lessons. loadSchedule
 * and loadConfLessons each build a chain of request handlers and give the outermost one a context.
 * That context's onFinish or onError becomes the caller's success or failure. startLesson runs a
 * fixed sequence of server calls (course group, then group details, then course config) and hands
 * the assembled LessonCourseConfig to the caller's callback. The only state kept between calls is
 * the courseInfo field, written by loadSchedule.
 */
package com.telvilix.mhsdk.lesson;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupService;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetPrimaryScheduleService {

    /**
     * Written with the context's lessonCourseInfo each time a loadSchedule chain reaches onFinish,
     * even when that value is null, so it reflects the latest finished load.
     */
    private LessonCourseInfo4 courseInfo;
    /**
     * Holder class: the JVM initializes it, and so creates the instance, on the first
     * getInstance() call, and class initialization ensures only one instance is created across
     * threads.
     */
    private static class SingletonInstance {
        private static final GetPrimaryScheduleService instance = new GetPrimaryScheduleService();
    }
    public static GetPrimaryScheduleService getInstance(){
        return SingletonInstance.instance;
    }

    /**
     * The chain is built from its tail, each handler constructed around the next, so the org
     * handler receives the context first and the course query for the given week is innermost. Any
     * step calling finish() lands in onError below.
     */
    public void loadSchedule(int week, LessonCallBack callBack){
        LessonHandler reqTimeTableHandler = new LessonTimeTableHandler(new LessonCourseQueryHandler(week, null));
        LessonHandler reqSchoolHandler = new LessonSchoolHandler(reqTimeTableHandler);
        LessonHandler reqOrgHandler = new LessonOrgHandler(reqSchoolHandler);
        reqOrgHandler.handle(new LessonContext(){
            @Override
            public void onFinish() {
                courseInfo = lessonCourseInfo;
                // Success needs both the timetable and the course info; a chain that finishes with
                // either missing is reported with the same fixed message as an error.
                if (timeTable != null && courseInfo != null) {
                    if (callBack != null) {
                        callBack.onSuccess(timeTable, courseInfo, uuid, schoolInfo);
                    }
                } else {
                    callBack.onFailure("数据返回异常");
                }
            }

            @Override
            public void onError() {
                if (callBack != null) {
                    callBack.onFailure("数据返回异常");
                }
            }
        });
    }

    /**
     * Wraps the id list in a RequestLessonCourseConfig and hands it to the executor; the parsed
     * answer or failure goes to callbackX.
     */
    public void requestCourseConfig(List courseIdList, CallbackX<RequestLessonCourseConfig.SuccessRsp, ?> callbackX){
        MHRequestExecutor.execute(new RequestLessonCourseConfig(courseIdList, callbackX));
    }

    /**
     * Same pattern as loadSchedule with a shorter chain (org, timetable, course query) and no week
     * or school step; success passes uuid but no school info.
     */
    public void loadConfLessons(ConfLessonCallBack callBack){
        ConfLessonHandler reqTimeTableHandler = new ConfTimeTableHandler(new ConfCourseQueryHandler(null));
        ConfLessonHandler reqOrgHandler = new ConfLessonOrgHandler(reqTimeTableHandler);
        reqOrgHandler.handle(new ConfLessonContext(){

            @Override
            public void onFinish() {
                if (timeTable != null && courseInfo != null) {
                    if (callBack != null) {
                        callBack.onSuccess(timeTable, courseInfo, uuid);
                    }
                } else {
                    callBack.onFailure("数据返回异常");
                }
            }

            @Override
            public void onError() {
                if (callBack != null) {
                    callBack.onFailure("数据返回异常");
                }
            }
        });
    }

    /**
     * Starts a lesson in three asynchronous steps: fetch the course's group record, resolve that
     * group through the group service, then fetch the course config in fetchCourseConfig. Errors
     * go to errorCallback with a code and message; the assembled config, or null, goes to
     * callback. lessonBean is updated in place with the group id and lesson id.
     */
    public void startLesson(final String courseTitle, final LessonBean lessonBean, final MHOperationCallback.ErrorMessageCallback errorCallback,
                             final SundryUtil.IGenericCallback1<LessonCourseConfig> callback){

        ContactRequestUtil.fetchCourseGroup(lessonBean.getCourseId(), new HttpJsonObjectCallback(true) {

            @Override
            protected void onSuccess(@Nullable JsonObject resultJson) {
                super.onSuccess(resultJson);
                int ret = GsonUtil.getInt(resultJson, "ret", 0);
                String msg = GsonUtil.getString(resultJson, "msg");
                if (ret == 0) {
                    JsonObject dataJson = GsonUtil.getJsonObject(resultJson, "data");
                    String groupID = GsonUtil.getString(dataJson, "group_id");
                    final String id = GsonUtil.getString(dataJson, "id");
                    lessonBean.setGroupId(groupID);

                    // An empty group_id ends the flow here without calling errorCallback or
                    // callback.
                    if (StringUtil.isEmpty(lessonBean.getGroupId())) {
                        return;
                    }
                    MHCore.getInstance().getGroupService().fetchGroup(lessonBean.getGroupId(), new MHIGroupService.AsyncGetCallback() {
                        @Override
                        public void onSuccess(@Nullable MHIGroup group) {
                            MxLog.debug("lessionListActivity", "bean.getGroupId()===" + lessonBean.getGroupId() + " group=" + group);
                            // A successful lookup can still yield no group; that is reported as -1
                            // rather than passed on, because fetchCourseConfig requires a non-null
                            // group.
                            if (group == null) {
                                errorCallback.onFailure(-1, "获取会议详情失败");
                                return;
                            }
                            // The lesson id from the course group answer is applied only once the
                            // group is known, so a failed lookup leaves the bean's previous lesson
                            // id in place.
                            lessonBean.setLessonId(id);
                            fetchCourseConfig(lessonBean, group, callback);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            errorCallback.onFailure(-1, "发起课堂失败,请重试");
                        }
                    });
                } else {
                    // 10002 gets a message naming the course title; other codes use the server's
                    // msg when it is non-empty and a fixed fallback otherwise, always with ret as
                    // the code.
                    if(ret == 10002){
                        errorCallback.onFailure(10002, "当前"+ courseTitle +"可能已被删除，请点击刷新课表");
                    } else if (!StringUtil.isEmpty(msg)) {
                        errorCallback.onFailure(ret,msg);
                    }else {
                        errorCallback.onFailure(ret,"配置错误");
                    }
                }
            }

            @Override
            protected void onFailure(int httpCode, @Nullable JsonObject errorJson) {
                super.onFailure(httpCode, errorJson);
                // Only HTTP code 10008 is reported through errorCallback; any other failure calls
                // nothing here beyond the superclass handler.
                if(httpCode == 10008){
                    errorCallback.onFailure(-1, "主教室尚未设置前位机");
                }
            }
        });
    }
    /**
     * Requests the config for this one course and maps its raw values onto a new
     * LessonCourseConfig already holding the bean and group. The callback gets that config, or
     * null when the answer is missing, ret is non-zero, the list is empty, its first entry is
     * null, or the request fails.
     */
    private void fetchCourseConfig(@NonNull final LessonBean lessonBean, @NonNull MHIGroup group, final SundryUtil.IGenericCallback1<LessonCourseConfig> callback) {

        int courseId = SundryUtil.parseIntOrDefault(lessonBean.getCourseId(), 0);
        List<Integer> courseIdList = new ArrayList<>();
        courseIdList.add(courseId);

        final LessonCourseConfig courseConfig = new LessonCourseConfig(lessonBean);
        courseConfig.setGroup(group);

        GetPrimaryScheduleService.getInstance().requestCourseConfig(courseIdList, new CallbackX<RequestLessonCourseConfig.SuccessRsp, Object>(){

            @Override
            protected void onSuccess(RequestLessonCourseConfig.SuccessRsp successRsp) {
                super.onSuccess(successRsp);
                String speakStyle = "";
                if (successRsp != null ) {
                    if (successRsp.ret == 0 && successRsp.courseConfigList != null && successRsp.courseConfigList.size() > 0) {

                        RequestLessonCourseConfig.SuccessRsp.CourseConfig config = successRsp.courseConfigList.get(0);
                        if (config != null) {
                            courseConfig.setShared(config.shared);
                            // Maps the speak style: "control" becomes "CHAIRCONTROL", "free"
                            // becomes "FREE", and any other value, or none, leaves the empty
                            // string, which is still set on the config.
                            if (config.configs != null && config.configs.speakStyle != null) {
                                if (StringUtil.isEqual("control", config.configs.speakStyle.value)) {
                                    speakStyle = "CHAIRCONTROL";
                                } else if (StringUtil.isEqual("free", config.configs.speakStyle.value)){
                                    speakStyle = "FREE";
                                }
                            }
                            courseConfig.setSpeakStyle(speakStyle);
                            // With no configs block only shared and speakStyle are set,
                            // coverParams stays null, and the config is still delivered below.
                            if (config.configs != null) {
                                String recordStyle;
                                // recordStyle is set only when present; otherwise the field stays
                                // null and isRecordAuto returns true, because only "manual" counts
                                // as manual.
                                if (config.configs.recordStyle != null) {
                                    recordStyle = config.configs.recordStyle.value;
                                    courseConfig.setRecordStyle(recordStyle);
                                }
                                String liveStyle = "";
                                // Unlike the others, this also requires a non-null value, so an
                                // entry whose value is null leaves liveStyle null and isLiveAuto
                                // true.
                                if (config.configs.liveStyle != null && config.configs.liveStyle.value != null){
                                    liveStyle = config.configs.liveStyle.value;
                                    courseConfig.setLiveStyle(liveStyle);
                                }
                                String recordStoreLoc;
                                if (config.configs.recordStoreLoc != null) {
                                    recordStoreLoc = config.configs.recordStoreLoc.value;
                                    courseConfig.setRecordStoreLoc(recordStoreLoc);
                                }
                                String classStyle;
                                if (config.configs.classStyle != null) {
                                    classStyle = config.configs.classStyle.value;
                                    courseConfig.setClassStyle(classStyle);
                                }
                                String recordQuality = "";
                                String recordResolution;
                                // Resolution codes become heights: "HD" gives "720", "FHD" gives
                                // "1080", and any other code gives an empty string; without the
                                // entry the field stays null.
                                if (config.configs.recordResolutionStyle != null) {
                                    recordResolution = config.configs.recordResolutionStyle.value;

                                    if (StringUtil.isEqual(recordResolution, "HD")) {
                                        recordQuality = "720";
                                    } else if (StringUtil.isEqual(recordResolution, "FHD")) {
                                        recordQuality = "1080";
                                    }

                                    courseConfig.setRecordResolution(recordQuality);
                                }
                                String guideStyle = "";
                                // The guide mode becomes a conference scene value: "manual" gives
                                // GUIDE, "auto" gives AUTO_GUIDE, and anything else the empty
                                // string.
                                if (config.configs.guideStyle != null) {
                                    String guideMode = config.configs.guideStyle.value;

                                    if (StringUtil.isEqual(guideMode, "manual")) {
                                        guideStyle = IMHConference.ConfScenes.GUIDE.getValue();
                                    } else if(StringUtil.isEqual(guideMode, "auto")) {
                                        guideStyle = IMHConference.ConfScenes.AUTO_GUIDE.getValue();
                                    }
                                    courseConfig.setGuideStyle(guideStyle);
                                }

                                Map<String, Object> paramsMap = new HashMap<>();
                                // The cover parameter is an absolute URL with the cover value
                                // appended as is after the port, so a value without a leading
                                // slash would run into the port digits; the config keeps only the
                                // raw value.
                                if (config.configs.cover != null){
                                    paramsMap.put("cover", "http://" + MHServerHosts.getCurrentHosts().getMainHost()
                                            + ":" + MHServerHosts.getCurrentHosts().getHttpPort() + config.configs.cover.value);
                                    courseConfig.setCover(config.configs.cover.value);
                                }
                                // Cover text is blanked only when textToCover is present and its
                                // value is not exactly "true"; when the entry is absent, the
                                // lesson's own fields are used.
                                if (config.configs.textToCover != null && !StringUtil.isEqual("true", config.configs.textToCover.value)) {
                                    paramsMap.put("content", "");
                                    paramsMap.put("school", "");
                                    paramsMap.put("grade", "");
                                    paramsMap.put("teacher", "");
                                    paramsMap.put("subject", "");
                                } else {
                                    com.telvilix.mhsdk.util.MxLog.info("allow add content to cover");
                                    paramsMap.put("content", lessonBean.getContent());
                                    paramsMap.put("school", lessonBean.getSchool());
                                    paramsMap.put("grade", lessonBean.getGrade());
                                    paramsMap.put("teacher", lessonBean.getTeacher());
                                    paramsMap.put("subject", lessonBean.getSubject());
                                }
                                // org.json's put removes the key for a null value, so null bean
                                // fields are left out of the JSON text; on an exception the
                                // entries put so far are kept.
                                JSONObject paramsJSON = new JSONObject();
                                try {
                                    for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                                        paramsJSON.put(entry.getKey(), entry.getValue());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                courseConfig.setCoverParams(paramsJSON.toString());
                            }
                            callback.onResult(courseConfig);
                        } else {
                            callback.onResult(null);
                        }
                    } else {
                        callback.onResult(null);
                    }

                } else {
                    callback.onResult(null);
                }
            }

            @Override
            protected void onFailure(int httpCode, Object errorResponse) {
                super.onFailure(httpCode, errorResponse);
                callback.onResult(null);
            }
        });
    }
}
