package com.telvilix.mhalarm.utils;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * The last crash, kept until its event has been reported: whether it was reported, whether the
 * app ended normally, the crashed thread and the stack trace.
 */
public class AlarmOrEventPreference extends MHPreference {

    /**
     * Defaults to true, so that with no crash stored there is nothing to report.
     */
    public final MHBooleanItem reported = new MHBooleanItem("ALARM_CRASH_REPORTED", true);
    /**
     * Defaults to false; the crash thread and trace default to "".
     */
    public final MHBooleanItem normal = new MHBooleanItem("ALARM_CRASH_NORMAL", false);
    public final MHStringItem crashThread = new MHStringItem("ALARM_CRASH_THREAD", "");
    public final MHStringItem crashTrace = new MHStringItem("ALARM_CRASH_TRACE", "");

    public static AlarmOrEventPreference getInstance() {
        return SingletonInstance.instance;
    }

    private AlarmOrEventPreference() {
        super("mhalarm");
    }

    private static class SingletonInstance {
        private static final AlarmOrEventPreference instance = new AlarmOrEventPreference();
    }
}
