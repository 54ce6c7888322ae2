package cn.com.dormetra.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

/**
 * Facts about this install and device, as the upgrade check, the feedback report and the logs
 * send them.
 */
public class APKUtil {
    /**
     * Values of getNetworkType.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    private final Context context;

    public APKUtil(Context context) {
        this.context = context;
    }

    /**
     * This package's info, or null if the package manager does not know it.
     */
    public PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Logged, and callers get null, which getVersionName and getApkInfo turn into "" and
            // 0.
            MxLog.error(null, e);
            return null;
        }
    }

    /**
     * The version name, "" when unknown.
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // versionName is null when the manifest gives none.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * "androidtv" on a television, else "android".
     */
    public String getPlatform() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // With no UiModeManager the device counts as a phone.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "androidtv";
        }
        return "android";
    }

    /**
     * One line for the log: package, version, channel, platform and system.
     */
    public String getApkInfo() {
        PackageInfo info = getPackageInfo();
        // code=0 stands for an unknown version code when the package info is missing.
        return context.getPackageName()
                + " version=" + getVersionName()
                + " code=" + (info == null ? 0 : info.versionCode)
                + " channel=" + getChannel()
                + " platform=" + getPlatform()
                + " os=" + getOsVersion()
                + " model=" + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        return new APKUtil(context).getVersionName();
    }

    /**
     * The distribution channel (flavor) the runtime info was set up with.
     */
    public static String getChannel() {
        return MHAppRuntimeInfo.getChannel();
    }

    /**
     * "Android 9 (API 28)".
     */
    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static int getScreenWidth(Context context) {
        // These follow the current orientation, so width and height swap on rotation.
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * A plain decimal number with no unit, e.g. 1080 gives "1080".
     */
    public static String formatScreenWidth(int width) {
        return String.valueOf(width);
    }

    public static String formatScreenHeight(int height) {
        return String.valueOf(height);
    }

    /**
     * NETWORK_NONE when not connected, NETWORK_WIFI, NETWORK_MOBILE (cellular data) or
     * NETWORK_OTHER (e.g. Ethernet).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network info when no network is up; this is treated like not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
