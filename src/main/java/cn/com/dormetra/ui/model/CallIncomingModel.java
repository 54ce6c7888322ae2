package cn.com.dormetra.ui.model;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.conf.IMHConference;

/**
 * The incoming-call screen's side of one ringing conference: answer or decline it, and hear when
 * it starts (MessageEventConferenceStart on the EventBus) or ends.
 */
public interface CallIncomingModel {

    /**
     * The ringing conference, or null when the id names none; the screen then closes.
     */
    @Nullable
    IMHConference getConference();

    /**
     * Answers the call; it does nothing once the call was answered, declined or ended.
     */
    void answer();

    /**
     * Declines the call.
     */
    void hangup();

    /**
     * The conference ended before it was answered; a later answer or hangup does nothing.
     */
    void onConferenceEnd();

    /**
     * Stops watching the conference; called when the screen goes away.
     */
    void release();

    /**
     * Posted once the answered conference is connected.
     */
    class MessageEventConferenceStart {
        /**
         * The id of the conference that connected.
         */
        public final String conferenceId;

        /**
         * Package-private, so only this package posts it.
         */
        MessageEventConferenceStart(String conferenceId) {
            this.conferenceId = conferenceId;
        }
    }
}
