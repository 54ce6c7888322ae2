/*
 * Relays the result of a device-info HTTP request to an optional MHOperationCallback, then runs
 * the base HttpCallback1 handling in both the success and failure paths.
 */
package com.telvilix.mhsdk.boss;

import com.telvilix.mhsdk.common.RequestDeviceInfo;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.util.MHOperationCallback;

class DeviceInfoCallback extends HttpCallback1<RequestDeviceInfo.SuccessRsp>
{
    /**
     * Optional; when it is null, only the base class handling runs.
     */
    MHOperationCallback callback;
    @Override
    protected void onSuccess(RequestDeviceInfo.SuccessRsp payload)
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
