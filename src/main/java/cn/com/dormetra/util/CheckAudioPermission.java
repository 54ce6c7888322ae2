/*
 * Probes camera and microphone access. The microphone probe opens an AudioRecord with the public
 * static capture settings and checks that recording really started. The camera probe either opens
 * the camera or asks the runtime permission system, depending on brand and API level. It keeps the
 * last result in hasCameraPermission, so that a change from denied to granted makes the Linphone
 * core reload its video devices.
 */
package cn.com.dormetra.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.telvilix.mhsdk.util.MxLog;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

// 检测麦克风是否可用的方法
public class CheckAudioPermission {
    /**
     * These capture settings are public and mutable, so a caller that changes them changes every
     * later microphone probe.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int minBufferSize = 0;
    public static boolean hasCameraPermission = false;

    public static boolean hasAudioPermission(Context context) {
        minBufferSize = 0;
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
        // The IllegalStateException is only printed, so the recording state checked next decides
        // the result; the recorder is released on both outcomes.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        //根据开始录音判断是否有录音权限
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();

        return true;
    }

    public static boolean checkCameraPermission(Activity activity) {
        boolean hasPermission = false;
        // Below API 23, and on devices matched by isMeizuDevice, the grant flag is not consulted:
        // the camera is opened and its parameters written back, and any exception means no access.
        // The camera is released whenever it was opened.
        if (isMeizuDevice() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Camera camera = null;
            try {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                hasPermission = true;
            } catch (Exception e) {
                hasPermission = false;
            }
            if (camera != null) {
                camera.release();
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        }

        MxLog.debug("isHasCameraPermission", hasCameraPermission, hasPermission, LinphoneManager.getLc());
        // Only a change from not permitted to permitted calls reloadVideoDevices, and only if a
        // core exists; the flag is then overwritten with the current result either way, so losing
        // access and regaining it later reloads again.
        if (!hasCameraPermission && hasPermission) {
            hasCameraPermission = true;
            LinphoneCore linphoneCore = LinphoneManager.getLc();
            MxLog.debug("isHasCameraPermission reloadVideoDevices", linphoneCore);
            if (linphoneCore != null) {
                MxLog.debug("isHasCameraPermission reloadVideoDevices");
                linphoneCore.reloadVideoDevices();
            }
        }
        hasCameraPermission = hasPermission;

        return hasPermission;
    }

    private static boolean isMeizuDevice() {
        // Case-sensitive substring test on Build.BRAND.
        if(Build.BRAND.contains("Meizu")){
            return true;
        }
        return false;
    }
}
