package com.telvilix.mhsdk.lesson;

/**
 * Posted on the default EventBus when the server finds no unit (dn) for the user, with the
 * server's msg to show.
 */
public class MessageEventLessonErrorNotify {
    public final String msg;

    /**
     * Posted after ConfLessonOrgHandler has already finished its chain.
     */
    public MessageEventLessonErrorNotify(String msg) {
        this.msg = msg;
    }
}
