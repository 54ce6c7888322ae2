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
     * 根据ID查询Group; on a cache miss this waits up to one second for the server.
     **/
    @Nullable
    MHIGroup getGroup(String groupId);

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

    /** 接受实名团队的邀请: the group is marked saved and synced, then handed to callback. */
    void fetchGroupInfo(String groupId, MHOperationCallback<MHIGroup, Types.Ignored> callback);


    /**通过ID获取某个群聊的详细信息**/
    void fetchGroupById(String groupId, MHOperationCallback<MHIGroup, Types.Ignored> callback);

    /**
     * Sets the terminal of the group's main classroom from an op number, "name,ouid": the touch
     * screen found under that unit becomes the group's main-classroom touch screen.
     */
    void setOpNumber(String groupId, String opNumber);

    /**保存群聊到我的列表*/
    void addToMyList(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**
     * 按类型完整创建群聊。
     */
    void createGroupWithType(
            String groupType,
            String name,
            boolean isRealname,
            boolean openConfAuthority,
            Collection<MHIContact> members,
            MHOperationCallback<MHIGroup, Types.Ignored> callback);

    /**
     * 快捷创建临时群交谈; my own contact is added to members.
     */
    void createGroup(String name,
                     boolean isRealname, boolean openConfAuthority, Collection<MHIContact> members,
                     MHOperationCallback<MHIGroup, Types.Ignored> callback);

    /**
     * Creates a conference schedule for a group. The result comes back as a String through
     * callback, and meetinglength and chairman are passed as longs.
     */
    void createConference(final String groupid, final String userid, final String title, final String meetingtime,
                          final long meetinglength, final List<String> loopflag,
                          final long chairman, final String cookie, final SundryUtil.IGenericCallback1<String> callback);

    /**
     * Writes text as a system message into the group's session, unless the session already has
     * a message; used to tell the user that they are back in a group.
     */
    void notifyRejoined(MHIGroup group, String text);

    /**
     * Renames the group; an unchanged name reports success without a request.
     */
    void setGroupDescription(MHIGroup group, String description, MHOperationCallback.SimpleCallback callback);

    /**
     * Whether the group's name is shown in its session; callback reports success.
     */
    void setGroupVisible(MHIGroup group, boolean isVisible,MHOperationCallback.SimpleCallback callback);

    /**
     * Opens or closes the group's conference authority ("NC"/"UC"); callback reports the
     * outcome.
     */
    void setGroupPinned(MHIGroup group, boolean pinned, MHOperationCallback.SimpleCallback callback);

    /**
     * Sets the id and creation time of the group's announcement; "" clears a value, null leaves
     * it as it is.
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

    /** 获取所有已缓存的群列表 */
    @NonNull
    Set<MHIGroup> getGroups();

    /**
     * Callback for attachOpenGroup. Callers must also report errors by code and say whether the
     * attachment is still wanted.
     */
    abstract class AttachOpenGroupCallback extends MHOperationCallback.SimpleCallback {
        /**
         * Receives the error code when attaching or a keep-alive fails.
         */
        protected abstract void onError(int errorCode);

        /**
         * Asked before every keep-alive: true (cancelled) lets the attachment lapse, false keeps
         * it alive.
         */
        protected abstract boolean isCancelled();
    }

    /** 加入公开的会议群; while attached, a keep-alive is sent every 30 seconds. */
    void attachOpenGroup(MHIGroup group, String groupKey, AttachOpenGroupCallback callback);

    /** 与我的日程或正在进行的会议相关的群 **/
    @NonNull
    Set<MHIGroup> getScheduleGroups();

    /**
     * Syncs the group's detail from the server; withMembers forces the member list along. With
     * withMembers false and no callback the sync is only scheduled, one second later.
     **/
    void refreshGroupMembers(MHIGroup group, boolean withMembers, MHOperationCallback.SimpleCallback callback);

    /**禁用或启用一个群的免打扰**/
    void setGroupMuted(MHIGroup group, boolean isEnabled, MHOperationCallback.SimpleCallback callback);

    /**解散并删除群**/
    void deleteGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**刷新群信息 (without the member list; brings the share id along)**/
    void updateGroupInfo(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**退出群**/
    void exitGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /** 将成员移出群 (exitGroup passes my own contact). */
    void addMember(MHIGroup group, MHIContact member, MHOperationCallback.SimpleCallback callback);

    /** 设置群成员的备注 */
    void addMemberWithNote(MHIGroup group, MHIContact member, String note, MHOperationCallback.SimpleCallback callback);

    /** 移除多个群成员 */
    void removeMembers(MHIGroup group, Collection<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    /** 添加多个群成员; in a real-name group they are invited instead */
    void addMembers(MHIGroup group, HashSet<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    /** 添加多个群成员 */
    void addMemberList(MHIGroup group, List<MHIContact> members, MHOperationCallback.SimpleCallback callback);

    /**
     * Makes member the group's owner; the outcome goes to callback.
     */
    void removeMember(MHIGroup group, MHIContact member, MHOperationCallback.SimpleCallback callback);

    /** 设置群为常用群或取消 (local only). **/
    void setGroupOpen(MHIGroup group, boolean isOpen, MHOperationCallback.SimpleCallback callback);

    /** 打开或关闭通过共享ID加入; the group's share id follows the answer. */
    void setShareIdEnabled(MHIGroup group, boolean enabled, MHOperationCallback.SimpleCallback callback);

    /** 获取已经加入的群 */
    @NonNull
    Set<MHIGroup> getJoinedGroups();

    /** 已保存且会议已结束的群 */
    @NonNull
    Set<MHIGroup> getSavedGroups();

    /** 会议已结束且与我的日程无关的群 */
    @NonNull
    Set<MHIGroup> getNormalGroups();

    /**获取实名群列表**/
    @NonNull
    Set<MHIGroup> getRealnameGroups();

    /** 获取群成员位置 */
    void requestGroupLocation(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /** 要求群成员每duration秒上报位置, timeout秒后开始 */
    void requestMemberLocations(MHIGroup group, int duration, int timeout, MHOperationCallback.SimpleCallback callback);

    /** 离开公开群 */
    void detachGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /** 刷新群成员的在线状态 */
    void restoreGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /**
     * Removes the group from my saved list; the outcome goes to callback.
     */
    void removeFromMyList(MHIGroup group, MHOperationCallback.SimpleCallback callback);

    /** 群主批准实名团队的邀请.
     * @param events 包含在该次邀请中的events
     */
    void inviteRealnameMembers(MHIGroup group, MHIContact inviter, Collection<RealnameGroupInviteEvent> events, MHOperationCallback.SimpleCallback callback);


    /**
     * 通过共享ID加入群聊; a 409 failure carries the group the user is already in.
     */
    void joinGroup(String shareId, MHOperationCallback<MHIGroup, MHIGroup> callback);

    /**置顶**/
    void pinGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback);

}
