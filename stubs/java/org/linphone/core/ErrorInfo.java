// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
package org.linphone.core;

/** The SIP outcome of a call: response code (0 while none) and its text. */
public class ErrorInfo {
    private final int protocolCode;
    private final String details;

    ErrorInfo(int protocolCode, String details) {
        this.protocolCode = protocolCode;
        this.details = details;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public String getDetails() {
        return details;
    }
}
