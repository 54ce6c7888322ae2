package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Changes a group's name, owner, topic or description. A null field is left out of the body and
 * stays as it is on the server.
 */
class RequestGroupModify extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("name")
    private final String name;
    @SerializedName("owner")
    private final String owner;
    @SerializedName("topic")
    private final String topic;
    @SerializedName("description")
    private final String description;

    /**
     * Pass null for each field that should stay as it is. An empty string is not null and is sent.
     */
    RequestGroupModify(String groupid, String name, String owner, String topic, String description, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.name = name;
        this.owner = owner;
        this.topic = topic;
        this.description = description;
    }

    @Override
    protected boolean validate() {
        // Something must change: a body with only the group id is not sent.
        return !StringUtil.isEmpty(groupid)
                && (name != null || owner != null || topic != null || description != null);
    }

    @Override
    public String getName() {
        return "pgm.group.modify";
    }

    @Override
    public String getUrlPath() {
        return "/group/modify/group";
    }
}
