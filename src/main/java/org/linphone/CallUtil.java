/*
 * Static helpers that keep Android stream volumes, the Linphone core's play level and playback
 * gain, and options saved in MHLinphonePreference in step. adjustVolume clamps a signed step into
 * the system stream's range, stores it as CONF_VOLUME, then applies it through
 * setAudioLevelByVolume, which maps volume linearly to a play level. initAudioVolumeAndLevel
 * reapplies the saved volume, or a computed default, to the core. Core calls sit behind a null
 * check on LinphoneManager.getLc(), so preferences are still saved before the core exists.
 */
package org.linphone;

import android.content.Context;
import android.media.AudioManager;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.core.LinphoneCore;

/**
 *@brief linphone呼叫相关工具
 */
public class CallUtil {

    public static boolean isAutoAnswer() {
        return MHLinphonePreference.getInstance().AUTO_ANSWER.get();
    }

    //自动接听选项
    public static void setAutoAnswer(boolean auto) {
        LinphoneCore lc = LinphoneManager.getLc();
        if(lc != null) {
            // Ring precedence: a silent ring level wins, then auto false picks the normal ring,
            // otherwise the auto-answer sound; the new auto value is used, not the stored one.
            if(MHLinphonePreference.getInstance().RING_LEVEL.get().intValue() == LinphoneManager.SOUND_SILENCE)//铃声静音，无视铃声选项
                LinphoneManager.getLc().setRing(LinphoneManager.m_sRingSilenceFile);
            else if (auto == false)//未选自动接听选项，为默认铃声
                lc.setRing(LinphoneManager.m_sRingSoundFile);
            else//选自动接听项，为接听音频
                lc.setRing(LinphoneManager.m_sAutoAnswerSoundFile);
        }
        // Committed even when the core is null, so the option persists and only the ring change is
        // skipped.
        MHLinphonePreference.getInstance().AUTO_ANSWER.setAndCommit(auto);
    }

    public static void setAudioSilence() {
        AudioManager audio = (AudioManager) MHAppRuntimeInfo.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Sets the same quiet state that adjustVolume uses when volume stays at zero: play level 0
        // with gain -20 on the core.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
        LinphoneCore lc = LinphoneManager.getLc();
        if(lc != null)
        {
            lc.setPlayLevel(0);
            lc.setPlaybackGain(-20);
        }
    }

    /**
     *@brief 调节音量API
     */
    public static void adjustVolume(int i) {
        AudioManager audio = (AudioManager) MHAppRuntimeInfo.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audio == null)
            return;

        int oldVolume = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int maxVolume = audio
                .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        MxLog.info("oldVolume" + oldVolume);

        // Example: old 3, step -5 and max 15 give -2, clamped to 0; old 14 with step 3 gives 17,
        // clamped to 15.
        int nextVolume = oldVolume + i;
        if (nextVolume > maxVolume) {
            nextVolume = maxVolume;
        }
        if (nextVolume < 0) {
            nextVolume = 0;
        }

        MxLog.info("nextVolume" +nextVolume);

        // Stored with set rather than setAndCommit; getConfVolume reads this value back.
        MHLinphonePreference.getInstance().CONF_VOLUME.set(nextVolume);
        // Staying at zero avoids the linear mapping, which would give play level 40 instead of
        // silence.
        if (oldVolume == 0 && nextVolume == 0) {
            LinphoneCore lc = LinphoneManager.getLc();
            if(lc != null)
            {
                lc.setPlayLevel(0);
                lc.setPlaybackGain(-20);
            }
        } else {
            audio.setStreamVolume(AudioManager.STREAM_SYSTEM, nextVolume, 0);
            setAudioLevelByVolume(nextVolume);
        }

        MxLog.info("当前音量 " + audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
    /**
     *@brief 静音选项
     */
    public static void setAutoMute(boolean auto) {
        MHLinphonePreference.getInstance().AUTO_MUTE.set(auto);
    }

    public static boolean isAutoMute() {
        return MHLinphonePreference.getInstance().AUTO_MUTE.get();
    }

    public static boolean isAutoSilence() {
        return MHLinphonePreference.getInstance().AUTO_SILENCE.get();
    }

    //自动静音选项
    public static void setAutoSilence(boolean auto) {
        MHLinphonePreference.getInstance().AUTO_SILENCE.set(auto);
    }

    /**
     * the formula we used to change levels of sound:
     * a linear mapping from volume to play level, with a fixed playback gain
     * @param volume
     */
    private static void setAudioLevelByVolume(int volume) {
        final int minLevel = 40;
        final double coff = 3.5;
        // Example: volume 10 gives 3.5*10+40 = 75, volume 0 gives 40; gain is then fixed at 4.
        int playLevel = (int) (coff * volume + minLevel);
        LinphoneCore lc = LinphoneManager.getLc();
        if(lc != null)
        {
            lc.setPlayLevel(playLevel);
            lc.setPlaybackGain(4);
        } else {
            MxLog.warn("Linphone not init");
        }
        MxLog.debug(volume, playLevel);
    }

    public static void initAudioVolumeAndLevel(){
        int savedVolume = getConfVolume();
        setAudioLevelByVolume(savedVolume);
    }

    private static int getConfVolume() {
        AudioManager audio = (AudioManager) MHAppRuntimeInfo.getApplication().getSystemService(Context.AUDIO_SERVICE);

        // -1 means no volume has been saved yet.
        int savedVolume = MHLinphonePreference.getInstance().CONF_VOLUME.get(-1).intValue();

        MxLog.debug( "savedVolume" , savedVolume);
        if (savedVolume == -1) {
            int maxVolume = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_SYSTEM);
            // M1 gives 82*0.25-10 = 10.5, truncated to 10; other devices give 88*0.25-10 = 12; the
            // result is then clamped to 0..max of the system stream.
            int hardDevice = MHAppRuntimeInfo.isM1()? 82: 88;
            int defaultVol = (int)(hardDevice*0.25 -10);
            if(defaultVol < 0 )
                 defaultVol = 0;

            if (defaultVol > maxVolume){
                defaultVol = maxVolume;
            }

            // The default is returned but not written to CONF_VOLUME, so it is recomputed on each
            // call until adjustVolume saves a value.
            savedVolume = defaultVol;
            MxLog.debug( "savedVolume" , savedVolume);
        }

        return  savedVolume;
    }
}
