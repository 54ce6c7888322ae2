package com.telvilix.mhsdk.screenshot;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Lists the FTP servers screenshots can go to; the reply is data.ftpservers, a list of FtpBean.
 */
class RequestFtpServers extends RequestByJson {
    RequestFtpServers(ICallback callback) {
        super(callback);
    }

    @Override
    public IRequestAPI.Method getMethod() {
        // This is sent as GET; the request carries no fields.
        return IRequestAPI.Method.GET;
    }

    @Override
    public String getName() {
        return "screenshot.ftpservers";
    }

    @Override
    public String getUrlPath() {
        return "/screenshot/ftpservers";
    }

    @Override
    protected boolean validate() {
        // There is nothing to check, so this request always passes validation.
        return true;
    }
}
