/*
 * Chat content of type 3002 for a request to invite new members into a real-name group; only the
 * application id is stored and serialized. When displayed, the id is resolved through the chat
 * log's session group to a real-name application and its invite events. The first invitee's name
 * and the invite count then shape the detail text. A non-positive id is shown as a timeout notice.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.StringResourceUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;

import org.junit.Assert;

public class ChatContentGroupApplication extends ChatContent {

    /**
     * Factory the content type calls to build empty instances; it asserts the requested type value
     * is 3002, and the new instance has applicationId 0 until deserialize sets it.
     */
    private static ChatContentType.ChatContentHandler HANDLER = new ChatContentType.ChatContentHandler()
    {
        @Override
        public ChatContent createContent(ChatContentType type) {
            Assert.assertEquals(TYPE.getValue(),type.getValue());
            return new ChatContentGroupApplication();
        }
    };
    /**
     * Declared after HANDLER because static fields initialize in textual order, so the handler
     * already exists when the type is built.
     */
    public static final ChatContentType TYPE = new ChatContentType(3002,"GROUP_INVITE_APPLICATION",HANDLER);

    //申请id
    private int applicationId;

    public int getApplicationId() {
        return applicationId;
    }

    /**
     * Returns null when the id is not positive, the chat log is null or the session has no group;
     * otherwise the group, cast to MHGroup, is asked for the application by id.
     */
    private RealnameGroupApplication getApplication(MHIChatLog chatLog)
    {
        if( applicationId > 0 && chatLog != null )
        {
            MHGroup group = (MHGroup) chatLog.getSession().getGroup();
            if( group == null )
            {
                return null;
            }

            return group.getRealnameApplication(applicationId);
        }

        return null;
    }

    private List<RealnameGroupInviteEvent> getInviteEvents(MHIChatLog chatLog )
    {
        RealnameGroupApplication app = getApplication(chatLog);
        if( app == null )
        {
            return null;
        }

        return app.getInviteEvents();
    }

    private int countInvites(MHIChatLog chatLog )
    {
        List<RealnameGroupInviteEvent> events = getInviteEvents(chatLog);
        // Zero whenever any step of the lookup chain yields null.
        return events == null ? 0 : events.size();
    }

    private ChatContentGroupApplication()
    {
        super(TYPE.getValue());
    }

    ChatContentGroupApplication( int applicationId)
    {
        super(TYPE.getValue());
        this.applicationId = applicationId;
    }

    @Override
    public String getDisplayText(MHIChatLog chatLog) {
        Assert.assertEquals(chatLog.getContentTypeId(),TYPE.getValue());

        return "申请邀请新成员加入实名团队";
    }


    @Override
    public String getDisplayDetail(MHIChatLog chatLog) {
        if( applicationId <= 0 )
        {
            return StringResourceUtil.getInstance().getString2(R.string.mx_mhapp_join_group_have_timeout);
        }

        String targetName = "";

        List<RealnameGroupInviteEvent> invites = getInviteEvents(chatLog);
        if( invites != null && invites.size() > 0 )
        {
            // Only the first invitee is named; any others are covered by the count.
            final RealnameGroupInviteEvent invite = invites.get(0);
            if( invite != null )
            {
                MHIContact contact = invite.getInvitee();
                if( contact != null )
                {
                    targetName = contact.getDisplayName();
                }
            }
        }

        if( chatLog.getSender() != null )
        {
            MHIGroup group = chatLog.getSession().getGroup();
            if( group != null )
            {
                // countInvites repeats the whole lookup chain. An empty or missing list gives 0
                // and falls to the plural branch. Example: sender A, first invitee B, three
                // invites, group G gives A申请邀请B等（共3人）加入实名团队G，点击可查看详情。
                if( countInvites(chatLog) == 1 )
                {
                    return String.format( "%s申请邀请%s加入实名团队%s，点击可查看详情。",
                            chatLog.getSender().getDisplayName(),
                            targetName,
                            group.getName());
                }
                else
                {
                    return String.format(Locale.getDefault(),
                            "%s申请邀请%s等（共%d人）加入实名团队%s，点击可查看详情。",
                            chatLog.getSender().getDisplayName(),
                            targetName,
                            countInvites(chatLog),
                            group.getName());
                }
            }
        }
        // Reached when the sender or the session group is null.
        return StringResourceUtil.getInstance().getString2(R.string.mx_mhapp_join_request);
    }

    /**
     * 序列化实现
     */
    @Override
    protected void serialize(MHIChatLog chatLog, ObjectOutputStream out) throws IOException
    {
        out.writeByte(1); // 版本号

        out.writeInt(applicationId);
    }

    /**
     * 反序列化实现
     */
    @Override
    protected void deserialize(MHIChatLog chatLog, ObjectInputStream in) throws IOException
    {
        int version = in.readByte();
        // Rejects any version above 1, so a newer layout fails with IOException instead of being
        // misread.
        if(version > 1)
            throw new IOException();

        applicationId = in.readInt();
    }

    /**
     * Empty; calling it initializes the class, which runs the static initializers that create
     * HANDLER and TYPE.
     */
    static void initialize()
    {
    }
}
