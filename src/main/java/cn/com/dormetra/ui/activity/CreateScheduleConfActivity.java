/*
 * Opens the conference screen in schedule mode, setting its flags before the parent layout runs
 * and filling in defaults from the user's own contact.
 */
package cn.com.dormetra.ui.activity;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;

public class CreateScheduleConfActivity extends ConfManagerActivity {

    @Override
    public void initLayout() {
        isScheduleMode = true;
        hasSession = true;
        super.initLayout();

        action_bar_title.setText("预约会议");

        MHIContact myInfo = ContactUtil.getMyContact();
        if (myInfo != null) {
            // The chair, name and duration defaults are filled in only when the user's own contact
            // is known.
            this.confChair = myInfo;
            et_input_group_name.setText(String.format("%s的会议", myInfo.getName()));
            conf_chair_tv.setText(confChair.getName());

            conf_duration_tv.setText("1小时");
        }
    }
}
