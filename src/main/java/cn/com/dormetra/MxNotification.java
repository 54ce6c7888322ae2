package cn.com.dormetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.com.dormetra.ui.activity.SessionActivity;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.compatibility.Compatibility;

public class MxNotification {
    /**
     * Reset on cancelAll.
     */
    private static List<MHIContact> pendingContacts = new ArrayList<>();

    public static void cancelAllNotifications() {
        NotificationManager nm = (NotificationManager) PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        pendingContacts = new ArrayList<>();
    }


    /**
     * @param session 新消息所属 Session
     * @param from    新消息的发送者。对于 sessionType 为 chat 的消息，可以为 null
     * @param message 用来显示在 UI 上的消息正文
     * @param sound   是否声音
     * @param vibrate 是否震动
     */
    public static void showMessageNotification(MHISession session, MHIContact from, String message, boolean shouldDisplayContactName, boolean sound, boolean vibrate) {
        MxLog.warn2("[%s-%s] %s, sound=%b, vibration=%b", session, from, message, sound, vibrate);

        // 当前 Session 在最前, 不显示通知
        if (SessionActivity.isCurrentSession(session) && !MHAppRuntimeInfo.isDsjDevice()) {
            return;
        }

        /// 当前群组消息（@ 除外）免打扰, 不显示通知
        if (session.isGroupSession()) {
            if (session.getGroup().isShowNameInSession()) {
                return;
            }
        }

        Intent openSessionIntent = new Intent(PhoneCallApplication.getInstance(), SessionActivity.class);
        openSessionIntent.putExtra("id", session.getId());
        openSessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A per-session request code gives each session its own PendingIntent, so FLAG_UPDATE_CURRENT
        // only refreshes the extras of that session's notification.
        PendingIntent pendingOpenSessionIntent = PendingIntent.getActivity(PhoneCallApplication.getInstance(), getNotificationId(session), openSessionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String displayTitle = session.getDisplayTitle();
        String contentText = message;
        if (shouldDisplayContactName && session.isGroupSession()) {
            // from may be null here; the group supplies the display name for that.
            contentText = session.getGroup().getMemberAlias(from) + "：" + message;
        }
        // The count prefix is added only for more than one unread, e.g. 3 unread gives "[3条]text".
        if (session.getUnread() > 1) {
            contentText = String.format(Locale.getDefault(), "[%1$d条]%2$s", session.getUnread(), contentText);
        }
        boolean includeSession = !MHAppRuntimeInfo.isDsjDevice();

        final Notification notification = Compatibility.createMessageNotification(
                PhoneCallApplication.getInstance(),
                session.getUnread(),
                displayTitle,
                contentText,
                loadContactAvatar(from),
                pendingOpenSessionIntent,
                includeSession);

        if (!sound) {
            // Both the defaults bit and the explicit field are cleared, since either one can still
            // trigger sound or vibration.
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.sound = null;
        }
        if (!vibrate) {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            notification.vibrate = null;
        }

        final NotificationManager nm = (NotificationManager) PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The class-name tag keeps these ids apart from other notifications that use the same
        // numbers.
        nm.notify(MxNotification.class.getName(), getNotificationId(session), notification);
    }

    public static void cancelNotification(MHISession session) {
        NotificationManager notificationManager = (NotificationManager) PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MxNotification.class.getName(), getNotificationId(session));
    }

    public static void clearAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) PhoneCallApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        cancelAllNotifications();
    }

    private static int getNotificationId(MHISession session) {
        // The id is an int offset from a fixed hash; the sum can overflow, and different sessions
        // could collide.
        return ("session".hashCode()) + session.getId();
    }

    private static Bitmap loadContactAvatar(MHIContact contact) {
        if (contact == null) return null;

        Resources res = PhoneCallApplication.getInstance().getResources();
        // Scales the avatar to 88% of the system large-icon size, for example 64 px gives 56 px.
        int width = (int) (res.getDimension(android.R.dimen.notification_large_icon_width) * 0.88);
        int height = (int) (res.getDimension(android.R.dimen.notification_large_icon_height) * 0.88);

        Bitmap bitmap = ContactPhotoHelper.of(contact).getBitmap(true);
        MxLog.info("MXNotification", "-----bitmap=" + bitmap);
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
