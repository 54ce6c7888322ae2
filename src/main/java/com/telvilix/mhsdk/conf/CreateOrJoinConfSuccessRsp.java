package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a create or join request. It carries the conference's ginfo keys (the same keys as
 * ConfBean), since ConfService applies the whole reply as conference info before dialling the
 * sip uri; live_uri and conf_id are set instead when the conference is only watched live.
 */
class CreateOrJoinConfSuccessRsp {
    @SerializedName(value = "id", alternate = "confID")
    String id;
    @SerializedName("v")
    Integer version;
    @SerializedName(value = "gid", alternate = "groupID")
    String groupId;
    @SerializedName(value = "uri", alternate = "sipURI")
    String sipUri;
    @SerializedName("chair")
    Integer chairmanId;
    @SerializedName("inviter")
    Long inviterId;
    @SerializedName("start")
    Boolean started;
    @SerializedName("mode")
    String controlMode;
    @SerializedName("assCode")
    String assCode;
    @SerializedName("opNumber")
    String opNumber;
    @SerializedName("confScenes")
    String confScenes;
    /**
     * Primitive, so an absent hicap reads false, while the boxed fields stay null.
     */
    @SerializedName("hicap")
    boolean hicap;
    /**
     * Snake-case fields are named after their keys; conf_id is a different key from id above.
     */
    @SerializedName("live_uri")
    String live_uri;
    @SerializedName("conf_id")
    String conf_id;
}
