package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

public interface MHISession extends MHWatch4Session.MHISessionWatchable
{
    int getId();
    void setExtra(String extra);
    String getExtra();
    void resetSession();

    int getUnread();
    @NonNull String getDisplayName();
    @NonNull String getDisplayTitle();
    String getSessionKey();

    @Nullable MHIChatLog getRecentLog();
    long getRecentLogId();

    boolean isGroupSession();
    String getGroupId();
    @Nullable MHIGroup getGroup();
    boolean canManageGroup();

    boolean isContactSession();
    @Nullable MHIContact getContact();
    long getContactId();

    boolean isConferenceAllowed();

    void watchContact(MHWatch4Contact.ContactWatcherCombined watcher, MHThreadModeEnum threadMode, long minTimeInterval);
    void watchGroup(MHWatch4Group.GroupWatcherCombined watcher, MHThreadModeEnum threadMode, long minTimeInterval);

    String getDraft();
    void setDraft(String draft);

    void clearChatLog(boolean clearDetail);

    long getConfStartTime();
    long getConfMeetingLength();
    void setConfStartTime(long startTime);
    void setConfMeetingLength(long length);
}
