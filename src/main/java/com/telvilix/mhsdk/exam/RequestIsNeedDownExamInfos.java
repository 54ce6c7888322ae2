/*
 * Describes a synchronous JSON POST to the exam profile display endpoint, carrying uid and the
 * download and exam flags under their Gson keys. The address comes from getFullUrl, which joins
 * the current hosts' fallback host and HTTP port, while getUrlPath returns null and HTTPS is not
 * required.
 */
package com.telvilix.mhsdk.exam;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestIsNeedDownExamInfos extends RequestByJson{
    @SerializedName("uid")
    private long uid;
    @SerializedName("enable_download")
    private boolean enableDownload;
    @SerializedName("enable_exam")
    private boolean enableExam;

    protected RequestIsNeedDownExamInfos() {
        super(null);
    }

    @Override
    protected boolean validate() {
        return true;
    }

    @Override
    public String getName() {
        return "mhexamines.page.display.profile";
    }

    @Override
    public Boolean requireHttps() {
        return false;
    }
    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }
    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public String getFullUrl() {
        // Example: host h with port 80 yields h:80/mhexamines/page/display/profile, using
        // whichever hosts object is current at the time of the call.
        return MHServerHosts.getCurrentHosts().getFallbackHost()+":"+MHServerHosts.getCurrentHosts().getHttpPort()+"/mhexamines/page/display/profile";
    }

    @Override
    public boolean isSync() {
        return true;
    }
}
