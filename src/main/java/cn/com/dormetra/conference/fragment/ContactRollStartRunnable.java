/*
 * A runnable that starts a contact roll on the conference model and, on success, switches the
 * fragment to its surround layout for the group, inflates and refreshes the poll panel and
 * refreshes the screen. Progress is cleared on both outcomes and a toast reports failure.
 */
package cn.com.dormetra.conference.fragment;

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.util.MHOperationCallback;

class ContactRollStartRunnable implements Runnable {

    /**
     * Must be set before run; the fragment and its container are read directly.
     */
    ConferenceCommonMainFragment<?> fragment;

    @Override
    public void run() {
        fragment.conferenceModel.startContactRoll(new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int resultCode) {
                // Clears every progress indicator, not just one tag.
                fragment.container.getProgressHandler().clearProgress();
                WidgetUtil.showToast("当前会议状态异常，请稍后再试");
            }

            @Override
            protected void onSuccess() {
                fragment.container.getProgressHandler().clearProgress();
                // The same layout is first applied locally without refresh and later synced to the
                // conference, so both sides end on one layout.
                IMHConference.LayoutType layoutType = fragment.getSurroundLayoutForGroup();
                fragment.switchLayoutNoRefresh(layoutType, false, true);
                fragment.inflatePollOneByOne();
                fragment.refreshConfPanel();

                // Under remote control the main screen is refreshed right away; otherwise only the
                // member views are redrawn.
                if (fragment.controlModel.isRemoteControlling()) {
                    fragment.refreshMainScreenNow();
                } else {
                    fragment.refreshMemberViews();
                }

                fragment.conferenceModel.syncScreenLayout(layoutType, true);
            }
        });
    }
}
