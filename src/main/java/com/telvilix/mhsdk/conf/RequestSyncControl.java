package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Sends a layout control to the whole conference over HTTP; the server pushes it to the members as
 * mx.conf3.layout.
 */
class RequestSyncControl extends RequestConf {
    /**
     * Lists are stored as given, not copied; later changes by the caller show up in the request.
     */
    RequestSyncControl(String confId, boolean isAllStrictSync, String controller, String layoutType,
                       Boolean showSmallsInPip, int poll, List<String> memberList, List<String> locks,
                       ICallback callback) {
        super(callback);
        this.confId = confId;
        this.isAllStrictSync = isAllStrictSync;
        this.controller = controller;
        this.layoutType = layoutType;
        this.showSmallsInPip = showSmallsInPip;
        this.poll = poll;
        this.memberList = memberList;
        this.locks = locks;
    }

    @Override
    public String getName() {
        return "pgm.conf.layout.sync";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/layout";
    }

    @Override
    protected boolean validate() {
        // Only confId is checked; layout fields go out as given.
        return !StringUtil.isEmpty(confId);
    }

    /**
     * transient keeps confId out of the Gson form; it travels only in the URL path.
     */
    private final transient String confId;
    @SerializedName("isAllStrictSync")
    private final boolean isAllStrictSync;
    @SerializedName("controller")
    private final String controller;
    @SerializedName("layoutType")
    private final String layoutType;
    /**
     * Boxed so it can stay unset (null), unlike the primitive fields, which always carry a value,
     * false or 0 by default.
     */
    @SerializedName("showSmallsInPip")
    private final Boolean showSmallsInPip;
    @SerializedName("poll")
    private final int poll;
    @SerializedName("memberList")
    private final List<String> memberList;
    @SerializedName("locks")
    private final List<String> locks;
}
