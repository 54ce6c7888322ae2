package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.Set;

class MHSession extends MHWatch4Session.WatchableSession implements MHISession {
    @DbColumn
    private final int sessionId;

    @DbColumn
    private final long contactId;

    @DbColumn
    private final String groupId;

    @DbColumn
    @NotifiableField
    private int unread;

    @DbColumn
    @NotifiableField
    private long recentLogId;

    @DbColumn
    @NotifiableField
    private String draft;

    @DbColumn
    private String extra;

    @DbColumn
    @NotifiableField
    private long conf_start_time;

    @DbColumn
    @NotifiableField
    private long conf_meeting_length;

    private MHIChatLog recentLog;
    @NotifiableSet
    private Set<MHIChatLog> dummyLogs;

    MHSession(int sessionId, long contactId, String groupId) {
        if (sessionId <= 0) {
            throw new UnsupportedOperationException("invalid session: "+sessionId);
        }
        if (contactId <= 0 && StringUtil.isEmpty(groupId) ||
            contactId > 0 && !StringUtil.isEmpty(groupId)) {
            throw new UnsupportedOperationException("invalid session: "+contactId+","+groupId);
        }
        this.sessionId = sessionId;
        this.contactId = contactId;
        this.groupId   = groupId;

        addChatLogWatcherInMode(logWatcher, MHThreadModeEnum.POSTING, 0);
    }

    private void attachContactWatchInfo() {
        MHIContact contact = getContact();
        if (contact != null) {
            contact.getWatchInfo().addParent(getWatchInfo());
        }
    }

    private void attachGroupWatchInfo() {
        MHIGroup group = getGroup();
        if (group != null)
            group.getWatchInfo().addParent(getWatchInfo());
    }

    @Override
    public void watchContact(MHWatch4Contact.ContactWatcherCombined watcher, MHThreadModeEnum threadMode, long minTimeInterval) {
        attachContactWatchInfo();
        this.getWatchInfo().addWatcherWithMode(watcher, threadMode, minTimeInterval);
    }

    @Override
    public void watchGroup(MHWatch4Group.GroupWatcherCombined watcher, MHThreadModeEnum threadMode, long minTimeInterval) {
        attachGroupWatchInfo();
        this.getWatchInfo().addWatcherWithMode(watcher, threadMode, minTimeInterval);
    }

    @Override
    public int hashCode() {
        return sessionId;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other);
    }

    @Override
    public String toString() {
        if (isGroupSession()) {
            return "[session@"+Integer.toHexString(hashCode())+':'+getDisplayName()+']';
        }
        else if (isContactSession()) {
            return "[session@"+Integer.toHexString(hashCode())+':'+getContactId()+']';
        }
        return "[session@"+Integer.toHexString(hashCode())+":?]";
    }

    @Override
    public int getId() {
        return sessionId;
    }

    @Override
    public boolean isGroupSession() {
        return !StringUtil.isEmpty(groupId);
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    /**
     * The group id of a group session, the contact id of a contact session.
     */
    @Override
    public String getSessionKey() {
        return isGroupSession() ? groupId : String.valueOf(contactId);
    }

    @Override
    public boolean isContactSession() {
        return contactId > 0;
    }

    @Override
    public MHIGroup getGroup() {
        return StringUtil.isEmpty(groupId)?null:GroupUtil.getGroupWithTimeout(groupId, 0);
    }

    @Override
    public MHIContact getContact() {
        return contactId <= 0? null:ContactUtil.getContactByPair(contactId, 0);
    }

    @NonNull
    @Override
    public String getDisplayName() {
        return StringUtil.nullToEmpty(groupId);
    }

    @Override
    public long getContactId() {
        return contactId;
    }

    @Override
    public MHIChatLog getRecentLog() {
        if (recentLog == null || recentLog.getId() != recentLogId) {
            if (recentLogId <= 0) {
                recentLog = null;
            }
            else {
                recentLog = MHChatLogService.getInstance().getLogById(recentLogId);
            }
        }
        return recentLog;
    }

    @NonNull
    @Override
    public String getDisplayTitle() {
        if (isContactSession() && null != getContact()) {
            return getContact().getDisplayName();
        } else if (isGroupSession() && null != getGroup()) {
            return getGroup().getNotice();
        }
        return "";
    }

    @Override
    public boolean isConferenceAllowed() {
        boolean allowed = false;

        if (MHAppRuntimeInfo.isSifaFlavor()) {
            allowed = true;
        } else if (MHAppRuntimeInfo.isEducationFlavor() && MHConstants.isApp()) {
            allowed = true;
        } else {
            if (isContactSession() && getContact() != null) {
                allowed = getContact().isCallable();
                if (!allowed) {
                    MxLog.debug("not allow to call the contact");
                }
            } else if (isGroupSession()) {
                MHIGroup group = getGroup();
                allowed = (group != null && (!group.isDismissed() && group.isMember()));
                if (!allowed) {
                    if (group == null) {
                        MxLog.debug("group is null");
                    } else {
                        MxLog.debug("not allow to join the group conference.", group.isDismissed(), group.isMember());
                    }
                }
            }
        }
        return allowed;
    }

    void addChatLog(final ChatLog chatLog) {
        if (chatLog == null)
            return;
        adjustUnreadForLog(chatLog, +1);
        updateRecentLogId(chatLog);
        notifyEvent(new MHWatch4Session.CHAT_LOG.Added(chatLog));
        chatLog.getWatchInfo().addParent(getWatchInfo());
    }

    void removeChatLog(final ChatLog chatLog) {
        if (chatLog == null)
            return;
        adjustUnreadForLog(chatLog, -1);
        notifyEvent(new MHWatch4Session.CHAT_LOG.Removed(chatLog));
        chatLog.getWatchInfo().removeParent(getWatchInfo());
    }

    void onChatLogsCleared() {
        setUnread(0);
        notifyEvent(new MHWatch4Session.CHAT_LOG.Cleared());
    }

    private void updateUnreadCount(int step, int oldState, int newState) {
        if (oldState == 11 && newState == 12) {
            step = -step;
        }
        else if (oldState == 12 && newState == 11) {
            //nothing to do
        }
        else {
            step = 0;
        }
        if (step != 0)
            adjustUnread(step);
    }

    private void adjustUnread(int step) {
        setUnread(getUnread() + step);
    }

    private void adjustUnreadForLog(MHIChatLog log, int step) {
        if (log.isUnsent()) {
            adjustUnread(step);
        }
    }

    private void updateRecentLogId(MHIChatLog log) {
        if (log == null)
            return;
        if (getRecentLogId() < log.getId()) {
            setRecentLogId(log.getId());
        }
    }

    private MHWatch4ChatLog.ChatLogWatcher logWatcher = new MHWatch4ChatLog.SimpleChatLogWatcher() {
        @Override
        public void onStatusChanged(@NonNull MHIChatLog log, MHWatch4ChatLog.STATUS information) {
            updateUnreadCount(1, information.oldValue, information.newValue);
        }

        @Override
        public void onContentChanged(@NonNull MHIChatLog log, MHWatch4ChatLog.CONTENT information) {
            notifyEvent(new MHWatch4Session.RECENT_LOG_UPDATED());
        }
    };

    @Override
    public void clearChatLog(boolean showStateOnSession) {
        MHChatLogService.getInstance().deleteSessionLogs(this);
        notifyEvent(new MHWatch4Session.CHAT_LOG_CLEARED());
        if (showStateOnSession) {
            String msg = StringResourceUtil.getInstance().getGroupString(R.string.mx_mhapp_have_remove_chat_recode, getGroup());
            MHChatLogService.getInstance().addSysMsgLog(this, msg);
        } else {
            setRecentLogId(-1);
        }
        setUnread(0);
    }

    @Override
    public void resetSession() {
        if (getUnread() == 0)
            return;
        MHChatLogService.getInstance().finishSessionLogs(this);
        MHChatLogService.getInstance().clearSessionLogs(this);
        setUnread(0);
    }

    @Override
    public boolean canManageGroup() {
        return (getGroup() != null && getGroup().isAllowJoin());
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void setConfMeetingLength(long length) {
        setConfMeetingLength2(length);
    }

    @Override
    public long getConfMeetingLength() {
        return getConfMeetingLength2();
    }

    @Override
    public void setConfStartTime(long time) {
        setConfStartTime2(time);
    }

    @Override
    public long getConfStartTime() {
        return getConfStartTime2();
    }

    public void clearRecentLog() {
        setRecentLogId(-1);
        MHChatLogService.getInstance().deleteSessionLogs(this);
    }
}
