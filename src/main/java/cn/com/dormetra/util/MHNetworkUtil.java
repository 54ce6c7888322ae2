/*
 * Reports network state from the Android connectivity, Wi-Fi and telephony services, and builds a
 * Basic auth header from the stored login token. isWifiConnected gates getWifiSignalLevel.
 * emitSignalLevel uses both to take a Wi-Fi reading or, when Wi-Fi is not connected, a one-shot
 * cellular reading, and turns either into a coarse 0–2 value pushed through an RxJava Observable.
 * The methods share no state apart from the class lock that isWifiConnected takes.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Static helpers for connectivity checks, auth header building and signal-level reporting; each
 * cellular observation registers its own phone listener.
 */
public class MHNetworkUtil {

    /**
     * True only when an active network exists and reports itself available; a missing connectivity
     * service or no active network both give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connection = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (connection == null) {
            return false;
        } else {
            NetworkInfo netInfo = connection.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取 Base64 形式认证 token
     *
     * @return result[0]:原token result[1]:Basic Auth 头
     */
    public static String[] getAuthHeaders() {
        // Both slots start empty so callers always get a two-element array, even when no token is
        // stored.
        String[] result = {"", ""};
        //token
        result[0] = MHSDKPreference.getInstance().loginToken.get();
        // Without a token the header slot stays empty, and result[0] holds whatever the preference
        // returned, which may be null.
        if (result[0] == null || result[0].length() == 0) {
            return result;
        }
        //时间戳
        long l = System.currentTimeMillis();
        // The plaintext is the token, a millisecond timestamp and the literal "v1", joined by
        // colons; a token "abc" at time 1000 gives "abc:1000:v1", so consecutive calls yield
        // different headers.
        String authString = result[0] + ":" + l + ":" + "v1";

        //Base64 string
        result[1] = "Basic " + new String(Base64.encode(authString.getBytes(), Base64.NO_WRAP));
        return result;
    }

    /**
     * 判断 WiFi 或以太网是否已连接
     *
     * @return boolean
     */

    public synchronized static boolean isWifiConnected(Context context) {

        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);

        if (connectionManager != null) {

            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

            if (networkInfo != null) {

                // Ethernet is treated like Wi-Fi, so a wired link also counts as connected; any
                // other type, such as mobile, falls through to false.
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager
                        .TYPE_ETHERNET) {
                    return networkInfo.isConnected();

                }
            }
        }

        return false;

    }

    /**
     * 获取 WIFI 信号级别
     *
     * @return 0-5
     */
    public static int getWifiSignalLevel(Context context) {

        //判断wifi是否连接状态
        if (!isWifiConnected(context)) {
            return 0;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        int level = 0;
        // Below Android N the level stays 0 even while connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // A lower level means a stronger signal: 0 to -50 dBm gives 1, down to -70 gives 2,
            // down to -80 gives 3, down to -100 gives 4, and anything positive or below -100 gives
            // 5; for example rssi -65 fails the first test and passes the second, giving 2.
            int rssi = connectionInfo.getRssi();
            if (rssi <= 0 && rssi >= -50) {
                level = 1;
                System.out.println("level==========1===========" + rssi);
            } else if (rssi < -50 && rssi >= -70) {
                level = 2;
                System.out.println("level===========2==========" + rssi);
            } else if (rssi < -70 && rssi >= -80) {
                level = 3;
                System.out.println("level==========3===========" + rssi);
            } else if (rssi < -80 && rssi >= -100) {
                level = 4;
                System.out.println("level==========4===========" + rssi);
            } else {
                level = 5;
                System.out.println("level==========5===========" + rssi);
            }
        }
        return level;
    }

    public static Observable<Integer> observeSignalLevel(Context context) {
        // Each subscription runs emitSignalLevel with its own emitter, so the reading is taken at
        // subscribe time rather than when the Observable is created.
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            emitSignalLevel(context, emitter);
        });
    }

    static void emitSignalLevel(Context context, ObservableEmitter<Integer> emitter) throws
            Exception {
        if (isWifiConnected(context)) {
            int result = 0;
            // Maps the Wi-Fi level onto 0–2, where higher is better: level 1 gives 2, level 2
            // gives 1, and 0 or 3–5 give 0; for example rssi -45 gives level 1 and emits 2.
            int code = getWifiSignalLevel(context);
            switch (code) {
                case 1:
                    result = 2;
                    break;
                case 2:
                    result = 1;
            }
            MxLog.info("  wifi level==============" + result);
            // The Wi-Fi path emits and completes synchronously on the subscribing thread.
            emitter.onNext(result);
            emitter.onComplete();
        } else {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService
                    (Context.TELEPHONY_SERVICE);
            // Each subscriber registers its own listener, so every emitter receives a value.
            final PhoneStateListener listener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        int level = 0;
                        // Before Android M the level stays 0, so the result is 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            level = signalStrength.getLevel();
                        }
                        int result = 0;
                        MxLog.info("  level==============" + level);
                        // Cellular levels 3 and 4 give 1, level 5 gives 2 and every other level
                        // gives 0, matching the 0–2 scale of the Wi-Fi branch.
                        switch (level) {
                            case 3:
                            case 4:
                                result = 1;
                                break;
                            case 5:
                                result = 2;
                                break;
                        }
                        emitter.onNext(result);
                        // Unregistering after the first update makes this a one-shot read.
                        telephonyManager.listen(this, LISTEN_NONE);
                        emitter.onComplete();
                    }
            };
            // Nothing is emitted until the telephony service delivers the first signal-strength
            // callback.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

}
