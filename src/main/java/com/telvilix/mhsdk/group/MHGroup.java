/*
 * Holds one group's state: its name, several flags packed into one bit host, classroom ids, owner,
 * type, counts and caches of members and real-name applications. Each change goes through
 * watchable fields and fires watch events. applyBrief and applyDetail copy server data into these
 * fields and reconcile the member cache. In applyMembers, member entries past the first 100 go
 * into a concurrent queue that addMembersTask drains on the service thread, up to 100 entries per
 * run at 20 ms intervals. The watcher registered by the constructor reacts to events this class
 * fires itself: it adds a missing owner as a member, loads stored real-name applications, and
 * writes leave messages to the group chat log. Member queries first ask MHGroupFactory to load a
 * contact that is missing from the cache, then read the cache.
 */
package com.telvilix.mhsdk.group;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MHTypes;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableItem;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.NotifiableMap;
import com.telvilix.mhsdk.watch.NotifiableSet;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.junit.Assert;

/**
 * 群组
 */
public class MHGroup
        extends MHWatch4Group.WatchableGroup
        implements MHIGroup {

    /**
     * Starts empty. isInfoLoaded and getNotice treat a non-empty name as the sign that server data
     * has been applied.
     */
    @DbColumn
    @NotifiableField
    private final MHTypes.WatchablePinyinString name = new MHTypes.WatchablePinyinString("", getWatchInfo(), MHWatch4Group.NAME.class, true);

    /**
     * Packs every flag below into one value. Each MHBit is given this host and its own position,
     * so getFlags and setFlags read or replace all flags at once.
     */
    @DbColumn
    private final MHWatchableItem.MHBitsHost flagBits = new MHWatchableItem.MHBitsHost();
    @NotifiableField
    @DbColumn private final MHWatchableItem.MHBit flagRealname = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_REALNAME.class, flagBits, 0);
    @NotifiableField
    @DbColumn private final MHWatchableItem.MHBit flagDnd = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_DND.class, flagBits, 3);
    @NotifiableField
    @DbColumn private final MHWatchableItem.MHBit flagSaved = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_SAVED.class, flagBits, 4);
    @NotifiableField
    @DbColumn private final MHWatchableItem.MHBit flagDismissed = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_DISMISSED.class, flagBits, 5);
    /**
     * Unlike most flags here, this one starts true and is not marked as a database column.
     */
    @NotifiableField
    private final MHWatchableItem.MHBit flagShowNameInSession = new MHWatchableItem.MHBit(true, getWatchInfo(), MHWatch4Group.FLAG_SHOW_NAME_IN_SESSION.class, flagBits, 6);
    @NotifiableField
    @DbColumn private final MHWatchableItem.MHBit flagSysGroup = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_SYS_GROUP.class, flagBits, 7);
    /**
     * Only applyDetail sets this flag, and it is true when confAuth equals "NC".
     */
    @NotifiableField
    private final MHWatchableItem.MHBit flagOpenConfAuthority = new MHWatchableItem.MHBit(false, getWatchInfo(), MHWatch4Group.FLAG_OPEN_CONF_AUTHORITY.class, flagBits, 9);

    /**
     * 群成员总数
     */
    private int		totalMemberCount = 0;
    /**
     * -1 means no main classroom. isBranchClassroom and isSelfMainClass compare this id with the
     * user's own contact id.
     */
    @NotifiableField
    @DbColumn private long	mainClassId = -1;
    @NotifiableField
    @DbColumn private long	mainLecturerId = -1;
    @NotifiableField
    @DbColumn private long mainClassTouchScreenId = -1;

    /**
     * The constructor guarantees this is non-empty. It is the only input to hashCode.
     */
    @DbColumn private final String groupId;

    /** 任务的加入需要延迟处理。 */
    final java.util.concurrent.ConcurrentLinkedQueue<AddingMemberInfo> addingMembers = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /**
     * Maps each cached contact to its MemberInfo. Writers lock on this object so that reading the
     * old info and putting the new one happen as one step.
     */
    @NotifiableMap private final MemberSet									allCachedMembers = new MemberSet();
    @NotifiableSet private final RealnameGroupApplicationSet				realnameGroupApplicationSet = new RealnameGroupApplicationSet();
    /**
     * A non-empty openid is what isHidden tests, and isHidden in turn drives hasChat, isSynced,
     * isMemberMuted, isPendingMember and the leave and join messages.
     */
    @DbColumn @NotifiableField private String														openid;
    /**
     * 群主
     */
    @DbColumn @NotifiableField private MHIContact													owner;
    /**
     * 群课程表标签
     */
    @DbColumn @NotifiableField private long														scheduleTag;
    /**
     * 分享ID
     */
    @DbColumn @NotifiableField private String														shareId;
    /**
     * Compared with "schedule", "web", "course" and "conf" by the type checks below. Null or empty
     * marks a chat group.
     */
    @DbColumn @NotifiableField private String														groupType;
    /**
     * 同步标记
     */
    @DbColumn @NotifiableField private String														membersFlagInServer;
    /**
     * 成员数量
     */
    @DbColumn @NotifiableField private int																	membersCount;
    @DbColumn @NotifiableField private int                                                          inviteesCount;
    /**
     * 聊天群ID
     */
    @DbColumn @NotifiableField private String														chatid;
    @DbColumn @NotifiableField private boolean favourite;

    /**
     * Only stored and returned through setPendingTask and getPendingTask. This class never runs
     * it.
     */
    private Runnable pendingTask;
    /**
     * 群公告: the id and creation time of the current announcement, -1 when there is none.
     */
    private long announcementId = -1;
    private long announcementTime = -1;
    /**
     * 群组监听器
     */
    private MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onOwnerChanged(@NonNull MHIGroup sender, @NonNull MHWatch4Group.OWNER event) {
            MHIContact owner = MHGroup.this.getOwner();
            // A dismissed group is skipped. hasMember loads the owner from MHGroupFactory before
            // checking, so an owner who is already stored is not added again. A missing owner is
            // added as a plain member with empty nickname and remark.
            if (!MHGroup.this.isDismissed()
                    && owner != null && !MHGroup.this.hasMember(owner)) {
                MHGroup.this.updateMember(owner, "", "", false);
            }
        }

        @Override
        public void onRealnameChanged(@NonNull MHIGroup sender, @NonNull MHWatch4Group.FLAG_REALNAME event) {
            // Acts only when the flag becomes true. Stored applications are loaded on the service
            // thread after a delay of 0, not on the thread that fired the event.
            if (isRealname()) {
                ThreadUtil.postServiceDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        List<RealnameGroupApplication> localapps = RealnameGroupApplicationPersistence.getInstance().loadByGroupId(getId());
                        for (RealnameGroupApplication app : localapps) {
                            realnameGroupApplicationSet.add(app);
                        }
                    }
                });
            }
        }

        @Override
        public void onCachedMemberRemoved(@NonNull MHIGroup group, MHWatch4Group.CachedMembers.Removed event) {
            // event.mapValue is the MemberInfo that was removed. It lets notifyMemberLeft tell
            // whether the leaver was an attacher.
            MHIContact member = event.item;
            if (member.isSelf()) {
                onSelfRemoved();
            } else {
                notifyMemberLeft(member, event.mapValue);
            }
        }
    };

    /**
     * Rejects a null or empty id with UnsupportedOperationException before any watcher is
     * registered.
     */
    MHGroup(String id) {
        if (StringUtil.isEmpty(id)) {
            throw new UnsupportedOperationException("invalid id: " + id);
        }

        groupId = id;
        addWatcherWithThreadMode(groupWatcher, MHThreadModeEnum.POSTING, 0);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The hash depends only on the group id.
        return groupId == null ? 0 : groupId.hashCode();
    }

    @Override
    public String toString() {
        // Renders as "MHGroup@", the hash in hex, the id, and the flag bits as a decimal number.
        return String.format(Locale.getDefault(), "MHGroup@%x:%s:%s", hashCode(), getId(), getFlags());
    }

    ///////////////////////////////////////////////////
    ////////  Properties  ////////////////////////////
    ///////////////////////////////////////////////////
    @Override
    public  String					getId() {
        return groupId;
    }

    @Override
    public  String					getName() {
        return name.getValue();
    }

    @Override
    public  StringWithPinyin        getNameWithPinyin() {
        return name.getValueWithPinyin();
    }

    /**
     * Package-private, like the other setters here. Callers outside the package only read the
     * group.
     */
    void setName(String name) {
        this.name.setValue(name);
    }

    public  int						getFlags() {
        return flagBits.getBits();
    }

    void setFlags(int flags) {
        flagBits.setBits(flags);
    }

    @Override
    public  boolean					isRealname() {
        return flagRealname.get();
    }

    void setRealname(boolean value) {
        flagRealname.set(value);
    }

    @Override
    public boolean					isDnd() {
        return flagDnd.get();
    }

    void setDnd(boolean value) {
        flagDnd.set(value);
    }

    @Override
    public boolean					isSaved() {
        return flagSaved.get();
    }

    void setSaved(boolean value) {
        flagSaved.set(value);
    }

    @Override
    public boolean					isDismissed() {
        return flagDismissed.get();
    }

    void setDismissed(boolean value) {
        flagDismissed.set(value);
    }

    @Override
    public boolean					isShowNameInSession() {
        return flagShowNameInSession.get();
    }

    void setShowNameInSession(boolean value) {
        flagShowNameInSession.set(value);
    }

    @Override
    public boolean					isSystemGroup() {
        return flagSysGroup.get();
    }

    void setSysGroup(boolean value) {
        flagSysGroup.set(value);
    }

    /**
     * 会议授权
     */
    @Override
    public boolean					isConfAuthorityOpen() {
        return flagOpenConfAuthority.get();
    }

    void setOpenConfAuthority(boolean value) {
        flagOpenConfAuthority.set(value);
    }

    /**
     * @return 成员列表
     */
    Set<MHIContact> getCachedMembers() {
        return allCachedMembers.getContacts();
    }

    int getCachedMemberCount() {
        return allCachedMembers.size();
    }

    @Nullable
    MemberInfo getMemberInfo(MHIContact contact) {
        return allCachedMembers.get(contact);
    }

    /**
     * A local tally kept separately from the server-reported member count that getMemberCount
     * returns. It is changed only through the setter and increaseMemberCount.
     */
    int						getTotalMemberCount() {
        return totalMemberCount;
    }

    void						setTotalMemberCount(int count) {
        totalMemberCount = count;
    }

    void						increaseMemberCount(int n) {
        totalMemberCount += n;
    }

    /**
     * A branch classroom: the group has a main classroom and it is not me.
     */
    @Override
    public boolean isBranchClassroom() {
        // -1 and 0 both count as no main classroom. If the main classroom equals the user's own
        // contact id, the group is not a branch.
        long mainClassId = getMainClassId();
        return mainClassId > 0 && mainClassId != MHCore.getInstance().getContactService().getSelfContactId();
    }

    @Override
    public MHIGroupMemberLoader createMemberLoader(boolean allPagesAtOnce) {
        // The second argument false builds a loader for the usual member list.
        // createAllMemberLoader passes true instead.
        return new MHGroupMemberLoader(this, false, allPagesAtOnce);
    }

    public MHIGroupMemberLoader createAllMemberLoader(boolean allPagesAtOnce) {
        return new MHGroupMemberLoader(this, true, allPagesAtOnce);
    }

    // 最多返回maxCount个成员，优先使用已缓存成员
    @Override
    @NotNull
    public List<MHIContact> getMembers(int maxCount) {
        // Example with maxCount 3: if 10 members are cached, the loop returns the first 3 in set
        // order. If 2 are cached and the total is 2, the cache is copied. If 2 are cached but the
        // total is 50, the loader fetches max(3, 4) = 4 members and subList trims them to 3.
        int size = getCachedMemberCount();
        Collection<MHIContact> contacts;
        if (size >= maxCount) {
            contacts = new LinkedList<>();
            int n = 0;
            for (MHIContact member : getCachedMembers()) {
                contacts.add(member);
                ++n;
                if (n >= maxCount) return (List<MHIContact>) contacts;
            }
        }
        // Only trusts the cache when it holds as many members as the local total. Otherwise it
        // loads from the member loader.
        if (getCachedMemberCount() == getTotalMemberCount()) {
            contacts = new ArrayList<MHIContact>(getCachedMembers());    // clone
        } else {
            MHIGroupMemberLoader loader = createMemberLoader(false);
            // Asks for at least 4 members, even when fewer are wanted.
            contacts = loader.loadMembers(Math.max(maxCount, 4));
            contacts = new ArrayList<MHIContact>(contacts);
        }
        if (contacts.size() <= maxCount) return (List<MHIContact>) contacts;
        // Returns a subList view of the new list, not a separate copy.
        return ((List<MHIContact>) contacts).subList(0, maxCount);
    }

    @Override
    @NotNull
    public Observable<MHIContact> observeMembers() {
        return MHGroupMemberLoader.observeMembers(this, false);
    }

    @NotNull
    @Override
    public Collection<MHIContact> getMembersPage(int pageSize) {
        // Uses the all-members loader, unlike getMembers and observeMembers.
        MHIGroupMemberLoader loader = createAllMemberLoader(false);
        return loader.loadMembers(pageSize);
    }

    public boolean isSynced() {
        // True only for a system group that also has an openid.
        return isSystemGroup() && isHidden();
    }

    @Override
    public String getNotice() {
        // Without a name, this builds a label from at most two member aliases joined by "、" and
        // adds "..." when the member count is 3 or more. For example, members A, B and C give
        // "A、B...".
        String name = getName();
        if (!StringUtil.isEmpty(name)) return name.trim();
        String	desc = "";
        for (MHIContact contact : getMembers(2)) {
            if (desc.length() > 0) desc += "、";
            desc += MHGroup.this.getMemberAlias(contact);
        }
        if (getMemberCount() >= 3) desc += "...";
        return desc;
    }

    /**
     * A null id, as read from a row without owner, clears the owner.
     */
    void setOwnerById(Long id) {
        setOwner(id == null ? null : MHCore.getInstance().getContactService().getContactByIdWithTimeout(id, 0));
    }

    @Override
    public boolean containsMember(MHIContact contact) {
        // Compares the contact with the owner by reference. isOwner relies on it to decide whether
        // the user owns the group.
        return (getOwner() == contact);
    }

    @Override
    public boolean isOwner() {
        MHIContact self = MHCore.getInstance().getContactService().getSelfContact();
        return containsMember(self);
    }

    /**
     * A cache miss falls through to loadMember, which may still return null. Both callers then
     * return "".
     */
    private MemberInfo getMemberInfoOrFetch(MHIContact contact) {
        if (contact == null) return null;
        MemberInfo info = allCachedMembers.get(contact);
        if (info != null) return info;
        return loadMember(contact);
    }

    /**
     * Null nickname and remark become "". The attacher flag chooses between putAttacher and
     * putMember. Returns true when the contact was newly added or its info changed. applyMembers
     * counts false results as ignored updates, and addMember then skips the join notice.
     */
    boolean updateMember(@NonNull MHIContact contact, String nickname, String remark, boolean attacher) {
        Assert.assertNotNull(contact);
        if (nickname == null) nickname = "";
        if (remark == null) remark = "";
        MemberInfo oldInfo, newInfo;
        // The lookup and the put share one lock, so a concurrent writer cannot slip in between and
        // hide an Added event.
        synchronized (allCachedMembers) {
            oldInfo = allCachedMembers.get(contact);
            if (attacher) {
                newInfo = allCachedMembers.putAttacher(contact, nickname, remark);
            } else {
                newInfo = allCachedMembers.putMember(contact, nickname, remark);
            }
        }
        // Events fire after the lock is released. A newly added contact gets this group as a watch
        // parent, so changes to the contact also reach the group's watchers.
        if (oldInfo == null) {
            fireEvent(new MHWatch4Group.CachedMembers.Added(contact, newInfo));
            contact.getWatchInfo().addParent(getWatchInfo());
            return true;
        }
        if (!oldInfo.equals(newInfo)) {
            fireEvent(new MHWatch4Group.CachedMembers.Updated(contact, oldInfo, newInfo));
            return true;
        }

        return false;
    }

    void removeMember(MHIContact contact) {
        if (contact == null) return;
        // Detaches the watch parent before the cache entry goes away.
        contact.getWatchInfo().removeParent(getWatchInfo());
        MemberInfo tb;
        synchronized (allCachedMembers) {
            tb = allCachedMembers.get(contact);
            allCachedMembers.remove(contact);
        }
        // A silent member is dropped without a Removed event, so neither onSelfRemoved nor
        // notifyMemberLeft runs for it.
        if (tb != null && !tb.isSilent()) {
            fireEvent(new MHWatch4Group.CachedMembers.Removed(contact, tb));
        }
    }

    @Override
    public boolean isAdmin(MHIContact contact) {
        // Loads the member first, so a contact stored but not cached still gets its admin state
        // checked.
        loadMember(contact);
        return allCachedMembers.isAdmin(contact);
    }

    @Override
    public boolean canInvite() {
        // Looks up a schedule for this group id. The result is true only for a "schedule" or "web"
        // group that has such an entry.
        GroupScheduleBean cachingChip = (GroupScheduleBean) MySchedulesHandler.getInstance().getScheduleMap().get(getId());

        return (StringUtil.isEqual("schedule", groupType) || isWebGroup()) && cachingChip != null;
    }

    void refreshMember(MHIContact contact) {
        MemberInfo oldInfo;
        MemberInfo newInfo;
        synchronized (allCachedMembers) {
            oldInfo = allCachedMembers.get(contact);
            // Uses putAppending with null nickname and remark. applyAppendings calls this for the
            // pending entries in a detail response. It fires Added or Updated the same way
            // updateMember does.
            newInfo = allCachedMembers.putAppending(contact, null, null);
        }
        if (oldInfo == null) {
            fireEvent(new MHWatch4Group.CachedMembers.Added(contact, newInfo));
            contact.getWatchInfo().addParent(getWatchInfo());
        } else if (!oldInfo.equals(newInfo)) {
            fireEvent(new MHWatch4Group.CachedMembers.Updated(contact, oldInfo, newInfo));
        }
    }

    @Override
    public String getMemberNickname(MHIContact contact) {
        MemberInfo info = getMemberInfoOrFetch(contact);
        if (info == null) return "";
        return info.nickname;
    }

    @Override
    public String getMemberRemark(MHIContact contact) {
        MemberInfo info = getMemberInfoOrFetch(contact);
        if (info == null) return "";
        return info.remark;
    }

    RealnameGroupApplication createRealnameApplication(MHIContact inviter, List<RealnameGroupInviteEvent> entries) {
       	// A new application starts with id -1. It is added to the set, announced with an Added
       	// event and watched through this group.
       	RealnameGroupApplication application = new RealnameGroupApplication(-1, this, inviter, entries);
        realnameGroupApplicationSet.add(application);
        fireEvent(new MHWatch4Group.RealnameGroupApplications.Added(application));
        application.getWatchInfo().addParent(getWatchInfo());
        return application;
    }

    private int countRealnameApplications(boolean succeeded) {
        return getApplications(succeeded).size();
    }

    @Override
    public List<RealnameGroupApplication> getApplications(final boolean succeeded) {
        // An application whose invite events are all handled, including one with no events at all,
        // is left out. For the rest, updateStatus runs first. With succeeded true the filter keeps
        // applications that are not approved, and with false it keeps rejected ones.
        return filterRealnameApplications(new SundryUtil.ISearchFilter<RealnameGroupApplication>() {
            @Override
            public boolean accept(RealnameGroupApplication app) {
                boolean completed = true;
                for (RealnameGroupInviteEvent entry : app.getInviteEvents()) {
                    if (!entry.isHandled()) {
                        completed = false;
                    }
                }
                if (completed) return false;
                app.updateStatus();
                if (succeeded) return !app.isApproved();
                else return app.isRejected();
            }
        });
    }

    List<RealnameGroupApplication> filterRealnameApplications(SundryUtil.ISearchFilter<RealnameGroupApplication> cond) {
        // A null filter keeps every application. The result is a new list each time.
        List<RealnameGroupApplication> results = new ArrayList<>();
        Set<RealnameGroupApplication> apps = realnameGroupApplicationSet.getAll();
        for (RealnameGroupApplication app : apps) {
            if (cond == null || cond.accept(app)) results.add(app);
        }
        return results;
    }

    @Override
    public RealnameGroupApplication getRealnameApplication(int applyId) {
        return realnameGroupApplicationSet.get(applyId);
    }

    @Override
    public boolean hasRealnameApplications(boolean enabled) {
        // Only the group owner is told about pending applications.
        if (!isOwner()) return false;
        return (countRealnameApplications(enabled) > 0);
    }

    boolean hasCachedMember(MHIContact member) {
        loadMember(member);
        // Only counts members the cache marks as joined, not every cached entry.
        return allCachedMembers.isJoined(member);
    }

    @Override
    public boolean isMemberMuted(MHIContact member) {
        // True only for a group with an openid whose cache shows the member as joined.
        return (isHidden() && hasCachedMember(member));
    }

    @Override
    public boolean isPendingMember(MHIContact member) {
        // A cached member that has not joined counts as pending, and only in a group with an
        // openid. A null member gives false.
        if (isHidden() && member != null) {
            loadMember(member);
            return allCachedMembers.contains(member) && !allCachedMembers.isJoined(member);
        }
        return false;
    }

    @Override
    public boolean canModify() {
        MHIContact self = MHCore.getInstance().getContactService().getSelfContact();
        // Applies isMemberMuted to the user. canSpeak below applies isPendingMember to the user in
        // the same way.
        return isMemberMuted(self);
    }

    @Override
    public boolean canSpeak() {
        MHIContact self = MHCore.getInstance().getContactService().getSelfContact();
        return isPendingMember(self);
    }

    @Override
    public boolean hasMember(@Nullable MHIContact contact) {
        // Loads a missing contact from MHGroupFactory first, then checks the cache.
        // containsMemberId gives false when the id resolves to no contact.
        if (contact == null) return false;
        loadMember(contact);
        return allCachedMembers.contains(contact);
    }

    @Override
    public boolean containsMemberId(long id) {
        return hasMember(MHCore.getInstance().getContactService().getContactById(id));
    }

    @Override
    public boolean isMember() {
        return hasMember(MHCore.getInstance().getContactService().getSelfContact());
    }

    @Override
    public String getMemberAlias(MHIContact contact) {
        return getContactDisplayName(contact, "");
    }

    /**
     * A null contact gives the literal "<null>". Self's real name wins when isRealname is
     * true and the name is not blank. After that comes the real name or the group nickname, and a
     * blank result falls back to a display name.
     */
    public String getContactDisplayName(MHIContact contact, String def) {
        if (contact == null) {
            return "<null>";
        }
        MHIContact self = MHCore.getInstance().getContactService().getSelfContact();
        // With a real name group the user's own trimmed name wins. Otherwise a blank real name or
        // nickname falls back. For example, with a blank nickname and def "", getMemberAlias
        // returns contact.getDisplayNameOr("").
        assert self != null;
        // 实名班群中用户自身的名字若存在，应显示真实名字
        if (contact.isSelf() && isRealname()) {
            String defaultName = self.getName();
            if (defaultName.trim().length() > 0) {
                // 优先使用真实名字
                return defaultName.trim();
            }
        }

        String name;
        if (isRealname()) {
            // 返回真实名字
            name = contact.getName();
        } else {
            // 尝试使用缓存中群成员的昵称
            name = getMemberNickname(contact);
        }

        if (name == null || name.trim().length() == 0) {
            // 使用缺省值
            name = contact.isSelf() ? self.getDisplayName() : contact.getDisplayNameOr(def);
        }

        return name;
    }

    @Override
    public boolean isHidden() {
        return !StringUtil.isEmpty(getOpenid());
    }

    @Override
    public boolean isSelfMainClass() {
        long selfId = MHCore.getInstance().getContactService().getSelfContactId();
        // The selfId > 0 check keeps the -1 default of mainClassId from matching an unknown self
        // id.
        return (selfId > 0 && selfId == mainClassId);
    }

    void applyBrief(RequestGroupsBrief.SuccessRsp.GroupBean group) {
        // Applies the brief fields without conditions. A null owner clears the owner, and counts
        // and share id are overwritten even if the server sent defaults.
        setName(group.name);
        setOwnerById(group.owner);
        setOpenid(group.openId);
        // An empty tpChatid keeps the current chat id instead of clearing it.
        if (!StringUtil.isEmpty(group.tpChatid)) setChatid(group.tpChatid);
        setShareId(group.shareId);
        setScheduleTag(group.scheduleTag);
        // A text id that does not parse, such as "abc", becomes -1, which means no classroom.
        setMainClassId(SundryUtil.parseLongOrDefault(group.mainclassroom, -1).longValue());
        setMainLecturerId(SundryUtil.parseLongOrDefault(group.mainlecturer, -1).longValue());
        // Real-name mode is on only when invite equals "admin".
        setRealname("admin".equals(group.invite));
        setMemberCount(group.membersCount);
        setInviteesCount(group.inviteesCount);
        setGroupType(group.groupType);
    }

    void applyDetail(RequestGroupDetail.SuccessRsp group) {
        // Receiving a detail clears the dismissed flag before anything else is applied.
        setDismissed(false);
        setName(group.name);
        setOwnerById(group.owner);
        setOpenid(group.openId);
        if (!StringUtil.isEmpty(group.tpChatid)) setChatid(group.tpChatid);

        // A null, non-numeric or negative shareId keeps the current share id.
        if(SundryUtil.parseLongOrDefault(group.shareId, -1).longValue() >= 0)
            setShareId(group.shareId);
        setScheduleTag(group.scheduleTag);
        setMainClassId(SundryUtil.parseLongOrDefault(group.mainclassroom, -1).longValue());
        setMainLecturerId(SundryUtil.parseLongOrDefault(group.mainlecturer, -1).longValue());
        setRealname("admin".equals(group.invite));
        // A negative count, such as -1, keeps the stored value.
        if (group.membersCount >= 0) setMemberCount(group.membersCount);
        if (group.inviteesCount >= 0) setInviteesCount(group.inviteesCount);
        setOpenConfAuthority("NC".equals(group.confAuth));
        setGroupType(group.groupType);

        if (group.valueAddedServices != null) {
            // The value-added services are only logged here. No state is kept from them.
            for (RequestGroupDetail.SuccessRsp.ValueAddedServiceBean service : group.valueAddedServices) {
                MxLog.debug(service);
            }
        }

        // Member reconciliation runs only when the response carries a member list. A null list
        // leaves the cache unchanged.
        if (group.members != null) {
            if (group.membersFlag != null) {
                setMembersFlagInServer(group.membersFlag);
            }
            Set<Long> contactIds = applyMembers(group.members);
            Set<Long> removals = applyAppendings(group.appendings);

            // Ids from both members and appendings count as present. Members queued past the first
            // 100 are already in this set, so they are not removed even though the queue has not
            // cached them yet.
            Set<Long> members = new HashSet<>();
            members.addAll(contactIds);
            members.addAll(removals);
            Collection<MHIContact> cachedMembers = allCachedMembers.getContacts();
            for (MHIContact contact : cachedMembers) {
                // Every cached contact whose id is absent is removed. That fires Removed, unless
                // the member is silent, and the watcher then reacts to it.
                if (!members.contains(contact.getId())) {
                    removeMember(contact);
                }
            }
        }
    }

    @NonNull
    private Set<Long> applyMembers(List<RequestGroupDetail.SuccessRsp.MemberInfo> entries) {
        Set<Long> contactIds = new HashSet<>();
        if (entries == null) {
            return contactIds;
        }
        // The first 100 entries are applied directly and the rest are queued. For example, 250
        // entries give 100 immediate updates and 150 queued ones, which later runs of
        // addMembersTask add as 100 and then 50.
        QueueToAddMemberHelper queueToAddMemberHelper = QueueToAddMemberHelper.createDefault(this);
        int numIgnore = 0;
        for (RequestGroupDetail.SuccessRsp.MemberInfo entry : entries) {
            long contactId = entry.id;
            // The id is recorded before the contact lookup, so an entry whose contact cannot be
            // resolved still protects that id from removal.
            contactIds.add(contactId);
            String remark = entry.remark;
            String nickname = entry.nicknameInGroup;
            boolean attacher = entry.attacher;
            // Queued entries pass joinNotice false, so members added from a detail response get no
            // join message.
            if (queueToAddMemberHelper.tryQueue(contactId, nickname, remark, attacher, false)) continue;
            // Uses a timeout of 0. An unresolved contact is skipped without counting as ignored.
            MHIContact contact = MHCore.getInstance().getContactService().getContactByIdWithTimeout(contactId, 0);
            if (contact == null) continue;
            if (!updateMember(contact, nickname, remark, attacher)) numIgnore++;
        }
        queueToAddMemberHelper.flushLog();
        if (numIgnore != 0) {
            MxLog.debug(this, "ignore update:", numIgnore);
        }

        return contactIds;
    }

    @NonNull
    private Set<Long> applyAppendings(List<RequestGroupDetail.SuccessRsp.AppendingInfo> appendings) {
        Set<Long> contactIds = new HashSet<>();
        if (appendings == null) {
            return contactIds;
        }
        for (RequestGroupDetail.SuccessRsp.AppendingInfo appending : appendings) {
            long contactId = appending.id;
            // As in applyMembers, ids are kept even when the contact lookup returns null.
            contactIds.add(contactId);
            MHIContact contact = MHCore.getInstance().getContactService().getContactByIdWithTimeout(contactId, 0);
            if (contact == null) {
                continue;
            }
            refreshMember(contact);
        }

        return contactIds;
    }

    void setPendingTask(Runnable task) {
        pendingTask = task;
    }

    Runnable getPendingTask() {
        return pendingTask;
    }

    private void onSelfRemoved() {
        // Groups with an openid get no exit message and stay in the user's list.
        if (isHidden()) return;

        if (isRealname()) {
            //发送实名班群退出系统消息, 实名班群
            GroupChatLog.getChatLog(this, "您已退出实名团队");
        } else {
            GroupChatLog.getChatLog(this, "您已退出" + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name, this));
        }
        // Takes the group out of the user's list after the exit message is written.
        MHGroupService.getInstance().removeFromMyList(this, null);
    }

    private void notifyMemberLeft(final MHIContact contact, final MemberInfo old) {
        // An attacher leaving a group with an openid is silent.
        if (isHidden() && old.type == MemberInfo.MemberType.ATTACHER) {
            return;
        }
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                //群员退出,生成系统通知
                String name = contact.getNickname();
                if (isRealname()) {
                    GroupChatLog.getChatLog(MHGroup.this, name + "已退出实名团队");
                } else {
                    GroupChatLog.getChatLog(MHGroup.this, name + "已退出" + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,
                            StringUtil.isEmpty(getDisplayName()) ? null : MHGroup.this));
                }
            }
        };
        // With no nickname yet, the contact is refreshed first. The message is written once,
        // whether the refresh succeeds or fails, so that a name is there when possible.
        if (StringUtil.isEmpty(contact.getNickname())) {
            MHCore.getInstance().getContactService().refreshContact(contact, new MHOperationCallback.SimpleCallback() {
                @Override
                protected void onSuccess() {
                    r.run();
                }

                @Override
                protected void onFailure(int errCode) {
                    r.run();
                }
            });
        } else {
            r.run();
        }
    }

    /**
     * Asks MHGroupFactory only on a cache miss, then reads the cache again. The result is null if
     * the factory put nothing there.
     */
    private MemberInfo loadMember(@NonNull MHIContact contact) {
        if (allCachedMembers.get(contact) == null) {
            MHGroupFactory.getInstance().loadMember(this, contact);
        }
        return allCachedMembers.get(contact);
    }

    private void queueAddMember(long contactId, String name, String alias, boolean attacher, boolean joinNotice) {
        java.util.concurrent.ConcurrentLinkedQueue<AddingMemberInfo> tmp = addingMembers;
        synchronized (tmp) {
            // Posts the task only when the queue was empty. A non-empty queue means a run is
            // already scheduled, so at most one drain is pending at a time.
            if (tmp.isEmpty()) ThreadUtil.postDelayed(20, Types.ThreadMode.SERVICE_THREAD, addMembersTask);
            tmp.add(new AddingMemberInfo(contactId, name, alias, attacher, joinNotice));
        }
    }

    /**
     * Holds the data of one member entry until addMembersTask applies it.
     */
    static class AddingMemberInfo {
        final long contactId;
        final String nicknameInGroup;
        final String remark;
        final boolean attacher;
        final boolean showJoinNotice;

        AddingMemberInfo(long contactId, String nicknameInGroup, String remark, boolean attacher, boolean showJoinNotice) {
            this.contactId = contactId;
            this.nicknameInGroup = nicknameInGroup;
            this.remark = remark;
            this.attacher = attacher;
            this.showJoinNotice = showJoinNotice;
        }
    }
    /**
     * Counts the entries of one applyMembers pass. The first limit entries are applied at once and
     * later ones are queued. startTime is used to report how long the pass took.
     */
    static class QueueToAddMemberHelper {
        MHGroup group;
        int limit;
        long startTime = SystemClock.elapsedRealtime();
        int handledCount = 0;
        int delayedCount = 0;

        static QueueToAddMemberHelper create(MHGroup group, int limit) {
            QueueToAddMemberHelper queueToAddMemberHelper = new QueueToAddMemberHelper();
            queueToAddMemberHelper.group = group;
            queueToAddMemberHelper.limit = limit;
            return queueToAddMemberHelper;
        }

        static QueueToAddMemberHelper createDefault(MHGroup group) {
            return create(group, 100);
        }

        boolean tryQueue(long contactId, String name, String alias, boolean attacher, boolean joinNotice) {
            // With the default limit of 100, calls 1 to 100 return false and raise handledCount.
            // Call 101 and later queue the entry and return true.
            if (handledCount >= limit) {
                this.group.queueAddMember(contactId, name, alias, attacher, joinNotice);
                delayedCount++;
                return true;
            } else {
                handledCount++;
            }
            return false;
        }

        // 如果未超过限额则不会打印日志。
        void flushLog() {
            // Logs elapsed milliseconds, handled count and delayed count, and only when something
            // was queued.
            if (delayedCount != 0) {
                MxLog.debug2("[%s] consumed:%d, handled:%d, delay:%d", group,
                        SystemClock.elapsedRealtime() - startTime, handledCount, delayedCount);
            }
        }
    }

    /**
     * Runs on the service thread. It holds the queue lock for the whole batch, so queueAddMember
     * blocks until the batch ends.
     */
    final Runnable addMembersTask = new Runnable() {
        @Override
        public void run() {
            java.util.concurrent.ConcurrentLinkedQueue<AddingMemberInfo> tmp = addingMembers;
            synchronized (tmp) {
                // Applies at most 100 entries per run and re-posts itself after 20 ms while
                // entries remain.
                for (int i = 0; i < 100; ++i) {
                    AddingMemberInfo e = tmp.poll();
                    if (e == null) break;
                    addMember(e);
                }
                if (!tmp.isEmpty()) {
                    ThreadUtil.postDelayed(20, Types.ThreadMode.SERVICE_THREAD, addMembersTask);
                }

                // Once the delayed queue is empty, more cached members than getMemberCount reports
                // leads to a refreshGroupMembers(false) call.
                if (tmp.isEmpty() && getMemberCount() < getCachedMemberCount()) {
                    MHCore.getInstance().getGroupService().refreshGroupMembers(MHGroup.this, false, null);
                }
            }
        }

        // Skips contacts that cannot be resolved and entries that changed nothing. A join notice
        // is shown only when the entry asked for it.
        private void addMember(final AddingMemberInfo mi) {
            final MHIContact contact = ContactUtil.getContactByPair(mi.contactId, 0);
            if (contact == null) return;
            if (!updateMember(contact, mi.nicknameInGroup, mi.remark, mi.attacher)) return;
            if (mi.showJoinNotice) {
                // Refreshes a contact whose info is not loaded, then shows the message after
                // either success or failure.
                if (contact.isInfoLoaded()) {
                    showJoinMessage(contact, mi.attacher);
                } else {
                    MHCore.getInstance().getContactService().refreshContact(contact, new MHOperationCallback.SimpleCallback() {
                                @Override
                                protected void onSuccess() {
                                    showJoinMessage(contact, mi.attacher);
                                }

                                @Override
                                protected void onFailure(int errCode) {
                                    showJoinMessage(contact, mi.attacher);
                                }
                            }
                    );
                }
            }
        }

        final void showJoinMessage(MHIContact contact, boolean attacher) {
            // An attacher other than the user gets no message. For the user as attacher, the
            // entering form of the message is used.
            if (!contact.isSelf() && attacher) return;
            String newMember = contact.getNickname();

            if (attacher) {
                newMember += "已进入";
            } else {
                //实名班群
                if (isRealname()) {
                    newMember += "已加入实名团队";
                }
                else {
                    newMember += "已加入" + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name, MHGroup.this);
                }
            }

            GroupChatLog.getChatLog(MHGroup.this, newMember);
        }
    };
    /**
     * Starts a full sync of this group through MHGroupService with a timeout argument of -1.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            //触发群组同步
            MHGroupService groupService = MHGroupService.getInstance();
            groupService.syncGroupWithTimeout(MHGroup.this, false, null, -1);
        }
    };

    /**
     * Posts refreshTask to the service thread after 1000 ms. It does not read or change
     * addingMembers.
     */
    void scheduleAddMembers() {ThreadUtil.postDelayed(1000, Types.ThreadMode.SERVICE_THREAD, refreshTask);}

    public boolean isWebGroup() {
        return StringUtil.isEqual("web", groupType);
    }

    @Override
    public boolean isAllowJoin(){
        // Only groups of type "course" allow joining.
        return StringUtil.isEqual("course", groupType);
    }

    /**
     * Conference groups, instant ("conf") or booked ("schedule").
     */
    @Override
    public boolean isConference() {
        return StringUtil.isEqual("conf", groupType) || StringUtil.isEqual("schedule", groupType);
    }

    /**
     * Plain discussion groups carry no group type.
     */
    @Override
    public boolean isChatGroup() {
        return StringUtil.isEmpty(groupType);
    }

    /**
     * A member of the group that is not only attached to it as a visitor.
     */
    @Override
    public boolean isFormalMember() {
        // True for a member that canModify does not mark, that is, not a joined member of a group
        // with an openid.
        return isMember() && !canModify();
    }

    /**
     * Groups with an openid have a chat of their own.
     */
    @Override
    public boolean hasChat() {
        return isHidden();
    }

    /**
     * Whether any pending (true) or active (false) member is cached or stored.
     */
    @Override
    public boolean hasMembers(boolean pending) {
        // Checks the cache first and falls back to MHGroupFactory's stored count for the same
        // pending state.
        for (MHIContact contact : getCachedMembers()) {
            MemberInfo info = getMemberInfo(contact);
            if (info != null && info.isPending() == pending) return true;
        }
        return MHGroupFactory.getInstance().getMemberCount(this, pending) > 0;
    }

    @Override
    public String getDisplayName() {
        // Shares getNotice's logic: the trimmed name, or else a label made from member aliases.
        return getNotice();
    }

    /**
     * The group's detail or brief has been applied; a stored group read without its details
     * has no name yet.
     */
    @Override
    public boolean isInfoLoaded() {
        return !StringUtil.isEmpty(getName());
    }

    /**
     * Every member the server counts is in the cache.
     */
    @Override
    public boolean isMemberListLoaded() {
        // For example, 30 cached members against a reported count of 30 gives true, and 29 gives
        // false.
        return getCachedMemberCount() >= getMemberCount();
    }

    boolean hasSession() {
        // True when the session service has a session for this group.
        return MHCore.getInstance().getSessionService().findSession(this) != null;
    }

    /**
     * The group's owner as a contact, looked up afresh with the given wait; the user itself while
     * the owner is not known yet (an invited group before its detail), null without either.
     */
    MHIContact asContact(long timeoutMs) {
        MHIContact owner = getOwner();
        if (owner == null) owner = ContactUtil.getMyContact();
        // The lookup goes by the chosen contact's id with the given timeout, so the result may be
        // a different instance from getOwner.
        return owner == null ? null : ContactUtil.getContactByPair(owner.getId(), timeoutMs);
    }

    void setAnnouncementId(long announcementId) {
        this.announcementId = announcementId;
    }

    void setAnnouncementTime(long announcementTime) {
        this.announcementTime = announcementTime;
    }
}
