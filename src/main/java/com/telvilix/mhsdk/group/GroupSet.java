/*
 * Keeps a set of MHGroup objects with two lookup indexes, by id and by chat id (the code), and
 * keeps the three maps in step. Every change and lookup is synchronized on the set itself, and the
 * snapshot methods return copies so callers can iterate without holding the lock. groupKeysByGroup
 * is the membership record: it decides size() and remembers which id and code each group was
 * indexed under, which removal relies on.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Contract;

/**
 * Indexes groups by object, id and code (the chat id); the keys recorded in GroupKeys are the ones used for
 * removal, so later changes to a group's id or code are picked up only through refreshGroup.
 */
class GroupSet {

    /**
     * Keyed by the MHGroup object as judged by its equals and hashCode; the stored keys are the id
     * and code at indexing time, not the group's current values.
     */
    private final HashMap<MHGroup, GroupKeys> groupKeysByGroup = new HashMap<>();
    private final HashMap<String, MHGroup> groupsById = new HashMap<>();
    private final HashMap<String, MHGroup> groupsByCode = new HashMap<>();

    public int size() {
        return groupKeysByGroup.size();
    }


    /**
     * Returns a new HashSet, so later adds or removals do not show in the copy and changing the
     * copy does not touch this set.
     */
    synchronized Set<MHGroup> snapshotGroups() {
        return new HashSet<>(groupKeysByGroup.keySet());
    }

    synchronized Set<String> snapshotGroupIds() {
        return new HashSet<>(groupsById.keySet());
    }


    synchronized MHGroup findById(String groupId){
        return groupsById.get(groupId);
    }


    synchronized MHGroup findByCode(String groupCode) {
        return groupsByCode.get(groupCode);
    }


    @Contract
    synchronized boolean add(MHGroup groupForSwap) {
        MxLog.debug(groupForSwap);
        return groupForSwap != null
                && putGroup(groupForSwap);
    }

    private synchronized boolean putGroup(@NonNull MHGroup group) {
        // A group already present with the same id and chat id is left alone and returns false; if
        // either key changed, the group is indexed again under its current keys.
        GroupKeys groupKeys4Search = groupKeysByGroup.get(group);
        if (groupKeys4Search != null
                && StringUtil.isEqual(groupKeys4Search.groupId, group.getId())
                && StringUtil.isEqual(groupKeys4Search.groupCode, group.getChatId()) ) {
            return false;//already exists
        }
        GroupKeys groupKeys = new GroupKeys(group.getId(), group.getChatId());
        groupKeysByGroup.put(group, groupKeys);
        // Empty or null ids and codes are not indexed, so such a group is counted and listed but
        // cannot be found by that key.
        if (!StringUtil.isEmpty(group.getId())) {
            groupsById.put(group.getId(), group);
        }
        if (!StringUtil.isEmpty(group.getChatId())) {
            groupsByCode.put(group.getChatId(), group);
        }
        return true;
    }


    private synchronized void removeGroup(MHGroup group) {
        // Uses the keys recorded at indexing time rather than the group's current getters, so the
        // right index entries go even after the group's id or code has changed.
        GroupKeys groupKeys = groupKeysByGroup.remove(group);
        if (groupKeys != null) {
            groupsById.remove(groupKeys.groupId);
            groupsByCode.remove(groupKeys.groupCode);
        }
    }

    /**
     * Only acts on groups already in the set. For example, a group indexed as id "g1" and code
     * "c1" whose code is now "c2" loses its "g1" and "c1" entries and is indexed again as "g1" and
     * "c2".
     */
    synchronized void refreshGroup(MHGroup group) {
        if (groupKeysByGroup.containsKey(group)) {
            removeGroup(group);
            putGroup(group);
        }
    }


    synchronized void clear() {
        groupKeysByGroup.clear();
        groupsById.clear();
        groupsByCode.clear();
    }

    private class GroupKeys {
        GroupKeys(String groupId, String groupCode) {
            this.groupId = groupId;
            this.groupCode = groupCode;
        }
        final String groupId;
        final String groupCode;
    }

}
