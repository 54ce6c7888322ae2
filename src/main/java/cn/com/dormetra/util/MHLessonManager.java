/*
 * Keeps an in-memory timetable of lessons for the logged-in user, rebuilds it from the SDK's
 * schedule service, and tracks which lesson is running now and which lessons have a live
 * conference. The constructor wires everything: it registers for login events and conference start
 * and end events, and schedules a refresh every ten minutes. updateLessonData picks the education
 * or Dj loader, and the matching builder turns the server data into a flat grid of LessonBean
 * cells. The grid has nine cells per time slot: two header cells and one cell per weekday.
 * getCurrentLesson, the watchers and startLessonConference all read that same shared list.
 * startLessonConference joins a lesson's running group conference, or asks the server for an
 * operation number and starts a new one.
 */
package cn.com.dormetra.util;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.msg.ConferenceConnectedSuccessMessage;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.RequestCreateGroupConf;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.lesson.ConfLessonCallBack;
import com.telvilix.mhsdk.lesson.ConfLessonCourseInfo;
import com.telvilix.mhsdk.lesson.GetPrimaryScheduleService;
import com.telvilix.mhsdk.lesson.LessonBean;
import com.telvilix.mhsdk.lesson.LessonCallBack;
import com.telvilix.mhsdk.lesson.LessonCourseConfig;
import com.telvilix.mhsdk.lesson.LessonCourseInfo4;
import com.telvilix.mhsdk.lesson.TimeTableInfo;
import com.telvilix.mhsdk.login.LoginUtil;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class MHLessonManager {

    private static int daysOfWeek = 7;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * first getInstance call must come from a thread that has a Looper; refreshRunnable is posted
     * here.
     */
    private Handler handler = new Handler();
    private boolean isDaemonStarted = false;

    private long lastUpdateTime = 0;
    /**
     * Replaced wholesale rather than edited in place: updateLessonData first sets it to an empty
     * list, and the loader callbacks later swap in a freshly built grid. Cells are flagged in
     * place by the watchers and by the current-lesson marking.
     */
    private List<LessonBean> lessons;
    private String lessonTimetableId;
    public void setLessonTimetableId(String lessonTimetableId) {
        this.lessonTimetableId = lessonTimetableId;
    }
    public void setLessonTermId(String lessonTermId) {
        this.lessonTermId = lessonTermId;
    }

    public void setConfLessonTermId(String confLessonTermId) {
        this.confLessonTermId = confLessonTermId;
    }

    /**
     * Taken from the MHCore singleton when this manager is constructed; the constructor registers
     * conferenceWatcher on it.
     */
    private IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
    private String lessonTermId;
    private String confLessonTermId;

    /**
     * Empty marker event posted on the default EventBus whenever conference flags change; it
     * carries no data, so subscribers must re-read getLessons.
     */
    public class LessonStateChange {

    }

    /**
     * Keeps each cell's inConference flag in step with group conferences reported by the
     * conference service; both callbacks match cells by group id.
     */
    IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String groupId, String confId) {
            // The event is posted only when the list has cells, so an empty or unloaded timetable
            // produces no LessonStateChange.
            if (lessons != null && lessons.size() > 0) {
                for (LessonBean lesson : lessons) {
                    if (lesson != null && lesson.getGroupId() != null && !lesson.getGroupId().isEmpty()) {
                        if (groupId.equals(lesson.getGroupId())) {
                            lesson.setInConference(true);
                        }
                    }
                }
                EventBus.getDefault().post(new LessonStateChange());
            }

        }

        @Override
        public void onGroupConferenceEnd(String groupId, String confId) {
            // Only cells already flagged in conference are checked, so a cell whose group id
            // matches but was never flagged stays untouched.
            if (lessons != null && lessons.size() > 0) {
                for (LessonBean lesson : lessons) {
                    if (lesson.isInConference()) {
                        if (groupId.equals(lesson.getGroupId())) {
                            lesson.setInConference(false);
                        }
                    }
                }
                EventBus.getDefault().post(new LessonStateChange());
            }
        }
    };


    /**
     * Marks the lesson running now as current and in conference, then re-posts itself every 10,000
     * ms. It stops rescheduling as soon as getCurrentLesson returns null, so it must be posted
     * again to restart.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            LessonBean lesson = getCurrentLesson();
            if (lesson == null)
                return;
            lesson.setInConference(true);
            lesson.setCurrent(true);
            if (!handler.postDelayed(this, 10 * 1000)) {
                MxLog.error("post daemon failed!");
            }
        }
    };

    /**
     * Forwards a conference-connected event as a ConferenceConnectedSuccessMessage on the default
     * EventBus; the conference itself is not passed along.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED connected) {
            EventBus.getDefault().post(new ConferenceConnectedSuccessMessage());
        }
    };


    /**
     * Private because instances come only from SingletonInstance. The refresh runs with zero
     * initial delay and then every 600,000 ms (ten minutes) on a dedicated single-thread
     * scheduler.
     */
    private MHLessonManager() {
        // Registration is on the MHCore event bus, which is where onMessageEvent receives login
        // status changes; LessonStateChange goes to the default EventBus instead.
        MHCore.getInstance().getEventBus().register(this);
        conferenceService.registerWatcher(conferenceWatcher);
        ScheduledExecutorService poolExecutor = Executors
                .newScheduledThreadPool(1);
        poolExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateLessonData();

            }
        }, 0, 10 * 60 * 1000, TimeUnit.MILLISECONDS);


    }

    /**
     * Returns the live list itself, so callers see later in-place flag changes but not a later
     * rebuild, which replaces the field with a new list.
     */
    public List<LessonBean> getLessons() {
        return lessons;
    }

    public void setLessons(List<LessonBean> lessons) {
        this.lessons = lessons;
    }

    /**
     * The instance is created the first time SingletonInstance is touched here; class
     * initialisation makes that creation happen once even if several threads race.
     */
    public static MHLessonManager getInstance() {
        return SingletonInstance.instance;
    }


    private static class SingletonInstance {
        private static final MHLessonManager instance = new MHLessonManager();
    }

    /**
     * POSTING mode runs this on whichever thread posted the login event, so the refresh is started
     * from that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus messageEvent) {
        updateLessonData();
    }

    /**
     * Without stored login info nothing changes, and the previous grid is kept. With login info
     * the list is cleared at once, and if the user is not logged in it stays empty.
     */
    private void updateLessonData() {
        if (!LoginUtil.getInstance().hasLoginInfo()) {
            return;
        }
        MxLog.debug("update lesson data");
        lessons = new ArrayList<>();
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            // The schedule request runs on a new tagged thread. The loader callbacks then write
            // the lessons field from a thread other than the Handler's.
            ThreadUtil.postNewThreadTagged(new Runnable() {
                @Override
                public void run() {
                    // Only one loader runs: the education project takes precedence, and if neither
                    // project flag is set the list stays empty.
                    if (MHAppRuntimeInfo.isEducationProject()) {
                        GetPrimaryScheduleService.getInstance().loadSchedule(0, new LessonCallBack() {
                            @Override
                            public void onSuccess(TimeTableInfo timeTableInfo, LessonCourseInfo4 lessonCourseInfo4, String timetableId, String termId) {
                                // Builds the new grid before marking the current cell, because
                                // getCurrentLesson scans the lessons field. On failure the empty
                                // list set earlier remains.
                                lessons = buildLessons(timeTableInfo, lessonCourseInfo4, timetableId);
                                setLessonTimetableId(timetableId);
                                setLessonTermId(termId);
                                LessonBean currentLesson = getCurrentLesson();
                                if (currentLesson == null)
                                    return;
                                currentLesson.setInConference(true);
                                currentLesson.setCurrent(true);
                            }

                            @Override
                            public void onFailure(String msg) {

                            }
                        });
                    } else if (MHAppRuntimeInfo.isDjProject()) {
                        GetPrimaryScheduleService.getInstance().loadConfLessons(new ConfLessonCallBack() {
                            @Override
                            public void onSuccess(TimeTableInfo timeTableInfo, ConfLessonCourseInfo courseInfoList, String termId) {
                                // The term id fills the cells' timetable id here, because
                                // buildConfLessons writes its third argument into setTimetableId.
                                lessons = buildConfLessons(timeTableInfo, courseInfoList, termId);
                                setConfLessonTermId(termId);
                                LessonBean currentLesson = getCurrentLesson();
                                if (currentLesson == null)
                                    return;
                                currentLesson.setInConference(true);
                                currentLesson.setCurrent(true);
                            }

                            @Override
                            public void onFailure(String msg) {

                            }
                        });
                    }
                }
            });


        }
    }

    // 每个时间段一行：第0列为时段，第1列为起止时间，其后各列对应星期一至星期日
    public List<LessonBean> buildLessons(@NonNull TimeTableInfo timeTableInfo, @NonNull LessonCourseInfo4 courseInfoList, @NonNull
            String timetableId) {
        // Each slot yields nine cells in column order, so a timetable with 5 slots gives 45 cells.
        // Either empty input list returns an empty grid, and the static course map is then not
        // cleared.
        List<LessonBean> lessons = new ArrayList<>();
        if (timeTableInfo.getTimeTables() == null || timeTableInfo.getTimeTables().size() <= 0) return lessons;
        if (courseInfoList.getCourseInfoList() == null || courseInfoList.getCourseInfoList().size() <= 0) return lessons;
        // Sorts the caller's timetable list in place by getOrder, ascending, so grid rows follow
        // that order rather than slot index.
        Collections.sort(timeTableInfo.getTimeTables(), new Comparator<TimeTableInfo.TimeTable>() {
            public int compare(TimeTableInfo.TimeTable arg0, TimeTableInfo.TimeTable arg1) {
                return arg0.getOrder() < arg1.getOrder() ? -1 : arg0.getOrder() > arg1.getOrder() ? 1 : 0;
            }
        });
        // The static per-course map is rebuilt alongside the grid, so stale combined-course
        // entries from an earlier build do not survive.
        LessonCourseInfo4.lessonsByCourse.clear();
        for (TimeTableInfo.TimeTable timeTable : timeTableInfo.getTimeTables()) {
            // The slot index links a timetable row to course entries, while getOrder above only
            // decides the row's position.
            int index = timeTable.getSlotIndex();
            for (int i = 0; i <= 8; i++) {
                LessonBean lesson = new LessonBean();
                lesson.setTimetableId(timetableId);
                lesson.setBeginTime(timeTable.getBeginAt());
                lesson.setClosingTime(timeTable.getEndAt());
                lesson.setHeader(true);
                // Column 0 holds the morning, afternoon or evening label and column 1 the padded
                // time range. Both stay header cells and have no weekday, which is why
                // getCurrentLesson skips them.
                if (i == 0) {
                    lesson.setCourseName(getTimeOfDayLabel(timeTable.getBeginAt()));
                } else if (i == 1) {
                    String beginTime = timeTable.getBeginAt();
                    String endTime = timeTable.getEndAt();
                    // Pads one-digit hours: "8:00" has length 4 and becomes "08:00", so a range
                    // reads "08:00-08:45".
                    if (lesson.getBeginTime().length() < 5) {
                        beginTime = "0" + timeTable.getBeginAt();
                    }
                    if (timeTable.getEndAt().length() < 5) {
                        endTime = "0" + timeTable.getEndAt();
                    }
                    String courseName = beginTime + "-" + endTime;
                    lesson.setCourseName(courseName);
                } else {
                    lesson.setHeader(false);
                    lesson.setCourseName("未安排");
                    // Columns 2 to 8 map to weekdays 1 to 7; for example column 2 is weekday 1 and
                    // column 8 is weekday 7, the numbering that isCurrentSlot and getCurrentLesson
                    // use.
                    int courseIndex = i - 1;
                    lesson.setWeekDay(String.valueOf(courseIndex));
                    List<LessonCourseInfo4.LessonCourseInfo> lessonCourseInfos = courseInfoList.getCourseInfoList();
                    if (lessonCourseInfos != null && lessonCourseInfos.size() > 0) {
                        for (LessonCourseInfo4.LessonCourseInfo lessonCourseInfo : courseInfoList.getCourseInfoList()) {
                            // A course fills this cell only when both weekday and slot index
                            // match. The break below stops at the first match, so later entries
                            // for the same cell are ignored.
                            if (lessonCourseInfo.getWeekDay() == courseIndex && lessonCourseInfo.getSlotIndex() == index) {
                                if (lessonCourseInfo.getCourseInfo4List() != null && !lessonCourseInfo.getCourseInfo4List().isEmpty()) {
                                    // Most fields come from the first inner course; having two or
                                    // more inner courses only sets the combined flag, and the full
                                    // set is built by buildCourseLessons.
                                    LessonCourseInfo4.CourseInfo4 courseInfo4 = lessonCourseInfo.getCourseInfo4List().get(0);
                                    if (courseInfo4 != null) {
                                        if (lessonCourseInfo.getCourseInfo4List().size() >= 2)
                                            lesson.setCombined(true);
                                        lesson.setHeader(false);
                                        lesson.setCourseName(courseInfo4.getCategoryName());
                                        lesson.setCourseId(lessonCourseInfo.getCourseId());
                                        lesson.setCourseWeek(String.valueOf(lessonCourseInfo.getCourseWeek()));
                                        lesson.setWeekDay(String.valueOf(lessonCourseInfo.getWeekDay()));
                                        String beginTime = lessonCourseInfo.getBeginTime();
                                        String endTime = lessonCourseInfo.getEndTime();
                                        lesson.setBeginTime(beginTime);
                                        lesson.setClosingTime(endTime);
                                        lesson.setSlotIndex(index);
                                        lesson.setGroupType(String.valueOf(courseInfo4.getGroupType()));
                                        lesson.setGroupName(courseInfo4.getGroupName());
                                        lesson.setOpenRecord(courseInfo4.getOpenRecord() == 1);
                                        lesson.setConfId(courseInfo4.getExInfo());
                                        // When a master class exists its cleaned name replaces the
                                        // group name set just above, even if the cleaned name is
                                        // empty or null.
                                        LessonCourseInfo4.MasterClass masterClass = courseInfo4.getMasterClass();
                                        if (masterClass != null) {
                                            String displayName = masterClass.classDisplayDn;
                                            if (!StringUtil.isEmpty(displayName)) {
                                                // Drops the last comma-separated part, strips "ou="
                                                // and joins the rest with slashes. For example,
                                                // "ou=A,ou=B,ou=C" becomes "ou=A,ou=B" and then
                                                // "A/B".
                                                if (displayName.contains(",")) {
                                                    int lastIndex = displayName.lastIndexOf(",");
                                                    displayName = displayName.substring(0, lastIndex);
                                                }
                                                displayName = displayName.replaceAll("ou=", "")
                                                        .replaceAll(",", "/");
                                            }
                                            lesson.setGroupName(displayName);
                                        }
                                        // The server's current flag is only a fallback: with both
                                        // times present, isCurrentSlot below overwrites it using
                                        // the device clock.
                                        lesson.setCurrent(courseInfo4.isCurrent());
                                        String extraJson = courseInfo4.getExtraJson();
                                        if (extraJson != null) {
                                            JsonObject obj = GsonUtil.parseJsonObject(extraJson);
                                            String schoolName = GsonUtil.getString(obj, "school");
                                            String classInfo = GsonUtil.getString(obj, "grade");
                                            String teacherName = GsonUtil.getString(obj, "teacher");
                                            String subject = GsonUtil.getString(obj, "subject");
                                            String content = GsonUtil.getString(obj, "content");
                                            lesson.setSchool(schoolName);
                                            lesson.setGrade(classInfo);
                                            lesson.setTeacher(teacherName);
                                            lesson.setSubject(subject);
                                            lesson.setContent(content);
                                        }
                                        if (!StringUtil.isEmpty(beginTime) && !StringUtil.isEmpty(endTime))
                                            lesson.setCurrent(isCurrentSlot(beginTime, endTime, String.valueOf(lessonCourseInfo.getWeekDay())));
                                        // Stored under the course id, so a course id that appears
                                        // in two cells keeps only the entries from the cell built
                                        // last.
                                        List<LessonBean> lessonBeans = buildCourseLessons(lessonCourseInfo);
                                        LessonCourseInfo4.lessonsByCourse.put(lessonCourseInfo.getCourseId(), lessonBeans);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    /**
     * 构建组合课程中的单个课程
     */
    private List<LessonBean> buildCourseLessons(@Nullable LessonCourseInfo4.LessonCourseInfo courseInfo) {
        // A null course info, a null inner list or an empty inner list each log and return an
        // empty list rather than throwing.
        List<LessonBean> lessons = new ArrayList<>();
        if (courseInfo == null) {
            MxLog.info("courseInfoList == null");
            return lessons;
        }
        if (courseInfo.getCourseInfo4List() == null) {
            MxLog.info("courseInfoList.getCourseInfo4List() == null");
            return lessons;
        }
        if (courseInfo.getCourseInfo4List().size() <= 0) {
            MxLog.info("courseInfoList.getCourseInfo4List().size() <= 0");
            return lessons;
        }
        // One cell per inner course. They all share the outer entry's weekday, times and course id
        // but take name, slot, group and recording flag from their own inner course.
        for (LessonCourseInfo4.CourseInfo4 courseInfo4 : courseInfo.getCourseInfo4List()) {
            LessonBean lesson = new LessonBean();
            if (courseInfo.getCourseInfo4List().size() >= 2)
                lesson.setCombined(true);
            lesson.setHeader(false);
            lesson.setCourseName(courseInfo4.getCategoryName());
            lesson.setCourseId(courseInfo.getCourseId());
            lesson.setSlotIndex(courseInfo4.getSlotIndex());
            lesson.setCourseWeek(String.valueOf(courseInfo.getCourseWeek()));
            lesson.setWeekDay(String.valueOf(courseInfo.getWeekDay()));
            String beginTime = courseInfo.getBeginTime();
            String endTime = courseInfo.getEndTime();
            lesson.setBeginTime(beginTime);
            lesson.setClosingTime(endTime);
            lesson.setGroupType(String.valueOf(courseInfo4.getGroupType()));
            lesson.setGroupName(courseInfo4.getGroupName());
            lesson.setConfId(courseInfo4.getExInfo());
            lesson.setCurrent(courseInfo4.isCurrent());
            String extraJson = courseInfo4.getExtraJson();
            lesson.setOpenRecord(courseInfo4.getOpenRecord() == 1);
            LessonCourseInfo4.MasterClass masterClass = courseInfo4.getMasterClass();
            if (masterClass != null) {
                String displayName = masterClass.classDisplayDn;
                if (!StringUtil.isEmpty(displayName)) {
                    if (displayName.contains(",")) {
                        int lastIndex = displayName.lastIndexOf(",");
                        displayName = displayName.substring(0, lastIndex);
                    }
                    displayName = displayName.replaceAll("ou=", "")
                            .replaceAll(",", "/");
                }
                lesson.setGroupName(displayName);
            }
            if (extraJson != null) {
                JsonObject obj = GsonUtil.parseJsonObject(extraJson);
                String schoolName = GsonUtil.getString(obj, "school");
                String classInfo = GsonUtil.getString(obj, "grade");
                String teacherName = GsonUtil.getString(obj, "teacher");
                String subject = GsonUtil.getString(obj, "subject");
                String content = GsonUtil.getString(obj, "content");
                lesson.setSchool(schoolName);
                lesson.setGrade(classInfo);
                lesson.setTeacher(teacherName);
                lesson.setSubject(subject);
                lesson.setContent(content);
            }
            // As in buildLessons, the clock-based check replaces the server's current flag
            // whenever both times are non-empty.
            if (!StringUtil.isEmpty(beginTime) && !StringUtil.isEmpty(endTime))
                lesson.setCurrent(isCurrentSlot(beginTime, endTime, String.valueOf(courseInfo.getWeekDay())));

            lessons.add(lesson);
        }
        return lessons;
    }


    /**
     * Builds the same nine-cells-per-slot grid as buildLessons. Cells are filled from the static
     * ConfLessonCourseInfo.coursesBySlot map looked up by slot index, and the argument's course
     * list is only checked to be non-empty.
     */
    public List<LessonBean> buildConfLessons(@NonNull TimeTableInfo timeTableInfo, @NonNull ConfLessonCourseInfo lessonCourseInfo, @NonNull String termId) {
        List<LessonBean> lessons = new ArrayList<>();
        if (timeTableInfo.getTimeTables() == null || timeTableInfo.getTimeTables().size() <= 0)
            return lessons;
        if (lessonCourseInfo.getCourseList() == null || lessonCourseInfo.getCourseList().size() <= 0)
            return lessons;
        // Sorts the caller's list in place by slot index, ascending, unlike buildLessons, which
        // orders by getOrder.
        Collections.sort(timeTableInfo.getTimeTables(), new Comparator<TimeTableInfo.TimeTable>() {
            public int compare(TimeTableInfo.TimeTable arg0, TimeTableInfo.TimeTable arg1) {
                return arg0.getSlotIndex() < arg1.getSlotIndex() ? -1 : arg0.getSlotIndex() > arg1.getSlotIndex() ? 1 : 0;
            }
        });
        for (TimeTableInfo.TimeTable timeTable : timeTableInfo.getTimeTables()) {
            int weekIndex = timeTable.getSlotIndex();
            Map<Integer, List<ConfLessonCourseInfo.ConfCourseInfo>> courses = ConfLessonCourseInfo.coursesBySlot;
            for (int i = 0; i <= 8; i++) {
                LessonBean lesson = new LessonBean();
                // The term id is written as the timetable id for every cell, header cells
                // included.
                lesson.setTimetableId(termId);
                lesson.setBeginTime(timeTable.getBeginAt());
                lesson.setClosingTime(timeTable.getEndAt());
                lesson.setHeader(true);
                if (i == 0) {
                    lesson.setCourseName(getTimeOfDayLabel(timeTable.getBeginAt()));
                } else if (i == 1) {
                    String beginTime = timeTable.getBeginAt();
                    String endTime = timeTable.getEndAt();
                    if (lesson.getBeginTime().length() < 5) {
                        beginTime = "0" + timeTable.getBeginAt();
                    }
                    if (timeTable.getEndAt().length() < 5) {
                        endTime = "0" + timeTable.getEndAt();
                    }
                    String courseName = beginTime + "-" + endTime;
                    lesson.setCourseName(courseName);
                } else {
                    lesson.setHeader(false);
                    lesson.setCourseName("未安排");
                    int courseIndex = i - 1;
                    lesson.setWeekDay(String.valueOf(courseIndex));
                    // A slot with no entry in the map leaves all seven weekday cells as
                    // unscheduled placeholders.
                    List<ConfLessonCourseInfo.ConfCourseInfo> lessonCourseInfos = courses.get(weekIndex);
                    if (lessonCourseInfos != null && lessonCourseInfos.size() > 0) {
                        for (ConfLessonCourseInfo.ConfCourseInfo lessonCourseInfo2 : lessonCourseInfos) {
                            // The first non-null course on the matching weekday wins, because of
                            // the break below.
                            if (lessonCourseInfo2 != null && lessonCourseInfo2.getWeekDay() == courseIndex) {
                                lesson.setHeader(false);
                                lesson.setCourseName(lessonCourseInfo2.getCourseName());
                                String courseId = String.valueOf(lessonCourseInfo2.getCourseWeek());
                                lesson.setCourseWeek(courseId);
                                String courseIndex1 = String.valueOf(lessonCourseInfo2.getWeekDay());
                                lesson.setWeekDay(courseIndex1);
                                String beginTime = lessonCourseInfo2.getBeginTime();
                                String endTime = lessonCourseInfo2.getEndTime();
                                lesson.setBeginTime(beginTime);
                                lesson.setClosingTime(endTime);
                                String confId = String.valueOf(lessonCourseInfo2.getCourseId());
                                // The course id, turned into a string, is stored as the group
                                // type, and buildConfLessonConfig later sends that value as the
                                // conference course type.
                                lesson.setGroupType(confId);
                                lesson.setSlotIndex(weekIndex);
                                lesson.setCourseId(lessonCourseInfo2.getCourseId());
                                if (!StringUtil.isEmpty(beginTime) && !StringUtil.isEmpty(endTime))
                                    lesson.setCurrent(isCurrentSlot(beginTime, endTime, String.valueOf(lessonCourseInfo2.getWeekDay())));
                                break;
                            }
                        }
                    }
                }
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    /**
     * Converts "H:mm" or "HH:mm" to seconds since midnight; "08:30" gives 8*3600 + 30*60 = 30600.
     * Empty input gives 0.
     */
    private int parseTimeToSeconds(String timeStr) {
        if (StringUtil.isEmpty(timeStr))
            return 0;
        String[] times = timeStr.split(":");
        int hour = 0;
        int minute = 0;
        try {
            // Anything that does not split into exactly two parts counts as midnight. A bad minute
            // after a good hour keeps the hour: "8:xx" gives 28800.
            if (times != null && times.length == 2) {
                hour = Integer.parseInt(times[0]);
                minute = Integer.parseInt(times[1]);
            }
        } catch (Exception e) {
        }
        return hour * 3600 + minute * 60;
    }

    /**
     * 该节课即将上（或正在上）
     *
     * @param lesson
     * @return
     */
    public boolean isLessonUpcoming(@NotNull LessonBean lesson) {
        // Calendar counts Sunday as 1 through Saturday as 7. This maps it to Monday 1 through
        // Sunday 7, so Sunday 1 becomes 7 and Wednesday 4 becomes 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (today == 1) {
            today = 7;
        } else {
            today = today - 1;
        }
        // Both sides are compared as HHmm numbers, so "14:45" becomes 1445 and is checked against
        // a now of, say, 1405.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.CHINA);
        String now = simpleDateFormat.format(new Date());
        // Cells without a closing time or weekday, which includes the header cells, are never
        // upcoming. A non-numeric weekday makes Long.valueOf throw.
        if (TextUtils.isEmpty(lesson.getClosingTime()) || StringUtil.isEmpty(lesson.getWeekDay()))
            return false;
        int weekIndex = Long.valueOf(lesson.getWeekDay()).intValue();
        String beginTime = lesson.getClosingTime().replace(":", "");
        // On the same day the lesson counts until its closing minute has passed; otherwise any
        // later weekday counts, so with a Monday-first week a Sunday lesson stays upcoming all
        // week.
        if (today == weekIndex)
            return Long.valueOf(beginTime) >= Long.valueOf(now);
        return weekIndex > today;
    }


    /**
     * 该节课正在上
     *
     * @param beginTime
     * @param endTime
     * @return
     */
    private boolean isCurrentSlot(@NonNull String beginTime, @NotNull String endTime, @NonNull String week) {
        // Same Monday-1 to Sunday-7 mapping as isLessonUpcoming, turned into a string so it can be
        // compared with the cell's weekday text.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (today == 1) {
            today = 7;
        } else {
            today = today - 1;
        }
        String weekDay = String.valueOf(today);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String now = simpleDateFormat.format(new Date());
        // Both ends are inclusive. With begin "08:00", end "08:45" and week "3", a Wednesday at
        // 08:45 still returns true and 08:46 returns false.
        return parseTimeToSeconds(beginTime) <= parseTimeToSeconds(now) && parseTimeToSeconds(endTime) >= parseTimeToSeconds(now) && weekDay.equals(week);
    }

    //时间段描述
    private String getTimeOfDayLabel(String beginTime) {
        // Removes the colon and reads the result as a number: "8:30" becomes 830, which is
        // morning, 1300 to 1859 is afternoon, and 1900 to 2399 is evening. Values of 2400 or more
        // and unparsable text return an empty label.
        if (StringUtil.isEmpty(beginTime))
            return "";
        try {
            beginTime = beginTime.replace(":", "");
            if (!StringUtil.isEmpty(beginTime)) {
                long time = Long.valueOf(beginTime);
                if (time < 1300)
                    return "上午";
                else if (time >= 1300 && time < 1900)
                    return "下午";
                else if (time >= 1900 && time < 2400)
                    return "晚上";
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Returns the first cell for today whose begin and end times enclose the current moment, or
     * null. It expects the lessons field to be set.
     */
    public LessonBean getCurrentLesson() {
        long currentTimeMillis = System.currentTimeMillis();
        // Truncating to whole days gives UTC midnight, and subtracting the raw zone offset moves
        // it to local midnight. At UTC+8 and 10:00 local, 02:00 UTC truncates to 00:00 UTC, which
        // is 08:00 local, and minus eight hours gives 00:00 local.
        long startDateTime = (currentTimeMillis / (24 * 60 * 60 * 1000)) * 24 * 60 * 60 * 1000 - TimeZone.getDefault().getRawOffset();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);

        for (LessonBean lessonBean : lessons) {
            // The Calendar is fixed at the start of the call, so the weekday is the same on every
            // pass; it is only recomputed inside the loop.
            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // 星期日记为 7，与课表中的星期一致
            int currentWeek = currentDayOfWeek == Calendar.SUNDAY ? 7 : currentDayOfWeek - 1;
            // Header cells have no weekday and are skipped. The weekday text must be numeric, or
            // Integer.valueOf throws.
            if (lessonBean.getWeekDay() != null) {
                int weakDay = Integer.valueOf(lessonBean.getWeekDay());
                if (currentWeek != weakDay) {
                    continue;
                }
                if (lessonBean.getBeginTime() == null || lessonBean.getClosingTime() == null) {
                    continue;
                }
                // Times are "H:mm" or "HH:mm". Hour is read before the colon and minute after it.
                // A non-numeric string throws NumberFormatException, which nothing here catches.
                int startTimeHour = Integer
                        .valueOf(lessonBean.getBeginTime().substring(0, lessonBean.getBeginTime().indexOf(":")));
                int startTimeMinute = Integer.valueOf(lessonBean.getBeginTime().substring(
                        lessonBean.getBeginTime().indexOf(":") + 1));
                int endTimeHour = Integer
                        .valueOf(lessonBean.getClosingTime().substring(0, lessonBean.getClosingTime().indexOf(":")));
                int endTimeMinute = Integer.valueOf(lessonBean.getClosingTime().substring(lessonBean.getClosingTime().indexOf(":") + 1));
                // Adds each cell's hour and minute offsets to local midnight. For "8:00"-"8:45"
                // the window runs from midnight+28,800,000 to midnight+31,500,000 ms.
                long startTimeMillis = startTimeHour * 60 * 60 * 1000
                        + startDateTime + startTimeMinute * 60 * 1000;
                long endTimeMillis = endTimeHour * 60 * 60 * 1000 + startDateTime
                        + endTimeMinute * 60 * 1000;
                long nowTime = currentTimeMillis;
                // Both bounds are exclusive, so the exact start and end instants do not count,
                // unlike isCurrentSlot, whose minute-level bounds are inclusive.
                if (nowTime > startTimeMillis && nowTime < endTimeMillis) {
                    return lessonBean;
                }
            }

        }
        return null;
    }

    /**
     * Returns the first cell whose course id equals the given text, or null. Placeholder cells
     * have no course id and never match.
     */
    public LessonBean findLessonById(String schduleId) {
        LessonBean lessonBean = null;
        try {
            // The integer parse only acts as a check: non-numeric or null input throws, which is
            // caught, so the method returns null without searching.
            int scheduleId = Integer.valueOf(schduleId);
            for (LessonBean lessonBean1 : lessons) {
                if (lessonBean1.getCourseId() != null && lessonBean1.getCourseId().equals(String.valueOf(schduleId))) {
                    lessonBean = lessonBean1;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lessonBean;
    }

    /**
     * The handler parameter hides the Handler field inside this method. Every failure path reports
     * through errorHandler, and success reports through callback with the operation number, or an
     * empty string when an existing conference is joined.
     */
    public void startLessonConference(final ProgressHandler handler, final String dayName, final String bizName, final LessonCourseConfig lessonCourseConfig, final MHOperationCallback.ErrorMessageCallback errorHandler, final SundryUtil.IGenericCallback2<IMHConference, String> callback) {

        final MHIGroup group = lessonCourseConfig.getGroup();
        final LessonBean lesson = lessonCourseConfig.getBean();
        // A missing group or lesson shows a toast and also reports code -1, built from bizName,
        // before any network call.
        if (group == null || lesson == null) {
            WidgetUtil.showToast(bizName + "属性获取异常，无法发起业务");
            errorHandler.onFailure(-1, bizName + "属性获取异常，无法发起业务");
            return;
        }
        // The query is made for this one group, and the reply maps the group id to its conference
        // id.
        Set<String> groupIds = new HashSet<String>();
        groupIds.add(group.getId());

        MHCore.getInstance().getConferenceService().queryConfIdByGroups(groupIds, new MHOperationCallback.JsonCallback() {
            @Override
            public void onFailure(int code, @Nullable JsonObject jo) {
                super.onFailure(code, jo);
                errorHandler.onFailure(code, "查询课程信息失败,请重试");
            }

            @Override
            public void onSuccess(@Nullable JsonObject jo) {
                super.onSuccess(jo);
                String confId = GsonUtil.getString(jo, group.getId());
                if (!StringUtil.isEmpty(confId)) {
                    // A non-empty conference id means a conference is already running for the
                    // group, so it is joined instead of started.
                    IMHConference conference = CallUtil.joinGroupConference(group, handler, true, false);
                    callback.onResult(conference, "");
                } else {
                    // When the main display is shown and the group is not the device's own main
                    // class, a new conference is refused with code -1.
                    if (MHAppRuntimeInfo.isMainDisplayed() && !group.isSelfMainClass()) {
                        errorHandler.onFailure(-1, "听课教室触摸屏无法发起会议");
                        return;
                    }
                    // The course id is sent to get an operation number; that number is passed into
                    // the new conference and handed back to the caller.
                    ContactRequestUtil.fetchCourseOpNum(lesson.getCourseId(), new HttpJsonObjectCallback(true) {

                        @Override
                        protected void onSuccess(@Nullable JsonObject jsonObject) {
                            super.onSuccess(jsonObject);
                            JsonObject data = GsonUtil.getJsonObject(jsonObject, "data");
                            // ret is read from the top-level object and defaults to 0 when absent,
                            // so a reply without ret is treated as success.
                            int ret = GsonUtil.getInt(jsonObject, "ret", 0);
                            final String optNumber = GsonUtil.getString(data, "opt_number");
                            if (ret == 0) {
                                // The recording info is sent only when the lesson has recording
                                // enabled; otherwise an empty string is passed.
                                CallUtil.startGroupConference(group, buildConfLessonConfig(lesson, lessonCourseConfig), lessonCourseConfig.getTitle(), lesson.isOpenRecord() ? lessonCourseConfig.getRecordInfo() : "", lessonCourseConfig.getParticipants(), lessonCourseConfig.getHostId(), lessonCourseConfig.getSubVenues(), false, handler, true, MHAppRuntimeInfo.isPptInput(), false, null, null, null, null, optNumber, "", new SundryUtil.IGenericCallback1<IMHConference>() {
                                    @Override
                                    public void onResult(IMHConference i) {
                                        callback.onResult((i), optNumber);
                                    }
                                });
                            } else if (ret == 10004) {
                                // ret 10004 gets its own message built from dayName and bizName,
                                // and any other non-zero ret gets a generic query-failed message.
                                errorHandler.onFailure(ret, "非当天" + dayName + "，无法发起" + bizName + "业务");
                            } else {
                                errorHandler.onFailure(ret, "查询业务" + bizName + "业务失败");
                            }
                        }

                        @Override
                        protected void onFailure(int code, @Nullable JsonObject jsonObject) {

                            // The HTTP error code is both passed to errorHandler and appended to
                            // the message, before the base class handles the failure.
                            errorHandler.onFailure(code, bizName + "失败，请稍候重试。。。" + code);
                            super.onFailure(code, jsonObject);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the lesson's group type is copied into the config, as the course type; in the Dj grid
     * that value is the course id.
     */
    final RequestCreateGroupConf.ConfLessonConfig buildConfLessonConfig(@NonNull LessonBean lesson, @NonNull LessonCourseConfig lessonCourseConfig) {
        RequestCreateGroupConf.ConfLessonConfig confLessonConfig = new RequestCreateGroupConf.ConfLessonConfig();
        confLessonConfig.courseType = lesson.getGroupType();
        return confLessonConfig;
    }

}
