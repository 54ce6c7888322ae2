package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

/**
 * Asks which of the groups have a running conference; the reply maps each such group id to its
 * conference id (a string, or an array whose first element is the id).
 */
class RequestQueryConfIdByGroup extends RequestConf {
    RequestQueryConfIdByGroup(Set<String> groupIds, ICallback callback) {
        super(callback);
        this.groupIds = groupIds;
    }

    @Override
    public String getName() {
        return "pgm.conf.query.group";
    }

    @Override
    public String getUrlPath() {
        return "/conf/query/group";
    }

    @Override
    protected boolean validate() {
        // A null or empty set fails validation, so no query is made for zero groups.
        return groupIds != null && !groupIds.isEmpty();
    }

    /**
     * Sent under the key "gids".
     */
    @SerializedName("gids")
    private final Set<String> groupIds;
}
