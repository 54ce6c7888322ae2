package com.telvilix.mhalarm.alarm;

/**
 * Base of the beans an alarm or event reports as its "keys" (what the alarm is about) and its
 * "general" part (the details of this occurrence). ReportApi puts them in the request body as
 * Gson writes them: each field under its @SerializedName.
 */
public abstract class JsonBean {
}
