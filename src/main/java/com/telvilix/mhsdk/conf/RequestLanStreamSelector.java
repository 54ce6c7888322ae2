/*
 * Asks the /lmsfm/display endpoint for the LAN stream selectors of a conference. confid is the
 * only serialized request field, and the reply maps into SuccessRsp, whose data holds the selector
 * list and a version.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class RequestLanStreamSelector extends RequestConf {
    RequestLanStreamSelector(
            String confId, CallbackX<SuccessRsp, ?> callbackX) {
        super(callbackX);
        this.confid = confId;
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confid);
    }

    @Override
    public String getName() {
        return "lan_stream.selector";
    }

    @Override
    public String getUrlPath() {
        return "/lmsfm/display";
    }

    static class SelectorInfo {
        public static class Selector {
            @SerializedName("level")
            public int level;

            @SerializedName("uid")
            public long uid;

            @SerializedName("rtpIP")
            public String rtpIP;

            @SerializedName("rtpPort")
            public int rtpPort;

            /**
             * Boxed and nullable, so a reply without selected leaves null, which stays distinct
             * from 0.
             */
            @Nullable
            @SerializedName("selected")
            public Integer selected;

            @SerializedName("label")
            public int label;

        }

        /**
         * When reading, Gson accepts either selector or selectors as the key; when writing, it
         * uses selector.
         */
        @SerializedName(alternate = "selectors", value = "selector")
        public List<Selector> selectors;

        @SerializedName("v")
        public int version;
    }
    
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public SelectorInfo data;
    }

    /**
     * Not transient, unlike the path-only IDs of the other requests here, so it travels in the
     * body.
     */
    @SerializedName("confid")
    private final String confid;
}
