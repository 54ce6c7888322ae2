/*
 * Keeps three sets of groups, favourite, realname and saved, in step with the group cache and with
 * flag changes on single groups. It fires an Added or Removed set event only when a set's
 * membership actually changes. The constructor fills the sets from the factory's current groups,
 * then registers two watchers on MHGroupFactory. After that, factory add, remove and clear events
 * and per-group flag events all lead into updateFavourite and updateRealnameAndSaved. One instance
 * is created lazily through a holder class.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.HashSet;
import java.util.Set;

public class GroupManager extends MHWatch4GroupManager.WatchableGroupManager implements MHIGroupManager, IMHWatchable {

    //  ===========================================
    //
    //  Singleton
    private static class SingletonInstance {
        /**
         * The JVM initialises the holder class on the first getInstance call, so the constructor,
         * with its initial fill and watcher registration, runs once.
         */
        private static final GroupManager instance = new GroupManager();
    }
    static GroupManager getInstance() {
        return SingletonInstance.instance;
    }

    //  ===========================================


    @NotifiableSet @NonNull private final HashSet<MHGroup> favoriteGroups = new HashSet<>();
    /**
     * These are plain HashSets, so membership depends on MHGroup's equals and hashCode. Like
     * favoriteGroups, they change only through the update methods, and callers outside only get
     * copies.
     */
    @NotifiableSet @NonNull private final HashSet<MHGroup> realnameGroups = new HashSet<>();
    @NotifiableSet @NonNull private final HashSet<MHGroup> savedGroups    = new HashSet<>();

    /**
     * When a group is added, its current flags decide membership. When it is removed, hintRemove
     * is true, so it leaves all three sets whatever its flags are. Clearing the cache empties all
     * three sets.
     */
    private MHWatch4GroupFactory.GroupFactoryWatcher factoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public void onGroupAdded(@NonNull MHIGroupFactory source, MHWatch4GroupFactory.CachedGroups.Added event) {
            updateFavourite((MHGroup) event.item, false);
            updateRealnameAndSaved((MHGroup) event.item, false);
        }

        @Override
        public void onGroupRemoved(@NonNull MHIGroupFactory source, MHWatch4GroupFactory.CachedGroups.Removed event) {
            updateFavourite((MHGroup) event.item, true);
            updateRealnameAndSaved((MHGroup) event.item, true);
        }

        @Override
        public void onGroupsCleared(@NonNull MHIGroupFactory source, @NonNull MHWatch4GroupFactory.CachedGroups.Cleared event) {
            clearAll();
        }
    };

    /**
     * Each flag change re-checks only the sets that flag can affect. Realname and saved share one
     * method, so a change to either re-checks both, and the unchanged set fires nothing.
     */
    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onFavouriteChanged(@NonNull MHIGroup source, @NonNull MHWatch4Group.FAVOURITE event) {
            updateFavourite((MHGroup) source, false);
        }

        @Override
        public void onRealnameChanged(@NonNull MHIGroup source, @NonNull MHWatch4Group.FLAG_REALNAME event) {
            updateRealnameAndSaved((MHGroup) source, false);
        }

        @Override
        public void onSavedChanged(@NonNull MHIGroup source, @NonNull MHWatch4Group.FLAG_SAVED event) {
            updateRealnameAndSaved((MHGroup) source, false);
        }
    };


    private GroupManager() {
        // Seeding happens before the watchers are registered, while the instance is still being
        // built and no other code holds it yet.
        for (MHGroup group : MHGroupFactory.getInstance().filterGroups(null, null, null, null, null)) {
            updateFavourite(group, false);
            updateRealnameAndSaved(group, false);
        }
        MHGroupFactory.getInstance().addWatcher(factoryWatcher, MHThreadModeEnum.POSTING, 0);
        MHGroupFactory.getInstance().addWatcher(groupWatcher, MHThreadModeEnum.POSTING, 0);
    }

    //  ===========================================

    Set<MHGroup> getRealnameGroups() {
        // Returns a copy. Callers can keep it or change it without affecting the tracked set, and
        // the copy does not show later updates.
        return new HashSet<MHGroup>(realnameGroups);
    }

    Set<MHGroup> getSavedGroups() {
        return new HashSet<MHGroup>(savedGroups);
    }

    //  ===========================================

    private void clearAll() {
        // Each group is removed one by one, so watchers of the sets get a Removed event for every
        // group that leaves.
        MxLog.warn();
        // The union makes sure a group that is in several sets is processed once.
        Set<MHGroup> all = new HashSet<MHGroup>(favoriteGroups);
        all.addAll(realnameGroups);
        all.addAll(savedGroups);
        for (MHGroup group : all) {
            updateFavourite(group, true);
            updateRealnameAndSaved(group, true);
        }
        // The loop has already removed every member and fired its events, so these calls only make
        // sure the sets end up empty.
        favoriteGroups.clear();
        realnameGroups.clear();
        savedGroups.clear();
    }

    private void updateFavourite(MHGroup group, boolean hintRemove) {
        // Favourite membership follows isFavourite(). An event fires only when add or remove actually
        // changes the set.
        if (hintRemove || !group.isFavourite()) {
            // For example, a favourite group already in the set gets false from add and fires
            // nothing. The same group with hintRemove true is removed and fires one Removed event,
            // even though isFavourite() is still true.
            if (favoriteGroups.remove(group)) {
                fireEvent(new MHWatch4GroupManager.FAVORITE_GROUPS_SET.Removed(group));
            }
        } else {
            if (favoriteGroups.add(group)) {
                fireEvent(new MHWatch4GroupManager.FAVORITE_GROUPS_SET.Added(group));
            }
        }
    }

    /**
     * @param hintRemove true：强制移除
     */
    private void updateRealnameAndSaved(MHGroup group, boolean hintRemove) {

        // Realname membership follows isRealname() and saved membership follows isSaved().
        // The two are updated on their own, so either one can fire its event without the other.
        if (hintRemove || !group.isRealname()) {
            // For example, a group that is saved but not realname ends up only in savedGroups, and
            // fires at most one SAVED_GROUPS_SET.Added.
            if (realnameGroups.remove(group)) {
                fireEvent(new MHWatch4GroupManager.REALNAME_GROUPS_SET.Removed(group));
            }
        } else {
            if (realnameGroups.add(group)) {
                fireEvent(new MHWatch4GroupManager.REALNAME_GROUPS_SET.Added(group));
            }
        }

        if (hintRemove || !group.isSaved()) {
            if (savedGroups.remove(group)) {
                fireEvent(new MHWatch4GroupManager.SAVED_GROUPS_SET.Removed(group));
            }
        } else {
            if (savedGroups.add(group)) {
                fireEvent(new MHWatch4GroupManager.SAVED_GROUPS_SET.Added(group));
            }
        }
    }


    //  ===========================================
}
