package cn.com.dormetra.ui.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.dormetra.model.MHConferenceModel;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.util.MxLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Answers or declines the conference through the conference service, and turns the conference's
 * connect and disconnect into the screen's EventBus events.
 */
class CallIncomingModelImpl implements CallIncomingModel {
    @Nullable
    private final IMHConference conference;
    /**
     * Set once the call is answered, declined or over, so a late auto-answer does nothing.
     */
    private boolean handled = false;

    CallIncomingModelImpl(@Nullable String confId) {
        // An empty id skips the lookup. Either way the conference may be null, and then no watcher
        // is added.
        conference = TextUtils.isEmpty(confId) ? null
                : MHCore.getInstance().getConferenceService().getConference(confId);
        if (conference != null) {
            conference.addConfWatcher(confWatcher);
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor adds it.
     */
    private final MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            // Posts the id of the conference the watcher was added to, which is only this one.
            EventBus.getDefault().post(new MessageEventConferenceStart(conf.getId()));
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED event) {
            EventBus.getDefault().post(new MHConferenceModel.MessageEventConferenceEnd(conf.getId()));
        }
    };

    @Nullable
    @Override
    public IMHConference getConference() {
        return conference;
    }

    @Override
    public void answer() {
        if (conference == null || handled) {
            MxLog.debug("answer ignored", conference, handled);
            return;
        }
        // Set before the service call, so a repeated answer or a hangup is ignored from here on.
        handled = true;
        MHCore.getInstance().getConferenceService().answer(conference);
    }

    @Override
    public void hangup() {
        if (conference == null || handled) {
            MxLog.debug("hangup ignored", conference, handled);
            return;
        }
        handled = true;
        // false: declined by the user, not busy
        MHCore.getInstance().getConferenceService().decline(conference, false);
    }

    @Override
    public void onConferenceEnd() {
        // No service call is made, since the conference is already over. This only blocks a later
        // answer or hangup.
        handled = true;
    }

    @Override
    public void release() {
        // Detaches the watcher, so no more start or end events are posted for this conference.
        confWatcher.removeAll();
    }
}
