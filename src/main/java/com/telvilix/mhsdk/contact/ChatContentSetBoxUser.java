/*
 * Chat content carrying an invitation that makes a user the box user, registered with type id
 * 4001. The static handler builds an empty instance for the type, which deserialize then fills
 * from the stream. getDisplayText and getDisplayDetail build the text shown for a chat log of this
 * type from the stored user and inviter names.
 */
package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.StringResourceUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Assert;

public class ChatContentSetBoxUser extends ChatContent {

    private long userId;
    private String userName;
    private String inviterName;

    /**
     * Declared before boxUserType but reads it only when createContent is called, after both
     * statics are set. The placeholder id -1 and empty names are replaced by deserialize.
     */
    private static ChatContentType.ChatContentHandler handler = new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent createContent(ChatContentType chatContentType) {
            Assert.assertEquals(boxUserType.getValue(), chatContentType.getValue());
            return new ChatContentSetBoxUser(-1, "", "");
        }
    };

    public static final ChatContentType boxUserType = new ChatContentType(4001, "SET_BOX_USER", handler);


    ChatContentSetBoxUser(long userId, String userName, String inviterName) {
        super(boxUserType.getValue());
        this.userId = userId;
        this.userName = userName;
        this.inviterName = inviterName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String getDisplayText(MHIChatLog chatLog) {
        Assert.assertEquals(chatLog.getContentTypeId(), boxUserType.getValue());
        String base = StringResourceUtil.getInstance().getString2(R.string.mx_mhapp_invite_become_box_user);
        // The inviter name is appended after a full-width colon only when it is non-empty.
        if (inviterName != null && inviterName.length() > 0) {
            base += "：" + inviterName;
        }
        return base;
    }

    @Override
    public String getDisplayDetail(MHIChatLog chatLog) {
        if (chatLog.getSender() != null) {
            String userName = this.userName;
            // A blank stored name is replaced by the display name of the contact with userId, or
            // stays empty when no contact is found.
            if (userName == null || userName.trim().length() == 0) {
                userName = "";
                MHIContact userContact =
                        MHContactFactory.getInstance().getContact(userId);
                if (userContact != null) {
                    userName = userContact.getDisplayName();
                }
            }
            return String.format("%s邀请您成为%s使用人，点击可查看详情。", chatLog.getSender().getDisplayName(), userName.trim());
        }
        // Without a sender, a fixed resource string is used instead of the formatted sentence.
        return StringResourceUtil.getInstance().getString2(R.string.mx_mhapp_box_user_invite);
    }

    @Override
    protected void serialize(MHIChatLog chatLog, ObjectOutputStream o) throws IOException {
        // Stream layout is version byte, user id, user name; inviterName is not written.
        o.writeByte(1);  // version
        o.writeLong(userId);
        o.writeObject(userName);
    }

    @Override
    protected void deserialize(MHIChatLog chatLog, ObjectInputStream o) throws IOException, ClassNotFoundException {
        int ver = o.readByte();
        // A version above 1 is rejected with IOException; version 1 and below are read with the
        // same layout.
        if (ver > 1) {
            throw new IOException();
        }
        userId = o.readLong();
        userName = (String) o.readObject();
    }

    static void initialize() {
    }
}
