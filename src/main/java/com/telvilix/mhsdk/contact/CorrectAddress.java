package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of the address correction query: the user's corrected address entries. Status "CC"
 * marks an address under correction.
 */
class CorrectAddress {
    /**
     * Null when the answer has no "data" field, since Gson leaves an absent field unset. Callers
     * must check for null before looping.
     */
    @SerializedName("data")
    private List<AddressData> data;

    List<AddressData> getDataList() {
        return data;
    }

    static class AddressData {
        @SerializedName("deptName")
        private String deptName;
        @SerializedName("orgUuid")
        private String orgUuid;
        @SerializedName("status")
        private String status;

        String getDeptName() {
            return deptName;
        }

        String getOrgUuid() {
            return orgUuid;
        }

        String getStatus() {
            return status;
        }

        @Override
        public String toString() {
            // Shows all three fields, so logged entries can be told apart by status.
            return "AddressData{deptName=" + deptName + ", orgUuid=" + orgUuid + ", status=" + status + "}";
        }
    }
}
