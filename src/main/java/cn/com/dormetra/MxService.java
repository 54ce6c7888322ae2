/*
 * Runs a background service that keeps the SIP stack and the login session alive and tracks
 * network health. onCreate arms two RTC_WAKEUP alarms: a 30-minute keep-alive and a one-minute SIP
 * NAT keep-alive. onStartCommand handles intents carrying those alarm actions. It takes a
 * 90-second partial wake lock, then either re-arms the keep-alive alarm or runs one Linphone
 * iterate before re-arming the NAT alarm. A TimeClock worker refreshes the login token under its
 * own wake lock. Heartbeat events, HTTP results and connectivity broadcasts update shared health
 * flags, and broadcastNetworkStatus checks with the server before storing a status code on the
 * application and broadcasting it.
 */
package cn.com.dormetra;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import cn.com.dormetra.util.APKUtil;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.newtork.http.MHIExecuteResult;
import com.telvilix.mhsdk.newtork.push.MessageEventPushHeartbeatHealth;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Assert;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;

public class MxService extends Service
        implements LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener{

    /**
     * Wall-clock time in milliseconds of the pending keep-alive alarm. It starts at 0, so the
     * first scheduleKeepAlive call always arms an alarm.
     */
    long keepAliveAlarmTime = 0;

    /**
     * Wall-clock time in milliseconds of the pending SIP NAT alarm. It starts at 0, so the first
     * call always arms one.
     */
    long sipNatKeepAliveAlarmTime = 0;

    /**
     * Runs on the main thread. Each tick takes a partial wake lock and passes it to
     * refreshSession, which releases it when the refresh callback fires. If no refresh is started,
     * the 90-second timeout ends the lock. The lock is null when PowerManager is unavailable.
     */
    TimeClock.TimerWorker refreshTokenTimer = new TimeClock.TimerWorker(
            "refreshToken", TimeClock.ThreadMode.MAIN_THREAD, 0, 30 * 60) {
        @Override
        public void onTick() {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mWakeLock = null;
            if (pm != null) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MingXin");
                // The timeout lets the lock end even if no callback ever runs. After
                // setReferenceCounted(false), a single release() frees it.
                mWakeLock.acquire(90 * 1000L);
                mWakeLock.setReferenceCounted(false);
            }

            refreshSession(mWakeLock);
        }
    };


    @Override
    public void onCreate() {
        MxLog.warn("onCreate");
        // Alarms are armed first, so they are pending before the Linphone service and the
        // listeners are set up.
        scheduleSipNatKeepAlive();
        scheduleKeepAlive();

        super.onCreate();

        MxLog.debug(new APKUtil(this).getApkInfo());
        LinphoneUtils.startServiceAndWaitUntilReady(null);
        // Removing before adding keeps this service registered only once, even if it was already a
        // listener.
        LinphoneManager.removeListener(this);
        LinphoneManager.addListener(this);
        // The custom netchange action and system connectivity changes both route to
        // networkChangeReceiver.
        IntentFilter networkChange = new IntentFilter();
        networkChange.addAction("com.dormetra.mingxin.netchange");
        networkChange.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, networkChange);
        MHCore.getInstance().getEventBus().register(this);

        TimeClock.getInstance().register(refreshTokenTimer);

        // Static hook through which LinphoneManager asks for the audio output devices. It
        // delegates to getAudioOutputDevices.
        LinphoneManager.audioHelper = new LinphoneManager.IAudioHelper() {
            @Override
            @RequiresApi
            public AudioDeviceInfo[] getAudioDevicesOutputs(
                    @NonNull AudioManager audioManager) {
                return getAudioOutputDevices(audioManager);
            }
        };
    }

    @Override
    public void onDestroy() {
        // Undoes the listener, receiver and event bus registrations made in onCreate.
        super.onDestroy();
        MxLog.warn();
        LinphoneManager.removeListener(this);
        unregisterReceiver(networkChangeReceiver);
        MHCore.getInstance().getEventBus().unregister(this);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        MxLog.debug(intent, flags, startId);

        // A null intent or null action becomes "", so every equals() comparison below works
        // without a null check.
        final String action = intent != null && intent.getAction() != null
                ? intent.getAction() : "";

        // Every start takes a 90-second lock that is not reference counted. Each branch either
        // releases it or leaves it to expire by its timeout.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "MingXin");
        mWakeLock.acquire(90 * 1000L);
        mWakeLock.setReferenceCounted(false);

        // Time change, boot completed and the keep-alive alarm action all re-arm the keep-alive
        // alarm. The wake lock here ends only by its timeout.
        if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                action.equals(Intent.ACTION_BOOT_COMPLETED)
                ||
                action.equals("cn.com.dormetra.service.keepAliveTimer"))
        {
            scheduleKeepAlive();
        } else if (action.equals("cn.com.homedoorbroadcast.logStatusChanged")) {
            mWakeLock.release();
        } else if (action.equals("cn.com.dormetra.service.keepSipNatAliveTimer")) {
            // Records the SIP alive time. It then pumps Linphone once on a new thread and waits 2
            // s before re-arming the NAT alarm. The finally block releases the wake lock on every
            // path of that thread.
            SharePreferenceUtil.saveSipAliveTime();
            if (LinphoneManager.isInstanciated()) {
                ThreadUtil.postNewThreadTagged(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LinphoneManager.getLc().iterate();
                            Thread.sleep(2000);
                            scheduleSipNatKeepAlive();
                        } catch (InterruptedException e) {
                            MxLog.error("Cannot sleep for 2s", e);
                        } finally {
                            mWakeLock.release();
                        }
                    }
                });
            } else {
                mWakeLock.release();
            }
        } else {
            // Any remaining action must be empty. A non-empty unknown action makes Assert throw an
            // AssertionError before the lock is released.
            Assert.assertTrue(action.length() == 0);
            mWakeLock.release();
        }

        // 告诉系统不要自动重启
        return START_NOT_STICKY;
    }

    /**
     * Carries no methods. onBind returns a new instance for each bind.
     */
    public class ServiceBinder extends Binder {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        MxLog.warn("onBind");
        return new ServiceBinder();
    }

    /**
     * Skips arming while a pending alarm is in the future and less than 30 minutes away. Example:
     * the alarm is at 2,800,000 and now is 1,600,000. The gap of 1,200,000 is under 1,800,000, so
     * it returns. If the clock moved back so the alarm is over 30 minutes ahead, it re-arms; that
     * is why TIME_CHANGED calls this.
     */
    private void scheduleKeepAlive() {
        long now = System.currentTimeMillis();
        if (now < keepAliveAlarmTime && keepAliveAlarmTime - now < 30 * 60 * 1000) {
            // 30分钟之内已经有过一次alarm
            return;
        }

        // FLAG_CANCEL_CURRENT with the same request code and action replaces any earlier
        // keep-alive pending intent, so only one keep-alive alarm stays armed. The NAT alarm uses
        // a different action, so the two do not collide.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("cn.com.dormetra.service.keepAliveTimer"),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        keepAliveAlarmTime = now + 30 * 60 * 1000;
        setAlarm(alarmManager, keepAliveAlarmTime, pendingIntent);
    }

    /**
     * Same scheme as scheduleKeepAlive with a 60-second window. It is called on create and again 2
     * s after each NAT iterate.
     */
    private void scheduleSipNatKeepAlive() {
        long now = System.currentTimeMillis();
        if (now < sipNatKeepAliveAlarmTime && sipNatKeepAliveAlarmTime - now < 60 * 1000) {
            // 1分钟之内已经有过一次alarm
            return;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("cn.com.dormetra.service.keepSipNatAliveTimer"),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        sipNatKeepAliveAlarmTime = now + 60 * 1000;
        setAlarm(alarmManager, sipNatKeepAliveAlarmTime, pendingIntent);
    }

    /**
     * Lint's NewApi warning is suppressed because setExact is only reached on KitKat or later.
     * RTC_WAKEUP wakes the device at the wall-clock time.
     */
    @SuppressLint("NewApi")
    private void setAlarm(AlarmManager alarmManager, long time, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // set() is inexact, giving the application an alarm sometime after the [start time].
            // setExact() will try its best to give the exact time you ask for.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Starts a token refresh only when none is already running. Success and failure both release
     * the given lock. When a refresh is already running, the lock is left to its own timeout.
     */
    private void refreshSession(@Nullable final PowerManager.WakeLock wakeLock) {
        MxLog.info();
        if (!MHCore.getInstance().getLoginService().isRefreshingToken()) {
            MHCore.getInstance().getLoginService().refreshToken(
                    new MHOperationCallback.JsonCallback() {
                        @Override
                        public void onSuccess(@Nullable JsonObject response) {
                            super.onSuccess(response);
                            if (wakeLock != null) {
                                wakeLock.release();
                            }
                        }

                        @Override
                        public void onFailure(int resultCode, @Nullable JsonObject response) {
                            super.onFailure(resultCode, response);
                            if (wakeLock != null) {
                                wakeLock.release();
                            }
                        }
                    });
        }
    }

    /**
     * 心跳健康情况
     */
    private boolean heartbeatHealthy = true;
    /**
     * 连续失败的请求数
     */
    private int serverFailureCount = 0;
    /**
     * 服务器是否可达(HTTP请求未连续失败)
     */
    private boolean serverReachable = true;

    /**
     * 网络是否连接上
     */
    private boolean networkConnected = true;


    /**
     * 网络是否正常(网络连接上+心跳健康)
     */
    private boolean networkOk = true;

    /**
     * HTTP请求连续失败多少次之后, 认为网络出现异常
     */
    private static final int MAX_CONTINUOUS_FAILURE_IN_HTTP = 3;

    /**
     * Acts only on a real change in heartbeat health, then recomputes the combined network flag.
     */
    public void setHeartbeatHealthy(boolean isHeartbeatHealthy) {
        if (this.heartbeatHealthy != isHeartbeatHealthy) {
            this.heartbeatHealthy = isHeartbeatHealthy;
            MxLog.debug("心跳健康状况为", this.heartbeatHealthy);
            updateNetworkStatus();
        }
    }

    /**
     * Ignores the event payload and reads the current health from the push service instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEventPushHeartbeatHealth event) {
        setHeartbeatHealthy(MHCore.getInstance().getPushService().isHeartbeatHealthy());
    }

    /**
     * A result with a response counts as a server success, and one with an exception counts as a
     * failure. A result with neither is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MHIExecuteResult event) {
        if (event.getResponse() != null) {
            onServerResult(true);
        } else if (event.getException() != null) {
            onServerResult(false);
        }
    }

    /**
     * 处理一次HTTP请求的结果
     */
    public void onServerResult(boolean serverOk) {
        // While the server is reachable, failures increment the counter. Reaching exactly
        // MAX_CONTINUOUS_FAILURE_IN_HTTP (3) marks it unreachable and broadcasts once. While
        // unreachable, failures change nothing. The first success restores reachability, resets
        // the count to 0 and broadcasts.
        if (serverReachable) {
            if (!serverOk) {
                serverFailureCount++;
                if (serverFailureCount == MAX_CONTINUOUS_FAILURE_IN_HTTP) {
                    // 已经连续失败达到n次
                    serverReachable = false;
                    broadcastNetworkStatus();
                }
            }
        } else {
            if (serverOk) {
                serverReachable = true;
                serverFailureCount = 0;
                broadcastNetworkStatus();
            }
        }
    }

    /**
     * networkOk is true only when the heartbeat is healthy and the network is connected. A
     * broadcast goes out only when this combined value flips.
     */
    private void updateNetworkStatus() {
        boolean ok = heartbeatHealthy && networkConnected;
        if (ok != networkOk) {
            networkOk = ok;
            broadcastNetworkStatus();
        }
    }

    /**
     * Does nothing when isXinjiangFlavor is true. Otherwise it asks the server for its info, and
     * every callback path stores a status and then sends the same action-only intent. Receivers
     * therefore read the code from the application. On failure the code is 2 (WAN_ERR) if a
     * network is available, else 1 (LAN_ERR). On success it is 0 (NET_OK) if networkOk, else 3
     * (SERVER_ERR).
     */
    public void broadcastNetworkStatus() {
        // 向服务器查询状态, 再据此广播当前网络状态
        final Intent intent = new Intent();
        intent.setAction("cn.com.dormetra.network.status");
        if (MHAppRuntimeInfo.isXinjiangFlavor()) {
            return;
        } else {
            MHBossService.getInstance().requestServerInfo(
                    new MHOperationCallback.SimpleCallback() {
                        @Override
                        public void onFailure(int resultCode) {
                            if (MHNetworkUtil.isNetworkAvailable(
                                    PhoneCallApplication.getInstance())) {
                                MxLog.info("now,the network status=WAN_ERR");
                                PhoneCallApplication.getInstance().setNetStatus(2);
                                sendBroadcast(intent);
                            } else {
                                MxLog.info("now,the network status=LAN_ERR");
                                PhoneCallApplication.getInstance().setNetStatus(1);
                                sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            PhoneCallApplication.getInstance().setNetStatus(
                                    networkOk ? 0 : 3);
                            MxLog.info(networkOk ? "now,the network status=NET_OK"
                                    : "now,the network status=SERVER_ERR");
                            sendBroadcast(intent);
                        }
                    });
        }
    }

    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {

    }

    /**
     * Ignores the received intent's contents. Each connectivity or custom netchange broadcast
     * triggers a server-checked status broadcast.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastNetworkStatus();
        }
    };

    /**
     * Runs on the posting thread. An id of -1 is ignored. Any other new id deletes every file in
     * the app's database directory. The process is killed only if at least one file was actually
     * deleted.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final MHIContactService.MessageEventMyIdChanged event) {
        if (event.newId == -1L) {
            return;
        }

        MxLog.warn("my id changed, clear db and reboot...");

        boolean shouldReboot = false;
        // Taking the parent of a database path yields the database directory itself, whether or
        // not a database with that name exists.
        File databaseDir = MHAppRuntimeInfo.getApplication()
                .getDatabasePath("1").getParentFile();
        if (databaseDir != null && databaseDir.exists() && databaseDir.isDirectory()) {
            File[] files = databaseDir.listFiles();
            for (File file: files) {
                if (file.delete()) {
                    MxLog.info(file);
                    shouldReboot = true;
                } else {
                    MxLog.warn("deleted failed:", file);
                }
            }
        }

        if (shouldReboot) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * AudioManager.getDevices exists from API 23. The returned array lists only output devices.
     */
    @RequiresApi
    public static AudioDeviceInfo[] getAudioOutputDevices(@NonNull AudioManager am) {
        return am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    }
}
