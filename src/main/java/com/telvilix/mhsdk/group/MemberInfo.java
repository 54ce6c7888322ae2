package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.ObjectUtil;

import java.util.Locale;

/**
 * One cached entry of a group's member map: the contact, how it belongs to the group and its
 * in-group nickname and remark. Entries are immutable; a change replaces the entry, so watchers
 * get the old and the new value in one Updated event.
 */
public class MemberInfo {

    /**
     * MEMBER: a formal member. ATTACHER: a visitor attached to an open group (stored in the
     * member table's "attacher" column). APPENDING: invited into a real-name group and not yet
     * accepted (kept in the pending table).
     */
    public enum MemberType {
        /**
         * The enum only distinguishes membership kinds; isActive and isPending test against
         * APPENDING.
         */
        MEMBER,
        ATTACHER,
        APPENDING
    }

    @NonNull public final MHIContact contact;
    @NonNull public final MemberType type;
    @NonNull public final String nickname;
    @NonNull public final String remark;

    MemberInfo(@NonNull MHIContact contact, @NonNull MemberType type, String nickname, String remark) {
        this.contact = contact;
        this.type = type;
        // null is stored as "", so equals, hashCode and toString never meet a null nickname or
        // remark.
        this.nickname = nickname == null ? "" : nickname;
        this.remark = remark == null ? "" : remark;
    }

    /**
     * Formal members and attachers count in the group's member total; pending invitees do not.
     */
    public boolean isActive() {
        return type != MemberType.APPENDING;
    }

    public boolean isPending() {
        return type == MemberType.APPENDING;
    }

    /**
     * A pending invitee that drops out never was a member, so its removal fires no event and
     * writes no leave notice.
     */
    public boolean isSilent() {
        return isPending();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MemberInfo)) return false;
        MemberInfo other = (MemberInfo) o;
        // Contacts are compared by identity, so two contact objects with the same id are unequal
        // entries.
        return contact == other.contact
                && type == other.type
                && ObjectUtil.isEqual(nickname, other.nickname)
                && ObjectUtil.isEqual(remark, other.remark);
    }

    @Override
    public int hashCode() {
        // contact, type, nickname and remark are all non-null, so none of these hashCode calls can
        // throw.
        int result = contact.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + nickname.hashCode();
        result = 31 * result + remark.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "MemberInfo:%d:%s:%s", contact.getId(), type, nickname);
    }
}
