// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
package org.linphone.core;

/** The log entry of one call; its status is settled when the call ends. */
public class LinphoneCallLog {

    public enum CallStatus {
        Success, Aborted, Missed, Declined
    }

    private CallStatus status;

    LinphoneCallLog(CallStatus status) {
        this.status = status;
    }

    public CallStatus getStatus() {
        return status;
    }

    void setStatus(CallStatus status) {
        this.status = status;
    }
}
