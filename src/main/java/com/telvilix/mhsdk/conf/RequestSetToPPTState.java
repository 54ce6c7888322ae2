/*
 * Switches a conference into or out of PPT mode through the ginfo path. The body carries the on
 * flag, the user ID and a pptType fixed to BOX, while the transient conferenceID appears only in
 * the path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

public class RequestSetToPPTState extends RequestConf{

    static class SuccessRsp {
    }

    RequestSetToPPTState(String conferenceID, String newUserID, boolean on, ICallback callback) {
        super(callback);
        this.conferenceID = conferenceID;
        this.pptUid = newUserID;
        this.ppt = on;
        // Every request built by this constructor sends BOX, and no argument changes it.
        this.pptType = "BOX";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceID + "/ginfo";
    }

    @Override
    public String getName() {
        return "conf.modify.toPPT.model";
    }

    @Override
    protected boolean validate() {
        return true;
    }

    @SerializedName("ppt")
    boolean ppt;

    @SerializedName("pptUid")
    String pptUid;

    @SerializedName("pptType")
    String pptType;

    private transient String conferenceID;
}
