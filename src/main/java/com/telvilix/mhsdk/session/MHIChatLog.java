package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.Calendar;

/**
 * One entry of a session's log: a message, a call or a system note, with its content. The status
 * says where it stands: 0 sending, 1 sent, 2 failed, 11 received and unread, 12 received and
 * read, -1 none (system notes).
 */
public interface MHIChatLog extends MHWatch4ChatLog.MHIChatLogWatchable {

    /**
     * Key of the chat log set and value of the id column of TBL_CHAT_LOG.
     */
    long getId();

    @NonNull
    Calendar getTimestamp();

    MHISession getSession();

    /**
     * null for system notes.
     */
    MHIContact getSender();

    /**
     * -1 when there is no sender.
     */
    long getSenderId();

    /**
     * Sent by the signed-in user.
     */
    boolean isSelf();

    boolean isNotSelf();

    ChatContentType getContentType();

    /**
     * The number written to the type column of TBL_CHAT_LOG.
     */
    int getContentTypeId();

    int getStatus();

    /**
     * Received and not yet read (status 11).
     */
    boolean isUnsent();

    /**
     * One of the four extra values (index 0 to 3); extra 0 holds the instant message's id.
     */
    long getExtra(int index);

    ChatContent getContent();

    /**
     * The content's short text; in group sessions prefixed by the sender's name when asked.
     */
    String getDisplayText(boolean addSenderName);

    String getDisplayDetail();
}
