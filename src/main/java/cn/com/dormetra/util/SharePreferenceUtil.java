/*
 * Static facade over one private SharedPreferences file named "boxcall". init(Context) creates it
 * and keeps it in a single static instance that shares one Editor. init must run before any static
 * accessor, because each one dereferences instance. Most setters write with commit, which is
 * synchronous, while saveSipAliveTime uses apply. getMobile, getCountryCode and takeBoxAsUser are
 * one-shot reads that remove their key after reading, and setPcLoggedIn also broadcasts an intent
 * when the stored value changes.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

public class SharePreferenceUtil {

    private SharedPreferences preferences;

    /**
     * The editor is taken once and reused, so a commit after any put also writes whatever else is
     * pending on that same editor.
     */
    private SharedPreferences.Editor editor;

    private static SharePreferenceUtil instance;

    /**
     * Each call replaces the previous instance and its editor.
     */
    public static void init(Context context) {
        instance = new SharePreferenceUtil(context);
    }


    public SharePreferenceUtil(Context context) {
        if (!"boxcall".startsWith("boxcall")) {
            MxLog.warn("SharePreferenceUtil", "boxcall");
            SundryUtil.fileExists(Constants.testVersionFilePath);
        }

        // MODE_PRIVATE limits the file to this application's user id.
        preferences = context.getSharedPreferences("boxcall",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void putString(String key, String value) {
        instance.editor.putString(key, value);
        instance.editor.commit();
    }

    /**
     * Returns null when the key is absent. Because the key is removed right after reading, a
     * second call also returns null until putString stores it again.
     */
    public static String getMobile() {
        String key = "mobile";
        String value = instance.preferences.getString(key, null);
        //读过就删除
        instance.editor.remove(key);
        instance.editor.commit();
        return value;
    }

    public static String getCountryCode() {
        String key = "country_code";
        String value = instance.preferences.getString(key, null);
        //读过就删除
        instance.editor.remove(key);
        instance.editor.commit();
        return value;
    }

    public static void setLastLoginUser(String name) {
        instance.editor.putString("LAST_LOGIN_USER", name);
        instance.editor.commit();
    }

    /**
     * With isChinese null, the stored value or defaultValue is returned as is. Otherwise it is
     * prefixed with the SDK's country code, with "86" passed as that lookup's default. String
     * concatenation turns a null number into the text "null".
     */
    public static String getLastLoginUser(String defaultValue, Boolean isChinese) {
        String phoneNumber = instance.preferences.getString("LAST_LOGIN_USER", defaultValue);
        if (isChinese != null) {
            return MHSDKPreference.getInstance().getCountryCode("86", isChinese) + phoneNumber;
        } else {
            return phoneNumber;
        }

    }

    /**
     * The key is removed rather than set to false, so hasLogin falls back to its false default.
     */
    public static void clearLogin() {
        instance.editor.remove("hasLogin");
        instance.editor.commit();
    }

    public static boolean hasLogin() {
        return instance.preferences.getBoolean("hasLogin", false);
    }

    public static void setPgmHost(String host) {
        instance.editor.putString("pgm_host", host);
        instance.editor.commit();
    }

    public static void setLoginTgt(String name) {
        instance.editor.putString("login_tgt", name);
        instance.editor.commit();
    }

    public static String getLoginTgt(String defaultValue) {
        return instance.preferences.getString("login_tgt", defaultValue);
    }

    public static void setLoginToken(String name) {
        instance.editor.putString("login_token", name);
        instance.editor.commit();
    }

    /**
     * The value comes from the SDK preference's loginToken, not from this file, and is cast to
     * String.
     */
    public static String getSdkString(String defaultValue) {
        String sdk = (String) MHSDKPreference.getInstance().loginToken.get();
        return sdk;
    }


    public static void setEnableVideoCall(boolean isEnabled) {
        instance.editor.putBoolean("enableVideoCall", isEnabled);
        instance.editor.commit();
    }

    /**
     * 视频通信中是否使用盒子作为摄像头。未保存该值时返回null。
     * （一次性使用，读过后就会被删除）
     */
    public static Boolean takeBoxAsUser() {
        // contains separates "never stored", which returns null, from a stored false, which
        // returns Boolean.FALSE.
        if (!instance.preferences.contains("box_sASUSER")) {
            return null;
        }

        Boolean usingBox = instance.preferences.getBoolean("box_sASUSER", false);
        //读过就删除
        instance.editor.remove("box_sASUSER");
        instance.editor.commit();
        return usingBox;
    }

    public static void setPcLoginKey(String loginKey) {
        instance.editor.putString("PCLoginKey", loginKey);
        instance.editor.commit();
    }

    public static String getPcLoginKey(String defaultValue) {
        return instance.preferences.getString("PCLoginKey", defaultValue);
    }

    public static void setPcLoginPath(String loginPath) {
        instance.editor.putString("PCLoginPath", loginPath);
        instance.editor.commit();

    }

    public static String getPcLoginPath(String defaultValue) {
        return instance.preferences.getString("PCLoginPath", defaultValue);
    }

    public static void setPcLoggedIn(boolean pcLoggedIn) {
        // The stored value is compared first, so writing the same value again neither commits nor
        // broadcasts.
        if (pcLoggedIn != isPcLoggedIn()) {
            instance.editor.putBoolean("PCLogin_hasLoggedIn", pcLoggedIn);
            instance.editor.commit();
            Intent intent = new Intent("cn.com.homedoorbroadcast.pcLoginStatus");
            MHAppRuntimeInfo.getApplication().sendBroadcast(intent);
        }
    }

    public static boolean isPcLoggedIn() {
        return instance.preferences.getBoolean("PCLogin_hasLoggedIn", false);
    }

    /**
     * The time is in milliseconds since the epoch, and apply writes it to disk without blocking
     * the caller.
     */
    public static void saveSipAliveTime() {
        instance.editor.putLong("LAST_SIP_ALIVE_TIME", System.currentTimeMillis());
        instance.editor.apply();
    }


    public static long getSipAliveTime() {
        // Returns 0 when no alive time has ever been saved.
        return instance.preferences.getLong("LAST_SIP_ALIVE_TIME", 0);
    }

    public static void setIgnoredAlertSipAlive(boolean isIgnored) {
        instance.editor.putBoolean("IGNORED_ALERT_SIP_ALIVE", isIgnored);
        instance.editor.commit();
    }

    public static boolean isIgnoredAlertSipAlive() {
        return instance.preferences.getBoolean("IGNORED_ALERT_SIP_ALIVE", false);
    }

    public static void setInternalVersion(boolean isInternal) {
        instance.editor.putBoolean("INTERNAL_VERSION", isInternal);
        instance.editor.commit();
    }

    public static boolean isInternalVersion() {
        return instance.preferences.getBoolean("INTERNAL_VERSION", false);
    }

    public static int getProductType() {
        return instance.preferences.getInt("PRODUCT_TYPE", 0);
    }

    public static boolean isInternalUpgrade() {
        return instance.preferences.getBoolean("INTERNAL_UPGRADE", false);
    }

    public static void setServerHostType(String serverHostType) {
        instance.editor.putString("SERVER_HOST_TYPE", serverHostType);
        instance.editor.commit();
    }

    public static String getServerHostType() {
        // Returns "public" when no host type has been stored.
        return instance.preferences.getString("SERVER_HOST_TYPE", "public");
    }

    public static void setTlsOn(String TlsOn) {
        instance.editor.putString("tls_on", TlsOn);
        instance.editor.commit();
    }

    public static String getDefaultConAndNum(String str) {
        return instance.preferences.getString("DEFAULT_CON_AND_NUM", str);
    }

    public static void setRemoteVoiceOn(boolean isEnabled) {
        instance.editor.putBoolean("REMOTE_VOICE_ON", isEnabled);
        instance.editor.commit();
    }

    public static boolean isRemoteVoiceOn() {
        return instance.preferences.getBoolean("REMOTE_VOICE_ON", false);

    }

    public static void setRemoteVibrateOn(boolean isEnabled) {
        instance.editor.putBoolean("REMOTE_VIBRATE_ON", isEnabled);
        instance.editor.commit();
    }

    public static boolean isRemoteVibrateOn() {
        return instance.preferences.getBoolean("REMOTE_VIBRATE_ON", false);
    }

    public static void setAutoAnswer() {
        // Always stores the string "1"; getAutoAnswer returns its argument until this has run.
        instance.editor.putString("auto_answer", "1");
        instance.editor.commit();
    }

    public static String getAutoAnswer(String str) {
        return instance.preferences.getString("auto_answer", str);
    }

    public static void setBarragesRecord(String barrages) {
        instance.editor.putString("BARRAGES_RECORD", barrages);
        instance.editor.commit();
    }

    public static String getBarragesRecord() {
        // Returns an empty string rather than null when nothing has been recorded.
        return instance.preferences.getString("BARRAGES_RECORD", "");
    }


}
