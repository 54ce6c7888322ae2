/*
 * Records a box-user invitation or a system message into the chat log of the session belonging to
 * a contact.
 */
package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;

class ContactChatLog {

    static MHIChatLog createBoxUserLog(MHIContact contact, MHIContact account,
                                       MHIContact user, String inviterName) {
        MHISession s;
        int sndFlag;
        // The session belongs to whichever side is not the current user. If the contact is self,
        // the account's session is used with sender flag 1; if the account is self, the contact's
        // session is used with flag 11. If neither is self, an AssertionError is thrown.
        if (contact.isSelf()) {
            s = MHCore.getInstance().getSessionService().getSession(account);
            sndFlag = 1;
        }
        else if (account.isSelf()) {
            s = MHCore.getInstance().getSessionService().getSession(contact);
            sndFlag = 11;
        }
        else {
            throw new AssertionError("internal error");
        }
        ChatContentSetBoxUser content = new ChatContentSetBoxUser(user.getId(), user.getName(), inviterName);
        return MHChatLogService.getInstance().addContentLog(s,
                -1, contact, content, sndFlag);
    }

    static MHIChatLog getChatLog(MHIContact contact, String message) {
        // Adds the message as a system log to the contact's session.
        MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
        return MHChatLogService.getInstance().addSysMsgLog(session, message);
    }
}
