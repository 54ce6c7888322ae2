package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

/**
 * A legal-aid record: the lawyer who served, the applicant and the applicant's agent.
 */
public class LawHelpHistoryRecord {

    /**
     * Gson fills these from the reply. An absent lawyer, applicant or agent stays null, so callers
     * check before reading.
     */
    public static class LawAidInfos {
        @SerializedName("id")
        private String id;
        @SerializedName("time")
        private String time;
        @SerializedName("lawyer")
        private Lawyer lawyer;
        /**
         * The applicant and the agent share the Person type, with the same three fields.
         */
        @SerializedName("applicant")
        private Person applicant;
        @SerializedName("agent")
        private Person agent;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public Lawyer getLawyer() {
            return lawyer;
        }

        public Person getApplicant() {
            return applicant;
        }

        public Person getAgent() {
            return agent;
        }
    }

    /**
     * The lawyer, with the conclusion given at the end of the service.
     */
    public static class Lawyer {
        /**
         * contactId is a String here, unlike the long of AdvisoryHistoryRecord.Lawyer.
         * RecordRequestUtil.checkContactOnline also takes it as a String.
         */
        @SerializedName("contactId")
        private String contactId;
        @SerializedName("name")
        private String name;
        @SerializedName("phone")
        private String phone;
        @SerializedName("address")
        private String address;
        @SerializedName("endingContent")
        private String endingContent;

        public String getContactId() {
            return contactId;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getEndingContent() {
            return endingContent;
        }
    }

    public static class Person {
        @SerializedName("name")
        private String name;
        @SerializedName("sex")
        private String sex;
        @SerializedName("address")
        private String address;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAddress() {
            return address;
        }
    }
}
