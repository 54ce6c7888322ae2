/*
 * Handles the reply to a conference request and decides when the call for that conference may be
 * placed. On success it asks the conference manager for the conference's push connection. If there
 * is none, or it already reports CONNECTED, the call is placed at once. Otherwise a watcher waits
 * for a CONNECTED event while a task posted on the service thread checks the status again after a
 * delay; a shared connected flag stops that timeout path once the watcher has placed the call. On
 * HTTP failure the caller's callback gets the error code, and an HTTP error entry is logged to the
 * conference's session.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.newtork.push.MHPushConnectionInfo;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

class ConfService$2 extends MHOperationCallback.JsonCallback {

    /**
     * Outer service whose confManager and placeCallOrQueue are used below; the three val$ fields
     * are passed to placeCallOrQueue unchanged on every success path.
     */
    final ConfService this$0;

    final MHConf val$conf;
    final MHOperationCallback.ErrorMessageCallback val$callback;
    final CreateOrJoinConfSuccessRsp val$rsp;


    ConfService$2(ConfService this$0, MHConf conf, CreateOrJoinConfSuccessRsp rsp, MHOperationCallback.ErrorMessageCallback callback) {
        super();
        this.this$0 = this$0;
        this.val$conf = conf;
        this.val$rsp = rsp;
        this.val$callback = callback;
    }


    @Override
    public void onSuccess(@Nullable JsonObject o) {
        super.onSuccess(o);

        MHPushConnectionInfo pushConnectionInfo = this$0.confManager.getPushConnectionInfo(this.val$conf);
        // A null connection is handled like a connected one, since there would be nothing to watch
        // and the call would otherwise never be placed.
        if (pushConnectionInfo == null || pushConnectionInfo.getStatus() == MHPushConnectionInfo.Status.CONNECTED) {
            this$0.placeCallOrQueue(val$conf, val$rsp, val$callback);
        } else {
            // Wait for the push connection; give up after the timeout
            pushConnectionInfo.getWatchInfo().addWatcherWithMode(new MHSimpleWatcher() {
                // Set by whichever path sees CONNECTED first, so a later timeout run returns early
                // instead of cancelling a conference that is already being called.
                boolean connected;
                Runnable timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        onConnectTimeout();
                    }
                };

                {
                    // The instance initializer runs while the watcher is built, before
                    // addWatcherWithMode registers it, so the timer of 60 * 1000 = 60000 starts
                    // even if registration delivers nothing.
                    ThreadUtil.postServiceDelayed(60L * 1000, timeoutTask);
                }

                @Override
                public void onEvent(@NonNull IMHWatchable from, WatchEvent event) {
                    onPushStatusChanged((MHPushConnectionInfo) from, event);
                }

                // Runs on the service thread once the delay ends, whether or not any push event
                // arrived.
                final void onConnectTimeout() {
                    // 如果到达建立监控随即连接成功则return
                    if (connected) {
                        MxLog.debug("because of connected return");
                        return;
                    }

                    MxLog.debug("pushConnectionInfo.getStatus()", pushConnectionInfo.getStatus(),
                            val$conf.getId());
                    // The status is read again because it can be CONNECTED without an event having
                    // reached this watcher; in that case the call is still placed rather than
                    // cancelled.
                    if (pushConnectionInfo.getStatus() != MHPushConnectionInfo.Status.CONNECTED) {
                        MxLog.debug("not connected, cancel");
                        // The callback may be null; -2 is the failure code reported when the push
                        // connection is not up in time.
                        if (val$callback != null) {
                            val$callback.onFailure(-2, null);
                        }

                        MHChatLogService.getInstance().generatePushErrorMsgLog(val$conf.getSession(),
                                                                               "push connect fail");
                        pushConnectionInfo.getWatchInfo().removeWatcher(this);
                        // The watcher is removed before the conference is cancelled, so no later
                        // push event can place a call for it.
                        this$0.confManager.cancelConf(val$conf);
                    } else {
                        connected = true;
                        pushConnectionInfo.getWatchInfo().removeWatcher(this);
                        this$0.placeCallOrQueue(val$conf, val$rsp, val$callback);
                    }
                }

                public void onPushStatusChanged(@NonNull MHPushConnectionInfo pushConnectionInfo, WatchEvent event) {
                    // Statuses other than CONNECTED are ignored, and the watcher stays registered
                    // until a CONNECTED event arrives or the timeout removes it.
                    if (pushConnectionInfo.getStatus() == MHPushConnectionInfo.Status.CONNECTED) {
                        connected = true;
                        this$0.placeCallOrQueue(val$conf, val$rsp, val$callback);
                        pushConnectionInfo.removeWatcher(this);
                    }
                }
            }, MHThreadModeEnum.POSTING, 0L);
        }
    }

    @Override
    public void onFailure(int errCode, @Nullable JsonObject error) {
        super.onFailure(errCode, error);
        if (val$callback != null) {
            // Only the error code reaches the caller; the error JSON is replaced by null.
            val$callback.onFailure(errCode, null);
        }

        // The log entry needs a session, so nothing is logged when the conference has none.
        if (this.val$conf.getSession() != null) {
            MHChatLogService.getInstance().generateHttpErrorMsgLog(this.val$conf.getSession(), "http 查询会议详情 失败");
        }
    }
}
