/*
 * Declares what callers can read from a group: identity and names, owner and admin checks, member
 * lookups and paging, permission flags and tests for the kind of group. It extends the watchable
 * group interface, so every group also takes the watchers that the persistence layer uses to
 * mirror changes into its tables.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchedInfo;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MHIGroup extends MHWatch4Group.MHIGroupWatchable {

    /**
     * Whether I am the group's owner.
     */
    boolean isOwner();

    int getMemberCount();

    int getInviteesCount();

    MHIContact getOwner();

    boolean isHidden();

    String getNotice();

    String getShareId();

    /**
     * The user id of the main classroom of an education group, -1 when there is none.
     */
    long getMainClassId();

    long getMainLecturerId();

    long getMainClassTouchScreenId();

    String getDisplayName();

    String getId();

    String getName();

    boolean containsMemberId(long memberId);

    boolean containsMember(MHIContact contact);

    StringWithPinyin getNameWithPinyin();

    /**
     * Marked NotNull, so callers always get a list back, possibly empty.
     */
    @NotNull
    List<MHIContact> getMembers(int max);

    boolean isAdmin(MHIContact contact);

    @NotNull
    Collection<MHIContact> getMembersPage(int page);

    boolean isConfAuthorityOpen();

    RealnameGroupApplication getRealnameApplication(int appId);

    String getMemberAlias(MHIContact contact);

    boolean canInvite();

    String getMemberNickname(MHIContact contact);

    boolean isSelfMainClass();

    MHWatchedInfo getWatchInfo();

    MHIGroupMemberLoader createMemberLoader(boolean withPendingMembers);

    boolean canSpeak();

    boolean canModify();

    boolean isMemberMuted(MHIContact contact);

    List<RealnameGroupApplication> getApplications(boolean ignoring);

    boolean isPendingMember(MHIContact contact);

    String getMemberRemark(MHIContact contact);

    boolean hasMembers(boolean pending);

    boolean isDismissed();

    /**
     * Returns an RxJava Observable of member contacts, never null.
     */
    @NotNull
    Observable<MHIContact> observeMembers();

    boolean isShowNameInSession();

    String getChatId();

    boolean isDnd();

    boolean isSaved();

    /**
     * 实名团队
     */
    boolean isRealname();

    boolean isSystemGroup();

    boolean isFavourite();

    boolean hasChat();

    boolean isMember();

    boolean hasMember(MHIContact contact);

    /**
     * A query: whether I own the group and it has real-name applications that are pending
     * (true) or rejected (false).
     */
    boolean hasRealnameApplications(boolean pending);

    /**
     * A course (lesson) group.
     */
    boolean isAllowJoin();

    boolean isBranchClassroom();

    boolean isFormalMember();

    boolean isConference();

    boolean isChatGroup();

    String getGroupType();

    /**
     * Callers can check this and isMemberListLoaded before relying on group info or member data.
     */
    boolean isInfoLoaded();

    boolean isMemberListLoaded();
}
