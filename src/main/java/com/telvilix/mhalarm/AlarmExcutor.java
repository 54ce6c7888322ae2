/*
 * Queues alarms and events for upload and sends them from a single background thread. addAlarm and
 * addAlarms drop items that the Filter rejects and put the rest into AlarmCacheHelper. The Taker
 * thread, started by the private constructor when the singleton is first used, polls that cache
 * and executes one ReportApi request per item. Callers report request results through
 * resetRetryWait and increaseRetryWait, which set the pause the Taker takes before each poll.
 */
package com.telvilix.mhalarm;

import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;
import com.telvilix.mhalarm.alarm.Filter;
import com.telvilix.mhalarm.alarm.ReportApi;
import com.telvilix.mhalarm.utils.AlarmCacheHelper;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MxLog;

import java.util.List;

/**
 * <pre>
 * 1, 单例, 提供接口放入 等待上传的 alarm (or event)
 * 2, 内部 taker 线程 负责队列中取 alarm 并上传至服务器
 * </pre>
 */
public class AlarmExcutor {
    private static class SingletonInstance {
        private static final AlarmExcutor instance = new AlarmExcutor();
    }

    public static AlarmExcutor getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * While positive, this pause is applied before every poll. It is 0 after a success and grows
     * by 5 s per failure, up to 60 s.
     */
    private long retryWaitMillis = 0L;

    private Filter filter = new Filter();

    private AlarmExcutor() {
        // 上传线程
        new Thread(new Taker(), "AlarmExcutor")
                .start();
    }

    public void addAlarms(List<BaseAlarmOrEvent> alarmInfos) {
        // A null list is ignored; each item is filtered and cached one by one, in the same way as
        // addAlarm.
        if (alarmInfos != null) {
            for (BaseAlarmOrEvent info : alarmInfos) {
                if (filter.isFiltered(info)) {
                    continue;
                }
                // log
                MxLog.info("add alarm/event info,", info);
                AlarmCacheHelper.getInstance().add(info);
            }
        }
    }

    public void addAlarm(BaseAlarmOrEvent info) {
        if (filter.isFiltered(info)) {
            return;
        }
        // log
        MxLog.info("add alarm/event info,", info);
        AlarmCacheHelper.getInstance().add(info);
    }

    private class Taker implements Runnable {

        @Override
        public void run() {
            // Loops forever; any Throwable, including an interrupt during a sleep, is logged and
            // the loop goes on.
            while (true) {
                try {

                    /**
                     * 当网络连通时才尝试取数据; 同时判断指标开关(用于异常指标关闭)
                     */
                    while (!(ResourceHelper.getInstance().isNetworkConnected() && ResourceHelper.getInstance().isAlarmEnabled())) {
                        Thread.sleep(3000);
                    }
                    /**
                     * http请求失败时做休眠处理
                     */
                    if (retryWaitMillis > 0) {
                        Thread.sleep(retryWaitMillis);
                    }

                    BaseAlarmOrEvent baseAlarmOrEvent = AlarmCacheHelper.getInstance().poll();

                    // Uploads only when the alarmUpload preference is true. Otherwise, or when
                    // poll returns null, the thread sleeps 3 s, and an item already polled while
                    // upload is off is not put back.
                    if (baseAlarmOrEvent != null && MHAppPreference.getInstance().alarmUpload.get(false)) {
                        MHRequestExecutor.execute(new ReportApi(baseAlarmOrEvent));
                    } else {
                        Thread.sleep(3000);
                    }

                } catch (Throwable e) {
                    MxLog.info(null, e);
                }
            }
        }

    }

    /* ========================================================
     * 以下为 提供 响应结果给AlarmExcutor 处理(控制器)
     * ========================================================
     */

    /**
     * 当请求成功时 重置
     */
    public void resetRetryWait() {
        retryWaitMillis = 0;
    }

    /**
     * 当请求失败时 调用方调用
     */
    public void increaseRetryWait() {
        // For example, three failures in a row give 15000 ms, and the 12th failure reaches the
        // 60000 ms cap.
        retryWaitMillis += 5000;
        if (retryWaitMillis > 60 * 1000) {
            retryWaitMillis = 60 * 1000;
        }
        MxLog.debug(new Object[]{"waitMillisecondForRetry:", retryWaitMillis});
    }
}
