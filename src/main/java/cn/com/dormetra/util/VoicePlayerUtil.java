package cn.com.dormetra.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.ToneGenerator;

import com.telvilix.mhsdk.util.MxLog;

/**
 * The short sounds of the recorder and PTT: shutter, start and stop of a recording (the system's
 * camera sounds) and a beep when a PTT message is sent. The first getInstance loads the sounds,
 * so a screen calls it early to have them ready.
 */
public class VoicePlayerUtil {

    public enum VoiceType {
        TAKE_PICTURE_VOICE_TYPE,
        START_RECORD_VOICE_TYPE,
        STOP_RECORD_VOICE_TYPE,
        PTT_MESSAGE_SEND_TYPE
    }

    private static VoicePlayerUtil instance;

    private final MediaActionSound actionSound = new MediaActionSound();

    private VoicePlayerUtil(Context context) {
        // Loaded ahead of use, so the first play doesn't wait on loading.
        actionSound.load(MediaActionSound.SHUTTER_CLICK);
        actionSound.load(MediaActionSound.START_VIDEO_RECORDING);
        actionSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
    }

    public static synchronized VoicePlayerUtil getInstance(Context context) {
        if (instance == null) {
            // The application context, so the singleton holds no activity.
            instance = new VoicePlayerUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void play(VoiceType type) {
        MxLog.debug(type);
        // A type with no case here plays nothing.
        switch (type) {
            case TAKE_PICTURE_VOICE_TYPE:
                actionSound.play(MediaActionSound.SHUTTER_CLICK);
                break;
            case START_RECORD_VOICE_TYPE:
                actionSound.play(MediaActionSound.START_VIDEO_RECORDING);
                break;
            case STOP_RECORD_VOICE_TYPE:
                actionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
                break;
            case PTT_MESSAGE_SEND_TYPE:
                beep();
                break;
        }
    }

    private void beep() {
        try {
            // A new generator for each beep, released after it. Its constructor can throw a
            // RuntimeException when no audio is available, and that is only logged.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_ACK, 200);
            // The generator holds a native player: free it once the tone is over.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 300);
        } catch (RuntimeException e) {
            MxLog.warn("beep", e.getMessage());
        }
    }
}
