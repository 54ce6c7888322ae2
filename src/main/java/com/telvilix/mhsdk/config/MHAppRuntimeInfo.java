/*
 * Process-wide static registry of runtime state: the Application and current Activity, the
 * connected device and its mode, the build flavor and channel, this process's deputy index, screen
 * geometry, cached bitmaps and id sets. It also reads two video routing values kept in the
 * "mhappruntime" preference file. Setters store values, and the many is* checks derive answers
 * from them, mostly from appFlavor, currentDevice or deputyIndex. setApplication must run before
 * anything that reaches resources or system services, and setChannelInfo may supply a flavor at
 * most once.
 */
package com.telvilix.mhsdk.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
    /**
     * Null until setApplication runs. getResources, getDisplayRect and the network checks
     * dereference it, so they throw NullPointerException if called earlier.
     */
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
    /**
     * Compared ignoring case by the isM* checks; the empty default matches none of them, so
     * getModelCode gives 0.
     */
    private static String modelName = "";
    private static String productId;
    /**
     * Read by the X2S, TP55 and F1 checks, isSameScreen and getBoardCount, each of which treats
     * null as no match.
     */
    @Nullable
    private static IMHDevice currentDevice = null;
    private static String deviceName = "";
    /**
     * Both start at -1; the getters return whatever is stored, with no fallback to the display
     * metrics that getDisplayRect reads.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    private static boolean mainDisplayed = false;
    private static boolean subDisplayed = false;
    private static String productType;
    private static boolean silent = false;
    /**
     * Cache filled by getDisplayRect; it stays empty until the first call and is only ever handed
     * out as copies.
     */
    private static final Rect displayRect = new Rect();
    private static String tvSerial = null;
    private static String baseUrl = null;
    private static String userName = null;
    /**
     * 0 on the main process; a positive value marks a deputy process and picks its preference file
     * suffix.
     */
    private static int deputyIndex = 0;
    private static boolean configured;
    public static boolean featureEnabled = true;
    private static boolean logEnabled = true;
    /**
     * Sizes and bitmaps come in normal and alt pairs; the setters below decide whether the two
     * halves can differ.
     */
    private static int picSize;
    private static int altPicSize;
    private static int pairLeft;
    private static int pairRight;
    private static Bitmap bitmap;
    private static Bitmap altBitmap;
    private static Bitmap pairBitmap;
    private static Bitmap altPairBitmap;
    /**
     * Keyed by message id; a missing key reads back as null, which hasMessage reports as false.
     */
    private static final LongSparseArray<String> messages = new LongSparseArray();
    /**
     * Ids marked by flagId; adding one twice leaves a single entry.
     */
    private static final Set<Long> flaggedIds = new HashSet();
    /**
     * Default label, equal to BusinessType_ZH's value; setBusinessName replaces it.
     */
    private static String businessName = "会议";
    private static boolean deputyOn;
    private static boolean shareOn;
    static boolean debugMode = false;
    private static int screenMode = 0;
    private static boolean conferenceClosed = false;
    private static boolean backButtonEnabled = false;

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
        // A null flavor leaves any earlier one in place. A second non-null flavor trips the
        // assertion in setAppFlavor and throws AssertionError.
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
        // Returns the field unchanged: until setCurrentDevice receives a device it is null, and
        // MHDmPreference.readValue calls a method on it for per-device values.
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
        // True for an X2S running in mode 1 or 2; any other mode of that model gives false.
        return isX2SMode1() || isX2SMode2();
    }

    public static boolean isX2SMode1() {
        return currentDevice != null && currentDevice.getModel() == IMHDevice.Model.X2S && currentDevice.getMode() == 1;
    }

    public static boolean isX2SMode2() {
        return currentDevice != null && currentDevice.getModel() == IMHDevice.Model.X2S && currentDevice.getMode() == 2;
    }

    public static boolean isTp55() {
        // TP55 and F1 are recognised by model alone, whatever mode the device reports.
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
        // Substring match on Build.MODEL, case-sensitive, so any model name containing either
        // marker counts.
        return Build.MODEL.contains("DSJ") || Build.MODEL.contains("k39tv1_bsp_1g");
    }

    public static boolean isGm1910Device() {
        // Logs Build.MODEL under the "LSDTest" tag on every call.
        MxLog.info("LSDTest", Build.MODEL);
        return Build.MODEL.contains("GM1910");
    }

    public String toString() {
        return super.toString();
    }

    public static int getModelCode() {
        // Maps the model name to a numeric code: M1 1, M2 2, M1S 3, M3S 4, M3 5, M4 50, M4S 51,
        // anything else 0. Each test is an exact case-insensitive match, so "m4s" gives 51 and the
        // order of the tests does not matter.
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
        // Product kinds come from productType compared with a fixed upper-case literal.
        return StringUtil.isEqual("EXAMTOUCHSCREEN", productType);
    }

    public static boolean isMsRecorder() {
        return StringUtil.isEqual("MSRECORDER", productType);
    }

    public static Rect getDisplayRect() {
        // Computed on first use and again whenever either side is still zero, then reused, so a
        // later rotation or resize does not change the answer.
        if(displayRect.width() == 0 || displayRect.height() == 0) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // A TV keeps the reported size. Elsewhere the shorter side becomes the width, so a
            // phone reporting 2340 by 1080 in landscape yields 0,0,1080,2340.
            if(MHConstants.isTv()) {
                displayRect.set(0, 0, width, height);
            } else {
                // portrait orientation on non-TV devices
                displayRect.set(0, 0, Math.min(width, height), Math.max(width, height));
            }
        }

        // Hands out a copy so callers cannot alter the cached rectangle.
        return new Rect(displayRect);
    }

    public static String getTvSerial() {
        // Only valid on a TV; elsewhere the JUnit assertion throws AssertionError.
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
        // Plain decimal text, "0" on the main process, unlike the suffix below, which is empty for
        // both 0 and 1.
        return String.valueOf(deputyIndex);
    }

    public static String getDeputyIndexSuffix() {
        // Index 0 or 1 gives an empty suffix and 2 gives "2". MHDmPreference appends it after
        // "##deputy", so deputy 2 uses "dmSP##deputy2" and deputy 1 uses "dmSP##deputy".
        return deputyIndex <= 1?"":String.valueOf(deputyIndex);
    }

    public static boolean isDeputy() {
        // Any positive index counts, including 1, whose preference suffix is empty.
        return deputyIndex > 0;
    }

    public static boolean isSameScreen(int mode, int deputy) {
        // True only when a device is set, its mode equals mode and this process has the given
        // deputy index.
        return currentDevice != null && mode == currentDevice.getMode() && deputy == deputyIndex;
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
        // Allows one assignment per process: a second set fails the assertion, which carries the
        // message "internal error".
        Assert.assertNull("internal error", appFlavor);
        appFlavor = inAppFlavor;
    }

    public static boolean isMainFlavor() {
        return "main".equalsIgnoreCase(appFlavor);
    }

    public static boolean isSifaFlavor() {
        // Substring test, so "sifa" also matches yn-sifa and liantong-sifa; an empty or null
        // flavor gives false.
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
        // Only null is screened here, but an empty flavor still gives false because it cannot
        // contain "debug".
        return appFlavor != null ? appFlavor.contains("debug") : false;
    }

    public static boolean isYnSifaFlavor() {
        // Exact names compared ignoring case, so "YN-SIFA" counts, unlike the case-sensitive
        // equals tests further down.
        return "yn-sifa".equalsIgnoreCase(appFlavor);
    }

    public static boolean isLiantongSifaFlavor() {
        return "liantong-sifa".equalsIgnoreCase(appFlavor);
    }

    public static boolean isXinjiangFlavor() {
        // Substring test, so xinjiang-aletai counts as well.
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("xinjiang") : false;
    }

    public static void setFeatureEnabled(boolean inFeatureEnabled) {
        featureEnabled = inFeatureEnabled;
    }

    public static boolean isFeatureEnabled() {
        // featureEnabled is public and may be written directly; either way the result is true only
        // when MHConstants.isApp() also holds.
        return featureEnabled && MHConstants.isApp();
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean logEnabled_) {
        logEnabled = logEnabled_;
    }

    public static boolean isDianxinFlavor() {
        // Exact, case-sensitive match, so dianxin4K is not a dianxin flavor here; isCarrierFlavor
        // checks both.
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
        // Substring test matching every flavor with "education" in its name, such as
        // common_education and anhui_education, but not dongguan_edu.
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
        // Substring test on "dongguan_edu", which the "education" test above does not catch.
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.contains("dongguan_edu") : false;
    }

    public static boolean isJiangxiEducationFlavor() {
        return !TextUtils.isEmpty(appFlavor) ? appFlavor.equals("jiangxi_education") : false;
    }

    public static boolean isEducationProject() {
        // True for either the common_education flavor or the project code "jy", compared ignoring
        // case.
        return isCommonEducationFlavor() || "jy".equalsIgnoreCase(projectCode);
    }

    public static boolean isDjProject() {
        return "dj".equalsIgnoreCase(projectCode);
    }

    /** The education flavors named after a province: anhui_education and jiangxi_education. */
    public static boolean isProvincialEducationFlavor() {
        return isAnhuiEducationFlavor() || isJiangxiEducationFlavor();
    }

    /** The flavors made for the telecom carrier: dianxin and dianxin4K. */
    public static boolean isCarrierFlavor() {
        return isDianxinFlavor() || isDianxin4kFlavor();
    }

    /** The telecom carrier's education flavors: tianyi_education and zhongke_dianxin_education. */
    public static boolean isCarrierEducationFlavor() {
        return isTianyiEducationFlavor() || isZhongkeDianxinEducationFlavor();
    }

    /** An education flavor other than common_education (dongguan_edu included). */
    public static boolean isOtherEducationFlavor() {
        return (isEducationFlavor() || isDongguanEduFlavor()) && !isCommonEducationFlavor();
    }

    /** The party-building flavor, common_dangjian, has the red theme. */
    public static boolean isRedThemeFlavor() {
        return isCommonDangjianFlavor();
    }

    /*
     * Flavor groups that none of the flavors this tree is built in (see setAppFlavor's callers:
     * main, sifa, the education flavors, xinjiang, dianxin, jiulian, ucloud_*, xiaoshi,
     * common_dangjian, debug) belongs to: an OEM (customized) edition, a partner's education
     * edition, an edition without groups or with live courses, one that calls the chairman host.
     */

    public static boolean isOemFlavor() {
        return false;
    }

    public static boolean isPartnerEducationFlavor() {
        return false;
    }

    public static boolean isGroupHiddenFlavor() {
        return false;
    }

    public static boolean isLiveCourseFlavor() {
        return false;
    }

    public static boolean isHostTitleFlavor() {
        return false;
    }

    public static void setPicSize(int size) {
        // Both sizes take the same value, so getPicSize returns it whichever flag is passed.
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
        // Stores one bitmap as both normal and alt; setPairBitmaps, by contrast, keeps two
        // separate ones.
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
        // True only when a string is stored for id.
        return messages.get(id) != null;
    }

    public static String getMessage(long id) {
        return (String)messages.get(id);
    }

    public static void flagId(long id) {
        // Logs the id with the current user name before recording it.
        MxLog.debug(new Object[]{Long.valueOf(id), userName});
        flaggedIds.add(Long.valueOf(id));
    }

    public static boolean isFlagged(long id) {
        // Membership test on boxed ids; ids never passed to flagId give false.
        return flaggedIds.contains(Long.valueOf(id));
    }

    public static String getBusinessName() {
        return businessName;
    }

    public static void setBusinessName(String inBusinessName) {
        businessName = inBusinessName;
    }

    public static String getVideoInputType() {
        // Read through the InnerPreference singleton, so the first call creates it and opens the
        // "mhappruntime" preference file.
        return (String)MHAppRuntimeInfo.InnerPreference.getInstance().videoInputType.get();
    }

    public static String getVideoOutputType() {
        return (String)MHAppRuntimeInfo.InnerPreference.getInstance().videoOutputType.get();
    }

    public static boolean isPptInput() {
        // Compares the stored input type with the label of PPT_INPUT, "ppt_input".
        return StringUtil.isEqual(MHAppRuntimeInfo.InputScreenType.PPT_INPUT.getValue(), getVideoInputType());
    }

    public static boolean isLocalOutput() {
        // The output checks work the same way against the OutputScreenType labels, so at most one
        // of them holds for a given stored value.
        return StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.LOCAL_OUTPUT.getValue(), getVideoOutputType());
    }

    public static boolean isPptOutput() {
        return StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.PPT_OUTPUT.getValue(), getVideoOutputType());
    }

    public static boolean isMainLecturerPptOutput() {
        return StringUtil.isEqual(MHAppRuntimeInfo.OutputScreenType.MAIN_LECTURER_PPT_OUTPUT.getValue(), getVideoOutputType());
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

    /** One board per device mode: an X2S runs two (modes 1 and 2), every other device one. */
    public static int getBoardCount() {
        return currentDevice != null && currentDevice.getModel() == IMHDevice.Model.X2S ? 2 : 1;
    }

    /** The highest deputy index this process knows of: its own (0 on the main process). */
    public static int getDeputyCount() {
        return deputyIndex;
    }

    /** The active network is a mobile data one. */
    public static boolean isUsingGprs() {
        NetworkInfo info = getActiveNetwork();
        // Needs an active, connected network of mobile type; no network or a disconnected one
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The active network is a connected Wi-Fi. */
    public static boolean isWifiAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Nullable
    private static NetworkInfo getActiveNetwork() {
        // Dereferences app, so setApplication must have run; a missing ConnectivityManager yields
        // null rather than an exception.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static void setConferenceClosed(boolean closed) {
        conferenceClosed = closed;
    }

    /** Outside class boards the conference screen lets the back button leave it. */
    public static void enableBackButton() {
        backButtonEnabled = true;
    }

    /*
     * Terminal kinds, modes and settings that nothing in this tree sets (like mainDisplayed or
     * silent above): each check gives the plain phone or TV behaviour.
     */

    public static boolean isDsjDeviceV2() {
        return false;
    }

    public static boolean isHostTitleDevice() {
        return false;
    }

    public static boolean isEncoderDevice() {
        return false;
    }

    public static boolean isClassBoard() {
        return false;
    }

    public static boolean isClassBoardV4() {
        return false;
    }

    public static boolean isClassBoardFloor() {
        return false;
    }

    public static boolean isClassBoardLayout() {
        return false;
    }

    public static boolean isParticipantTerminal() {
        return false;
    }

    public static boolean isObserverMode() {
        return false;
    }

    public static boolean isLanOnlyMode() {
        return false;
    }

    public static boolean isLiteMode() {
        return false;
    }

    public static boolean isBasicMode() {
        return false;
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isSimpleLayoutMode() {
        return false;
    }

    public static boolean isViewOnlyMode() {
        return false;
    }

    public static boolean isSessionOpenDisabled() {
        return false;
    }

    public static boolean isTapDisabled() {
        return false;
    }

    public static boolean needsClickThrottle() {
        return false;
    }

    public static boolean isPresenterScreen() {
        return false;
    }

    public static boolean isSelfOnlyScreen() {
        return false;
    }

    public static boolean isHideSelf() {
        return false;
    }

    public static boolean isLecturerLayout() {
        return false;
    }

    public static boolean isSingleScreenPublish() {
        return false;
    }

    public static boolean isDirectPptRefresh() {
        return false;
    }

    public static boolean isForcedHidingController() {
        return false;
    }

    public static boolean isTopNetworkTipDisabled() {
        return false;
    }

    public static boolean isPipControlAllowed() {
        return false;
    }

    public static boolean isScreenControlSupported() {
        return false;
    }

    public static boolean isMirrorControlSupported() {
        return false;
    }

    public static boolean isEchoCancellationOffByDefault() {
        return false;
    }

    public static boolean isImageCaptchaDisabled() {
        return false;
    }

    public static boolean isPrivacyCheckEnabled() {
        return false;
    }

    public static boolean isReservationEnabled() {
        return false;
    }

    public static boolean isLocationRequired() {
        return false;
    }

    public static boolean useFixedWebViewUrl() {
        return false;
    }

    public static boolean isUploadDevicesInfoEnabled() {
        return false;
    }

    /** LAN streams: no local list of contacts chatted with is kept in this tree. */
    public static boolean isLocalChatContact(long contactId) {
        return false;
    }

    /** LAN streams: no local list of favourite contacts is kept in this tree. */
    public static boolean isLocalCollectedContact(long contactId) {
        return false;
    }

    /**
     * Holds the two video routing items in the "mhappruntime" preference file, created once per
     * process through the nested holder class.
     */
    private static class InnerPreference extends MHPreference {
        public final MHPreference.MHStringItem videoInputType = new MHPreference.MHStringItem("VIDEO_INPUT_TYPE");
        public final MHPreference.MHStringItem videoOutputType = new MHPreference.MHStringItem("VIDEO_OUTPUT_TYPE");

        /**
         * Returns the holder's instance; JVM class initialization builds it once, even when first
         * calls race.
         */
        public static MHAppRuntimeInfo.InnerPreference getInstance() {
            return MHAppRuntimeInfo.InnerPreference.SingletonInstance.INSTANCE;
        }

        private InnerPreference() {
            super("mhappruntime");
            // Both items get the DEPUTY_ONLY read policy before any caller can reach them, because
            // the constructor runs inside the holder's initializer.
            this.videoInputType.setDeputyPolicy(MHPreference.DeputyPolicyRead.DEPUTY_ONLY);
            this.videoOutputType.setDeputyPolicy(MHPreference.DeputyPolicyRead.DEPUTY_ONLY);
        }

        private static class SingletonInstance {
            private static final MHAppRuntimeInfo.InnerPreference INSTANCE = new MHAppRuntimeInfo.InnerPreference();

            private SingletonInstance() {
            }
        }
    }

    /**
     * Output routing choices. Each constant registers its label with EnumMapUtil in its
     * constructor and getValue reads it back; DEFAULT's label is the empty string.
     */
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

    /**
     * Input routing choices, handled like OutputScreenType; isPptInput compares against PPT_INPUT.
     */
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

    /**
     * Business labels; BusinessType_ZH's value matches the default businessName.
     */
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
