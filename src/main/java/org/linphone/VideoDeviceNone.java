/*
 * Eagerly created singleton device with camera id -1 and type NULL. Its apply sets the core's
 * video device to the fixed index 2 rather than its own id, and does not update the call.
 */
package org.linphone;

import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.util.MxLog;

import org.linphone.core.LinphoneCore;

public class VideoDeviceNone extends IMHVideoDevice.BaseVideoDevice {
    private static final VideoDeviceNone INSTANCE = new VideoDeviceNone();

    private VideoDeviceNone() {
        super(-1, "空", VideoDeviceType.NULL);
    }

    public static VideoDeviceNone getInstance() {
        return INSTANCE;
    }

    @Override
    public void apply() {
        MxLog.debug("cameraId ", cameraId);
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc == null) return;

        lc.setVideoDevice(2);
    }
}
