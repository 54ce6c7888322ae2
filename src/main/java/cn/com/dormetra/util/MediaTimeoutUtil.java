/*
 * Shows a toast naming the group when a watched conference disconnects, choosing the message from
 * the local participant's hang-up cause or from the conference's state. watchConference and
 * unwatchConference add and remove one shared static watcher, so every watched conference reports
 * through the same handler and removal matches the instance that was added.
 */
package cn.com.dormetra.util;

import android.support.annotation.NonNull;

import com.telvilix.mhalarm.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.util.StringResourceUtil;

/**
 * 监听群挂断时的提示
 */

public class MediaTimeoutUtil {

    private static MHWatch4Conf.ConfWatcher conferenceWatcher =new MHWatch4Conf.SimpleConfWatcher(){
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf
                .CONFERENCE_DISCONNECTED inf) {
            IMHMyself me = conference.getMyself();
            // Without a local participant there is no cause to read, so nothing is shown.
            if (me == null)return;
            String cause = me.getCause();
            // The checks run in order and the first match wins: a kick cause prefix, then normal
            // clearing, then the media-timeout hang-up info, then an ended conference; if none
            // matches, no toast appears.
            if (cause.startsWith("KICK_FROM_CONFER@")) {
                WidgetUtil.showToast("您已被请出" + StringResourceUtil.getInstance().getGroupString(R.string
                        .mx_group_name, conference.getGroup()));
            } else if (cause.equals("NORMAL_CLEARING"))   {
                WidgetUtil.showToast("您已退出" + StringResourceUtil.getInstance().getGroupString(R.string
                        .mx_group_name, conference.getGroup()));
            } else if ("媒体超时".equals(conference.getHangupInfo())) {
                WidgetUtil.showToast("网络异常，已退出" + StringResourceUtil.getInstance().getGroupString(R
                        .string.mx_group_name, conference.getGroup()));
            } else if (conference.isEnded()) {
                WidgetUtil.showToast(StringResourceUtil.getInstance().getString2(R.string.mx_group_name)+"结束，已"
                        + "退出" + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,
                        conference.getGroup()));
            }
        }
    };

    public static void watchConference(IMHConference conference) {
        if (conference != null)conference.addConfWatcher(conferenceWatcher);
    }

    public static void unwatchConference(IMHConference conference) {
        if (conference != null)conference.removeWatcher(conferenceWatcher);
    }

}
