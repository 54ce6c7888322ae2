/*
 * Declares the contract for a per-conference state model covering participants, the local
 * participant, floor and locked lists, priority, layout and polling, video, screen sharing, focus
 * mode and remote-control menus, together with small event classes that carry these changes.
 * Implementations come from MHConferenceModelFactory for a given conference. The control model
 * reads layout, speaker list, pip-smalls flag, poll type and id arrays from it to build
 * screen-layout syncs. The detail model feeds it conference and member changes through
 * addParticipant, setChairman and refreshConfState.
 */
package cn.com.dormetra.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.others.ConferenceScreen;

import com.telvilix.mhsdk.conf.HdmiOut2PollMember;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IMHConferenceInfoModel {
    /**
     * Marker events with no fields: a receiver acts on the event type alone, and the same holds
     * for the other empty event classes here.
     */
    class MessageEventMemberCountOfLiveChanged {
    }

    class MessageEventMemberCountOfInConfChanged {
    }

    class MessageEventFilterInConfOfCountChanged {
    }

    class MessageEventFilterCountOfInConfChanged {
    }

    /**
     * Carries a layout choice and whether polling goes with it; unlike the other payload events,
     * its fields are package-visible and not final, so code in this package can change them after
     * construction.
     */
    class MessageEventSwitchLayout {
        IMHConference.LayoutType layoutType;
        boolean withPoll;

        public MessageEventSwitchLayout(IMHConference.LayoutType layoutType, boolean withPoll) {
            this.layoutType = layoutType;
            this.withPoll = withPoll;
        }

        public IMHConference.LayoutType getLayoutType() {
            return layoutType;
        }

        public boolean isWithPoll() {
            return withPoll;
        }
    }

    /**
     * MHConferenceControlModel subscribes to this on the main thread and answers with a
     * screen-layout sync that is not pushed to others while the layout is suspended.
     */
    class MessageEventShowPipSmalls {
    }

    class MessageEventFullScreenClick {
    }

    /**
     * Pairs a participant with its new lock state; both values are fixed at construction.
     */
    class MessageEventLockStatus {
        private final IMHParticipant mParticipant;
        private final boolean isLocked;

        public MessageEventLockStatus(IMHParticipant mParticipant, boolean isLocked) {
            this.mParticipant = mParticipant;
            this.isLocked = isLocked;
        }

        public IMHParticipant getParticipant() {
            return mParticipant;
        }

        public boolean isLocked() {
            return isLocked;
        }
    }

    class MessageEventPriorityStatus {
        private final IMHParticipant mParticipant;

        public MessageEventPriorityStatus(IMHParticipant mParticipant) {
            this.mParticipant = mParticipant;
        }

        public IMHParticipant getParticipant() {
            return mParticipant;
        }
    }

    class MessageEventScreenClick {
        private final boolean enabled;

        public MessageEventScreenClick(boolean enabled) {

            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    class MessageEventFragmentHide {
    }

    /**
     * Same shape as MHConferenceControlModel.MessageEventLocalControl but with getters; the two
     * are distinct, unrelated types, so a subscriber for one does not receive the other.
     */
    class MessageEventLocalControl {
        private final boolean enabled;
        private final String message;

        public MessageEventLocalControl(boolean enabled, String message) {
            this.enabled = enabled;
            this.message = message;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Callback passed to the show and hide remote-control menu methods, through which the caller
     * learns the resulting visibility.
     */
    interface IsShowRemoteControlMenuView {
        void onVisibilityChanged(boolean isShow);
    }

    void setPageSize(int size);

    int getPageSize();

    void addParticipant(IMHParticipant participant);

    void removeParticipant(IMHParticipant participant);

    void reloadParticipants();

    /**
     * The non-null contract lets callers iterate the result without a null check.
     */
    @NonNull
    Set<IMHParticipant> getParticipants();

    IMHParticipant getSelfParticipant();

    /**
     * The control model passes this as the participant-id array in every screen-layout sync, so it
     * must not return null.
     */
    @NonNull
    long[] getParticipantIds();

    @NonNull
    Set<Long> getMemberIdSet();

    /**
     * May be null; syncLayoutToAll forwards it unchanged to the service as the selected-id
     * argument.
     */
    @Nullable
    long[] getSelectedIds();

    List<IMHParticipant> getOnlineList();

    void setLayoutType(IMHConference.LayoutType layoutType);

    IMHConference.LayoutType getLayoutType();

    void setPollType(IMHConference.PollType pollType);

    IMHConference.PollType getPollType();

    boolean isPollRunning();

    void setFloorMemberIds(@NonNull long[] floorMemberIds);

    boolean isParticipantPriority(IMHParticipant participant);

    void setParticipantPriority(IMHParticipant participant, boolean priority);

    List<IMHParticipant> getSpeakerList();

    List<IMHParticipant> getLockedList();

    boolean isParticipantSpeaking(IMHParticipant participant);

    void setParticipantLocked(IMHParticipant participant, boolean isChecked);

    /**
     * Returns whether the change was applied; the control model treats false on a lock request as
     * all locked positions being taken and warns the user, and ignores the result when unlocking.
     */
    boolean tryLockParticipant(IMHParticipant participant, boolean isChecked);

    boolean isLocalMuted();

    void setPipSmallsShown(boolean shown);

    void setParticipantList(List<IMHParticipant> participants);

    boolean isVideoOn();

    void setVideoEnabled(boolean isChecked);

    boolean isScreenShared();

    void setRecording(boolean isRecording);

    void setScreenShared(boolean enabled);

    boolean isParticipantInList(IMHParticipant sharingParticipant, boolean current);

    int getPollInterval();

    void setPriorityMember(IMHParticipant participant, long contactId);

    boolean isParticipantLocked(IMHParticipant participant);

    @NonNull
    long[] getFloorMemberIds();

    @NonNull
    long[] getFloorIds();

    IMHConference getConference();

    boolean isChairmanParticipant(IMHParticipant participant);

    IMHParticipant getChairmanParticipant();

    void setChairman(IMHParticipant IMHParticipant);

    /**
     * The control model sends this value as the pip-smalls flag of each screen-layout sync.
     */
    boolean isPipSmallsShown();

    void setScreenSwitchPending(boolean pending);

    boolean isLocalControlOn();

    boolean isShowingPip();

    /**
     * Focus mode: the picture-in-picture small pictures are shown over the main one.
     */
    boolean isFocusMode();

    void setFocusMode(boolean focusMode);

    /**
     * Takes the stream set, layout type and participant list as separate arguments, so callers
     * supply all three instead of the model reading its own state.
     */
    void applyStreamLayout(Set<MHStreamDescription> streams, IMHConference.LayoutType layoutType, List<IMHParticipant> participants);

    void clearParticipants();

    boolean isContactInConf(long contactId);

    List<IMHParticipant> getInConfList();

    @Nullable
    ConferenceScreen.ConferenceScreenEnum getScreenMode();

    void setLayoutLocked(boolean isChecked);

    int getLayoutCount();

    long[] getLockedIds();

    void addHdmiPollMember(HdmiOut2PollMember hdmiOut2PollMember);

    void removeHdmiPollMember(HdmiOut2PollMember hdmiOut2PollMember);

    public void updateParticipantState(IMHParticipant participant, long contactId, boolean isInConf);

    void setMemberIdsChecked(Collection<Long> memberIds, boolean isChecked);

    /**
     * The detail model calls this when sub-conferences or the local user's label change.
     */
    void refreshConfState();

    void reloadLayout();

    void hideRemoteControlMenu(IMHParticipant participant, IsShowRemoteControlMenuView isShowRemoteControlMenuView);

    void showRemoteControlMenu(IMHParticipant participant, IsShowRemoteControlMenuView isShowRemoteControlMenuView);
}
