/*
 * Picks which conference participant goes to the big screen in response to EventBus events, and
 * hands each pick to a caller-supplied executor. startMonitor must come first: it stores the
 * conference and executor, watches layout changes and starts the IPC socket server. Until then,
 * and after stopMonitor clears them, every handler returns early. An event resolves a role,
 * records the participant and schedules directRunnable 500 ms later on the service thread. That
 * runnable directs the participant and schedules restoreLecturerRunnable 10 s later, while a
 * controlled layout change cancels both pending runnables.
 */
package cn.com.dormetra.director;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.msg.DeviceDiscoveryMessages;
import cn.com.dormetra.util.IpcMsgReceiveHandler;
import cn.com.dormetra.util.IpcSocketServerManager;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Assert;

/**
 * 自动导播控制类。根据IPC事件和材料激活事件选择上大屏的成员。
 */

public class AutoDirectManager {

    /**
     * Holder idiom: the instance is built, and so registered on EventBus, only when getInstance
     * first loads this class.
     */
    private static class SingletonInstance {
        private final static AutoDirectManager instance = new AutoDirectManager();
    }

    public static AutoDirectManager getInstance() {
        return SingletonInstance.instance;
    }


    @Nullable
    private IMHConference conference;
    @Nullable
    private AutoDirectManager.DirectExecutor directExecutor;
    @Nullable
    private IMHParticipant participantInBig;

    /**
     * Nothing in this class unregisters, so events keep arriving after stopMonitor but are ignored
     * while conference is null.
     */
    private AutoDirectManager() {
        super();

        EventBus.getDefault().register(this);
    }

    public void startMonitor(@NonNull final IMHConference conference,
                             @NonNull final AutoDirectManager.DirectExecutor directExecutor) {
        MxLog.info(conference);
        // A second call while monitoring is only logged and keeps the first conference and
        // executor; call stopMonitor before switching conferences.
        if (this.conference == null && this.directExecutor == null) {
            this.conference = conference;
            this.directExecutor = directExecutor;
            conference.addConfWatcher(confWatcher);
            IpcSocketServerManager.getInstance().start2();
        } else {
            MxLog.error("monitor already");
        }
    }

    public void stopMonitor() {
        MxLog.info();

        // Cancelling both runnables stops a pending direct or restore from firing after teardown.
        IpcSocketServerManager.getInstance().stop();
        ThreadUtil.removeServiceCallbacks(directRunnable);
        ThreadUtil.removeServiceCallbacks(restoreLecturerRunnable);
        if(conference != null) {
            conference.removeWatcher(confWatcher);
        }
        conference = null;
        directExecutor = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IpcMsgReceiveHandler.IpcEventEnum iee) {
        MxLog.info(iee);
        // Auto-guide is checked on every event, so turning it on or off takes effect on the next
        // event without restarting the monitor.
        if(conference == null || !conference.isAutoGuide()){
            MxLog.info("conference is no AutoGuide()");
            return;
        }
        // Down-podium and appears events pick the main-class role; on-podium and lost events pick
        // the lecturer role.
        switch (iee) {
            case IPC_DOWN_PODIUM_TARGET:
            case IPC_APPEARS_TARGET:
                // 进入主会场模式
                this.directMainClass();
                break;
            case IPC_ON_PODIUM_TARGET:
            case IPC_LOST_TARGET:
                // 进入主讲模式
                this.directLecturer();
                break;
            default:
                Assert.fail();
                break;
        }
    }
    /**
     * 匹配的PC激活后，将材料切到大屏。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceDiscoveryMessages.MatchedPcActivated matchedPcActivated) {
        MxLog.info("MatchedPcActivated------------", matchedPcActivated.pcUserEvent.event);
        if(conference == null || !conference.isAutoGuide()){
            MxLog.info("conference is no AutoGuide()");
            return;
        }

        // The candidate lists are passed as null, which the ppt role ignores: it returns the
        // active sharer, or the local participant when ppt input is on.
        this.setBigScreenParticipant(ConfLayoutRole.ppt.resolve(conference, null, null));
    }

    /**
     * 主会场模式
     */
    private void directMainClass() {
        if(conference == null){
            return;
        }

        this.setBigScreenParticipant(ConfLayoutRole.mainClass.resolve(conference, null, null));
    }

    /**
     * 主讲模式
     */
    private void directLecturer() {
        if(conference == null){
            return;
        }

        this.setBigScreenParticipant(ConfLayoutRole.lecturer.resolve(conference, null, null));
    }

    /**
     * 记录要上大屏的成员，500毫秒后执行导播
     */
    private void setBigScreenParticipant(@Nullable IMHParticipant newp) {
        MxLog.debug(newp);
        // A role that resolves to nobody leaves the previous choice and any pending run untouched.
        if(newp == null){
            return;
        }

        this.participantInBig = newp;
        // Earlier posts are not removed here; a run reads participantInBig only when it executes,
        // so it directs the latest choice.
        ThreadUtil.postDelayed(500, Types.ThreadMode.SERVICE_THREAD, directRunnable);
    }

    /**
     * 执行导播，并在10秒后恢复主讲上大屏
     */
    private Runnable directRunnable = new Runnable() {
        @Override
        public void run() {
            // 目标为空
            if (conference == null) {
                MxLog.info("conference == null");
                return;
            }
            if (participantInBig == null){
                MxLog.info("participantInBig == null");
                return;
            }
            // Removing before reposting restarts the 10 s window, so the lecturer returns 10 s
            // after the latest direct, not the first.
            ThreadUtil.removeServiceCallbacks(restoreLecturerRunnable);
            ThreadUtil.postServiceDelayed(10 * 1000, restoreLecturerRunnable);
            directExecutor.direct(participantInBig);
        }
    };

    /**
     * 布局变化时取消待执行的导播和自动恢复
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONTROLLED_LAYOUT_CHANGED event) {
            // Cancelling both keeps a pending direct or a later restore from overriding the new
            // layout; the next IPC or PC event schedules again.
            ThreadUtil.removeServiceCallbacks(directRunnable);
            ThreadUtil.removeServiceCallbacks(restoreLecturerRunnable);
        }
    };

    /**
     * 恢复主讲上大屏
     */
    private Runnable restoreLecturerRunnable = new Runnable() {
        @Override
        public void run() {
            if(conference == null) return;

            // Resolved when the restore runs, so a lecturer change during the 10 s is picked up; a
            // null result leaves the screen as it is.
            final IMHParticipant toDirect = ConfLayoutRole.lecturer.resolve(conference, null, null);
            MxLog.info("恢复老师上大屏", toDirect);
            if (toDirect != null) {
                directExecutor.direct(toDirect);
            }
        }
    };

    /**
     * Receives the participant to show, from both runnables, which are posted to the service
     * thread.
     */
    public interface DirectExecutor {
        void direct(IMHParticipant o);
    }

}
