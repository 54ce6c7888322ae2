package cn.com.dormetra.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * The warning the server gives before it ends a conference nobody is active in: continuing tells
 * the server to keep the conference going; otherwise it ends when the time runs out.
 */
public class PopTimeoutDialogUtil {

    private PopTimeoutDialogUtil() {
    }

    /**
     * Shows the warning for the conference and returns it, so the caller can close it when the
     * warning is withdrawn.
     */
    public static Dialog createTimeoutDialog(Context context, final String conferenceId) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("会议即将超时")
                .setMessage("会议长时间无人操作，即将结束，是否继续会议？")
                .setNegativeButton("结束", null)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The conference is looked up at click time because it may have ended
                        // while the warning was up, in which case nothing is sent.
                        IMHConferenceService service = MHCore.getInstance().getConferenceService();
                        IMHConference conference = service.getConference(conferenceId);
                        if (conference == null || conference.isEnded()) {
                            return;
                        }
                        // Only a failure is shown; a success gives no message.
                        service.timeoutContinue(conference, new MHOperationCallback.JsonCallback() {
                            @Override
                            public void onFailure(int errorCode, @Nullable JsonObject errorDescription) {
                                WidgetUtil.showToast("继续会议失败");
                            }
                        });
                    }
                })
                .create();
        // A touch outside does not close it, so the user has to pick one of the buttons or press
        // back.
        dialog.setCanceledOnTouchOutside(false);
        // It is shown here, unlike the end-of-booking dialog, which its caller shows.
        dialog.show();
        return dialog;
    }
}
