/*
 * Keeps one shared, lazily created holder of group schedules. Callers fill and read the schedule
 * map through addSchedule and getScheduleMap, which return and change the same map instance.
 * formatTime turns a count of seconds into a clock-style string for display. hasActiveSession asks
 * the session service for the group's session and combines the result with the group's invite
 * permission.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySchedulesHandler {
    /**
     * Created on the first getInstance call. The synchronized getter ensures that concurrent first
     * calls build only one instance.
     */
    private static MySchedulesHandler instance;
    /**
     * Returned as is by getSchedules, so callers share this list; addSchedule does not write to
     * it.
     */
    private List<GroupScheduleBean> schedules = new ArrayList<GroupScheduleBean>();
    /**
     * Public and keyed by schedule subject. Direct access and getScheduleMap both reach this same
     * map.
     */
    public Map<String, GroupScheduleBean> scheduleMap = new HashMap<String, GroupScheduleBean>();

    public static synchronized MySchedulesHandler getInstance() {
        if (instance == null) {
            instance = new MySchedulesHandler();
        }
        return instance;
    }

    public List<GroupScheduleBean> getSchedules() {
        return schedules;
    }

    /**
     * Keys the schedule by its subject, so a second schedule with the same subject replaces the
     * first.
     */
    public void addSchedule(GroupScheduleBean schedule) {
        scheduleMap.put(schedule.getSubject(), schedule);
    }


    public Map<String, GroupScheduleBean> getScheduleMap() {
        return scheduleMap;
    }

    /**
     * Below 60 seconds the result is "00:ss", for example 7 gives "00:07". Below 3600 it is
     * "mm:ss", for example 75 gives minute 1 and second 15, so "01:15". From 3600 up it is
     * "hh:mm:ss", for example 3725 gives hour 1 and 125 seconds left over, which makes minute 2
     * and second 5, so "01:02:05". Hours of 10 or more are not padded and are not wrapped at 24,
     * for example 36000 gives "10:00:00".
     */
    public static String formatTime(int time) {
        String hour = "";
        String minute = "";
        String second = "";
        String timeText = "";
        if (time < 10) {
            timeText = "00:0" + time;
        } else if (time < 60) {
            timeText = "00:" + time;
        } else if (time < 3600) {
            minute = "" + time / 60;
            int secondValue = time - Integer.valueOf(minute) * 60;
            second = secondValue + "";
            if (Integer.valueOf(minute) < 10) {
                if (secondValue < 10) {
                    timeText = "0" + minute + ":0" + second;
                } else {
                    timeText = "0" + minute + ":" + second;
                }
            } else {
                if (secondValue < 10) {
                    timeText = minute + ":0" + second;
                } else {
                    timeText = minute + ":" + second;
                }
            }
        } else {
            hour = "" + time / 3600;
            int leftSecondValue = time - Integer.valueOf(hour) * 3600;
            minute = "" + leftSecondValue / 60;
            second = "" + (leftSecondValue - Integer.valueOf(minute) * 60);
            if (Integer.valueOf(hour) < 10) {
                if (Integer.valueOf(minute) < 10) {
                    if (Integer.valueOf(second) < 10) {
                        timeText = "0" + hour + ":0" + minute + ":0" + second;
                    } else {
                        timeText = "0" + hour + ":0" + minute + ":" + second;
                    }
                } else {
                    if (Integer.valueOf(second) < 10) {
                        timeText = "0" + hour + ":" + minute + ":0" + second;
                    } else {
                        timeText = "0" + hour + ":" + minute + ":" + second;
                    }
                }
            } else {
                if (Integer.valueOf(minute) < 10) {
                    if (Integer.valueOf(second) < 10) {
                        timeText = hour + ":0" + minute + ":0" + second;
                    } else {
                        timeText = hour + ":0" + minute + ":" + second;
                    }
                } else {
                    if (Integer.valueOf(second) < 10) {
                        timeText = hour + ":" + minute + ":0" + second;
                    } else {
                        timeText = hour + ":" + minute + ":" + second;
                    }
                }
            }
        }
        return timeText;
    }

    /**
     * Returns true only when the session service holds a session for this group and the group also
     * reports canInvite. The log line records the session together with the group's display name
     * and notice.
     */
    public boolean hasActiveSession(MHIGroup group){
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        MxLog.info(session, group.getDisplayName(),group.getNotice());
        return session!=null && group.canInvite();
    }
}
