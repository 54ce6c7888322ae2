// Stand-in for the SIP/media engine (liblinphone 3 Java API), which no registry serves.
package org.linphone.core;

/** Why a call is declined, with the SIP response it stands for. */
public enum Reason {
    Busy(486, "Busy Here"),
    Declined(603, "Decline");

    final int protocolCode;
    final String phrase;

    Reason(int protocolCode, String phrase) {
        this.protocolCode = protocolCode;
        this.phrase = phrase;
    }
}
