package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * An address book detail answer: the entries of the queried persons or terminals.
 */
public class ContactAddressDetails {
    /**
     * null when the reply carries no "data".
     */
    @SerializedName("data")
    private List<AddressDetailsData> data;

    /**
     * Returns the list itself, possibly null.
     */
    public List<AddressDetailsData> getDataList() {
        return data;
    }

    public static class AddressDetailsData {
        /**
         * The entry's common name.
         */
        @SerializedName("cn")
        private String cn;
        /**
         * The department path, parts separated by commas, the entry's own part first.
         */
        @SerializedName("deptName")
        private String deptName;
        /**
         * The terminal type, such as "RECORDER", "MSRECORDER" or "EXAMTOUCHSCREEN".
         */
        @SerializedName("lsdType")
        private String lsdType;
        @SerializedName("conferenceId")
        private String conferenceId;
        /**
         * The three policies are passed through as strings; nothing here reads them.
         */
        @SerializedName("primaryPolicy")
        private String primaryPolicy;
        @SerializedName("secondaryPolicy")
        private String secondaryPolicy;
        @SerializedName("tertiaryPolicy")
        private String tertiaryPolicy;

        public String getCn() {
            return cn;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getLsdType() {
            return lsdType;
        }

        /**
         * False for a null or empty conferenceId.
         */
        public boolean hasConferenceId() {
            return !StringUtil.isEmpty(conferenceId);
        }

        public String getConferenceId() {
            return conferenceId;
        }

        public String getPrimaryPolicy() {
            return primaryPolicy;
        }

        public String getSecondaryPolicy() {
            return secondaryPolicy;
        }

        public String getTertiaryPolicy() {
            return tertiaryPolicy;
        }
    }
}
