/*
 * Lazily builds one MHConferenceInfoModelImpl per conference and caches it, reached either by
 * conference id or by conference object. On a cache miss it attaches a watcher that drops the
 * entry when that conference disconnects, so a later lookup builds a fresh model.
 */
package cn.com.dormetra.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.MHWatch4Conf;

import java.util.WeakHashMap;

public class MHConferenceModelFactory {
    private static MHConferenceModelFactory instance;
    /**
     * Static and weakly keyed, so an entry can disappear once its conference is no longer
     * referenced elsewhere.
     */
    private static WeakHashMap<IMHConference, IMHConferenceInfoModel> infoModelCache = new WeakHashMap<>();
    private MHWatch4Conf.ConfWatcher conferenceWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference subject, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED event) {
            infoModelCache.remove(subject);
        }
    };

    private MHConferenceModelFactory() {

    }

    public static synchronized MHConferenceModelFactory getInstance() {
        if (instance == null) {
            instance = new MHConferenceModelFactory();
        }
        return instance;
    }

    public IMHConferenceInfoModel getInfoModel(String confId) {
        IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
        IMHConference conference = conferenceService.getConference(confId);
        return getInfoModel(conference);
    }


    /**
     * A null conference, including an id that getConference does not resolve, returns null.
     */
    public IMHConferenceInfoModel getInfoModel(@Nullable IMHConference conference) {
        if (conference == null) {
            return null;
        }
        // The disconnect watcher is added only when a new model is created.
        if (!infoModelCache.containsKey(conference) && conference != null) {
            conference.addConfWatcher(conferenceWatcher);
            infoModelCache.put(conference, new MHConferenceInfoModelImpl(conference.getId()));
        }
        return infoModelCache.get(conference);
    }
}
