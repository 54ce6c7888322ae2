package com.telvilix.mhsdk.record;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * Case records of the legal-service conferences: opening and naming a case for a group's
 * conference, and reading back what a case holds (legal aid, advice, conferences held).
 */
public class RecordRequestUtil {

    /**
     * Told on the main thread whether the contact serving a case is on duty.
     */
    public interface ContactOnline {
        void onOnline();

        void onOffline();
    }

    /**
     * Hands the record server's answer to the callback: its readers parse the record from it.
     */
    private static HttpJsonObjectCallback answerTo(@Nullable final MHOperationCallback.JsonCallback callback) {
        // The parent's handling runs first. Nothing here posts to the main thread, so the callback
        // gets the reply on whatever thread the executor calls back on. A null callback drops the
        // answer.
        return new HttpJsonObjectCallback(false) {
            @Override
            protected void onSuccess(@Nullable JsonObject json) {
                super.onSuccess(json);
                if (callback != null) {
                    callback.onSuccess(json);
                }
            }

            @Override
            protected void onFailure(int code, @Nullable JsonObject json) {
                super.onFailure(code, json);
                if (callback != null) {
                    callback.onFailure(code, json);
                }
            }
        };
    }

    public static void addRecord(String groupNumber, String caseNumber, String caseName,
                                 @Nullable MHOperationCallback.JsonCallback callback) {
        // The false flag sends this to /lawrecord/add; updateRecord differs only in that flag.
        MHRequestExecutor.execute(new RequestRecordSave(false, groupNumber, caseNumber, caseName,
                answerTo(callback)));
    }

    public static void updateRecord(String groupNumber, String caseNumber, String caseName,
                                    @Nullable MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestRecordSave(true, groupNumber, caseNumber, caseName,
                answerTo(callback)));
    }

    public static void addRecordDetailed(String groupNumber, String caseNumber, String caseName, String fileName,
                                         String startTime, String endTime, String type,
                                         @Nullable MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestRecordDetailedAdd(groupNumber, caseNumber, caseName, fileName,
                startTime, endTime, type, answerTo(callback)));
    }

    public static void getLawAidInfos(String opNumber, @Nullable MHOperationCallback.JsonCallback callback) {
        // The kind picks the path: /lawrecord/lawaid here, and /lawrecord/advisory and
        // /lawrecord/conference below.
        MHRequestExecutor.execute(new RequestRecordQuery("lawaid", opNumber, answerTo(callback)));
    }

    public static void requestAdvisoryRecord(String opNumber, @Nullable MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestRecordQuery("advisory", opNumber, answerTo(callback)));
    }

    /**
     * The conferences held under the business number.
     */
    public static void getConfHistoryRecord(String opNumber, @Nullable MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestRecordQuery("conference", opNumber, answerTo(callback)));
    }

    /**
     * The same records as getConfHistoryRecord.
     */
    public static void requestConfRecord(String opNumber, @Nullable MHOperationCallback.JsonCallback callback) {
        getConfHistoryRecord(opNumber, callback);
    }

    /**
     * A failed check counts as off duty.
     */
    public static void checkContactOnline(String serviceId, String contactId, @NonNull final ContactOnline callback) {
        // The callback is @NonNull because, unlike the other calls, it is invoked without a null
        // check.
        MHRequestExecutor.execute(new RequestContactOnline(serviceId, contactId, new HttpJsonObjectCallback(false) {
            @Override
            protected void onSuccess(@Nullable JsonObject json) {
                super.onSuccess(json);
                // This is read before posting so the runnable carries a final value. With the
                // false default, a reply without "online" counts as off duty.
                final boolean online = GsonUtil.getBoolean(json, "online", false);
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (online) {
                            callback.onOnline();
                        } else {
                            callback.onOffline();
                        }
                    }
                });
            }

            @Override
            protected void onFailure(int code, @Nullable JsonObject json) {
                super.onFailure(code, json);
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onOffline();
                    }
                });
            }
        }));
    }
}
