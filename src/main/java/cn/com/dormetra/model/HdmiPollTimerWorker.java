/*
 * On each timer tick, asks the conference model to send its next HDMI poll member; model must be
 * assigned before ticking starts.
 */
package cn.com.dormetra.model;

import com.telvilix.mhsdk.util.TimeClock;

/**
 * 对应HdmiPollTimerWorker的任务, 每个周期去查看HDMI画面列表,进行外屏设置
 */
class HdmiPollTimerWorker extends TimeClock.TimerWorker {

    MHConferenceInfoModelImpl model;

    protected HdmiPollTimerWorker() {
        super(null, null, 0);
    }

    @Override
    public void onTick() {
        model.pollNextHdmiMember();
    }

}
