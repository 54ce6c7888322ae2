/*
 * Uploads queued feedback logs one at a time. Callers add FeedBackModel entries to the static
 * feedBackList and call startUpload on the lazily created singleton. startUpload chooses an index
 * and starts an AsyncTask, which zips the logs and passes them to MHBossService. During a
 * conference it takes the first entry marked immediate; otherwise it takes the first entry. A
 * successful upload removes the model and posts another startUpload to the main thread, so the
 * list drains entry by entry. The uploading flag and selectedIndex are shared between startUpload
 * and the task.
 */
package cn.com.dormetra.util;

import android.os.AsyncTask;

import cn.com.dormetra.LogUtil;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.entity.FeedBackModel;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class UpLoadLogUtil {

    private static UpLoadLogUtil instance;
    /**
     * This list is shared by outside callers, the worker thread that reads the selected entry and
     * the success callback that removes it.
     */
    public static List<FeedBackModel> feedBackList = new ArrayList<>();
    private boolean uploading = false;
    /**
     * -1 means no entry is chosen, and onUploadFinished resets it to this value.
     */
    private int selectedIndex = -1;
    private UploadLogTask uploadTask;

    private UpLoadLogUtil() {
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static UpLoadLogUtil getInstance() {
        if (instance == null) {
            synchronized (UpLoadLogUtil.class) {
                if (instance == null) {
                    instance = new UpLoadLogUtil();
                }
            }
        }
        return instance;
    }


    public void startUpload() {
        // A run already in progress, or an empty list, ends the call without choosing an index.
        if (uploading || feedBackList == null || feedBackList.size() == 0) {
            MxLog.info("LSD", "正在执行或者没有id数据");
            return;
        }
        // In a conference only an immediate entry qualifies. For example, [normal, immediate]
        // selects index 1, and with no such entry selectedIndex keeps its earlier value.
        if (MHCore.getInstance().getConferenceService().getCurrentConference() != null) {
            for (int i = 0; i < feedBackList.size(); i++) {
                if (feedBackList.get(i).isImmediately()) {
                    MxLog.info("LSD", "list中存在会中优先提交的优先就直接提交。。。。。。");
                    selectedIndex = i;
                    break;
                }
            }
            MxLog.info("LSD", "没有会议中的提交日志");
        } else {
            selectedIndex = 0;
            MxLog.info("LSD", "不在会直接提交");
        }

        // Network type 0 or 2 ends the call before any task is created, though selectedIndex may
        // already have been set.
        if (APKUtil.getNetworkType(PhoneCallApplication.getInstance()) == 0 ||
                APKUtil.getNetworkType(PhoneCallApplication.getInstance()) == 2) {
            return;
        }
        if (selectedIndex < 0) {
            return;
        }

        uploadTask = new UploadLogTask();
        // Each start creates a new cached thread pool to run the task.
        uploadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }



    private class UploadLogTask extends AsyncTask {

        private boolean uploadSucceeded = false;

        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadLog(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            Boolean b = (Boolean) o;
            onUploadFinished(b);
        }

        protected Boolean uploadLog(Object... objects) {
            MxLog.info("LSD", "doInBackground.....");

            // uploading becomes true only once the worker runs, not when startUpload schedules it.
            uploading = true;
            if( selectedIndex < 0 ) {
                return true;
            }
            // The model is captured as final so the callback can remove it by identity even if
            // list positions shift meanwhile.
            final FeedBackModel fmodel = feedBackList.get(selectedIndex);
            if( fmodel == null )
                return true;

            String feedbackId = fmodel.getFeedId();
            fmodel.isImmediately();
            File logDir = LogUtil.getLogZipFile();
            // A failed zip returns false, so the entry stays in the list for a later startUpload.
            if( logDir == null ){
                MxLog.error("zip logs failed.");
                return false ;
            }

            LogUtil.getMaxLogSize();
            MHBossService.getInstance().uploadFeedbackLog(feedbackId, null,
                    logDir.getAbsolutePath(), new MHOperationCallback.SimpleCallback() {
                        @Override
                        public void onSuccess() {
                            MxLog.info("LSD", "上传成功");
                            // Removes the model that was selected for this upload.
                            feedBackList.remove(fmodel);
                            uploadSucceeded = true;
                            // The next queued item goes once this one is stored.
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().startUpload();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int i) {
                            MxLog.info("upload feedback ziplog fail");
                            uploadSucceeded = false;
                        }
                    });
            if( uploadSucceeded ){
                return true ;
            }else {
                return false ;
            }

        }

        protected void onUploadFinished(Boolean b) {
            // Clearing both fields lets the next startUpload go ahead.
            uploading = false;
            selectedIndex=-1;
            // The upload is asynchronous, so b is mostly false here; the queue goes on from the
            // upload's success callback instead.
            super.onPostExecute(b);
        }
    }
}
