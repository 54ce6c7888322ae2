package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Set;

/**
 * Creates a conference without a group, for a one-to-one call: the members are the callee and the
 * caller.
 */
class RequestCreateNonGroupConf extends RequestConf {

    /**
     * confTheme and haStatus are not checked. onlyself goes out as a JSON boolean.
     */
    RequestCreateNonGroupConf(Set<MemberInfo> members, String confTheme, boolean onlyself, String haStatus,
                              CallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback) {
        super(callback);
        this.members = members;
        this.confTheme = confTheme;
        this.onlyself = onlyself;
        this.haStatus = haStatus;
        // the same fixed video state as the group form
        this.videoState = 2;
    }

    @Override
    public String getName() {
        return "pgm.conf.create.nongroup";
    }

    @Override
    public String getUrlPath() {
        // There is no conference id in the path, because this request creates the conference.
        return "/conf/createconf";
    }

    @Override
    protected boolean validate() {
        // This is the only request here without a conference id. It fails validation when the
        // member set is null or empty, since there would be nobody to call.
        return members != null && !members.isEmpty();
    }

    /**
     * One member of the call. No equals is defined, so the set keeps caller and callee apart even
     * when both are the same contact.
     */
    static class MemberInfo {
        @SerializedName("uid")
        String userId;
        @SerializedName("name")
        String name;
    }

    @SerializedName("members")
    private final Set<MemberInfo> members;
    @SerializedName("confTheme")
    private final String confTheme;
    @SerializedName("onlyself")
    private final boolean onlyself;
    @SerializedName("haStatus")
    private final String haStatus;
    @SerializedName("vs")
    private final int videoState;
}
