/*
 * Connects one chat session page to the conference, group, push and record services, and turns
 * their callbacks into EventBus messages for the page. The constructor attaches a
 * group-application watcher, a conference-service watcher and a headset broadcast receiver, and
 * showInviteBar detaches all three again. updateConference moves the conference and participant
 * watchers from one conference to the next and keeps currentConf pointing at the one being
 * watched. startConference and joinConference are a matched pair: the first takes a proximity wake
 * lock and starts proximity audio routing, the second undoes both. The record methods relay server
 * replies to an AddRecordResult callback.
 */
package cn.com.dormetra.ui.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.ui.fragment.SessionImFragment;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.TvAppMixUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupService;
import com.telvilix.mhsdk.group.MHWatch4RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.record.RecordRequestUtil;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.junit.Assert;
import org.linphone.LinphoneManager;

/**
 * 会话页的交互实现
 */
class SessionActivityModelImpl implements SessionActivityModel {

    private MHISession session;
    private IMHConferenceService conferenceService;
    /**
     * The conference that confWatcher and participantWatcher are attached to; it is changed only
     * through updateConference so that it always matches the attached watchers.
     */
    private IMHConference currentConf;
    private Activity activity;
    /**
     * Last proximity reading; it is passed to every audio-routing call, and it starts false, so
     * the constructor routes as if nothing is near.
     */
    private boolean proximityNear = false;
    private boolean headsetPlugged = false;
    /**
     * Non-null only between startConference and joinConference, so it also serves as the flag that
     * the proximity setup is active.
     */
    private PowerManager.WakeLock wakeLock = null;

    SessionActivityModelImpl(@Nullable MHISession session, @Nullable Activity activity) {
        conferenceService = MHCore.getInstance().getConferenceService();
        this.session = session;
        this.activity = activity;
        if(null!=session && session.isGroupSession()){
            // Only group sessions get this watcher, which matches the same group check in
            // showInviteBar before removal.
            session.getGroup().addRealnameGroupApplicationWatcher(this.realnameWatcher);
        }
        this.conferenceService.registerWatcher(conferenceWatcher);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        LinphoneManager.getInstance().routeAudioToTheBest(proximityNear);
        // The filter holds only the headset-plug action, so this receiver gets headset broadcasts
        // until showInviteBar unregisters it.
        activity.registerReceiver(headsetReceiver, filter);
    }

    @Override
    public void showInviteBar() {

        // Undoes the constructor's registrations and drops the wake lock and conference watchers;
        // after this the receiver must not be unregistered again.
        if(null != session && session.isGroupSession()) {
            session.getGroup().removeWatcher(realnameWatcher);
        }
        joinConference();
        // Passing null detaches both watchers from the current conference and clears currentConf.
        updateConference(null);

        conferenceService.unregisterWatcher(conferenceWatcher);

        activity.unregisterReceiver(headsetReceiver);
    }

    @Override
    public void hideInviteBar() {
        // Looks up the conference tied to this session, not the service's current one, and moves
        // the watchers onto it; a null result just detaches them.
        IMHConference conference = conferenceService.getConference(session);
        updateConference(conference);
    }

    @Override
    public void registerEvents() {
        // Asks the group service to refresh this session's group with no completion callback.
        MHCore.getInstance().getGroupService().updateGroupInfo(session.getGroup(),null);
    }

    @Override
    public void addRecordDetailed(String groupNumber, String caseNumber, String caseName, String fileName,
                                  String startTime, String endTime, String type, final AddRecordResult callback) {
        // The arguments are reordered so the callback comes second, matching the private request
        // helpers.
        addRecordDetailedRequest(groupNumber, callback, caseNumber, caseName, fileName, startTime, endTime, type);
    }

    @Override
    public void addRecord(String groupNumber, String caseNumber, String caseName, final AddRecordResult callback) {
            addRecordRequest(groupNumber, callback, caseNumber, caseName);
    }

    @Override
    public void updateRecord(String groupNumber, String caseNumber, String caseName, final AddRecordResult callback) {
            updateRecordRequest(groupNumber, callback, caseNumber, caseName);
    }

    /**
     * Each SDK outcome maps to one AddRecordResult call: a usable reply to onSuccess, and an empty
     * reply or error to onFailure.
     */
    private void addRecordRequest(String groupNumber, final AddRecordResult callback, final String caseNumber, final String caseName) {
        RecordRequestUtil.addRecord(groupNumber, caseNumber, caseName, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                super.onSuccess(result);
                // A result that is present and not JSON null must hold an "opNumber" string. That
                // number goes back through callback.onSuccess. An empty or null result counts as
                // a failure.
                if (result != null && !result.isJsonNull()) {
                    String opNumber = result.get("opNumber").getAsString();

                    callback.onSuccess(opNumber, "lawcounseling");
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject result) {
                super.onFailure(code, result);
                // The error code and body are dropped; callers only learn that the request failed.
                callback.onFailure();
            }
        });
    }

    /**
     * Same mapping as addRecordRequest, but it sends an update request for an existing record.
     */
    private void updateRecordRequest(String groupNumber, final AddRecordResult callback, final String caseNumber, final String caseName) {
        RecordRequestUtil.updateRecord(groupNumber, caseNumber, caseName, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                super.onSuccess(result);

                // Same rule as addRecordRequest: an "opNumber" in the result goes to onSuccess,
                // and an empty result goes to onFailure.
                if (result != null && !result.isJsonNull()) {
                    String opNumber = result.get("opNumber").getAsString();

                    callback.onSuccess(opNumber, "lawcounseling");
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject result) {
                super.onFailure(code, result);
                callback.onFailure();
            }
        });
    }

    /**
     * Unlike the other two helpers, this one echoes the caller's own type string back on success.
     */
    private void addRecordDetailedRequest(String groupNumber, final AddRecordResult callback, final String caseNumber, final String caseName, final String fileName, final String startTime, final String endTime, final String type) {
        RecordRequestUtil.addRecordDetailed(groupNumber, caseNumber, caseName, fileName, startTime, endTime, type,new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                super.onSuccess(result);
                // Null or JSON-null result means failure. Otherwise the opNumber is logged and
                // passed to onSuccess along with the given type, not the fixed "lawcounseling"
                // tag.
                if(null==result || result.isJsonNull()) {
                    callback.onFailure();
                }
                else {
                    String opNumberJson = result.get("opNumber").getAsString();
                    MxLog.info("opNumberJson", result.toString(),"opNumber",opNumberJson);
                    callback.onSuccess(opNumberJson, type);
                }
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject result) {
                super.onFailure(code, result);
                callback.onFailure();
            }
        });
    }

    /**
     * Attached only through updateConference, so it reports events for currentConf alone.
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {

        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED event) {
            // The posted end message carries the conference id, so listeners can ignore ends of
            // other conferences.
            EventBus.getDefault().post(new MHConferenceModel.MessageEventConferenceEnd(conf.getId()));
        }

        @Override
        public void onEvent(@NonNull IMHConference conf, @NonNull MHWatch4Conf.SESSION event) {
            // The event carries this model and the conference so a receiver can refresh the
            // matching page.
            MessageEventRefreshSession messageEventRefreshSession = new MessageEventRefreshSession(SessionActivityModelImpl.this,conf);
            EventBus.getDefault().post(messageEventRefreshSession);
        }
    };

    /**
     * Registered for the whole lifetime from constructor to showInviteBar; it matches events to
     * this page by comparing the session's display name with the group string.
     */
    IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onGroupConferenceStart(String group, String sessionId) {
            if(session.isGroupSession()) {
                if(session.getDisplayName().equals(group)) {
                    EventBus.getDefault().post(new MessageEventGroupConferenceStatus(group, sessionId));
                }
            }
        }

        @Override
        public void onGroupConferenceEnd(String group, String sessionId) {
            if(session.isGroupSession()) {
                if(session.getDisplayName().equals(group)) {
                    // A null session id in the status message marks the group conference as ended;
                    // a start carries the real id.
                    EventBus.getDefault().post(new MessageEventGroupConferenceStatus(group, null));
                }
            }
        }
    };

    /**
     * Only changes to the local user's own in-conference state are forwarded; other participants'
     * changes are ignored.
     */
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public void onEvent(@NonNull IMHParticipant conf, @NonNull MHWatch4Participant.IN_CONF event) {
            if(conf.isMyself()) {
                EventBus.getDefault().post(new MessageEventMySelfInConfChanged());
            }
        }
    };

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case AudioManager.ACTION_HEADSET_PLUG:
                    handleHeadsetPlug(intent);
                    break;

                // Tears the page down when the dismissed group's id equals this session's group
                // id; other groups' dismissals are ignored.
                case "cn.com.homedoorbroadcast.groupdismissed":
                    String groupId = intent.getStringExtra("cn.com.dormetra.phonecall.MHIGroup.groupDissMiss");
                    MHIGroup group = session.getGroup();
                    if (group != null && groupId.equals(group.getId())) {
                        // 群解散通知
                        DialogUtil.showMessageDialogAsync(context, null, "您所在会议团队已被解散，会议结束", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EventBus.getDefault().post(new SessionActivityModel.MessageEventFinishActivity());
                            }
                        });
                    }
                    break;

                default:
                    // Unknown actions fail an assertion only in a dev environment or when the
                    // internal-upgrade preference is on; otherwise they are ignored.
                    if (TvAppMixUtil.isDevEnvironment() || MHAppPreference.getInstance().internalUpgrade.get()) {
                        Assert.assertTrue("Unsupport broadcast", false);
                    }
                    break;
            }
        }
    };
    /**
     * Reference comparison: passing the already-watched conference does nothing, so watchers are
     * never added twice. Example: A to B removes both watchers from A and adds them to B, and B to
     * null only removes them.
     */
    private void updateConference(IMHConference conference) {
        if (currentConf != conference) {
            MxLog.debug(conference);
            if (currentConf != null) {
                currentConf.removeWatcher(confWatcher);
                currentConf.removeWatcher(participantWatcher);
            }
            currentConf = conference;
            if (conference != null) {
                conference.addConfWatcher(confWatcher);
                conference.addParticipantWatcher(participantWatcher);
            }
        }
    }

    @Override
    public void endSession() {
        // Members are refreshed unless the group is hidden and cannot speak; for example, hidden
        // true and canSpeak false skips the refresh, but the group is still pinned.
        MHIGroup group = session.getGroup();
        if (!group.isHidden() || group.canSpeak()) {
            MHCore.getInstance().getGroupService().refreshGroupMembers(group, false, null);
        }
        MHCore.getInstance().getGroupService().pinGroup(group, null);
    }


    private void handleHeadsetPlug(Intent intent) {
        // The platform headset-plug broadcast sets the "state" extra to 1 when plugged in, and any
        // other value or a missing extra counts as unplugged.
        headsetPlugged = intent.getIntExtra("state", 0) == 1;
        LinphoneManager.getInstance().routeAudioToTheBest(proximityNear);
    }

    @Override
    public IMHConference getConference() {
        // Returns whatever conference the service holds now, which may belong to another session;
        // getInConfStatus does the matching.
        return conferenceService.getCurrentConference();
    }

    @Override
    public void refresh() {
        // Only contact and group sessions notify other devices; any other kind of session sends
        // nothing.
        if (session.isContactSession() || session.isGroupSession()) {
            HashMap<String, String> params = new HashMap<>();
            if (session.isContactSession()) {
                // Contact sessions are keyed by contact id, and group sessions below by display
                // name, with the flag telling the receiver which key it got.
                params.put("session_id", String.valueOf(session.getContactId()));
                params.put("flag", "contact");
            } else if (session.isGroupSession()) {
                if (session.getGroup().isDismissed()) {
                    // 锁定的群不发推送
                    return;
                }
                params.put("session_id", session.getDisplayName());
                params.put("flag", "group");
            }

            IMHPushService pushService = MHCore.getInstance().getPushService();
            // The update is sent to the user's own contact id, so the notice goes to the user's
            // other endpoints.
            pushService.sendMessageWithParams(IMHPushService.P2PMessage.MX_SESSION_UPDATE,
                    ContactUtil.getMyContact().getId(),
                    params);
        }
    }

    @Override
    public boolean isInConference() {
        IMHConference conf = conferenceService.getConference(session);
        if (conf == null) {
            return false;
        }
        // Point-to-point conferences are matched by peer contact id, and all others by group id.
        if (conf.isTypeP2p()) {
            return session.getContact().getId() == conf.getP2pPeer().getContactId();
        }
        return session.getGroup().getId() == conf.getGroup().getId();
    }

    @Override
    public SessionImFragment.SessionImListener.InConfStatus getInConfStatus() {
        IMHConference c = conferenceService.getCurrentConference();
        // Any of these conditions means the page is not in a call: no conference, no session, an
        // ended conference, or a conference for a different session.
        if (c == null
                || session == null
                || c.isEnded()
                || c.getSession().getId() != session.getId()) {
            return SessionImFragment.SessionImListener.InConfStatus.NOT_IN_CONF;
        }
        IMHMyself myself = c.getMyself();
        if (myself != null && myself.isInConf()) {
            return SessionImFragment.SessionImListener.InConfStatus.IN_CONF;
        }
        // The conference belongs to this session, but the local user has not joined it yet.
        return SessionImFragment.SessionImListener.InConfStatus.CONNECTING;
    }

    @Override
    public void leaveConference(final MHOperationCallback.SimpleCallback callback) {
        // The session as it is at call time; if the field later points elsewhere, the pending
        // result is ignored.
        final MHISession capturedSession = session;
        MHIGroupService.AttachOpenGroupCallback opc = new MHIGroupService.AttachOpenGroupCallback() {
            // true once the session has changed or the page is finishing
            @Override
            protected boolean isCancelled() {
                // True once the session has changed or the page is finishing, so late results do
                // not act on a stale page.
                return session != capturedSession || activity.isFinishing();
            }

            @Override
            protected void onError(int errorCode) {
                // An error code of -1 posts nothing here; any other code closes the page with the
                // conference-ended message.
                if (errorCode != -1) {
                    EventBus.getDefault().post(new MessageEventFinishActivity("会议已结束"));
                }
            }

            @Override
            public void onSuccess() {
                // Once attached, the conference id is queried again with no callback.
                fetchSessionInfo(null);

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Code -1 gets the message inviting a retry, and other codes get the plain failure
                // text; in both cases the callback still gets onSuccess(null), so the failure
                // reaches the page only through the finish event.
                if (errorCode == -1) {
                    EventBus.getDefault().post(new MessageEventFinishActivity("加入会议失败，您可以再试一次"));
                } else {
                    EventBus.getDefault().post(new MessageEventFinishActivity("加入会议失败"));
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        };
        MHCore.getInstance().getGroupService().attachOpenGroup(session.getGroup(), "", opc);
    }

    @Override
    public void fetchSessionInfo(@Nullable final MHOperationCallback.StringCallback callback) {
        // Non-group sessions return at once and the callback is never called.
        if (!session.isGroupSession()) {
            return;
        }
        // 查询放到 Runnable 中延后执行
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // the group may be gone by the time this runs (the conference ended on a logout)
                if (session.getGroup() == null) {
                    return;
                }
                // The callback, which may be null, is passed straight to the query and receives
                // the conference id for this group.
                conferenceService.queryConfIdByGroup(String.valueOf(session.getGroup().getId()), callback);
            }
        });
    }

    /**
     * Registered in startConference and removed in joinConference; each reading is stored and
     * audio is rerouted at once.
     */
    LinphoneManager.ProximityChangedListener proximityListener = new LinphoneManager.ProximityChangedListener() {
        @Override
        public void onProximityChanged(boolean isClose) {
            MxLog.verbose(isClose);
            proximityNear = isClose;
            LinphoneManager.getInstance().routeAudioToTheBest(proximityNear);
        }
    };

    @Override
    public void startConference() {
        // Repeated calls do nothing while a wake lock exists, so the listener and wake lock are
        // set up only once per start and join cycle.
        if (wakeLock == null) {
            LinphoneManager.registerProximityChangedListener(activity, proximityListener);
            LinphoneManager.getInstance().routeAudioToTheBest(proximityNear);

            // 增大输出音量
            LinphoneManager.getLc().setPlaybackGain(4.0f);

            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // This lock type turns the screen off while something is near the proximity sensor,
            // for example while the phone is held to the ear.
            wakeLock  = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "VideoCall:");
            wakeLock.acquire();
        }
    }

    @Override
    public void joinConference() {
        if (wakeLock != null) {
            LinphoneManager.deregisterProximityChangedListener(activity, proximityListener);

            // The held check keeps release from running on a lock that is not held; clearing the
            // field lets a later startConference set up again.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    private MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcher realnameWatcher = new MHWatch4RealnameGroupApplication
            .SimpleRealnameGroupApplicationWatcher() {
        @Override
        public boolean onApplicationEvent(RealnameGroupApplication application, WatchEvent event) {

            // Compares group objects by reference, so only applications whose group is the same
            // instance as this session's group refresh the invite bar.
            if (application.getGroup() == session.getGroup()) {
                EventBus.getDefault().post(new MessageEventRefreshInviteAppBar());
            }
            // Returns true for every application, whether it matched or not.
            return true;
        }
    };
}
