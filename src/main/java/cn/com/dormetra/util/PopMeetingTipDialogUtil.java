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
 * The notice that a booked conference has reached its booked end: it can be extended, ended for
 * everyone, or left running.
 */
public class PopMeetingTipDialogUtil {
    /** How much one extension adds, in minutes. */
    private static final long APPEND_MINUTES = 30L;

    private PopMeetingTipDialogUtil() {
    }

    /**
     * The dialog for the conference, not yet shown; null when the conference is gone or over.
     */
    @Nullable
    public static Dialog createEndConfDialog(final ProgressHandler progressHandler, Context context, String conferenceId) {
        final IMHConferenceService service = MHCore.getInstance().getConferenceService();
        final IMHConference conference = service.getConference(conferenceId);
        // This is checked before building, so no dialog offers to extend or end a conference that
        // is gone or over.
        if (conference == null || conference.isEnded()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("会议时间已到")
                .setMessage("预约的会议时间已到，是否延长会议？")
                .setNeutralButton("取消", null)
                .setPositiveButton("延长" + APPEND_MINUTES + "分钟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress stays up until the callback arrives, and both outcomes
                        // clear it with a toast.
                        progressHandler.showProgressMessage("正在延长会议...");
                        service.modMeetingTime(conference, APPEND_MINUTES, new MHOperationCallback.JsonCallback() {
                            @Override
                            public void onSuccess(@Nullable JsonObject result) {
                                progressHandler.clearProgressWithMessage("会议已延长" + APPEND_MINUTES + "分钟");
                            }

                            @Override
                            public void onFailure(int errorCode, @Nullable JsonObject errorDescription) {
                                progressHandler.clearProgressWithMessage("延长会议失败");
                            }
                        });
                    }
                });
        // Only the chairman may end the conference for everyone.
        if (conference.imChairman()) {
            builder.setNegativeButton("结束会议", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No callback is passed, so a failed end is not reported here.
                    service.endConf(conference, null, "预约会议时间到", null);
                }
            });
        }
        AlertDialog dialog = builder.create();
        // A touch outside does not close it; only the buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
