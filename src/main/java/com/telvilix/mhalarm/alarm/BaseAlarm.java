package com.telvilix.mhalarm.alarm;

/**
 * An alarm: a state that is raised (GENERATE) while a value stays past its limit and cleared
 * (RESTORE) when it is back. It is reported to /dm/alarm with its state as "type".
 */
public abstract class BaseAlarm extends BaseAlarmOrEvent {

    /**
     * A state's enum name is what goes out as "type".
     */
    public enum GenerateOrRestore {
        GENERATE,
        RESTORE
    }

    /**
     * Set by the subclass or its generator from what it measured; raised unless told otherwise.
     */
    protected GenerateOrRestore generateOrRestore = GenerateOrRestore.GENERATE;

    /**
     * alarmId is the generator's ALARM_ID. Filter tells alarms apart by it together with the key
     * bean.
     */
    protected BaseAlarm(int alarmId) {
        super(alarmId);
    }

    public GenerateOrRestore getGenerateOrRestore() {
        return generateOrRestore;
    }

    @Override
    public String toString() {
        // Used for logs, e.g. "Alarm,1,type=GENERATE".
        return "Alarm," + id + ",type=" + generateOrRestore;
    }
}
