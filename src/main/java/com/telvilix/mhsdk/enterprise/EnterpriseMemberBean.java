package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

/**
 * A member of a department of the enterprise address book.
 */
public class EnterpriseMemberBean {
    /**
     * The member's contact id; 0 when the member has no account.
     */
    @SerializedName("uid")
    private long userId;
    /**
     * Gson fills these fields, and nothing here trims or checks them.
     */
    @SerializedName("name")
    private String name;
    /**
     * The member's account number, which is the contact id of registered members.
     */
    @SerializedName("mobile")
    private String mobile;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    @Override
    public String toString() {
        // The mobile number is left out, so the string carries only the id and the name.
        return "EnterpriseMemberBean{uid=" + userId + ", name=" + name + "}";
    }
}
