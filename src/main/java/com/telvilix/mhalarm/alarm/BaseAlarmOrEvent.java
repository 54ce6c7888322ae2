package com.telvilix.mhalarm.alarm;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * One alarm or event waiting to be reported by ReportApi: its id, the bean of keys that tells
 * what it is about, the bean of general details, and an optional callback told how its report
 * ended.
 */
public abstract class BaseAlarmOrEvent {

    /**
     * The alarm id (for a BaseAlarm) or the event id (for a BaseEvent).
     */
    protected final int id;

    /**
     * Null unless it is set; in that case nobody is told how the report ended.
     */
    private MHOperationCallback<JsonObject, JsonObject> operationCallback;

    /**
     * The id must stay the same for every occurrence of the same alarm. Otherwise Filter treats
     * the occurrences as different alarms.
     */
    protected BaseAlarmOrEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * What the report is about; an alarm's state is tracked by its id and these keys.
     */
    public abstract JsonBean getKeyBean();

    /**
     * The details of this occurrence; null sends none.
     */
    public abstract JsonBean getGeneralBean();

    /**
     * May be null.
     */
    public MHOperationCallback<JsonObject, JsonObject> getOperationCallback() {
        return operationCallback;
    }

    /**
     * Told with the server's answer when the report succeeds or fails.
     */
    public void setOperationCallback(MHOperationCallback<JsonObject, JsonObject> operationCallback) {
        this.operationCallback = operationCallback;
    }
}
