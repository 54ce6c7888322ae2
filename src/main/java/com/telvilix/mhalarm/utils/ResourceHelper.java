package com.telvilix.mhalarm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the alarms are measured from, as Android reports it: CPU, memory, internal storage (ROM),
 * SD card and camera; and whether reports can go out now (network up, logged in). Sizes are in
 * MB.
 */
public class ResourceHelper {

    private static class SingletonInstance {
        private static final ResourceHelper instance = new ResourceHelper();
    }

    public static ResourceHelper getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * A double, so sizes divide to fractions of a MB: 1536 KB gives 1.5.
     */
    private static final double MB = 1024 * 1024;
    /** the time between the two readings of /proc/stat that one CPU sample compares */
    private static final long CPU_SAMPLE_MILLIS = 1000;

    /**
     * volatile, so a login change made on one thread is seen at once by the threads that report.
     */
    private volatile boolean loggedIn = false;

    private ResourceHelper() {
    }

    public interface RequireCpuInfo {
        /**
         * @param cpuUsedRate percent of CPU time in use over the sample
         */
        void onCpuUsedRate(int cpuUsedRate);
    }

    public interface RequireCameraState {
        /**
         * @param productType     the device's model
         * @param isCameraNormal  whether the device has a camera it can use
         * @param isPrimaryCamera whether a back-facing (main) camera is among them
         */
        void onCameraState(String productType, boolean isCameraNormal, boolean isPrimaryCamera);
    }

    /**
     * Kept from the login status: reports carry the session's authorization, so they go out only
     * while logged in.
     */
    public void setLoginState(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isAlarmEnabled() {
        return loggedIn;
    }

    public boolean isNetworkConnected() {
        // False when the service is unavailable or there is no active network.
        ConnectivityManager cm = (ConnectivityManager) MHAppRuntimeInfo.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getAppVersion() {
        Context app = MHAppRuntimeInfo.getApplication();
        // Returns "" when the package cannot be found.
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MxLog.error(null, e);
            return "";
        }
    }

    /**
     * Reads the CPU counters of /proc/stat twice, a second apart, on a background thread and
     * tells the share of the time between them that was not idle. Nothing is told when they
     * cannot be read.
     */
    public void requireCpuInfo(final RequireCpuInfo callback) {
        // The first reading is taken on the caller's thread. The second reading, and the callback,
        // run on a background thread one second later.
        final long[] first = readCpuTimes();
        if (first == null) {
            return;
        }
        ThreadUtil.postBackgroundDelayed(CPU_SAMPLE_MILLIS, new Runnable() {
            @Override
            public void run() {
                long[] second = readCpuTimes();
                if (second == null) {
                    return;
                }
                long total = second[0] - first[0];
                long idle = second[1] - first[1];
                // Example: 1000 jiffies in total with 250 idle gives (1000 - 250) * 100 / 1000 =
                // 75. The guard returns 0 instead of dividing by zero.
                int rate = total <= 0 ? 0 : (int) ((total - idle) * 100 / total);
                callback.onCpuUsedRate(rate);
            }
        });
    }

    /**
     * The total and the idle (idle + iowait) jiffies of the "cpu" line of /proc/stat; null when
     * it cannot be read.
     */
    private static long[] readCpuTimes() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            String line = reader.readLine();
            // The space matches only the summed "cpu" line, not cpu0, cpu1 and so on.
            if (line == null || !line.startsWith("cpu ")) {
                return null;
            }
            // fields[0] is "cpu". The counters follow in the order user, nice, system, idle,
            // iowait and so on.
            String[] fields = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // fields[4] is idle and fields[5] is iowait. Iowait is added only when the line has
            // it.
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            return new long[]{total, idle};
        } catch (IOException | RuntimeException e) {
            MxLog.warn("cpu times unreadable:", e.toString());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) MHAppRuntimeInfo.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Without the service, the info keeps its zeros, so the total and available memory read as
        // 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    public double getTotalMemory() {
        return getMemoryInfo().totalMem / MB;
    }

    /**
     * This is available memory, not used memory.
     */
    public double getAvailableMemory() {
        return getMemoryInfo().availMem / MB;
    }

    /**
     * Tells at once whether the device has a camera it can use.
     */
    public void requireCameraState(RequireCameraState callback) {
        // The callback runs on the caller's thread before this method returns.
        int count = Camera.getNumberOfCameras();
        boolean primary = false;
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // Every camera is looked at. Any back-facing camera makes primary true.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                primary = true;
            }
        }
        callback.onCameraState(Build.MODEL, count > 0, primary);
    }

    /**
     * The external storage's {total, available}; zeros when none is mounted.
     */
    public double[] getSDCardSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new double[]{0, 0};
        }
        return getSize(Environment.getExternalStorageDirectory());
    }

    /**
     * The internal storage's {total, available}.
     */
    public double[] getRomSize() {
        return getSize(Environment.getDataDirectory());
    }

    private static double[] getSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        // getTotalBytes and getAvailableBytes need API 18 or later.
        return new double[]{stat.getTotalBytes() / MB, stat.getAvailableBytes() / MB};
    }
}
