/*
 * Turns SDK conference and participant watcher callbacks into EventBus events and info-model
 * updates for one conference. The constructor registers both watchers and records the current
 * floor applicants; release removes the watchers and clears that record. The record is a static
 * field, so every instance reads and replaces the same set. The floor-applicant callback diffs
 * against it to post one event per withdrawn applicant and one per new applicant.
 */
package cn.com.dormetra.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.config.MHConstants;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MHConferenceDetailModel {

    /**
     * Last known floor-applicant ids; because it is static, any instance's release clears it for
     * all.
     */
    private static Set<Integer> floorMemberIds = new HashSet<>();
    private IMHConferenceService confService;
    private IMHConference conference;

    private IMHConferenceInfoModel infoModel;

    /**
     * IN_CONF and VIDEO_CAPCITY changes are posted on every build, STATUS and VIDEO_STATUS changes
     * only on non-TV builds; each event carries the member id, not the contact id.
     */
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {


        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.IN_CONF in_conf) {
            EventBus.getDefault().post(new MessageEventMemberStatusChanged(participant.getMemberId()));
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.VIDEO_CAPCITY video_capcity) {
            EventBus.getDefault().post(new MessageEventMemberStatusChanged(participant.getMemberId()));

        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.STATUS status) {
            if (!MHConstants.isTv()) {
                EventBus.getDefault().post(new MessageEventMemberStatusChanged(participant.getMemberId()));
            }
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.VIDEO_STATUS status) {
            if (!MHConstants.isTv()) {
                EventBus.getDefault().post(new MessageEventMemberStatusChanged(participant.getMemberId()));
            }
        }
    };

    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {


        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS applied_floor_members) {
//申请发言成员变化：通知已取消的和新增的申请
            if (!MHConstants.isTv()) {
                // Example: the record is {1,2} and the conference now reports {2,3}. The
                // intersection {2} is removed from both sides, leaving {1} to post as withdrawn
                // (false) and {3} as new (true).
                Set<Integer> tmp = new HashSet<Integer>(conf.getApplyFloorMemberIds());
                Set<Integer> set = new HashSet<>();
                set.addAll(floorMemberIds);
                set.retainAll(tmp);
                floorMemberIds.removeAll(set);
                tmp.removeAll(set);
                for (Integer i : floorMemberIds) {
                    EventBus.getDefault().post(new MessageEventMemberTakeFloor(i, false));
                }
                for (Integer i : tmp) {
                    EventBus.getDefault().post(new MessageEventMemberTakeFloor(i, true));
                }
                // Replaced only after both loops, since the first loop walks the old record.
                floorMemberIds = conf.getApplyFloorMemberIds();
            } else {
                // TV builds post a single attendance event instead of the per-member diff and
                // leave the record unchanged.
                EventBus.getDefault().post(new MessageEventMemberTakeAttendance());
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBER_COUNT_CHANGED member_count_changed) {
            //成员计数改变
            EventBus.getDefault().post(new MessageEventMemberCountChanged());
        }

        // Posts nothing; subscribers only hear of count changes through the changed and total
        // callbacks.
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF member_count_of_in_conf) {
            //成员数在会
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_TOTAL member_count_of_total) {
            //成员总数
            EventBus.getDefault().post(new MessageEventMemberCountChanged());
        }

        // Child-conference changes and own-label changes both make the info model re-read
        // conference state, and neither posts an event here.
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONF_CHILDREN_CHANGE conf_children_change) {
//子会议变化
            infoModel.refreshConfState();
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONF_MYSELF_LABEL_CHANGED conf_myself_label_changed) {
//自己的标签变化
            infoModel.refreshConfState();
        }

        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBERS_SET.Added added) {
//新增成员
            if (!MHConstants.isTv()) {
                // The model is updated before the event is posted, so a subscriber reading the
                // model on delivery already finds the participant; the event carries the contact
                // id.
                IMHParticipant participant = added.item;
                infoModel.addParticipant(participant);
                EventBus.getDefault().post(new MessageEventMemberAdd(participant.getContactId()));
            }
        }

        @Override
        public void onEvent_MEMBERS_SET(@NonNull IMHConference conf, @NonNull MHWatch4Conf.MEMBERS_SET.Removed removed) {
//成员移除
            if (!MHConstants.isTv()) {
                infoModel.setChairman(removed.item);
            }

        }


    };

    /**
     * With a null conference no watchers are registered and the shared floor record keeps whatever
     * it held.
     */
    public MHConferenceDetailModel(IMHConferenceInfoModel infoModel) {
        this.infoModel = infoModel;
        conference = this.infoModel.getConference();
        confService = MHCore.getInstance().getConferenceService();
        if (conference != null) {
            conference.addConfWatcher(confWatcher);
            conference.addParticipantWatcher(participantWatcher);
            floorMemberIds = conference.getApplyFloorMemberIds();
        }

    }

    /**
     * The shared record is cleared even when no conference was attached.
     */
    public void release() {
        if (conference != null) {
            conference.removeWatcher(confWatcher);
            conference.removeWatcher(participantWatcher);
        }
        floorMemberIds.clear();

    }

    public boolean isMicMuted() {
        return confService.isMicMuted();
    }

    /**
     * Resets the shared record to the conference's current applicants without posting events, so
     * the next floor callback diffs from here.
     */
    public void refreshFloorMembers() {
        MHConferenceDetailModel.floorMemberIds = conference.getApplyFloorMemberIds();
    }

    /**
     * The event classes here are inner, non-static classes, so each instance keeps a reference to
     * the model that created it.
     */
    public class MessageEventMemberStatusChanged {
        private final int memberId;

        MessageEventMemberStatusChanged(int memberId) {

            this.memberId = memberId;
        }

        public int getMemberId() {
            return memberId;
        }
    }

    public class MessageEventMemberCountChanged {
    }

    public class MessageEventMemberTakeAttendance {
    }

    public class MessageEventMemberAdd {
        private final Long contactId;

        MessageEventMemberAdd(Long contactId) {
            this.contactId = contactId;
        }
    }

    public class MessageEventMemberTakeFloor {
        private final int memberId;
        private final boolean isTake;

        MessageEventMemberTakeFloor(int memberId, boolean isTake) {
            this.memberId = memberId;
            this.isTake = isTake;
        }
    }

}
