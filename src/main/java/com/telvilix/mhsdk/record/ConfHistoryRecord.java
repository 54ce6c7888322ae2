package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The conferences held under one business number (a legal-aid or advice case).
 */
public class ConfHistoryRecord {
    /**
     * This is null when the reply has no "records" key.
     */
    @SerializedName("records")
    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    /**
     * One conference of the case, with its start and end time.
     */
    public static class Record {
        /**
         * These fields are package-private with no getters, so only this package reads them. The
         * times stay strings as sent.
         */
        @SerializedName("confId")
        String confId;
        @SerializedName("startTime")
        String startTime;
        @SerializedName("endTime")
        String endTime;
    }
}
