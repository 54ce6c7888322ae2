/*
 * Chat log entry with a fixed identity (id, session, sender, timestamp) and watched, persisted
 * fields for type, status, four extra longs and the content. Content changes reach the log's
 * watchers. The constructor registers contentWatcher, setContent links the content's watch info to
 * the log's as parent, and each content change is re-sent as a CONTENT event. Content is kept as
 * bytes through serializeContent and setContentFromBytes.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

class ChatLog extends MHWatch4ChatLog.WatchableChatLog implements MHIChatLog, Serializable {

    @DbColumn
 private final int id;
    @DbColumn
 private final MHISession session;
    @DbColumn
 private final MHIContact sender;
    /**
     * Never null: the constructor substitutes the current time for a null argument.
     */
    @DbColumn
    @NonNull private final Calendar timestamp;

    @DbColumn
    @NotifiableField
 private int type;
    @DbColumn
    @NotifiableField
 private int status = -1;
    /**
     * Reached by index 0 to 3 through getExtra and setExtra; -1 is the initial value.
     */
    @DbColumn
    @NotifiableField
    private long ex0 = -1, ex1 = -1, ex2 = -1, ex3 = -1;

    @DbColumn
    @NotifiableField
    private ChatContent content;

    private static final long serialVersionUID = 1L;

    ChatLog(int id, MHISession session, Calendar timestamp, MHIContact senderContact, int type, int status) {
        super();
        this.id = id;
        this.session = session;
        this.sender = senderContact;
        this.setType(type);
        this.setStatus(status);
        this.timestamp = timestamp == null ? Calendar.getInstance() : timestamp;
        // Field initializers run before this constructor body, so contentWatcher is already set
        // when it is registered here.
        addWatcher(contentWatcher, MHThreadModeEnum.POSTING, 0);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Example: id 42 gives ChatLog@42.
        return String.format(Locale.getDefault(), "ChatLog@%d", getId());
    }

    private static MHIContact getSelfContact() {
        return MHCore.getInstance().getContactService().getSelfContact();
    }

    @Override
    public long getId() {
        return id;
    }

    @NonNull
    @Override
    public Calendar getTimestamp() {
        return timestamp;
    }

    @Override
    public MHISession getSession() {
        return session;
    }

    @Override
    public MHIContact getSender() {
        return sender;
    }

    @Override
    public long getSenderId() {
        return sender == null ? -1 : sender.getId();
    }

    /**
     * Brief way to judge whether this log is sent by current user
     */
    @Override
    public boolean isSelf() {
        // Compares by reference, so it depends on the contact service returning the same self
        // contact object each time.
        return sender == getSelfContact();
    }

    @Override
    public boolean isNotSelf() {
        return sender != getSelfContact();
    }

    @Override
    public ChatContentType getContentType() {
        return ChatContentType.fromValue(getContentTypeId());
    }

    @Override
    public boolean isUnsent() {
        // Status 11 marks unsent; markViewed moves only 11 to 12 and leaves any other status
        // alone.
        return getStatus() == 11;
    }

    void markViewed() {
        if (getStatus() == 11) setStatus(12);
    }

    private long[] getExtras() {
        return new long[]{getEx0(), getEx1(), getEx2(), getEx3()};
    }

    private void setExtras(long[] values) {
        setEx0(values[0]);
        setEx1(values[1]);
        setEx2(values[2]);
        setEx3(values[3]);
    }

    @Override
    public long getExtra(int index) {
        return getExtras()[index];
    }

    /**
     * Reads all four extras, replaces one and writes all four back. Example: setExtra(2, 7) on
     * fresh values gives -1, -1, 7, -1; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    void setExtra(int index, long value) {
        long[] tmp = getExtras();
        tmp[index] = value;
        setExtras(tmp);
    }


    /**
     * Returns null when there is no content, and deserializeLog maps null bytes back to null
     * content.
     */
    byte[] serializeContent() {
        ChatContent content = getContent();
        return content == null ? null : content.serializeLog(this);
    }


    @Override
    public String getDisplayText(boolean addSenderName) {
        ChatContent content = getContent();

        if(content == null){
            return "";
        }
        String text = content.getDisplayText(this);
        // The sender's alias and a full-width colon are prefixed only in group sessions with a
        // known group; session must be non-null when a sender is present and addSenderName is
        // true.
        if (addSenderName && sender != null && session.isGroupSession() && session.getGroup() != null) {
            return session.getGroup().getMemberAlias(sender) + "：" + text;
        }
        return text;
    }

    @Override
    public String getDisplayDetail() {
        ChatContent content = getContent();
        if(content == null){
            return "";
        }
        return content.getDisplayDetail(this);
    }



    private MHWatch4ChatContent.ChatContentWatcherCombined contentWatcher = new MHWatch4ChatContent.ChatContentWatcherCombined() {
        @Override
        public void onChanged(@NonNull ChatContent mhiChatContent, MHChangedInfo info) {
            ChatLog.this.notifyWatchers(new MHWatch4ChatLog.CONTENT(mhiChatContent, mhiChatContent));
        }
    };


    @Override
    public void setContent(ChatContent content) {
        // super.setContent runs first; the parent link then lets changes in the new content reach
        // this log's watchers.
        super.setContent(content);
        if(null != content) {
            MxLog.debug(content.getDisplayDetail(this));
            content.getWatchInfo().addParent(getWatchInfo());
        }
    }

    public void setContentFromBytes(byte[] bytes){
        final ChatContent oldContent = this.content;
        // The old content is unlinked first so its changes stop reaching this log; bytes that are
        // null or unreadable leave the content null.
        if(null != oldContent) oldContent.getWatchInfo().removeParent(this.getWatchInfo());
        final ChatContent content = ChatContent.deserializeLog(this, bytes);
        setContent(content);
    }

}
