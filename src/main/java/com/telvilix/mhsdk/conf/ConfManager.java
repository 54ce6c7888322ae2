/*
 * Keeps the registry of conferences on this device: active ones that have a call or session, and
 * waiting ones created from an invite before its call arrives. acquireConfForInvite puts an invite
 * in the waiting set and holds its push connection. onCallIncoming then promotes it to active, and
 * removeConf drops it and releases the push. Push connections are shared per conference id and
 * counted in confsByPushId, so a push is removed only when the last conference holding that id
 * releases it.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.push.MHPushConnectionInfo;
import com.telvilix.mhsdk.newtork.push.MHPushconnectionManager;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Contract;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;

public class ConfManager {

    /**
     * The single instance uses the holder idiom and is created on the first getInstance call. Its
     * constructor subscribes it to the Linphone event bus.
     */
    private static class SingletonInstance {
        private static final ConfManager instance = new ConfManager();
    }

    static ConfManager getInstance() {
        return SingletonInstance.instance;
    }

    private ConfManager() {
        LinphoneManager.getEventBus().register(this);
    }


    private ConfSet activeConfs = new ConfSet("ACTIVE");
    /**
     * Holds conferences created from invites that are not yet matched to a call. An entry older
     * than 30 s is evicted on the next invite.
     */
    private final ConfSet waitingConfs = new ConfSet("WAITING");
    // waitingConfs timestamp 用于清理过期会议
    // add to confTimestamps when added to waitingConfs
    private final WeakHashMap<MHConf, Long> confTimestamps = new WeakHashMap<>();
    // key is conf id, also used as push id
    private final HashMap<String, Set<MHConf>> confsByPushId = new HashMap<>();


    /**
     * Searches only the active set. With create, a new conference joins that set, and its watch
     * info is parented to the conference service so its events reach service-level watchers. A
     * waiting conference with the same id is neither found nor moved.
     */
    @Contract
    MHConf getConfById(String confId, boolean create) {
        MHConf c = activeConfs.findById(confId);
        if (c == null && create) {
            c = MHConf.createByConfId(confId);
            activeConfs.add(c);
            c.getWatchInfo().addParent(ConfService.getInstance().getWatchInfo());
        }
        return c;
    }

    /**
     * The session id is used as the conference id. A newly created conference starts with the
     * current user as a member, plus the peer contact for a one-to-one session; an existing
     * conference is returned unchanged.
     */
    MHConf getConfBySession(@Nullable MHISession session, boolean create) {
        if (session == null) {
            return null;
        }
        MHConf c = activeConfs.findById(session.getId());
        if (c == null && create) {
            c = MHConf.createBySession(session);
            activeConfs.add(c);
            c.getWatchInfo().addParent(ConfService.getInstance().getWatchInfo());

            // 把当前用户作为成员加入会议成员集合
            MHIContact self = MHCore.getInstance().getContactService().getSelfContact();
            if (self != null) {
                c.addMember(self.getId(), -1, self.getName(), null);
            }
            // 如果联系人单聊，加入单聊联系人
            if (session.isContactSession()) {
                c.addMember(session.getContactId(), -1, session.getContact().getName(), null);
            }
        }
        return c;
    }

    @Nullable
    MHConf getConfByGroupId(@Nullable String groupId, boolean create) {
        if (groupId == null) {
            return null;
        }
        MHIGroup g = MHCore.getInstance().getGroupService().getGroup(groupId);
        return getConfBySession(MHCore.getInstance().getSessionService().getSession(g), create);
    }

    @Nullable
    MHConf getConfByContactId(long contactId, boolean create) {
        MHIContact c = MHCore.getInstance().getContactService().getContactById(contactId);
        return getConfBySession(MHCore.getInstance().getSessionService().getSession(c), create);
    }

    @Nullable
    MHConf getConfByCall(@Nullable LinphoneCall call) {
        MHConf conf = activeConfs.findByCall(call);
        if (conf == null) {
            MxLog.warn("no conf for: ", call);
        }
        return conf;
    }

    /////////////////////////////////////////////
    /////////////////////////////////////////////
    /////////////////////////////////////////////

    @NonNull
    MHConf acquireConfForInvite(JsonObject confJson, @NonNull MHOperationCallback.SimpleCallback pushReadyCallback) {
        // A conference that is already active is returned as it is. The invite JSON is not
        // applied, the push is not retained and the callback is not invoked.
        String confId = GsonUtil.getString(confJson, "id");
        {
            // for current active confs
            MHConf activeConf = activeConfs.findById(confId);
            if (activeConf != null) {
                MxLog.warn("active conf found:", activeConf, confId);
                return activeConf;
            }
        }
        MHConf conf = waitingConfs.findById(confId);
        if (conf == null) {
            conf = MHConf.createByConfId(confId);
            waitingConfs.add(conf);
        }
        applyConfInfo(conf, confJson);

        // bind push with conf
        final MHPushConnectionInfo pushConnectionInfo = retainPush(conf);

        if (pushConnectionInfo != null) {
            final MHConf finalConf = conf;
            if (pushConnectionInfo.getStatus() == MHPushConnectionInfo.Status.CONNECTED) {
                // already connected, just invoke callback
                pushReadyCallback.onSuccess(null);
            } else {
                // wait for the push to connect, give up on timeout
                pushConnectionInfo.getWatchInfo().addWatcherWithMode(new MHSimpleWatcher() {
                    // The timeout is posted from the watcher's initialiser, so the 60 s wait
                    // starts when the watcher is built, before it is registered.
                    Runnable timeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            onTimeout();
                        }
                    };

                    {
                        ThreadUtil.postServiceDelayed(60000L, timeoutTask);
                    }

                    @Override
                    public void onEvent(@NonNull IMHWatchable src, WatchEvent detail) {
                        onPushStatus((MHPushConnectionInfo)src, detail);
                    }

                    // Runs only if the push is still unconnected after 60 s. It fails the callback
                    // with -1, stops watching, and drops this conference's hold on the push.
                    private void onTimeout() {
                        if (pushConnectionInfo.getStatus() != MHPushConnectionInfo.Status.CONNECTED) {
                            MxLog.info("not connected, cancel");
                            pushReadyCallback.onFailure(-1, null);
                            pushConnectionInfo.getWatchInfo().removeWatcher(this);
                            releasePush(finalConf);
                        }
                    }

                    // On connect, reports success, cancels the timeout and unregisters. Other
                    // status changes leave the watcher waiting.
                    public void onPushStatus(@NonNull MHPushConnectionInfo src, WatchEvent detail) {
                        if (src.getStatus() == MHPushConnectionInfo.Status.CONNECTED) {
                            pushReadyCallback.onSuccess(null);
                            ThreadUtil.removeServiceCallbacks(timeoutTask);
                            src.removeWatcher(this);
                        }
                    }
                }, MHThreadModeEnum.POSTING, 0);
            }
        }

        // waiting invite maintenance
        // add current invite into waiting list with timestamp, and clear the expired ones
        {
            // elapsedRealtime is monotonic, so changes to the wall clock do not affect expiry. The
            // current conference is stamped before the sweep so it survives. For example, an entry
            // stamped at 10000 ms is evicted by an invite at 45000 ms, because 35000 exceeds
            // 30000.
            final long timestamp = SystemClock.elapsedRealtime();
            confTimestamps.put(conf, timestamp);
            for (MHConf waitingInviteConf : waitingConfs.getAll()) {
                final Long confTimestamp = confTimestamps.get(waitingInviteConf);
                // A waiting conference with no timestamp is treated as expired.
                if (confTimestamp == null || timestamp - confTimestamp > 30000L) {
                    MxLog.debug("cleared timeout waiting invite:", waitingInviteConf);
                    waitingConfs.remove(waitingInviteConf);
                    // A conference that is also active keeps its push hold.
                    if (!activeConfs.contains(waitingInviteConf)) {
                        releasePush(waitingInviteConf);
                    }
                }
            }
        }
        return conf;
    }

    /**
     * The conference id is the display name of the caller's SIP address. A matching waiting
     * conference already holds its push from the invite, so it moves to active without retaining
     * again. Otherwise an active conference is found or created, and it retains the push itself.
     */
    MHConf onCallIncoming(LinphoneCall call) {
        final String confId = getDisplayName(call.getRemoteAddress());
        MHConf conf = waitingConfs.findById(confId);
        if (conf == null){
            conf = getConfById(confId, true);
            retainPush(conf);
            applyCall(conf, call);
        } else {
            activeConfs.add(conf);
            waitingConfs.remove(conf);
            confTimestamps.remove(conf);
            // Waiting conferences get no watch parent, so it is attached here on promotion, as
            // getConfById does for new ones.
            conf.getWatchInfo().addParent(ConfService.getInstance().getWatchInfo());
            applyCall(conf, call);
        }

        return conf;
    }

    /**
     * The display name of a sip address ("name" <sip:user@host>), or the address itself when it
     * has none.
     */
    private static String getDisplayName(String address) {
        if (address == null) {
            return null;
        }
        // For example, "abc" <sip:1@h> gives abc. An address with no '<', or one starting with '<'
        // such as <sip:1@h>, is returned whole and trimmed.
        int bracket = address.indexOf('<');
        if (bracket <= 0) {
            return address.trim();
        }
        String name = address.substring(0, bracket).trim();
        // The length check stops a lone quote character from reaching substring(1, 0), which would
        // throw.
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * Passes the whole group payload to the conference, not only its ginfo object.
     */
    private void applyGroupInfo(MHConf conf, JsonObject groupInfo){
        MxLog.debug(conf);
        conf.updateFromJson(groupInfo);
        notifyChanged(conf);
        conf.getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
    }

    /**
     * Proceeds only when the payload carries a ginfo object. Its id is looked up first among
     * active conferences, then among waiting ones, and an unknown id is ignored.
     */
    void onGroupInfo(JsonObject groupInfo) {
        MxLog.debug();
        JsonObject jGinfo = GsonUtil.getJsonObject(groupInfo, "ginfo");
        if (jGinfo == null) {
            //invalid can not proceed
            return;
        }
        String confId = GsonUtil.getString(jGinfo, "id");
        MHConf c = activeConfs.findById(confId);
        if (c == null){
            c = waitingConfs.findById(confId);
        }
        if (c != null) {
            applyGroupInfo(c, groupInfo);
        }
    }


    /**
     * Each apply method follows the same order: update the conference, refresh its place in the
     * active set, then fire an anonymous watch event.
     */
    void applyConfInfo(MHConf conf, JsonObject confJson) {
        MxLog.debug(conf, confJson);
        if (confJson == null) {
            return;
        }
        conf.updateFromConfJson(confJson);
        notifyChanged(conf);
        conf.getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
    }

    /**
     * The id comes from the top-level id key. When both sets hold that id, the active conference
     * is the one updated.
     */
    void onConfInfo(JsonObject confInfo) {
        MxLog.debug(confInfo);
        String confId = GsonUtil.getString(confInfo, "id");
        MHConf conf = activeConfs.findById(confId);
        if (conf == null) {
            conf = waitingConfs.findById(confId);
        }
        if (conf != null) {
            applyConfInfo(conf, confInfo);
        }
    }

    void applyConfBean(MHConf conf, ConfBean bean) {
        MxLog.debug(conf, bean);
        conf.updateFromBean(bean, false);
        notifyChanged(conf);
        conf.getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
    }

    void applyCall(MHConf conf, LinphoneCall call) {
        MxLog.debug(conf, call);
        conf.setCall(call);
        notifyChanged(conf);
        conf.getWatchInfo().notifyEvent(WatchEvent.ANONYMOUS);
    }

    /**
     * (会议)数据被修改
     */
    private void notifyChanged(MHConf conf) {
        if (activeConfs.contains(conf)) {
            activeConfs.onChanged(conf);
        }
    }

    /**
     * Removes the conference only from the active set. The push connection goes away only once no
     * other conference with the same id still holds it.
     */
    public void removeConf(MHConf conf){
        MxLog.debug(conf);

        activeConfs.remove(conf);

        conf.getWatchInfo().removeParent(ConfService.getInstance().getWatchInfo());

        releasePush(conf);
    }

    /**
     * Returns null without retaining when the conference or its id is missing. The holders form a
     * set, so retaining the same conference twice counts once.
     */
    MHPushConnectionInfo retainPush(MHConf conf) {
        MxLog.debug(conf);
        if (conf == null){
            return null;
        }
        String id = conf.getId();
        if (StringUtil.isEmpty(id)){
            return null;
        }
        Set<MHConf> keepingConf = confsByPushId.get(id);
        if (keepingConf == null) {
            keepingConf = new HashSet<>();
            confsByPushId.put(id, keepingConf);
        }
        keepingConf.add(conf);
        return MHPushconnectionManager.getInstance().getConfPushInfo(id);
    }

    /**
     * Does nothing for a conference that never retained. The last holder of an id to release it
     * removes that push connection.
     */
    private void releasePush(MHConf conf) {
        MxLog.debug(conf);
        if (conf == null){
            return;
        }
        String id = conf.getId();
        if (StringUtil.isEmpty(id)){
            return;
        }
        Set<MHConf> keepingConf = confsByPushId.get(id);
        if (keepingConf == null) {
            return;
        }
        keepingConf.remove(conf);
        if (keepingConf.isEmpty()) {
            MHPushconnectionManager.getInstance().removeConfPush(id);
        } else {
            MxLog.debug("keep push for other confs.", keepingConf.size());
        }
    }

    /**
     * The event arrives on the posting thread, and the work moves to the service thread. The
     * current conference gets a media-timeout hangup reason only if it has none yet.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LinphoneService.Event_mediaTimeout event) {
        ThreadUtil.postService(new Runnable() {
            @Override
            public void run() {
                MxLog.debug("media timeout");
                MHConf conf = ConfService.getInstance().getCurrentConf();
                if (conf != null){
                    conf.setHangupInfoIfAbsent("媒体超时");
                }
            }
        });
    }
}
