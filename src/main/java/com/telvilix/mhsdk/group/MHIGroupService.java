package com.telvilix.mhsdk.group;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Group service contract; its watch hooks come from MHWatch4GroupService.MHIGroupServiceWatchable,
 * so implementations also take part in group change observation.
 */
public interface MHIGroupService extends MHWatch4GroupService.MHIGroupServiceWatchable {

    /**
     * 根据ID查询Group
     **/
    @Nullable
    MHIGroup getGroupById(String groupId);

    /**
     * Never returns null; how ids that match no group are handled depends on the implementation.
     */
    @NonNull
    List<MHIGroup> queryGroupsByIds(@NonNull LinkedList<String> groupIds);

    /**
     * 获取群聊的完整信息.
     * 是否需要异步网络获取由{@link AsyncGetCallback#canGet(MHIGroup)}判断.
     */
    void fetchGroup(String groupId, @Nullable AsyncGetCallback callback);

    /** 获取群聊简要信息，然后给{@link #attachOpenGroup(MHIGroup, String, AttachOpenGroupCallback) } 使用 */
    void fetchGroupInfo(String groupId, MHOperationCallback<MHIGroup, Types.Ignored> callback);


    /**通过ID获取某个群聊的详细信息**/
    void fetchGroupById(String groupId, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    /**通过邀请码加入某个群聊**/
    void joinGroup(String groupId, String key);

    /**删除群聊*/
    void removeGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**
     * 完整创建群聊。
     */
    void createGroup(
            String name,
            String description,
            boolean assistEnabled,
            boolean isRealname,
            Collection<MHIContact> members,
            MHOperationCallback<MHIGroup, Types.Ignored> callback);

    /**
     * 快捷创建临时群交谈。
     */
    void createGroupWithMembers(String topic,boolean assistEnabled,
                                boolean isRealname, Collection<MHIContact> member,
                                MHOperationCallback<MHIGroup, Types.Ignored> callback);

    /**
     * Creates a conference schedule for a group. The result comes back as a String through
     * callback, and meetinglength and chairman are passed as longs.
     */
    void createConfSchedule(final String groupid, final String userid, final String title, final String meetingtime,
                            final long meetinglength, final List<String> loopflag,
                            final long chairman, final String cookie, final SundryUtil.IGenericCallback1<String> callback);

    /**设置群名称**/
    void setGroupName(MHIGroup group, String name);

    /**
     * Completion of the description change is reported through callback.
     */
    void setGroupDescription(MHIGroup group, String description, MHOperationCallback.SimpleCallback callback);

    /**
     * Visibility change; callback reports success or failure.
     */
    void setGroupVisible(MHIGroup group, boolean isVisible,MHOperationCallback.SimpleCallback callback);

    /**
     * Pinned state change; callback reports the outcome.
     */
    void setGroupPinned(MHIGroup group, boolean pinned, MHOperationCallback.SimpleCallback callback);

    /**
     * 更换群聊名称以及描述
     */
    void setGroupInfo(MHIGroup group, String name, String description, MHOperationCallback.SimpleCallback callback);

    /**
     * Hooks for fetchGroup. Subclasses override only what they need; by default success and
     * failure do nothing.
     */
    abstract class AsyncGetCallback {

        /**
         * 判断是否需要异步网络获取信息.
         * 成员数不超过2或者为教育项目时返回true.
         */
        public boolean canGet(@NonNull MHIGroup group) {
            // With the default, groups of two or fewer members are fetched, and in the education
            // project every group is. Override to widen or narrow this.
            return group.getMemberCount() <= 2 || MHAppRuntimeInfo.isEducationProject();
        }

        /**
         * Called with the fully fetched group; the default does nothing.
         */
        public void onSuccess(@NonNull MHIGroup group) {
        }

        /**
         * Called with the error code when the fetch fails; the default ignores it.
         */
        public void onFailure(int errorCode) {
        }

    }

    /**
     * Manager for group collections, returned as is from the implementation.
     */
    MHIGroupManager getGroupManager();

    /** 获取已经加入的群列表 */
    @NonNull
    Set<MHIGroup> getAllJoinedGroups();

    /**
     * Callback for attachOpenGroup. Callers must also report errors by code and say whether the
     * attach has been abandoned.
     */
    abstract class AttachOpenGroupCallback extends MHOperationCallback.SimpleCallback {
        /**
         * Receives the error code when attaching fails.
         */
        protected abstract void onError(int errorCode);

        /**
         * Lets the caller abandon the attach; what an implementation does with a true result is up
         * to that implementation.
         */
        protected abstract boolean isCancelled();
    }

    /** 加入公开的会议群.
     * 需要先调用{@link #fetchGroupInfo(String, MHOperationCallback) }获取到群聊
     */
    void attachOpenGroup(MHIGroup group, String groupKey, AttachOpenGroupCallback callback);

    /** Enabled的群聊集合 **/
    @NonNull
    Set<MHIGroup> getActiveGroups();

    /**禁用或启用一个群**/
    void setGroupEnabled(MHIGroup group, boolean enabled, MHOperationCallback.SimpleCallback callback);

    /**禁用或启用一个群的免打扰**/
    void setGroupMuted(MHIGroup group, boolean isEnabled, MHOperationCallback.SimpleCallback callback);

    /**刷新群信息**/
    void refreshGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**解散群**/
    void dismissGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**退出群**/
    void exitGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /** 添加群成员. */
    void addMember(MHIGroup group, MHIContact member, MHOperationCallback.SimpleCallback callback);

    /** 添加群成员并附带说明 */
    void addMemberWithNote(MHIGroup group, MHIContact member, String note, MHOperationCallback.SimpleCallback callback);

    /** 添加多个群成员 */
    void addMembers(MHIGroup group, Collection<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    /** 添加多个群成员 */
    void addMembersFromSet(MHIGroup group, HashSet<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    /** 添加多个群成员 */
    void addMemberList(MHIGroup group, List<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    /**
     * Removes one member; the outcome goes to callback.
     */
    void removeMember(MHIGroup group, MHIContact member, MHOperationCallback.SimpleCallback callback);

    /** 修改群限制人数,邀请人数. */
    void updateLimits(MHIGroup group, int memberLimit, int inviteeLimit, MHOperationCallback.SimpleCallback callback);

    /** 设置群成员邀请他人权限打开或关闭. **/
    void setGroupOpen(MHIGroup group, boolean isOpen, MHOperationCallback.SimpleCallback callback);

    /** 设置群私有或公有. */
    void setGroupPrivate(MHIGroup group, boolean isPrivate, MHOperationCallback.SimpleCallback callback);

    /** 获取已经加入的群 */
    @NonNull
    Set<MHIGroup> getJoinedGroups();

    /** 获取自己的身份为管理员或者群主的群 */
    @NonNull
    Set<MHIGroup> getManagedGroups();

    /**获取实名群列表**/
    @NonNull
    Set<MHIGroup> getRealnameGroups();

    /** 使存在的群聊, 放入到最近聊天中. */
    void activateGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /** 存档群聊, 而不删除群聊. */
    void archiveGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

/** 恢复存档群聊 */
    void restoreGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**
     * Clears the group notice; the outcome goes to callback.
     */
    void clearGroupNotice(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /** 实名邀请成员.
     * @param events 包含在该次邀请中的events
     */
    void inviteRealnameMembers(MHIGroup group, MHIContact inviter, Collection<RealnameGroupInviteEvent> events, MHOperationCallback.SimpleCallback callback);


    /**
     * 切换群聊
     */
    void switchGroup(String groupID, MHOperationCallback<MHIGroup, MHIGroup> callback);

    /**置顶**/
    void pinGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

}
