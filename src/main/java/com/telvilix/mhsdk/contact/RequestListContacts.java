package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Lists the user's friends and the friendship requests still open. The device flow selects the
 * devices' own list; null lists everything.
 */
class RequestListContacts extends RequestContact {
    @SerializedName("userid")
    private final String userid;
    /**
     * May be null, which lists everything. Only userid is checked.
     */
    @SerializedName("deviceflow")
    private final String deviceFlow;

    RequestListContacts(String userid, String deviceFlow, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.userid = userid;
        this.deviceFlow = deviceFlow;
    }

    @Override
    protected boolean validate() {
        // An empty user id fails validation.
        return !StringUtil.isEmpty(userid);
    }

    @Override
    public String getName() {
        return "pgm.contact.list";
    }

    @Override
    public String getUrlPath() {
        return "/contact/list/contacts";
    }

    static class SuccessRsp {
        /**
         * The server's version flag of the list.
         */
        @SerializedName("flag")
        String flag;
        /**
         * Each contact here is a friend. Requests still open come in appendings.
         */
        @SerializedName("contacts")
        List<ContactInfo> contacts;
        /**
         * Requests sent that wait for an answer, and friends who removed the user ("break").
         */
        @SerializedName("appendings")
        List<AppendingInfo> appendings;

        static class ContactInfo {
            /**
             * Read as a number. Ids are sent as strings elsewhere.
             */
            @SerializedName("id")
            long id;
            @SerializedName("remark")
            String remark;
            /**
             * "true" when starred.
             */
            @SerializedName("star")
            String star;
        }

        static class AppendingInfo {
            @SerializedName("id")
            long id;
            /**
             * Names the kind of open entry. "break" marks a friend who removed the user.
             */
            @SerializedName("action")
            String action;
        }
    }
}
