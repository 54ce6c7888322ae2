package cn.com.dormetra.util;

import android.media.MediaRecorder;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Records voice messages from the microphone as AMR (narrow band) files.
 */
public class AudioUtil {

    /**
     * Starts recording into the file; null when the microphone cannot be had.
     */
    @Nullable
    public static MediaRecorder startRecording(String filePath) {
        MediaRecorder recorder = new MediaRecorder();
        try {
            // The recorder must be set up in this order: source, format, encoder, file, prepare,
            // start. Any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            return recorder;
        } catch (Exception e) {
            MxLog.error(null, e, "record %s", filePath);
            // Releasing frees the microphone, so a later attempt can have it.
            recorder.release();
            return null;
        }
    }

    /**
     * Stops and frees the recorder. A recording stopped at once after its start has no data and
     * its file is left as it is.
     */
    public static void stopRecording(@Nullable MediaRecorder recorder) {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws when no valid data was recorded. That is only logged, so release still
            // runs.
            recorder.stop();
        } catch (RuntimeException e) {
            MxLog.warn("stop recording", e.getMessage());
        } finally {
            recorder.release();
        }
    }
}
