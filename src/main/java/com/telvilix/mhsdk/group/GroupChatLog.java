/*
 * Adds chat-log entries for group events, and clears a group's session. System messages go into
 * the group's own session. Realname application entries and invitation entries go into the session
 * of the other contact, and which contact that is depends on which side is the local user.
 * Sessions are looked up through MHCore's session service, and logs are added through the
 * MHChatLogService instance.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;

import org.junit.Assert;

class GroupChatLog {
    static MHIChatLog getChatLog(MHIGroup group, String msgText) {
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        return MHChatLogService.getInstance().addSysMsgLog(session, msgText);
    }

    /**
     * The system message is added only if the group has no session, or its session has no recent
     * log yet. Otherwise nothing is added and null is returned.
     */
    static MHIChatLog getChatLogIfNoSession(MHIGroup group, String msgText) {
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        if (session == null || session.getRecentLog() == null) {
            return MHChatLogService.getInstance().addSysMsgLog(session, msgText);
        } else {
            return null;
        }
    }

    /**
     * 实名群专用.
     */
    static MHIChatLog createRealnameChatLog(
            MHIGroup group, RealnameGroupApplication application) {
        Assert.assertNotNull(application);
        MHIContact owner = group.getOwner();
        MHIContact applicant = application.getApplicant();
        Assert.assertNotNull(group);
        Assert.assertNotNull(owner);

        MHISession session;
        int logType;
        // If the local user is the applicant, the entry goes into the owner's session with log
        // type 1. If the local user is the owner, it goes into the applicant's session with type
        // 11. Any other case throws. In both cases the applicant is passed as the sender.
        if (applicant.isSelf()) {
            session = MHCore.getInstance().getSessionService().getSession(owner);
            logType = 1;
        } else if (owner.isSelf()) {
            session = MHCore.getInstance().getSessionService().getSession(applicant);
            logType = 11;
        } else {
            throw new AssertionError("internal error");
        }

        ChatContentGroupApplication chatContent = new ChatContentGroupApplication(application.getId());
        return MHChatLogService.getInstance().addContentLog(session, -1, applicant, chatContent, logType);
    }

    static MHIChatLog createInviteChatLog(MHIGroup group, MHIContact igniter, MHIContact invitee) {
        MHISession session;
        int logType;
        // Same split as the realname case: a local igniter writes into the invitee's session with
        // type 1, and a local invitee writes into the igniter's session with type 11. The igniter
        // is always the sender.
        if (igniter.isSelf()) {
            session = MHCore.getInstance().getSessionService().getSession(invitee);
            logType = 1;
        } else if (invitee.isSelf()) {
            session = MHCore.getInstance().getSessionService().getSession(igniter);
            logType = 11;
        } else {
            throw new AssertionError("internal error");
        }
        ChatContentGroupInviteMember chatContent = new ChatContentGroupInviteMember(group.getId(), group.getName());
        return MHChatLogService.getInstance().addContentLog(session, -1, igniter, chatContent, logType);
    }

    static void deactivateSession(MHIGroup group) {
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        // A group without a session is skipped. The false flag is passed to clearChatLog
        // unchanged.
        if (session != null) {
            session.clearChatLog(false);
        }
    }
}
