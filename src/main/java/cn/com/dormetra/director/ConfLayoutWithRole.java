/*
 * Defines a catalogue of conference screen layouts, each pairing an SDK window arrangement
 * (LayoutType) with an ordered list of roles such as ppt, lecturer, mainClass or attendee. The
 * static fields below create one shared instance of every layout class except LayoutByType and
 * LayoutSomeone, and each constructor records its instance in a registry keyed by simple class
 * name, which findByName reads. selectParticipants asks a layout for its roles and resolves them
 * one by one against the conference, producing the ordered participant list for that arrangement.
 * LayoutByType and LayoutSomeone are built on demand around concrete participants instead of
 * abstract roles.
 */
package cn.com.dormetra.director;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ConfLayoutWithRole {

    /**
     * Declared before all the layout fields on purpose: static initializers run in source order,
     * so this map must already exist when the field initializers below call the constructor, which
     * writes into it. Moved below them, the first layout construction would hit a null map. Keys
     * are simple class names. A later instance of the same class overwrites the earlier entry, and
     * nothing ever removes entries.
     */
    private static final HashMap<String, ConfLayoutWithRole> registry = new HashMap<>();

    // 在这里列出所有布局字段
    public static final LayoutLecturer lecturerLayout = new LayoutLecturer();
    /**
     * Creating each of these instances is also what registers it, so a layout class is only
     * findable by name once its field has been initialized, which happens when this class is
     * loaded.
     */
    public static final LayoutPPT pptLayout = new LayoutPPT();
    public static final LayoutPIP_attendee_lecturer pipAttendeeLecturerLayout = new LayoutPIP_attendee_lecturer();
    public static final LayoutPIP_talking_lecturer pipTalkingLecturerLayout = new LayoutPIP_talking_lecturer();
    public static final LayoutPIP_attend_talking_lecturer pipAttendTalkingLecturerLayout = new LayoutPIP_attend_talking_lecturer();

    public static final LayoutPIP_attendee_ppt pipAttendeePptLayout = new LayoutPIP_attendee_ppt();
    public static final LayoutMainClassroom mainClassroomLayout = new LayoutMainClassroom();
    public static final LayoutMainClassroomTouchScreen mainClassroomTouchScreenLayout = new LayoutMainClassroomTouchScreen();
    public static final LayoutMain_talking_classroom mainTalkingClassroomLayout = new LayoutMain_talking_classroom();
    public static final LayoutMain_talking mainTalkingLayout = new LayoutMain_talking();
    public static final LayoutPIP_lecturer_main_classroom pipLecturerMainClassroomLayout = new LayoutPIP_lecturer_main_classroom();
    public static final LayoutPIP_talking_ppt pipTalkingPptLayout = new LayoutPIP_talking_ppt();
    public static final LayoutPIP_lecturer_talking_classroom pipLecturerTalkingClassroomLayout = new
            LayoutPIP_lecturer_talking_classroom();
    public static final LayoutPIP_lecturer_talking_not_attendance_classroom pipLecturerTalkingNotAttendanceClassroomLayout = new LayoutPIP_lecturer_talking_not_attendance_classroom();

    public static final LayoutPIP_PPT_lecturer pipPptLecturerLayout = new LayoutPIP_PPT_lecturer();

    public static final LayoutPIP_PPT_lecturerOrMyself pipPptLecturerOrMyselfLayout = new LayoutPIP_PPT_lecturerOrMyself();
    public static final LayoutPIP_lecturer_PPT pipLecturerPptLayout = new LayoutPIP_lecturer_PPT();
    public static final LayoutPIP_6_lecturer_PPT pip6LecturerPptLayout = new LayoutPIP_6_lecturer_PPT();

    public static final LayoutTILE_3_Lecturer_ppt_MainClass_Attendee tile3LecturerPptMainClassAttendeeLayout = new LayoutTILE_3_Lecturer_ppt_MainClass_Attendee();
    public static final LayoutTILE_3_ppt_Lecturer_MainClass_Attendee tile3PptLecturerMainClassAttendeeLayout = new LayoutTILE_3_ppt_Lecturer_MainClass_Attendee();


    public static final LayoutTILE_3_Lecturer_MainClass_Attendee_PPT tile3LecturerMainClassAttendeePptLayout = new LayoutTILE_3_Lecturer_MainClass_Attendee_PPT();
    public static final LayoutTILE_3_MainClass_Attendee_Lecturer_PPT tile3MainClassAttendeeLecturerPptLayout = new LayoutTILE_3_MainClass_Attendee_Lecturer_PPT();


    public static final LayoutTILE_3_Lecturer_MainClass_Attendee tile3LecturerMainClassAttendeeLayout = new LayoutTILE_3_Lecturer_MainClass_Attendee();
    public static final LayoutTILE_3_PPT_Lecturer_MainClass tile3PptLecturerMainClassLayout = new LayoutTILE_3_PPT_Lecturer_MainClass();

    public static final LAYOUTTILE_3_TOUCHSCREEN_LECTURER_MAINCLASS touchscreenTile3LecturerMainClassLayout = new
            LAYOUTTILE_3_TOUCHSCREEN_LECTURER_MAINCLASS();
    public static final LAYOUTTILE_4_TOUCHSCREEN_LECTURER_MAINCLASS_ATTENDEE touchscreenTile4LecturerMainClassAttendeeLayout
            = new LAYOUTTILE_4_TOUCHSCREEN_LECTURER_MAINCLASS_ATTENDEE();
    public static final LAYOUTTILE_4_PPT_LECTURER_MAINCLASS_ATTENDEE pptTile4LecturerMainClassAttendeeLayout = new
            LAYOUTTILE_4_PPT_LECTURER_MAINCLASS_ATTENDEE();
    public static final LayoutTILE_4_Lecturer_MainClass_Attendee2 tile4LecturerMainClassAttendee2Layout = new
            LayoutTILE_4_Lecturer_MainClass_Attendee2();

    public static final LayoutTILE_6_Lecturer_MainClass_Attendee4 tile6LecturerMainClassAttendee4Layout = new
            LayoutTILE_6_Lecturer_MainClass_Attendee4();
    public static final LayoutTILE_6_Metrial_MainClass_Attendee4 tile6MetrialMainClassAttendee4Layout = new
            LayoutTILE_6_Metrial_MainClass_Attendee4();

    public static final LayoutTILE_8_Lecture_MainClass_Attendee6 tile8LectureMainClassAttendee6Layout = new
            LayoutTILE_8_Lecture_MainClass_Attendee6();
    public static final LayoutTILE_8_Metrial_MainClass_Attendee6 tile8MetrialMainClassAttendee6Layout = new
            LayoutTILE_8_Metrial_MainClass_Attendee6();

    /**
     * Shared role instance used only by LayoutGuide; it is read when createRoles runs, not during
     * construction, so its position relative to GUIDE does not matter for initialization.
     */
    final static RoleLecturerOrMySelf lecturerOrMyselfRole = new RoleLecturerOrMySelf();

    /**
     * 导播模式进会时的布局: 单画面, 主讲(或自己)上大屏, 之后由导播切换大屏
     */
    public static final ConfLayoutWithRole GUIDE = new LayoutGuide();

    /**
     * 按类名查找已注册的布局
     */
    public static ConfLayoutWithRole findByName(String name) {
        // The key is the runtime simple class name, for example "LayoutPPT", not the field name.
        // An unknown name gives null. For classes with public constructors, such as LayoutByType
        // or LayoutSomeone, this returns whichever instance was constructed most recently, or null
        // if none has been built yet.
        return registry.get(name);
    }

    /**
     * Window arrangement handed in by each subclass constructor; it never changes after
     * construction.
     */
    private final IMHConference.LayoutType layoutType;

    ConfLayoutWithRole(IMHConference.LayoutType layoutType) {
        this.layoutType = layoutType;
        // getClass() yields the concrete subclass, so each subclass gets its own key. For a nested
        // class the simple name omits the outer class, e.g. "LayoutLecturer". Registration happens
        // before the subclass constructor body and field initializers have run.
        registry.put(this.getClass().getSimpleName(), this);
    }

    /**
     * 选择出来的角色, 是按照角色的顺序填充的, 不像layoutByType那样, 按照人员顺序填均的
     */
    @NonNull
    public List<IMHParticipant> selectParticipants(IMHConference conf,
                                                   List<IMHParticipant> allAvailableParticipants) {

        // Fetched anew on every call. Most subclasses build a fresh list each time, while
        // LayoutGuide, LayoutPPT, LayoutLecturer, LayoutSomeone and LayoutByType hand back a list
        // they keep or a singleton list, so this method only reads the list and never changes it.
        List<? extends ConfLayoutRole> roles = createRoles();
        // Sized to the role count, which is the upper bound on the result length.
        List<IMHParticipant> rv = new ArrayList<>(roles.size());

        for (ConfLayoutRole role : roles) {
            // The third argument, the talking-participant collection, is always null here, so
            // every role resolved through this method receives null for it. The available list is
            // passed unchanged to every role.
            IMHParticipant participant = role.resolve(conf, allAvailableParticipants, null);

            // Skips a role that resolves to no one and any participant already placed, using
            // equals via List.contains. Later participants move up instead of leaving a gap.
            // Example with LayoutTILE_4_Lecturer_MainClass_Attendee2: lecturer gives L, mainClass
            // gives null, and both attendee roles give A; the result is [L, A], with size 2 rather
            // than 4.
            if (!rv.contains(participant) && participant != null) {
                rv.add(participant);
            }
        }

        // Never null, but possibly empty, and possibly shorter than the window count of the layout
        // type.
        return rv;
    }

    /**
     * The arrangement callers apply together with the list from selectParticipants. Positions in
     * that list follow the role order from createRoles.
     */
    public IMHConference.LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * Returns the roles in the order their participants should appear. A role may repeat; for
     * example, the surround layouts list attendee several times, and selectParticipants keeps only
     * distinct results.
     */
    abstract List<? extends ConfLayoutRole> createRoles();

    // 创建所有的布局类型, 定义其布局的具体组成方式
    static class RoleLecturerOrMySelf extends ConfLayoutRole {

        RoleLecturerOrMySelf() {
            super("lecturerOrMyself", "主讲或自己");
        }

        @Nullable
        @Override
        IMHParticipant resolve(@NotNull IMHConference conference, Collection<IMHParticipant> attendees, Collection<IMHParticipant> talkingParticipants) {
            IMHParticipant lecturer = conference.getLecturer(true);
            if (lecturer != null && lecturer.isInConf()) {
                return conference.getLecturer(true);
            }
            return conference.getMyself();
        }
    }
    /**
     * Package-private and instantiated only as GUIDE, so it is registered under "LayoutGuide". It
     * shows a single window (TILE_1) holding whoever lecturerOrMyselfRole resolves to.
     */
    static class LayoutGuide extends ConfLayoutWithRole {
        LayoutGuide() {
            super(IMHConference.LayoutType.TILE_1);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Returns the same immutable one-element list on every call.
            return Collections.singletonList(lecturerOrMyselfRole);
        }
    }

    /**
     * 全环绕模式
     */
    public static class LayoutTILE_8_Metrial_MainClass_Attendee6 extends ConfLayoutWithRole {

        /**
         * A private constructor means only the static field instance can exist, so the registry
         * entry for this class is never replaced.
         */
        private LayoutTILE_8_Metrial_MainClass_Attendee6() {
            super(IMHConference.LayoutType.SURROUND_8);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // The role order is ppt, lecturer and then six attendee roles, one per SURROUND_8
            // window. Duplicate or null resolutions shorten the result instead of leaving windows
            // blank.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            return list;
        }
    }

    /**
     * 全环绕模式
     */
    public static class LayoutTILE_8_Lecture_MainClass_Attendee6 extends ConfLayoutWithRole {

        /**
         * Like the class above, the private constructor allows only the static instance.
         */
        private LayoutTILE_8_Lecture_MainClass_Attendee6() {
            super(IMHConference.LayoutType.SURROUND_8);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Same SURROUND_8 shape as the ppt variant, but the first two positions are lecturer
            // and mainClass instead of ppt and lecturer.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            return list;
        }
    }

    public static class LayoutTILE_6_Metrial_MainClass_Attendee4 extends ConfLayoutWithRole {

        /**
         * The private constructor limits this class to its static instance.
         */
        private LayoutTILE_6_Metrial_MainClass_Attendee4() {
            super(IMHConference.LayoutType.SURROUND_6);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Six SURROUND_6 positions: ppt, mainClass and four attendee roles.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            return list;
        }
    }


    public static class LayoutTILE_6_Lecturer_MainClass_Attendee4 extends ConfLayoutWithRole {

        /**
         * The private constructor limits this class to its static instance.
         */
        private LayoutTILE_6_Lecturer_MainClass_Attendee4() {
            super(IMHConference.LayoutType.SURROUND_6);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Six SURROUND_6 positions: lecturer, mainClass and four attendee roles.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            return list;
        }
    }

    public static class LayoutTILE_4_Lecturer_MainClass_Attendee2 extends ConfLayoutWithRole {

        /**
         * A public constructor, so any new instance replaces the static one in the registry.
         */
        public LayoutTILE_4_Lecturer_MainClass_Attendee2() {
            super(IMHConference.LayoutType.TILE_4);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Four TILE_4 positions: lecturer, mainClass and two attendee roles.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.attendee);
            return list;
        }
    }

    public static class LAYOUTTILE_4_PPT_LECTURER_MAINCLASS_ATTENDEE extends ConfLayoutWithRole {

        public LAYOUTTILE_4_PPT_LECTURER_MAINCLASS_ATTENDEE() {
            super(IMHConference.LayoutType.TILE_4);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Four TILE_4 positions with ppt first, then lecturer, mainClass and a single
            // attendee.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.attendee);
            return list;
        }
    }


    static class LAYOUTTILE_4_TOUCHSCREEN_LECTURER_MAINCLASS_ATTENDEE extends ConfLayoutWithRole {

        public LAYOUTTILE_4_TOUCHSCREEN_LECTURER_MAINCLASS_ATTENDEE() {
            super(IMHConference.LayoutType.TILE_4);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Four TILE_4 positions: lecturer, touchScreen, mainClass and then the local role.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.touchScreen);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.local);
            return list;
        }
    }


    static class LAYOUTTILE_3_TOUCHSCREEN_LECTURER_MAINCLASS extends ConfLayoutWithRole {

        public LAYOUTTILE_3_TOUCHSCREEN_LECTURER_MAINCLASS() {
            super(IMHConference.LayoutType.TILE_3);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Three TILE_3 positions: lecturer, touchScreen and mainClass.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.touchScreen);
            list.add(ConfLayoutRole.mainClass);
            return list;
        }
    }

    public static class LayoutTILE_3_PPT_Lecturer_MainClass extends ConfLayoutWithRole {


        public LayoutTILE_3_PPT_Lecturer_MainClass() {
            super(IMHConference.LayoutType.TILE_3);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Three TILE_3 positions: ppt, lecturer and mainClass.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            return list;
        }
    }

    public static class LayoutTILE_3_Lecturer_MainClass_Attendee extends ConfLayoutWithRole {


        public LayoutTILE_3_Lecturer_MainClass_Attendee() {
            super(IMHConference.LayoutType.TILE_3);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Three TILE_3 positions: lecturer, mainClass and one attendee.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.attendee);
            return list;
        }
    }

    static class LayoutTILE_3_MainClass_Attendee_Lecturer_PPT extends ConfLayoutWithRole {


        public LayoutTILE_3_MainClass_Attendee_Lecturer_PPT() {
            super(IMHConference.LayoutType.TILE_3);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Three TILE_3 positions starting with mainClass, then lecturer, then ppt; no attendee
            // role is listed.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.ppt);
            return list;
        }
    }

    public static class LayoutTILE_3_Lecturer_MainClass_Attendee_PPT extends ConfLayoutWithRole {


        public LayoutTILE_3_Lecturer_MainClass_Attendee_PPT() {
            super(IMHConference.LayoutType.TILE_3);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Three TILE_3 positions: lecturer, mainClass and ppt; no attendee role is listed.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            list.add(ConfLayoutRole.ppt);
            return list;
        }
    }

    static class LayoutTILE_3_ppt_Lecturer_MainClass_Attendee extends ConfLayoutWithRole {
        public LayoutTILE_3_ppt_Lecturer_MainClass_Attendee() {
            super(IMHConference.LayoutType.TILE_3);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Three TILE_3 positions: ppt, lecturer and mainClass. This is the same role order as
            // LayoutTILE_3_PPT_Lecturer_MainClass, so the two produce identical selections.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            return list;
        }
    }

    static class LayoutTILE_3_Lecturer_ppt_MainClass_Attendee extends ConfLayoutWithRole {
        public LayoutTILE_3_Lecturer_ppt_MainClass_Attendee() {
            super(IMHConference.LayoutType.TILE_3);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Three TILE_3 positions with ppt second: lecturer, ppt and mainClass.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.mainClass);
            return list;
        }
    }

    static class LayoutPIP_6_lecturer_PPT extends ConfLayoutWithRole {
        public LayoutPIP_6_lecturer_PPT() {
            // Uses the PIP arrangement, unlike LayoutPIP_lecturer_PPT, which uses PIP_2 with the
            // same two roles.
            super(IMHConference.LayoutType.PIP);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // ppt is placed first and lecturer second, whatever the class name suggests.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturer);
            return list;
        }
    }

    static class LayoutPIP_lecturer_PPT extends ConfLayoutWithRole {
        public LayoutPIP_lecturer_PPT() {
            // Uses the PIP_2 arrangement.
            super(IMHConference.LayoutType.PIP_2);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // ppt first, lecturer second. This is the same order and type as
            // LayoutPIP_PPT_lecturer.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturer);
            return list;
        }
    }

    public static class LayoutPIP_PPT_lecturerOrMyself extends ConfLayoutWithRole {
        public LayoutPIP_PPT_lecturerOrMyself() {
            // Uses the PIP arrangement, with the shared ConfLayoutRole.lecturerOrMySelf role
            // rather than the nested RoleLecturerOrMySelf defined above.
            super(IMHConference.LayoutType.PIP);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturerOrMySelf);
            return list;
        }
    }

    public static class LayoutPIP_PPT_lecturer extends ConfLayoutWithRole {
        public LayoutPIP_PPT_lecturer() {
            // Uses the PIP_2 arrangement.
            super(IMHConference.LayoutType.PIP_2);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // ppt first, lecturer second.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.lecturer);
            return list;
        }
    }

    static class LayoutPIP_lecturer_talking_not_attendance_classroom extends ConfLayoutWithRole {
        public LayoutPIP_lecturer_talking_not_attendance_classroom() {
            // Uses the PIP_2 arrangement.
            super(IMHConference.LayoutType.PIP_2);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // lecturer first, then the talkingNotTakeAttendance role. Through selectParticipants
            // that role receives null for its talking collection.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.talkingNotTakeAttendance);
            return list;
        }
    }

    static class LayoutPIP_lecturer_talking_classroom extends ConfLayoutWithRole {
        public LayoutPIP_lecturer_talking_classroom() {
            // Uses the PIP_2 arrangement.
            super(IMHConference.LayoutType.PIP_2);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // lecturer first, then the talking role. Through selectParticipants that role receives
            // null for its talking collection.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.talking);
            return list;
        }
    }

    static class LayoutPIP_talking_ppt extends ConfLayoutWithRole {
        public LayoutPIP_talking_ppt() {
            // Uses the PIP arrangement.
            super(IMHConference.LayoutType.PIP);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // ppt first, talking second.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.talking);
            return list;
        }
    }

    static class LayoutPIP_lecturer_main_classroom extends ConfLayoutWithRole {
        public LayoutPIP_lecturer_main_classroom() {
            // Uses the PIP_2 arrangement.
            super(IMHConference.LayoutType.PIP_2);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // lecturer first, mainClass second.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.lecturer);
            list.add(ConfLayoutRole.mainClass);
            return list;
        }
    }

    public static class LayoutMain_talking extends ConfLayoutWithRole {
        public LayoutMain_talking() {
            // A single TILE_1 window.
            super(IMHConference.LayoutType.TILE_1);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // The only role is talking, so when it resolves to no one the selection is empty.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.talking);
            return list;
        }
    }

    public static class LayoutMain_talking_classroom extends ConfLayoutWithRole {
        public LayoutMain_talking_classroom() {
            // Uses PIP_2 despite the Main prefix in the name.
            super(IMHConference.LayoutType.PIP_2);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // talking first, lecturer second; if both resolve to the same participant, only one
            // entry is kept.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.talking);
            list.add(ConfLayoutRole.lecturer);
            return list;
        }
    }

    static class LayoutMainClassroomTouchScreen extends ConfLayoutWithRole {
        public LayoutMainClassroomTouchScreen() {
            // A single TILE_1 window.
            super(IMHConference.LayoutType.TILE_1);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // The only role is touchScreen.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.touchScreen);
            return list;
        }
    }

    static class LayoutMainClassroom extends ConfLayoutWithRole {
        public LayoutMainClassroom() {
            // A single TILE_1 window.
            super(IMHConference.LayoutType.TILE_1);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // The only role is mainClass.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.mainClass);
            return list;
        }
    }

    public static class LayoutPIP_attendee_ppt extends ConfLayoutWithRole {
        public LayoutPIP_attendee_ppt() {
            // Uses the PIP arrangement.
            super(IMHConference.LayoutType.PIP);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // The roles are ppt and then talking; no attendee role is used.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.ppt);
            list.add(ConfLayoutRole.talking);
            return list;
        }
    }

    public static class LayoutPIP_attend_talking_lecturer extends ConfLayoutWithRole {
        public LayoutPIP_attend_talking_lecturer() {
            // Uses the PIP arrangement.
            super(IMHConference.LayoutType.PIP);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // talking first, lecturer second, which is the same as LayoutPIP_talking_lecturer.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.talking);
            list.add(ConfLayoutRole.lecturer);
            return list;
        }
    }

    static class LayoutPIP_talking_lecturer extends ConfLayoutWithRole {
        public LayoutPIP_talking_lecturer() {
            // Uses the PIP arrangement.
            super(IMHConference.LayoutType.PIP);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // talking first, lecturer second.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.talking);
            list.add(ConfLayoutRole.lecturer);
            return list;
        }
    }

    public static class LayoutPIP_attendee_lecturer extends ConfLayoutWithRole {
        public LayoutPIP_attendee_lecturer() {
            // Uses the PIP_2 arrangement.
            super(IMHConference.LayoutType.PIP_2);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // attendee first, lecturer second.
            List<ConfLayoutRole> list = new ArrayList<>();
            list.add(ConfLayoutRole.attendee);
            list.add(ConfLayoutRole.lecturer);
            return list;
        }
    }

    public static class LayoutPPT extends ConfLayoutWithRole {
        /**
         * A single TILE_1 window.
         */
        public LayoutPPT() {
            super(IMHConference.LayoutType.TILE_1);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Returns the same immutable one-element list on every call.
            return Collections.singletonList(ConfLayoutRole.ppt);
        }
    }

    /**
     * 采用TILE 1显示, 全屏显示主讲人的布局
     */
    public static class LayoutLecturer extends ConfLayoutWithRole {
        public LayoutLecturer() {
            super(IMHConference.LayoutType.TILE_1);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Returns the same immutable one-element list on every call. The result is empty when
            // the lecturer role resolves to no one.
            return Collections.singletonList(ConfLayoutRole.lecturer);
        }
    }

    public static class LayoutByType extends ConfLayoutWithRole {

        /**
         * Filled once in the constructor and returned as is by createRoles, so the same mutable
         * list is shared across every selection. Its order is the order of the participants passed
         * in.
         */
        protected final List<ConfLayoutRole.RoleSomeone> roles = new ArrayList<>();

        /**
         * Wraps each given participant in its own role, so the layout follows the order of the
         * input list rather than role kinds. Each new instance replaces the previous LayoutByType
         * entry in the registry.
         */
        public LayoutByType(IMHConference.LayoutType type, List<IMHParticipant> participants) {
            super(type);
            for (IMHParticipant participant : participants) {
                roles.add(new ConfLayoutRole.RoleSomeone(participant));
                // The check runs after adding, so the loop keeps at most getWinCount roles. For
                // example, TILE_4 with six participants keeps the first four. An empty participant
                // list yields no roles and an empty selection.
                if (roles.size() >= type.getWinCount()) {
                    break;
                }
            }
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            return roles;
        }
    }

    /**
     * Shows exactly one given participant in a single TILE_1 window.
     */
    public static class LayoutSomeone extends ConfLayoutWithRole {
        private final ConfLayoutRole.RoleSomeone role;

        public LayoutSomeone(IMHParticipant participant) {
            super(IMHConference.LayoutType.TILE_1);
            // The role is built once here and reused for every selection. Each new instance
            // replaces the previous LayoutSomeone entry in the registry.
            this.role = new ConfLayoutRole.RoleSomeone(participant);
        }

        @Override
        List<? extends ConfLayoutRole> createRoles() {
            // Wraps the one fixed role in an immutable single-element list.
            return Collections.<ConfLayoutRole>singletonList(role);
        }
    }

}
