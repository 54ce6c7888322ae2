/*
 * Runs conferences for the app as one process-wide instance that links the conference HTTP
 * requests in ConfRequestUtil, the push channel and the Linphone SIP stack. Creating or joining
 * registers an MHConf in ConfManager and hangs up existing calls before the HTTP request. The
 * response is then applied, conference info is refreshed and the SIP call is placed, or queued
 * until SIP registration succeeds. Linphone call-state, QoS, video and voice events are mostly
 * re-posted to the main thread, which also holds the stream-selection sets, the QoS history and
 * the group-to-conference map. Registered watchers hear about mic changes, incoming and missed
 * conferences and group conference start and end, and TV builds poll HA status and send a
 * repeating heartbeat.
 */
package com.telvilix.mhsdk.conf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHPushConnectionInfo;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.MHISessionFactory;
import com.telvilix.mhsdk.session.MHWatch4SessionFactory;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.video.RequestLabAddComment;
import com.telvilix.mhsdk.voiceai.MHIVoiceAiCallback;
import com.telvilix.mhsdk.voiceai.RequestVoiceAiReportText;
import com.telvilix.mhsdk.voiceai.VoiceAi;
import com.telvilix.mhsdk.voiceai.VoiceAiRequestUtil;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.NotifiableField;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.MHLinphonePreference;
import org.linphone.StatusListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreImpl;
import org.linphone.core.MicManager;

/**
 * Also handles SIP call-state and registration-state callbacks, because the constructor adds this
 * instance to LinphoneManager. Those callbacks therefore start as soon as getInstance is first
 * called and stay active for the life of the process.
 */
public class ConfService extends MHWatch4ConfService.WatchableConfService implements IMHConferenceService,
        LinphoneSimpleListener.LinphoneOnCallStateChangedListener,
        LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {

    /**
     * Finds the conference bound to a SIP call through ConfManager; a null call gives null without
     * querying the manager.
     */
    @Override
    public IMHConference getConference(@Nullable LinphoneCall call) {
        return findConfByCall(call);
    }

    @Override
    public IMHConference getCurrentConference() {
        return getCurrentConf();
    }

    /**
     * Holder-class singleton: the JVM builds the instance on the first getInstance call and does
     * so only once, even when several threads call at the same time.
     */
    private static class SingletonInstance {
        private static final ConfService instance = new ConfService();
    }
    static ConfService getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * Shared conference registry; the create, join, lookup and removal paths in this class all go
     * through it.
     */
    final ConfManager confManager;

    /**
     * Passes microphone and HDMI-in mute changes from the Linphone core to every registered
     * watcher. Each watcher call is wrapped in its own try/catch, so one watcher that throws is
     * logged and the others are still notified. The loop runs over a copy of the watcher set.
     */
    private final StatusListener micStatusListener = new StatusListener() {
        @Override
        public void muteChange(boolean muted) {
            for (IMHConferenceService.Watcher watcher : getWatchers()) {
                try {
                    watcher.onMicMuted(muted);
                } catch (Exception e) {
                    MxLog.info(null, e);
                }
            }
        }

        @Override
        public void muteHDMIINChange(boolean muted) {
            for (IMHConferenceService.Watcher watcher : getWatchers()) {
                try {
                    watcher.onHDMIINMuted(muted);
                } catch (Exception e) {
                    MxLog.info(null, e);
                }
            }
        }
    };

    // ends the conference of a removed session, queries conf ids of newly cached group sessions
    private MHWatch4SessionFactory.SessionFactoryWatcherCombined sessionFactoryWatcher =
            new MHWatch4SessionFactory.SessionFactoryWatcherCombined() {
        // Handles one batch of session-cache events. Removals and clears are acted on as each
        // event is read, while the group ids of added group sessions are gathered so that one
        // batch conf-id query covers them all.
        @Override
        public void onChanged(@NonNull MHISessionFactory factory, MHChangedInfo info) {
            HashSet<String> groupIds = new HashSet<>();
            for (WatchEvent event : info.getEvents()) {
                if (event instanceof MHWatch4SessionFactory.CachedSessions.Added) {
                    MHWatch4SessionFactory.CachedSessions.Added added =
                            (MHWatch4SessionFactory.CachedSessions.Added) event;
                    if (added.item.isGroupSession()) {
                        groupIds.add(added.item.getGroupId());
                    }
                }
                if (event instanceof MHWatch4SessionFactory.CachedSessions.Removed) {
                    onSessionRemoved(factory, (MHWatch4SessionFactory.CachedSessions.Removed) event);
                }
                if (event instanceof MHWatch4SessionFactory.CachedSessions.Cleared) {
                    onSessionsCleared(factory, (MHWatch4SessionFactory.CachedSessions.Cleared) event);
                }
            }
            // The batch query runs only when at least one watcher is registered and at least one
            // group session was added. With no watchers, no request is sent, so confIdByGroup is
            // not refreshed for those groups.
            if (ConfService.this.watchers.size() > 0 && !groupIds.isEmpty()) {
                ConfService.this.queryConfIdByGroups(groupIds, null);
            }
        }

        // Leaves the conference tied to a session removed from the cache, passing a null release
        // cause and a fixed cause text; if the session has no conference, nothing happens.
        void onSessionRemoved(MHISessionFactory factory, MHWatch4SessionFactory.CachedSessions.Removed removed) {
            MHISession session = removed.item;
            IMHConference conference = ConfService.this.getConference(session);
            if (conference != null) {
                ConfService.this.exitConf(conference, null, "会话被移除");
            }
        }

        // Leaves the current conference whatever sessions were cleared. When there is no current
        // conference, exitConf(null) takes its null branch and hangs up all SIP calls instead.
        void onSessionsCleared(MHISessionFactory factory, MHWatch4SessionFactory.CachedSessions.Cleared cleared) {
            ConfService.this.exitConf(ConfService.this.getCurrentConf(), null, "会话列表被清空");
        }
    };


    /**
     * Builds the service: each push message type is mapped to a handler, and related types share
     * one handler instance (start, ginfo and end share the status handler; member and addconf
     * share the member handler; both layout types share the layout handler). The instance then
     * registers itself on LinphoneManager, LinphoneCoreImpl, both event buses and the session
     * service, so every subscriber method below gets events from this point on.
     */
    private ConfService() {
        //region register push handlers
        MHPushDispatcher pushDispatcher = MHPushDispatcher.getInstance();
        PushHandler.ConfStatusHandler confStatusHandler = new PushHandler.ConfStatusHandler();
        pushDispatcher.addHandler("mx.conf3.startconf", confStatusHandler);
        pushDispatcher.addHandler("mx.conf3.ginfo", confStatusHandler);
        pushDispatcher.addHandler("mx.conf3.endconf", confStatusHandler);

        PushHandler.MemberStatusHandler memberStatusHandler = new PushHandler.MemberStatusHandler();
        pushDispatcher.addHandler("mx.conf3.member", memberStatusHandler);// 与会者状态更新
        pushDispatcher.addHandler("mx.conf3.addconf", memberStatusHandler);//邀请与会者

        PushHandler.StreamSelectedHandler streamSelectedHandler = new PushHandler.StreamSelectedHandler();
        pushDispatcher.addHandler("mx.conf3.mss", streamSelectedHandler);

        PushHandler.AppliedFloorListHandler appliedFloorListHandler = new PushHandler.AppliedFloorListHandler();
        pushDispatcher.addHandler("mx.conf3.afs", appliedFloorListHandler);

        PushHandler.SpeakingListHandler speakingListHandler = new PushHandler.SpeakingListHandler();
        pushDispatcher.addHandler("mx.conf3.speaking", speakingListHandler);

        PushHandler.ConfInviteHandler confInviteHandler = new PushHandler.ConfInviteHandler();
        pushDispatcher.addHandler("mx.conf3.invite", confInviteHandler);

        PushHandler.AppliedFloorForEduListHandler appliedFloorForEduHandler = new PushHandler.AppliedFloorForEduListHandler();
        pushDispatcher.addHandler("mx.conf3.eduAfs", appliedFloorForEduHandler);

        PushHandler.MemberReenterHandler classReenterHandler = new PushHandler.MemberReenterHandler();
        pushDispatcher.addHandler("mx.conf3.reenterConfer", classReenterHandler);

        //rostrum 消息下发
        PushHandler.RostrumSet rostrumSetHandler = new PushHandler.RostrumSet();
        pushDispatcher.addHandler("mx.conf3.rostrum", rostrumSetHandler);

        //画面布局同步
        PushHandler.MainScreenLayoutControl mainScreenLayoutControl = new PushHandler.MainScreenLayoutControl();
        pushDispatcher.addHandler("mx.conf3.layout", mainScreenLayoutControl);
        //画面布局同步 MX_CONF_UI_LAYOUT
        pushDispatcher.addHandler(IMHPushService.P2PMessage.MX_CONF_UI_LAYOUT, mainScreenLayoutControl);


        //开启录制、关闭录制
        PushHandler.ChangeRecordVideoStateHandler changeRecordVideoStateHandler = new PushHandler.ChangeRecordVideoStateHandler();
        pushDispatcher.addHandler("mx.conf.startRecording", changeRecordVideoStateHandler);

        //开启直播、关闭直播
        pushDispatcher.addHandler("mx.conf.startBroadcast", new PushHandler.ChangeLiveStateHandle());
        //视频直播二维码信息
        pushDispatcher.addHandler("mx.conf.requireLiveQRInfo", new PushHandler.RequireLiveQRInfoHandle());
        //开启直播，关闭直播
        pushDispatcher.addHandler("mx.conf.startlive", new PushHandler.StartConfLiveHandle());
        pushDispatcher.addHandler("mx.conf.stoplive", new PushHandler.StopConfLiveHandle());

        //实验控制相关
        pushDispatcher.addHandler("mhedu.lab.exam.slave.status", new PushHandler.ExamDeviceNotify());
        pushDispatcher.addHandler("mhedu.lab.exam.master.broadcast", new PushHandler.ExamMasterBroadcast());
        pushDispatcher.addHandler("mhedu.lab.exam.master.extend", new PushHandler.ExamMasterExtend());
        pushDispatcher.addHandler("mhedu.lab.exam.master.notify", new PushHandler.ExamMasterExtendNotify());
        pushDispatcher.addHandler("mhedu.lab.exam.error.init", new PushHandler.StudentErrorBroadcast());
        pushDispatcher.addHandler("mhedu.lab.exam.error.wait", new PushHandler.StudentRestoreBroadcast());
        pushDispatcher.addHandler("mhedu.lab.exam.error.confirm", new PushHandler.ReceiveStudentConfirmBroadcast());

        //直播链接下发
        pushDispatcher.addHandler("mx.conf3.live.web", new PushHandler.StartConfLiveByWebHandle());
        //是否允许本地控制
        pushDispatcher.addHandler(IMHPushService.P2PMessage.MX_REMOTE_ALLOW_TO_LOACL_CONTROL, new PushHandler.AllowLocalControlHandle());

        //局域网选流更新
        PushHandler.LanStreamSelectedHandle streamSelectedHandleHandle = new PushHandler.LanStreamSelectedHandle();
        pushDispatcher.addHandler("mx.conf3.lmsfm.selector.update", streamSelectedHandleHandle);

        //子节点变化
        PushHandler.ConfChildrenChange confChildrenChange = new PushHandler.ConfChildrenChange();
        pushDispatcher.addHandler("mx.conf3.children.update", confChildrenChange);

        //父节点下线
        PushHandler.ConfParentOffline confParentOffline = new PushHandler.ConfParentOffline();
        pushDispatcher.addHandler("mx.conf3.parent.offline", confParentOffline);


        //全局选流更新
        PushHandler.ConfGlobalMssUpdate confGlobalMssUpdate = new PushHandler.ConfGlobalMssUpdate();
        pushDispatcher.addHandler("mx.conf3.global.mss.update", confGlobalMssUpdate);

        //根节点下线
        PushHandler.ConfRootOffline confRootOffline = new PushHandler.ConfRootOffline();
        pushDispatcher.addHandler("mx.conf3.root.offline", confRootOffline);

        //预约会议结束
        PushHandler.ReservationMeetingTimeOutHandle reservationMeetingTimeOutHandle = new PushHandler.ReservationMeetingTimeOutHandle();
        pushDispatcher.addHandler("mx.schedule.stop", reservationMeetingTimeOutHandle);

        //预约会议状态
        PushHandler.ConfScheduleConfHandler confScheduleConfHandler = new PushHandler.ConfScheduleConfHandler();
        pushDispatcher.addHandler("mx.schedule.conf", confScheduleConfHandler);

        //自动呼叫
        PushHandler.ConfCallAllHandler confCallAllHandler = new PushHandler.ConfCallAllHandler();
        pushDispatcher.addHandler("mx.conf3.autocall", confCallAllHandler);

        //高可用服务状态
        PushHandler.HaStatus haStatus = new PushHandler.HaStatus();
        pushDispatcher.addHandler("mx.ueha.status", haStatus);

        PushHandler.MuteMeHandler muteMeHandler = new PushHandler.MuteMeHandler();
        pushDispatcher.addHandler(IMHPushService.P2PMessage.MX_CONF_MUTE_ME, muteMeHandler);

        PushHandler.ScreencastDelayHandler screencastDelayHandler = new PushHandler.ScreencastDelayHandler();
        pushDispatcher.addHandler(IMHPushService.P2PMessage.MX_CONF_SET_LIVE_SCREENCAST_USER_DELAY,
                screencastDelayHandler);
        //endregion

        LinphoneManager.addListener(this);
        LinphoneCoreImpl.addListener(micStatusListener);
        // Registering on both the Linphone event bus and the MHCore event bus lets the @Subscribe
        // methods below receive media events and also push-connection and login-status events.
        LinphoneManager.getEventBus().register(this);
        MHCore.getInstance().getEventBus().register(this);
        confManager = ConfManager.getInstance();

        MHWatch4SessionFactory.SessionFactoryWatcherCombined watcher = sessionFactoryWatcher;
        // Hooks sessionFactoryWatcher into the session service so that cache changes end
        // conferences or trigger conf-id queries.
        MHCore.getInstance().getSessionService().addWatcher(watcher);

        ChatContentCall.noop();
    }


    //<editor-fold desc="Watcher">
    private final HashSet<IMHConferenceService.Watcher> watchers = new HashSet<>();

    /**
     * Null watchers are ignored. Because the store is a HashSet, adding the same watcher twice
     * still notifies it once.
     */
    @Override
    public void registerWatcher(@Nullable IMHConferenceService.Watcher watcher) {
        if (watcher != null) {
            watchers.add(watcher);
        }
    }

    @Override
    public void unregisterWatcher(@Nullable IMHConferenceService.Watcher watcher) {
        // Removing a watcher that was never registered, or null, leaves the set unchanged.
        watchers.remove(watcher);
    }

    @NonNull
    private Collection<IMHConferenceService.Watcher> getWatchers() {
        return new HashSet<>(watchers);// in case the listener itself unregisters itself
    }
    //</editor-fold>

    //<editor-fold desc="getConf">
    /**
     * 根据会议ID获取会议
     *
     * @return the conference
     */
    @Nullable
    @Override
    public IMHConference getConference(@Nullable String confId) {
        // Lookups pass false to ConfManager, as the other getConference overloads do, while the
        // create and join paths pass true to get a conference object they can fill in.
        return confManager.getConfById(confId, false);
    }

    @Nullable
    @Override
    public IMHConference getConference(@Nullable MHISession session) {
        return confManager.getConfBySession(session, false);
    }

    @Nullable
    @Override
    public IMHConference getConference(@Nullable MHIGroup group) {
        // A null group or contact returns null before the id is read.
        if (group == null) return null;
        return confManager.getConfByGroupId(group.getId(), false);
    }

    @Nullable
    @Override
    public IMHConference getConference(@Nullable MHIContact contact) {
        if (contact == null) return null;
        return confManager.getConfByContactId(contact.getId(), false);
    }

    @Nullable
    public MHConf findConfByCall(@Nullable LinphoneCall call) {
        if (call == null) return null;
        return confManager.getConfByCall(call);
    }

    /**
     * Finds the conference of the active SIP call. If Linphone has no current call but exactly one
     * call exists, that call is used and its state is logged as an error. With zero or several
     * calls and no current one, the lookup gets null and returns null.
     */
    @Nullable
    public MHConf getCurrentConf() {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            LinphoneCall call = lc.getCurrentCall();
            if (call == null) {
                LinphoneCall[] calls = lc.getCalls();
                if (calls != null && calls.length == 1) {
                    call = calls[0];
                    MxLog.error("unexpected state:", call.getState());
                }
            }
            return findConfByCall(call);
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="createConf">
    @Override
    public IMHConference createAdminConference(@NonNull MHISession session, RequestCreateGroupConf.ConfLessonConfig lessonConf,
                                               String defaultMainScreen, String shared, String confScenes,
                                               String confTheme, String schema, String liveStyle,
                                               boolean defaultParticipant, boolean controlMode,
                                               Set<RequestCreateGroupConf.CallMember> callMembers, String opNumber,
                                               String confType, String localRecordBox, String liveBox,
                                               @Nullable MHOperationCallback.ErrorMessageCallback callbackFinal) {
        return createConfWithParams(session, lessonConf, defaultMainScreen, shared, confScenes, confTheme,
                schema, liveStyle, defaultParticipant, controlMode, callMembers, opNumber, confType, localRecordBox,
                liveBox, callbackFinal);
    }

    /**
     * Shared body of the create-conference entry points, and it must run on the main thread. It
     * returns the MHConf at once, before the server answers, and any later failure removes that
     * conf from ConfManager. Failure codes passed to callbackFinal: -4 when the session does not
     * allow conferences, the HTTP status code when creation fails, and the codes from
     * handleJoinResponse and placeCallOrQueue (-3, -10, -2).
     */
    private IMHConference createConfWithParams(@NonNull MHISession session, RequestCreateGroupConf.ConfLessonConfig lessonConf,
                                               String defaultMainScreen, String shared, String confScenes,
                                               String confTheme, String schema, String liveStyle,
                                               boolean defaultParticipant, boolean controlMode,
                                               Set<RequestCreateGroupConf.CallMember> callMembers, String opNumber,
                                               String confType, String localRecordBox, String liveBox,
                                               @Nullable MHOperationCallback.ErrorMessageCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        MxLog.info(session, defaultParticipant);

        if (!session.isConferenceAllowed()) {
            MxLog.info("not allow");
            if (callbackFinal != null) {
                callbackFinal.onFailure(-4, null);
            }
            return null;
        }

        // Passing true asks ConfManager for a conf bound to this session; the caller gets this
        // object back, and the HTTP callbacks update or remove it.
        final MHConf conf = this.confManager.getConfBySession(session, true);
        final MHISession theSession = session;
        //先断掉电话
        LinphoneCore linphoneCore = LinphoneManager.getLc2();
        // Every existing call is hung up before the create request goes out, so the outgoing
        // conference call placed later does not compete with an older call.
        linphoneCore.terminateAllCalls();
        HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callback_request =
                new HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp>() {
                    @Override
                    protected void onFailure(int code, CreateOrJoinConfFailureRsp returnObject) {
                        super.onFailure(code, returnObject);
                        confManager.removeConf(conf);
                        if (callbackFinal != null) {
                            callbackFinal.onFailure(code, returnObject != null ? returnObject.msg : "");
                        }
                        MHChatLogService.getInstance().generateHttpErrorMsgLog(theSession, "http 创建会议的请求失败");
                    }

                    @Override
                    protected void onSuccess(CreateOrJoinConfSuccessRsp returnObject) {
                        handleJoinResponse(conf, returnObject, callbackFinal);
                        // After the response is handled, members other than myself are marked as
                        // inviting in two cases: always for a one-to-one contact session, and for
                        // a group when the server reports hicap false and defaultParticipant was
                        // requested. For example, a group session with hicap false and
                        // defaultParticipant true marks every other member as inviting, while
                        // hicap true leaves them unchanged.
                        if (theSession.isContactSession() || (!returnObject.hicap && defaultParticipant)) {
                            for (MHConfMember member : conf.getConfMembers()) {
                                if (member != null && !member.isMyself()) {
                                    member.setInviting(true);
                                }
                            }
                        }
                    }
                };


        // The request carries the negation of defaultParticipant in its position, so a caller
        // passing true sends false there.
        ConfRequestUtil.createConfForSession(session, lessonConf, defaultMainScreen, shared, confScenes,
                confTheme, schema, liveStyle, callMembers,
                !defaultParticipant, controlMode, opNumber, confType, localRecordBox, liveBox, callback_request);
        // Hiding-controller mode and the op number are set on the local conf right away, before
        // the response, so they are already in place when the call connects.
        MHMyself myselfMember = conf.getMyselfMember();
        if (myselfMember != null) {
            myselfMember.setHidingController(controlMode);
        }
        // The op number is also stored on the conference itself.
        conf.setOpNumber(opNumber);
        return conf;
    }

    @Override
    public IMHConference createConference(@NonNull MHISession session, String defaultMainScreen, boolean withVideo,
                                          boolean defaultParticipant, boolean controlMode,
                                          @Nullable MHOperationCallback.ErrorMessageCallback callback) {
        // The shared position receives an empty string, and the confScenes position receives the
        // audio-conference scene value when withVideo is false. Arguments are passed by position,
        // so any reordering here changes what is sent.
        return createConfWithParams(session, null, defaultMainScreen, "",
                withVideo ? "" : IMHConference.ConfScenes.AUDIO_CONF.getValue(), "", null, null, defaultParticipant,
                controlMode, null, null, null, null, null, callback);
    }

    @Override
    public IMHConference createSchemaConference(@NonNull MHISession session, String conferenceType, String callback,
                                                boolean defaultParticipant, boolean controlMode,
                                                @Nullable MHOperationCallback.ErrorMessageCallback callbackFinal) {
        // In this overload, callback is passed in the defaultMainScreen position and
        // conferenceType in the shared position. The order is kept exactly as written.
        return createConfWithParams(session, null, callback, conferenceType, "", "", "", null,
                defaultParticipant, controlMode, null, null, null, null, null, callbackFinal);
    }

    @Override
    public void modMeetingTime(IMHConference conf, long startTime, @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        MHConf currentConf = (MHConf) conf;
        if (currentConf == null) {
            return;
        }
        MxLog.info(conf.getConferenceSchid(), startTime);
        ConfRequestUtil.modifyMeetingTime(currentConf, startTime, new HttpJsonObjectCallback(callbackFinal, true));
    }


    /**
     * Processes a successful create or join response. A null response or null conf removes the
     * conf and reports -3. A non-empty live_uri means the conference is a live broadcast: the
     * caller gets -10, an EventConfLiveMessage is posted when the conf has a positive session id,
     * and no SIP call is placed. Otherwise the server data is applied and the conference info is
     * queried before the call is placed.
     */
    private void handleJoinResponse(MHConf conf, CreateOrJoinConfSuccessRsp resultObj,
                                    MHOperationCallback.ErrorMessageCallback callback) {
        MxLog.debug(conf);
        if (resultObj == null || conf == null) {
            this.confManager.removeConf(conf);
            if (callback != null) {
                callback.onFailure(-3, null);
            }
        } else {
            MxLog.info("live_uri==", resultObj.live_uri);
            if (!StringUtil.isEmpty(resultObj.live_uri)) {
                if (callback != null) {
                    callback.onFailure(-10, "进入直播");
                }
                if (conf.getSessionId() > 0) {
                    MHCore.getInstance().getEventBus().post(
                            new EventConfLiveMessage(resultObj.live_uri, resultObj.conf_id, conf.getSessionId()));
                }
                return;
            }
            confManager.applyConfInfo(conf, MHConstants.gson.toJsonTree(resultObj).getAsJsonObject());
            // The call is placed after the info query whether the query succeeds or fails. Each
            // branch first checks that ConfManager still maps this conf's id to this same object,
            // so a conf that was removed or replaced while the query was in flight does not get a
            // call.
            queryConfInfoById(resultObj.id, true, false, false, false, new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject object) {
                    if (confManager.getConfById(conf.getId(), false) != conf) return;
                    placeCallOrQueue(conf, resultObj, callback);
                }

                @Override
                public void onFailure(int status, @Nullable JsonObject json) {
                    if (confManager.getConfById(conf.getId(), false) != conf) return;
                    placeCallOrQueue(conf, resultObj, callback);
                }
            });
        }
    }

    /**
     * Places the SIP call for a conference whose HTTP create or join succeeded. When SIP is not
     * registered, the request is queued and EventConfRefreshSip is posted;
     * onRegistrationStateChanged takes the request off the queue and calls this method again after
     * registration succeeds.
     */
    final void placeCallOrQueue(MHConf conf, CreateOrJoinConfSuccessRsp resultObj,
                                MHOperationCallback.ErrorMessageCallback callback) {
        if (!LinphoneManager.isRegistered()) {
            MxLog.info("confSip is start register");
            ConfRefreshSipBean bean = new ConfRefreshSipBean(conf, resultObj, callback);
            // Only the oldest queued entry is used once registration succeeds; the rest of the
            // queue is cleared at that point.
            pendingSipRefreshQueue.offer(bean);
            MHCore.getInstance().getEventBus().post(new EventConfRefreshSip());
            return;
        }

        long userId = MHCore.getInstance().getContactService().getSelfContactId();

        LinphoneManager linphoneManager = LinphoneManager.getInstance();
        // The call is addressed with my own contact id plus the conference's sub-group and group
        // ids.
        LinphoneCall linphoneCall = linphoneManager.newOutgoingCall(userId, conf.getSubGroupId(), conf.getGroupId(),
                true);
        if (linphoneCall != null) {
            // On success the call is attached to the conf, which lets findConfByCall and
            // getCurrentConf find it, and callback.onSuccess receives the server response.
            this.confManager.applyCall(conf, linphoneCall);
            if (callback != null) {
                callback.onSuccess(resultObj);
            }
        } else {
            // This failure event is posted on the default EventBus rather than on MHCore's bus,
            // which is used elsewhere in this class, so a subscriber must register on the default
            // bus to get it.
            EventBus.getDefault().post(new IMHConferenceService.MessageCallInitFail());
            MxLog.error("init call failed!");
            // The conf is removed only when it has no call attached yet, so a conference that
            // already holds a live call survives a failed second attempt. The caller is then given
            // -2.
            if (conf.getCall() == null) {
                confManager.removeConf(conf);
            }
            MHChatLogService.getInstance().generateHttpErrorMsgLog(conf.getSession(),
                    "linphone  呼叫失败");
            if (callback != null) {
                callback.onFailure(-2, null);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="queryConf">
    @Override
    public void endConf(@Nullable IMHConference conf,
                        IMHConference.ReleaseCause releaseCause, String cause,
                        @Nullable MHOperationCallback.JsonCallback callback) {
        // Ends a conference on the server and hangs up its SIP call once the server confirms; it
        // must run on the main thread. The release cause and hangup info are written before the
        // request, so they stay on the conf even when the request fails.
        ThreadUtil.assertMainThread();
        MxLog.info(conf, releaseCause, cause);
        final MHConf conference = (MHConf) conf;
        if (conference == null) {
            return;
        }

        conference.setReleaseCause(releaseCause);
        conference.setHangupInfoIfAbsent(cause);

        ConfRequestUtil.endConf(conference, new HttpJsonObjectCallback(callback, true) {
            @Override
            protected void onSuccess(JsonObject object) {
                terminateCall(conference);

                super.onSuccess(object);

                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            protected void onFailure(int status, @Nullable JsonObject json) {
                // A 404 from the server is treated like success: it runs the success path with a
                // null body, which hangs up the call and reports success to the callback.
                if (status == 404) {// 404 按成功处理
                    onSuccess((JsonObject) null);
                } else {
                    super.onFailure(status, json);
                    if (callback != null) {
                        callback.onFailure(status, json);
                    }
                }
            }
        });
    }

    /**
     * Hangs up only this conference's call; if the Linphone core or the conf's call is missing,
     * nothing happens.
     */
    void terminateCall(@NonNull MHConf conference) {
        LinphoneCore linphoneCore = LinphoneManager.getLc();
        LinphoneCall linphoneCall = conference.getCall();
        if (linphoneCore != null && linphoneCall != null) {
            linphoneCore.terminateCall(linphoneCall);
        }
    }

    /**
     * 根据id 来查询其对应的会议信息
     */
    void queryConfInfoById(@Nullable String id,
                           boolean sync, boolean simple, boolean history, boolean onlyAlive,
                           @Nullable MHOperationCallback.JsonCallback callback) {
        // A null id returns without calling the callback. On success the JSON is passed to
        // ConfManager.onGroupInfo before it goes to the caller's callback, so callers see the conf
        // already updated.
        ThreadUtil.assertMainThread();
        MxLog.debug(id, sync, simple, history, onlyAlive);
        if (id == null) return;
        ConfRequestUtil.queryConfInfo(id, sync, simple, history, onlyAlive,
                new HttpJsonObjectCallback(callback, false) {
                    @Override
                    protected void onSuccess(JsonObject object) {
                        confManager.onGroupInfo(object);
                        super.onSuccess(object);
                    }
                });
    }

    void refreshConfInfo(@NonNull MHConf conf, @Nullable MHOperationCallback.JsonCallback callback) {
        // A full refresh: the flags are sync true, simple false, history true and onlyAlive true.
        queryConfInfoById(conf.getId(), true, false, true, true, callback);
    }

    /**
     * Looks up the active conf id of one group by wrapping it in a one-element set for
     * queryConfIdByGroups, and must run on the main thread. A null gid returns without calling the
     * callback.
     */
    @Override
    public void queryConfIdByGroup(@Nullable String gid, @Nullable MHOperationCallback.StringCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        if (gid == null) return;
        Set<String> gids = new HashSet<>();
        gids.add(gid);

        MHOperationCallback.JsonCallback jsonCallback = new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject object) {
                if (callbackFinal != null) {
                    // The batch callback has already updated confIdByGroup for this group. Calling
                    // onGroupConfChanged again with the same values does not notify watchers a
                    // second time, because put returns the existing id and so the change check is
                    // false.
                    String confId = GsonUtil.getString(object, gid);
                    onGroupConfChanged(gid, confId, true);
                    // No conf id for the group is reported as failure -3 rather than as success
                    // with null.
                    if (confId == null) {
                        callbackFinal.onFailure(-3, null);
                    } else {
                        callbackFinal.onSuccess(confId);
                    }
                }
            }

            @Override
            public void onFailure(int status, @Nullable JsonObject json) {
                if (callbackFinal != null) {
                    callbackFinal.onFailure(status, null);
                }
                // Only a positive status marks the group as having no conference; a status of zero
                // or below leaves the cached state unchanged.
                if (status > 0) {
                    onGroupConfChanged(gid, null, false);
                }
            }
        };
        queryConfIdByGroups(gids, jsonCallback);

    }

    /**
     * Asks the server which of the given groups have a running conference and updates
     * confIdByGroup for each one. Each response key is a group id, and its value is either a conf
     * id string or an array whose first element is the conf id.
     */
    @Override
    public void queryConfIdByGroups(@Nullable Set<String> gids, @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        if (gids == null) return;
        HttpJsonObjectCallback callback = new HttpJsonObjectCallback(callbackFinal, false) {
            @Override
            protected void onSuccess(@Nullable JsonObject object) {
                if (object != null) {
                    List<String> respondedGids = new ArrayList<>();
                    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                        try {
                            String key = entry.getKey();
                            // The key is recorded before its value is parsed. A group whose value
                            // fails to parse is therefore logged and skipped, but it is not
                            // treated as ended by the loop that follows.
                            respondedGids.add(key);
                            JsonElement value = entry.getValue();
                            String confId = value.isJsonArray() ? GsonUtil.getStringAt(value.getAsJsonArray(), 0)
                                    : value.getAsString();
                            ConfService.this.onGroupConfChanged(key, confId, true);
                        } catch (Exception e) {
                            MxLog.verbose(null, e);
                        }
                    }
                    // Requested groups missing from the response are marked as having no
                    // conference. For example, asking for {g1, g2} and getting back only g1
                    // reports a start for g1, if it was new, and an end for g2, if it was known. A
                    // null response body skips both loops.
                    for (String gid: gids) {
                        if (!respondedGids.contains(gid)) {
                            ConfService.this.onGroupConfChanged(gid, null, false);
                        }
                    }
                }
                super.onSuccess(object);
            }
        };
        ConfRequestUtil.queryConfIdByGroup(gids, callback);
    }
    //</editor-fold>

    //<editor-fold desc="joinConf">
    @Override
    public IMHConference joinConference(@Nullable MHIGroup group, boolean controlMode,
                                        @Nullable MHOperationCallback.ErrorMessageCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        MxLog.info(group);
        if (group == null) return null;

        final MHConf conf = this.confManager.getConfByGroupId(group.getId(), true);
        if (conf == null) return null;
        MHISession theSession = conf.getSession();
        if (theSession == null) return null;
        if (!theSession.isConferenceAllowed()) {
            if (callbackFinal != null) {
                callbackFinal.onFailure(-4, null);
            }
            return null;
        }
        MHConf currentConf = getCurrentConf();
        // If the current call already belongs to this group, it reports success with null and only
        // updates the hiding-controller flag, with no new request and no hangup.
        if (currentConf != null && currentConf.getGroup() == group) {
            if (callbackFinal != null) {
                callbackFinal.onSuccess(null);
            }
            MHMyself myselfMember = currentConf.getMyselfMember();
            if (myselfMember != null) {
                myselfMember.setHidingController(controlMode);
                // A PPT board or the forced-hiding setting always hides the controller, whatever
                // controlMode says.
                if (MHAppRuntimeInfo.isPptOutput() || MHAppRuntimeInfo.isForcedHidingController()) {
                    myselfMember.setHidingController(true);
                }
            }
            return currentConf;
        }
        LinphoneCore linphoneCore = LinphoneManager.getLc2();
        // Other calls are hung up before the lookup. This happens only after the already-joined
        // check, so rejoining the current group does not drop its call.
        linphoneCore.terminateAllCalls();


        // Two chained requests: first the conf id is looked up for the group, then the join is
        // sent with that id. A null or empty id sends no join request from here.
        queryConfIdByGroup(group.getId(), new MHOperationCallback.StringCallback() {
            @Override
            public void onSuccess(@Nullable String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    ConfRequestUtil.joinConf(s, controlMode, new HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp>() {
                        @Override
                        protected void onSuccess(CreateOrJoinConfSuccessRsp returnObject) {
                            handleJoinResponse(conf, returnObject, callbackFinal);
                            super.onSuccess(returnObject);
                        }

                        @Override
                        public void onFailure(int code, CreateOrJoinConfFailureRsp returnObject) {
                            // A failed join removes the conf from ConfManager before the callback,
                            // so a later lookup for this group creates a new one.
                            confManager.removeConf(conf);

                            super.onFailure(code, returnObject);

                            if (callbackFinal != null) {
                                callbackFinal.onFailure(code, returnObject != null ? returnObject.msg : "");
                            }
                            MHChatLogService.getInstance().generateHttpErrorMsgLog(theSession, "http 加入会议的请求失败");

                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, @Nullable String msg) {
                super.onFailure(code, msg);
                // A failed conf-id lookup also removes the conf and forwards its code and message
                // to the caller.
                confManager.removeConf(conf);
                if (callbackFinal != null) {
                    callbackFinal.onFailure(code, msg);
                }
                MHChatLogService.getInstance().generateHttpErrorMsgLog(theSession, "http 查询会议ID的请求失败");

            }
        });

        // Hiding-controller mode is set right away on the returned conf. As in the already-joined
        // branch, PPT output or forced hiding always turns it on, whatever controlMode says.
        MHMyself myselfMember = conf.getMyselfMember();
        if (myselfMember != null) {
            myselfMember.setHidingController(controlMode);
            if (MHAppRuntimeInfo.isPptOutput() || MHAppRuntimeInfo.isForcedHidingController()) {
                myselfMember.setHidingController(true);
            }
        }
        return conf;
    }


    /**
     * Same flow as the controlMode overload, but the member type comes from ConfMode: CONTROL sets
     * hiding-controller, OBSERVED sets observed type, and the join goes through joinConfWithMode.
     */
    @Override
    @Nullable
    public IMHConference joinConference(MHIGroup group, IMHConference.ConfMode type,
                                        @Nullable MHOperationCallback.ErrorMessageCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        MxLog.info(group);
        if (group == null) return null;

        final MHConf conf = this.confManager.getConfByGroupId(group.getId(), true); // 这个conf存储的是群的信息
        if (conf == null) return null;
        MHISession theSession = conf.getSession();
        if (theSession == null) {
            return null;
        }
        if (!theSession.isConferenceAllowed()) {
            if (callbackFinal != null) {
                callbackFinal.onFailure(-4, null);
            }
            return null;
        }
        IMHConference currentConf = getCurrentConf();
        if (currentConf != null && currentConf.getGroup() == group) {
            if (callbackFinal != null) {
                callbackFinal.onSuccess(null);
            }
            MHMyself myselfMember = conf.getMyselfMember();
            if (myselfMember != null) {
                // CONTROL and OBSERVED exclude each other here: whichever mode is passed, exactly
                // one or neither of the two flags ends up true before the PPT and forced-hiding
                // override.
                myselfMember.setHidingController(type == IMHConference.ConfMode.CONTROL);
                myselfMember.setObservedType(type == IMHConference.ConfMode.OBSERVED);
                if (MHAppRuntimeInfo.isPptOutput() || MHAppRuntimeInfo.isForcedHidingController()) {
                    myselfMember.setHidingController(true);
                }
            }
            return currentConf;
        }
        LinphoneCore linphoneCore = LinphoneManager.getLc2();
        linphoneCore.terminateAllCalls();

        queryConfIdByGroup(group.getId(), new MHOperationCallback.StringCallback() {
            @Override
            public void onSuccess(@Nullable String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    ConfRequestUtil.joinConfWithMode(s, type, new HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp>() {
                        @Override
                        protected void onSuccess(CreateOrJoinConfSuccessRsp returnObject) {
                            handleJoinResponse(conf, returnObject, callbackFinal);
                            super.onSuccess(returnObject);
                        }

                        @Override
                        public void onFailure(int code, CreateOrJoinConfFailureRsp returnObject) {
                            confManager.removeConf(conf);
                            super.onFailure(code, returnObject);
                            MHChatLogService.getInstance().generateHttpErrorMsgLog(theSession, "http 加入会议的请求失败");
                            if (callbackFinal != null) {
                                callbackFinal.onFailure(code, returnObject != null ? returnObject.msg : "");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, @Nullable String msg) {
                super.onFailure(code, msg);
                MHChatLogService.getInstance().generateHttpErrorMsgLog(theSession, "http 查询会议ID的请求失败");
            }
        });

        MHMyself myselfMember = conf.getMyselfMember();
        if (myselfMember != null) {
            myselfMember.setHidingController(type == IMHConference.ConfMode.CONTROL);
            myselfMember.setObservedType(type == IMHConference.ConfMode.OBSERVED);
            if (MHAppRuntimeInfo.isPptOutput() || MHAppRuntimeInfo.isForcedHidingController()) {
                myselfMember.setHidingController(true);
            }
        }
        return conf;
    }
    //</editor-fold>

    //<editor-fold desc="myself">

    @Override
    public void setLocalVideoStatus(@Nullable IMHConference conf,
                                    Boolean hasCamera, Boolean canRecv, Collection<VideoAbility> videoAbilities,
                                    @Nullable MHOperationCallback.JsonCallback callback) {
        // A null conf returns without calling the callback; the other arguments go on to
        // updateLocalVideoState with no QoS level.
        MxLog.info(hasCamera, canRecv, videoAbilities);
        if (conf == null) return;
        final MHConf e = (MHConf) conf;
        updateLocalVideoState(e, hasCamera, canRecv, null, videoAbilities, callback);
    }

    /**
     * Applies only the arguments that are non-null to myself, then reports the full video status
     * to the server only while myself is in the conference. Changing canRecv also refreshes the
     * conf's video state. Events such as Pausing pass only a QoS level, which changes that one
     * field.
     */
    private void updateLocalVideoState(@Nullable MHConf conf,
                                       Boolean hasCamera, Boolean canRecv, MHQosVideo.LevelEnum levelEnum,
                                       Collection<VideoAbility> videoAbilities,
                                       @Nullable MHOperationCallback.JsonCallback callback) {
        MxLog.debug(hasCamera, canRecv, levelEnum);
        if (conf == null) return;
        MHMyself myselfMember = conf.getMyselfMember();
        if (myselfMember == null) return;
        if (hasCamera != null) {
            myselfMember.setCameraExists(hasCamera);
        }

        if (canRecv != null) {
            myselfMember.setVideoEnabled(canRecv);
            conf.refreshVideoState();
        }

        if (levelEnum != null) {
            myselfMember.setVideoQosLevel(levelEnum);
        }
        if (videoAbilities != null) {
            myselfMember.setVideoAbilities(videoAbilities);
        }
        if (myselfMember.isInConf()) {
            ConfRequestUtil.updateVideoStatus(conf, myselfMember, new HttpJsonObjectCallback(callback, true));
        }
    }

    @Override
    public void setLocalRole(IMHConference conf, Boolean role, @Nullable MHOperationCallback.SimpleCallback callback) {
        MxLog.info(role);
        if (conf == null) return;

        MHMyself myselfMember = (MHMyself) conf.getMyself();
        if (myselfMember != null) {
            // Roles are sent only once myself has a positive member id, meaning the server has
            // assigned one; otherwise the call is silently ignored. true maps to role 1 and false
            // to 0.
            if (myselfMember.getMemberId() > 0) {
                myselfMember.setRole(role ? 1 : 0);
                ConfRequestUtil.updateRole((MHConf) conf, new HttpJsonObjectCallback(callback, true));
            }
        }
    }


    @Override
    public void updateMicProxy(IMHConference conf, int micProxy,
                               @Nullable MHOperationCallback.SimpleCallback callback) {
        // The request starts with 3 retries. In updateMicProxyRetry each failure retries with one
        // fewer until retry reaches 0, so there are at most 4 attempts (3, 2, 1, 0), and only the
        // last failure reaches the caller's callback.
        updateMicProxyRetry(3, conf, micProxy, callback);
    }

    private void updateMicProxyRetry(int retry, IMHConference conf, int micProxy,
                                     @Nullable final MHOperationCallback.SimpleCallback callback) {
        MxLog.info(retry, micProxy);
        if (conf == null) return;

        ConfRequestUtil.updateMicProxy((MHConf) conf, micProxy, new HttpCallback0(callback) {
            @Override
            protected void onFailure(int code) {
                if (retry <= 0) {
                    super.onFailure(code);
                } else {
                    updateMicProxyRetry(retry - 1, conf, micProxy, callback);
                }
            }
        });
    }

    @Override
    public void updateMuteControlGroup(IMHConference conf, String keyName,
                                       @Nullable MHOperationCallback.SimpleCallback callback) {
        // Same retry scheme as updateMicProxy: up to 4 attempts, with only the final failure
        // reported.
        updateMuteGroupRetry(3, conf, keyName, callback);
    }

    private void updateMuteGroupRetry(int retry, IMHConference conf, String keyName,
                                      @Nullable final MHOperationCallback.SimpleCallback callback) {
        MxLog.info(retry, keyName);
        if (conf == null) return;

        ConfRequestUtil.updateMuteControlGroup((MHConf) conf, keyName, new HttpCallback0(callback) {
            @Override
            protected void onFailure(int code) {
                if (retry <= 0) {
                    super.onFailure(code);
                } else {
                    updateMuteGroupRetry(retry - 1, conf, keyName, callback);
                }
            }
        });
    }

    @Override
    public void addMemberToConf(boolean originAutoInvite, @Nullable IMHConference conf,
                                @Nullable Set<Long> contactIds, @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        // Must run on the main thread; a null conf or null id set returns without a request or a
        // callback.
        ThreadUtil.assertMainThread();
        MxLog.info(conf, contactIds);
        if (conf == null || contactIds == null) return;
        ConfRequestUtil.addMembers(originAutoInvite, (MHConf) conf, contactIds, new HttpJsonObjectCallback(
                callbackFinal, true) {
            @Override
            protected void onSuccess(@Nullable JsonObject jsonObject) {
                super.onSuccess(jsonObject);
            }

            @Override
            protected void onFailure(int status, @Nullable JsonObject jsonObject) {
                super.onFailure(status, jsonObject);
            }
        });
    }

    @Override
    public void setControlMode(@Nullable IMHConference conf, boolean enable,
                               @Nullable CallbackX<?, RequestSetControlMode.FailureRsp> callbackFinal) {
        ThreadUtil.assertMainThread();
        MxLog.info(conf, enable);
        if (conf == null) return;
        // The caller's callback is passed straight to the request, so its failure type is the
        // request's own FailureRsp.
        ConfRequestUtil.setControlMode((MHConf) conf, enable, callbackFinal);
    }

    @Override
    public void applyFloor(@Nullable IMHConference conf, boolean apply,
                           @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        MxLog.info(conf);
        if (conf == null) return;
        ConfRequestUtil.applyFloor((MHConf) conf, apply, new HttpJsonObjectCallback(callbackFinal, true));
    }

    @Override
    public void applyFloorForEdu(@Nullable IMHConference conf, boolean apply,
                                 @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        MxLog.info(conf);
        if (conf == null) return;
        ConfRequestUtil.applyEduFloor((MHConf) conf, apply, new HttpJsonObjectCallback(callbackFinal, true));
    }

    /**
     * Sets which remote video streams this client receives and must run on the main thread. The
     * chosen set, layout type and participant list are kept in fields so later retries, QoS
     * reselection and member refreshes can resend them. A null set is treated as empty, which asks
     * the server to stop sending all selected streams.
     */
    @Override
    public void loadStream(@Nullable IMHConference conf, @Nullable Set<MHStreamDescription> streams,
                           IMHConference.LayoutType layoutType, @Nullable List<IMHParticipant> participantList) {
        ThreadUtil.assertMainThread();
        MxLog.info(conf, streams);
        if (conf == null) return;
        if (streams == null) {
            streams = new HashSet<>();
        }
        final MHConf theConf = (MHConf) conf;


        MHMyself myself = theConf.getMyselfMember();
        if (myself != null) {
            // The local preview inset is cleared before the new selection is applied, so a stale
            // inset from the previous layout is not kept.
            myself.clearLocalPreviewInset();
        }

        theConf.applyHdmi2Selection(streams);
        this.currentStreams = streams;
        this.layoutType = layoutType;
        this.lastParticipantList = participantList;
        // Three tries, not forced: refreshStreams skips a request whose set equals the last one
        // accepted by the server.
        refreshStreams(theConf, streams, 3, false);

        boolean selectMySelf = false;
        // When myself is not among the selected streams, the Linphone preview goes back to the
        // default preview window registered through setDefaultPreviewWindow, which may be null.
        for (MHStreamDescription stream : streams) {
            if (stream.participant.isMyself()) {
                selectMySelf = true;
                break;
            }
        }
        if (!selectMySelf) {
            LinphoneManager.getLc2().setPreviewWindow(getDefaultPreviewWindow());
        }
    }

    @NonNull private Set<MHStreamDescription> currentStreams = new HashSet<>();
    private IMHConference.LayoutType layoutType = null;
    private List<IMHParticipant> lastParticipantList = null;


    /**
     * Forces a stream request that adds a HIGH stream for the participant unless a stream with the
     * same member id is already selected. It works on a copy, so currentStreams itself stays as
     * loadStream last set it.
     */
    void addStreamForParticipant(IMHConference conf, IMHParticipant participant) {
        MHConf theConf = (MHConf) conf;
        boolean has = false;
        Set<MHStreamDescription> tempStreams = new HashSet<>();
        tempStreams.addAll(this.currentStreams);
        for (MHStreamDescription description : tempStreams) {
            if (description.getParticipant().getMemberId() == participant.getMemberId()) {
                has = true;
            }
        }
        if (!has) {
            MHStreamDescription stream = new MHStreamDescription(participant, MHStreamDescription.LevelEnum.HIGH,
                    null, 15);
            tempStreams.add(stream);
        }
        theConf.applyHdmi2Selection(tempStreams);
        refreshStreams(theConf, tempStreams, 3, true);
    }

    /**
     * Decides whether a contact's stream is pulled over the LAN path. It always returns false once
     * the server has rejected LAN stream selection with 404, which clears streamSelectSupported.
     * For example, with lanStreamMode 3 a contact that was chatted with but not collected gives
     * false.
     */
    boolean shouldSubscribeContact(long contactId) {
        if (!streamSelectSupported) {
            return false;
        }

        /*
        *  0  关闭局域网拉流    1  使用局域网拉流聊天过的    2  使用局域网收藏的
        *  3  使用聊天过的和收藏的取交集
        * */
        boolean isLocalChat = MHAppRuntimeInfo.isLocalChatContact(contactId);
        boolean isIsLocalCollection = MHAppRuntimeInfo.isLocalCollectedContact(contactId);
        int type = MHSDKPreference.getInstance().lanStreamMode.get();
        switch (type) {
            case 0: {
                return false;
            }
            // 使用局域网拉流聊天过的联系人
            case 1: {
                return isLocalChat;
            }
            // 使用局域网拉收藏过的联系人
            case 2: {
                return isIsLocalCollection;
            }
            // 使用局域网拉聊天过的联系人和收藏过的交集
            case 3: {
                return isLocalChat && isIsLocalCollection;
            }
            default:
                return false;
        }
    }

    // region stream select change
    private static boolean streamSelectSupported = true;
    /**
     * Splits the requested streams between the LAN selection request and the normal selection
     * request and sends each one that changed. Each request increments its own counter in the
     * conf's video stream manager, and sendStreamRequest uses that counter to drop retries that a
     * newer request has made stale. force sends both even when nothing changed.
     */
    private void refreshStreams(@NonNull final MHConf theConf,
                                final Set<MHStreamDescription> streams, int remainTries, boolean force) {
        // E-gov conferences use a separate path: loadStreamWithRetry sends the stored streams,
        // layout and participant list in one bandwidth-saving request instead of the two
        // selections below.
        if (theConf.isEGov()) {
            loadStreamWithRetry(theConf, remainTries);
            return;
        }
        Set<MHStreamDescription> streamsToSend = new HashSet<>();
        Set<MHStreamDescription> streamsToReceive = new HashSet<>(streams);
        // 0 关闭局域网拉流 1 使用局域网拉流聊天过的 2 使用局域网收藏的 3 使用聊天过的和收藏的取交集
        if (!MHConstants.isApp()
                && ((streamSelectSupported && MHSDKPreference.getInstance().lanStreamMode.get() != 0)
                || theConf.isGuide())) {
            for (MHStreamDescription stream :
                    streams) {
                // Each stream whose contact passes shouldSubscribeContact moves from the normal
                // set to the LAN set. For example, with mode 1 and three streams of which one
                // contact was chatted with locally, that one stream goes to the LAN request and
                // the other two to the normal request.
                if (shouldSubscribeContact(stream.participant.getContactId())) {
                    streamsToSend.add(stream);
                    streamsToReceive.remove(stream);
                }
            }

            // A set equal to the last one the server accepted is not resent, unless force is set.
            if (force || !streamsToSend.equals(lastSelectedStreams)) {
                sendStreamRequest(theConf, true, theConf.getVideoStreamManager().incrementCounter(true),
                        remainTries, streamsToSend);
            } else {
                MxLog.debug("no change, ignore:", streamsToSend);
            }
        }
        if (force || !streamsToReceive.equals(lastOtherStreams)) {
            sendStreamRequest(theConf, false, theConf.getVideoStreamManager().incrementCounter(false), remainTries,
                    streamsToReceive);
        } else {
            MxLog.debug("no change, ignore:", streamsToReceive);
        }
    }

    /**
     * Last LAN and last normal stream sets the server accepted; sendStreamRequest replaces them
     * only on success, and Connected clears them so the first selection of a new call is always
     * sent.
     */
    @NonNull
    private final Set<MHStreamDescription> lastSelectedStreams = new HashSet<>();

    @NonNull
    private final Set<MHStreamDescription> lastOtherStreams = new HashSet<>();

    /**
     * Sends one stream-selection request, either LAN or normal, tagged with scenesId. Failed
     * attempts are retried after one second until remainTries runs out. remainTries counts
     * attempts including this one, so 3 allows at most 3 requests.
     */
    private void sendStreamRequest(@NonNull final MHConf conf,
                                   final boolean isStreamSelect,
                                   final int scenesId,
                                   final int remainTries,
                                   @NonNull final Set<MHStreamDescription> streams) {
        MxLog.debug(conf, remainTries, isStreamSelect, streams);
        HttpJsonObjectCallback callback = new HttpJsonObjectCallback(new MHOperationCallback.JsonCallback() {
            @Override
            public void onFailure(int status, @Nullable JsonObject object) {
                // A 404 on the LAN request turns LAN selection off and re-runs refreshStreams from
                // currentStreams with 2 tries. With LAN off, the normal request carries every
                // stream.
                if (isStreamSelect && streamSelectSupported) {
                    if (status == 404) {// Not Found
                        streamSelectSupported = false;
                        MxLog.warn("server doesn't support, disable");

                        refreshStreams(conf, currentStreams, 2, false);
                        return;
                    }
                }
                if (remainTries <= 1) {
                    return;
                }
                // A newer request has raised the counter, so this retry would send an outdated set
                // and is dropped.
                if (scenesId != conf.getVideoStreamManager().getCounter(isStreamSelect)) {
                    return;
                }
                ThreadUtil.postServiceDelayed(1000, () -> {
                    sendStreamRequest(conf, isStreamSelect, scenesId, remainTries - 1, streams);
                });
            }

            @Override
            public void onSuccess(@Nullable JsonObject object) {
                super.onSuccess(object);
                // Only a successful response updates the remembered set, so a failed request is
                // compared against the previous accepted set and sent again next time.
                Set<MHStreamDescription> targetSet = isStreamSelect ? lastSelectedStreams : lastOtherStreams;
                targetSet.clear();
                targetSet.addAll(streams);
            }
        }, true);
        if (isStreamSelect) {
            ConfRequestUtil.loadStreamsForLan(conf, streams, scenesId, callback);
        } else {
            ConfRequestUtil.loadStreams(conf, streams, scenesId, callback);
        }
    }

    /**
     * Sends the bandwidth-saving stream load for e-gov conferences and passes a successful
     * response to applyParentMss. Nothing is sent while the stored participant list is null or
     * empty. remainTries counts attempts, and a 404 stops retrying.
     */
    private void loadStreamWithRetry(@NonNull final MHConf conf, final int remainTries) {
        if (conf.isEGov() && (lastParticipantList == null || lastParticipantList.size() <= 0)) {
            MxLog.debug("return conf.isEGov() and lastParticipantList is null or lastParticipantList.size() <= 0");
            return;
        }
        HttpJsonObjectCallback callback = new HttpJsonObjectCallback(new MHOperationCallback.JsonCallback() {
            @Override
            public void onFailure(int status, @Nullable JsonObject object) {
                super.onFailure(status, object);
                if (status == 404) {// Not Found
                    return;
                }
                if (remainTries <= 1) {
                    return;
                }

                // Retries wait a random 2000 to 3000 ms, so clients that failed together do not
                // all retry at the same moment.
                ThreadUtil.postServiceDelayed(2000 + (long) (Math.random() * 1000), () -> {
                    loadStreamWithRetry(conf, remainTries - 1);
                });
            }

            @Override
            public void onSuccess(@Nullable JsonObject object) {
                super.onSuccess(object);
                if (object != null && conf.isEGov()) {
                    applyParentMss(object, conf);
                } else {
                    MxLog.debug("loadStreamUntil response is null");
                }
            }
        }, true);
        ConfRequestUtil.loadStreamsSavingBw(conf, currentStreams, layoutType, lastParticipantList, callback);
    }

    // endregion

    private void applyParentMss(@NonNull JsonObject object, @NonNull MHConf conf) {

        // Applies the stream-distribution answer for an e-gov conference. Only when the header ret
        // is MSG_OK does it record myself's multicast label, turn off NACK, and configure root or
        // leaf role, remote address, parent, global data, children and per-member labels. Any
        // other ret schedules a fresh loadStreamWithRetry with 3 tries after 2 s.
        if (conf.isEGov()) {
            Gson gson = GsonUtil.getGson();
            ConfParentMssBean confParentMssBean = gson.fromJson(object, ConfParentMssBean.class);
            if (confParentMssBean != null && confParentMssBean.mssData != null) {
                if (confParentMssBean.getRet() ==
                        ConfParentMssBean.ConfMssRetCode.MSG_OK.getCode()) {
                    ConfParentMssBean.MssData.Root mssDataRoot = confParentMssBean.mssData.getRoot();
                    MyselfMulticast myselfMulticast = new MyselfMulticast();
                    // Myself's label comes from the stream selected for myself at its requested
                    // level; a selection without a matching video stream leaves the label unset
                    // here.
                    for (MHStreamDescription streamDescription : currentStreams) {
                        IMHVideoStream videoStream = streamDescription.participant
                                .getVideoStream(streamDescription.level);
                        if (videoStream != null) {
                            if (streamDescription.participant.isMyself()) {
                                myselfMulticast.label = videoStream.getLabel();
                                myselfMulticast.level = streamDescription.getLevel().getValue();
                                myselfMulticast.mid = streamDescription.participant.getMemberId();
                                conf.setMyselfLabel(myselfMulticast);
                            }
                        }
                    }

                    try {
                        LinphoneCore lc = LinphoneManager.getLc();
                        if (lc != null) {
                            // NACK is turned off on the Linphone core for every OK answer, whether
                            // this node is root or leaf. A failure to do so is printed and does
                            // not stop the rest.
                            lc.enableNack(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A root schema marks this client as root and skips the remote-address and
                    // parent steps. Any other schema makes it a leaf whose call media is pointed
                    // at the root's ip and port, when a port is given.
                    if (ConfParentMssBean.ConfMssSchema.MSG_ROOT.getValue()
                            .equals(confParentMssBean.getHeader().schema)) {
                        conf.setConfMyselfCharacter(ConfParentMssBean.ConfMssSchema.MSG_ROOT.getValue());
                    } else {
                        if (mssDataRoot != null) {
                            try {
                                LinphoneCore lc = LinphoneManager.getLc();
                                if (lc != null) {
                                    LinphoneCall currentCall = lc.getCurrentCall();
                                    if (currentCall != null && !StringUtil.isEmpty(mssDataRoot.getPort())) {
                                        currentCall.setRemoteAddr(mssDataRoot.getIp(), Integer.valueOf(mssDataRoot
                                                .getPort()));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        conf.setConfMyselfCharacter(ConfParentMssBean.ConfMssSchema.MSG_LEAF.getValue());
                        if (confParentMssBean.mssData != null) {
                            ConfParentMssBean.MssData.Parent parent = confParentMssBean.mssData.getParent();

                            if (parent != null) {
                                conf.setConfNodeUid(parent.getId());
                            }
                            // Global stream data is applied only when the header version is higher
                            // than the one stored on the conf. For example, with stored version 5,
                            // an answer with version 5 or 4 is logged and ignored, and version 6
                            // is stored and its global data applied.
                            if (confParentMssBean.getHeader().getVersion()
                                    > conf.getGlobalMssVersion()) {
                                conf.setGlobalMssVersion(confParentMssBean.getHeader().getVersion());
                                if (confParentMssBean.mssData.getGlobal() != null) {// 更新处理
                                    conf.updateParentMss(confParentMssBean.mssData);
                                }
                            } else {
                                MxLog.info("return because mss version:" + confParentMssBean.getHeader().getVersion(),
                                        "conf.getGlobalMssVersion():" + conf.getGlobalMssVersion());
                            }
                        }
                    }

                    // Child-node data is synced whenever it is present, whatever the version check
                    // decided.
                    if (confParentMssBean.mssData.getChildren() != null && confParentMssBean.mssData.getChildren().size
                            () > 0) {
                        //同步ConfGlobal的子节点数据
                        conf.updateConfChildren(confParentMssBean.mssData.getChildren());
                    }
                    MHMyself myself = conf.getMyselfMember();
                    if (confParentMssBean.mssData != null) {
                        List<ConfParentMssBean.MssData.MemberMss> memberMsses = confParentMssBean.mssData
                                .getMemberMssList();

                        if (conf.isEGov()) {
                            // The label map is rebuilt from scratch from the member list. Entries
                            // with a negative label add no mapping but still count toward myself's
                            // level.
                            conf.getVideoStreamManager().clearLabels();
                            int level = 0;
                            for (ConfParentMssBean.MssData.MemberMss memberMss :
                                    memberMsses) {
                                if (memberMss.label >= 0) {
                                    conf.getVideoStreamManager().putLabel(memberMss.selected,
                                            MHStreamDescription.LevelEnum.valueOf(memberMss.level),
                                            memberMss.label);
                                }
                                if (myself != null && myself.getMemberId() == memberMss.selected) {
                                    // Myself's level is the bitwise OR of every level the server
                                    // lists for myself. For example, entries with levels 1 and 4
                                    // give 5, which is passed with the data version to
                                    // updateVideoLevelState.
                                    level |= memberMss.level;
                                    myselfMulticast.label = memberMss.label;
                                    myselfMulticast.level = memberMss.level;
                                    myselfMulticast.mid = memberMss.selected;
                                }
                            }
                            conf.updateVideoLevelState(confParentMssBean.mssData.version, level);
                        }
                    }
                } else {
                    ThreadUtil.postServiceDelayed(2000, () -> {
                        loadStreamWithRetry(conf, 3);
                    });
                }
            }
        }

    }

    /**
     * Asks the conf for its initial data after the call connects and repeats once per second while
     * myself is still missing or not yet in the conference. remainTries counts attempts, so the 5
     * passed from Connected means at most 5 requests.
     */
    private void queryMyselfWithRetry(@NonNull final MHConf conf, final int remainTries) {
        MxLog.debug(conf, "queryMyselfInConfSuccess", remainTries);
        conf.requestInitialData();
        if (remainTries <= 1) {
            return;
        }
        if (conf.getMyselfMember() == null || !conf.getMyselfMember().isInConf()) {
            ThreadUtil.postServiceDelayed(1000, () -> {
                queryMyselfWithRetry(conf, remainTries - 1);
            });
        }
    }

    /**
     * Forces a stream refresh with 2 tries only when the member exists in the conf and one of the
     * current streams belongs to that member; otherwise nothing is sent.
     */
    void refreshMemberStream(@NonNull MHConf conf, int memberId) {
        MHConfMember member = conf.getConfMemberById(memberId);
        if (member != null) {
            for (MHStreamDescription streamDescription : currentStreams) {
                if (streamDescription.participant != null && streamDescription.participant.getMemberId() == memberId) {
                    refreshStreams(conf, currentStreams, 2, true);
                    return;
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="mute">
    @Override
    public void muteConfMember(@Nullable IMHConference conf, @Nullable IMHParticipant memberId, boolean mute,
                               @Nullable CallbackX<?, RequestMuteMember.FailureRsp> callbackFinal) {
        MxLog.info(conf, memberId, mute);
        // The null check comes before the main-thread assertion, so a null conf or participant
        // returns quietly from any thread.
        if (conf == null || memberId == null) return;
        ThreadUtil.assertMainThread();
        ConfRequestUtil.muteMember((MHConf) conf, memberId, mute, callbackFinal);

    }

    @Override
    public void muteConfMembers(@Nullable IMHConference conf, @Nullable Set<IMHParticipant> participants, boolean mute,
                                @Nullable CallbackX<?, RequestMuteMember.FailureRsp> callbackFinal) {
        MxLog.info(conf, participants, mute);
        if (conf == null || participants == null) return;
        ThreadUtil.assertMainThread();
        ConfRequestUtil.muteMembers((MHConf) conf, participants, mute, callbackFinal);
    }

    @Override
    public void takeAttendance(IMHConference conf, @Nullable IMHParticipant memberId,
                               @Nullable CallbackX<?, RequestTakeAttendance.FailureRsp> callbackFinal) {
        MxLog.info(conf, memberId);
        if (conf == null) {
            return;
        }
        ThreadUtil.assertMainThread();
        ConfRequestUtil.takeAttendance((MHConf) conf, memberId, callbackFinal);
    }

    /**
     * 根据联系人列表静音
     */
    @Override
    public void muteAllExceptConfMember(@Nullable IMHConference conf, @Nullable List<IMHParticipant> participants,
                                        @Nullable CallbackX<?, RequestMuteMember.FailureRsp> callbackFinal) {
        MxLog.info(conf, participants);
        if (conf == null) {
            return;
        }
        // An empty or null list returns without a request or callback, so the call cannot mute
        // every participant.
        if (participants == null || participants.size() == 0) {
            return;
        }
        ThreadUtil.assertMainThread();
        ConfRequestUtil.muteOthersByList((MHConf) conf, participants, callbackFinal);
    }

    /**
     * Marks each conf member in the collection as inviting before the request, so the UI can show
     * the ringing state right away. If the request fails, the flag is cleared again for each
     * non-myself participant.
     */
    @Override
    public void callConfMember(@Nullable IMHConference conf, @Nullable Collection<IMHParticipant> participants,
                               @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        MxLog.info(conf, participants);
        if (conf == null || participants == null) return;

        ThreadUtil.assertMainThread();
        for (IMHParticipant participant : participants) {
            if (participant instanceof MHConfMember) {
                ((MHConfMember) participant).setInviting(true);
            }
        }
        HttpJsonObjectCallback callback = new HttpJsonObjectCallback(callbackFinal, true) {
            @Override
            protected void onFailure(int status, @Nullable JsonObject object) {
                super.onFailure(status, object);
                for (IMHParticipant participant : participants) {
                    if (participant != null && !participant.isMyself()) {
                        ((MHConfMember) participant).setInviting(false);
                    }
                }
            }
        };
        ConfRequestUtil.callMembers((MHConf) conf, participants, callback);

    }

    @Override
    public void callConfMember(@Nullable IMHConference conf, @Nullable IMHParticipant members,
                               @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        MxLog.info(conf, members);
        // The single participant goes into a one-element set; a null participant is skipped by the
        // instanceof check when flags are set.
        Collection<IMHParticipant> participants = new HashSet<>();
        participants.add(members);
        callConfMember(conf, participants, callbackFinal);
    }

    /**
     * Marks every member as inviting before asking the server to call everyone. On failure all
     * flags are cleared, myself included, before the failure reaches the callback.
     */
    @Override
    public void callAll(IMHConference conf, boolean add, @Nullable MHOperationCallback.SimpleCallback callbackFinal) {
        MxLog.info(conf);
        if (conf == null) {
            return;
        }
        ThreadUtil.assertMainThread();
        final MHConf conference = (MHConf) conf;
        for (MHConfMember member : conference.getConfMembers()) {
            member.setInviting(true);
        }
        ConfRequestUtil.callAll(conference, add, new HttpCallback0(callbackFinal) {
            @Override
            protected void onFailure(int code) {
                for (MHConfMember member : conference.getConfMembers()) {
                    member.setInviting(false);
                }
                super.onFailure(code);
            }
        });
    }

    @Override
    public void callAllAuto(IMHConference conf, boolean auto, long time,
                            @Nullable MHOperationCallback.SimpleCallback callbackFinal) {
        MxLog.info(conf);
        if (conf == null) {
            return;
        }
        ThreadUtil.assertMainThread();
        final MHConf conference = (MHConf) conf;
        // Switches automatic calling on or off with the given interval; unlike callAll, it does
        // not change any member's inviting flag.
        ConfRequestUtil.callAuto(conference, auto, time, new HttpCallback0(callbackFinal) {
            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
            }
        });
    }

    @Override
    public void refreshMemberInvite(IMHConference conf) {
        // Marks every member as inviting locally without any server request; the conf must not be
        // null.
        for (MHConfMember member : ((MHConf) conf).getConfMembers()) {
            member.setInviting(true);
        }
    }

    /**
     * Drops local members the last query did not return, keeping myself and any member whose id is
     * watched by the conf, for example one being displayed.
     */
    private void removeStaleMembers(MHConf conf, List<IMHParticipant> participantList) {
        Set<Integer> usedFor = conf.collectWatchedMemberIds();

        for (MHConfMember member : conf.getConfMembers()) {
            int mid = member.getMemberId();

            if (!member.isMyself() &&
                    !usedFor.contains(mid) &&
                    !participantList.contains(member)) {

                conf.removeMember(member);
            }
        }

    }

    /**
     * Loads a page of participants starting at start with up to count entries. When save is true,
     * local members missing from the page and not watched are dropped. The returned members are
     * then subscribed with 3 tries, and the callback gets them with the server's total count.
     */
    @Override
    public void queryParticipants(@NonNull IMHConference conf, int start, int count,
                                  long[] includeIds, long[] filters, List<Long> contactsIds, boolean save,
                                  MHOperationCallback<QueryParticipantsResult, Types.Ignored> callbackFinal) {
        MxLog.info(conf, start, count);

        // When contactsIds is given and includeIds is null, includeIds becomes the group's members
        // (up to 999) minus contactsIds. For example, group members 1, 2 and 3 with contactsIds
        // [2] give includeIds [1, 3]. An includeIds passed by the caller is kept as is.
        if (contactsIds != null) {
            MHIGroup group = conf.getGroup();
            if (group != null) {
                List<Long> allMembers = new ArrayList<>();
                for (MHIContact contact : group.getMembers(999)) {
                    if (contact != null) {
                        allMembers.add(contact.getId());
                    }
                }
                allMembers.removeAll(contactsIds);
                if (includeIds == null) {
                    List<Long> tempIncludeIds = allMembers;
                    includeIds = SundryUtil.toLongArray(tempIncludeIds);
                }
            }
        }
        MHConf theConf = (MHConf) conf;
        HttpCallback1<RequestMembersInRange.SuccessRsp> callback = new HttpCallback1<RequestMembersInRange.SuccessRsp>() {
            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if (callbackFinal != null) {
                    callbackFinal.onFailure(code, null);
                }
            }

            @Override
            protected void onSuccess(RequestMembersInRange.SuccessRsp returnObject) {
                // updateMembers merges the page into the conf before stale members are removed.
                // The order matters, because removeStaleMembers keeps only members present in this
                // returned list.
                List<IMHParticipant> participantList = theConf.updateMembers(returnObject, false);
                if (save) {
                    removeStaleMembers(theConf, participantList);
                }
                subscribeUntilSuccess(theConf, 3);
                super.onSuccess(returnObject);
                if (callbackFinal != null) {
                    QueryParticipantsResult queryParticipantsResult = new QueryParticipantsResult();
                    queryParticipantsResult.totalCount = returnObject.total;
                    queryParticipantsResult.participants = participantList;
                    callbackFinal.onSuccess(queryParticipantsResult);
                }
            }
        };
        ConfRequestUtil.membersInRange(theConf, start, count, includeIds, filters, callback);
    }

    /**
     * Reads a page of members as plain name, user id and online entries without touching the
     * conf's member list; a null response is reported as -1.
     */
    @Override
    public void queryParticipantsOnly(@NonNull IMHConference conf, int start, int count
            , MHOperationCallback<QueryConfMembersResult, Types.Ignored> callbackFinal) {
        MxLog.info(conf, start, count);
        HttpCallback1<RequestMembersInRange.SuccessRsp> callback = new HttpCallback1<RequestMembersInRange.SuccessRsp>() {
            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if (callbackFinal != null) {
                    callbackFinal.onFailure(code, null);
                }
            }

            @Override
            protected void onSuccess(RequestMembersInRange.SuccessRsp returnObject) {
                super.onSuccess(returnObject);
                if (returnObject == null) {
                    if (callbackFinal != null) {
                        callbackFinal.onFailure(-1, null);
                    }
                    return;
                }
                if (callbackFinal != null) {
                    List<ConfMembersBean> members = new ArrayList<>();
                    for (RequestMembersInRange.SuccessRsp.MembersBean memberFromServer : returnObject.members
                            ) {
                        if (memberFromServer == null) continue;
                        ConfMembersBean member = new ConfMembersBean
                                (memberFromServer.name, memberFromServer.userId, memberFromServer.online);
                        members.add(member);
                    }
                    QueryConfMembersResult queryParticipantsResult = new QueryConfMembersResult();
                    queryParticipantsResult.totalCount = returnObject.total;
                    queryParticipantsResult.members = members;
                    callbackFinal.onSuccess(queryParticipantsResult);
                }
            }
        };
        ConfRequestUtil.membersInRange((MHConf) conf, start, count, null, null, callback);
    }

    //轮询方式查询联系人
    @Override
    public void queryPollParticipants(IMHConference conf, int nextSeq, long[] includeIds, long[] filters,
                                      boolean save,
                                      MHOperationCallback<List<IMHParticipant>, Types.Ignored> callbackFinal) {
        // Poll-based member query: the server's nextseq is stored on the conf through
        // setVideoSelectType, and otherwise the update, stale removal and subscription steps are
        // the same as in queryParticipants.
        MHConf theConf = (MHConf) conf;
        HttpCallback1<RequestMembersForPoll.SuccessRsp> callback = new HttpCallback1<RequestMembersForPoll.SuccessRsp>() {
            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if (callbackFinal != null) {
                    callbackFinal.onFailure(code, null);
                }
            }

            @Override
            protected void onSuccess(RequestMembersForPoll.SuccessRsp returnObject) {
                final List<IMHParticipant> participants = theConf.updateMembers(returnObject, false);

                theConf.setVideoSelectType(returnObject.nextseq);

                if (save) {
                    MxLog.debug("clear other");
                    removeStaleMembers((MHConf) conf, participants);
                }
                subscribeUntilSuccess(theConf, 3);
                super.onSuccess(returnObject);
                if (callbackFinal != null) {
                    callbackFinal.onSuccess(participants);
                }
            }
        };
        ConfRequestUtil.membersForPoll(theConf, nextSeq, includeIds, filters, callback);
    }

    @Override
    public void queryParticipantsByUid(IMHConference conf, List<MHIContact> contactsFromServer, boolean save,
                                       MHOperationCallback<List<IMHParticipant>, Types.Ignored> callbackFinal) {
        // A null conf or an empty or null contact list gives -4 without a request.
        if (conf == null || contactsFromServer == null || contactsFromServer.size() == 0) {
            if (callbackFinal != null) {
                callbackFinal.onFailure(-4, null);
            }
        } else {
            MHConf theConf = (MHConf) conf;

            HttpJsonObjectCallback callback = new HttpJsonObjectCallback(false) {
                @Override
                protected void onSuccess(JsonObject object) {
                    JsonArray membersData = null;
                    // Members are read from the response's "members" array. A response without
                    // that key passes null to updateMembers, and the callback still receives
                    // whatever list it returns.
                    if (object != null
                            && object.isJsonObject()
                            && object.getAsJsonObject().has("members")) {
                        membersData = object.getAsJsonObject().get("members").getAsJsonArray();
                    }

                    List<IMHParticipant> participants = theConf.updateMembers(membersData, false);
                    if (save) {
                        removeStaleMembers(theConf, participants);
                    }
                    subscribeUntilSuccess(theConf, 3);
                    super.onSuccess(object);

                    if (callbackFinal != null) {
                        callbackFinal.onSuccess(participants);
                    }
                }

                @Override
                protected void onFailure(int statusCode, @Nullable JsonObject json) {
                    super.onFailure(statusCode, json);
                    if (callbackFinal != null) {
                        callbackFinal.onFailure(statusCode, null);
                    }
                }
            };
            ConfRequestUtil.queryMembersByContacts(theConf, contactsFromServer, callback);
        }
    }

    @Override
    public void refreshFilterCountOfInConf(IMHConference conf, long[] ids,
                                           SundryUtil.IGenericCallback2<Integer, Integer> callback) {
        // Invalid input and request failure both report (-1, -1); on success the callback gets the
        // server's in-conference count and total.
        if (conf == null || ids == null || ids.length == 0) {
            if (callback != null) {
                callback.onResult(-1, -1);
            }
        } else {
            MHConf theConf = (MHConf) conf;
            HttpCallback1<RequestCountOfInConf.SuccessRsp> callback_request =
                    new HttpCallback1<RequestCountOfInConf.SuccessRsp>() {

                        @Override
                        protected void onSuccess(RequestCountOfInConf.SuccessRsp returnData) {
                            super.onSuccess(returnData);
                            if (callback != null) {
                                callback.onResult(returnData.count, returnData.total);
                            }
                        }

                        @Override
                        protected void onFailure(int statusCode) {
                            super.onFailure(statusCode);
                            if (callback != null) {
                                callback.onResult(-1, -1);
                            }
                        }
                    };
            ConfRequestUtil.countInConf(theConf, ids, callback_request);
        }
    }


    /**
     * Loads one page of a camera patrol and builds a PatrolInfo from the members, the sorted name
     * ranks, the length and the progress.
     */
    @Override
    public void queryParticipantsForPatrol(@NonNull IMHConference conf, String cameraId, int index,
                                           int count, boolean save, long[] includeIds, long[] filters,
                                           MHOperationCallback<PatrolInfo, Types.Ignored> callbackFinal) {
        MHConf theConf = (MHConf) conf;
        HttpCallback1<RequestPatrolInfos.SuccessRsp> callback = new HttpCallback1<RequestPatrolInfos.SuccessRsp>() {
            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if (callbackFinal != null) {
                    callbackFinal.onFailure(code, null);
                }
            }

            @Override
            protected void onSuccess(RequestPatrolInfos.SuccessRsp returnObject) {
                List<Integer> nameRanks = new ArrayList<>();
                int length = returnObject.length;
                int progress = returnObject.progress;
                Map<String, Double> returnObjectNameRanks = returnObject.nameRanks;
                if (returnObjectNameRanks != null) {
                    for (Map.Entry<String, Double> entry : returnObjectNameRanks.entrySet()) {
                        try {
                            // Each rank is truncated to an int and the list is sorted in ascending
                            // order. For example, ranks {a: 3.7, b: 1.2} give [1, 3].
                            int nameRank = (int) entry.getValue().doubleValue();
                            nameRanks.add(nameRank);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort(nameRanks);
                }
                List<IMHParticipant> participants = theConf.updateMembers(returnObject, false);
                if (save) {
                    removeStaleMembers(theConf, participants);
                }
                subscribeUntilSuccess(theConf, 3);
                super.onSuccess(returnObject);
                if (callbackFinal != null) {
                    PatrolInfo patrolInfo = new PatrolInfo(participants, nameRanks, length, progress);
                    callbackFinal.onSuccess(patrolInfo);
                    MxLog.info("patrolInfo===" + patrolInfo);
                }
            }
        };
        ConfRequestUtil.queryPatrolInfos(conf, cameraId, index, count, includeIds, filters, callback);
    }

    @Override
    public void setMySelfConfStateToPPT(@NonNull IMHConference mhConf, boolean mute
            , MHOperationCallback.SimpleCallback callbackFinal) {
        // Both PPT setters start with 3 retries; the retry < 1 check in their helpers allows at
        // most 4 requests, and only the last failure reaches the callback.
        setPptStateRetry(mhConf, mute, 3, callbackFinal);
    }

    @Override
    public void setConfStateToPPTByUid(@NonNull IMHConference mhConf, String uid, boolean mute,
                                       MHOperationCallback.SimpleCallback simpleCallback) {
        setPptStateByUidRetry(mhConf, uid, mute, 3, simpleCallback);
    }


    /**
     * Sets my own PPT state through the flag-based request; each failure rebuilds the callback
     * with one fewer retry.
     */
    private void setPptStateRetry(@NonNull IMHConference mhConf, boolean mute, int retry
            , final MHOperationCallback.SimpleCallback callbackFinal) {
        HttpCallback1<RequestSetToPPTState.SuccessRsp> callback = new HttpCallback1<RequestSetToPPTState
                .SuccessRsp>(callbackFinal) {
            @Override
            protected void onSuccess(@Nullable RequestSetToPPTState.SuccessRsp returnObject) {
                super.onSuccess(returnObject);
            }

            @Override
            protected void onFailure(int code) {
                if (retry < 1) {
                    super.onFailure(code);
                } else {
                    setPptStateRetry(mhConf, mute, retry - 1, callbackFinal);
                }
            }
        };
        MHConf theConf = (MHConf) mhConf;
        ConfRequestUtil.setPptStateByFlag(theConf, mute, callback);
    }

    /**
     * Same scheme as setPptStateRetry, but sets the PPT state for the given uid.
     */
    private void setPptStateByUidRetry(@NonNull IMHConference mhConf, String uid, boolean mute, int retry
            , final MHOperationCallback.SimpleCallback callbackFinal) {
        HttpCallback1<RequestSetToPPTState.SuccessRsp> callback = new HttpCallback1<RequestSetToPPTState
                .SuccessRsp>(callbackFinal) {
            @Override
            protected void onSuccess(@Nullable RequestSetToPPTState.SuccessRsp returnObject) {
                super.onSuccess(returnObject);
            }

            @Override
            protected void onFailure(int code) {
                if (retry < 1) {
                    super.onFailure(code);
                } else {
                    setPptStateByUidRetry(mhConf, uid, mute, retry - 1, callbackFinal);
                }
            }
        };
        MHConf theConf = (MHConf) mhConf;
        ConfRequestUtil.setPptState(theConf, uid, mute, callback);
    }


    /**
     * retry counts extra attempts, so passing 2 allows up to 3 requests before the failure reaches
     * callbackFinal.
     */
    @Override
    public void requestUpdateGinfo(@NonNull IMHConference mhConf, String dispalyName, String lessonName, int retry,
                                   MHOperationCallback.SimpleCallback callbackFinal) {
        HttpCallback1<RequestUpdateGinfo.SuccessRsp> callback = new HttpCallback1<RequestUpdateGinfo
                .SuccessRsp>(callbackFinal) {
            @Override
            protected void onSuccess(@Nullable RequestUpdateGinfo.SuccessRsp returnObject) {
                super.onSuccess(returnObject);
            }

            @Override
            protected void onFailure(int code) {
                if (retry < 1) {
                    super.onFailure(code);
                } else {
                    requestUpdateGinfo(mhConf, dispalyName, lessonName, retry - 1, callbackFinal);
                }
            }
        };
        MHConf theConf = (MHConf) mhConf;
        ConfRequestUtil.updateGroupInfo(theConf, dispalyName, lessonName, callback);
    }


    /**
     * Subscribes to updates for every watched member id plus every member currently in the conf.
     * On success the returned members, nested as members.members, are merged into the conf.
     * remainTries counts attempts, with one second between them.
     */
    @Override
    public void subscribeUntilSuccess(@NonNull MHConf conf, int remainTries) {
        MxLog.debug(conf, remainTries);

        Set<Integer> mids = conf.collectWatchedMemberIds();

        for (MHConfMember member : conf.getConfMembers()) {
            mids.add(member.getMemberId());
        }

        ConfRequestUtil.subscribeMembers(conf, mids, new HttpJsonObjectCallback(true) {// if failure, retry
            @Override
            protected void onSuccess(@Nullable JsonObject object) {
                // A missing body or a missing "members" object ends the success handler without
                // changing the conf.
                if (object == null) return;
                JsonObject value = object.getAsJsonObject("members");
                if (value == null) return;
                conf.updateMembers(value.getAsJsonArray("members"), false);
            }

            @Override
            protected void onFailure(int code, @Nullable JsonObject json) {
                if (remainTries <= 1) {
                    return;
                }
                ThreadUtil.postServiceDelayed(1000, () -> {
                    subscribeUntilSuccess(conf, remainTries - 1);
                });
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="hangup">

    @Override
    public void hangupConfMember(@Nullable IMHConference conf, @Nullable Collection<IMHParticipant> memberIds,
                                 @Nullable MHOperationCallback.JsonCallback callbackFinal) {
        // A null conf or member list returns without a request; otherwise the request runs on the
        // main thread.
        MxLog.info(conf, memberIds);
        if (conf == null || memberIds == null) return;
        ThreadUtil.assertMainThread();
        ConfRequestUtil.hangupMembers((MHConf) conf, memberIds, new HttpJsonObjectCallback(callbackFinal, true));
    }
    //</editor-fold>

    // region mic & speaker

    @Override
    public boolean isMicMuted() {
        // Mic state comes from the Linphone MicManager; component names the part of the app
        // requesting the change.
        return MicManager.isMute();
    }

    @Override
    public boolean isMicMutedByUser() {
        return MicManager.isMutedByUser();
    }

    @Override
    public void muteMic(boolean isMicMuted, @NonNull String component) {
        MxLog.info(isMicMuted, component);
        MicManager.muteMic(isMicMuted, component);
    }

    // endregion

    //<editor-fold desc="callin">
    @Override
    public void answer(IMHConference conf) {
        // Must run on the main thread; a null conf is ignored.
        ThreadUtil.assertMainThread();
        MxLog.debug(conf);
        final MHConf theConf = (MHConf) conf;
        if (theConf != null) {
            theConf.acceptIncomingCall();
        }

    }

    @Override
    public void decline(@Nullable IMHConference conf, boolean isCallin) {
        ThreadUtil.assertMainThread();
        MxLog.info(conf, isCallin);
        final MHConf theConf = (MHConf) conf;
        if (theConf != null) {
            // isCallin is passed through to the conf; handleIncomingCall passes true when
            // do-not-disturb declines a call.
            theConf.declineIncomingCall(isCallin);
        }
    }

    /**
     * Do-not-disturb flag, kept only in memory; while set, handleIncomingCall declines every
     * incoming conference before watchers are told.
     */
    private boolean doNotDisturb = false;

    @Override
    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    @Override
    public void setDoNotDisturb(boolean dnd) {
        this.doNotDisturb = dnd;
    }
    //</editor-fold>

    //<editor-fold desc="events">
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant
            .SimpleParticipantWatcher() {
        // Starts or stops VoiceAi audio buffering when my own mute state changes. The buffering
        // call runs on a separate tagged thread. It is added only to myself in StreamsRunning,
        // which is why the cast to MHMyself holds.
        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.MUTE mute) {
            if (getCurrentConf() == null) return;
            MHMyself theParticipant = (MHMyself) participant;
            final LinphoneCall call = getCurrentConf().getCall();
            if (theParticipant.isMute()) {
                ThreadUtil.postNewThreadTagged( ()->{
                    MxLog.info("voiceai: muted. stop voiceai buf");
                    VoiceAi.getInstance().stopBuffer(call);
                });
            } else {
                ThreadUtil.postNewThreadTagged( ()->{
                    MxLog.info("voiceai: unmuted. start voiceai buf");
                    VoiceAi.getInstance().startBuffer(call);
                });
            }
        }
    };

    // reports each finished sentence of the transcription as subtitle
    private MHIVoiceAiCallback voiceAiCallback = new MHIVoiceAiCallback() {
        @Override
        public void onTranscriptionStarted(String text, int code) {
            MxLog.debug("VoiceAi start to transcription");
        }

        @Override
        public void onTranscriptionStopped(String text, int code) {
            MxLog.debug("VoiceAi stop to transcription");
        }

        @Override
        public void onTranscriptionResultChanged(String text, int code) {
            MxLog.debug("VoiceAi transcription result change");
        }

        @Override
        public void onSentenceBegin(String text, int code) {
            MxLog.debug("VoiceAi transcription OnSentenceBegin");
        }

        @Override
        public void onSentenceEnd(String text, int code) {
            // Sends each finished sentence to the server as one row of five strings: conf id, my
            // user id, my name, the current time in milliseconds, and the text. Nothing is sent
            // when there is no current conference or no myself member, and a failed send is only
            // logged.
            MxLog.debug("VoiceAi transcription OnSentenceEnd. text is " + text);
            MHConf conf = getCurrentConf();
            if (conf == null) return;
            MHMyself myself = conf.getMyselfMember();
            if (myself == null) return;
            List<String> sentence = new ArrayList<>(5);
            sentence.add(conf.getId());
            sentence.add(myself.getUserId());
            sentence.add(myself.getName());
            sentence.add(String.valueOf(System.currentTimeMillis()));
            sentence.add(text);
            List<List<String>> sentences = new ArrayList<>();
            sentences.add(sentence);
            VoiceAiRequestUtil.reportText(getCurrentConf().getId(), sentences,
                    new HttpCallback1<RequestVoiceAiReportText.SuccessRsp>() {
                        @Override
                        protected void onFailure(int status) {
                            super.onFailure(status);
                            MxLog.error("send subtitles fail.");
                        }

                        @Override
                        protected void onSuccess(RequestVoiceAiReportText.SuccessRsp rsp) {
                            super.onSuccess(rsp);
                        }
                    });
        }

        @Override
        public void onTaskFailed(String text, int code) {
            MxLog.debug("VoiceAi transcription OnTaskFailed.reason: " + text + ". code: " + code);
        }

        @Override
        public void onChannelClosed(String text, int code) {
            MxLog.debug("VoiceAi transcription OnChannelClosed");
        }
    };

    /**
     * Moves every SIP call-state change to the main thread. It finds or, for a new incoming call,
     * creates the conf, forwards the state to it, and then runs the per-state steps below. States
     * of calls that belong to no conference and are not a new incoming call are dropped.
     */
    @Override
    public void onCallStateChanged(@NonNull LinphoneCall call, @NonNull LinphoneCall.State state,
                                   @Nullable String message) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                MxLog.debug("confservice: " + call.getRemoteAddress(), state);

                MHConf conf = findConfByCall(call);
                // Only IncomingReceived may create a conf from the call. Any other state of an
                // unknown call is ignored.
                if (conf == null && state == LinphoneCall.State.IncomingReceived) {
                    conf = ConfManager.getInstance().onCallIncoming(call);
                }
                if (conf == null) return;

                conf.onCallStateChanged(state);
                if (state != LinphoneCall.State.OutgoingInit) {

                    if (state == LinphoneCall.State.IncomingReceived) {
                        handleIncomingCall(call, conf);
                    } else if (state == LinphoneCall.State.Connected) {
                        // On Connected, applies my mute policy, voice-level notify and VAD/DTX
                        // level, queries myself up to 5 times, and sets the VoiceAi callback.
                        applyMyMuteState(conf);
                        enableVoiceLevelNotify(call);
                        applyVaddtxLevel(call);
                        queryMyselfWithRetry(conf, 5);

                        VoiceAi.getInstance().setCallback(voiceAiCallback);

                        // The stream sets are cleared on each connect, so the first loadStream of
                        // the new call is always sent instead of being judged unchanged.
                        currentStreams.clear();
                        lastSelectedStreams.clear();
                        lastOtherStreams.clear();
                    } else if (state == LinphoneCall.State.StreamsRunning) {
                        conf.updateSfuRemoteMembers();

                        // TV builds switch audio to communication mode with the speakerphone on
                        // once media is running.
                        if (MHConstants.isTv()) {
                            AudioManager am = (AudioManager) MHAppRuntimeInfo.getApplication()
                                    .getSystemService(Context.AUDIO_SERVICE);
                            if (am != null) {
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                am.setSpeakerphoneOn(true);
                            }
                        }

                        IMHMyself myself = conf.getMyselfMember();
                        if (myself != null) {
                            // The mute watcher is added on StreamsRunning, and buffering starts or
                            // stops to match myself's current mute state.
                            myself.addParticipantWatcher(participantWatcher);
                            if (myself.isMute()) {
                                VoiceAi.getInstance().stopBuffer(call);
                            } else {
                                VoiceAi.getInstance().startBuffer(call);
                            }
                        }
                        enterPptBoardMode(conf);

                    } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
                        // On CallEnd or CallReleased the conf is marked not started and removed
                        // from ConfManager, and VoiceAi buffering stops. Both states can arrive
                        // for one call, so these steps may run twice.
                        ConfBean requestBean = new ConfBean();
                        requestBean.setStarted(false);
                        confManager.applyConfBean(conf, requestBean);
                        confManager.removeConf(conf);
                        VoiceAi.getInstance().stopBuffer(call);

                    } else if (state == LinphoneCall.State.Pausing) {
                        // Pausing reports video QoS NONE and Resuming reports GOOD.
                        // updateLocalVideoState sends them only while myself is in the conference.
                        updateLocalVideoState(conf, null, null,
                                MHQosVideo.LevelEnum.NONE, null, null);
                    } else if (state == LinphoneCall.State.Resuming) {
                        updateLocalVideoState(conf, null, null,
                                MHQosVideo.LevelEnum.GOOD, null, null);
                    }
                }
                // A deputy device mutes its mic on connect under a component name built from its
                // deputy index.
                if (MHAppRuntimeInfo.isDeputy()) {
                    if (state == LinphoneCall.State.Connected) {
                        muteMic(true, "DEPUTY" + MHAppRuntimeInfo.getDeputyIndex());
                    }
                }

                // Call-log entries are written on Connected, CallEnd and Error unless the conf
                // ignores chat logs; the OutgoingInit skip above does not apply to this step.
                if (state == LinphoneCall.State.Connected
                        || state == LinphoneCall.State.CallEnd
                        || state == LinphoneCall.State.Error) {
                    if (!conf.isIgnoreChatLog()) {
                        updateChatLog(call, state, conf);
                    }
                }
            }
        });
    }

    /**
     * Runs only on a deputy device that outputs PPT. It refreshes the video select state and
     * unmutes video when a current call exists, then sets my PPT state with no callback.
     */
    private void enterPptBoardMode(IMHConference conf) {
        if (!MHAppRuntimeInfo.isDeputy()) {
            return;
        }
        if (!MHAppRuntimeInfo.isPptOutput()) {
            return;
        }
        MxLog.info("dealPPTBoardModel---------");
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            LinphoneCall call = lc.getCurrentCall();
            if (call != null) {
                conf.updateVideoSelectState();
                lc.muteVideo(false);
            }
        }
        setMySelfConfStateToPPT(conf, true, null);
    }

    private void enableVoiceLevelNotify(LinphoneCall call) {
        if (MHConstants.isTv() && call != null) {
            // TV builds only; the boolean preference is passed to the call as 1 or 0.
            call.enableVoiceLevelNotify(MHSDKPreference.getInstance().enableVoiceLevelNotify.get() ? 1 : 0);
        }
    }

    private void applyVaddtxLevel(LinphoneCall call) {
        LinphoneCore lc = LinphoneManager.getLc();
        // App builds only, and only with the VAD/DTX preference on; the level comes from the
        // preference.
        if (call != null && MHConstants.isApp()
                && MHSDKPreference.getInstance().enableVadDtx.get()) {
            if (call != null) {
                call.setVaddtxLevel(MHSDKPreference.getInstance().vadDtxLevel.get());
            }
        }
    }

    /**
     * When the muteHidingController preference is on, mutes both the MicManager and the system
     * microphone if myself is a hiding controller or observed, and unmutes both otherwise. When
     * the preference is off, the mic is left as it is.
     */
    void applyMyMuteState(MHConf conf) {
        IMHParticipant myselfMember = conf.getMyselfMember();
        if (myselfMember == null) return;
        if (MHSDKPreference.getInstance().muteHidingController.get()) {
            boolean shouldMute = myselfMember.isHidingController()
                    || myselfMember.isObservedType();
            muteMic(shouldMute, "MyMemberType");
            AudioManager am = (AudioManager) MHAppRuntimeInfo.getApplication()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.setMicrophoneMute(shouldMute);
            }
        }
    }

    private void updateChatLog(@NonNull LinphoneCall call, @NonNull LinphoneCall.State state, @NonNull MHConf conf) {
        // Connected opens the conference chat log; CallEnd and Error set the release cause from
        // the call for non-P2P conferences when one can be derived, then save the log.
        if (state == LinphoneCall.State.Connected) {
            ConfChatLog.openChatLog(conf);
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            if (!conf.isTypeP2p() && ConfChatLog.toReleaseCause(call) != null) {
                conf.setReleaseCause(ConfChatLog.toReleaseCause(call));
            } else {
                conf.setReleaseCause(conf.getReleaseCause());
            }
            ConfChatLog.saveCallLog(conf);
        }
    }

    /**
     * While do-not-disturb is set, the call is declined before anything else. Otherwise conference
     * info is queried in the background and every watcher gets onNewIncomingConference, with each
     * failure logged separately.
     */
    private void handleIncomingCall(LinphoneCall call, @NonNull MHConf conf) {
        if (getInstance().isDoNotDisturb()) {
            MxLog.warn("dnd is set, decline.");
            decline(conf, true);
            return;
        }
        queryConfInfoById(conf.getId(), true, false, false, false, null);

        for (IMHConferenceService.Watcher watcher : getWatchers()) {
            try {
                watcher.onNewIncomingConference(conf);
            } catch (Exception e) {
                MxLog.info(null, e);
            }
        }
    }

    /**
     * Records a busy callee: the release cause is set to CALLEE_BUSY and the call log saved. Then
     * conference info is fetched to copy ginfo.opNumber into the conf, and watchers get the missed
     * conference whether the fetch succeeds or fails.
     */
    void handleCalleeBusy(@NonNull MHConf conf) {
        conf.setReleaseCause(IMHConference.ReleaseCause.CALLEE_BUSY);
        ConfChatLog.saveCallLog(conf);
        queryConfInfoById(conf.getId(), true, false, false, false, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject object) {
                if (object != null) {
                    try {
                        JsonElement ginfo = object.get("ginfo");
                        if (ginfo != null) {
                            JsonElement opNumber = ginfo.getAsJsonObject().get("opNumber");
                            if (opNumber != null) {
                                String op = opNumber.getAsString();
                                conf.setOpNumber(op);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyMissedConference(conf);
            }

            @Override
            public void onFailure(int status, @Nullable JsonObject json) {
                notifyMissedConference(conf);
            }
        });

    }

    private void notifyMissedConference(@NonNull MHConf conf) {
        for (IMHConferenceService.Watcher watcher : getWatchers()) {
            try {
                watcher.onMissedIncomingConference(conf);
            } catch (Exception e) {
                MxLog.info(null, e);
            }
        }
    }

    /**
     * Leaves a conference locally without a server request. A null conf hangs up every SIP call at
     * once. Otherwise the release cause and hangup info are set now, and myself's cause and the
     * hangup are applied on the main thread.
     */
    @Override
    public void exitConf(@Nullable IMHConference conf, IMHConference.ReleaseCause releaseCause, String cause) {
        MxLog.info(conf, releaseCause, cause);
        if (conf == null) {
            LinphoneCore linphoneCore = LinphoneManager.getLc2();
            linphoneCore.terminateAllCalls();
        } else {
            MHConf conference = (MHConf) conf;
            conference.setReleaseCause(releaseCause);
            conference.setHangupInfoIfAbsent(cause);
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    MHConf conference = (MHConf) conf;
                    MHMyself myselfMember = conference.getMyselfMember();
                    if (myselfMember != null) {
                        myselfMember.setCause("NORMAL_CLEARING");
                    }
                    terminateCall(conference);
                }
            });
        }
    }

    @Override
    public void timeoutContinue(@NonNull IMHConference conf, MHOperationCallback.JsonCallback callbackFinal) {
        MxLog.info(conf);
        ThreadUtil.assertMainThread();
        // Asks the server to extend the conference, passing the value 120; a successful answer
        // clears the conf's timeout warning before the caller's callback runs.
        ConfRequestUtil.timeoutContinue((MHConf) conf, 2 * 60, new HttpJsonObjectCallback(callbackFinal, true) {
            @Override
            protected void onSuccess(JsonObject object) {
                ((MHConf) conf).setTimeoutWarning(false);

                super.onSuccess(object);
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="preview window">

    private WeakReference<SurfaceView> previewWindowRef = null;

    @Override
    public SurfaceView getDefaultPreviewWindow() {
        // The preview window is held weakly, so a view that was destroyed and collected gives null
        // here rather than being kept alive by this service.
        return previewWindowRef == null ? null : previewWindowRef.get();
    }

    /**
     * Moves the surface callback from the previous window's holder to the new one, so only the
     * current default window can rebind the preview; null forgets the window.
     */
    @Override
    public void setDefaultPreviewWindow(SurfaceView window) {
        MxLog.debug(window);
        SurfaceView oldWin = getDefaultPreviewWindow();
        if (oldWin != null) {
            oldWin.getHolder().removeCallback(previewSurfaceCallback);
        }
        if (window == null) {
            previewWindowRef = null;
        } else {
            previewWindowRef = new WeakReference<>(window);
            window.getHolder().addCallback(previewSurfaceCallback);
        }
    }

    private SurfaceHolder.Callback previewSurfaceCallback;
    {
        // When the default window's surface is created again, the Linphone preview is set on it
        // once more, but only if Linphone is already using this window, so another preview window
        // is never replaced.
        previewSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc == null) return;
                SurfaceView previewWindow = getDefaultPreviewWindow();
                if (lc.getPreviewWindow() == previewWindow) {
                    lc.setPreviewWindow(previewWindow);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        };
    }
    //</editor-fold>

    //<editor-fold desc="linphone callbacks">
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LinphoneManager.MessageEventVoiceLevelNotify event) {
        // Runs on the posting thread, not the main thread. The new voice level is sent to the
        // server only when it differs from the level stored on myself, and nothing is sent outside
        // an active conference.
        MHConf conf = getCurrentConf();
        if (!isInConf()
                || conf == null
                || conf.isEnded()) {
            return;
        }
        MHMyself myself = conf.getMyselfMember();
        if (myself == null) return;
        MxLog.info("event.voiceLevel=", event.voiceLevel + ",myself.getVoiceLevel()=", myself.getVoiceLevel());
        if (event.voiceLevel != myself.getVoiceLevel()) {
            ConfRequestUtil.updateVoiceLevel(conf, event.voiceLevel, conf.getMyselfMember(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneCoreImpl.MessageEventLocalWinAreaUpdated event) {
        // These handlers receive events on the posting thread and re-post them to the main thread,
        // where the conference and stream state is read and changed.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                onLocalWinAreaUpdated(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVideoStreamReceived event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                onVideoStreamReceived(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventEncoderLevelChanged event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                onEncoderLevelChanged(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVideoSizeChanged event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                onVideoSizeChanged(event);
            }
        });
    }

    @Override
    public boolean isInConf() {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            return lc.getCallsNb() > 0;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventReselectVideoStream event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                onReselectVideoStream(event);
            }
        });
    }

    private void onLocalWinAreaUpdated(@NonNull LinphoneCoreImpl.MessageEventLocalWinAreaUpdated event) {
        MHConf conf = getCurrentConf();
        if (conf == null) return;
        // Each of these handlers acts on the current conference only and ignores the event when
        // there is none.
        conf.getVideoStreamManager().updateLocalStatus(conf, event.rect);
    }

    private void onVideoStreamReceived(@NonNull LinphoneManager.MessageEventVideoStreamReceived event) {
        MHConf conf = getCurrentConf();
        if (conf == null) return;
        // Marks the video slot with the event's label as running once frames arrive.
        conf.getVideoStreamManager().markSlotRunning(event.labelid);
    }

    private void onEncoderLevelChanged(@NonNull LinphoneManager.MessageEventEncoderLevelChanged event) {
        MHConf conf = getCurrentConf();
        if (conf == null) return;
        // The encoder level after the change is converted to a QoS level and reported, then stored
        // as myself's encoder capability.
        updateLocalVideoState(conf, null, null,
                MHQosVideo.toLevelEnum(event.levelAfter), null, null);
        MHMyself myselfMember = conf.getMyselfMember();
        if (myselfMember == null) return;
        myselfMember.setEncoderCapabilityValue(event.levelAfter);
    }

    private void onVideoSizeChanged(@NonNull LinphoneManager.MessageEventVideoSizeChanged event) {
        MHConf conf = getCurrentConf();
        if (conf == null) return;
        conf.getVideoStreamManager().updateQos(event.label, event.newSize);
    }

    private void onReselectVideoStream(@NonNull LinphoneManager.MessageEventReselectVideoStream event) {
        MHConf conf = getCurrentConf();
        if (conf == null) {
            return;
        }
        // The video stream manager works out a new set for the affected label and action; null
        // means no change. The new set is sent with a single attempt, and action 1 posts
        // RELOAD_STREAM_BY_QOS_UP while any other action posts RELOAD_STREAM_BY_QOS_DOWN.
        Set<MHStreamDescription> newStreams = conf.getVideoStreamManager().reselectForQos(event.label, event.action);
        if (newStreams != null) {
            refreshStreams(conf, newStreams, 1, false);

            if (event.action == 1) {
                conf.getWatchInfo().notifyEvent(new MHWatch4Conf.RELOAD_STREAM_BY_QOS_UP());
            } else {
                conf.getWatchInfo().notifyEvent(new MHWatch4Conf.RELOAD_STREAM_BY_QOS_DOWN());
            }
        }
    }

    /**
     * Builds one QoS upload record per selected stream from a single QoS notification, and adds it
     * to the conf's QoS event set for uploadQosEvents to send later.
     */
    private void collectQosEvents(
            @NonNull LinphoneManager.MessageEventUpdateQosNotify event,
            @NonNull MHConf conf,
            Set<MHStreamDescription> currentStreams) {
        if (currentStreams != null && currentStreams.size() > 0) {
            for (MHStreamDescription description : currentStreams) {
                RequestUploadQosEvent.QosEvents qosEvents = new RequestUploadQosEvent.QosEvents();

                qosEvents.memberid = String.valueOf(event.memberid);
                qosEvents.type = String.valueOf(String.valueOf(event.type)); // 0代表音频,1代表视频
                qosEvents.direct = event.issend == 1 ? "up" : "down";
                qosEvents.level = String.valueOf(event.level);
                qosEvents.label = String.valueOf(event.label);
                qosEvents.value = String.valueOf(event.loserate);
                // Audio records blank one field: sent audio has no level and received audio has no
                // label.
                if (event.issend == 1 && event.type == 0) {
                    qosEvents.level = "";
                }
                if (event.issend == 0 && event.type == 0) {
                    qosEvents.label = "";
                }
                qosEvents.timestamp = String.valueOf(System.currentTimeMillis());
                IMHVideoStream videoStream = description.participant.getVideoStream(description.level);
                if (videoStream != null) {
                    // The stream's owner user id is attached only when the selected stream's label
                    // and level both match the event. For example, with streams labeled 3 and 5
                    // and an event for label 5 at the same level, only the label-5 record gets an
                    // oid.
                    if (videoStream.getLabel() == event.label
                            && description.getLevel().getValue() == event.level) {
                        qosEvents.oid = description.getParticipant().getUserId();
                    }
                }

                // Received video records without a matching owner are dropped, so only the stream
                // the event is about is recorded for incoming video.
                if (1 == event.type && event.issend == 0) {
                    if (StringUtil.isEmpty(qosEvents.oid)) {
                        continue;
                    }
                }
                conf.getQosEvents().add(qosEvents);
            }
        }

    }

    // member id -> (time -> loss rate)
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, TreeMap<Long, Integer>> qosHistoryByMember = new HashMap<>();

    /**
     * Keeps a per-member history of received video loss rates and decides whether to reselect
     * streams: 2 for downgrade, 1 for upgrade, 0 for none. Which loss-rate field is recorded
     * depends on RESELECT_MODE (1 or 2); any other mode adds no sample but still ages and
     * evaluates the existing history.
     */
    private int evaluateQosReselect(@NonNull LinphoneManager.MessageEventQosNotify event) {
        final long now = SystemClock.elapsedRealtime();
        TreeMap<Long, Integer> history = qosHistoryByMember.get(event.memberid);
        if (history == null) {
            history = new TreeMap<>();
            qosHistoryByMember.put(event.memberid, history);
        }
        if (MHLinphonePreference.getInstance().RESELECT_MODE.get() == 1) {
            history.put(now, event.lostRateValidNack);
        } else if (MHLinphonePreference.getInstance().RESELECT_MODE.get() == 2) {
            history.put(now, event.lostRateNoNack);
        }

        // The window is 30000 + 2000 = 32000 ms. Samples older than that are dropped, and members
        // left with no samples are removed from the map.
        final long slidingWindow = Math.max(6000, 30000) + 2000;

        Iterator<Map.Entry<Integer, TreeMap<Long, Integer>>> i = qosHistoryByMember.entrySet().iterator();
        while (i.hasNext()) {
            TreeMap<Long, Integer> h = i.next().getValue();
            h.headMap(now - slidingWindow).clear();
            if (h.isEmpty()) {
                i.remove();
            }
        }
        final int valueLow = MHSDKPreference.getInstance().qosLossRateLimitMin.get();
        final int valueHigh = MHSDKPreference.getInstance().qosLossRateLimitMax.get();

        Map<Integer, Float> highRatioByMember = new HashMap<>();
        long earliest = now;
        boolean lowValueFound = false;
        for (Map.Entry<Integer, TreeMap<Long, Integer>> e : qosHistoryByMember.entrySet()) {
            int memberId = e.getKey();
            TreeMap<Long, Integer> history1 = e.getValue();
            int highValueCount = 0;
            for (Map.Entry<Long, Integer> e1 : history1.entrySet()) {
                long t = e1.getKey();
                int value = e1.getValue();
                earliest = Math.min(earliest, t);
                if (value > valueHigh) {
                    highValueCount++;
                }
                if (value > valueLow) {
                    lowValueFound = true;
                }
            }
            final int minimalCount = 6;
            // The ratio divides the samples above the upper limit by at least 6, so a short
            // history cannot trigger a downgrade alone. For example, 2 high samples out of 4 give
            // 2 / 6 = 0.33, which is above 0.3, while 1 high sample out of 2 gives 0.17.
            highRatioByMember.put(memberId,
                    (float) highValueCount / Math.max(history1.size(), minimalCount));
        }
        long historyDuration = now - earliest;
        final double ratioHigh = 0.3;
        int result = 0;
        // A downgrade needs the oldest kept sample, across all members, to be more than 6000 ms
        // old and some member's ratio to be above 0.3.
        if (historyDuration > 6000 && !highRatioByMember.isEmpty()) {
            if (Collections.max(highRatioByMember.values()) > ratioHigh) {
                result = 2;// downgrade
            }
        }

        // An upgrade needs more than 30000 ms of history with no sample above the lower limit, and
        // it is only considered when no downgrade was chosen.
        if (result == 0 && historyDuration > 30000 && !lowValueFound) {
            result = 1;// upgrade
        }

        // Any decision clears the whole history, so the next decision needs a fresh window of
        // samples.
        if (result != 0) {
            qosHistoryByMember.clear();
        }


        return result;
    }

    /**
     * Runs on the main thread. Send or audio events apply to myself, and others to the member
     * by id. For video, level 6 is mapped to 2 if a MEDIUM stream exists, otherwise 4. It then
     * falls back from LOW to MEDIUM to HIGH until a stream exists. No stream at all posts
     * InvalidStream.
     */
    private void applyQosNotify(@NonNull LinphoneManager.MessageEventQosNotify event) {
        // Records loss rates from a Linphone QoS notification on the right participant's audio or
        // video stream. Received video may also trigger a QoS-based stream reselection.
        MHConf conf = getCurrentConf();
        if (conf == null) return;
        MHConfMember theParticipant = null;
        if (event.issend == 1 || event.type == 0) {
            theParticipant = conf.getMyselfMember();
        } else {
            theParticipant = conf.getConfMemberById(event.memberid);
        }
        if (theParticipant == null) {
            return;
        }
        if (event.type == 1) {
            int newLevel = event.level;
            if (event.level == 6) {
                newLevel = theParticipant.getVideoStream(MHStreamDescription.LevelEnum.MEDIUM) == null ? 4 : 2;
            }
            MHStreamDescription.LevelEnum level = MHStreamDescription.LevelEnum.valueOf(newLevel);
            VideoStream videoStream = theParticipant.getVideoStream(level);
            if (videoStream == null && level == MHStreamDescription.LevelEnum.LOW) {
                level = MHStreamDescription.LevelEnum.MEDIUM;
                videoStream = theParticipant.getVideoStream(level);
            }
            if (videoStream == null && level == MHStreamDescription.LevelEnum.MEDIUM) {
                videoStream = theParticipant.getVideoStream(MHStreamDescription.LevelEnum.HIGH);
            }

            if (videoStream == null) {
                MxLog.warn2(
                        "invalid stream: mid=%d, level=%d, issend=%d",
                        theParticipant.getMemberId(),
                        newLevel,
                        event.issend
                );
                MHCore.getInstance().getEventBus().post(new IMHStream.InvalidStream(conf.getId(),
                        theParticipant.getUserId(),
                         theParticipant.getMemberId(),
                        event.memberid, event.label,
                        newLevel));
                return;
            }

            // Reselection is evaluated only for received video, with the reselect preference on
            // and a non-zero RESELECT_MODE. A non-zero result posts a reselect event with label -1
            // and the chosen action, which onReselectVideoStream handles.
            if (event.issend == 0 && MHLinphonePreference.getInstance().RESELECT_WHEN_DOWN_QOS_CHANGED.get()
                    && MHLinphonePreference.getInstance().RESELECT_MODE.get() != 0) {
                int action = evaluateQosReselect(event);
                if (action != 0) {// is applicable
                    LinphoneManager.getEventBus().post(new LinphoneManager.MessageEventReselectVideoStream(
                            -1, action, 0));
                }
            }

            // The stored video loss rate is always the no-NACK value, whichever value
            // evaluateQosReselect recorded.
            videoStream.getQosVideo().setLossRate(event.lostRateNoNack);

            if (event.issend != 0 && !theParticipant.isMyself()) {
                MxLog.error("unexpected data");
            }

        } else if (event.type == 0) {//audio
            // For audio, issend picks between the sending and receiving audio stream of the
            // participant, which is always myself here.
            theParticipant.getAudioStream(event.issend != 0).getQosStatus().setLossRate(event.lostRateNoNack);
        }
    }

    private void onUpdateQosNotify(@NonNull LinphoneManager.MessageEventUpdateQosNotify event) {
        MHConf conf = getCurrentConf();
        if (conf == null) return;
        //采集qos数据上报
        collectQosEvents(event, conf, currentStreams);
    }

    /**
     * QoS handling is moved to the main thread, where the QoS maps and the stream sets it reads are
     * also used.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(@NonNull final LinphoneManager.MessageEventQosNotify event) {
        // When IS_UPLOAD_QOS is on, the same notification is also turned into upload records for
        // the current stream selection.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                applyQosNotify(event);
                if (MHLinphonePreference.getInstance().IS_UPLOAD_QOS.get()) {
                    onUpdateQosNotify(new LinphoneManager.MessageEventUpdateQosNotify(event.call,
                            event.issend, event.type, event.label, event.level, event.memberid,
                            event.lostRateNoNack));
                }
            }
        });

    }

    private void onVoiceNotify(@NonNull LinphoneManager.MessageEventVoiceNotify event) {
        MHConf conf = getCurrentConf();
        if (conf == null
                || conf.getMyselfMember() == null) {
            return;
        }
        // Raw audio from the call is fed to VoiceAi only while a current conference with a myself
        // member exists.
        byte[] buf = event.buf;
        VoiceAi.getInstance().feedAudio(buf);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVoiceNotify event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                onVoiceNotify(event);
            }
        });
    }

    private void onTickerNotify(@NonNull LinphoneManager.MessageEventTickerNotify event) {
        MHConf conf = getCurrentConf();
        if (conf == null) return;
        MHMyself myself = conf.getMyselfMember();
        if (myself == null) return;
        // The delay is stored on the sending or receiving audio stream of myself, chosen by
        // whether the event type is 1.
        myself.getAudioStream(event.type == 1).getQosStatus().setDelay(event.delay);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventTickerNotify event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                onTickerNotify(event);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHPushConnectionInfo.Status event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                // When the push connection comes back while myself is in a conference, a full
                // conference-info refresh catches up on any push messages missed while it was
                // down.
                if (event == MHPushConnectionInfo.Status.CONNECTED) {
                    MHConf currentConf = getCurrentConf();
                    if (currentConf != null && currentConf.getMyselfMember() != null && currentConf
                            .getMyselfMember().isInConf()) {
                        refreshConfInfo(currentConf, null);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                MHILoginService.LoginStatus loginStatus = MHCore.getInstance().getLoginService().getLoginStatus();
                // Logging out, or being logged in on another device, leaves the current conference
                // with a cause naming the new status; on TV builds a new login starts the HA
                // status query with 5 retries.
                if (loginStatus == MHILoginService.LoginStatus.LOGGED_OUT
                        || loginStatus == MHILoginService.LoginStatus.LOGGED_ON_OTHER_DEVICE) {
                    MHConf conf = getCurrentConf();
                    if (conf != null) {
                        exitConf(conf, null, "登录状态改变：" + loginStatus);
                    }
                }

                if (MHConstants.isTv() && loginStatus == MHILoginService.LoginStatus.LOGGED_IN) {
                    refreshHaStatus(5, null);
                }
            }
        });
    }

    /**
     * Rebuilds the multicast setup of the current call from the e-gov conference data. Existing
     * addresses are cleared first, then self multicast is enabled with my member id, label and
     * level when known, and each child with both an RTP ip and port is added. Ended and non-e-gov
     * conferences are skipped.
     */
    @Override
    public void updateConfParentMss(@NonNull IMHConference conf) {
        if (conf.isEnded()) {
            MxLog.info("conf is Ended");
            return;
        }
        if (!conf.isEGov()) {
            MxLog.info("conf is not EGov");
            return;
        }

        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null && lc.getCallsNb() > 0) {
            LinphoneCall call = lc.getCurrentCall();
            if (call != null) {
                List<ConfChildrenChangeBean.ConfChildren> ipPorts = conf.getConfChildrenList();
                call.clearMulticastAddr();
                MyselfMulticast myselfMulticast = conf.getMyselfLabel();
                if (myselfMulticast != null) {
                    call.enableMulticast(true);
                    call.setSelfMulticast(myselfMulticast.mid, myselfMulticast.label, myselfMulticast.level);
                }
                if (ipPorts != null && ipPorts.size() > 0) {
                    for (ConfChildrenChangeBean.ConfChildren confChildren : ipPorts) {
                        MxLog.info("multicast rtpIP", confChildren.rtpIP, "confChildren.rtpPort", confChildren
                                .rtpPort);
                        // Children with an empty ip or port are skipped; multicast is enabled only
                        // when a self label or at least one usable child exists.
                        if (!TextUtils.isEmpty(confChildren.rtpIP) && !TextUtils.isEmpty(confChildren.rtpPort)) {
                            int rtpPort = Integer.valueOf(confChildren.rtpPort);
                            call.enableMulticast(true);
                            call.addMulticastAddr(confChildren.rtpIP, rtpPort);
                        }
                    }
                }
                conf.updateVideoSelectState();
            }
        }
    }

    //endregion

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LinphoneManager.MessageEventVideoPlayError4Camera event) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                MHConf conf = findConfByCall(event.call);
                if (conf == null) return;
                MHMyself myself = conf.getMyselfMember();
                if (myself == null) return;
                // Only error codes from 1000 up to but not including 2000 set the camera error
                // flag, to event.occurs. For example, 1500 sets it and 2000 does not. The video
                // status is re-sent either way while myself is in the conference.
                if (1000 <= event.errorCode && event.errorCode < 2000) {
                    myself.setCameraError(event.occurs);
                }
                if (myself.isInConf()) {
                    ConfRequestUtil.updateVideoStatus(conf, myself, null);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LinphoneManager.MessageEventCameraIdReset event) {
        MxLog.info(event);
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                MHConf conf = getCurrentConf();
                if (conf == null) return;
                MHMyself myself = conf.getMyselfMember();
                if (myself == null) return;
                // A camera id reset clears the camera error and reports the new status while
                // myself is in the conference.
                myself.setCameraError(false);
                if (myself.isInConf()) {
                    ConfRequestUtil.updateVideoStatus(conf, myself, null);
                }
            }
        });

    }

    //<editor-fold desc="group conf status">
    // group id -> conf id
    private Map<String, String> confIdByGroup = new HashMap<>();

    /**
     * Updates the running-conference map for a group and notifies watchers only when the group's
     * state actually changes. A start with a null conf id counts as an end.
     */
    void onGroupConfChanged(@NonNull String groupId, @Nullable String confId, boolean started) {
        boolean startedX = started && confId != null;
        // A start notifies only when the group had no entry, and an end only when it had one. For
        // example, starting g1 with c1 twice notifies once. Starting g1 with c2 while c1 is stored
        // replaces the id without notifying, and ending an unknown group does nothing.
        boolean confStateChanged = (startedX) ? (confIdByGroup.put(groupId, confId) == null)
                : (confIdByGroup.remove(groupId) != null);
        if (confStateChanged) {
            for (IMHConferenceService.Watcher watcher : getWatchers()) {
                try {
                    if (startedX) {
                        watcher.onGroupConferenceStart(groupId, confId);
                    } else {
                        watcher.onGroupConferenceEnd(groupId, confId);
                    }
                } catch (Exception e) {
                    MxLog.info(null, e);
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="main screen layout">
    private static long layoutVersion = System.currentTimeMillis();
    /**
     * Sends a main-screen layout to the given lecturer device, either as a push message or through
     * an HTTP sync request. Each send increases layoutVersion, which starts from the clock time at
     * class load, so a later layout always carries a higher version. Nothing is sent when my own
     * contact is unknown.
     */
    @Override
    public void syncScreenLayout(IMHConference conference, long lecturerId, IMHConference.LayoutType layoutType,
                                 Boolean hidePiP, IMHConference.PollType poll, List<IMHParticipant> attachMembers,
                                 long[] locks, long[] filters, boolean isHttpWay, boolean isAllStrictSync,
                                 boolean isCancelEvent, boolean isLocalControl, boolean isStrictSync,
                                 ConfLayoutControl.MemberViewLayoutRect memberViewLayoutRect) {
        MHIContact myself = MHCore.getInstance().getContactService().getSelfContact();
        if (myself == null) return;

        layoutVersion ++;
        ConfLayoutControl confLayoutControl = new ConfLayoutControl();
        confLayoutControl.version = layoutVersion;
        confLayoutControl.confid = conference.getId();
        confLayoutControl.lecturer = null;
        confLayoutControl.attendee = null;

        confLayoutControl.controlInfo = new ConfLayoutControl.ControlInfo();

        confLayoutControl.controlInfo.controller = myself.getId() + "";
        // A null layout type is sent as "-1"; the PiP member list carries contact ids, and null
        // participants are skipped.
        confLayoutControl.controlInfo.layoutType = layoutType != null ? (layoutType.getValue() + "") : "-1";
        confLayoutControl.controlInfo.showSmallsInPip = hidePiP;
        confLayoutControl.controlInfo.poll = poll.getValue();
        confLayoutControl.controlInfo.filters = filters;
        confLayoutControl.controlInfo.isShouldShow = isStrictSync;

        List<Long> tempMemberList = new LinkedList<>();
        for (IMHParticipant part : attachMembers) {
            if (part != null) {
                tempMemberList.add(part.getContactId());
            }
        }


        confLayoutControl.controlInfo.isAllStrictSync = isAllStrictSync;
        confLayoutControl.controlInfo.isForcedClear = isCancelEvent;
        confLayoutControl.controlInfo.isLocalControl = isLocalControl;
        confLayoutControl.controlInfo.memberList = tempMemberList;// pip members
        confLayoutControl.controlInfo.locks = SundryUtil.toLongList(locks);
        confLayoutControl.controlInfo.memberViewLayoutRect = memberViewLayoutRect;

        //send
        //判断是走tcp 还是走 http
        if (!isHttpWay) {
            // The push path serializes the whole control object, including filters, forced-clear,
            // local-control, strict-sync and member view rect fields.
            JsonObject object = (JsonObject) MHConstants.gson.toJsonTree(confLayoutControl);
            MHCore.getInstance().getPushService().sendMessage(IMHPushService.P2PMessage.MX_CONF_UI_LAYOUT, lecturerId,
                    object);
        } else {
            // The HTTP path sends only conf id, all-strict-sync, controller, layout type, PiP
            // flag, poll, member ids and locks, with the ids and locks converted to strings. Its
            // result is only logged.
            List<String> memberIdStringList = new ArrayList<>();
            List<String> stringLocks = new ArrayList<>();
            for (Long item : confLayoutControl.controlInfo.memberList) {
                memberIdStringList.add(String.valueOf(item));
            }
            for (Long item : confLayoutControl.controlInfo.locks) {
                stringLocks.add(String.valueOf(item));
            }

            HttpJsonObjectCallback httpJsonObjectCallback = new HttpJsonObjectCallback(true) {
                @Override
                protected void onSuccess(@Nullable JsonObject object) {
                    MxLog.info("ConfService", "callback---onSuccess json=" + object);
                }

                @Override
                protected void onFailure(int status, @Nullable JsonObject json) {
                    MxLog.info("ConfService", "callback---onFailure json=" + json + " code=" + status);
                }
            };
            RequestSyncControl request = new RequestSyncControl(String.valueOf(confLayoutControl.confid),
                    confLayoutControl
                    .controlInfo.isAllStrictSync, String.valueOf(confLayoutControl.controlInfo.controller),
                    String.valueOf(confLayoutControl.controlInfo.layoutType), confLayoutControl.controlInfo
                    .showSmallsInPip,
                    confLayoutControl.controlInfo.poll, memberIdStringList, stringLocks, httpJsonObjectCallback);
            MHRequestExecutor.execute(request);
        }
    }

    @Override
    public void cancelScreenLayout(IMHConference conf) {
        // An empty conf id sends nothing; otherwise the cancel request's result is only logged.
        if (StringUtil.isEmpty(conf.getId())) {
            return;
        }

        HttpJsonObjectCallback httpJsonObjectCallback = new HttpJsonObjectCallback(true) {
            @Override
            protected void onSuccess(@Nullable JsonObject object) {
                MxLog.info("ConfService", "callBack---onSuccess json="
                        + object);
            }

            @Override
            protected void onFailure(int status, @Nullable JsonObject json) {
                MxLog.info("ConfService", "callBack---onFailure json=" + json + " code=" + status);
            }
        };

        MHRequestExecutor.execute(new RequestCancelSysncControl(conf.getId(), httpJsonObjectCallback));
    }
    //</editor-fold>

    //<editor-fold desc="MyMultiConf">
    @Override
    public String getConfId(String groupId) {
        // Null when the group has no known running conference.
        return confIdByGroup.get(groupId);
    }

    @Override
    public void updateGroupConference(@Nullable final MHIGroup group, final boolean refreshInfo,
                                      @Nullable final MHOperationCallback.JsonCallback callback) {
        if (group == null) return;
        // Runs on the main thread. It reports -4 when ConfManager has no conf for the group;
        // otherwise it notifies MEMBER_COUNT_CHANGED and then either runs a full info refresh or
        // reports success with null.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                MHConf conf = confManager.getConfByGroupId(group.getId(), false);
                if (conf == null) {
                    if (callback != null) {
                        callback.onFailure(-4, null);
                    }
                    return;
                }
                conf.getWatchInfo().notifyEvent(new MHWatch4Conf.MEMBER_COUNT_CHANGED());
                if (refreshInfo) {
                    refreshConfInfo(conf, callback);
                } else if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    @Override
    public boolean isGroupInConf(String groupId) {
        String confId = getConfId(groupId);
        return !StringUtil.isEmpty(confId);
    }

    @Override
    public Map<String, String> getAllInConfGroups() {
        // Returns a copy, so callers can iterate it while the map changes on push updates.
        return new HashMap<>(confIdByGroup);
    }

    /**
     * Uploads the QoS records collected for the conf and does nothing when there are none. Success
     * clears the set and cancels any pending delayed clear. A failure with a positive status
     * clears the set, and any other failure keeps it and schedules a delayed clear.
     */
    void uploadQosEvents(@NonNull MHConf conf) {
        MHIContact myself = MHCore.getInstance().getContactService().getSelfContact();
        if (myself == null) return;
        final Set<RequestUploadQosEvent.QosEvents> qosEvents = conf.getQosEvents();
        if (qosEvents.size() <= 0) {
            MxLog.debug("qosEventsList <= 0");
            return;
        } else {
            MxLog.info("qosEventsList sise", qosEvents.size());
            HttpJsonObjectCallback httpJsonObjectCallback = new HttpJsonObjectCallback(true) {
                @Override
                protected void onSuccess(@Nullable JsonObject object) {
                    super.onSuccess(object);
                    qosClearScheduled = false;
                    ThreadUtil.removeMainCallbacks(qosClearTask);
                    qosEvents.clear();
                }

                @Override
                protected void onFailure(int status, JsonObject json) {
                    super.onFailure(status, json);
                    if (status > 0) {
                        qosEvents.clear();
                    } else {
                        scheduleQosClear();
                    }
                }
            };

            RequestUploadQosEvent request = new RequestUploadQosEvent(conf.getId(), String.valueOf(myself.getId()),
                    qosEvents, httpJsonObjectCallback);
            MHRequestExecutor.execute(request);
        }
    }

    private boolean qosClearScheduled;
    private Runnable qosClearTask = new Runnable() {
        @Override
        public void run() {
            qosClearScheduled = false;
            MHConf conf = getCurrentConf();
            if (conf == null || conf.isEnded()) return;
            ThreadUtil.postServiceDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    final Set<RequestUploadQosEvent.QosEvents> qosEvents = conf.getQosEvents();
                    if (qosEvents.size() <= 0) {
                        MxLog.debug("qosEventsList");
                        return;
                    }
                    if (!qosClearScheduled) return;
                    qosEvents.clear();
                    MxLog.info("qosEventList clear:", conf.getQosEvents().size());
                }
            });
        }
    };

    /**
     * Only one delayed clear can be pending; later failures do nothing until it runs or a
     * successful upload cancels it. The delay is 3 * 60 * 1000 = 180000 ms.
     */
    private void scheduleQosClear() {
        if (qosClearScheduled) {
            return;
        }
        qosClearScheduled = true;
        ThreadUtil.removeMainCallbacks(qosClearTask);
        ThreadUtil.postMainDelayed(3 * 60 * 1000, qosClearTask);
    }

    @Override
    public void addAddLabComment(@NonNull RecordFileCommentBean recordFileCommentBean
            , CallbackX<RequestLabAddComment.SuccessRsp, ?> callback) {
        RequestLabAddComment requestLabAddComment = new RequestLabAddComment(recordFileCommentBean.getCommentId(),
                recordFileCommentBean.getRecordId(),
                recordFileCommentBean.getOffset(),
                recordFileCommentBean.getCommentType(),
                recordFileCommentBean.getRemark(),
                callback);
        MHRequestExecutor.execute(requestLabAddComment);
    }

    @Override
    public void updateMbrType(String confId, int mid, String mbrType, ICallback callback) {

        // Wraps the single member id and type in a one-element set for the batch update request.
        Set<RequestUpdateMbrType.MemberInfo> memberBeans = new HashSet<>();
        RequestUpdateMbrType.MemberInfo memberBean = new RequestUpdateMbrType.MemberInfo();
        memberBean.mid = mid;
        memberBean.mbrType = mbrType;
        memberBeans.add(memberBean);

        RequestUpdateMbrType request = new RequestUpdateMbrType(confId, memberBeans, callback);
        MHRequestExecutor.execute(request);

    }
    //</editor-fold>

    @Override
    public void requestMySelfInfo(String conferenceId, int mid
            , @Nullable CallbackX<RequestGetMyInfo.SuccessRsp, ?> callback) {
        // Only the conference id goes into the request.
        RequestGetMyInfo request = new RequestGetMyInfo(conferenceId, callback);
        MHRequestExecutor.execute(request);
    }

    // region video source

    @Override
    public void setVideoSource(IMHConference conf, String mode,
                               @Nullable MHOperationCallback.SimpleCallback callbackFinal) {
        ThreadUtil.assertMainThread();
        MxLog.info(conf, mode);
        if (conf == null) return;
        // Must run on the main thread; a null conf returns without a request or callback.
        ConfRequestUtil.setVideoSource((MHConf) conf, mode, new HttpCallback0(callbackFinal));
    }

    // endregion

    // region ha

    void refreshHaStatus(int remainTries, @Nullable MHOperationCallback.SimpleCallback callback) {
        // Fetches this device's HA role and applies it. A success without data resets the state to
        // no status with master and slave -1. A failure with a positive code, or with no tries
        // left, reports to the callback; other failures retry after 3000 ms. With 5 tries that
        // allows up to 6 requests (5, 4, 3, 2, 1, 0).
        HttpCallback1<RequestHaMyInfo.SuccessRsp> callback1 = new HttpCallback1<RequestHaMyInfo.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestHaMyInfo.SuccessRsp rsp) {
                super.onSuccess(rsp);
                if (rsp != null && rsp.data != null) {
                    applyHaStatus(((RequestHaMyInfo.RspData) rsp.data).haStatus,
                            ((RequestHaMyInfo.RspData) rsp.data).master,
                            ((RequestHaMyInfo.RspData) rsp.data).slave);
                } else {
                    MxLog.debug(rsp);
                    applyHaStatus(null, -1, -1);
                }
            }

            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if (code > 0 || remainTries <= 0) {
                    if (callback != null) {
                        applyHaStatus(null, -1, -1);
                        callback.onFailure(code, null);
                    }
                } else {
                    ThreadUtil.postMainDelayed(3000, () -> refreshHaStatus(remainTries - 1, callback));
                }
            }
        };
        ConfRequestUtil.haMyInfo(callback1);
    }

    /**
     * Stores the HA fields and sets haActive from whether this device is master. The heartbeat is
     * restarted only when the status is exactly "HA"; any other status leaves it stopped.
     */
    private void applyHaStatus(String haStatus, long haMaster, long haSlave) {
        MxLog.debug(haStatus, haMaster, haSlave);
        setHaStatus(haStatus);
        setHaMaster(haMaster);
        setHaSlave(haSlave);
        setHaActive(imHaMaster());
        ThreadUtil.removeMainCallbacks(haHeartbeatTask);
        if (StringUtil.isEqual(haStatus, "HA")) {
            ThreadUtil.postMain(haHeartbeatTask);
        }
    }

    @Override
    public boolean imHaMaster() {
        // HA roles apply only to TV builds; elsewhere both role checks return false, whatever ids
        // are stored.
        if (!MHConstants.isTv()) return false;
        return getHaMaster() == ContactUtil.getMyId();
    }

    @Override
    public boolean imHaSlave() {
        if (!MHConstants.isTv()) return false;
        return getHaSlave() == ContactUtil.getMyId();
    }

    /**
     * Returns the other device of the HA pair, or -1 when this device is neither master nor slave.
     */
    long getHaPeerId() {
        if (imHaMaster()) {
            return getHaSlave();
        }
        if (imHaSlave()) {
            return getHaMaster();
        }
        return -1;
    }

    @NotifiableField
    private long haMaster;

    @NotifiableField
    private long haSlave;


    @NotifiableField
    private boolean haActive; // active -> true, others -> false

    @NotifiableField
    private String haStatus;

    private void sendHaHeartbeat() {
        HttpCallback1<RequestHaHeartbeat.SuccessRsp> callback1 = new HttpCallback1<RequestHaHeartbeat.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestHaHeartbeat.SuccessRsp rsp) {
                super.onSuccess(rsp);
                if (rsp != null && rsp.data != null) {
                    // The heartbeat answer updates haActive; it is true only when hotStatus equals
                    // "active", ignoring case.
                    setHaActive("active".equalsIgnoreCase(((RequestHaHeartbeat.RspData) rsp.data).hotStatus));
                }
            }
        };
        ConfRequestUtil.haHeartbeat(callback1);
    }

    /**
     * Resends itself every 2000 ms from the finally block, so an exception in one heartbeat does
     * not stop the loop. Only the removeMainCallbacks call in applyHaStatus stops it.
     */
    private Runnable haHeartbeatTask = new Runnable() {
        @Override
        public void run() {
            try {
                sendHaHeartbeat();
            } catch (Exception e) {
                MxLog.info(null, e);
            } finally {
                ThreadUtil.postMainDelayed(2000, this);
            }
        }
    };


    @Override
    public void haSwitchover(MHOperationCallback.SimpleCallback callback) {
        MxLog.info();
        // A switchover is requested only when this device holds an HA role; otherwise the callback
        // gets -4.
        if (imHaMaster() || imHaSlave()) {
            ConfRequestUtil.haSwitchover(new HttpCallback1<>(callback));
        } else {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
        }
    }

    // endregion

    @Override
    public void updateMyselfLiveStatus(String confid, int isLiveStatus, boolean isLive
            , ICallback callback) {
        ConfRequestUtil.updateLiveStatus(confid, isLiveStatus, isLive, callback);
    }


    @Override
    public void requestLiveKeepAlive(String confid
            , ICallback callback) {
        ConfRequestUtil.liveKeepAlive(confid, callback);
    }
    // region confsip login

    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
        // Resumes a queued conference call once SIP registration succeeds. It applies only to app
        // builds and only while the Linphone manager still exists. The oldest queued request is
        // placed and the rest of the queue is cleared.
        MxLog.info(state);
        if (!MHConstants.isApp()) {
            return;
        }
        if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
            if (state == LinphoneCore.RegistrationState.RegistrationOk) {
                MxLog.info("confSip confService register succ");
                ConfRefreshSipBean conf = pendingSipRefreshQueue.poll();
                if (conf != null) {
                    placeCallOrQueue(conf.getConf(), conf.getSuccessRep(), conf.getCallback());
                    pendingSipRefreshQueue.clear();
                }
            }
        }
    }

    /**
     * Conference calls waiting for SIP registration, filled by placeCallOrQueue and drained by
     * onRegistrationStateChanged.
     */
    private Queue<ConfRefreshSipBean> pendingSipRefreshQueue = new LinkedList<>();
    //</editor-fold>

    @Override
    public void setMember2Interact(IMHConference conf, int memberId, MHOperationCallback.SimpleCallback
            callbackFinal) {
        MxLog.info();
        ConfRequestUtil.addMemberToInteract(conf, memberId, new HttpCallback1<>(callbackFinal));
    }

    @Override
    public void queryMembersByMid(IMHConference conf, int mid, ICallback callbackFinal) {
        // Wraps the single member id in a collection for the id-based member query.
        Collection<Integer> mids = new LinkedList<>();
        mids.add(mid);
        ConfRequestUtil.queryMembersByIds(conf, mids, callbackFinal);
    }

}
