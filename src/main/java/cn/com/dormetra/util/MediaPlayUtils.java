package cn.com.dormetra.util;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

/**
 * Players for the app's prompts.
 */
public class MediaPlayUtils {

    /**
     * A prepared player for the prompt played before an SOS call (the system's notification
     * sound, loud on the alarm stream); null when it cannot be played. The caller starts and
     * releases it.
     */
    @Nullable
    public static MediaPlayer createSosPromptPlayer() {
        MediaPlayer player = new MediaPlayer();
        try {
            // AudioAttributes exist only from API 21, so older devices play on the player's
            // default stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
            }
            // This is the notification sound currently set on the device, not a sound shipped with
            // the app.
            player.setDataSource(SundryUtil.getContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
            player.prepare();
            return player;
        } catch (Exception e) {
            MxLog.error(null, e, "sos prompt");
            // The player is released on any failure. The caller owns only a player that is
            // returned.
            player.release();
            return null;
        }
    }
}
