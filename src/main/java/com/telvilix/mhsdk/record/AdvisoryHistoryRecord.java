package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

/**
 * A legal-advice record: the question asked and the lawyer who answered it.
 */
public class AdvisoryHistoryRecord {

    public static class AdvisoryHistoryBean {
        @SerializedName("serviceId")
        private String serviceId;
        @SerializedName("time")
        private String time;
        @SerializedName("content")
        private String content;
        @SerializedName("lawyer")
        private Lawyer lawyer;

        public String getServiceId() {
            return serviceId;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public Lawyer getLawyer() {
            return lawyer;
        }
    }

    /**
     * Here contactId is a long, unlike the String of LawHelpHistoryRecord.Lawyer, so the two
     * Lawyer classes can't stand in for each other.
     */
    public static class Lawyer {
        @SerializedName("contactId")
        private long contactId;
        @SerializedName("name")
        private String name;
        @SerializedName("position")
        private String position;
        @SerializedName("address")
        private String address;
        @SerializedName("phone")
        private String phone;
        /**
         * A missing servedCount reads as 0, not as absent.
         */
        @SerializedName("servedCount")
        private int servedCount;

        public long getContactId() {
            return contactId;
        }

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone() {
            return phone;
        }

        public int getServedCount() {
            return servedCount;
        }
    }
}
