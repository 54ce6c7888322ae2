package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fetches only the nicknames of contacts.
 */
class RequestContactsName extends RequestContact {
    @SerializedName("ids")
    private final List<String> ids;

    RequestContactsName(Collection<String> ids, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        // The ids are copied. A null collection throws NullPointerException here.
        this.ids = new ArrayList<>(ids);
    }

    @Override
    protected boolean validate() {
        // An empty id list fails validation.
        return !ids.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.contact.names";
    }

    @Override
    public String getUrlPath() {
        return "/contact/display/names";
    }

    static class SuccessRsp {
        @SerializedName("users")
        List<UsersBean> users;

        static class UsersBean {
            @SerializedName("id")
            long id;
            @SerializedName("nickname")
            String nickname;
        }
    }
}
