/*
 * Builds the feedback, picture and log upload, and device-configuration requests, and hands each
 * one to MHRequestExecutor. Picture and log uploads run in two stages: the primary request, then a
 * sync upload that starts only when the primary response gives a sync URL. Sync requests carry a
 * token from buildAuthorization, built from a site id and a user id. The configuration requests
 * read the logged-in user, device and client version details at the moment of the call.
 */
package com.telvilix.mhsdk.boss;

import android.os.Build;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHRuntimeInfo;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public class BossRequestUtil
{
    static void addFeedback(String telNo,
                            String appKey,
                            String feedbackType,
                            String appver, String osver,
                            String desc,
                            String operinfo,
                            String netinfo,
                            String devicetype,
                            String deviceid,
                            final HttpCallback1<RequestFeedbackAdd.SuccessRsp> callback)
    {
        // The constructor takes desc before appver and osver, unlike this method's own parameter
        // order, so the reordering here must be kept when either signature changes.
        RequestFeedbackAdd requestFeedbackAdd = new RequestFeedbackAdd(telNo,appKey,feedbackType,desc,appver, osver, operinfo, netinfo, devicetype, deviceid,
            callback);

        MHRequestExecutor.execute(requestFeedbackAdd);
    }

    /**
     * The token has the form siteId-uid-hash, where the hash is md5Hex of siteId, uid and a fixed
     * salt joined with no separators. For siteId "12" and uid "34" it is "12-34-" followed by
     * md5Hex of "1234" plus the salt. Only a notice is logged, never the token itself.
     */
    private static String buildAuthorization(String siteId, String uid)
    {
        String authorization = siteId + "-" + uid + "-" + SundryUtil.md5Hex(siteId + uid + "AUTH_SALT_PLACEHOLDER");
        String authorizationStr = authorization;
        MxLog.info("authorizationStr built");
        return authorizationStr;
    }

    /**
     * Sends feedback to the per-site sync domain given by the caller, with a token from
     * buildAuthorization. The uid is mixed into that token, so a different uid yields a different
     * token.
     */
    static void addFeedbackSync(String siteSyncUrlDomain,
                                String siteId,
                                String uid,
                                String telNo,
                                String appKey,
                                String feedbackType,
                                String appVersion, String osVersion,
                                String description,
                                String operationInfo,
                                String netInfo,
                                String deviceType,
                                String deviceId,
                                final HttpCallback1<RequestFeedbackSyncAdd.SuccessRsp> callback)
    {
        String authorizationStr = buildAuthorization(siteId, uid);

        RequestFeedbackSyncAdd requestFeedbackSyncAdd = new RequestFeedbackSyncAdd(
            siteSyncUrlDomain,
            authorizationStr,
            telNo, appKey, feedbackType, description, appVersion, osVersion,
            operationInfo,
            netInfo, deviceType, deviceId,
            callback);

        MHRequestExecutor.execute(requestFeedbackSyncAdd);
    }

    static void uploadFeedbackPicture(final String uid,
                                      String feedbackId,
                                      final String syncFeedbackId,
                                      final String filePath,
                                      final HttpCallback0 callback)
    {
        // The file name is the part between the last slash and the last ".jpg", so
        // "/sdcard/fb/shot.jpg" gives "shot". The path must contain ".jpg" after its last slash,
        // or substring throws before any request is sent.
        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".jpg"));

        // Adapts the typed response to the caller's HttpCallback0: a failure passes only the code,
        // and a success passes no payload.
        HttpCallback1<RequestFeedbackUploadPicture.SuccessRsp> apiCallback = new HttpCallback1<RequestFeedbackUploadPicture.SuccessRsp>()
        {
            @Override
            protected void onFailure(int code)
            {
                super.onFailure(code);
                callback.onError(code, null);
            }

            @Override
            protected void onSuccess(@Nullable RequestFeedbackUploadPicture.SuccessRsp payload)
            {
                super.onSuccess(payload);

                // The caller learns of success as soon as the primary upload succeeds. The sync
                // upload below starts afterwards with a null callback, so its outcome never
                // reaches the caller.
                callback.onSuccess((Types.Ignored) null);

                // The sync upload runs only when the caller gave a sync feedback id and the
                // response has a non-empty sync URL. The site id for the token comes from the same
                // response, not from the caller.
                if (!StringUtil.isEmpty(syncFeedbackId) && payload != null
                    && !StringUtil.isEmpty(payload.syncUrl))
                {
                    //同步上传图片
                    String syncUrl = payload.syncUrl;
                    String siteId = payload.siteId;
                    String authorization = buildAuthorization(siteId, uid);
                    RequestFeedbackSyncUploadPicture requestFeedbackSyncUploadPicture =
                        new RequestFeedbackSyncUploadPicture(syncUrl, syncFeedbackId, authorization, fileName, filePath, null);
                    MHRequestExecutor.execute(requestFeedbackSyncUploadPicture);
                }
            }
        };
        RequestFeedbackUploadPicture requestFeedbackUploadPicture = new RequestFeedbackUploadPicture(feedbackId, fileName, filePath, apiCallback);
        MHRequestExecutor.execute(requestFeedbackUploadPicture);
    }

    static void uploadFeedbackLog(final String uid,
                                  String feedbackId,
                                  final String syncFeedbackId,
                                  final String filePath,
                                  final HttpCallback0 callback)
    {
        // Same two-stage flow as the picture upload, except that the log request takes no file
        // name. The sync step here also reports nothing back.
        HttpCallback1<RequestFeedbackUploadLog.SuccessRsp> apiCallback = new HttpCallback1<RequestFeedbackUploadLog.SuccessRsp>()
        {
            @Override
            protected void onFailure(int code)
            {
                super.onFailure(code);
                callback.onError(code, null);
            }

            @Override
            protected void onSuccess(@Nullable RequestFeedbackUploadLog.SuccessRsp payload)
            {
                super.onSuccess(payload);

                callback.onSuccess((Types.Ignored) null);

                if (!StringUtil.isEmpty(syncFeedbackId) && payload != null
                    && !StringUtil.isEmpty(payload.syncUrl))
                {
                    //同步上传日志
                    String syncUrl = payload.syncUrl;
                    String siteId =  payload.siteId;
                    String authorization = buildAuthorization(siteId, uid);
                    RequestFeedbackSyncUploadLog requestFeedbackSyncUploadLog =
                        new RequestFeedbackSyncUploadLog(syncUrl, syncFeedbackId, authorization, filePath, null);
                    MHRequestExecutor.execute(requestFeedbackSyncUploadLog);
                }
            }
        };

        RequestFeedbackUploadLog requestFeedbackUploadLog = new RequestFeedbackUploadLog(feedbackId, filePath, apiCallback);

        MHRequestExecutor.execute(requestFeedbackUploadLog);
    }


    /**
     * Collects device details at call time and requests the device-management config. The JSON
     * result goes straight to the caller's callback.
     */
    public static void requestDmConfig( final HttpCallback1<JsonObject> callback)
    {
        final String telNo;
        final String softid = MHRuntimeInfo.getSoftId();
        final String devicetype;
        String osver;
        final String devicebrand;
        final String deviceid;
        final String clientver;
        final String btelNo;


        telNo = MHSDKPreference.getInstance().loginUser.get();
        if(MHConstants.isTv()) {
            devicetype = "STB";
        } else {
            devicetype = "ANDROID";
        }

        osver = Build.DISPLAY;
        osver = StringUtil.nullToEmpty(osver);

        devicebrand = Build.MODEL;
        // The value sent as the device id is the model string from Build.MODEL, with null turned
        // into an empty string.
        deviceid = StringUtil.nullToEmpty(devicebrand);
        btelNo = MHAppRuntimeInfo.getDeviceName();

        LinphoneCore lc = LinphoneManager.getLc();
        // The client version comes from the Linphone core. While no core exists it is sent as an
        // empty string, so the request still goes out.
        if(null == lc)
        {
            clientver = "";
        }
        else
        {
            clientver = StringUtil.nullToEmpty(lc.getVersion());
        }

        MHRequestExecutor.execute(
                new RequestDmConfig(telNo
                        , softid
                        , devicetype
                        ,  osver
                        ,  deviceid
                        ,  clientver
                        ,  btelNo
                        ,  callback));
    }

    /**
     * Sends only the logged-in user, with null as the second request argument. No device details
     * are collected.
     */
    public static void requestDmConfigV2(final HttpCallback1<JsonObject> callback)
    {
        String telNo = MHSDKPreference.getInstance().loginUser.get();
        MHRequestExecutor.execute(
               new RequestDmConfigV2(telNo
                                 ,null
                                 ,callback));
    }

}
