// Stand-in for the media engine's camera list (liblinphone 3 mediastreamer), which no registry
// serves. It hands on to android.hardware.Camera.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {

    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;

        AndroidCamera(int id, boolean frontFacing) {
            this.id = id;
            this.frontFacing = frontFacing;
        }
    }

    @SuppressWarnings("deprecation")
    public static AndroidCamera[] retrieveCameras() {
        int n = Camera.getNumberOfCameras();
        AndroidCamera[] cameras = new AndroidCamera[n];
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < n; id++) {
            Camera.getCameraInfo(id, info);
            cameras[id] = new AndroidCamera(id, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        return cameras;
    }
}
