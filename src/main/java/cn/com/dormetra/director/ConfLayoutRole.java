/*
 * Named strategies that each map a conference to one participant for a layout slot: shared
 * material, lecturer, main classroom, remote attendee, local end or a speaking classroom. Every
 * role implements resolve, taking the conference plus an optional candidate collection all. Roles
 * that scan candidates return null when all is null, while the others query the conference or
 * group and ignore the lists. RoleAttendee builds on ppt, lecturer and mainClass to exclude their
 * picks, and reserved is only passed along, never read.
 */
package cn.com.dormetra.director;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.util.AddressBookUtil;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ConfLayoutRole {

    static final RolePPT ppt = new RolePPT();
    static final RoleLecturer lecturer = new RoleLecturer();
    static final RoleLecturerOrMySelf lecturerOrMySelf = new RoleLecturerOrMySelf();
    static final RoleMainClassTouchScreen touchScreen = new RoleMainClassTouchScreen();
    static final RoleMainClass mainClass = new RoleMainClass();
    static final RoleAttendee attendee = new RoleAttendee();
    static final RoleLocal local = new RoleLocal();
    static final RoleTalking talking = new RoleTalking();
    static final RoleTalkingButNotTakeAttendance talkingNotTakeAttendance = new RoleTalkingButNotTakeAttendance();

    @NonNull
    private final String name;
    @NonNull
    private final String description;

    ConfLayoutRole(@NotNull final String name, @NotNull final String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Returns the participant for this role, or null when none applies; all is the candidate set
     * that scanning roles search.
     */
    @Nullable
    abstract IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved);

    static class RolePPT extends ConfLayoutRole {

        RolePPT() {
            super("ppt", "材料");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            // An active sharer wins; otherwise the local participant counts as the material source
            // only when the app reports ppt input.
            final IMHParticipant pptShower = conference.getPptShower();
            if(pptShower != null){
                return pptShower;
            }
            if(MHAppRuntimeInfo.isPptInput()) {
                return conference.getMyself();
            }
            return null;
        }
    }

    static class RoleLecturer extends ConfLayoutRole {

        RoleLecturer() {
            super("lecturer", "主讲");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            // With a main display, the group's main lecturer id is used; if it is 0 or less, the
            // default main screen string is parsed as the id (e.g. 0 with "1024" looks up member
            // 1024) and must be numeric for Long.valueOf. Otherwise the conference's lecturer
            // query decides.
            if(MHAppRuntimeInfo.isMainDisplayed()) {
                MHIGroup group = conference.getGroup();
                if (group == null) return null;

                long uid = group.getMainLecturerId();
                // 未设置时退回到会议的默认主屏
                if (uid <= 0 && !StringUtil.isEmpty(conference.getDefaultMainScreen())) {
                    uid = Long.valueOf(conference.getDefaultMainScreen());
                }
                return conference.getMemberByUserId(uid);
            }
            return conference.getLecturer(true);
        }
    }

    static class RoleLecturerOrMySelf extends ConfLayoutRole {

        RoleLecturerOrMySelf() {
            super("lecturerOrMyself", "主讲或自己");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            // Falls back to the local participant when there is no lecturer or the lecturer is not
            // in the conference.
            IMHParticipant p = conference.getLecturer(true);
            if(p == null || !p.isInConf()) return conference.getMyself();
            return conference.getLecturer(true);
        }
    }

    static class RoleMainClassTouchScreen extends ConfLayoutRole {
        public RoleMainClassTouchScreen() {
            super("touchscreen", "主讲教室触摸屏");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            if (all == null) {
                return null;
            }

            MHIGroup group = conference.getGroup();
            if (group == null) return null;

            // Compares the group's touch-screen id with each candidate's user id parsed as a long
            // and returns the first match; every candidate id must be numeric for parseLong.
            for (IMHParticipant p : all) {
                if (group.getMainClassTouchScreenId() == Long.parseLong(p.getUserId())) {
                    return p;
                }
            }

            return null;
        }
    }

    static class RoleMainClass extends ConfLayoutRole {

        RoleMainClass() {
            super("mainClass", "主会场");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            MHIGroup group = conference.getGroup();
            if (group == null) return null;

            // An input uid found for the group owner takes precedence, and 0 or less means none;
            // e.g. lookup -1 with main class id 42 returns member 42.
            final long main_input_feature_value = AddressBookUtil.findParticipantInputUid(group.getOwner().getId());
            long uid = main_input_feature_value <= 0 ? group.getMainClassId() : main_input_feature_value;
            return conference.getMemberByUserId(uid);
        }
    }

    static class RoleAttendee extends ConfLayoutRole {
        private static ConfLayoutRole[] excludedRoles = new ConfLayoutRole[]{ppt, lecturer, mainClass};

        public RoleAttendee() {
            super("attendee", "远端会场");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            if (all == null) {
                return null;
            }

            // 第一个不属于材料、主讲、主会场的成员
            Set<IMHParticipant> excluded = new HashSet<>();
            for (ConfLayoutRole role : excludedRoles) {
                excluded.add(role.resolve(conference, all, reserved));
            }

            // The iteration order of all decides which remaining participant is returned.
            for (IMHParticipant p : all) {
                if (!excluded.contains(p)) {
                    return p;
                }
            }

            return null;
        }
    }

    static class RoleLocal extends ConfLayoutRole {

        public RoleLocal() {
            super("local", "本端");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            if (all == null) {
                return null;
            }

            // Matching is by case-insensitive user id, so the result is the candidate object from
            // all, not the conference's own myself instance.
            if(conference.getMyself() == null || conference.getMyself().getUserId() == null){
                return null;
            }
            for (IMHParticipant p : all) {
                if(conference.getMyself().getUserId().equalsIgnoreCase(p.getUserId())){
                    return p;
                }
            }

            return null;
        }
    }

    static class RoleTalking extends ConfLayoutRole {

        public RoleTalking() {
            super("talking", "发言中教室");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            if (all == null) {
                return null;
            }
            if(conference.getMyself() == null || conference.getMyself().getUserId() == null){
                return null;
            }
            // The take-attendance check is inside the loop, so with no take-attendance participant
            // the local participant is returned only when all is non-empty; an empty all returns
            // null.
            for (IMHParticipant p : all) {
                if(null == conference.getTakeAttendance()){
                    return conference.getMyself();
                }
                MxLog.debug("DEV ---->> take  useID : " + conference.getTakeAttendance().getUserId());
                // TextUtils.equals treats two nulls as equal, so a null take-attendance user id
                // matches a candidate with a null user id.
                if(TextUtils.equals(conference.getTakeAttendance().getUserId(), p.getUserId())){
                    return p;
                }
            }
            return null;
        }
    }

    static class RoleTalkingButNotTakeAttendance extends ConfLayoutRole {

        public RoleTalkingButNotTakeAttendance() {
            super("multitalking", "申请发言的教室，但并不是takeAttendance");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            if (all == null) {
                return null;
            }
            if(conference.getMyself() == null || conference.getMyself().getUserId() == null){
                return null;
            }
            // Picks the first candidate still applying for the floor whose user id differs from
            // the take-attendance one; with no take-attendance, takeUserId is null and any
            // applying candidate with a non-null id qualifies.
            for (IMHParticipant p : all) {
                final IMHParticipant takeAttendance = conference.getTakeAttendance();
                final String takeUserId = takeAttendance == null ? null : takeAttendance.getUserId();
                MxLog.debug("DEV ---->> take  useID : " + takeUserId);
                if(IMHParticipant.ApplyFloorStatus.APPLY_FLOOR_ING == p.getApplyFloorStatus() && !TextUtils.equals(takeUserId, p.getUserId())){
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * Unlike the shared static roles this one is public and per instance; resolve ignores the
     * conference and lists and returns the wrapped participant as given, even null.
     */
    public static class RoleSomeone extends ConfLayoutRole {

        final private IMHParticipant participant;

        public RoleSomeone(IMHParticipant participant) {
            super("someone", "指定成员");
            this.participant = participant;
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NonNull IMHConference conference, Collection<IMHParticipant> all, Collection<IMHParticipant> reserved) {
            return participant;
        }
    }

}
