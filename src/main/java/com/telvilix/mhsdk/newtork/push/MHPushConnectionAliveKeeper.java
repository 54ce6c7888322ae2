/*
 * Keeps one MHPushConnection up while the user is logged in, driven by a TimeClock timer worker.
 * On each tick it reconnects a connection that is disconnected or has been connecting for 10 s or
 * more, and it sends a heartbeat every 30 s, or every 6 s after a reply was missed. When two or
 * more heartbeats stay unanswered past 6 s, it closes the channel so a later tick reconnects it.
 * Replies reach the "heartbeat_res" handler through MHPushDispatcher; it clears the pending send
 * times, restores the 30-second interval and posts health events. stop() must be called to undo
 * the bus and dispatcher registrations.
 */
package com.telvilix.mhsdk.newtork.push;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHPushConnectionAliveKeeper {

    private String tag;
    private final MHPushConnection connection;
    /**
     * While logged out, each tick only closes the connection; the steps below run only while
     * logged in.
     */
    private TimeClock.TimerWorker timerWorker = new TimeClock.TimerWorker("PushKeeper", TimeClock.ThreadMode.TICK_THREAD, 1) {
        @Override
        public void onTick() {
            if (loggedIn) {
                //////////  keep connection ///////////
                checkConnection();
                //////////  keep heartbeat ///////////
                sendHeartbeatIfDue();
                // 计算出现几次无应答
                int lost = countTimedOutHeartbeats();
                // Any unanswered heartbeat switches to the 6-second interval. For example, a
                // heartbeat sent at 0 counts as lost at about 6 s, the next is sent about one tick
                // later, and once that one is also 6 s old, lost reaches 2 and the channel is
                // restarted.
                if (lost > 0) {
                    useFastHeartbeat();
                }
                // 至少两次心跳无应答, 断开链接
                if (lost >= 2 && alive) {
                    // Clearing alive first makes the health event and the restart happen once per
                    // outage, until a reply sets alive again.
                    alive = false;
                    // 通知
                    MHCore.getInstance().getEventBus().postSticky(new MessageEventPushHeartbeatHealth());
                    // 通道异常.
                    MxLog.warn(tag, " 因PUSH心跳连续丢失，重启PUSH通道");
                    stopConnection();
                }
            } else {
                stopConnection();
            }
        }

        @Override
        public String toString() {
            return tag;
        }
    };

    /**
     * This object is not usable anymore.
     */
    private volatile Boolean stopped = false;
    /**
     * True only when not stopped and the login service reports logged in; it is refreshed at
     * construction, on login events and in stop().
     */
    private volatile boolean loggedIn = false;
    /**
     * Starts false, so the first heartbeat reply also posts a health event.
     */
    volatile boolean alive;

    /////////////  keep heartbeat ///////////////
    private long heartbeatIntervalMillis = 30 * 1000;
    /**
     * Uptime-based, like the values in sentHeartbeatTimes. Starting at 0 makes the first heartbeat
     * due as soon as the device uptime exceeds the interval.
     */
    private long lastHeartbeatSentTime = 0;
    /**
     * Send times still waiting for a reply; the set is cleared on any reply, on reconnect and when
     * the connection is stopped.
     */
    private final HashSet<Long> sentHeartbeatTimes = new HashSet<>();

    /**
     * Wall-clock milliseconds of the last reply, unlike the uptime-based send times.
     */
    private long lastResponseTime = 0;

    /**
     * Registers with the event bus and the dispatcher before the timer starts, so replies and
     * login changes are seen from the first tick.
     */
    MHPushConnectionAliveKeeper(@NonNull MHPushConnection connection) {
        MHCore.getInstance().getEventBus().register(this);
        MHPushDispatcher.getInstance().addHandler("heartbeat_res", responseHandler);
        this.connection = connection;
        this.tag = "alivekeeper-" + connection.getName();
        refreshLoginState();
        startTimer();
    }

    MHPushConnection getConnection() {
        return connection;
    }

    private void checkConnection() {
        if (connection == null) {
            return;
        }
        boolean needRestart = false;
        // Only an attempt that has been connecting for 10000 ms or more forces a restart; a
        // DISCONNECTED connection falls through and is reconnected.
        if (connection.isConnecting()) {
            long elapsed = connection.getConnectingElapsedMillis();
            needRestart = (elapsed >= 10000);
        }
        // 如果连接中，但超时，需要重启一下
        if (!needRestart && (connection.isConnected() || connection.isConnecting())) {
            return;
        }
        // Old send times are dropped so heartbeats sent on the previous socket don't count as lost
        // on the new one.
        sentHeartbeatTimes.clear();
        try {
            stopConnection();
            connection.connect();
        } catch (Exception ex) {
            MxLog.error(null, ex);
        }
    }

    private void stopConnection() {
        // Does nothing when the connection is already DISCONNECTED, so a failed connection is not
        // closed twice.
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        sentHeartbeatTimes.clear();
        connection.disconnect();
    }

    private boolean isConnectionAlive() {
        return connection != null && connection.isConnected();
    }

    private void startTimer() {
        TimeClock.getInstance().register(timerWorker);
    }

    void stop() {
        // Setting stopped first makes the refreshLoginState call below yield false, so a tick that
        // is still running only closes the connection.
        stopped = true;
        MHCore.getInstance().getEventBus().unregister(this);
        MHPushDispatcher.getInstance().removeHandler("heartbeat_res", responseHandler);

        refreshLoginState();
        TimeClock.getInstance().unregister(timerWorker);
        // 停止websocket
        stopConnection();
    }

    private void refreshLoginState() {
        loggedIn = (!stopped && MHCore.getInstance().getLoginService().isLoggedIn());
        MxLog.debug(tag, loggedIn);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        // The refresh runs on the service thread rather than on the thread that posted the login
        // event.
        ThreadUtil.postService(new Runnable() {
            @Override
            public void run() {
                refreshLoginState();
            }
        });
    }

    /**
     * Posted as a sticky event on every heartbeat reply, with no fields.
     */
    public static class MessageEventPushHeartbeatResponsed {
    }

    private void useFastHeartbeat() {
        heartbeatIntervalMillis = 6 * 1000;
    }

    private void useNormalHeartbeat() {
        heartbeatIntervalMillis = 30 * 1000;
    }

    private void sendHeartbeatIfDue() {
        // 未连接, 什么都不做
        if (!isConnectionAlive()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastHeartbeatSentTime;
        // The interval must be strictly exceeded: with 30000 ms, an elapsed time of exactly 30000
        // still waits.
        if (elapsed <= heartbeatIntervalMillis) {
            return;
        }
        // 发送心跳
        connection.sendHeartbeat();
        // 记录时间
        lastHeartbeatSentTime = now;
        synchronized (sentHeartbeatTimes) {
            sentHeartbeatTimes.add(lastHeartbeatSentTime);
        }
    }

    private int countTimedOutHeartbeats() {
        synchronized (sentHeartbeatTimes) {
            int count = 0;
            long now = SystemClock.elapsedRealtime();
            for (Long time : sentHeartbeatTimes) {
                long elapsed = now - time;
                // A heartbeat counts as lost once it is older than 6000 ms, whatever the current
                // interval.
                if (elapsed > 6000) {
                    count++;
                }
            }
            return count;
        }
    }


    private MHIPushMessageHandler responseHandler = new MHIPushMessageHandler() {
        @Override
        public void onMessageReceived(String name, JsonObject event, String from) {
            // Runs on the service thread, because the dispatcher delivers each handler call
            // through ThreadUtil.postService.
            lastResponseTime = System.currentTimeMillis();
            MHCore.getInstance().getEventBus().postSticky(new MessageEventPushHeartbeatResponsed());
            synchronized (sentHeartbeatTimes) {
                // 清空历史
                sentHeartbeatTimes.clear();
                // 恢复正常频率的心跳
                useNormalHeartbeat();
                // A health event is posted only when alive goes from false to true, which pairs
                // with the point where the tick sets it to false.
                if (!alive) {
                    alive = true;
                    MxLog.debug(tag, " 心跳恢复正常");
                    MHCore.getInstance().getEventBus().postSticky(new MessageEventPushHeartbeatHealth());
                }
            }
        }
    };

    public long getLastResponseTime() {
        return lastResponseTime;
    }
}
