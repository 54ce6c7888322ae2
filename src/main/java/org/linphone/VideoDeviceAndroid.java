/*
 * Wraps one Android camera, looked up by id in the media stream camera list, as a selectable video
 * device. Its name is fixed at construction from the camera's facing. apply switches the Linphone
 * core to this camera id and then calls CallManager.updateCall on the current call.
 */
package org.linphone;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration.AndroidCamera;

public class VideoDeviceAndroid extends IMHVideoDevice.BaseVideoDevice {

    public boolean isFrontCamera() {
        return getAndroidCamera(cameraId).frontFacing;
    }

    private VideoDeviceAndroid(int cameraId, String name) {
        super(cameraId, name, VideoDeviceType.CAMERA);
    }

    public VideoDeviceAndroid(int cameraId) {
        this(cameraId, retrieveCameraName(cameraId));
    }

    @Override
    public void apply() {
        MxLog.debug("cameraId ", cameraId);
        LinphoneCore lc = LinphoneManager.getLc();
        // With no core there is nothing to switch, so apply returns without touching the call.
        if (lc == null) return;

        lc.setVideoDevice(cameraId);
        CallManager.getInstance().updateCall();
    }

    @Nullable
    private static AndroidCamera getAndroidCamera(int cameraId) {
        // Scans the list in order and returns the first camera whose id matches, or null when none
        // does.
        for (AndroidCamera androidCamera : AndroidCameraConfiguration.retrieveCameras()) {
            if (androidCamera.id == cameraId) {
                return androidCamera;
            }
        }

        return null;
    }

    private static String retrieveCameraName(int cameraId) {
        AndroidCamera androidCamera = getAndroidCamera(cameraId);
        // A missing camera gets the no-camera label; otherwise the label depends only on
        // frontFacing.
        if (androidCamera == null) {
            return "无摄像头";
        } else {
            return androidCamera.frontFacing ? "前摄像头" : "后摄像头";
        }
    }
}
