/*
 * Asks the activity's session model to add a record for one contact, keyed by the activity's
 * office and dn identifiers, and on success places a call to that contact on the main thread. The
 * three package-private fields must all be set before run is called, because run dereferences each
 * of them. The success path hides the calling-text layout and stores the returned conference back
 * on the activity. The failure path shows a toast naming the group and unchecks the hang-up
 * toggle.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;

import cn.com.dormetra.ui.model.SessionActivityModel;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhalarm.R;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

class AddRecordCallRunnable implements Runnable {
    MHIContact contact;
    ProgressHandler handler;
    SessionActivity activity;

    @Override
    public void run() {
        // The contact id is sent in its decimal string form. Success work is reposted with
        // ThreadUtil.postMain, so the view change and the call start happen there. The failure
        // branch touches views directly on whichever thread invokes the callback.
        activity.sessionModel.addRecord(String.valueOf(contact.getId()), activity.officeUuid, activity.dnUuid,
                new SessionActivityModel.AddRecordResult() {
                    @Override
                    public void onSuccess(final String companyName, final String prompt) {
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {

                                if (activity.rlCallingText != null) {
                                    activity.rlCallingText.setVisibility(View.GONE);
                                }
                                // The company name and prompt returned by the model become the
                                // call's text. The result replaces activity.conference, which the
                                // activity's hang-up toggle passes to exitConference.
                                activity.conference = CallUtil.callContactWithText(activity,
                                        contact, true, companyName, prompt, handler);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        String groupName = StringResourceUtil.getInstance().getGroupString(
                                R.string.mx_group_name, activity.currentSession != null ? activity.currentSession.getGroup() : null);
                        WidgetUtil.showToast("创建咨询记录失败，无法发起" + groupName);
                        if (activity.btnHangupConf != null) {
                            // If the toggle's listener is attached and the state actually changes,
                            // this runs SessionActivity's unchecked branch, which swaps the
                            // drawable and exits the current conference.
                            activity.btnHangupConf.setChecked(false);
                        }
                    }
                });
    }
}
