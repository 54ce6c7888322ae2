package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchedInfo;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Read-only view of a group. Callers can watch it for changes through MHIGroupWatchable.
 */
public interface MHIGroup extends MHWatch4Group.MHIGroupWatchable {

    boolean isFull();

    int getMemberCount();

    int getMaxMembers();

    MHIContact getOwner();

    boolean isHidden();

    String getNotice();

    String getAvatarUrl();

    long getCreateTime();

    long getUpdateTime();

    long getExpireTime();

    String getDisplayName();

    String getId();

    String getName();

    boolean containsMemberId(long memberId);

    boolean containsMember(MHIContact contact);

    StringWithPinyin getNameWithPinyin();

    @NotNull
    List<MHIContact> getMembers(int max);

    boolean isAdmin(MHIContact contact);

    @NotNull
    Collection<MHIContact> getMembersPage(int page);

    boolean isEnabled();

    RealnameGroupApplication getRealnameApplication(int appId);

    String getMemberAlias(MHIContact contact);

    boolean canInvite();

    String getMemberNickname(MHIContact contact);

    boolean isDissolved();

    MHWatchedInfo getWatchInfo();

    /**
     * The flag decides whether the loader also loads pending members.
     */
    MHIGroupMemberLoader createMemberLoader(boolean withPendingMembers);

    boolean canSpeak();

    boolean canModify();

    boolean isMemberMuted(MHIContact contact);

    List<RealnameGroupApplication> getApplications(boolean ignoring);

    boolean isFrozen();

    boolean isPendingMember(MHIContact contact);

    String getMemberRemark(MHIContact contact);

    boolean isPublic();

    /**
     * The flag selects whether pending or active members are checked.
     */
    boolean hasMembers(boolean pending);

    boolean isLocked();

    @NotNull
    Observable<MHIContact> observeMembers();

    boolean isMuted();

    boolean isPinned();

    String getChatId();

    boolean isReadOnly();

    boolean isSaved();

    boolean isRealname();

    boolean isSystemGroup();

    boolean isFavourite();

    boolean hasChat();

    boolean isMember();
}
