package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Address book members asked for by id.
 */
public class DepartmentMemberResp {
    /**
     * This is null when the answer has no "data". The members list inside is null when its key is
     * missing.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("members")
        private List<EnterpriseMemberBean> members;

        public List<EnterpriseMemberBean> getMembers() {
            return members;
        }
    }
}
