/*
 * Null-object video device for an invalid selection: a singleton whose type is INLEGAL, whose
 * isLegal is false, whose camera id is Integer.MAX_VALUE and whose apply only writes a log line.
 */
package org.linphone;

import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.util.MxLog;

public class VideoDeviceIllegal implements IMHVideoDevice {
    public static VideoDeviceIllegal getInstance() {
        return SingletonInstance.INSTANCE;
    }

    private VideoDeviceIllegal() {}

    @Override
    public VideoDeviceType getType() {
        return VideoDeviceType.INLEGAL;
    }

    @Override
    public void apply() {
        MxLog.info(" this is a  invalid oprator");
    }

    @Override
    public int getCameraId() {
        return Integer.MAX_VALUE;
    }

    public String getVideoName() {
        return "无效视频源";
    }

    public boolean isFull() {
        return false;
    }

    @Override
    public boolean isLegal() {
        return false;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * built then and not when VideoDeviceIllegal loads.
     */
    private static class SingletonInstance {
        private static final VideoDeviceIllegal INSTANCE = new VideoDeviceIllegal();
    }
}
