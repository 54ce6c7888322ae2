package com.telvilix.mhsdk.common;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

/**
 * Sends the requests of the common package.
 */
public class CommonRequestUtil {

    /**
     * version and size may be null. content must not be, since a request without it fails
     * validation.
     */
    public static void generateDimension(JsonObject content, @Nullable Integer version, @Nullable String size,
                                         CallbackX<RequestDimensionGenerate.SuccessRsp, ?> callback) {
        MHRequestExecutor.execute(new RequestDimensionGenerate(content, version, size, callback));
    }

    /**
     * A null or empty qrId fails the request's validation.
     */
    public static void decodeDimension(String qrId, CallbackX<RequestDimensionDecode.SuccessRsp, ?> callback) {
        MHRequestExecutor.execute(new RequestDimensionDecode(qrId, callback));
    }

    /**
     * Fire and forget: nobody waits for the report.
     */
    public static void uploadPhoneInfo(String userName, String areaCode, String tenantCode, String telNo,
                                       String deviceType, boolean isCrypt, String softId, String url,
                                       String slogId, String content, boolean escape, String stmId) {
        // The callback is null, so neither the result nor a failure of the report reaches anyone.
        MHRequestExecutor.execute(new RequestUploadPhoneInfo(userName, areaCode, tenantCode, telNo, deviceType,
                isCrypt, softId, url, slogId, content, escape, stmId, null));
    }

    /**
     * url null probes the server itself.
     */
    public static void testInternet(@Nullable String url, ICallback callback) {
        MHRequestExecutor.execute(new RequestTestInternet(url, callback));
    }

    /**
     * This request needs no sign-in, so it can run before login.
     */
    public static void requestCurrentTime(CallbackX<RequestCurrentTime.SuccessRsp, ?> callback) {
        MHRequestExecutor.execute(new RequestCurrentTime(callback));
    }

    public static void requestPermission(String servName, String cmdName, ICallback callback) {
        MHRequestExecutor.execute(new RequestPermission(servName, cmdName, callback));
    }
}
