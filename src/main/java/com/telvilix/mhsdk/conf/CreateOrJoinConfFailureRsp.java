package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a create or join request; msg is shown to the user.
 */
class CreateOrJoinConfFailureRsp {
    /**
     * Primitive, so an absent ret reads as 0; msg is null when absent.
     */
    @SerializedName("ret")
    int ret;
    @SerializedName("msg")
    String msg;
}
