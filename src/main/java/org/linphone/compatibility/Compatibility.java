package org.linphone.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class Compatibility {
    private static final String MESSAGE_CHANNEL = "message";

    /**
     * A new-message notification with sound and vibration on (DEFAULT_ALL).
     *
     * @param msgCount       unread messages, shown as the number
     * @param contactIcon    the sender's avatar, or null
     * @param intent         what a tap opens (the session)
     * @param includeSession whether a tap opens the session
     */
    public static Notification createMessageNotification(Context context, int msgCount, String title,
                                                         String text, Bitmap contactIcon,
                                                         PendingIntent intent, boolean includeSession) {
        // Channels exist only from API 26; on older systems the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only once, so an existing channel keeps its name and importance even if they
            // are changed here later.
            if (nm != null && nm.getNotificationChannel(MESSAGE_CHANNEL) == null) {
                nm.createNotificationChannel(new NotificationChannel(MESSAGE_CHANNEL, "消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // An app without an icon reports 0, which cannot be a small icon, so the system chat icon
        // is used instead.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MESSAGE_CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(msgCount)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis());
        if (contactIcon != null) {
            builder.setLargeIcon(contactIcon);
        }
        // Without includeSession the intent is not attached, and a tap only dismisses the
        // notification, since it auto-cancels.
        if (includeSession) {
            builder.setContentIntent(intent);
        }
        return builder.build();
    }
}
