/*
 * Presents the phone to the SDK as a device whose cameras come from the Android camera
 * configuration. refreshState rebuilds the camera list and keeps retrying while none are found.
 * Most status and identity methods return fixed values.
 */
package cn.com.dormetra.impl;

import android.support.annotation.NonNull;

import cn.com.dormetra.videosource.VideoSourceManager;

import com.google.common.collect.Lists;
import com.telvilix.mhsdk.config.IMHDevice;
import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.LinkedList;
import java.util.List;

import org.linphone.VideoDeviceAndroid;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

public class MHDeviceApp implements IMHDevice{
    /**
     * Filled only through addVideoDevice and emptied by refreshState. Until refreshState finds a
     * camera, it is empty.
     */
    private List<IMHVideoDevice> videoDevices = new LinkedList<>();

    @Override
    public Model getModel() {
        return Model.PHONE;
    }

    @Override
    public  final IMHVideoDevice getCurrentVideoDevice() {
        // The mode and deputy index are passed along, but getVideoDevice does not use them.
        return  getVideoDevice(MHAppRuntimeInfo.getCurrentDevice().getMode(), MHAppRuntimeInfo.getDeputyIndex());
    }

    @Override
    public IMHVideoDevice getVideoDevice(int mode, int index){
        // Returns the first camera when at least one camera is known; with none it
        // returns null.
        if(videoDevices != null && videoDevices.size() > 0){
            return videoDevices.get(0);
        }

        return null;
    }

    protected final void addVideoDevice(IMHVideoDevice videoDevice){
        MxLog.debug(videoDevice);
        videoDevices.add(videoDevice);
    }

    @NonNull
    @Override
    public LinkedList<IMHVideoDevice> getVideoDevices() {
        // Returns a new Guava-built list, so callers can't add to or remove from the internal one.
        return Lists.newLinkedList(videoDevices);
    }

    @Override
    public final void refreshState(){
        // Each old camera is unregistered from VideoSourceManager by its id before the list is
        // cleared, so no source remains for a device that has been dropped.
        for (IMHVideoDevice videoDevice : videoDevices) {
            VideoSourceManager.getInstance().removeDevice(videoDevice.getCameraId());
        }
        videoDevices.clear();

        AndroidCameraConfiguration.AndroidCamera[] cameras = AndroidCameraConfiguration.retrieveCameras();
        MxLog.info("initVideoDevices");

        if(cameras == null || cameras.length <= 0){
            // 暂无摄像头, 稍后重试
            ThreadUtil.postMainDelayed(500, () -> refreshState());
            return;
        }

        for(AndroidCameraConfiguration.AndroidCamera item : cameras){
            MxLog.info("   initVideoDevices  camera id ", item.id);
            // Cameras are added in the order retrieveCameras reports them, and the first one
            // becomes the device getVideoDevice returns.
            addVideoDevice(new VideoDeviceAndroid(item.id));
        }

    }
    @Override
    public String getSerialNumber() {
        return "PHONE";
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    public boolean isMaster() {
        return false;
    }


    @Override
    public int getCameraCount() {
        // A fixed 0, not derived from videoDevices. Use getVideoDevices().size() for the number of
        // cameras found.
        return 0;
    }
}
