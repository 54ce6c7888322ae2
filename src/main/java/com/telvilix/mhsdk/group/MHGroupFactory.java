/*
 * Keeps one process-wide cache of group objects and lazily opens a per-login group store once the
 * login service reports a logged-in user. Lookups check the cache, then the store, then create an
 * empty group and ask the group service to sync it. Server answers (briefs, details, group lists)
 * are applied to groups found or created the same way. The cache set doubles as the lock for
 * adding and clearing groups, and every cached group gets this factory's watch info as a parent.
 * The watcher on cached members keeps each contact's in-working-group flag in step with active
 * membership of realname groups.
 */
package com.telvilix.mhsdk.group;

import android.database.Cursor;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/*package*/ class MHGroupFactory extends MHWatch4GroupFactory.WatchableGroupFactory
        implements MHIGroupFactory
{
    /*--------------------------- singleton stuff --------------------------------*/

    private static class SingletonInstance
    {
        /**
         * The holder class is initialised on the first getInstance call, so the factory is built
         * lazily, and the JVM's class-initialisation rules make that construction happen once even
         * across threads.
         */
        private static final MHGroupFactory instance = new MHGroupFactory();
    }

    static MHGroupFactory getInstance()
    {
        return SingletonInstance.instance;
    }

    /*--------------------------- field decls --------------------------------*/

    @NotifiableSet
    private final GroupSet   allCachedGroups   = new GroupSet();

    /**
     * Null until a logged-in user first needs it, and null again after close; methods reach it
     * through ensurePersistence or isPersistenceReady before use.
     */
    private @Nullable MHGroupPersistence    persistence;

    /*--------------------------- ctor stuff --------------------------------*/

    private MHGroupFactory()
    {
        // Field initialisers run before the constructor body, so groupWatcher is already assigned
        // here even though it is declared further down.
        watch4Group(groupWatcher);
    }

    /**
     * Only reacts to realname groups, and only to members whose active state counts, so the
     * contact flag tracks active membership of realname groups alone.
     */
    private MHWatch4Group.GroupWatcher groupWatcher
            = new MHWatch4Group.SimpleGroupWatcher() {

        @Override
        public void onChatidChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.CHATID chatid) {
            // A changed chat id changes how the set finds the group by code, so the set is asked
            // to re-index it.
            allCachedGroups.refreshGroup((MHGroup)group);
        }

        
        @Override
        public void onCachedMemberAdded(MHIGroup group, MHWatch4Group.CachedMembers.Added event)
        {
            // An added active member is enough to mark the contact as working, so no search over
            // other groups is needed.
            MemberInfo member = event.mapValue;
            if (group.isRealname()
                    && member.isActive())
            {
                member.contact.setInWorkingGroup(true);
            }
        }

        @Override
        public void onCachedMemberRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed event)
        {
            // A removal cannot simply clear the flag, because the contact may still be in another
            // working group; refreshContactState searches them all.
            MemberInfo member = event.mapValue;
            if (group.isRealname()
                    && member.isActive())
            {
                refreshContactState(member.contact);
            }
        }

        @Override
        public void onCachedMemberUpdated(MHIGroup group, MHWatch4Group.CachedMembers.Updated event)
        {
            MemberInfo oldMember = event.oldValue;
            MemberInfo newMember = event.newValue;
            // Only a flip of the active state matters; for example an update from active to
            // inactive triggers a full recompute for that contact.
            if (group.isRealname()
                    && (oldMember.isActive() != newMember.isActive()))
            {
                refreshContactState(newMember.contact);
            }
        }

    };

    /*--------------------------- lookup methods --------------------------------*/
    MHGroup getGroup(String gid) {
        // Cache, then store, then create and sync with an interval of -1; with no callback, a
        // group found in the cache or the store is returned without a sync.
        return loadGroup(gid, true, true, -1, null);
    }

    MHGroup fetchGroup(String groupId, MHOperationCallback<MHIGroup, Types.Ignored> callback) {
        // Looks up by group code rather than id, and asks the server when neither the cache nor
        // the store has it.
        return getGroupAsync(groupId, true, true, callback);
    }

    MHGroup getCachedGroup(String gid) {
        return allCachedGroups.findById(gid);
    }

    /**
     * Because allowCreate is false, a group missing from both cache and store is created empty and
     * returned without any sync request.
     */
    MHGroup getLocalGroup(String groupid) {
        return loadGroup(groupid, true, false, -1, null);
    }

    /*packge*/ Cursor queryMemberCursor(MHGroup g, boolean allMembers, Collection<Long> mids, @Nullable Integer limit) {
        // Returns null when no user is logged in, since the store cannot be opened then.
        ensurePersistence();
        if (persistence == null) return null;
        return persistence.queryMemberCursor(g, allMembers, mids, limit);
    }

    /*package*/ int getMemberCount(MHGroup group, boolean answered)
    {
        // Returns -1 rather than a count when the store cannot be opened.
        if (!isPersistenceReady()) return -1;
        assert persistence!=null;
        return persistence.countMembers(group, answered);
    }

    /*package*/ @Nullable List<MHIContact> readContacts(MHGroup g, boolean allMembers, @NonNull Cursor cursor, @Nullable Integer limit) {
        // Unlike the other readers this does not try to open the store, so it returns null until
        // something else has opened it.
        if (persistence == null) return null;

        long begin = SystemClock.elapsedRealtime();
        if (limit == null) {
            // A null limit means no limit.
            limit = Integer.MAX_VALUE;
        }
        List<MHIContact> result = persistence.readMembers(g, allMembers, cursor, limit);
        long eclapsed = SystemClock.elapsedRealtime() - begin;
        // Reads slower than 200 ms are logged with their duration; faster ones are silent.
        if (eclapsed > 200) {
            MxLog.verbose("consumed:", eclapsed);
        }
        return result;
    }

    /*--------------------------- persistence ---------------------------------*/

    private void ensurePersistence() {
        if (persistence != null) return;
        // Without a logged-in user the store stays null, and each caller treats that as not ready.
        if (!MHCore.getInstance().getLoginService().isLoggedIn()) return;

        MxLog.debug();

        // Groups cached before the store opened are dropped so that the cache is filled only from
        // this user's store.
        clearCachedGroups();
        persistence = MHGroupPersistence.create(this);
        // persistence is assigned before this call, so the isPersistenceReady check inside
        // refreshGroups sees it set and does not re-enter this method.
        refreshGroups();
    }

    private void releasePersistence()
    {
        if(persistence == null) return;
        MxLog.debug();

        // Cached groups belong to the store being released, so they are cleared together with it;
        // a later call re-creates both if a user is logged in.
        clearCachedGroups();

        persistence = null;
    }

    private boolean isPersistenceReady()
    {
        // Every check here may open the store as a side effect.
        ensurePersistence();
        return (persistence!=null);
    }

    /******************************
     *
     *  init and destroy stuff
     *
     ******************************/
    void close() {
        MxLog.verbose();
        // After close, the next call that needs the store opens a fresh one if a user is still
        // logged in.
        releasePersistence();
    }

    /*--------------------------- group list management ---------------------------------*/
    void purgeGroups(Collection<String> the_gids) {
        if (!isPersistenceReady()) return;
        assert persistence != null;

        LinkedList<String> gids = new LinkedList<>(the_gids);
        // Only groups that are not cached have their member rows deleted; for example gids a, b, c
        // with b cached deletes rows for a and c only.
        gids.removeAll(allCachedGroups.snapshotGroupIds());

        // 直接在DB上清理没必要的群成员列表的缓存，不需要让对象都活过来
        persistence.deleteMembers(gids, false);
        // Rows are deleted once for each value of the flag, so both kinds of member row go.
        persistence.deleteMembers(gids, true);
    }

    /*--------------------------- group management ---------------------------------*/

    /*package*/ @Nullable MHGroup loadGroup(String gid, boolean perThread, boolean allowCreate, long requestDetailIntervalInSeconds, MHIGroupService.AsyncGetCallback callback) {
        // Failures report -4 through the callback and return null, so a caller gets either a
        // callback result or a non-null group to work with.
        if (!isPersistenceReady()) {
            if(callback != null) {
                callback.onFailure(-4);
            }
            return null;
        }
        assert persistence != null;

        if (StringUtil.isEmpty(gid)) {
            MxLog.verbose("invalid id:", gid);
            if (callback != null) {
                callback.onFailure(-4);
            }
            return null;
        }

        // A cached group is returned at once unless the callback's canGet accepts it, in which
        // case callOld forces a sync below before the callback is answered.
        MHGroup group = allCachedGroups.findById(gid);
        boolean callOld = false;
        if (group != null) {
            if(callback != null && callback.canGet(group)){
                callOld = true;
            }

            if (!callOld) {
                if (callback != null) {
                    callback.onSuccess(group);
                }
                return group;
            }
        }

        // The store is only consulted when perThread is true; otherwise a missing group goes
        // straight to creation.
        if (group == null && perThread) {
            group = persistence.loadGroup(gid);
            // A stored group with an empty name also gets a brief request, provided its server
            // member flag is unset.
            fetchGroupIfIncomplete(group);
            if(group != null)
            {
                // Same rule as for the cache: a stored group is returned at once unless canGet
                // asks for a fresh sync.
                callOld = callback != null && callback.canGet(group);

                if (!callOld) {
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                    return group;
                }
            }

        }

        if (group==null) {
            // createGroup returns the existing instance if another caller cached the id in the
            // meantime.
            group = createGroup(gid, null);
        }

        // With a callback, success or failure is reported only after the sync finishes; without
        // allowCreate or callOld the callback is answered at once with the possibly empty group.
        if (callOld || allowCreate) {
            if (callback == null) {
                MHGroupService.getInstance().syncGroupWithTimeout(group, false, null, requestDetailIntervalInSeconds);
            } else {
                // The lambda needs an effectively final copy because group is reassigned above.
                final MHGroup finalGroup = group;
                MHGroupService.getInstance().syncGroupWithTimeout(group, false, new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onSuccess()
                    {
                        callback.onSuccess(finalGroup);
                    }

                    @Override
                    protected void onFailure(int errorCode)
                    {
                        callback.onFailure(errorCode);
                    }
                }, requestDetailIntervalInSeconds);
            }
        } else if (callback != null) {
            callback.onSuccess(group);
        }

        return group;
    }

    public List<MHGroup> getGroups(List<String> groupIds, boolean fillingLocal, boolean autoLoad) {
        // Returns null, not an empty list, when the store is not ready or no ids are given.
        if (!isPersistenceReady()) return null;
        assert persistence != null;

        if (groupIds.isEmpty()) return null;

        Set<String> missedIds = new HashSet<>();
        for (String gid : groupIds) {
            if (StringUtil.isEmpty(gid)) {
                MxLog.verbose("invalid id:", gid);
                continue;
            }

            MHGroup group = allCachedGroups.findById(gid);
            if (group != null) continue;

            // Collects the ids that are neither empty nor already cached.
            missedIds.add(gid);
        }

        if (fillingLocal && !missedIds.isEmpty()) {
            Set<MHGroup> groups =  persistence.loadGroups(missedIds);
            // Only groups whose server member flag is unset get a brief request; the others are
            // used as stored.
            fetchGroupsDetail(groups);

            for(MHGroup g : groups){
                missedIds.remove(g.getId());
            }
        }

        if (!missedIds.isEmpty()) {
            List<MHGroup> newcomes = new LinkedList<>();
            for(String gid : missedIds) {
                // Ids found in neither place become empty cached groups, and autoLoad decides
                // whether their briefs are requested.
                newcomes.add( createGroup(gid, null) );
            }

            if(autoLoad) {
                MHGroupService.getInstance().fetchGroupBriefs(newcomes, null);
            }
        }

        List<MHGroup> result = new LinkedList<>();
        // The result is read back from the cache in the order of groupIds, so an id listed twice
        // appears twice, and only groups present in the cache are returned.
        for (String gid : groupIds) {
            MHGroup group = allCachedGroups.findById(gid);
            if(group != null){
                result.add(group);
            }
        }

        return result;
    }

    private void refreshGroups() {
        if (!isPersistenceReady()) return;
        assert persistence != null;

        // The store is queried with fixed flag values and a fixed filter string; what it loads
        // comes from the store's own handling of them.
        persistence.queryGroupsByFlags(false, true, true, null, true, true, "=\"ppt\"");
    }

    private @Nullable MHGroup getGroupAsync(String groupcode, boolean loadFromDB, boolean fetchWhenLocalDontExist,
                                            MHOperationCallback<MHIGroup, Types.Ignored> callback)
    {
        // Reports -4 with a null second argument on each local failure, matching the two-argument
        // callback type.
        if (!isPersistenceReady()) {
            if(callback != null){
                callback.onFailure(-4, null);
            }
            return null;
        }
        assert persistence!=null;

        if (StringUtil.isEmpty(groupcode)) {
            MxLog.verbose("invalid id:", groupcode);
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return null;
        }

        // This looks up by group code (the chat id) rather than id, and so does the database
        // fallback.
        MHGroup grp = allCachedGroups.findByCode(groupcode);
        // A cached hit answers the callback and returns before the store is touched.
        if (grp!=null) {
            if (callback!=null) {
                callback.onSuccess(grp);
            }
            return grp;
        }

        if (loadFromDB) {
            grp = persistence.loadGroupByChatId(groupcode);
        }

        if (grp == null && fetchWhenLocalDontExist) {
            // When the server is asked, the callback is handed to the group service, which answers
            // it later, and this method returns null.
            MHGroupService.getInstance().fetchGroupDetail(groupcode, callback);
        }else
        {
            if (callback != null)  {
                // Without a server fetch, the callback is answered now: failure -4 if nothing was
                // found, success otherwise.
                if(grp == null)
                    callback.onFailure(-4, null);
                else
                    callback.onSuccess(grp);
            }
        }

        return grp;
    }

    /*package*/ void loadMember(@NonNull MHGroup group, @NonNull MHIContact contact) {
        // Wraps the single contact id so the same two-pass load is used.
        this.loadMembers(group, Collections.singleton( contact.getId() )  );
    }

    /**
     * Reads the stored rows of these contacts, active and pending, into the group's cache.
     */
    private void loadMembers( @NonNull MHGroup group, Collection<Long> contactUids) {
        if (!isPersistenceReady()) return;
        assert persistence != null;

        long begin = SystemClock.elapsedRealtime();

        // The store is read twice, once for each value of the boolean flag, so both kinds of row
        // reach the group's cache.
        persistence.loadMembers(group.getId(), false, contactUids, 0);
        persistence.loadMembers(group.getId(), true,  contactUids, 0);

        long eclapsed = SystemClock.elapsedRealtime() - begin;
        // Slow loads over 200 ms are logged, as in readContacts.
        if(eclapsed > 200) {
            MxLog.verbose("consumed:", eclapsed);
        }
    }

    /*package*/
    MHGroup createGroup(String gid, SundryUtil.IGenericCallback1<MHGroup> completionCallback)
    {
        // The id is logged only for calls made off the service thread.
        if (!ThreadUtil.isServiceThread()) {
            MxLog.verbose(gid);
        }

        MHGroup group;
        // Check and insert share one lock, so two callers creating the same id get the same
        // instance and the set never holds duplicates.
        synchronized (allCachedGroups) {
            group = allCachedGroups.findById(gid);
            if (group != null) {
                MxLog.verbose("exists id:", gid);
                return group;
            }

            group = new MHGroup(gid);
            if (completionCallback != null) {
                // The callback runs under the lock, after construction but before the group is in
                // the cache or watchers hear of it, so it can fill the group in before anyone else
                // sees it.
                completionCallback.onResult(group);
            }

            allCachedGroups.add(group);
        }

        // Watchers are notified outside the lock, after the group is already findable.
        notifyWatchers(new MHWatch4GroupFactory.CachedGroups.Added(group));

        // Linking the group's watch info to this factory lets events from the group reach the
        // factory's watchers.
        group.getWatchInfo().addParent(getWatchInfo());
        return group;
    }

    private void clearCachedGroups() {
        // An empty cache returns early, so no Cleared event is sent for it.
        if (allCachedGroups.size() == 0) return;

        Set<MHGroup> oldGroups;
        synchronized (allCachedGroups) {
            // The snapshot is copied under the lock so the parent links can be removed afterwards
            // without holding it.
            oldGroups = new HashSet<>(allCachedGroups.snapshotGroups());
            allCachedGroups.clear();
        }

        for(MHGroup oldGrp : oldGroups) {
            oldGrp.getWatchInfo().removeParent(getWatchInfo());
        }

        // One Cleared event stands for all removed groups; no per-group removal event is sent.
        notifyWatchers(new MHWatch4GroupFactory.CachedGroups.Cleared());
    }

    void applyGroupBriefs(RequestGroupsBrief.SuccessRsp rsp)
    {
        if(rsp == null || rsp.groups == null) return ;

        for(RequestGroupsBrief.SuccessRsp.GroupBean info : rsp.groups)
        {
            // getLocalGroup creates missing groups, so a brief is skipped only when the store is
            // not ready or the id is empty.
            MHGroup g = getLocalGroup(info.groupid);
            if (g != null) {
                g.applyBrief(info);
            }
        }
    }

    MHGroup applyGroupDetail(RequestGroupDetail.SuccessRsp rsp)
    {
        // Returns null for a null answer, an empty group id, or a store that is not ready.
        if(rsp == null) return null;

        String groupId = rsp.groupid;;
        if(StringUtil.isEmpty(groupId)) return null;

        MHGroup g = getLocalGroup(groupId);
        if(g == null){
            MxLog.verbose("group == null");
            return g;
        }

        // Groups that were missing are created first, so every valid detail answer lands on a
        // cached group.
        g.applyDetail(rsp);
        return g;
    }

    MHGroup applyGroupDetailWithoutMember(RequestGroupDetailWithoutMember.SuccessRsp rsp)
    {
        // The answer has no member list, so applyDetail leaves the cached members alone.
        return applyGroupDetail(rsp);
    }

    MHGroup applyOpenGroupAttach(RequestOpenGroupAttach.SuccessRsp rsp)
    {
        // Handled as a group detail answer, so the same null rules and creation apply.
        return applyGroupDetail(rsp);
    }

    /* 用于获取群列表 */
    void applyGroupList(RequestListGroups.SuccessRsp rsp)
    {
        if(rsp == null) return;

        try {
            /* 本地存在的，500-”not“server存在 */
            Set<String> groupIds = new HashSet<>();

            // The ids of both lists are merged before any unsaving, so a group in either list
            // stays saved.
            groupIds.addAll(applyGroupInfos(rsp.groups, false));
            groupIds.addAll(applyGroupInfos(rsp.sysgroups, true));

            // Only saved cached groups are checked, since filterGroups(true, ...) keeps saved
            // ones. Any of them absent from both server lists is marked not saved.
            Set<MHGroup> guids = filterGroups(true, null, null, null, null);
            for(MHGroup g : guids)
            {
                // Example: saved cached groups a and b with server lists holding only a leaves a
                // saved and marks b not saved.
                if(groupIds.contains(g.getId())) continue;

                g.setSaved(false);
            }
        }
        catch (Exception e) {
            // Any exception is logged and swallowed, so groups handled before the failure keep
            // their changes and the unsaving pass may not run.
            MxLog.debug(null, e);
        }
    }

    @NonNull  private Set<String> applyGroupInfos(List<RequestListGroups.SuccessRsp.GroupInfo> groupInfos, boolean isCall) {
        HashSet<String> groupidList = new HashSet<>();
        // A null list yields an empty id set, which means none of those ids protects a group from
        // being unsaved.
        if(groupInfos == null) return groupidList;

        for(RequestListGroups.SuccessRsp.GroupInfo info : groupInfos)
        {
            groupidList.add(info.id);
            // getGroup may create the group and request its detail. Saved and sys-group flags are
            // set immediately either way.
            MHGroup g = getGroup(info.id);
            if (g != null) {
                g.setSaved(true);
                // The isCall argument sets the sys-group flag, so a group in the sysgroups list is
                // marked a system group and one in the groups list is marked not.
                g.setSysGroup(isCall);
            }
        }

        return groupidList;
    }


    /*package*/ Set<MHGroup> filterGroups(@Nullable Boolean saved,
                                          @Nullable Boolean realname,
                                          @Nullable Boolean dismissed,
                                          @Nullable Boolean isHidden,
                                          @Nullable Boolean sysGroup) {
        if (saved == null && realname == null && dismissed == null && isHidden == null && sysGroup == null) {
            // With no filter at all, the plain cache snapshot is returned.
            return allCachedGroups.snapshotGroups();
        }
        Set<MHGroup> sets;
        // Saved or realname requests start from GroupManager's sets. Every non-null flag must then
        // match the group exactly, and null flags are ignored.
        if (saved != null && saved) {
            sets = GroupManager.getInstance().getSavedGroups();
        } else if (realname != null && realname) {
            sets = GroupManager.getInstance().getRealnameGroups();
        } else {
            // Example: filterGroups(null, true, false, null, null) starts from the realname set,
            // then drops any dismissed group.
            sets = allCachedGroups.snapshotGroups();
        }
        Iterator<MHGroup> iterator = sets.iterator();
        while (iterator.hasNext()) {
            MHGroup mhGroup = iterator.next();

            if ( saved != null
                    && (   (saved &&  !mhGroup.isSaved())
                    || (!saved &&  mhGroup.isSaved())
            ))
                iterator.remove();
            else if ( realname != null
                    && (   (realname  && !mhGroup.isRealname())
                    || ( !realname && mhGroup.isRealname())
            ))
                iterator.remove();
            else if ( dismissed != null
                    && (   (dismissed &&  !mhGroup.isDismissed())
                    || (!dismissed && mhGroup.isDismissed())
            ))
                iterator.remove();
            else if ( isHidden != null
                    && (   (isHidden && !mhGroup.isHidden())
                    || ( !isHidden && mhGroup.isHidden())
            ))
                iterator.remove();
            else if ( sysGroup != null
                    && (   (sysGroup && !mhGroup.isSystemGroup())
                    || ( !sysGroup && mhGroup.isSystemGroup())
            ))
                iterator.remove();
        }

        return sets;
    }

    /** 过滤出 working group */
    /*package*/ Set<MHGroup> filterActiveGroups(@Nullable Boolean checkExpire,
                                                @Nullable Boolean bindMySchedule,
                                                @Nullable Boolean noMySchedule,
                                                @Nullable Boolean saved,
                                                @Nullable Boolean realname,
                                                @Nullable Boolean dismissed,
                                                @Nullable Boolean isHidden,
                                                @Nullable Boolean sysGroup) {
        Set<MHGroup> sets;
        // Unlike filterGroups, only saved picks the starting set, and only checkExpire,
        // bindMySchedule, noMySchedule and saved are tested afterwards.
        if (saved != null && saved) {
            sets = GroupManager.getInstance().getSavedGroups();
        } else {
            sets = allCachedGroups.snapshotGroups();
        }
        Iterator<MHGroup> iterator = sets.iterator();
        while (iterator.hasNext()) {
            MHGroup mhGroup = iterator.next();
            // 过滤掉不当前working 群: a working group has me as a member, is not dismissed, has a
            // share id (a conference group) and is shown in the session list.
            if (!mhGroup.isMember() || mhGroup.isDismissed()
                    || StringUtil.isEmpty(mhGroup.getShareId())
                    || !mhGroup.isShowNameInSession()) {
                iterator.remove();
                continue;
            }

            if ( checkExpire != null && checkExpire) {
                MHISession session =
                        MHCore.getInstance().getSessionService().getSession(mhGroup);
                long nowTime = System.currentTimeMillis();
                long startTime = session.getConfStartTime();
                long dur = session.getConfMeetingLength();
                if (startTime <= 0 || nowTime < startTime + dur) {
                    MxLog.debug("--->>>20200911 remove " , mhGroup.getName());
                    iterator.remove();
                    continue;
                }
            }

            // With bindMySchedule true, a group stays only if it has an active schedule session or
            // is in a conference.
            if ( bindMySchedule != null && bindMySchedule &&
                    !MySchedulesHandler.getInstance().hasActiveSession(mhGroup) &&
                    !MHCore.getInstance().getConferenceService().isGroupInConf(mhGroup.getId())){
                iterator.remove();
                continue;
            }

            // With noMySchedule true, the reverse: a group with an active schedule session or in a
            // conference is dropped.
            if ( noMySchedule != null && noMySchedule && ( MySchedulesHandler.getInstance().hasActiveSession(mhGroup)
            || MHCore.getInstance().getConferenceService().isGroupInConf(mhGroup.getId())) ){
                iterator.remove();
                continue;
            }

            if ( saved != null
                    && (   (saved &&  !mhGroup.isSaved())
                    || (!saved &&  mhGroup.isSaved())
            ))
                iterator.remove();
        }

        return sets;
    }

    private MHGroup findGroupOfContact(MHIContact contact, boolean onlyWorking) {
        // Searches realname groups that are not dismissed, in whatever order the set yields them.
        Set<MHGroup> groups = filterGroups(null, true, false, null, null);
        for(MHGroup group : groups) {
            // With onlyWorking, a group counts only if the current user is also a member of it.
            if (group.hasMember(contact)
                    && (!onlyWorking || group.isMember()))
                return group;
        }
        return null;
    }

    private void refreshContactState(MHIContact contact) {
        // The flag is true when at least one such group remains, so leaving one group does not
        // clear it while another still holds the contact.
        contact.setInWorkingGroup(findGroupOfContact(contact, true) != null);
    }

    private void fetchGroupIfIncomplete(MHGroup g) {
        if (g == null) return;
        // Only a group with an empty name is treated as incomplete.
        if(StringUtil.isEmpty(g.getName()))
        {
            fetchGroupsDetail(Collections.singleton(g ));
        }
    }

    private void fetchGroupsDetail(Collection<MHGroup> groups) {
        LinkedList<MHGroup> retards = new LinkedList<>();
        for(MHGroup group : groups)
        {
            // A group whose server member flag is already set gets no brief request, even when
            // called from fetchGroupIfIncomplete.
            if(group.getMembersFlagInServer()==null)
            {
                retards.add(group);
            }
        }

        if(!retards.isEmpty())
            MHGroupService.getInstance().fetchGroupBriefs(retards, null);
    }

}
