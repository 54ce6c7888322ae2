/*
 * Keeps, per board and per process, which camera id is bound, and turns those ids into video
 * devices that can be applied. The table is a JSON int matrix in a preference. getCameraIdMatrix
 * reads it and pads or trims it to the current counts, bindDevice writes one cell back, and
 * getCurrentDevice reads the cell of the running board and process. Unknown or illegal ids map to
 * the shared illegal device.
 */
package cn.com.dormetra.videosource;

import android.support.annotation.NonNull;

import com.google.common.collect.Lists;
import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Assert;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.MHLinphonePreference;
import org.linphone.VideoDeviceIllegal;
import org.linphone.VideoDeviceNone;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

/**
 * 视频源设备的查询、绑定与应用
 */
public class VideoSourceManager {

    /**
     * Copy-on-write set: bindDevice iterates a snapshot, so changing the set during a notification
     * does not throw.
     */
    private final CopyOnWriteArraySet<ConfigListener> listeners = new CopyOnWriteArraySet<>();
    private static VideoDeviceIllegal illegalDevice = VideoDeviceIllegal.getInstance();
    /**
     * Cached illegal id, used to pad new process slots in the matrix.
     */
    private static final int cameraId_illegal = VideoDeviceIllegal.getInstance().getCameraId();

    private VideoSourceManager() {
    }

    public static VideoSourceManager getInstance() {
        return SingletonInstance.instance;
    }

    @NonNull
    public List<IMHVideoDevice> getAllDevices() {
        // Callers get a fresh ArrayList, so changing it does not touch the device registry.
        return Lists.newArrayList(IMHVideoDevice.BaseVideoDevice.all());
    }

    @NonNull
    public IMHVideoDevice getDeviceById(int cameraId) {
        IMHVideoDevice device = IMHVideoDevice.BaseVideoDevice.get(cameraId);
        if (device == null || !device.isLegal()) {
            MxLog.info(cameraId,"   return illegal video ");
            device = illegalDevice;
        }
        return device;
    }

    public void removeDevice(int cameraId) {
        IMHVideoDevice.BaseVideoDevice.remove(cameraId);
    }

    @NonNull
    public List<IMHVideoDevice> getDevicesByType(IMHVideoDevice.VideoDeviceType type) {
        ArrayList<IMHVideoDevice> result = new ArrayList<>();
        for (IMHVideoDevice device : getAllDevices()) {
            if (device.getType() == type) {
                result.add(device);
            }
        }
        // An empty result becomes a one-element list holding the illegal device, so callers can
        // take element 0.
        if (result.size() <= 0) {
            MxLog.info("return illegal video ");
            result.add(illegalDevice);
        }
        return result;
    }

    @NonNull
    public IMHVideoDevice getCurrentDevice() {
        int board = MHAppRuntimeInfo.getCurrentDevice().getMode();
        int process = MHAppRuntimeInfo.getDeputyIndex();
        final int[][] matrix = getCameraIdMatrix();
        // board is 1-based (row board - 1) while process indexes the column directly; each row has
        // getDeputyCount() + 1 entries.
        int cameraId = matrix[board - 1][process];
        // A cell holding the illegal id falls back to the running device's own camera, if it has
        // one.
        if(cameraId == VideoDeviceIllegal.getInstance().getCameraId()){
            final IMHVideoDevice selfVideo = MHAppRuntimeInfo.getCurrentDevice().getCurrentVideoDevice() ;
            if(selfVideo!=null){
                cameraId = selfVideo.getCameraId() ;
            }

        }
        return getDeviceById(cameraId);
    }

    /**
     * 读取保存的摄像头 id 矩阵（板卡 x 进程），并补齐到当前的板卡数与进程数
     */
    @NonNull
    private int[][] getCameraIdMatrix() {
        // A null parse result is treated as an empty matrix, so every row is rebuilt below.
        int[][] cameraID = GsonUtil.fromJson3(
                (String) MHLinphonePreference.getInstance().VIDEO_SOURCE_ALL_PROCESSES.get(), int[][].class);
        if (cameraID == null) {
            cameraID = new int[0][];
        }

        // ==> check legality
        int boardCount = MHAppRuntimeInfo.getBoardCount();
        int processCount = MHAppRuntimeInfo.getDeputyCount() + 1;

        // boards dim not match
        if (cameraID.length != boardCount) {
            cameraID = Arrays.copyOf(cameraID, boardCount);
        }

        for (int board = 0; board < boardCount; ++board) {
            int[] processArray = cameraID[board];

            // new board
            if (processArray == null) {
                MxLog.info("new board",board);
                processArray = new int[processCount];
                // A new row is filled with the none device's id at full length, so the new-process
                // loop below does not run for it.
                Arrays.fill(processArray, VideoDeviceNone.getInstance().getCameraId());
            }
            int oldSearchCount = processArray.length;

            // processes dim not match
            if (processArray.length != processCount) {
                // copyOf trims or pads with zeros; padded slots get the illegal id and are then
                // overwritten by the loop below.
                processArray = Arrays.copyOf(processArray, processCount);
                if (processCount > oldSearchCount) {
                    Arrays.fill(processArray, oldSearchCount, processCount, cameraId_illegal);
                }
            }

            // new process
            for (int oldProcessCount = oldSearchCount; oldProcessCount < processCount; ++oldProcessCount) {
                MxLog.info2("new camera id for board %d process %d", board, oldProcessCount);
                processArray[oldProcessCount] = MHAppRuntimeInfo.getCurrentDevice().getVideoDevice(board, oldProcessCount).getCameraId();
            }
            cameraID[board] = processArray;
        }
        // The normalized matrix is not saved here; only bindDevice writes it back.
        return cameraID;
    }

    /**
     * 切换到默认视频设备
     */
    public void selectDefaultDevice() {
        if (MHConstants.isApp()) {
            boolean FrontCam = LinphonePreferences.instance().useFrontCam();

            // The first camera whose facing matches the front-camera preference is bound and the
            // method returns. With no match, the stored binding is applied below without being
            // saved.
            for (AndroidCameraConfiguration.AndroidCamera camera : AndroidCameraConfiguration.retrieveCameras()) {
                if (camera.frontFacing == FrontCam) {
                    bindCurrentDevice(getDeviceById(camera.id));
                    return;
                }
            }
        }
        IMHVideoDevice device = getCurrentDevice();
        MxLog.warn("device is ",device);
        applyDevice(device);
    }

    public void applyDevice(@NonNull IMHVideoDevice device) {
        MxLog.debug(device);
        device.apply();
    }

    public void bindCurrentDevice(@NonNull IMHVideoDevice device) {
        MxLog.debug(device);
        bindDevice(MHAppRuntimeInfo.getCurrentDevice().getMode(),
                MHAppRuntimeInfo.getDeputyIndex(), device);
    }

    public void bindDevice(int board, int process, @NonNull IMHVideoDevice device) {
        MxLog.debug(board, process, device);
        // JUnit's Assert throws AssertionError on a board outside 1..getBoardCount() or a process
        // outside -1..getDeputyCount(); -1 is then treated as process 0.
        Assert.assertTrue(board >= 1 && board <= MHAppRuntimeInfo.getBoardCount());
        Assert.assertTrue(process >= -1 && process <= MHAppRuntimeInfo.getDeputyCount());
        if (process < 0) {
            process = 0;
        }
        // Only a non-deputy process writes the matrix; a deputy still applies and notifies.
        if (!MHAppRuntimeInfo.isDeputy()) {
            int[][] matrix = getCameraIdMatrix();
            matrix[board - 1][process] = device.getCameraId();
            MHLinphonePreference.getInstance().VIDEO_SOURCE_ALL_PROCESSES.set(
                    GsonUtil.toJson2(matrix));
        }
        if (MHAppRuntimeInfo.isSameScreen(board, process)) {
            applyDevice(device);
        }
        for (ConfigListener listener : listeners) {
            listener.onDeviceChanged(board, process, device);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LinphoneManager.Event_initLibLinphone event) {
    }

    private static class SingletonInstance {
        /**
         * The holder class is initialized on the first getInstance call, and the JVM runs class
         * initialization once.
         */
        private static final VideoSourceManager instance = new VideoSourceManager();
    }

    public interface ConfigListener {
        void onDeviceChanged(int screen, int process, IMHVideoDevice device);
    }
}
