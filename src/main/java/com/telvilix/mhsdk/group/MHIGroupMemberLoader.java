package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.LinkedHashSet;

/**
 * Loads a group's members page by page: the owner and cached members first, then stored ones.
 * Obtained from MHIGroup.createMemberLoader.
 */
public interface MHIGroupMemberLoader {

    /**
     * May block while members are read from the database; returns at most count members not
     * returned before by this loader.
     */
    @NonNull
    LinkedHashSet<MHIContact> loadMembers(int count);
}
