package cn.com.dormetra.ui.activity;

import cn.com.dormetra.conference.activity.InstructBaseActivity;
import cn.com.dormetra.model.MHConferenceModel;

import com.telvilix.mhapp.conference.model.MHPhoneConferenceModel;

/**
 * Instruct screen of a non-interactive lesson, for the phone conference model.
 */
public class EduInstructActivity extends InstructBaseActivity {

    @Override
    public MHConferenceModel getMHConferenceModel(String confId) {
        return new MHPhoneConferenceModel(confId);
    }
}
