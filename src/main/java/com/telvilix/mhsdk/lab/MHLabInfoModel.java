package com.telvilix.mhsdk.lab;

import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lab exam state of one conference. Push handlers and request answers reach it from different
 * threads, so every member is synchronized.
 */
class MHLabInfoModel implements IMHLabInfoModel {

    /**
     * Stored as given, and getStudentErrors hands out this same list, so applyRestore's changes
     * show in it.
     */
    private List<LabStudentError> studentErrors;
    /**
     * Keeps the order of first put; a later put for the same device replaces the value but keeps
     * its place.
     */
    private final Map<String, LabDeviceStatus> deviceStatuses = new LinkedHashMap<>();
    private List<RequestLabDeviceList.SuccessRsp.Device> deviceList;
    private final Map<String, Integer> extensions = new HashMap<>();

    // the current exam session
    private String activityId;

    @Override
    public synchronized List<LabStudentError> getStudentErrors() {
        return studentErrors;
    }

    @Override
    public synchronized void setStudentErrors(List<LabStudentError> studentErrors) {
        this.studentErrors = studentErrors;
    }

    @Override
    public synchronized void applyRestore(LabRestoreBean restore) {
        // Nothing changes without a restore, without a stored list, or with empty or non-numeric
        // status text; " 4 " sets 4.
        if (restore == null || studentErrors == null || StringUtil.isEmpty(restore.getStatus())) {
            return;
        }
        int status;
        try {
            status = Integer.parseInt(restore.getStatus().trim());
        } catch (NumberFormatException e) {
            return;
        }
        // Every entry of that student takes the status, not only the first.
        for (LabStudentError error : studentErrors) {
            if (error != null && StringUtil.isEqual(error.getStudentId(), restore.getStudentId())) {
                error.setStatus(status);
            }
        }
    }

    @Override
    public synchronized void applyExamStart(LabExamStartingBean starting) {
        if (starting == null) {
            return;
        }
        // An empty activity id keeps the current exam.
        if (!StringUtil.isEmpty(starting.getActivityId())) {
            activityId = starting.getActivityId();
        }
    }

    @Override
    public synchronized void applyExamExtend(LabExamExtend extend) {
        if (extend == null || StringUtil.isEmpty(extend.getSlaveId())) {
            return;
        }
        Integer extension = extend.getExtension();
        // A push without an extension forgets the terminal's room.
        if (extension == null) {
            extensions.remove(extend.getSlaveId());
        } else {
            extensions.put(extend.getSlaveId(), extension);
        }
    }

    @Override
    public synchronized Map<String, LabDeviceStatus> getDeviceStatuses() {
        // A copy, so callers can iterate it without the lock while pushes keep changing the model.
        return Collections.unmodifiableMap(new LinkedHashMap<>(deviceStatuses));
    }

    @Override
    public synchronized void putDeviceStatus(String deviceId, LabDeviceStatus status) {
        if (deviceId == null) {
            return;
        }
        if (status == null) {
            deviceStatuses.remove(deviceId);
        } else {
            deviceStatuses.put(deviceId, status);
        }
    }

    @Override
    public synchronized List<RequestLabDeviceList.SuccessRsp.Device> getDeviceList() {
        // A copy of the list; null stays null, so callers can tell a list not yet loaded from an
        // empty one.
        return deviceList == null ? null : new ArrayList<>(deviceList);
    }

    synchronized void setDeviceList(List<RequestLabDeviceList.SuccessRsp.Device> deviceList) {
        this.deviceList = deviceList;
    }

    synchronized String getActivityId() {
        return activityId;
    }

    /**
     * Takes the session the master just created (the create answer's activity_id).
     */
    synchronized void setExam(String activityId) {
        this.activityId = activityId;
    }
}
