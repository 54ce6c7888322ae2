/*
 * A callback for starting an inspection: on success it locks the layout, inflates and refreshes
 * the inspect panel, refreshes the main screen and schedules the inspection cycle; on failure it
 * clears progress and shows a toast.
 */
package cn.com.dormetra.conference.fragment;

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MHOperationCallback;

class InspectStartCallback extends MHOperationCallback.SimpleCallback {

    /**
     * Both fields must be set before the operation completes.
     */
    ConferenceCommonMainFragment<?> fragment;
    int seconds;

    @Override
    protected void onFailure(int resultCode) {
        fragment.container.getProgressHandler().clearProgress();
        WidgetUtil.showToast("当前会议状态异常，请稍后再试");
    }

    @Override
    protected void onSuccess() {
        fragment.container.getProgressHandler().clearProgress();
        fragment.conferenceInfoModel.setLayoutLocked(true);
        fragment.inflateInspectStub();
        fragment.refreshInspectPanel();
        fragment.refreshMainScreenNow();
        // Only a positive interval shows the paused inspect view; the cycle is scheduled with any
        // value, including zero.
        if (seconds > 0) {
            fragment.inspectViews.showPausedInspect();
        }
        fragment.scheduleInspectCycle(seconds);
    }
}
