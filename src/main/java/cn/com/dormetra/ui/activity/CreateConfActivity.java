/*
 * Starts a conference at once, on top of ConfManagerActivity. It sets the mode flags, titles the
 * screen and fills in a default name from the user's own contact. On back, it deletes the session
 * found for this.group and that session's group.
 */
package cn.com.dormetra.ui.activity;

import android.view.KeyEvent;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

public class CreateConfActivity extends ConfManagerActivity {

    @Override
    public void initLayout() {
        super.initLayout();
        // These flags are set after super.initLayout runs, so that method still sees their earlier
        // values.
        isScheduleMode = false;
        hasSession = true;

        action_bar_title.setText("发起会议");

        MHIContact myContact = ContactUtil.getMyContact();
        if (myContact != null) {
            et_input_group_name.setText(String.format("%s的会议", myContact.getName()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MxLog.verbose(keyCode);
        // Teardown runs only while hasSession is true. Back then still falls through to the
        // superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasSession) {
            MHISession session = MHCore.getInstance().getSessionService().findSession(this.group);
            if (session != null) {
                MHIGroup group = session.getGroup();
                if (group != null) {
                    // 删除群
                    MHCore.getInstance().getGroupService().deleteGroup(group, (MHOperationCallback.SimpleCallback) null);
                }
                // 删除会话
                MHCore.getInstance().getSessionService().deleteSession(session);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
