/*
 * Holds one meeting schedule as plain mutable fields set and read through accessors, with no
 * validation or derived values. enabled, notify and allowJoin start as true; every other field
 * starts with Java's default of null or 0 until a setter runs.
 */
package com.telvilix.mhsdk.group;

public class GroupScheduleBean {
   private String subject;
   private String location;
   /**
    * startTime, endTime and duration are set independently; no method here works out one from the
    * others, so callers must keep them consistent.
    */
   private long startTime;
   private long endTime;
   private long duration;
   private String timezone;
   private String organizer;
   private String note;
   private String repeatRule;
   /**
    * These three flags default to true, so a new bean is enabled, notifies and allows joining
    * unless a setter turns them off.
    */
   private boolean enabled = true;
   private boolean notify = true;
   private boolean allowJoin = true;
   private String scheduleId;
   private long chairmanId;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setAllowJoin(boolean allowJoin) {
        this.allowJoin = allowJoin;
    }

    public boolean isAllowJoin() {
        return allowJoin;
    }

    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public long getStartTime() {
        return startTime;
    }
    public String getOrganizer() {
        return organizer;
    }
    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public long getEndTime() {
        return endTime;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public long getDuration() {
        return duration;
    }
    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setChairmanId(long chairmanId) {
        this.chairmanId = chairmanId;
    }

    public long getChairmanId() {
        return chairmanId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
