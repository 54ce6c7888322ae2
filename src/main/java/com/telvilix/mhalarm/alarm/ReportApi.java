/*
 * Builds a synchronous JSON POST that reports one alarm or event, and chooses the request name and
 * URL path by whether the wrapped object is a BaseAlarm. The constructor copies the report fields
 * once, from the object and from device and contact info. Gson later turns those annotated fields
 * into a tree, and makeThisAsJson merges that tree into the body that getBody sends. The HTTP
 * callback passes the result to the object's own operation callback and then adjusts
 * AlarmExcutor's retry wait; on failure it also caches the object.
 */
package com.telvilix.mhalarm.alarm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.AlarmExcutor;
import com.telvilix.mhalarm.utils.AlarmCacheHelper;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

public class ReportApi extends RequestByJson {
    public ReportApi(@NonNull BaseAlarmOrEvent alarmOrEvent) {
        super(null);
        this.alarmOrEvent = alarmOrEvent;
        // Alarms fill alarmID and type. Any other object is treated as an event: it fills eventID,
        // and type keeps its null initializer because only this branch assigns it.
        if(alarmOrEvent instanceof BaseAlarm){
            BaseAlarm baseAlarm = (BaseAlarm)alarmOrEvent;
            this.alarmId = String.valueOf(alarmOrEvent.getId());
            this.eventId = null;
            this.type = baseAlarm.getGenerateOrRestore();
        }
        else{
            this.alarmId = null;
            this.eventId = String.valueOf(alarmOrEvent.getId());
        }
        // general is null, not an empty list, when the object has no general bean; otherwise it is
        // a one-element list holding that bean.
        if(alarmOrEvent.getGeneralBean() == null) {
            this.general = null;
        }
        else{
            this.general = Collections.singletonList(alarmOrEvent.getGeneralBean());
        }
        // keys always starts with exactly one entry, the object's key bean.
        keys = new ArrayList<>();
        keys.add(alarmOrEvent.getKeyBean());
        deviceID =  MHAppRuntimeInfo.getTvSerial();

        // dn stays null when the contact service has no self contact.
        MHIContact selfContact  =   MHCore.getInstance().getContactService().getSelfContact();
        if(selfContact != null){
            dn = selfContact.getDn();
        }
        // On builds where MHConstants.isTv() is true the type is STB, otherwise ANDROID; osVersion
        // is turned into a string by concatenation.
        deviceType  =   MHConstants.isTv() ? "STB" : "ANDROID";
        osVersion   =   ResourceHelper.getInstance().getOsVersion()+"";
        version     =   ResourceHelper.getInstance().getAppVersion();

    }

    /**
     * Being transient keeps Gson's default serialization from writing the source object into the
     * JSON. It is still read when choosing the name and path, and by the callback.
     */
    private final transient BaseAlarmOrEvent alarmOrEvent;
    @Override
    public String getName() {
        if(alarmOrEvent instanceof BaseAlarm){
            return "dm.alarm";
        }
        else{
            return "dm.event";
        }
    }

    @Override
    public String getUrlPath() {
        if(alarmOrEvent instanceof BaseAlarm){
            return "/dm/alarm";
        }
        else{
            return "/dm/event";
        }
    }

    @Override
    public RequestBody getBody() {
        JsonObject body = new JsonObject();
        // When makeParams reports false the request is sent with a null body.
        if(makeParams(body)) {
            return RequestBody.create(MEDIA_TYPE_JSON, body.toString());
        }
        else return null;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public ICallback getCallback() {
        return httpCallback;
    }

    /**
     * Serializes this request's own annotated fields to a JSON tree and hands both objects to
     * GsonUtil.replaceJsonObject, so the report fields end up in the object that getBody turns
     * into the body.
     */
    @Override
    protected void makeThisAsJson(JsonObject mergedToThis) {
        // 此处直接合并alarm的数据
        GsonUtil.replaceJsonObject(mergedToThis,(JsonObject)GSON.toJsonTree(this));
    }

    @Override
    public boolean isSync() {
        return true;
    }

    /**
     * No checks are made, so a report passes even with a null id, general or dn.
     */
    @Override
    protected boolean validate() {
        return true;
    }

    /**
     * 基本属性
     */
    @SerializedName("alarmID")
    final String alarmId;

    @SerializedName("eventID")
    final String eventId;

    @SerializedName("type")
    BaseAlarm.GenerateOrRestore type = null;

    @SerializedName("general")
    final List<JsonBean> general;

    @SerializedName("keys")
    final List<JsonBean> keys;

    /**
     * Taken from the same MHAppRuntimeInfo.getTvSerial() source that the alarm key beans use for
     * sn.
     */
    @SerializedName("deviceID")
    String deviceID ;

    @SerializedName("dn")
    String dn;

    @SerializedName("deviceType")
    String deviceType;

    @SerializedName("osVersion")
    String osVersion;

    @SerializedName("version")
    String version;

    /**
     * Both branches look up the object's operation callback when the response arrives, so a
     * callback set after this request was built still gets the result.
     */
    private ICallback httpCallback = new HttpJsonObjectCallback(true) {
        @Override
        public void onSuccess(JsonObject jsonObject) {
            final MHOperationCallback<JsonObject,JsonObject> callback = alarmOrEvent.getOperationCallback();
            if(callback != null){
                callback.onSuccess(jsonObject);
            }
            // The caller is told first; the retry wait is reset only after that.
            AlarmExcutor.getInstance().resetRetryWait();
        }

        @Override
        public void onFailure(int errorCode, @Nullable JsonObject jsonObject) {
            final MHOperationCallback<JsonObject,JsonObject> callback = alarmOrEvent.getOperationCallback();
            if(callback != null){
                callback.onFailure(errorCode,jsonObject);
            }
            // After the caller is told, the object is saved to AlarmCacheHelper's cache and the
            // retry wait is increased.
            AlarmCacheHelper.getInstance().save(alarmOrEvent);

            AlarmExcutor.getInstance().increaseRetryWait();
        }
    };
}
