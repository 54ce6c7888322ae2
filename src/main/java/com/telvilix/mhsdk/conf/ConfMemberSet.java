package com.telvilix.mhsdk.conf;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The members of a conference, found by member id or by user id. A member's ids can change when the
 * server sends them (a member added with id -1 gets its real id later), so update re-indexes it.
 * Pushes and the main thread both reach it, so every method is synchronized.
 */
class ConfMemberSet {
    /**
     * Kept in the order added, so copies list members that way; the maps index the same members.
     */
    private final Set<MHConfMember> members = new LinkedHashSet<>();
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, MHConfMember> byMemberId = new HashMap<>();
    private final Map<Long, MHConfMember> byUid = new HashMap<>();

    synchronized void add(MHConfMember member) {
        // A member already present is not re-indexed here; call update after its ids change.
        if (members.add(member)) {
            index(member);
        }
    }

    synchronized void remove(MHConfMember member) {
        if (members.remove(member)) {
            unindex(member);
        }
    }

    /**
     * Re-indexes a member after its member id or user id changed.
     */
    synchronized void update(MHConfMember member) {
        if (members.contains(member)) {
            unindex(member);
            index(member);
        }
    }

    @Nullable
    synchronized MHConfMember getByMemberId(int memberId) {
        return byMemberId.get(memberId);
    }

    @Nullable
    synchronized MHConfMember getByUid(long uid) {
        return byUid.get(uid);
    }

    synchronized int size() {
        return members.size();
    }

    /**
     * A copy, so callers may iterate and change it while members come and go.
     */
    synchronized Set<IMHParticipant> asParticipants() {
        return new LinkedHashSet<IMHParticipant>(members);
    }

    /**
     * A copy, as asParticipants.
     */
    synchronized Set<MHConfMember> asConfMembers() {
        return new LinkedHashSet<>(members);
    }

    private void index(MHConfMember member) {
        // member ids of 0 or below are not assigned yet, so they are not looked up
        if (member.getMemberId() > 0) {
            // A second member with the same id replaces the first in the map, though both stay in
            // the set.
            byMemberId.put(member.getMemberId(), member);
        }
        // Unlike member ids, uid 0 is indexed; only negatives mean none.
        if (member.getContactId() >= 0) {
            byUid.put(member.getContactId(), member);
        }
    }

    private void unindex(MHConfMember member) {
        // the member may be indexed under ids it no longer has, so it is looked for by identity
        byMemberId.values().remove(member);
        byUid.values().remove(member);
    }

    @Override
    public synchronized String toString() {
        return members.toString();
    }
}
