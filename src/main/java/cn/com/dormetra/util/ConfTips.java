package cn.com.dormetra.util;

/**
 * One tip shown over the conference: an alarm (shown as a warning), a missed call, or a plain
 * notice.
 */
public class ConfTips {
    private final boolean alarm;
    private final String message;
    /**
     * The constructor does not set this: it stays false until setMissedCall and is independent of
     * alarm.
     */
    private boolean missedCall;

    public ConfTips(boolean alarm, String message) {
        this.alarm = alarm;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public boolean isMissedCall() {
        return missedCall;
    }

    public void setMissedCall(boolean missedCall) {
        this.missedCall = missedCall;
    }
}
