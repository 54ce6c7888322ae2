package com.telvilix.mhsdk.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;

public class MHAppRuntimeInfo {
    @SuppressLint("StaticFieldLeak")
    private static Application app = null;
    private static Activity currentActivity;
    static boolean foreground = false;
    protected static boolean enabled = true;
    protected static boolean inactive = false;
    private static String channelType;
    private static String appFlavor;
    private static String projectCode;
    private static int screenId;
    private static String channel;
    private static String modelName = "";
    private static String productId;
    @Nullable
    private static IMHDevice currentDevice = null;
    private static String deviceName = "";
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    private static boolean mainDisplayed = false;
    private static boolean subDisplayed = false;
    private static String productType;
    private static boolean silent = false;
    private static final Rect displayRect = new Rect();
    private static String tvSerial = null;
    private static String baseUrl = null;
    private static String userName = null;
    private static int deputyIndex = 0;
    private static boolean configured;
    public static boolean featureEnabled = true;
    private static boolean logEnabled = true;
    private static int picSize;
    private static int altPicSize;
    private static int pairLeft;
    private static int pairRight;
    private static Bitmap bitmap;
    private static Bitmap altBitmap;
    private static Bitmap pairBitmap;
    private static Bitmap altPairBitmap;
    private static final LongSparseArray<String> messages = new LongSparseArray();
    private static final Set<Long> flaggedIds = new HashSet();
    private static String businessName = "会议";
    private static boolean deputyOn;
    private static boolean shareOn;
    private static boolean forcedHidingController;
    static boolean debugMode = false;
    private static int screenMode = 0;

    public MHAppRuntimeInfo() {
    }

    public static Application getApplication() {
        return app;
    }

    public static void setApplication(Application inApplication) {
        app = inApplication;
    }

    public static void setChannelInfo(String inChannelType, String inAppFlavor) {
        MxLog.info2("channelType=%s, channel=%s", inChannelType, inAppFlavor);
        channelType = inChannelType;
        if(inAppFlavor != null) {
            setAppFlavor(inAppFlavor);
        }

    }

    public static String getChannelType() {
        return channelType;
    }

    public static Resources getResources() {
        return app.getResources();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setForeground(boolean inForeground) {
        foreground = inForeground;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static int getScreenId() {
        return screenId;
    }

    public static void setChannel(String inChannel) {
        channel = inChannel;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setProductId(String inProductId) {
        productId = inProductId;
    }

    public static String getProductId() {
        return productId;
    }

    @NonNull
    public static IMHDevice getCurrentDevice() {
        return currentDevice;
    }

    public static void setCurrentDevice(@Nullable IMHDevice device) {
        currentDevice = device;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static boolean isM2() {
        return modelName.equalsIgnoreCase("M2");
    }

    public static boolean isM1S() {
        return modelName.equalsIgnoreCase("M1S");
    }

    public static boolean isM1() {
        return modelName.equalsIgnoreCase("M1");
    }

    public static boolean isM4() {
        return modelName.equalsIgnoreCase("M4");
    }

    public static boolean isM4S() {
        return modelName.equalsIgnoreCase("M4S");
    }

    public static boolean isM3S() {
        return modelName.equalsIgnoreCase("M3S");
    }

    public static boolean isM3() {
        return modelName.equalsIgnoreCase("M3");
    }

    public static boolean isX2S() {
        return isX2SMode1() || isX2SMode2();
    }

    public static boolean isX2SMode1() {
        return currentDevice != null && currentDevice.getModel() == IMHDevice.Model.X2S && currentDevice.getMode() == 1;
    }

    public static boolean isX2SMode2() {
        return currentDevice != null && currentDevice.getModel() == IMHDevice.Model.X2S && currentDevice.getMode() == 2;
    }

    public static boolean isTp55() {
        return currentDevice != null && currentDevice.getModel() == IMHDevice.Model.TP55;
    }

    public static boolean isF1() {
        return currentDevice != null && currentDevice.getModel() == IMHDevice.Model.F1;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isDsjDevice() {
        return Build.MODEL.contains("DSJ") || Build.MODEL.contains("k39tv1_bsp_1g");
    }

    public static boolean isGm1910Device() {
        MxLog.info("LSDTest", Build.MODEL);
        return Build.MODEL.contains("GM1910");
    }

    public String toString() {
        return super.toString();
    }

    public static int getModelCode() {
        return isM1()?1:(isM2()?2:(isM1S()?3:(isM3S()?4:(isM3()?5:(isM4()?50:(isM4S()?51:0))))));
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean inEnabled) {
        enabled = inEnabled;
    }

    public static boolean isInactive() {
        return inactive;
    }

    public static boolean isMainDisplayed() {
        return mainDisplayed;
    }

    public static boolean isSubDisplayed() {
        return subDisplayed;
    }

    public static boolean isExamTouchscreen() {
        return StringUtil.isEqual("EXAMTOUCHSCREEN", productType);
    }

    public static boolean isMsRecorder() {
        return StringUtil.isEqual("MSRECORDER", productType);
    }

    public static Rect getDisplayRect() {
        if(displayRect.width() == 0 || displayRect.height() == 0) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            if(MHConstants.isTv()) {
                displayRect.set(0, 0, width, height);
            } else {
                // portrait orientation on non-TV devices
                displayRect.set(0, 0, Math.min(width, height), Math.max(width, height));
            }
        }

        return new Rect(displayRect);
    }

    public static String getTvSerial() {
        Assert.assertTrue(MHConstants.isTv());
        return tvSerial;
    }

    public static boolean isSilent() {
        return silent;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getUserName() {
        return userName;
    }

    public static int getDeputyIndex() {
        return deputyIndex;
    }

    public static String getDeputyIndexString() {
        return String.valueOf(deputyIndex);
    }

    public static String getDeputyIndexSuffix() {
        return deputyIndex <= 1?"":String.valueOf(deputyIndex);
    }

    public static boolean isDeputy() {
        return deputyIndex > 0;
    }

    public static boolean isSameScreen(int mode, int deputy) {
        return mode == getCurrentDevice().getMode() && deputy == deputyIndex;
    }

    public static boolean isConfigured() {
        return configured;
    }

    public static void setConfigured(boolean inConfigured) {
        configured = inConfigured;
    }

    public static String getAppFlavor() {
        return appFlavor;
    }

    private static void setAppFlavor(String inAppFlavor) {
        Assert.assertNull("internal error", appFlavor);
        appFlavor = inAppFlavor;
    }

    public static boolean isMainFlavor() {
        return "main".equalsIgnoreCase(appFlavor);
    }

    public static boolean isSifaFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("sifa") : false;
    }

    public static boolean isCommonEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("common_education") : false;
    }

    public static boolean isTianyiEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("tianyi_education") : false;
    }

    public static boolean isCommonDangjianFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("common_dangjian") : false;
    }

    public static boolean isJiulianFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("jiulian") : false;
    }

    public static boolean isDebugFlavor() {
        return appFlavor != null ? appFlavor.contains("debug") : false;
    }

    public static boolean isYnSifaFlavor() {
        return "yn-sifa".equalsIgnoreCase(appFlavor);
    }

    public static boolean isLiantongSifaFlavor() {
        return "liantong-sifa".equalsIgnoreCase(appFlavor);
    }

    public static boolean isXinjiangFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("xinjiang") : false;
    }

    public static void setFeatureEnabled(boolean inFeatureEnabled) {
        featureEnabled = inFeatureEnabled;
    }

    public static boolean isFeatureEnabled() {
        return featureEnabled && MHConstants.isApp();
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean logEnabled_) {
        logEnabled = logEnabled_;
    }

    public static boolean isDianxinFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("dianxin") : false;
    }

    public static boolean isZhongkeDianxinEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("zhongke_dianxin_education") : false;
    }

    public static boolean isDianxin4kOrTp55() {
        return isDianxin4kFlavor() || isTp55();
    }

    public static boolean isDianxin4kFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("dianxin4K") : false;
    }

    public static boolean isXiaoshiFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("xiaoshi") : false;
    }

    /** A flavor whose default video level is low; no flavor of this tree is one. */
    public static boolean isLowVideoLevelFlavor() {
        return false;
    }

    /** A flavor whose default video level is high; no flavor of this tree is one. */
    public static boolean isHighVideoLevelFlavor() {
        return false;
    }

    public static boolean isEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("education") : false;
    }

    public static boolean isUcloudEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("ucloud_education") : false;
    }

    public static boolean isUcloudMeetingFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("ucloud_meeting") : false;
    }

    public static boolean isXinjiangAletaiFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("xinjiang-aletai") : false;
    }

    public static boolean isAnhuiEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("anhui_education") : false;
    }

    public static boolean isDongguanEduFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("dongguan_edu") : false;
    }

    public static boolean isJiangxiEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("jiangxi_education") : false;
    }

    public static boolean isEducationProject() {
        return isCommonEducationFlavor() || "jy".equalsIgnoreCase(projectCode);
    }

    public static boolean isDjProject() {
        return "dj".equalsIgnoreCase(projectCode);
    }

    public static void setPicSize(int size) {
        picSize = altPicSize = size;
    }

    public static int getPicSize(boolean alt) {
        return alt?altPicSize:picSize;
    }

    public static void setPair(int left, int right) {
        pairLeft = left;
        pairRight = right;
    }

    public static int getPair(boolean right) {
        return right?pairRight:pairLeft;
    }

    public static void setBitmap(Bitmap inBitmap) {
        bitmap = altBitmap = inBitmap;
    }

    public static Bitmap getBitmap(boolean alt) {
        return alt?altBitmap:bitmap;
    }

    public static void setPairBitmaps(Bitmap bitmap, Bitmap altBitmap) {
        pairBitmap = bitmap;
        altPairBitmap = altBitmap;
    }

    public static Bitmap getPairBitmap(boolean alt) {
        return alt?altPairBitmap:pairBitmap;
    }

    public static boolean hasMessage(long id) {
        return messages.get(id) != null;
    }

    public static String getMessage(long id) {
        return (String)messages.get(id);
    }

    public static void flagId(long id) {
        MxLog.debug(new Object[]{Long.valueOf(id), userName});
        flaggedIds.add(Long.valueOf(id));
    }

    public static boolean isFlagged(long id) {
        return flaggedIds.contains(Long.valueOf(id));
    }

    public static String getBusinessName() {
        return businessName;
    }

    public static void setBusinessName(String inBusinessName) {
        businessName = inBusinessName;
    }

    public static String getVideoInputType() {
        return (String)MHAppRuntimeInfo.InnerPreference.getInstance().videoInputType.get();
    }

    public static String getVideoOutputType() {
        return (String)MHAppRuntimeInfo.InnerPreference.getInstance().videoOutputType.get();
    }

    public static boolean isPptInput() {
        return StringUtil.isEqual(MHAppRuntimeInfo.InputScreenType.PPT_INPUT.getValue(), getVideoInputType());
    }

    public static boolean isLocalOutput() {
        return StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.LOCAL_OUTPUT.getValue(), getVideoOutputType());
    }

    public static boolean isPptOutput() {
        return StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.PPT_OUTPUT.getValue(), getVideoOutputType());
    }

    public static boolean isMainLecturerPptOutput() {
        return StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.MAIN_LECTURER_PPT_OUTPUT.getValue(), getVideoOutputType());
    }

    /**
     * Whether this device always joins conferences hidden, as a controller, whatever the join asks.
     */
    public static boolean isForcedHidingController() {
        return forcedHidingController;
    }

    public static void setForcedHidingController(boolean forced) {
        forcedHidingController = forced;
    }

    public static void setDeputyOn(boolean on) {
        deputyOn = on;
    }

    public static void setShareOn(boolean on) {
        shareOn = on;
    }

    public static boolean isShareOn() {
        return shareOn;
    }

    public static boolean isDianxinOrXinjiang() {
        return isDianxinFlavor() || isDianxinFlavor() || isXinjiangFlavor();
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static int getScreenMode() {
        return screenMode;
    }

    private static class InnerPreference extends MHPreference {
        public final MHPreference.MHStringItem videoInputType = new MHPreference.MHStringItem("VIDEO_INPUT_TYPE");
        public final MHPreference.MHStringItem videoOutputType = new MHPreference.MHStringItem("VIDEO_OUTPUT_TYPE");

        public static MHAppRuntimeInfo.InnerPreference getInstance() {
            return MHAppRuntimeInfo.InnerPreference.SingletonInstance.INSTANCE;
        }

        private InnerPreference() {
            super("mhappruntime");
            this.videoInputType.setDeputyPolicy(MHPreference.DeputyPolicyRead.DEPUTY_ONLY);
            this.videoOutputType.setDeputyPolicy(MHPreference.DeputyPolicyRead.DEPUTY_ONLY);
        }

        private static class SingletonInstance {
            private static final MHAppRuntimeInfo.InnerPreference INSTANCE = new MHAppRuntimeInfo.InnerPreference();

            private SingletonInstance() {
            }
        }
    }

    public static enum OutputScreenType {
        DEFAULT(""),
        LOCAL_OUTPUT("local_output"),
        PPT_OUTPUT("ppt_output"),
        MAIN_LECTURER_PPT_OUTPUT("main_lecturer_ppt_output");

        private OutputScreenType(@NonNull String desc) {
            EnumMapUtil.put(this, desc);
        }

        public String getValue() {
            return (String)EnumMapUtil.get(this);
        }
    }

    public static enum InputScreenType {
        DEFAULT(""),
        MAIN_LECTURER_INPUT("main_lecturer_input"),
        PPT_INPUT("ppt_input");

        private InputScreenType(@NonNull String desc) {
            EnumMapUtil.put(this, desc);
        }

        public String getValue() {
            return (String)EnumMapUtil.get(this);
        }
    }

    public static enum BusinessType {
        BusinessType_ZH("会议"),
        BusinessType_EDU("课堂");

        private BusinessType(@NonNull String desc) {
            EnumMapUtil.put(this, desc);
        }

        public String getValue() {
            return (String)EnumMapUtil.get(this);
        }
    }
}
