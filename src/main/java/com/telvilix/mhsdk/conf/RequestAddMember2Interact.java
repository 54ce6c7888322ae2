/*
 * Builds the request that posts a single member ID with a version to the conference's change/live
 * path. confId is transient, so Gson leaves it out of the body and it appears only in the URL
 * path.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.LinkedHashSet;
import java.util.Set;

class RequestAddMember2Interact extends RequestConf {


    RequestAddMember2Interact(String confId, int userID,int version, ICallback callback) {
        super(callback);
        this.confId = confId;
        // A one-element LinkedHashSet, written as the mids array; for example, userID 42 gives
        // [42].
        Set<Integer> set = new LinkedHashSet<>();
        set.add(userID);
        this.memberIDs = set;
        this.version = version;
    }

    @Override
    public String getUrlPath() {
        return "/conf/" +  confId + "/change/live";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    private final transient String confId;

    @SerializedName("mids")
    private final Set<Integer> memberIDs;

    @SerializedName("v")
    private final int version;

    @Override
    public String getName() {
        return "conf.change.live";
    }
}
