/*
 * Each request is given an HttpCallback1 that checks the answer on success and either updates the
 * conference's model or routes the ret code through fail. Models live in a static map keyed by
 * conference id, made on demand and shared by all callers. startExam and reportStudentStatus read
 * the model's current activity id when called, so createExam, or whatever else sets the exam, must
 * have completed first for them to name that exam. Callbacks are optional, and each handler here
 * calls at most one of onSuccess and onFailure.
 */
package com.telvilix.mhsdk.lab;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;

import java.util.HashMap;
import java.util.Map;

/**
 * The lab exam side of a conference: keeps one IMHLabInfoModel a conference, and runs the master's
 * and the student terminal's exam requests (/mhlab/exam/...) against the PGM host. A request
 * succeeds when the server answers 2xx with ret 0; any other ret reaches the failure path as the
 * error code.
 */
public class MHLabInfoService {

    /**
     * Guarded by its own lock in model; entries are only added, one per conference id seen.
     */
    private static final Map<String, MHLabInfoModel> models = new HashMap<>();

    private MHLabInfoService() {
    }

    /**
     * The conference's lab model, made on first use, so it is never null for a conference id.
     */
    public static IMHLabInfoModel getModel(String confId) {
        return model(confId);
    }

    /**
     * Get-or-create under the map's lock, so two threads asking for a new conference get the same
     * model.
     */
    private static MHLabInfoModel model(String confId) {
        synchronized (models) {
            MHLabInfoModel model = models.get(confId);
            if (model == null) {
                model = new MHLabInfoModel();
                models.put(confId, model);
            }
            return model;
        }
    }

    /**
     * The master creates an exam session in the conference; the created session becomes the
     * model's current exam and its data (with activity_id) is handed to the callback.
     */
    public static void createExam(final String confId, final String masterId, String subject, String duration,
                                  String dn, String etype,
                                  @Nullable final MHOperationCallback<RequestLabAddExam.SuccessRsp.Data, Types.Ignored> callback) {
        MHRequestExecutor.execute(new RequestLabAddExam(confId, masterId, subject, duration, dn, etype,
                new HttpCallback1<RequestLabAddExam.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestLabAddExam.SuccessRsp rsp) {
                        super.onSuccess(rsp);
                        // A null response is reported as code -3; a missing data block reports the
                        // server's ret, which is 0 when ret was fine but data was absent.
                        if (rsp == null || rsp.ret != 0 || rsp.data == null) {
                            fail(callback, rsp == null ? -3 : rsp.ret, rsp == null ? null : rsp.msg);
                            return;
                        }
                        // The new activity id becomes the model's current exam, which startExam
                        // and reportStudentStatus send next.
                        model(confId).setExam(rsp.data.activity_id);
                        if (callback != null) {
                            callback.onSuccess(rsp.data);
                        }
                    }

                    @Override
                    protected void onFailure(int code) {
                        super.onFailure(code);
                        fail(callback, code, null);
                    }
                }));
    }

    /**
     * The master starts the conference's current exam (the one created or last broadcast).
     */
    public static void startExam(String confId, String masterId, @Nullable final MHOperationCallback.SimpleCallback callback) {
        // Read at call time, so an exam created after this call is not used by it.
        String activityId = model(confId).getActivityId();
        MHRequestExecutor.execute(new RequestLabStartExam(confId, masterId, activityId,
                new HttpCallback1<RequestLabStartExam.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestLabStartExam.SuccessRsp rsp) {
                        super.onSuccess(rsp);
                        // Unlike createExam, a null response counts as success here; only a
                        // non-zero ret fails.
                        if (rsp != null && rsp.ret != 0) {
                            fail(callback, rsp.ret, rsp.msg);
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess((Types.Ignored) null);
                        }
                    }

                    @Override
                    protected void onFailure(int code) {
                        super.onFailure(code);
                        fail(callback, code, null);
                    }
                }));
    }

    /**
     * The student terminal reports its state for the conference's current exam (its heartbeat).
     */
    public static void reportStudentStatus(String confId, String masterId, String deviceId, String deviceType,
                                           String dn, String studentId, String studentName,
                                           @Nullable final MHOperationCallback.SimpleCallback callback) {
        String activityId = model(confId).getActivityId();
        MHRequestExecutor.execute(new RequestStudentStatus(confId, masterId, activityId, deviceId, deviceType,
                dn, studentId, studentName,
                new HttpCallback1<RequestStudentStatus.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestStudentStatus.SuccessRsp rsp) {
                        super.onSuccess(rsp);
                        // Same rule as startExam: a null response still succeeds.
                        if (rsp != null && rsp.ret != 0) {
                            fail(callback, rsp.ret, rsp.msg);
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess((Types.Ignored) null);
                        }
                    }

                    @Override
                    protected void onFailure(int code) {
                        super.onFailure(code);
                        fail(callback, code, null);
                    }
                }));
    }

    /**
     * Loads the lab's recorder terminals of the unit dn into the conference's model (the floor
     * members the teacher grid shows first).
     */
    public static void loadDeviceList(final String confId, String dn, @Nullable final MHOperationCallback.SimpleCallback callback) {
        MHRequestExecutor.execute(new RequestLabDeviceList(dn,
                new HttpCallback1<RequestLabDeviceList.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestLabDeviceList.SuccessRsp rsp) {
                        super.onSuccess(rsp);
                        if (rsp == null || rsp.ret != 0) {
                            fail(callback, rsp == null ? -3 : rsp.ret, rsp == null ? null : rsp.msg);
                            return;
                        }
                        // An answer without labDevices sets the model's list to null rather than
                        // keeping the previous one.
                        model(confId).setDeviceList(rsp.labDevices == null ? null : rsp.labDevices.recorder_devices);
                        if (callback != null) {
                            callback.onSuccess((Types.Ignored) null);
                        }
                    }

                    @Override
                    protected void onFailure(int code) {
                        super.onFailure(code);
                        fail(callback, code, null);
                    }
                }));
    }

    /**
     * Loads the states of the conference's exam terminals into its model.
     */
    public static void loadDevicesStatus(final String confId, @Nullable final MHOperationCallback.SimpleCallback callback) {
        MHRequestExecutor.execute(new RequestLabDevicesStatus(confId,
                new HttpCallback1<RequestLabDevicesStatus.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestLabDevicesStatus.SuccessRsp rsp) {
                        super.onSuccess(rsp);
                        if (rsp == null || rsp.ret != 0) {
                            fail(callback, rsp == null ? -3 : rsp.ret, rsp == null ? null : rsp.msg);
                            return;
                        }
                        MHLabInfoModel model = model(confId);
                        // This loop only puts statuses by device id and removes none, so devices
                        // missing from this answer keep their earlier entries.
                        if (rsp.data != null && rsp.data.deviceStatuses != null) {
                            for (LabDeviceStatus status : rsp.data.deviceStatuses) {
                                model.putDeviceStatus(status.getDeviceId(), status);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess((Types.Ignored) null);
                        }
                    }

                    @Override
                    protected void onFailure(int code) {
                        super.onFailure(code);
                        fail(callback, code, null);
                    }
                }));
    }

    private static void fail(@Nullable MHOperationCallback<?, ?> callback, int code, @Nullable String msg) {
        // The server's message goes only to the log; the callback gets the code and a null second
        // argument.
        MxLog.warn("lab request failed:", code, msg);
        if (callback != null) {
            callback.onFailure(code, null);
        }
    }
}
