/*
 * Offers the SDK's feedback, dimension-code, time-sync and permission requests through a singleton
 * that is created lazily. Each public method wraps the caller's MHOperationCallback in an HTTP
 * callback and delegates to BossRequestUtil or CommonRequestUtil. The wrapper forwards success
 * payloads and failure codes, and still calls the base handlers. Feedback uploads first look up
 * the user's own contact id and check the file. syncTime keeps a static retry counter that all
 * calls share, so that each failure chain schedules only one retry.
 */
package com.telvilix.mhsdk.boss;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.common.CommonRequestUtil;
import com.telvilix.mhsdk.common.RequestCurrentTime;
import com.telvilix.mhsdk.common.RequestDimensionDecode;
import com.telvilix.mhsdk.common.RequestDimensionGenerate;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.io.File;
import java.util.Calendar;

public class MHBossService
{
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class. JVM class
     * initialisation makes that happen once, even across threads.
     */
    private static class SingletonInstance
    {
        private static final MHBossService INSTANCE = new MHBossService();
    }

    public static MHBossService getInstance()
    {
        return SingletonInstance.INSTANCE;
    }

    private MHBossService()
    {
    }

    public void addFeedback(String telNo,
                            String appKey,
                            String feedbackType,
                            String appver, String osver,
                            String desc,
                            String operinfo,
                            String netinfo,
                            String devicetype,
                            String deviceid,
                            final MHOperationCallback<RequestFeedbackAdd.SuccessRsp, Types.Ignored> callback)
    {
        // A null callback is allowed. Here the caller is notified before the base success and
        // failure handlers run, while addFeedbackSync below runs the base handler first.
        BossRequestUtil.addFeedback(
                telNo, appKey, feedbackType, appver, osver, desc, operinfo, netinfo, devicetype, deviceid
                , new HttpCallback1<RequestFeedbackAdd.SuccessRsp>()
                {
                    @Override
                    protected void onSuccess(RequestFeedbackAdd.SuccessRsp payload)
                    {
                        if (callback != null)
                        {
                            callback.onSuccess(payload);
                        }

                        super.onSuccess(payload);
                    }

                    @Override
                    protected void onFailure(int code)
                    {
                        if (callback != null)
                        {
                            callback.onFailure(code, null);
                        }

                        super.onFailure(code);
                    }

                }
        );
    }

    public void addFeedbackSync(String siteSyncUrlDomain,
                                String siteId,
                                String telNo,
                                String appKey,
                                String feedbackType,
                                String appver, String osver,
                                String desc,
                                String operinfo,
                                String netinfo,
                                String devicetype,
                                String deviceid,
                                final MHOperationCallback<RequestFeedbackSyncAdd.SuccessRsp, Types.Ignored> callback)
    {

        // The user's own contact id becomes the uid for the sync token. With no own contact, no
        // request is sent and the callback is never called; only a log line records it.
        if (ContactUtil.getMyContact() != null)
        {
            String uuid = "" + ContactUtil.getMyContact().getId();
            BossRequestUtil.addFeedbackSync(siteSyncUrlDomain, siteId,uuid,
                    telNo, appKey, feedbackType, appver, osver, desc, operinfo,
                    netinfo, devicetype, deviceid
                    , new HttpCallback1<RequestFeedbackSyncAdd.SuccessRsp>()
                    {
                        @Override
                        protected void onSuccess(@Nullable RequestFeedbackSyncAdd.SuccessRsp payload)
                        {
                            super.onSuccess(payload);

                            if (callback != null)
                            {
                                callback.onSuccess(payload);
                            }
                        }

                        @Override
                        protected void onFailure(int code)
                        {
                            super.onFailure(code);

                            if (callback != null)
                            {
                                callback.onFailure(code, null);
                            }
                        }

                    }
            );
        }
        else
        {
            MxLog.info("feedback failure  because  uuid  is null ");
        }
    }

    public void uploadFeedbackPicture(String feedbackId,
                                      String syncFeedbackId,
                                      String filePath,
                                      final MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(feedbackId, filePath);
        // With no own contact the method returns without sending anything and without calling the
        // callback.
        if (ContactUtil.getMyContact() != null)
        {
            String uuid = "" + ContactUtil.getMyContact().getId();

            File mznzdBagFile = new File(filePath);
            // Missing files, and files over 4 * 1024 * 1024 = 4194304 bytes, are refused with
            // failure code -4 before any request. A file of exactly 4194304 bytes is still
            // accepted.
            if (!mznzdBagFile.exists() || mznzdBagFile.length() > 4 * 1024 * 1024)
            {
                MxLog.error("invalid file:", mznzdBagFile.length());
                if(callback != null ) {
                    callback.onFailure(-4, null);
                }
                return;
            }

            // HttpCallback0 wraps the caller's SimpleCallback so that the two-stage upload in
            // BossRequestUtil reports to it.
            BossRequestUtil.uploadFeedbackPicture(uuid, feedbackId, syncFeedbackId, filePath,
                    new HttpCallback0(callback));
        }
    }

    public void uploadFeedbackLog(String feedbackId,
                                  String syncFeedbackId,
                                  String filePath,
                                  final MHOperationCallback.SimpleCallback callback)
    {
        MxLog.info(feedbackId, filePath);
        if (ContactUtil.getMyContact() != null)
        {
            String uuid = "" + ContactUtil.getMyContact().getId();

            File mznzdBagFile = new File(filePath);
            // Logs get a larger limit of 32 * 1024 * 1024 = 33554432 bytes. A missing or larger
            // file gets -4, and no request is sent.
            if (!mznzdBagFile.exists() || mznzdBagFile.length() > 32 * 1024 * 1024)
            {
                MxLog.error("invalid file:", mznzdBagFile.length());
                if(callback != null ) {
                    callback.onFailure(-4, null);
                }
                return;
            }

            BossRequestUtil.uploadFeedbackLog(uuid, feedbackId, syncFeedbackId, filePath,
                    new HttpCallback0(callback));
        }
    }


    /**
     * 生成维度码
     */
    public void generateDimension(JsonObject content, @Nullable Integer version, @Nullable String size, final MHOperationCallback<String, Types.Ignored> callback)
    {
        // On success the caller receives only the qrId field of the response, not the whole
        // payload. Failures forward the code with a null payload.
        CommonRequestUtil.generateDimension(content, version, size, new HttpCallback1<RequestDimensionGenerate.SuccessRsp>()
        {
            @Override
            protected void onSuccess(RequestDimensionGenerate.SuccessRsp payload)
            {
                if (callback != null)
                {
                    callback.onSuccess(payload.qrId);
                }
                super.onSuccess(payload);
            }

            @Override
            protected void onFailure(int code)
            {
                if (callback != null)
                {
                    callback.onFailure(code, null);
                }

                super.onFailure(code);
            }
        });
    }

    /**
     * 解码维度码
     *
     * @param qrId 维度码id
     */
    public void decodeDimension(String qrId, final MHOperationCallback.JsonCallback callback)
    {
        // On success the caller receives the decoded content field of the response.
        CommonRequestUtil.decodeDimension(qrId, new HttpCallback1<RequestDimensionDecode.SuccessRsp>()
        {
            @Override
            protected void onSuccess(RequestDimensionDecode.SuccessRsp payload)
            {
                if (callback != null)
                {
                    callback.onSuccess(payload.content);
                }

                super.onSuccess(payload);
            }

            @Override
            protected void onFailure(int code)
            {
                if (callback != null)
                {
                    callback.onFailure(code, null);
                }

                super.onFailure(code);
            }
        });

    }

    /**
     * Passes every argument unchanged to uploadPhoneInfo and takes no callback, so the outcome
     * cannot be observed from here.
     */
    public void commonRequest(String userName, String areacode,String tenantcode, String telNo, String devicetype, boolean iscrypt,
                              String softid, String url, String slogid, String content, boolean escape, String stmid)
    {
        CommonRequestUtil.uploadPhoneInfo(userName, areacode, tenantcode, telNo, devicetype, iscrypt, softid, url, slogid, content, escape, stmid);
    }

    public void requestServerInfo(MHOperationCallback.SimpleCallback callback)
    {
        // The callback goes to the HttpCallback1 constructor, and the anonymous subclass overrides
        // nothing, so all result handling rests on that base class. The first argument is null.
        CommonRequestUtil.testInternet(null, new HttpCallback1<String>(callback)
        {
        });
    }

    /**
     * Counts handled failures of the time request across all syncTime calls and is never reset.
     * Each call compares it with the value it saw at the start to tell whether a retry has already
     * been counted.
     */
    private static int retryCount;


    public void syncTime()
    {
        // Deputy instances never set the clock.
        boolean deputy = MHAppRuntimeInfo.isDeputy();
        if (deputy)
        {
            MxLog.debug("skip for deputy");
            return;
        }


        // Takes a snapshot of the shared counter and a monotonic start time. elapsedRealtime is
        // used so the round-trip measure is not affected by the clock change this method may make.
        final int startRetryCount = retryCount;
        final long startTime = SystemClock.elapsedRealtime();
        CommonRequestUtil.requestCurrentTime(new HttpCallback1<RequestCurrentTime.SuccessRsp>()
        {

            @Override
            public void onSuccess(@Nullable RequestCurrentTime.SuccessRsp rsp)
            {
                if (rsp != null)
                {
                    long endTime = SystemClock.elapsedRealtime();
                    long durationTime = endTime - startTime;

                    String timestamp = rsp.timestamp;
                    MxLog.debug("requestCurrentTime success:", timestamp, "diff:", durationTime);

                    // A round trip over one second is too slow for a precise time. If the device
                    // clock already reads 2017 or later it is left alone. An earlier year still
                    // gets the rough time.
                    if (durationTime > 1000)
                    {
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        if (year >= 2017)
                        {
                            //请求时间太慢,已经校时过了
                            return;
                        }
                    }

                    // The server timestamp must be a decimal string of milliseconds, or
                    // Long.valueOf throws. Half the round trip is subtracted: a timestamp of
                    // 5000000 with a 400 ms round trip sets 4999800.
                    long setTime = Long.valueOf(timestamp) - durationTime / 2;

                    SystemClock.setCurrentTimeMillis(setTime);

                    MxLog.debug("set time done");
                }
                // The base success handler runs even when rsp is null; in that case the clock is
                // left unchanged.
                super.onSuccess(rsp);
            }

            @Override
            public void onFailure(int code)
            {
                super.onFailure(code);
                MxLog.error("requestCurrentTime  fail:" + code);

                // If another failure bumped the counter after this call began, that failure owns
                // the retry and this one does nothing. This keeps at most one retry pending.
                if (retryCount != startRetryCount)
                {
                    //已经重试过了
                    return;
                }

                // Each handled failure increments the counter. A retry is scheduled only while the
                // clock still reads a year before 2017, so once the time looks set, failures just
                // stop. Each retry waits 5 seconds on the main thread and is a fresh syncTime call
                // with its own snapshot.
                retryCount++;
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                if (year < 2017)
                {
                    ThreadUtil.postMainDelayed(5000, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            syncTime();
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求结果以Json方式返回
     */
    public void requestJson(String servName, String cmdName, final MHOperationCallback.JsonCallback callback)
    {
        // The true passed to HttpJsonObjectCallback is kept as is. On failure the response JSON,
        // which may be null, is forwarded to the caller along with the code.
        CommonRequestUtil.requestPermission(servName, cmdName, new HttpJsonObjectCallback(true)
        {
            @Override
            protected void onSuccess(@Nullable JsonObject payload)
            {
                if (callback != null)
                {
                    callback.onSuccess(payload);
                }
                super.onSuccess(payload);
            }

            @Override
            protected void onFailure(int code, @Nullable JsonObject payload)
            {
                if (callback != null)
                {
                    callback.onFailure(code, payload);
                }
                super.onFailure(code, payload);
            }
        });

    }
}
