package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

/**
 * The organization (department) an address book key belongs to; no data when it belongs to none.
 */
public class DepartmentOrgResp {
    /**
     * This is the same bean as a department level. It is null when the key belongs to no
     * organization.
     */
    @SerializedName("data")
    private DepartmentDetailResp.Data.DepartmentBean data;

    public DepartmentDetailResp.Data.DepartmentBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DepartmentOrgResp{" + data + "}";
    }
}
