/*
 * Singleton group service that turns caller requests into server calls through GroupRequestUtil
 * and, when a call succeeds, writes the result into the MHGroup objects held by MHGroupFactory
 * before calling the base HTTP callback, which delivers the outcome to the caller's wrapped
 * callback. Server push topics, login status events and a group watcher all feed the same factory
 * state, so local and pushed changes meet in one cache. On login the group list is fetched, then
 * briefs are paged in, then groups with thin member lists are refreshed in the background; on
 * logout the factory is closed. Attached open groups are kept alive by a self-rescheduling ping
 * that detachGroup cancels.
 */
package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.service.Correction;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHGroupService
        extends MHWatch4GroupService.WatchableGroupService
        implements MHIGroupService {

    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onRealnameChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.FLAG_REALNAME flag) {
            refreshMembership(group);
        }

        @Override
        public void onSavedChanged(@NonNull MHIGroup group, @NonNull MHWatch4Group.FLAG_SAVED flag) {
            refreshMembership(group);
        }

        // A real-name group that contains me but is not saved is added to my saved list. Groups
        // without me are only logged.
        private void refreshMembership(@NonNull MHIGroup group) {
            if (group.isMember()) {
                if (group.isRealname() && !group.isSaved()) {
                    addToMyList(group, null);
                }
            } else {
                MxLog.warn("not contains me");
            }
        }
    };

    /**
     * Delegates to loadGroup, so asking for a group that is not cached may block for up to 1000
     * ms.
     */
    @Override
    @Nullable
    public MHIGroup getGroup(String groupId) {
        return loadGroup(groupId);
    }

    /**
     * Package-private accessor. The holder class builds the instance on the first call, and class
     * initialization runs the constructor once even when several threads make that first call
     * together.
     */
    static MHGroupService getInstance(){
        return SingletonInstance.instance;
    }

    /**
     * Runs once, through SingletonInstance. It connects the service to push topics, the login
     * event bus, the factory's watch tree and its own group watcher, then initializes the two chat
     * content types.
     */
    private MHGroupService() {
        MHPushDispatcher dispatcher = MHPushDispatcher.getInstance();
        // Each topic string is bound to its own handler instance; a push whose topic string
        // differs is not routed to these handlers.
        dispatcher.addHandler("mx.group.group_invite", new PushHandler.GroupInviteHandler());
        dispatcher.addHandler("mx.group.group_kick", new PushHandler.GroupKickHandler());
        dispatcher.addHandler("mx.group.group_dismiss", new PushHandler.GroupDismissHandler());
        dispatcher.addHandler("mx.group.group_change", new PushHandler.GroupChangeHandler());
        dispatcher.addHandler("mx.group.member_apply", new PushHandler.MemberApplyHandler());
        dispatcher.addHandler("mx.group.authgroup_invited", new PushHandler.AuthGroupInvitedHandler());
        dispatcher.addHandler("mx.group.tp_chatid_added", new PushHandler.TpChatIdAddedHandler());
        dispatcher.addHandler("mx.group.self_group_created", new PushHandler.SelfGroupCreatedHandler());
        dispatcher.addHandler("mx.group.self_group_added", new PushHandler.SelfGroupAddedHandler());
        dispatcher.addHandler("mx.group.group_reservation_chat", new PushHandler.GroupReservationChatHandler());
        dispatcher.addHandler("mx.group.self_group_removed", new PushHandler.SelfGroupRemovedHandler());
        dispatcher.addHandler("mx.group.self_group_quit", new PushHandler.SelfGroupQuitHandler());
        dispatcher.addHandler("mx.group.confauth_change", new PushHandler.ConfAuthChangeHandler());
        // The schedule alarm topic reuses the reservation-chat handler class, so alarms are
        // handled the same way as group reservation chat pushes.
        dispatcher.addHandler("mx.schedule.alarm", new PushHandler.GroupReservationChatHandler());
        dispatcher.addHandler("mx.schedule.create", new PushHandler.GroupReservationCreateHandler());


        // Registration lets onMessageEvent receive login status changes. Without it the group list
        // would not be synced on login and the factory would not be closed on logout.
        MHCore.getInstance().getEventBus().register(this);

        // Registers this service's watch info as a parent of the factory's watch info.
        MHGroupFactory.getInstance().getWatchInfo().addParent(getWatchInfo());

        // The group watcher is invoked on the thread that posts the change.
        addWatcher(groupWatcher, MHThreadModeEnum.POSTING, 0L);

        ChatContentGroupApplication.initialize();
        ChatContentGroupInviteMember.initialize();
    }

    @Override
    public MHIGroupManager getGroupManager() {
        return GroupManager.getInstance();
    }

    /**
     * Logs a warning when the id is not cached, because the call below will then wait for the
     * server. It always passes a 1000 ms wait, so a call on the main thread can stall for up to a
     * second.
     */
    @Nullable
    public MHGroup loadGroup(String id) {
        if (MHGroupFactory.getInstance().getCachedGroup(id) == null) {
            MxLog.warn(id, "syncWait default 1000");
        }
        return loadGroupWithWait(id, 1000L);
    }

    /**
     * Passes the wait through to the factory. A wait of zero or less skips the warning. The result
     * may be null, as the annotation allows.
     */
    @Nullable
    public MHGroup loadGroupWithWait(String id, long syncWaitMs) {
        if (syncWaitMs > 0 && MHGroupFactory.getInstance().getCachedGroup(id) == null) {
            MxLog.warn(id, "syncWait:", syncWaitMs);
        }
        return MHGroupFactory.getInstance().loadGroup(id, true, true, syncWaitMs, null);
    }

    /**
     * Uses the same factory load as loadGroupWithWait, but passes -1 as the wait and supplies the
     * callback, so the result reaches asyncGetCallback and the return value is ignored.
     */
    @Override
    public void fetchGroup(String id, AsyncGetCallback asyncGetCallback) {
        MHGroupFactory.getInstance().loadGroup(id, true, true, -1, asyncGetCallback);
    }

    @NonNull
    @Override
    public List<MHIGroup> queryGroupsByIds(@NonNull LinkedList<String> groupids) {
        // A null result from the factory becomes a fresh empty LinkedList. Otherwise the factory's
        // list is cast to the interface type through CollectionUtil.
        List<MHGroup> mhGroups = MHGroupFactory.getInstance().getGroups(groupids, true, true);
        if (mhGroups == null) {
            return new LinkedList<>();
        }
        return CollectionUtil.castList(mhGroups);
    }

    @Override
    public void fetchGroupById(String id, MHOperationCallback<MHIGroup, Types.Ignored> callback) {
        MHGroupFactory.getInstance().fetchGroup(id, callback);
    }

    /**
     * Wraps the factory's filterGroups result, called with every argument null, in an unmodifiable
     * view. The joined, saved, real-name, normal and schedule variants below differ only in the
     * flags passed to filterGroups or filterActiveGroups.
     */
    @NonNull
    @Override
    public Set<MHIGroup> getGroups() {
        return Collections.<MHIGroup>unmodifiableSet(MHGroupFactory.getInstance().filterGroups(null, null, null, null, null));
    }

    @NonNull
    @Override
    public Set<MHIGroup> getJoinedGroups() {
        return Collections.<MHIGroup>unmodifiableSet(MHGroupFactory.getInstance().filterGroups(true, null, null, null, null));
    }

    @NonNull
    @Override
    public Set<MHIGroup> getSavedGroups() {
        return Collections.<MHIGroup>unmodifiableSet(
                MHGroupFactory.getInstance().filterActiveGroups(true, false, false, true, null, null, null, null));
    }

    @NonNull
    @Override
    public Set<MHIGroup> getRealnameGroups() {
        return Collections.<MHIGroup>unmodifiableSet(MHGroupFactory.getInstance().filterGroups(null, true, null, null, null));
    }

    @NonNull
    @Override
    public Set<MHIGroup> getNormalGroups() {
        return Collections.<MHIGroup>unmodifiableSet(
                MHGroupFactory.getInstance().filterActiveGroups(true, false, true, null, null, null, null, null));
    }

    @NonNull
    @Override
    public Set<MHIGroup> getScheduleGroups() {
        return Collections.<MHIGroup>unmodifiableSet(
                MHGroupFactory.getInstance().filterActiveGroups(false, true, false, null, null, null, null, null));
    }

    /**
     * If my own contact is missing it is added to the caller's collection, so that collection is
     * changed in place. When my contact is unknown the method returns without ever calling the
     * callback. On success the group is fetched from the factory by the returned id and filled in
     * locally before the callback sees it.
     */
    @Override
    public void createGroup(final String groupName, final boolean isRealname, boolean canEditInfo,
                                       Collection<MHIContact> cts, final MHOperationCallback<MHIGroup, Types.Ignored> callback) {

        MxLog.info(groupName, isRealname, cts.size());

        final MHIContact ct = ContactUtil.getMyContact();
        if (ct == null) {
            return;
        }

        // contains relies on the contacts' equals, so my contact is not added a second time when
        // an equal one is already present.
        if (!cts.contains(ct)) {
            cts.add(ct);
        }

        final Collection<MHIContact> members = cts;
        GroupRequestUtil.createGroup(groupName, ct, isRealname, canEditInfo, null, members,
                new HttpCallback1<RequestCreateGroup.SuccessRsp>() {
                    @Override
                    protected void onSuccess(RequestCreateGroup.SuccessRsp data) {
                        // The response supplies only the id, so name, owner and real-name flag are
                        // set here from the request arguments.
                        MHGroup group = MHGroupFactory.getInstance().getLocalGroup(data.groupid);
                        group.setName(groupName);
                        group.setOwner(ct);
                        group.setRealname(isRealname);
                        group.setShowNameInSession(true);

                        // Real-name groups refresh each member directly. Other groups first offer
                        // each member to the queue helper with no names, and members it does not
                        // queue are written at once with empty name fields. flushLog after the
                        // loop writes whatever the helper collected.
                        MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.createDefault(group);
                        for (MHIContact ct2 : members) {
                            if (isRealname) {
                                group.refreshMember(ct2);
                            } else {
                                if (!helper.tryQueue(ct2.getId(), null, null, false, false)) {
                                    group.updateMember(ct2, "", "", false);
                                }
                            }
                        }

                        // Set after the loop so the count reflects the members that the loop wrote
                        // to the cache.
                        group.setMemberCount(group.getCachedMemberCount());
                        helper.flushLog();

                        // Real-name groups get a fixed text; other groups get the success resource
                        // string for this group. In app mode, a group whose display name is still
                        // empty gets a different fixed text instead.
                        String tips = isRealname
                                ? "创建实名团队成功"
                                : StringResourceUtil.getInstance().getGroupString(R.string.mx_group_create_group_success, group);

                        GroupChatLog.getChatLogIfNoSession(group, MHConstants.isApp() && StringUtil.isEmpty(group.getDisplayName())
                                ? "创建群聊成功" : tips);

                        // The callback runs before super.onSuccess, so the caller receives the
                        // fully filled group object.
                        if (callback != null) {
                            callback.onSuccess(group);
                        }

                        super.onSuccess(data);
                    }

                    @Override
                    protected void onFailure(int responseCode) {
                        if (callback != null) {
                            callback.onFailure(responseCode, null);
                        }
                        super.onFailure(responseCode);
                    }
                });
    }

    /**
     * Follows the same flow as createGroup: it adds my own contact to the caller's collection and
     * returns silently when that contact is unknown. The differences are that groupInfo is also
     * sent, and the success log has no app-mode fallback text.
     */
    @Override
    public void createGroupWithType(final String groupName, final String groupInfo,
                            final boolean isRealname,
                            boolean canEditInfo,
                            Collection<MHIContact> members,
                            final MHOperationCallback<MHIGroup, Types.Ignored> callback) {

        MxLog.info(groupName, groupInfo, isRealname, members.size());

        final MHIContact ct = ContactUtil.getMyContact();
        if (ct == null) {
            return;
        }
        if (!members.contains(ct)) {
            members.add(ct);
        }

        final Collection<MHIContact> cts = members;

        // groupName is the first argument to createGroupWithDetail, while the local name set on
        // success comes from groupInfo.
        GroupRequestUtil.createGroupWithDetail(groupName, groupInfo, ct, isRealname, canEditInfo, null, members,
                new HttpCallback1<RequestCreateGroup.SuccessRsp>() {
                    @Override
                    protected void onSuccess(RequestCreateGroup.SuccessRsp data) {
                        MHGroup group = MHGroupFactory.getInstance().getLocalGroup(data.groupid);
                        // The name is groupInfo; groupName went to the request as the group type.
                        group.setName(groupInfo);
                        group.setOwner(ct);
                        group.setRealname(isRealname);
                        group.setShowNameInSession(true);

                        MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.createDefault(group);
                        for (MHIContact ct2 : cts) {
                            if (isRealname) {
                                group.refreshMember(ct2);
                            } else {
                                if (!helper.tryQueue(ct2.getId(), null, null, false, false)) {
                                    group.updateMember(ct2, "", "", false);
                                }
                            }
                        }

                        group.setMemberCount(group.getCachedMemberCount());
                        helper.flushLog();

                        String tips = isRealname
                                ? "创建实名团队成功"
                                : StringResourceUtil.getInstance().getGroupString(R.string.mx_group_create_group_success, group);

                        GroupChatLog.getChatLogIfNoSession(group, tips);

                        if (callback != null) {
                            callback.onSuccess(group);
                        }

                        super.onSuccess(data);
                    }

                    @Override
                    protected void onFailure(int responseCode) {
                        if (callback != null) {
                            callback.onFailure(responseCode, null);
                        }
                        super.onFailure(responseCode);
                    }
                });
    }

    /**
     * Forwards the schedule request unchanged. No local group object is created here, and the
     * callback receives the string result directly.
     */
    @Override
    public void createConference(String groupName, String groupInfo, String begintime, String endTime,
                                   long createTime, List<String> memberIds, long ownerid,
                                   String onlyCds, SundryUtil.IGenericCallback1<String> callback) {
        GroupRequestUtil.createSchedule(groupName, groupInfo, begintime, endTime, createTime,
                memberIds, ownerid, onlyCds, callback);
    }

    /**
     * Casts to MHGroup, so an MHIGroup of any other class throws ClassCastException, as do the
     * other casting methods below. The group is marked dismissed and its session deactivated only
     * after the server confirms.
     */
    @Override
    public void deleteGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;

        // dismiss the group on the server
        GroupRequestUtil.dismissGroup(groupObject, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                groupObject.setDismissed(true);
                GroupChatLog.deactivateSession(groupObject);
                super.onSuccess();
            }
        });
    }

    /**
     * A null group returns without calling the callback. With no callback and enabled false, the
     * work is only scheduled on the group. Any other combination sends a detail request with a
     * wait of -1, so isSync reports false and the call returns at once.
     */
    @Override
    public void refreshGroupMembers(MHIGroup group, boolean enabled, MHOperationCallback.SimpleCallback callback) {
        if (group == null) {
            return;
        }
        MHGroup groupObject = (MHGroup) group;
        if (callback == null && !enabled) {
            groupObject.scheduleAddMembers();
        } else {
            syncGroupWithTimeout(group, enabled, callback, -1L);
        }
    }

    /**
     * Package-private. When syncWaitMs is above zero the callback reports itself synchronous with
     * that timeout, so the caller can be held while the request runs; otherwise the request is
     * asynchronous.
     */
    void syncGroupWithTimeout(MHIGroup group,
                              boolean enabled,
                              final MHOperationCallback.SimpleCallback callback,
                              final long syncWaitMs) {

        final MHGroup groupObject = (MHGroup) group;
        MxLog.debug(groupObject, enabled, syncWaitMs);

        if (syncWaitMs > 0) {
            MxLog.warn("syncWaitMs:", syncWaitMs);
        }

        // force a member list request while the known member count looks incomplete
        enabled = groupObject.getMemberCount() != groupObject.getCachedMemberCount() && groupObject.getMemberCount() < 200 ? true : enabled;

        // Example of the forcing rule: member count 50 with 10 cached forces enabled to true
        // whatever the caller passed. Member count 300 with 10 cached keeps the caller's value
        // because of the 200 limit, and equal counts also keep it. On success the detail is
        // applied through the factory. A 404 marks the group dismissed before the base failure
        // handling runs.
        GroupRequestUtil.queryGroupDetail(groupObject, enabled,
                new HttpCallback1<RequestGroupDetail.SuccessRsp>(callback) {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupDetail.SuccessRsp data) {
                        MHGroupFactory.getInstance().applyGroupDetail(data);
                        super.onSuccess(data);
                    }

                    @Override
                    protected void onFailure(int responseCode) {
                        if (responseCode == 404) {
                            groupObject.setDismissed(true);
                        }
                        super.onFailure(responseCode);
                    }

                    @Override
                    public boolean isSync() {
                        return syncWaitMs > 0;
                    }

                    @Override
                    public long getSyncWaitTimeout() {
                        return syncWaitMs;
                    }
                });

    }

    /**
     * Keeps the text after the first comma, so "a,b,c" becomes "b,c". With no comma, indexOf
     * returns -1, so the substring starts at 0 and the whole string is kept. The group is looked
     * up before the request is sent, and no result reaches the caller.
     */
    @Override
    public void setOpNumber(final String groupId, String s) {
        final MHGroup mhGroup = MHGroupFactory.getInstance().getGroup(groupId);

        String s1 = s.substring(s.indexOf(',') + 1);

        GroupRequestUtil.queryTerminalOu(s1, "SUBTREE", "TOUCHSCREEN", new HttpCallback1<RequestQueryTerminalOu.SuccessRsp>() {
            @Override
            public void onSuccess(@Nullable RequestQueryTerminalOu.SuccessRsp data) {

                super.onSuccess(data);
                // A null result, a null terminal list or an empty list leaves the group untouched.
                // Otherwise the first terminal's id is stored, and Long.parseLong throws
                // NumberFormatException if that id is not a decimal number.
                if (data != null && data.getResult() != null && data.getResult().getTerminals() != null
                        && data.getResult().getTerminals().size() != 0) {
                    final RequestQueryTerminalOu.SuccessRsp.TerminalInfo terminalInfo = data.getResult().getTerminals().get(0);
                    String terId = terminalInfo.getId();
                    mhGroup.setMainClassTouchScreenId(Long.parseLong(terId));
                }
            }

            @Override
            protected void onFailure(int responseCode) {
                super.onFailure(responseCode);
            }
        });
    }

    /**
     * Refreshes group fields without the member list. As in syncGroupWithTimeout, a 404 marks the
     * group dismissed.
     */
    @Override
    public void updateGroupInfo(MHIGroup group, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        GroupRequestUtil.queryGroupDetailWithoutMember(groupObject,
                new HttpCallback1<RequestGroupDetailWithoutMember.SuccessRsp>(callback) {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupDetailWithoutMember.SuccessRsp data) {
                        MHGroupFactory.getInstance().applyGroupDetailWithoutMember(data);
                        super.onSuccess(data);
                    }

                    @Override
                    protected void onFailure(int responseCode) {
                        if (responseCode == 404) {
                            groupObject.setDismissed(true);
                        }
                        super.onFailure(responseCode);
                    }
                });
    }

    /**
     * Package-private. Queries the detail through the by-code request and applies it through the
     * factory. The group the factory returns goes to the callback, and a failure passes the code
     * with no group.
     */
    void fetchGroupDetail(String groupId, final MHOperationCallback<MHIGroup, Types.Ignored> callback) {
        GroupRequestUtil.queryGroupDetailByCode(groupId,
                new HttpCallback1<RequestGroupDetail.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupDetail.SuccessRsp data) {
                        MHGroup group = MHGroupFactory.getInstance().applyGroupDetail(data);
                        if (callback != null) {
                            callback.onSuccess(group);
                        }
                        super.onSuccess(data);
                    }

                    @Override
                    protected void onFailure(int responseCode) {
                        if (callback != null) {
                            callback.onFailure(responseCode, null);
                        }
                        super.onFailure(responseCode);
                    }
                }
        );
    }

    /**
     * EventBus calls this on the thread that posted the event. The two status checks are
     * independent, so a status that is neither logged in nor logged out does nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final MHILoginService.MessageEventLoginStatus msgEvent) {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            onLoggedIn();
        }
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            onLoggedOut();
        }
    }

    private void onLoggedIn() {
        syncGroupList();
    }

    private void onLoggedOut() {
        MHGroupFactory.getInstance().close();
    }

    /**
     * Runs after login in this order: apply the list, write welcome logs, fetch briefs, then sync
     * pending groups. syncPendingGroups runs whether brief paging succeeds or fails. A failed list
     * request ends the chain, since onFailure is not overridden here.
     */
    private void syncGroupList() {
        GroupRequestUtil.listGroups(new HttpCallback1<RequestListGroups.SuccessRsp>() {

            @Override
            protected void onSuccess(@Nullable RequestListGroups.SuccessRsp data) {

                super.onSuccess(data);

                MHGroupFactory.getInstance().applyGroupList(data);

                // Welcome logs are built after the list has been applied, so they use the group
                // names from the fresh list.
                for (MHGroup mhGroup : MHGroupFactory.getInstance().filterGroups(null, null, null, true, true)) {
                    GroupChatLog.getChatLogIfNoSession(mhGroup, "欢迎进入" + mhGroup.getName());
                }

                refreshGroupBriefs(new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        syncPendingGroups();
                    }

                    @Override
                    public void onFailure(int responseCode) {
                        super.onFailure(responseCode);
                        syncPendingGroups();
                    }
                });
            }
        });
    }

    /**
     * Takes the groups matched by the filter with false in its third slot. Those that already have
     * a positive member count and an owner are dropped; the rest, such as a group with count 0 or
     * no owner, are fetched as briefs.
     */
    private void refreshGroupBriefs(MHOperationCallback.SimpleCallback callback) {
        Collection<MHGroup> pendingGroups = MHGroupFactory.getInstance().filterGroups(null, null, false, null, null);

        Iterator<MHGroup> iter = pendingGroups.iterator();
        while (iter.hasNext()) {
            MHGroup group = iter.next();
            if (group.getMemberCount() > 0 && group.getOwner() != null) {
                iter.remove();
            }
        }

        // The survivors are copied into a new ArrayList, so the subList paging below works on a
        // list this method owns.
        fetchGroupBriefs(new ArrayList<>(pendingGroups), callback);
    }

    /**
     * Recursive paging in pages of 20. A null or empty list completes the callback at once, which
     * is also how the recursion ends. With 45 groups: a request for 20 leaving 25, then 20 leaving
     * 5, then 5 leaving null, then the null call reports success.
     */
    void fetchGroupBriefs(@Nullable List<MHGroup> list, final MHOperationCallback.SimpleCallback callback) {
        if (list == null || list.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        List<MHGroup> groups = list;
        List<MHGroup> t;
        // subList returns views onto the list passed in, so that list must not be structurally
        // changed while pages are still being requested.
        if (groups.size() > 20) {
            //we use sublist to simply paging.
            t = groups.subList(20, groups.size());
            groups = groups.subList(0, 20);
        } else {
            t = null;
        }

        // rest is final so the inner callback can use it; null marks the last page.
        final List<MHGroup> rest = t;

        // Only onSuccess recurses, so a failed page stops paging and the remaining groups are not
        // requested.
        GroupRequestUtil.queryGroupsBrief(groups,
                new HttpCallback1<RequestGroupsBrief.SuccessRsp>(callback) {
                    @Override
                    protected void onSuccess(@Nullable RequestGroupsBrief.SuccessRsp data) {
                        // the caller is notified only after the last page
                        wrappedCallback = null;

                        super.onSuccess(data);

                        MHGroupFactory.getInstance().applyGroupBriefs(data);
                        fetchGroupBriefs(rest, callback);
                    }
                });

    }

    /**
     * Submits a member refresh on a new two-thread pool for each pending group whose cache looks
     * thin. A group is skipped only when its cached count is nonzero and either equals the member
     * count or is at least 4. A cache of 0 is always refreshed and 2 of 5 is refreshed; 2 of 2 or
     * 6 of 10 is skipped. Each task calls refreshGroupMembers with enabled true and no callback,
     * which sends an asynchronous detail request.
     */
    private void syncPendingGroups() {
        ExecutorService exec = Executors.newFixedThreadPool(2);
        for (final MHGroup group : MHGroupFactory.getInstance().filterGroups(null, null, false, null, null)) {
            int latestGcmd = group.getCachedMemberCount();
            if (latestGcmd == group.getMemberCount() || latestGcmd >= 4) {
                if (latestGcmd != 0) {
                    continue;
                }
            }

            exec.execute(new Runnable() {
                @Override
                public void run() {
                    MxLog.verbose(group);
                    refreshGroupMembers(group, true, null);
                }
            });
        }
    }

    /**
     * Real-name groups only get logs through notifyMembersJoined, and their member count is
     * unchanged. For other groups each contact goes to the helper first with its last flag true,
     * and queued contacts are not counted. Example: three contacts, one queued, one where
     * updateMember returns true and one where it returns false give one join log, and a count of
     * 10 becomes 11.
     */
    @Override
    public void addMembers(MHIGroup mbrs, HashSet<MHIContact> s, MHOperationCallback.SimpleCallback callback) {
        MxLog.info(mbrs, s.size());

        final MHGroup groupObject = (MHGroup) mbrs;
        final HashSet<MHIContact> members = s;
        GroupRequestUtil.addGroupMembers(groupObject, members, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                if (groupObject.isRealname()) {
                    notifyMembersJoined(groupObject, members);
                } else {
                    int joinedCount = 0;
                    MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.createDefault(groupObject);
                    for (MHIContact ct : members) {
                        if (helper.tryQueue(ct.getId(), null, null, false, true)) {
                            continue;
                        }
                        if (groupObject.updateMember(ct, null, null, false)) {
                            String joinInfo = ct.getDisplayName()
                                    + StringResourceUtil.getInstance().getGroupString(R.string.mx_mhapp_have_join_group, groupObject);

                            GroupChatLog.getChatLog(groupObject, joinInfo);

                            joinedCount++;
                        }
                    }
                    helper.flushLog();

                    // The count grows only by contacts for which updateMember reported true. The
                    // refresh that follows, with no callback and enabled false, only schedules
                    // member adds.
                    groupObject.setMemberCount(groupObject.getMemberCount() + joinedCount);

                    refreshGroupMembers(groupObject, false, null);
                }
                super.onSuccess();
            }
        });
    }

    /**
     * Performs the same local update as the non-real-name branch of addMembers, whatever the
     * group's real-name flag.
     */
    @Override
    public void addMemberList(MHIGroup group, List<MHIContact> memberList, MHOperationCallback.SimpleCallback callback) {

        MxLog.info(group, memberList.size());

        final MHGroup groupObject = (MHGroup) group;
        GroupRequestUtil.addGroupMembers(groupObject, memberList,
                new HttpCallback0(callback) {
                    @Override
                    protected void onSuccess() {

                        int joinedCount = 0;
                        MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.createDefault(groupObject);
                        for (MHIContact ct : memberList) {
                            if (helper.tryQueue(ct.getId(), null, null, false, true)) {
                                continue;
                            }
                            if (groupObject.updateMember(ct, null, null, false)) {
                                String joinInfo = ct.getDisplayName()
                                        + StringResourceUtil.getInstance().getGroupString(R.string.mx_mhapp_have_join_group, groupObject);
                                GroupChatLog.getChatLog(groupObject, joinInfo);
                                joinedCount++;
                            }
                        }
                        helper.flushLog();

                        groupObject.setMemberCount(groupObject.getMemberCount() + joinedCount);

                        refreshGroupMembers(groupObject, false, null);

                        super.onSuccess();
                    }
                });
    }

    /**
     * Without a self contact nothing is logged. As owner, each contact is refreshed as a member
     * and an invite log from me is written. Otherwise no member is added, and one real-name
     * application log is created listing one invite event per contact, each marked not accepted.
     */
    private void notifyMembersJoined(MHGroup group, HashSet<MHIContact> members) {
        MHIContact fromwho = MHCore.getInstance().getContactService().getSelfContact();
        if (fromwho == null) {
            return;
        }

        if (group.isOwner()) {
            for (final MHIContact ct : members) {
                group.refreshMember(ct);
                GroupChatLog.createInviteChatLog(group, fromwho, ct);
            }
        } else {
            ArrayList<RealnameGroupInviteEvent> events = new ArrayList<>();
            for (final MHIContact ct : members) {
                RealnameGroupInviteEvent event = new RealnameGroupInviteEvent(ct);
                event.setAccepted(false);
                events.add(event);
            }
            GroupChatLog.createRealnameChatLog(
                    group, group.createRealnameApplication(fromwho, events));
        }
    }

    /**
     * The count is lowered by one no matter what removeMember finds locally, so 8 becomes 7. The
     * trailing refresh with no callback and enabled false only schedules member adds.
     */
    @Override
    public void addMember(MHIGroup group, final MHIContact ct, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        // Sends the remove request for ct, then lowers the local member count by one.
        GroupRequestUtil.removeGroupMember(groupObject, ct, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                groupObject.removeMember(ct);
                groupObject.setMemberCount(groupObject.getMemberCount() - 1);

                refreshGroupMembers(groupObject, false, null);

                super.onSuccess();
            }
        });
    }

    /**
     * Subtracts cts.size() unconditionally; 10 members with 3 requested gives 7 even if one of the
     * contacts was not cached locally.
     */
    @Override
    public void removeMembers(MHIGroup group, final Collection<MHIContact> cts, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        GroupRequestUtil.removeGroupMembers(groupObject, cts, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                for (MHIContact ct : cts) {
                    groupObject.removeMember(ct);
                }
                groupObject.setMemberCount(groupObject.getMemberCount() - cts.size());

                refreshGroupMembers(groupObject, false, null);

                super.onSuccess();
            }
        });
    }

    /**
     * The saved-list removal is sent first with no callback, so its outcome does not affect the
     * exit. The inner callback does not call super: on success it gives the caller null, and on
     * failure it gives the code with null.
     */
    @Override
    public void exitGroup(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        if (groupObject.isSaved() && !groupObject.isHidden()
                && !groupObject.isSystemGroup()) {
            removeFromMyList(groupObject, null);
        }
        // addMember sends the removal request for my own contact.
        addMember(groupObject, ContactUtil.getMyContact(), new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                // Hidden groups get a text log, while other groups have their session deactivated
                // instead.
                groupObject.removeMember(ContactUtil.getMyContact());
                if (groupObject.isHidden()) {
                    GroupChatLog.getChatLog(groupObject, "您已退出公开会议");
                } else {
                    GroupChatLog.deactivateSession(groupObject);
                }

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            protected void onFailure(int responseCode) {
                if (callback != null) {
                    callback.onFailure(responseCode, null);
                }
            }
        });
    }

    /**
     * The name argument is used as the entire log text.
     */
    @Override
    public void notifyRejoined(MHIGroup group, String name) {
        GroupChatLog.getChatLogIfNoSession(group, name);
    }

    /**
     * Marks the group saved only after the server confirms. A saved group no longer meets the add
     * condition in groupWatcher, so that watcher does not send this request again for it.
     */
    @Override
    public void addToMyList(MHIGroup group1, MHOperationCallback.SimpleCallback callback) {
        final MHGroup group = (MHGroup) group1;
        GroupRequestUtil.addSavedGroup(group, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                group.setSaved(true);
                super.onSuccess();
            }
        });
    }

    @Override
    public void attachOpenGroup(@NonNull MHIGroup group, String attachParam,
                                final MHIGroupService.AttachOpenGroupCallback callback) {
        final MHGroup mhGroup = (MHGroup) group;
        if (mhGroup.isHidden() && !mhGroup.canModify()) {
            GroupRequestUtil.attachOpenGroup(mhGroup, attachParam, new HttpCallback1<RequestOpenGroupAttach.SuccessRsp>(callback) {
                @Override
                protected void onSuccess(RequestOpenGroupAttach.SuccessRsp data) {
                    MHIContact ct = MHCore.getInstance().getContactService().getSelfContact();
                    if (ct != null && mhGroup.updateMember(ct, ct.getNickname(), "", true)) {
                        mhGroup.setMemberCount(mhGroup.getMemberCount() + 1);
                        refreshGroupMembers(mhGroup, false, null);
                    }
                    MHGroupFactory.getInstance().applyOpenGroupAttach(data);
                    if (!mhGroup.hasSession()) {
                        GroupChatLog.getChatLog(mhGroup, "您已进入" + mhGroup.getName());
                    }
                    startKeepAlive(mhGroup, callback);
                    super.onSuccess(data);
                }

                @Override
                public void onFailure(int responseCode) {
                    if (!mhGroup.hasSession()) {
                        GroupChatLog.getChatLog(mhGroup,
                                StringResourceUtil.getInstance().getGroupString(R.string.mx_mhapp_join_group_fail, mhGroup));
                    }
                    super.onFailure(responseCode);
                }
            });
            return;
        }
        if (callback != null) {
            // Reached only when the attach conditions fail; the -4 code is given with no data.
            callback.onFailure(-4, null);
        }
    }

    /**
     * Clears the saved flag only after the server confirms.
     */
    @Override
    public void removeFromMyList(MHIGroup group, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        GroupRequestUtil.removeSavedGroup(groupObject, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                groupObject.setSaved(false);
                super.onSuccess();
            }
        });
    }

    /**
     * Local only: stores the flag as favourite and reports success at once, with no server
     * request. The muted and visible setters below follow the same pattern, using dnd and
     * showNameInSession.
     */
    @Override
    public void setGroupOpen(MHIGroup group, boolean open, MHOperationCallback.SimpleCallback callback) {
        ((MHGroup) group).setFavourite(open);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void setGroupMuted(MHIGroup group, boolean flag, MHOperationCallback.SimpleCallback callback) {
        ((MHGroup) group).setDnd(flag);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void setGroupVisible(MHIGroup group, boolean flag, MHOperationCallback.SimpleCallback callback) {
        ((MHGroup) group).setShowNameInSession(flag);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Stores the returned share id for both enable and disable, or null when the response is null.
     */
    @Override
    public void setShareIdEnabled(@NonNull MHIGroup group, final boolean flag, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        GroupRequestUtil.setGroupShareEnabled(groupObject, flag, new HttpCallback1<RequestGroupShareEnable.SuccessRsp>(callback) {
            @Override
            protected void onSuccess(@Nullable RequestGroupShareEnable.SuccessRsp data) {
                String shareId = data == null ? null : data.shareId;
                groupObject.setShareId(shareId);
                super.onSuccess(data);
            }
        });
    }

    /**
     * Pins by starring the group's contact form, obtained with asContact(200). The callback is
     * handed to the contact service.
     */
    @Override
    public void pinGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback) {
        MHCore.getInstance().getContactService().updateContactStar(((MHGroup) group).asContact(200), true, callback);
    }

    /**
     * Sends the conference authority change, then records enabled as the open conference authority
     * on success.
     */
    @Override
    public void setGroupPinned(MHIGroup group, final boolean enabled, MHOperationCallback.SimpleCallback callback) {
        final MHGroup mhGroup = (MHGroup) group;
        GroupRequestUtil.modifyConfAuth(mhGroup, enabled, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                mhGroup.setOpenConfAuthority(enabled);
                super.onSuccess();
            }
        });
    }

    /**
     * Requires a self contact, a hidden group and canModify true. The detach request is sent with
     * an empty subclass wrapping the caller's callback. Local removal, keep-alive cancellation and
     * the log then run immediately, without waiting for the response. Other groups get -4.
     */
    @Override
    public void detachGroup(@NonNull MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        MxLog.info(group);

        final MHGroup mhGroup = (MHGroup) group;
        final MHIContact ct = MHCore.getInstance().getContactService().getSelfContact();
        if (ct != null && mhGroup.isHidden() && mhGroup.canModify()) {
            // remove myself from the group on the server
            GroupRequestUtil.detachOpenGroup(mhGroup, new HttpCallback1<RequestOpenGroupDetach.SuccessRsp>(callback) {
            });

            // remove myself locally
            mhGroup.removeMember(ct);
            // remove keep alive runnable
            ThreadUtil.removeServiceCallbacks(mhGroup.getPendingTask());
            // if no session with the group, insert a log to show deactivated group
            if (!mhGroup.hasSession()) {
                // Written only when no session exists, so an existing session is not given a
                // second closing log.
                GroupChatLog.getChatLog(mhGroup,
                        StringResourceUtil.getInstance().getGroupString(R.string.mx_mhapp_have_finish_group_chat, mhGroup));
            }
        } else if (callback != null) {
            callback.onFailure(-4, null);
        }
    }

    /**
     * Starts the trace request with the given duration and timeout. The JSON callback wraps the
     * caller's callback, and no local state changes here.
     */
    @Override
    public void requestMemberLocations(final MHIGroup mhIGroup, int duration, int timeout, final MHOperationCallback.SimpleCallback callback) {
        MxLog.info(mhIGroup);
        GroupRequestUtil.startGroupTrace(mhIGroup, duration, timeout, new HttpJsonObjectCallback(callback, true));
    }

    /**
     * The returned locations are applied through Correction before the caller is notified.
     */
    @Override
    public void requestGroupLocation(MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        final MHGroup mhGroup = (MHGroup) group;
        GroupRequestUtil.getGroupLocation(mhGroup, new HttpCallback1<RequestGroupLocation.Response>(callback) {
            @Override
            protected void onSuccess(RequestGroupLocation.Response data) {
                Correction.applyLocations(data.locations);
                super.onSuccess(data);
            }
        });
    }

    /**
     * A response for a different group id becomes a -3 failure. For a matching group, each member
     * uid is parsed, with -1 when it cannot be parsed, and looked up as a contact. Its friend flag
     * is set true only for the state "online", and uids with no contact are skipped.
     */
    @Override
    public void restoreGroup(final MHIGroup group, final MHOperationCallback.SimpleCallback callback) {
        // query the members' online state
        GroupRequestUtil.getGroupOnlineState(group, new HttpCallback1<RequestGroupOnlineState.SuccessRsp>(callback) {
            @Override
            protected void onSuccess(RequestGroupOnlineState.SuccessRsp data) {
                if (!ObjectUtil.isEqual(group.getId(), data.getGroupId())) {
                    onFailure(-3, null);
                    return;
                }

                // update contact status
                List<RequestGroupOnlineState.SuccessRsp.MemberState> memberStates = data.getMemberStates();

                for (RequestGroupOnlineState.SuccessRsp.MemberState memberState : memberStates) {
                    long uid = SundryUtil.parseLongOrDefault(memberState.getUid(), -1);
                    MHIContact contact = MHCore.getInstance().getContactService().getContactById(uid);
                    if(contact == null) {
                        continue;
                    }
                    ContactUtil.setFriendFlag(contact, "online".equals(memberState.getState()));
                }
                super.onSuccess(data);
            }
        });
    }

    /**
     * After the server approves, invitees not yet members or pending are refreshed as members.
     * Then every stored real-name application is scanned. Each invite event whose invitee id
     * matches an approved one is removed, marked accepted and appended again, and its application
     * is removed and appended to the list. Each scanned application is saved.
     */
    @Override
    public void inviteRealnameMembers(MHIGroup group, MHIContact fromwho, Collection<RealnameGroupInviteEvent> events, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        final Collection<RealnameGroupInviteEvent> copy = events;
        GroupRequestUtil.approveRealnameGroupInvites(groupObject, fromwho, events, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                // add the invited members locally
                for (RealnameGroupInviteEvent event : copy) {
                    MHIContact contact = event.getInvitee();
                    if (!groupObject.hasMember(contact) && !groupObject.isPendingMember(contact)) {
                        groupObject.refreshMember(contact);
                    }
                }

                // mark the matching invite events as accepted
                List<RealnameGroupApplication> applications = groupObject.filterRealnameApplications(null);
                // Both loops iterate over ArrayList copies, so removing and re-adding entries in
                // the live lists does not disturb the iteration.
                for (RealnameGroupApplication application : new ArrayList<>(applications)) {
                    List<RealnameGroupInviteEvent> inviteEventList = application.getInviteEvents();
                    for (RealnameGroupInviteEvent inviteEvent : new ArrayList<>(inviteEventList)) {
                        for (RealnameGroupInviteEvent event : copy) {
                            if (inviteEvent.getInvitee().getId() == event.getInvitee().getId()) {
                                applications.remove(application);
                                inviteEventList.remove(inviteEvent);
                                inviteEvent.setAccepted(true);
                                inviteEventList.add(inviteEvent);
                                application.setInviteEvents(inviteEventList);
                                applications.add(application);
                            }
                        }
                    }
                    application.save();
                }
                super.onSuccess();
            }
        });
    }

    /**
     * Accepts a real-name group invitation for the id. On success the group is read again, marked
     * saved, member adds are scheduled and a fixed invite log is written before the callback
     * receives the group.
     */
    @Override
    public void fetchGroupInfo(final String groupId, final MHOperationCallback<MHIGroup, Types.Ignored> callback) {
        GroupRequestUtil.acceptRealnameGroup(MHGroupFactory.getInstance().getGroup(groupId), new HttpCallback0() {
            @Override
            protected void onSuccess() {
                final MHGroup group = MHGroupFactory.getInstance().getGroup(groupId);
                group.setSaved(true);
                refreshGroupMembers(group, false, null);
                GroupChatLog.getChatLog(group, "您已被邀请进实名团队");
                if (callback != null) {
                    callback.onSuccess(group);
                }
                super.onSuccess();
            }

            @Override
            protected void onFailure(int responseCode) {
                if (callback != null) {
                    callback.onFailure(responseCode, null);
                }

                super.onFailure(responseCode);
            }
        });
    }

    /**
     * Transfers ownership. If the contact is already the owner, compared by reference, success is
     * reported without a request. Otherwise modifyGroup receives the contact as its third
     * argument, and the group's owner is set to it on success.
     */
    @Override
    public void removeMember(MHIGroup mhIGroup, final MHIContact mhIContact, final MHOperationCallback.SimpleCallback simpleCallback) {
        final MHGroup mhGroup = (MHGroup) mhIGroup;

        if (mhIContact == mhGroup.getOwner()) {
            if (simpleCallback != null) {
                simpleCallback.onSuccess(null);
            }
            return;
        }

        GroupRequestUtil.modifyGroup(mhGroup, null, mhIContact, null, null, new HttpCallback0(simpleCallback) {
            @Override
            protected void onSuccess() {
                mhGroup.setOwner(mhIContact);
                super.onSuccess();
            }
        });
    }

    /**
     * Renames the group. A name judged unchanged by StringUtil.isSame with the flags true and
     * false succeeds at once. Otherwise the name is sent, stored on success, and a rename log is
     * written from a fixed prefix, the resource text and the new name.
     */
    @Override
    public void setGroupDescription(MHIGroup mhIGroup, final String newName, final MHOperationCallback.SimpleCallback simpleCallback) {
        final MHGroup mhGroup = (MHGroup) mhIGroup;

        if (StringUtil.isSame(newName, mhGroup.getName(), true, false)) {
            if (simpleCallback != null) {
                simpleCallback.onSuccess(null);
            }
            return;
        }

        GroupRequestUtil.modifyGroup(mhGroup, newName, null, null, null, new HttpCallback0(simpleCallback) {
            @Override
            protected void onSuccess() {
                mhGroup.setName(newName);

                String newGroupName = "您" + StringResourceUtil.getInstance().getGroupString(R.string.mx_mhapp_have_change_group_name, mhGroup) + newName;
                GroupChatLog.getChatLog(mhGroup, newGroupName);

                super.onSuccess();
            }
        });
    }

    /**
     * Updates the announcement fields. For each argument, null leaves the field alone, empty
     * stores -1, a number stores that number and anything else stores -1. So "123" gives 123,
     * while "" and "abc" both give -1.
     */
    @Override
    public void setGroupInfo(MHIGroup mhIGroup, final String announcementId, final String announcementCreateTime, final MHOperationCallback.SimpleCallback simpleCallback) {
        final MHGroup mhGroup = (MHGroup) mhIGroup;

        GroupRequestUtil.modifyGroup(mhGroup, null,  null, announcementId, announcementCreateTime, new HttpCallback0(simpleCallback) {
            @Override
            protected void onSuccess() {
                if (announcementId != null) {
                    if("".equals(announcementId)) {
                        mhGroup.setAnnouncementId(-1);
                    } else {
                        mhGroup.setAnnouncementId(SundryUtil.parseLongOrDefault(announcementId, -1));
                    }
                }
                if (announcementCreateTime != null) {
                    if("".equals(announcementCreateTime)){
                        mhGroup.setAnnouncementTime(-1);
                    } else {
                        mhGroup.setAnnouncementTime(SundryUtil.parseLongOrDefault(announcementCreateTime, -1));
                    }
                }

                super.onSuccess();
            }
        });
    }

    /**
     * Skips the request and reports success when the new note matches the current remark under
     * StringUtil.isSame.
     */
    @Override
    public void addMemberWithNote(MHIGroup group, final MHIContact ct, final String newNote, MHOperationCallback.SimpleCallback callback) {
        final MHGroup groupObject = (MHGroup) group;
        if (StringUtil.isSame(newNote, groupObject.getMemberRemark(ct), true, false)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        GroupRequestUtil.modifyMemberRemark(groupObject, ct, newNote, new HttpCallback0(callback) {
            @Override
            protected void onSuccess() {
                // The note is written to both name fields, and the member's attacher flag is kept
                // as it was.
                groupObject.updateMember(ct, newNote, newNote, groupObject.isMemberMuted(ct));
                super.onSuccess();
            }
        });
    }

    /**
     * Joins a group by its share code.
     */
    @Override
    public void joinGroup(String code, final MHOperationCallback<MHIGroup, MHIGroup> callback) {
        // On success the detail is applied and the resulting group is passed on. On 409 the group
        // id in the failure body is loaded with loadGroup, which may wait up to 1000 ms, and that
        // group goes to the caller's onFailure. Any other code passes null.
        GroupRequestUtil.joinGroupByShare(code, new HttpCallbackX<RequestGroupDetail.SuccessRsp, RequestGroupShareJoin.FailureRsp>() {
            @Override
            protected void onSuccess(RequestGroupDetail.SuccessRsp data) {
                MHGroup group = MHGroupFactory.getInstance().applyGroupDetail(data);
                if (callback != null) {
                    callback.onSuccess(group);
                }
                super.onSuccess(data);
            }

            @Override
            protected void onFailure(int responseCode, RequestGroupShareJoin.FailureRsp fallure) {
                MHGroup group = null;
                if (responseCode == 409) {
                    group = loadGroup(fallure.groupid);
                }

                if (callback != null) {
                    callback.onFailure(responseCode, group);
                }
                super.onFailure(responseCode, fallure);
            }
        });
    }

    /**
     * The first ping fires after KEEP_ALIVE_INTERVAL ms, and each successful ping reposts the same
     * runnable after another interval. The runnable is stored as the group's pending task, so
     * removing that task in detachGroup also cancels a ping that has already been rescheduled.
     */
    private void startKeepAlive(final MHGroup group, final MHIGroupService.AttachOpenGroupCallback callback) {
        final Runnable target = new Runnable() {
            @Override
            public void run() {
                // The loop stops when there is no callback or the callback is cancelled. A
                // failed ping calls onError and does not reschedule.
                if (callback != null && !callback.isCancelled()) {
                    // Captures the runnable itself, because this inside the HTTP callback would
                    // refer to the callback.
                    final Runnable self = this;
                    GroupRequestUtil.keepOpenGroupAlive(group, new HttpCallback1<RequestOpenGroupKeepAlive.SuccessRsp>() {
                        @Override
                        protected void onSuccess(RequestOpenGroupKeepAlive.SuccessRsp data) {
                            ThreadUtil.postServiceDelayed(KEEP_ALIVE_INTERVAL, self);
                            super.onSuccess(data);
                        }

                        @Override
                        protected void onFailure(int responseCode) {
                            callback.onError(responseCode);
                            super.onFailure(responseCode);
                        }
                    });
                } else {
                    MxLog.info("finish keep alive", callback);
                }
            }
        };
        group.setPendingTask(target);
        ThreadUtil.postServiceDelayed(KEEP_ALIVE_INTERVAL, target);
    }

    /**
     * Holder class: the JVM initializes it on the first getInstance call, so the instance and all
     * its registrations are created lazily and once.
     */
    private static class SingletonInstance {
        private static final MHGroupService instance = new MHGroupService();
    }

    /**
     * Used both as the delay before the first ping and as the gap between pings.
     */
    private final static int KEEP_ALIVE_INTERVAL = 30 * 1000;    // 30 seconds
}
