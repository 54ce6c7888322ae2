package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.telvilix.mhapp.conference.controller.layouts.NetworkInfoDialog;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;

/**
 * The conference's network state, opened from the control panel (MxControlTranslucentActivity):
 * the loss rates of the local streams and of the members' streams, as NetworkInfoDialog shows
 * them, for the members on the main picture (screen_type 2) or for all members. The screen closes
 * with the dialog, or at once when the conference is gone.
 */
public class NetworkInfoActivity extends BaseActivity {
    /** screen_type of the main picture; the grid is 3. */
    private static final int SCREEN_TYPE_MAIN = 2;

    private NetworkInfoDialog networkInfoDialog;

    @Override
    public int getResID() {
        return 0;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Intent intent = getIntent();
        String conferenceId = intent.getStringExtra("conferenceId");
        IMHConference conference = conferenceId == null ? null
                : MHCore.getInstance().getConferenceService().getConference(conferenceId);
        // Without a conference id or a live conference, the screen finishes before any dialog is
        // built. networkInfoDialog then stays null, which onDestroy checks.
        if (conference == null || conference.isEnded()) {
            finish();
            return;
        }
        // A missing extra falls back to 3, so only screen_type 2 limits the list to the main
        // picture; any other value shows all members.
        boolean isShowSpeakers = intent.getIntExtra("screen_type", 3) == SCREEN_TYPE_MAIN;
        networkInfoDialog = new NetworkInfoDialog(this, conference, isShowSpeakers);
        // The activity has nothing to show but the dialog, so closing the dialog closes the
        // activity.
        networkInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        networkInfoDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared first so that this dismiss doesn't call finish() again on an
        // activity already being destroyed.
        if (networkInfoDialog != null && networkInfoDialog.isShowing()) {
            networkInfoDialog.setOnDismissListener(null);
            networkInfoDialog.dismiss();
        }
        super.onDestroy();
    }
}
