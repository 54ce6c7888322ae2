package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.contact.MHIContact;

/**
 * One invitee of a real-name group application. It starts out not accepted; approving the
 * application (MHGroupService.inviteRealnameMembers) marks it accepted, which also makes it
 * handled.
 */
public class RealnameGroupInviteEvent {

    private final MHIContact invitee;
    private boolean accepted;

    public RealnameGroupInviteEvent(MHIContact invitee) {
        this.invitee = invitee;
    }

    public MHIContact getInvitee() {
        return invitee;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * Package-private: outside code reads the same flag through isHandled.
     */
    boolean isAccepted() {
        return accepted;
    }

    /**
     * An invite is handled once it has been accepted; until then the application stays open.
     */
    public boolean isHandled() {
        return accepted;
    }
}
