package cn.com.dormetra.model;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.watch.MHChangedInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * What the member map shows: the group whose members are placed on it and, when it is opened from
 * a conference, that conference. Any change of the group or of its members (their locations,
 * online state) asks the map to redraw through MessageEventNotify, until release.
 */
public class MHMapModel {

    /**
     * The group or one of its members changed: the map redraws its markers.
     */
    public static class MessageEventNotify {
    }

    private final int type;
    private final MHIGroup group;
    private final IMHConference conference;

    /**
     * Posts one event per change, with no merging, on the default bus.
     */
    private final MHWatch4Group.GroupWatcherCombined groupWatcher = new MHWatch4Group.GroupWatcherCombined() {
        @Override
        public void onChanged(@NonNull MHIGroup subject, MHChangedInfo changedInfo) {
            // Only the group is watched; conference changes do not redraw the map.
            EventBus.getDefault().post(new MessageEventNotify());
        }
    };

    /**
     * @param type FenceMapActivity.MAP_TYPE_FROM_GROUP or MAP_TYPE_FROM_CONF
     */
    public MHMapModel(String groupId, String confId, int type) {
        this.type = type;
        // A null id, or an id findGroup does not resolve, leaves group null, so no watcher is
        // added.
        this.group = groupId == null ? null : GroupUtil.findGroup(groupId);
        this.conference = confId == null ? null : MHCore.getInstance().getConferenceService().getConference(confId);
        if (group != null) {
            group.addCombinedWatcher(groupWatcher);
        }
    }

    public int getType() {
        return type;
    }

    public MHIGroup getGroup() {
        return group;
    }

    public IMHConference getConference() {
        return conference;
    }

    /**
     * Must be called when the map closes, or the group keeps the watcher and redraw events keep
     * coming.
     */
    public void release() {
        if (group != null) {
            group.removeWatcher(groupWatcher);
        }
    }
}
