/*
 * Runs as a started Service that samples device health and turns each reading into an alarm handed
 * to AlarmExcutor. CPU (every 20 s, first after 1 min) and memory (every 4 min, first after 30 s)
 * are sampled by self-reposting runnables on one Handler. Each start command also posts a one-shot
 * camera, SD card and ROM check after 35 s. It then sets an AlarmManager wake-up one hour ahead,
 * whose broadcast starts the service again, so those checks repeat hourly. Login events from the
 * SDK event bus report a stored crash event and upload device info once, and onDestroy stops the
 * posted tasks and unregisters.
 */
package com.telvilix.mhalarm.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.device.RequestUploadDevicesInfo;
import com.telvilix.mhalarm.AlarmExcutor;
import com.telvilix.mhalarm.alarm.alarms.CameraAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.CpuAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.MemoryAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.RomAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.SDCardAlarmGenerator;
import com.telvilix.mhalarm.alarm.events.CrashEventGenerator;
import com.telvilix.mhalarm.utils.AlarmOrEventPreference;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收集，上报告警相关
 */

public class CollectionAlarmService extends Service {

    /**
     * Self-repeating CPU sampler, first posted from onCreate. The usage arrives through a
     * callback, and the repost below does not wait for it, so samples keep coming every 20 s even
     * if a callback is late or never fires.
     */
    private Runnable cpuRunnable = new Runnable() {
        @Override
        public void run() {
            ResourceHelper.getInstance().requireCpuInfo(new ResourceHelper.RequireCpuInfo() {
                @Override
                public void onCpuUsedRate(int cpuUsedRate) {
                    MxLog.debug(getClass().getSimpleName(), "cpuUsedRate=json---" + cpuUsedRate);
                    AlarmExcutor.getInstance().addAlarm(new CpuAlarmGenerator().generate(cpuUsedRate));
                }
            });
            if (MxHandler == null) {
                MxHandler = new Handler();
            }
            //20s采集cpu使用率
            MxHandler.postDelayed(this, 20 * 1000);
        }
    };

    /**
     * Shared lazily by the three rate calculations, which all run on the Handler's thread. Its
     * pattern with US symbols rounds to two decimals and always writes a dot separator that
     * parseDouble accepts.
     */
    private DecimalFormat decimalFormat;


    /**
     * Memory sampler, first run 30 s after onCreate and then every 4 minutes. Example: total 2048
     * and available 512 give used 1536 and a rate of 75.0.
     */
    private Runnable memoryRunnable = new Runnable() {
        @Override
        public void run() {
            //内存总大小
            double totalMemory = ResourceHelper.getInstance().getTotalMemory();
            //内存可用大小
            double availableMemory = ResourceHelper.getInstance().getAvailableMemory();
            //已用内存大小
            double usedMemory = totalMemory - availableMemory;
            //已使用比率
            double memoryUsedRate = usedMemory / totalMemory * 100;

            if (decimalFormat == null) decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            memoryUsedRate = Double.parseDouble(decimalFormat.format(memoryUsedRate));


            MxLog.debug(getClass().getSimpleName(), "memoryUsedRate=json---" + memoryUsedRate);
            // The generator gets the raw totals as well as the rounded percentage, so its alarm
            // can carry both sizes.
            AlarmExcutor.getInstance().addAlarm(new MemoryAlarmGenerator().generate(totalMemory, usedMemory, memoryUsedRate));

            if (MxHandler == null) {
                MxHandler = new Handler();
            }
            MxHandler.postDelayed(this, 4 * 60 * 1000);

        }
    };
    /**
     * Created in onCreate, which runs on the main thread, so every runnable posted here runs on
     * the main thread.
     */
    private Handler MxHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration makes onMessageEvent receive login status events until onDestroy
        // unregisters it.
        MHCore.getInstance().getEventBus().register(this);
        // The action must match the Intent built in scheduleNextAlarm, or the hourly wake-up is
        // never turned into a restart.
        registerReceiver(nextAlarmReceiver, new IntentFilter("com.dormetra.mingxin.COLLECTION_ALARM_PARAM"));

        if (MxHandler == null) {
            MxHandler = new Handler();
        }
        // Staggered first runs: memory at 30 s, CPU at 60 s. Each then reposts itself at its own
        // interval.
        MxHandler.postDelayed(cpuRunnable, 1 * 60 * 1000);
        MxHandler.postDelayed(memoryRunnable, 30 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The date is formatted only to test its leading year digits below.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date currentData = new Date();
        String date = mSimpleDateFormat.format(currentData);
        MxLog.debug(CollectionAlarmService.class.getSimpleName(), "onStartCommand-----entry---date=" + date);
        //日期校验
        if (!date.startsWith("1970") && !date.startsWith("2014")) {
            if (MxHandler == null) {
                MxHandler = new Handler();
            }
            //开机后定时检查摄像头状态--35s后上报
            MxHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ResourceHelper.getInstance().requireCameraState(new ResourceHelper.RequireCameraState() {
                        @Override
                        public void onCameraState(String productType, boolean isCameraNormal, boolean isPrimaryCamera) {
                            MxLog.debug(getClass().getSimpleName(), "isCameraNormal=json---" + isCameraNormal + " productType=" + productType);
                            AlarmExcutor.getInstance().addAlarm(new CameraAlarmGenerator().generate(isCameraNormal));
                        }
                    });
                    //外部储存卡
                    double[] mSDCardSize = ResourceHelper.getInstance().getSDCardSize();
                    //外部存储卡总大小
                    double totalSDCard = mSDCardSize[0];
                    //外部存储卡可用大小
                    double avalibaleSDCard = mSDCardSize[1];

                    double usedSDCard = totalSDCard - avalibaleSDCard;

                    // Example: total 32 and available 8 give used 24 and a rate of 75.0.
                    double SDCardUsedRate = usedSDCard / totalSDCard * 100;

                    if (decimalFormat == null) decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    // Rounds to two decimals by formatting and parsing, so 37.456 becomes 37.46.
                    // DecimalFormat uses US symbols, so the decimal separator is always a dot
                    // that parseDouble accepts.
                    SDCardUsedRate = Double.parseDouble(decimalFormat.format(SDCardUsedRate));
                    MxLog.debug(getClass().getSimpleName(), "SDCardUsedRate=json---" + SDCardUsedRate);
                    AlarmExcutor.getInstance().addAlarm(new SDCardAlarmGenerator().generate(totalSDCard, usedSDCard, SDCardUsedRate));
                    //内部存储卡
                    double[] mRomSize = ResourceHelper.getInstance().getRomSize();
                    //ROM内部存储卡总大小
                    double totalRom = mRomSize[0];
                    //ROM内部存储卡可用大小
                    double avalibaleRom = mRomSize[1];

                    double usedRom = totalRom - avalibaleRom;

                    double romUsedRate = usedRom / totalRom * 100;

                    if (decimalFormat == null) decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    romUsedRate = Double.parseDouble(decimalFormat.format(romUsedRate));
                    MxLog.debug(getClass().getSimpleName(), "romUsedRate=json---" + romUsedRate);
                    AlarmExcutor.getInstance().addAlarm(new RomAlarmGenerator().generate(totalRom, usedRom, romUsedRate));
                }
            }, 35 * 1000);

        }


        // Runs on every start, whether or not the date test passed, so each start pushes the next
        // restart one hour ahead.
        scheduleNextAlarm();

        // The service relies on the base class for its restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    private void scheduleNextAlarm() {


        Intent intentToWakeUp = new Intent("com.dormetra.mingxin.COLLECTION_ALARM_PARAM");
        // Request code 0 and the same action match the previous PendingIntent, which
        // FLAG_CANCEL_CURRENT cancels. Together with AlarmManager replacing an alarm for an equal
        // intent, at most one wake-up is pending.
        PendingIntent alarmToWakeUpIntent = PendingIntent.getBroadcast(this, 0, intentToWakeUp, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 一小时后再次触发
        Long triggerAtMillis = System.currentTimeMillis() + 3600000L;
        if (alarm == null) {
            MxLog.error("alarmManager == null");
            return;
        }
        // From API 19 set is inexact, so the wake-up may arrive later than one hour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmToWakeUpIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmToWakeUpIntent);
        }


    }

    /**
     * The hourly alarm that scheduleNextAlarm sets starts the service again, which runs the
     * collection again and sets the next one.
     */
    private final BroadcastReceiver nextAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the service is alive this call reaches onStartCommand only, without a new
            // onCreate, so the periodic runnables are not duplicated.
            startService(new Intent(context, CollectionAlarmService.class));
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    /**
     * POSTING runs the handler on whatever thread posted the login event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus messageEvent) {

        if (MHCore.getInstance().getLoginService().isLoggedIn()) {

            // Defaults to true, so with nothing stored no crash event is sent. The thread and
            // trace default to empty strings.
            boolean isReported = AlarmOrEventPreference.getInstance().reported.get(true);
            ResourceHelper.getInstance().setLoginState(true);
            MxLog.debug(CollectionAlarmService.class.getSimpleName(), "isReported----" + isReported);
            if (!isReported) {
                boolean isNormal = AlarmOrEventPreference.getInstance().normal.get(false);
                String crraceThread = AlarmOrEventPreference.getInstance().crashThread.get("");
                String crashTrace = AlarmOrEventPreference.getInstance().crashTrace.get("");
                AlarmExcutor.getInstance().addAlarm(new CrashEventGenerator().generate(isNormal, crraceThread, crashTrace));
            }

            // uploadPending starts true and is cleared before the upload, so each service instance
            // uploads at most once, and only when the runtime flag enables it.
            if (MHAppRuntimeInfo.isUploadDevicesInfoEnabled() && uploadPending) {
                uploadPending = false;
                uploadDevicesInfo();
            }
        } else if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            ResourceHelper.getInstance().setLoginState(false);
        }
    }

    //运维上传设备信息
    private boolean uploadPending = true;

    /**
     * With no self contact it returns at once. uploadPending is already false, so later login
     * events of this instance do not try again.
     */
    private void uploadDevicesInfo() {
        MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();
        if (null == contact) return;

        final String tvSerial = MHAppRuntimeInfo.getTvSerial();
        // The numeric id is turned into a string by concatenation.
        final String contactId = contact.getId() + "";
        final String contactInfo = contact.getName();
        final String name = MHAppRuntimeInfo.getBaseUrl();
        final String password = MHAppRuntimeInfo.getUserName();

        // The values are captured above on the calling thread. The request is built and run on a
        // new thread so the network call stays off it.
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                RequestUploadDevicesInfo requestUploadDevicesInfo = new RequestUploadDevicesInfo(tvSerial, contactId, contactInfo, name, password, new HttpJsonObjectCallback(false) {
                    @Override
                    public void onSuccess(JsonObject json) {
                        MxLog.debug(CollectionAlarmService.class.getSimpleName(), "succ-----: " + json);
                    }

                    @Override
                    protected void onFailure(int retCode, @Nullable JsonObject json) {
                        MxLog.debug(CollectionAlarmService.class.getSimpleName(), "  code-----" + retCode + " json=" + json);
                    }
                });

                // The request is always built but only executed when the value passed as password,
                // taken from getUserName, is valid.
                if (StringUtil.isValid(password)) {
                    MHRequestExecutor.execute(requestUploadDevicesInfo);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MxHandler != null) {
            // A null token removes every pending runnable, which ends the self-reposting CPU and
            // memory loops and any pending 35 s check.
            MxHandler.removeCallbacksAndMessages(null);
        }
        // Unregistering here means a later hourly broadcast is no longer turned into a restart by
        // this instance.
        unregisterReceiver(nextAlarmReceiver);
        MHCore.getInstance().getEventBus().unregister(this);
    }


}
