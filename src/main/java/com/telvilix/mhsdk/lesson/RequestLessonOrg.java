package com.telvilix.mhsdk.lesson;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Asks for the user's uuid and unit (dn) in the course system. Answer:
 * {"ret": 0, "msg": "", "data": {"uuid": "...", "dn": "..."}}; an empty dn means the user belongs to
 * no unit, and msg says why.
 */
class RequestLessonOrg extends RequestByJson {
    /**
     * The phone and uid come from the self contact. The uid is its numeric id as text.
     */
    @SerializedName("phone") private final String phone;
    @SerializedName("uid") private final String uid;

    RequestLessonOrg(String phone, String uid, ICallback callback) {
        super(callback);
        this.phone = phone;
        this.uid = uid;
    }

    @Override
    public String getName() {
        return "mhcourse.user.org";
    }

    @Override
    public String getUrlPath() {
        return "/mhcourse/user/org";
    }
}
