package com.telvilix.mhsdk.lab;

import java.util.List;
import java.util.Map;

/**
 * What is known of one conference's lab exam: the terminals and their states, the students
 * stopped on errors, and the exam session itself. The conference push handlers keep it current;
 * MHLabInfoService fills it from the server.
 */
public interface IMHLabInfoModel {

    /**
     * Null until setStudentErrors is called; the list returned is the stored one, not a copy.
     */
    List<LabStudentError> getStudentErrors();

    void setStudentErrors(List<LabStudentError> studentErrors);

    /**
     * Gives the restored student's error entry the status the restore carries.
     */
    void applyRestore(LabRestoreBean restore);

    /**
     * Takes the master's broadcast exam event as the conference's current exam.
     */
    void applyExamStart(LabExamStartingBean starting);

    /**
     * Takes the exam room the master gave a terminal.
     */
    void applyExamExtend(LabExamExtend extend);

    /**
     * The terminals' states by device id.
     */
    Map<String, LabDeviceStatus> getDeviceStatuses();

    /**
     * A null status removes the device's entry; a null device id is ignored.
     */
    void putDeviceStatus(String deviceId, LabDeviceStatus status);

    /**
     * The recorder terminals of the lab (the floor members), or null before the list is loaded.
     */
    List<RequestLabDeviceList.SuccessRsp.Device> getDeviceList();
}
