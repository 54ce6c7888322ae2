package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks which of the receivers the user may push to; with a push body, the server delivers it to
 * those. The answer's data.legal_receivers holds their ids.
 */
class RequestAuthPush extends RequestContact {
    @SerializedName("receivers")
    private final List<String> receivers;
    /**
     * May be null. The request then only asks which receivers are legal and gives nothing to
     * deliver.
     */
    @SerializedName("push")
    private final JsonObject push;

    RequestAuthPush(Collection<String> receivers, JsonObject push, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        // The receivers are copied, so later changes to the caller's collection leave the body as
        // it was. A null collection throws NullPointerException here.
        this.receivers = new ArrayList<>(receivers);
        this.push = push;
    }

    @Override
    protected boolean validate() {
        // An empty receiver list fails validation. The push body is not checked.
        return !receivers.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.push.auth";
    }

    @Override
    public String getUrlPath() {
        return "/push/auth/receivers";
    }

    static class SuccessRsp {
        @SerializedName("data")
        Data data;

        static class Data {
            @SerializedName("legal_receivers")
            List<String> legal_receivers;
        }
    }
}
