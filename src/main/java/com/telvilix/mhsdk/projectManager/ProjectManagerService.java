/*
 * Fetches project-manager info for an sn through RequestProjectManagerInfo and retries requests
 * that fail. fetchProjectInfo hands a callback to executeRequest, which builds the request and
 * passes it to MHRequestExecutor. A reply with ret 0 delivers its info list, and a request failure
 * schedules the same call again after 50 ms with one retry fewer. The constructor is private and
 * the nested holder creates the single instance.
 */
package com.telvilix.mhsdk.projectManager;

import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.project.RequestProjectManagerInfo;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.List;

class ProjectManagerService implements MHIProjectManagerService {


    private ProjectManagerService() {
    }

    /**
     * With retries set to 2 there are at most three attempts, and the callback sees the error code
     * of the last one; the count stops only when it reaches exactly 0.
     */
    private void fetchProjectInfo(String sn, int retries, MHOperationCallback<List<RequestProjectManagerInfo.ProjectInfo>, Types.Ignored> callback) {
        executeRequest(sn, new HttpCallback1<RequestProjectManagerInfo.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestProjectManagerInfo.SuccessRsp response) {
                super.onSuccess(response);
                // A nonzero ret is reported to the callback as a failure.
                if (response.ret == 0) {
                    callback.onSuccess(response.infos);
                } else {
                    // The ret value is passed on as the error code, with no detail object.
                    callback.onFailure(response.ret, null);
                }
            }

            @Override
            protected void onFailure(int errorCode) {
                super.onFailure(errorCode);
                MxLog.error("get  project manage info  fail.");
                if (retries == 0) {
                    callback.onFailure(errorCode, null);
                } else {
                    // Retry after a short delay
                    ThreadUtil.postServiceDelayed(50, new Runnable() {
                        @Override
                        public void run() {
                            // An exception thrown while re-sending is printed here and never
                            // reaches callback.
                            try {
                                fetchProjectInfo(sn, retries - 1, callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

    }

    private void executeRequest(String sn, HttpCallback1<RequestProjectManagerInfo.SuccessRsp> callback) {
        MxLog.info();
        MHRequestExecutor.execute(new RequestProjectManagerInfo(sn, callback));
    }

    /**
     * The JVM initializes this holder on first access, so INSTANCE is built once and only when
     * first read.
     */
    private static class SingletonInstance {
        private static final ProjectManagerService INSTANCE = new ProjectManagerService();
    }

}
