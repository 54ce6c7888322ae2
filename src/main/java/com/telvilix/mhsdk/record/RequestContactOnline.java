package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Asks whether the contact serving a case is on duty; the reply carries "online".
 */
class RequestContactOnline extends RequestByJson {
    /**
     * Both fields go into the JSON body under these keys.
     */
    @SerializedName("serviceId")
    private final String serviceId;
    @SerializedName("contactId")
    private final String contactId;

    RequestContactOnline(String serviceId, String contactId, ICallback callback) {
        super(callback);
        this.serviceId = serviceId;
        this.contactId = contactId;
    }

    @Override
    public String getName() {
        return "lawrecord.contact.online";
    }

    @Override
    public String getUrlPath() {
        return "/lawrecord/contact/online";
    }

    @Override
    protected boolean validate() {
        // Only contactId is checked; an empty serviceId still goes out.
        return !StringUtil.isEmpty(contactId);
    }
}
