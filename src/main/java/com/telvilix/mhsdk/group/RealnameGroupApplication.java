package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An application to bring new members into a real-name group: who applied and which contacts are
 * to be invited. It is stored in TBL_GROUP_INVITE_APPLICATION; an application built with id -1 is
 * stored at once and takes the id the store gives it, so that chat logs can refer to it.
 */
public class RealnameGroupApplication extends MHWatch4RealnameGroupApplication.WatchableRealnameGroupApplication {

    /**
     * These values are stored with the application and carried as the old and new values of STATUS
     * events.
     */
    static final int STATUS_PENDING = 0;
    static final int STATUS_APPROVED = 1;
    static final int STATUS_REJECTED = 2;

    private int id;
    @NonNull private final MHGroup group;
    private final MHIContact applicant;
    private List<RealnameGroupInviteEvent> inviteEvents;
    private int status = STATUS_PENDING;

    RealnameGroupApplication(int id, @NonNull MHGroup group, MHIContact applicant, List<RealnameGroupInviteEvent> inviteEvents) {
        this.id = id;
        this.group = group;
        this.applicant = applicant;
        // A null list becomes an empty one, so updateStatus and save can iterate without a null
        // check.
        this.inviteEvents = inviteEvents == null ? new ArrayList<RealnameGroupInviteEvent>() : inviteEvents;
        // The insert runs after the fields are set, so the stored row has group, applicant and
        // invitees. Status is still pending at this point, and an id of 0 is inserted too.
        if (id <= 0) {
            RealnameGroupApplicationPersistence.getInstance().insert(this);
        }
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    @NonNull
    public MHIGroup getGroup() {
        return group;
    }

    public MHIContact getApplicant() {
        return applicant;
    }

    /**
     * The live list: MHGroupService changes its entries in place and then calls save.
     */
    public List<RealnameGroupInviteEvent> getInviteEvents() {
        return inviteEvents;
    }

    void setInviteEvents(List<RealnameGroupInviteEvent> inviteEvents) {
        this.inviteEvents = inviteEvents;
    }

    int getStatus() {
        return status;
    }

    void setStatus(int status) {
        int old = this.status;
        // Setting the same status fires no event.
        if (old != status) {
            this.status = status;
            fireEvent(new MHWatch4RealnameGroupApplication.STATUS(old, status));
        }
    }

    /**
     * Once every invitee has accepted, the application is approved; a rejected one stays
     * rejected.
     */
    void updateStatus() {
        if (status == STATUS_REJECTED) return;
        // With no invitees the application stays pending: an empty list never counts as all
        // accepted.
        boolean allAccepted = !inviteEvents.isEmpty();
        for (RealnameGroupInviteEvent event : inviteEvents) {
            if (!event.isAccepted()) {
                allAccepted = false;
                break;
            }
        }
        // An approved application goes back to pending if any invitee is no longer accepted.
        setStatus(allAccepted ? STATUS_APPROVED : STATUS_PENDING);
    }

    public boolean isApproved() {
        return status == STATUS_APPROVED;
    }

    public boolean isRejected() {
        return status == STATUS_REJECTED;
    }

    /**
     * Writes the current invitees and status back to the store.
     */
    void save() {
        // Status is recomputed before the write so the stored status matches the invitees. Any
        // STATUS event fires before the row is updated.
        updateStatus();
        RealnameGroupApplicationPersistence.getInstance().update(this);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "RealnameGroupApplication@%d:%s", id, group.getId());
    }
}
