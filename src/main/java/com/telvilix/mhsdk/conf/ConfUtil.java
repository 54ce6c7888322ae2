package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Entry to the conference service, and small helpers over conferences and participants.
 */
public class ConfUtil {

    public static IMHConferenceService getService() {
        return ConfService.getInstance();
    }

    /**
     * Whether this client is in a lesson conference whose group has a main classroom, and is not
     * that main classroom itself. False for a null conference or one without such a group.
     */
    public static boolean imOtherThanMainClass(@Nullable IMHConference conference) {
        if (conference == null) {
            return false;
        }
        MHIGroup group = conference.getGroup();
        // A mainClassId of 0 or below means the group has no main classroom.
        return group != null && group.getMainClassId() > 0 && !conference.imMainClass();
    }

    /**
     * The user ids of the participants, in order; null participants are skipped.
     */
    @NonNull
    public static List<Long> getParticipantsUid(@Nullable Collection<IMHParticipant> participants) {
        // Never null: a null collection gives an empty, modifiable list.
        List<Long> uids = new ArrayList<>();
        if (participants != null) {
            for (IMHParticipant participant : participants) {
                if (participant != null) {
                    // Ids are not filtered; the list follows the participants one to one, nulls
                    // aside.
                    uids.add(participant.getContactId());
                }
            }
        }
        return uids;
    }

    /**
     * The member ids of the participants, in order; null participants are skipped.
     */
    @NonNull
    public static List<Integer> getParticipantsMid(@Nullable Collection<IMHParticipant> participants) {
        List<Integer> mids = new ArrayList<>();
        if (participants != null) {
            for (IMHParticipant participant : participants) {
                if (participant != null) {
                    // As for uids: no id is filtered out.
                    mids.add(participant.getMemberId());
                }
            }
        }
        return mids;
    }
}
