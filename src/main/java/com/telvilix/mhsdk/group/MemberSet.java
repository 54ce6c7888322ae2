package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The member map of one group, keyed by contact. MHGroup synchronizes on this object around a
 * read-then-write, so each method here is a plain map operation; the put methods return the
 * entry they stored so that the caller can compare it with the previous one.
 */
class MemberSet {

    /**
     * HashMap iteration order is unspecified, so getContacts keeps that order rather than
     * insertion order.
     */
    private final HashMap<MHIContact, MemberInfo> members = new HashMap<>();

    @Nullable
    synchronized MemberInfo get(MHIContact contact) {
        // A null contact returns null without a map lookup.
        if (contact == null) return null;
        return members.get(contact);
    }

    synchronized int size() {
        return members.size();
    }

    synchronized boolean contains(MHIContact contact) {
        return contact != null && members.containsKey(contact);
    }

    /**
     * A copy; later changes to the map do not show in it.
     */
    @NonNull
    synchronized Set<MHIContact> getContacts() {
        return new LinkedHashSet<>(members.keySet());
    }

    synchronized MemberInfo putMember(@NonNull MHIContact contact, String nickname, String remark) {
        // put overwrites any existing entry, so an attacher or pending invitee becomes a formal
        // member. Read the previous entry before calling to compare.
        return put(new MemberInfo(contact, MemberInfo.MemberType.MEMBER, nickname, remark));
    }

    synchronized MemberInfo putAttacher(@NonNull MHIContact contact, String nickname, String remark) {
        return put(new MemberInfo(contact, MemberInfo.MemberType.ATTACHER, nickname, remark));
    }

    /**
     * A contact that is already a member or an attacher keeps its entry: an invitation does not
     * demote it. Only unknown contacts and pending ones get a pending entry.
     */
    synchronized MemberInfo putAppending(@NonNull MHIContact contact, String nickname, String remark) {
        MemberInfo old = members.get(contact);
        // Returning the same old object lets a caller that compares entries see no change.
        if (old != null && old.isActive()) {
            return old;
        }
        return put(new MemberInfo(contact, MemberInfo.MemberType.APPENDING, nickname, remark));
    }

    synchronized MemberInfo remove(MHIContact contact) {
        if (contact == null) return null;
        // Returns the removed entry, or null when the contact had none.
        return members.remove(contact);
    }

    /**
     * Formal members hold the group's rights (invite, manage); attachers and pending invitees do
     * not.
     */
    synchronized boolean isAdmin(MHIContact contact) {
        // Calling the synchronized get from here is allowed because Java monitors are reentrant.
        MemberInfo info = get(contact);
        return info != null && info.type == MemberInfo.MemberType.MEMBER;
    }

    /**
     * True for a contact that joined an open group as an attacher.
     */
    synchronized boolean isJoined(MHIContact contact) {
        MemberInfo info = get(contact);
        return info != null && info.type == MemberInfo.MemberType.ATTACHER;
    }

    /**
     * This is unsynchronized and is only called from synchronized methods of this class.
     */
    private MemberInfo put(MemberInfo info) {
        members.put(info.contact, info);
        return info;
    }
}
