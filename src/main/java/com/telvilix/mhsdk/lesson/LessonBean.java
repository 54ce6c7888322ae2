package com.telvilix.mhsdk.lesson;

import java.util.Calendar;

/**
 * One cell of the weekly timetable grid (a time-of-day label, a time range, or a lesson on a
 * week day), or one class of a combined lesson. MHLessonManager builds them from the timetable
 * and course answers; the screens read them.
 */
public class LessonBean {

    private String timetableId;
    private String courseId;
    private String courseName;
    private String courseWeek;
    private String weekDay;
    private int slotIndex;
    private String beginTime;
    private String closingTime;
    private boolean header;
    private boolean combined;
    private boolean current;
    private boolean upcoming;
    private boolean inConference;
    private boolean openRecord;
    private String groupType;
    private String groupName;
    private String groupId;
    private String confId;
    private String lessonId;
    private String role;
    private String school;
    private String grade;
    private String teacher;
    private String subject;
    private String content;

    public void setTimetableId(String timetableId) {
        this.timetableId = timetableId;
    }

    /**
     * The course's id in the timetable: the key of its classes in LessonCourseInfo4.lessonsByCourse,
     * the schedule id its group and op number are asked by, and its config template id.
     */
    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseWeek(String courseWeek) {
        this.courseWeek = courseWeek;
    }

    /**
     * "1" (Monday) to "7" (Sunday); null for the label cells.
     */
    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    /**
     * "HH:mm".
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * "HH:mm".
     */
    public String getClosingTime() {
        return closingTime;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    /**
     * True when several classes share the cell's course (its classes are in lessonsByCourse).
     */
    public boolean isCombined() {
        return combined;
    }

    public void setCombined(boolean combined) {
        this.combined = combined;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isUpcoming() {
        return upcoming;
    }

    public boolean isInConference() {
        return inConference;
    }

    public void setInConference(boolean inConference) {
        this.inConference = inConference;
    }

    public boolean isOpenRecord() {
        return openRecord;
    }

    public void setOpenRecord(boolean openRecord) {
        this.openRecord = openRecord;
    }

    /**
     * The course type ("互动" for an interactive lesson), sent as the conference's courseType.
     */
    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * The class (the main classroom's display name).
     */
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    /**
     * "主讲" (main classroom) or "听课" (listening classroom).
     */
    public String getRole() {
        return role;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Today's begin and closing moments of the lesson in epoch ms, e.g. 08:00-08:45 gives
     * {today 08:00, today 08:45}; null when either time is missing or not "H:mm"/"HH:mm".
     */
    public long[] getTimeRange() {
        // Both moments use today's date, whatever weekDay the cell has.
        long begin = todayAt(beginTime);
        long end = todayAt(closingTime);
        // -1 marks an unreadable time. A real moment of today is never negative, so it cannot be
        // mistaken for one.
        if (begin < 0 || end < 0) {
            return null;
        }
        return new long[]{begin, end};
    }

    private static long todayAt(String time) {
        if (time == null) {
            return -1;
        }
        // "8:00" and "08:00" both give two parts. "8:" also fails, because split drops the
        // trailing empty part and leaves one.
        String[] parts = time.trim().split(":");
        // "08:00:00" gives three parts and is rejected.
        if (parts.length != 2) {
            return -1;
        }
        int hour;
        int minute;
        try {
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
        // "24:00" and "8:60" parse as numbers but fall outside the clock, so they are rejected.
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            return -1;
        }
        // The calendar starts from now in the default time zone; only the time of day is replaced.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so that equal "HH:mm" texts give equal moments, e.g.
        // 08:00 is exactly today 08:00:00.000.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public String toString() {
        return "LessonBean{courseId=" + courseId + ", courseName=" + courseName + ", weekDay=" + weekDay
                + ", " + beginTime + "-" + closingTime + ", header=" + header + ", current=" + current
                + ", inConference=" + inConference + ", groupId=" + groupId + "}";
    }
}
