package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

/**
 * A mediation record's parties.
 */
public class MediationHistoryRecord {

    /**
     * One party; sex "1" is male.
     */
    public static class MediationPersons {
        @SerializedName("name")
        private String name;
        @SerializedName("sex")
        private String sex;
        @SerializedName("nation")
        private String nation;
        /**
         * age and sex stay strings as the server sends them; nothing here parses them, so callers
         * convert them and handle absent values.
         */
        @SerializedName("age")
        private String age;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getNation() {
            return nation;
        }

        public String getAge() {
            return age;
        }
    }
}
