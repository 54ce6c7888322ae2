/*
 * Chat content of type 3001 for an invitation to join a real-name group, holding the group id,
 * group name and an accepted flag. The display text depends on whether the current user sent the
 * invite. The detail text uses the stored group name and falls back to the notice of the group
 * loaded by id. The serialized layout is version 2, and version 1 records, which lack the flag,
 * can still be read.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.StringResourceUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Assert;

public class ChatContentGroupInviteMember extends ChatContent{
    /**
     * Builds instances with empty id and name for the content type, asserting the requested value
     * is 3001; the fields are then meant to be filled by deserialize.
     */
    private static ChatContentType.ChatContentHandler HANDLER = new ChatContentType.ChatContentHandler()
    {
        @Override
        public ChatContent createContent(ChatContentType type) {
            Assert.assertEquals(TYPE.getValue(),type.getValue());
            return new ChatContentGroupInviteMember("","");
        }
    };
    /**
     * Declared after HANDLER because static fields initialize in textual order.
     */
    public static final ChatContentType TYPE = new ChatContentType(3001,"GROUP_INVITE_MEMBER",HANDLER);

    private String  groupId;
    private String  groupName;
    /**
     * Present in the stream only from version 2; reading a version 1 record leaves it unchanged,
     * which is false on a fresh instance.
     */
    private boolean accepted;
    ChatContentGroupInviteMember(String groupId, String groupName) {
        super(TYPE.getValue());
        this.groupId=groupId;
        this.groupName=groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    public String getDisplayText(MHIChatLog chatLog) {
        Assert.assertEquals(chatLog.getContentTypeId(),TYPE.getValue());

        // The sender id is compared with the current user's own contact id to decide which wording
        // to show.
        if(chatLog.getSenderId() == MHCore.getInstance().getContactService().getSelfContactId())
            return "您的邀请已发送";
        else
            return "邀请您加入实名团队";
    }

    @Override
    public String getDisplayDetail(MHIChatLog chatLog) {
        // Loaded before the sender check because the final fallback also passes it on; it may be
        // null.
        MHGroup group = MHGroupService.getInstance().loadGroup( groupId );

        if( chatLog.getSender() != null )
        {
            String remark = groupName;
            // A null or blank name is replaced by the loaded group's notice, or by empty text when
            // no group is found.
            if (remark ==null || remark.trim().length() ==0) {
                remark = "";
                if (group != null){
                    remark = group.getNotice();
                }

            }
            if(chatLog.getSenderId() == MHCore.getInstance().getContactService().getSelfContactId())
                return String.format("您发起加入%s实名团队的邀请，点击可查看详情。",remark.trim());
            else
                return String.format("%s邀请您加入实名团队%s，点击可查看详情。", chatLog.getSender().getDisplayName(),remark.trim());
        }
        // Reached only when the chat log has no sender.
        return StringResourceUtil.getInstance().getGroupString(R.string.mx_mhapp_join_invite,group);
    }

    @Override
    protected void serialize(MHIChatLog chatLog, ObjectOutputStream out) throws IOException {
        // Version 2 layout: version byte, then groupId, groupName and accepted written as objects,
        // accepted being boxed to Boolean.
        out.writeByte(2); // 版本号
        out.writeObject(groupId);
        out.writeObject(groupName);
        out.writeObject(accepted);
    }

    @Override
    protected void deserialize(MHIChatLog chatLog, ObjectInputStream in) throws IOException,ClassNotFoundException {
        // Versions above 2 are rejected. Version 1 has no accepted object, so the flag is read
        // only when the version is greater than 1.
        int version = in.readByte();
        if(version > 2)
            throw new IOException();

        groupId = (String)in.readObject();
        groupName= (String)in.readObject();
        if(version > 1)
            accepted = (Boolean) in.readObject();
    }

    /**
     * Empty; calling it initializes the class, which creates HANDLER and TYPE.
     */
    static void initialize()
    {
    }
}
