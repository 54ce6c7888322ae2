package com.telvilix.mhsdk.voiceai;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

import java.io.ByteArrayOutputStream;

import org.linphone.core.LinphoneCall;

/**
 * Collects this client's voice of a conference call for speech transcription. While buffering is
 * on (the member is not muted), the audio the engine hands in is kept; the transcription reports
 * to the callback. No speech engine is part of the build, so no sentences come out: buffering
 * starts and stops, and the audio is kept up to a limit.
 */
public class VoiceAi {

    /**
     * At most one minute of 16 kHz 16-bit mono audio is kept; older audio is dropped.
     */
    private static final int MAX_BUFFERED_BYTES = 16000 * 2 * 60;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is made then,
     * once.
     */
    private static class SingletonInstance {
        private static final VoiceAi instance = new VoiceAi();
    }

    public static VoiceAi getInstance() {
        return SingletonInstance.instance;
    }

    @Nullable
    private MHIVoiceAiCallback callback;
    @Nullable
    private LinphoneCall bufferingCall;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private VoiceAi() {
    }

    public synchronized void setCallback(@Nullable MHIVoiceAiCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts keeping the audio of the call; a null call starts nothing.
     */
    public synchronized void startBuffer(@Nullable LinphoneCall call) {
        // A repeat start for the call already buffering keeps its audio. A different call replaces
        // it and drops the old audio without reporting a stop.
        if (call == null || call == bufferingCall) {
            return;
        }
        MxLog.debug(call);
        bufferingCall = call;
        buffer.reset();
        if (callback != null) {
            callback.onTranscriptionStarted("", 0);
        }
    }

    /**
     * Stops keeping audio and drops what was kept; a call other than the buffering one changes
     * nothing, while null stops whatever is buffering.
     */
    public synchronized void stopBuffer(@Nullable LinphoneCall call) {
        // With nothing buffering, stop does nothing and no stop is reported.
        if (bufferingCall == null || (call != null && call != bufferingCall)) {
            return;
        }
        MxLog.debug(call);
        bufferingCall = null;
        buffer.reset();
        if (callback != null) {
            callback.onTranscriptionStopped("", 0);
        }
    }

    /**
     * Audio from the engine; kept only while buffering.
     */
    public synchronized void feedAudio(@Nullable byte[] audio) {
        // Audio is ignored while no call is buffering, and so are null and empty chunks.
        if (bufferingCall == null || audio == null || audio.length == 0) {
            return;
        }
        // MAX_BUFFERED_BYTES is 1,920,000. With 1,900,000 kept and 50,000 arriving, total is
        // 1,950,000.
        int total = buffer.size() + audio.length;
        if (total <= MAX_BUFFERED_BYTES) {
            buffer.write(audio, 0, audio.length);
            return;
        }
        // the oldest audio goes first, then the oldest part of this chunk if it alone is too long
        byte[] kept = buffer.toByteArray();
        // With 1,900,000 kept and 50,000 arriving, 30,000 kept bytes are dropped and none of the
        // chunk. With 1,000 kept and 2,000,000 arriving, all 1,000 kept bytes go, plus the chunk's
        // first 80,000.
        int dropKept = Math.min(kept.length, total - MAX_BUFFERED_BYTES);
        int dropAudio = total - MAX_BUFFERED_BYTES - dropKept;
        // After this, the buffer always holds exactly MAX_BUFFERED_BYTES.
        buffer.reset();
        buffer.write(kept, dropKept, kept.length - dropKept);
        buffer.write(audio, dropAudio, audio.length - dropAudio);
    }
}
