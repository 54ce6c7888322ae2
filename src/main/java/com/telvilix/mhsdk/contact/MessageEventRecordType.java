package com.telvilix.mhsdk.contact;

/**
 * Posted when the terminal type of the user's own contact changes, so that the recording type
 * that follows from it is read again.
 */
public class MessageEventRecordType {
    /**
     * The id of the user's own contact whose terminal type changed.
     */
    public final long contactId;

    MessageEventRecordType(long contactId) {
        this.contactId = contactId;
    }
}
