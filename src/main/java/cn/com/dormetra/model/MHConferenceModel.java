/*
 * Abstract per-conference model that binds one SDK conference, looked up by id in the constructor,
 * to the UI through EventBus messages and toasts. Once the conference is found and not ended, the
 * constructor registers conference, participant, myself and service watchers. These turn SDK
 * changes into the nested Message* events, and release() must later remove them and cancel HDMI
 * polling. User actions such as mute, invite, hang up, end and exit are forwarded to the
 * conference service, with failure messages toasted. queryMainParticipants and buildMainMembers
 * order the main-screen members, and dropping stale replies relies on the shared requestSeq and
 * lastAppliedSeq. The contact roll in startContactRoll, nextContact and previousContact steps a
 * contactIndex through contactQueue.
 */
package cn.com.dormetra.model;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MHLessonManager;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.videosource.VideoSourceManager;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.conf.MHWatch4Myself;
import com.telvilix.mhsdk.conf.MHWatch4Participant;
import com.telvilix.mhsdk.conf.RequestMuteMember;
import com.telvilix.mhsdk.conf.RequestSetControlMode;
import com.telvilix.mhsdk.conf.RequestTakeAttendance;
import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.lesson.GetPrimaryScheduleService;
import com.telvilix.mhsdk.lesson.LessonBean;
import com.telvilix.mhsdk.lesson.RequestLessonCourseConfig;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Assert;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;

public abstract class MHConferenceModel {

    /**
     * Set only when the constructor finds the conference, so it stays null otherwise.
     */
    protected MHConferenceControlModel controlModel;
    /**
     * Null when the service knows no conference for the constructor's id. Most methods dereference
     * it without a check, so they depend on the constructor having found a conference.
     */
    protected IMHConference conference;
    @Nullable
    protected IMHConferenceInfoModel infoModel;
    private MHIGroup group;
    /**
     * Last frame state read from the HDMI source by the polling task. Starting at -2 means the
     * first poll that reads any other value posts an EventHdmiChange.
     */
    protected int hdmiState = -2;
    /**
     * Main-screen uid picked by the user. Any value of 0 or less means no pick, and
     * getBigScreenUid then falls back to computeAutoBigUid.
     */
    private long bigScreenUid = -1;
    /**
     * Each participant query takes the next number here. Its reply is applied only if that number
     * is not below lastAppliedSeq. Example: queries 2 and 3 are sent and 3 answers first, so
     * lastAppliedSeq becomes 3; when 2 answers later, 2 < 3 and it is reported as failure -2.
     */
    private int requestSeq = 1;
    private int lastAppliedSeq = 0;

    /**
     * Builds the toast text from the encoder capability. NONE replaces the whole prefix with a
     * video-closed message, the quality levels append a label to the prefix, and any other value
     * leaves the bare prefix.
     */
    private MHWatch4Myself.MyselfWatcher myselfWatcher = new MHWatch4Myself.SimpleMyselfWatcher() {
        @Override
        public void onEvent(@NonNull IMHMyself participant, @NonNull MHWatch4Myself.ENCODER_CAPABILITY event) {

            String networkStr = "网络发生变化,您的画质被调整为：";
            switch (participant.getEncoderCapability()) {
                case NONE:
                    networkStr = "上传带宽不足，为保证通话质量，您的视频已被关闭";
                    break;
                case _1080:
                    networkStr += "超清";
                    break;
                case _720:
                    networkStr += "高清";
                    break;
                case VGA:
                    networkStr += "标清";
                    break;
                case CIF:
                case QCIF:
                    networkStr += "低清";
                    break;
                default:
                    break;
            }
            // The toast is suppressed while recording or living, and when the subclass reports the
            // main screen as disabled.
            if (conference != null && !conference.isRecording() && !conference.isLiving() && isMainScreenEnabled()) {
                WidgetUtil.showToast(networkStr);
            }
        }
    };

    /**
     * Every participant event triggers a UI refresh, and specific handlers add further work for
     * IN_CONF changes.
     */
    private MHWatch4Participant.ParticipantWatcher participantWatcher = new MHWatch4Participant.SimpleParticipantWatcher() {
        @Override
        public boolean onAnyEvent(@NonNull IMHParticipant participant, @NonNull WatchEvent event) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
            return false;
        }

        @Override
        public void onEvent(@NonNull IMHParticipant participant, @NonNull MHWatch4Participant.IN_CONF event) {
            // The deputy mute sync runs on every in-conference change, including joins, while the
            // local control stop only fires when the controlled contact has left.
            stopLocalControlIfLeft(participant);
            syncSoundToDeputy(participant);

            if (1 == SharePreferenceUtil.getProductType()) {
                MHIGroup group = conference.getGroup();
                // Auto live is started only for product type 1, for my own participant entering
                // the conference, with the autoOpenLive preference on and the main screen not
                // displayed. It also requires the conference to be auto-live and the group to have
                // a positive main class id that is not mine.
                if (participant.isMyself() && participant.isInConf() && MHAppPreference.getInstance().autoOpenLive.get() && !MHAppRuntimeInfo.isMainDisplayed()) {
                    boolean isAutoLive = conference.isAutoLive();
                    MxLog.info("isAutoLive", isAutoLive);
                    if (isAutoLive && group != null && group.getMainClassId() > 0 && !group.isSelfMainClass()) {
                        group.canModify();
                        EventBus.getDefault().post(new MessageEventAutoLive());
                    }
                }
            }
        }
    };

    /**
     * Collection events post one refresh and return true. All other events return false and reach
     * the typed handlers below.
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public boolean onAnyEvent(@NonNull IMHConference conference, @NonNull WatchEvent event) {
            if (event instanceof WatchEventCollection) {
                EventBus.getDefault().post(new MessageEventRefreshUI());
                return true;
            }
            return false;
        }

        //		教学模式数据改变
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.TAKE_ATTENDANCE_CHANGED event) {


            if (MHConstants.isTv()) {
                return;
            }

            IMHParticipant takeAttendance = conference.getTakeAttendance();
            // For product type 0, a take-attendance participant counts only under chair control;
            // for other types, any take-attendance participant counts. When it counts, the user's
            // big-screen pick is cleared so the automatic rule decides again.
            boolean isGroupMgt = SharePreferenceUtil.getProductType() == 0 ? (takeAttendance != null && conference.isChairControl()) : (takeAttendance != null);
            if (isGroupMgt) {
                setBigScreenUid(-1);
            }

        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.SESSION event) {
            // Refreshes the cached group, then reports every non-self participant who is not in
            // the conference as an unfinished invite.
            group = conference.getGroup();
            // The assert runs only when Java assertions are enabled. Otherwise a null infoModel
            // fails on the next line.
            assert infoModel != null;
            Set<IMHParticipant> participants = infoModel.getParticipants();
            Set<Long> contactIds = new HashSet<>();
            for (IMHParticipant participant : participants) {
                if (!participant.isMyself() && !participant.isInConf()) {
                    contactIds.add(participant.getContactId());
                }
            }
            EventBus.getDefault().post(new MessageEventInviteFinish(contactIds));
        }


        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONTROL_MODE event) {
            // Mode changes after the conference ended are ignored. The toast is shown only when
            // the app is neither main-displayed nor in the foreground.
            if (conference.isEnded()) {
                return;
            }

            EventBus.getDefault().post(new MessageEventRefreshUI());
            if (!MHAppRuntimeInfo.isMainDisplayed() && !MHAppRuntimeInfo.isForeground()) {
                if (conference.isChairControl()) {
                    WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, conference.getGroup()) + "已切换为控制发言模式");
                } else {
                    WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, conference.getGroup()) + "已切换为自由发言模式");
                }
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.RELOAD_STREAM_BY_QOS_UP event) {
            if (isMainScreenEnabled()) {
                WidgetUtil.showToast("已根据网络情况上调视频质量");
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.RELOAD_STREAM_BY_QOS_DOWN event) {
            if (isMainScreenEnabled()) {
                WidgetUtil.showToast("已根据网络情况下调视频质量");
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED event) {
            // The pending auto-end runnable is removed so that it cannot end or exit a conference
            // that is already gone. The session is then deleted only in debug mode or when it can
            // manage its group.
            EventBus.getDefault().post(new MessageEventConferenceEnd(conference.getId()));
            ThreadUtil.removeMainCallbacks(autoEndRunnable);
            MHISession session = conference.getSession();
            if (session == null) {
                return;
            }
            if (MHAppRuntimeInfo.isDebugMode() || session.canManageGroup()) {
                MxLog.info("conf is ended to delete session");
                MHCore.getInstance().getSessionService().deleteSession(session);
            }
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.PPT_SHARING_CHANGED event) {
            EventBus.getDefault().post(new MessageEventPPTShared());

        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.RECORD_STATE event) {
            EventBus.getDefault().post(new MessageEventRefreshRecordState());

        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.IS_START_LIVE event) {
            EventBus.getDefault().post(new MessageEventRefreshLiveState());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF event) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_TOTAL event) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_LIVE event) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.MEMBER_COUNT_CHANGED event) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.VIDEO_SOURCE videoSource) {
            applyVideoSource();
        }


        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.TIMEOUT_WARNING event) {
            // On TV the event is built without an id, so its getConferenceId returns the empty
            // default there.
            if (MHConstants.isTv()) {
                EventBus.getDefault().post(new MessageEventConfTimeOut(conference.isTimeoutWarning()));
            } else {
                EventBus.getDefault().post(new MessageEventConfTimeOut(conference.isTimeoutWarning(), conference.getId()));

            }

        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.RESERVATION_MEETING_TIME_OUT event) {
            EventBus.getDefault().post(new MessageEventReservationConfTimeOut());
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.APPLIED_FLOOR_MEMBERS event) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        //        学堂申请发言
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.APPLIED_FLOOR_LIST_FOR_EDU event) {
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }
    };

    //        语音AI实时字幕句尾输出
    private IMHConferenceService.Watcher serviceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onMicMuted(boolean isMuted) {
            super.onMicMuted(isMuted);
            EventBus.getDefault().post(new MessageEventRefreshUI());
        }

        @Override
        public void onVoiceAiSentenceEnd(String[] sentence) {
            super.onVoiceAiSentenceEnd(sentence);
            EventBus.getDefault().post(new MessageEventVoiceAiSentence(sentence));
        }

    };
    /**
     * Posted on the main thread by scheduleAutoEnd at the lesson's end time. It does nothing if
     * the service is no longer in a conference. The chairman ends the conference for everyone,
     * while anyone else only exits.
     */
    private Runnable autoEndRunnable = new Runnable() {
        @Override
        public void run() {
            MxLog.debug("auto end class");
            if (!MHCore.getInstance().getConferenceService().isInConf()) {
                return;
            }
            WidgetUtil.showToast("下课时间到,课程结束");
            if (conference.imChairman()) {
                endConf(null, null, "下课时间到，课程结束");
            } else {
                exitConf(null, "下课时间到，课程结束");
            }
        }
    };
    /**
     * Written by checkChairmanContact: true when the chairman is myself or a contact for which
     * isMineOrMember holds. A successful fetchLegalReceivers result then overwrites it.
     */
    private boolean chairmanIsLocal = false;
    /**
     * Roll order for startContactRoll. Slot 0 always holds my own contact, and contactIndex points
     * at the contact currently being rolled. muteAllExceptMyself empties it, which ends the roll.
     */
    private final ArrayList<MHIContact> contactQueue = new ArrayList<>();
    private int contactIndex = 0;
    /**
     * Contact id to sort key, rebuilt from scratch by cacheSortKeys on each sortContacts call.
     */
    private Map<Long, String> sortKeys = new HashMap<>();

    protected IMHConferenceService service = MHCore.getInstance().getConferenceService();
    protected Future hdmiTask;

    public IMHConference getConference() {
        return conference;
    }

    public MHIGroup getGroup() {
        return group;
    }

    /**
     * The op number of the conference the main classroom (a device contact) is in; null when it
     * is in none.
     */
    public String getOpNumber(long mainClassId) {
        MHIContact mainClass = ContactUtil.getContactById(mainClassId);
        IMHConference mainClassConference = mainClass == null ? null : service.getConference(mainClass);
        return mainClassConference == null ? null : mainClassConference.getOpNumber();
    }


    public abstract String getDisplayName(long uid);

    protected abstract String getSortKey(MHIContact contact);

    /**
     * The watchers are registered only after the conference is found and not ended. An unknown or
     * ended conference leaves no watchers attached, and infoModel and controlModel may stay null.
     */
    public MHConferenceModel(String confId) {
        //		加入房间

        conference = service.getConference(confId);

        if (conference == null) {
            MxLog.debug("conference null " + confId);
        } else {

            infoModel = MHConferenceModelFactory.getInstance().getInfoModel(conference);
            controlModel = MHConferenceControlModelFactory.getControlModel(confId);
        }
        if (!isConfValid()) {
            MxLog.warn("conference is invalid.");
        } else {
            registerWatchers();
            checkChairmanContact();
        }
    }

    /**
     * Registers all four watchers and caches the group. It then sets up HDMI handling for
     * PPT-input devices, schedules a delayed member check, and for product type 1 schedules the
     * lesson auto-end.
     */
    protected void registerWatchers() {
        conference.addConfWatcher(confWatcher);
        conference.addParticipantWatcher(participantWatcher);
        conference.addMyselfWatcher(myselfWatcher);
        service.registerWatcher(serviceWatcher);
        group = conference.getGroup();
        if (MHAppRuntimeInfo.isPptInput()) {
            // With the hdmiNoInputHidingController preference off, course mode is simply switched
            // off. With it on, the HDMI input is polled instead.
            if (!MHSDKPreference.getInstance().hdmiNoInputHidingController.get(false)) {
                setCourseMode(false);
            } else {
                // Reuses a running task, so calling this again while polling does not start a
                // second poller.
                if (hdmiTask == null || hdmiTask.isCancelled() || hdmiTask.isDone()) {
                    // 定时检查HDMI输入状态
                    hdmiTask = Executors.newScheduledThreadPool(1).scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {

                            int state = LinphoneManager.getLc2().getSourceFrameState();


                            // Only changes are posted, so subscribers see one event per transition
                            // rather than one every 1.5 s.
                            if (state != hdmiState) {
                                EventHdmiChange hdmiChange = new EventHdmiChange();
                                MxLog.debug("hdmi in state change. new state: " + state);
                                hdmiChange.state = state;
                                hdmiState = state;
                                EventBus.getDefault().post(hdmiChange);
                            }
                        }
                    }, 0, 1500, TimeUnit.MILLISECONDS);
                }
            }
        }
        if (group != null) {
            // Group members are loaded 9 seconds after registration instead of at once.
            ThreadUtil.postServiceDelayed(9000, new Runnable() {
                @Override
                public void run() {
                    loadGroupMembers();
                }
            });
        }

        if (1 == SharePreferenceUtil.getProductType()) {
            String confOpNum = conference.getOpNumber();
            if (confOpNum != null) {
                // The course id is whatever follows the first underscore of the op number. For
                // example, "ABC_42" gives "42", and an op number without an underscore schedules
                // nothing.
                int idx = confOpNum.indexOf("_");
                if (idx != -1) {
                    String courseId = confOpNum.substring(idx + 1);
                    scheduleAutoEnd(MHLessonManager.getInstance().findLessonById(courseId));
                }
            }
        }
    }

    /**
     * Refreshes members without forcing, then moves the count check to a new thread, because
     * checkGroupMemberCount refuses the main thread.
     */
    private void loadGroupMembers() {
        MHCore.getInstance().getGroupService().refreshGroupMembers(group, false, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                super.onSuccess();
                ThreadUtil.postNewThread("loadingMembers", new Runnable() {
                    @Override
                    public void run() {
                        checkGroupMemberCount();
                    }
                });

            }
        });
    }

    /**
     * Loads up to 9999 members locally and compares the count with the group's stored member
     * count. Any mismatch triggers a forced server refresh with no callback. The JUnit assertion
     * throws AssertionError when this runs on the main thread.
     */
    private void checkGroupMemberCount() {
        Assert.assertTrue(!ThreadUtil.isMainThread());
        MxLog.info("begin to load group members");
        LinkedHashSet<MHIContact> members = group.createMemberLoader(false).loadMembers(9999);
        MxLog.info(members.size() + " loaded");
        if (members.size() != group.getMemberCount()) {
            MxLog.info(group.getMemberCount() + " expected, load from server");
            MHCore.getInstance().getGroupService().refreshGroupMembers(group, true, null);
        }
    }


    public boolean isConfValid() {
        return conference != null && !conference.isEnded();
    }

    /**
     * Posts a local-control stop only when the participant is the contact under local control and
     * is no longer in the conference.
     */
    private void stopLocalControlIfLeft(@NonNull IMHParticipant participant) {
        if (controlModel.getControlContact() != null
                && participant.getContactId() == controlModel.getControlContact().getId()
                && !participant.isInConf()) {
            EventBus.getDefault().post(new MHConferenceControlModel.MessageEventLocalControlStop());
        }
    }


    public abstract void onConferenceChanged(String confId);

    public void syncSoundToDeputy(@NonNull IMHParticipant participant) {
        if (MHAppRuntimeInfo.isDeputy()) {
            return;
        }

        if (!isDeputySoundSynced()) {
            MxLog.info("deputy is not syn sound by main");
            return;
        }

        boolean isDeputy = isDeputyOf(participant.getContactId());

        if (conference != null && isDeputy) {
            if (conference.getMyself() == null) {
                return;
            }
            MxLog.info("syn myself sound to deputy");
            muteParticipant(participant, conference.getMyself().isMute());
        }
    }

    abstract protected boolean isDeputyOf(long contactId);

    /**
     * Tears down in order: it cancels the HDMI poller, unregisters the service watcher, resets the
     * layout and stream layout, removes the three conference watchers, and lets the subclass
     * release the conference. With no conference, only the poller is cancelled.
     */
    public void release() {
        if (hdmiTask != null) {
            hdmiTask.cancel(true);
        }
        if (conference != null) {
            service.unregisterWatcher(serviceWatcher);
            if (infoModel != null) {
                infoModel.reloadLayout();
                infoModel.applyStreamLayout(null, null, null);
            }
            confWatcher.removeAll();
            participantWatcher.removeAll();
            myselfWatcher.removeAll();
            onConferenceReleased(conference.getId());
        }
    }

    // 取消注册该MHConference，释放该MHConference时调用
    protected abstract void onConferenceReleased(String confId);

    protected abstract boolean isMainScreenEnabled();

    public enum SpeakStatusEnum {
        SPEAKING, // 正在发言
        HAS_SPEAK_RIGHT, // 有发言权
        NO_SPEAK_RIGHT // 没有发言权
    }

    /**
     * Mute is checked before talking, so a muted participant who is talking still counts as having
     * no speaking right. A null participant, or one not in the conference, also has none.
     */
    public SpeakStatusEnum getSpeakStatus(IMHParticipant participant) {
        if (participant == null || !participant.isInConf()) {
            return SpeakStatusEnum.NO_SPEAK_RIGHT;
        }
        if (participant.isMute()) {
            return SpeakStatusEnum.NO_SPEAK_RIGHT;
        }
        if (participant.isTalking()) {
            return SpeakStatusEnum.SPEAKING;
        }
        return SpeakStatusEnum.HAS_SPEAK_RIGHT;
    }

    public boolean isMicMuted() {
        return service.isMicMutedByUser();
    }

    public abstract void setCourseMode(boolean isCourseMode);

    public boolean isInfoModelReady() {
        return infoModel != null && infoModel.isLocalControlOn();
    }

    public abstract long getCurrentUid();

    /**
     * The HDMI poller is stopped before leaving so it does not keep reading the source after exit.
     */
    public void exitConf(IMHConference.ReleaseCause cause, String errorMessage) {
        if (hdmiTask != null) {
            hdmiTask.cancel(true);
        }
        service.exitConf(conference, cause, errorMessage);
    }

    public void setControlMode(boolean isFreeMode) {
        // On failure, a non-empty server message is toasted and a refresh is always posted, so the
        // UI redraws from the conference's current state.
        service.setControlMode(conference, isFreeMode, new CallbackX<Types.Ignored, RequestSetControlMode.FailureRsp>() {
            @Override
            protected void onFailure(int code, RequestSetControlMode.FailureRsp failureRsp) {
                super.onFailure(code, failureRsp);
                if (failureRsp != null && !StringUtil.isEmpty(failureRsp.msg)) {
                    WidgetUtil.showToast(failureRsp.msg);
                }
                EventBus.getDefault().post(new MessageEventRefreshUI());
            }
        });
    }

    public void muteMic2(boolean mute, @NonNull String reason) {
        MHCore.getInstance().getConferenceService().muteMic(mute, reason);
    }

    public void setVideoEnabled(boolean enabled) {
        // The video-enable event is posted right after the request is sent, without waiting for
        // the service's result.
        service.setLocalVideoStatus(conference, null, enabled, null, null);
        EventBus.getDefault().post(new MessageEventVideoEnable(enabled));
    }

    private boolean isChairman() {
        return conference.imChairman();
    }

    private boolean isChairmanInConf() {
        IMHParticipant chairman = conference.getChairman();
        return chairman != null && chairman.isInConf();
    }

    /**
     * A non-chairman may end the conference only while the chairman is absent; otherwise a toast
     * is shown and the service is not called. progressHandler may be null, as autoEndRunnable
     * passes, and when it is given its progress is cleared on success and on failure alike.
     */
    public void endConf(ProgressHandler progressHandler, IMHConference.ReleaseCause cause,
                        String errorMessage) {
        if (!isChairman()) {
            if (isChairmanInConf()) {
                WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(
                        R.string.mx_meeting_owner_in_not_finish, conference.getGroup()));
                return;
            }
        }

        if (progressHandler != null) {
            progressHandler.showProgressMessage("结束中，请稍后...");
        }

        service.endConf(conference, cause, errorMessage, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {

                if (progressHandler != null) {
                    progressHandler.clearProgress();
                }
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject data) {
                if (progressHandler != null) {
                    progressHandler.clearProgress();
                }
            }

        });

    }

    public abstract void openConfDetail(Context context, long participantUid);

    public abstract void setTotalCount(int count);


    /**
     * Guards are checked in order: a virtual group (which toasts), a P2P conference (silent), then
     * a participant already being called (toasts "calling").
     */
    public void callParticipant(IMHParticipant participant) {
        if (isGroupVirtual()) {
            return;
        }
        if (conference.isTypeP2p()) {
            return;
        }
        if (participant.getCallStatus() == IMHParticipant.CallStatus.INVITING) {
            WidgetUtil.showToast("正在呼叫...");
            return;
        }
        inviteParticipant(participant);
    }

    /**
     * Follows the same rule as endConf: a non-chairman may hang up members only while the chairman
     * is absent.
     */
    public void removeParticipant(IMHParticipant participant) {
        IMHParticipant chairman = conference.getChairman();
        boolean isChairmanInConf = (chairman != null) && chairman.isInConf();
        if (!conference.imChairman() && isChairmanInConf) {
            WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(
                    R.string.mx_meeting_owner_in_not_finish, conference.getGroup()));
            return;
        }
        hangupMember(participant);

    }

    public void muteMicByUser(boolean mute) {
        muteMic2(mute, "BY_USER");
    }

    /**
     * A group whose canModify() is true is treated as having no real members: the method toasts
     * and returns true. Callers therefore get a toast as a side effect of this check.
     */
    public boolean isGroupVirtual() {
        MHIGroup group = conference.getGroup();
        if (group != null && group.canModify()){
            WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(
                    R.string.mx_group_not_real_members, conference.getGroup()));
            return true;
        }
        return false;
    }


    public void muteParticipant(final IMHParticipant participant, boolean isMute){

        // Only a failure carrying a non-empty message toasts and posts
        // MessageEventUnMuteParticipantFailure with the participant's contact id. Other failures
        // are silent.
        service.muteConfMember(conference, participant, isMute, new CallbackX<Types.Ignored, RequestMuteMember.FailureRsp>() {
            @Override
            protected void onFailure(int code, RequestMuteMember.FailureRsp failureRsp) {
                super.onFailure(code, failureRsp);
                if (failureRsp != null && !StringUtil.isEmpty(failureRsp.msg)) {
                    WidgetUtil.showToast(failureRsp.msg);
                    EventBus.getDefault().post(new MessageEventUnMuteParticipantFailure(participant.getContactId()));
                }
            }
        });
    }

    public void takeAttendance(IMHParticipant participant) {

        service.takeAttendance(conference, participant, new CallbackX<Types.Ignored, RequestTakeAttendance.FailureRsp>() {
            @Override
            protected void onFailure(int code, RequestTakeAttendance.FailureRsp failureRsp) {
                super.onFailure(code, failureRsp);
                if (failureRsp != null && !StringUtil.isEmpty(failureRsp.msg)) {
                    WidgetUtil.showToast(failureRsp.msg);
                }
            }
        });
    }

    /**
     * A 403 failure posts MessageEventInviteEnable. Any other failure code is only logged.
     */
    private void inviteParticipant(IMHParticipant participant) {
        MHOperationCallback.JsonCallback callback = new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                super.onSuccess(result);
            }

            @Override
            public void onFailure(int code, @Nullable JsonObject data) {
                MxLog.debug("add extra member failed" + code);
                if (code == 403) {
                    EventBus.getDefault().post(new MessageEventInviteEnable());
                }
            }
        };
        service.callConfMember(conference, participant, callback);
    }

    private void hangupMember(IMHParticipant participant) {
        Set<IMHParticipant> set = new HashSet<>();
        set.add(participant);
        service.hangupConfMember(conference, set, null);
    }

    /**
     * Ends the class automatically at the lesson's end time (element 1 of getTimeRange) when the
     * course config's classStyle is "auto". No timer is set if less than 15 s remain. Example:
     * with the end at T and now at T-10000, the method returns. With now at T-60000, the course
     * config is requested first.
     */
    private void scheduleAutoEnd(LessonBean lesson) {
        if (conference == null || conference.isEnded()) {
            MxLog.debug("conf end. dont schedule");
            return;
        }
        if (lesson == null) {
            MxLog.debug("No current lesson for today");
            return;
        }
        long[] timeS = lesson.getTimeRange();
        if (timeS == null) {
            MxLog.debug("Get current Lesson Time Failed.Do not set timer");
            return;
        }

        long currentTimeStamp = System.currentTimeMillis();
        long classEnd = timeS[1];

        if (currentTimeStamp > (classEnd - 15000)) {
            MxLog.debug("start lesson after end time. do not set timer");
            return;
        }
        List<Integer> configIds = new ArrayList<>();
        // A course id that does not parse as an int is sent as 0.
        configIds.add(SundryUtil.parseIntOrDefault(lesson.getCourseId(), 0));
        GetPrimaryScheduleService.getInstance().requestCourseConfig(configIds, new CallbackX<RequestLessonCourseConfig.SuccessRsp, Object>() {
            @Override
            protected void onSuccess(RequestLessonCourseConfig.SuccessRsp successRsp) {
                super.onSuccess(successRsp);

                if (successRsp == null) {
                    MxLog.warn("parseBody null");
                    return;
                }

                // The config list must be non-empty and ret must be 0. Only the first config in
                // the list is used.
                if (successRsp.courseConfigList == null || successRsp.courseConfigList.size() == 0) {
                    MxLog.warn("config list null");
                    return;
                }

                if (successRsp.ret != 0) {
                    MxLog.warn("ret is not 0");
                    return;
                }
                RequestLessonCourseConfig.SuccessRsp.CourseConfig config = successRsp.courseConfigList.get(0);
                if (config.configs == null || config.configs.classStyle == null) {
                    MxLog.warn("configs or classStyle is null");
                    return;
                }

                if ("auto".equals(config.configs.classStyle.value)) {
                    // The delay is recomputed when the reply arrives, so the time spent on the
                    // request does not push the end later.
                    ThreadUtil.postMainDelayed(timeS[1] - System.currentTimeMillis(), autoEndRunnable);
                    MxLog.debug("set end course timer to :" + new Date(timeS[1]));
                }
            }

            @Override
            protected void onFailure(int code, Object failureRsp) {
                super.onFailure(code, failureRsp);
            }
        });

    }

    public class EventEndAutoLessonEvent {
    }

    /**
     * Starts from the local answer (myself, or isMineOrMember on the chairman's contact). The
     * asynchronous fetch then replaces it on success, and a failure keeps the local answer. A
     * missing chairman or an unknown contact leaves the field unchanged.
     */
    private void checkChairmanContact() {
        IMHParticipant chairman = conference.getChairman();
        if (chairman == null) {
            return;
        }
        if (chairman.isMyself()) {
            chairmanIsLocal = true;
            return;
        }
        MHIContact contact = ContactUtil.getContactById(chairman.getContactId());
        if (contact == null) {
            return;
        }
        chairmanIsLocal = contact.isMineOrMember(true, true);
        MHCore.getInstance().getContactService().fetchLegalReceivers(chairman.getContactId(), new MHOperationCallback<Boolean, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable Boolean result) {
                chairmanIsLocal = result != null && result;
            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored failedResult) {

            }
        });
    }

    /**
     * 应用视频源
     *
     * @see VideoSourceManager
     */
    private void applyVideoSource() {

        if (MHConstants.isApp()) {
            return;
        }
        if (LinphoneManager.getLc() != null && conference != null) {
            String videoSource = conference.getVideoSource();
            if (StringUtil.isEmpty(videoSource)) {
                // 使用默认设备
                VideoSourceManager.getInstance().selectDefaultDevice();
            } else if ("hdmi".equalsIgnoreCase(videoSource)) {
                List<IMHVideoDevice> deviceList = VideoSourceManager.getInstance().getDevicesByType(IMHVideoDevice.VideoDeviceType.HDMI_IN);
                if (!deviceList.isEmpty()) {
                    VideoSourceManager.getInstance().applyDevice(deviceList.get(0));
                }
            } else if ("camera".equalsIgnoreCase(videoSource)) {
                List<IMHVideoDevice> deviceList = VideoSourceManager.getInstance().getDevicesByType(IMHVideoDevice.VideoDeviceType.CAMERA);
                if (!deviceList.isEmpty()) {
                    VideoSourceManager.getInstance().applyDevice(deviceList.get(0));
                }
            } else {
                MxLog.error("unknown video source", videoSource);
            }
        }
    }

    /**
     * 查询主画面成员：本地轮询时查询轮询成员，否则查询参会者，再排出主画面的顺序
     * <p>
     * isKeepMainmember 为true时在原有的发言列表前插入参会列表
     */

    public void queryMainParticipants(int maxMainMemberNum, boolean isKeepMainmember, @Nullable final MHOperationCallback<List<IMHParticipant>, Types.Ignored> callback) {
        // participantList is filled by whichever query callback runs, then handed to
        // buildMainMembers through the runnable. On query failure, including a stale reply, the
        // caller still gets onSuccess with the current speaker list, never onFailure.
        MxLog.debug2("maxMainMemberNum=%s, isKeepMainmember=%s", maxMainMemberNum, isKeepMainmember);
        final List<IMHParticipant> participantList = new ArrayList<>();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<IMHParticipant> list = buildMainMembers(maxMainMemberNum, isKeepMainmember, participantList);
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        };
        // Local control on means the poll query; otherwise the normal paged participant query is
        // used.
        if (infoModel.isLocalControlOn()) {
            queryPollParticipants2(maxMainMemberNum, new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
                @Override
                public void onSuccess(List<IMHParticipant> result) {
                    participantList.addAll(result);
                    runnable.run();
                }

                @Override
                public void onFailure(int errCode, @Nullable Types.Ignored failedResult) {
                    if (callback != null) {
                        callback.onSuccess(infoModel.getSpeakerList());
                    }
                }
            });
        } else {
            queryParticipants2(maxMainMemberNum, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
                @Override
                public void onSuccess(IMHConferenceService.QueryParticipantsResult result) {
                    if (infoModel.isShowingPip() || (!MHAppPreference.getInstance().allControl.get() &&
                            (!conference.isEGov() || conference.imChairman())) ||
                            conference.getLayoutControlMemberList().isEmpty() || MHAppRuntimeInfo.isForeground() || conference.imChairman()) {
                        infoModel.setPageSize(result.totalCount);
//                        根据服务器返回的自动构建参与者信息列表
                        participantList.addAll(result.participants);
                    } else {
                        // 使用总控指定的布局成员
                        List<IMHParticipant> memberList = new ArrayList<IMHParticipant>();
                        // Keeps the order of the layout-control list and skips uids with no member
                        // in the conference.
                        for (long uid : conference.getLayoutControlMemberList()) {
                            IMHParticipant member = conference.getMemberByUserId(uid);
                            if (member != null) {
                                memberList.add(member);
                            }
                        }
                        participantList.addAll(memberList);
                    }
                    runnable.run();
                }


                @Override
                public void onFailure(int errCode, @Nullable Types.Ignored failedResult) {
                    if (callback != null) {
                        callback.onSuccess(infoModel.getSpeakerList());
                    }
                }
            });
        }
    }

    /**
     * Orders the main screen so that slot 0 holds the main member and later slots keep their
     * previous occupants where possible. Newly queried members fill the slots that were freed. The
     * result is stored in infoModel unless isKeepMainmember replaces it, and it is returned either
     * way.
     */
    private List<IMHParticipant> buildMainMembers(int maxMainMemberNum,
                                                  boolean isKeepMainmember, @NonNull List<IMHParticipant> responseUids) {

        MxLog.debug(maxMainMemberNum, responseUids);

        // At least two slots are always assumed, so a value of 0 or 1 becomes 2.
        if (maxMainMemberNum <= 1) {
            maxMainMemberNum = 2;
        }
        List<IMHParticipant> queried = new ArrayList<>(responseUids);

        List<IMHParticipant> currentMembers = new ArrayList<IMHParticipant>(infoModel.getSpeakerList());
        IMHMyself myself = conference.getMyself();
        if (myself == null) {
            MxLog.warn("myself is null");
            return queried;
        }
        if (shouldShowMyself(myself)) {
            if (!queried.contains(myself)) {
                queried.add(0, myself);
            }
            SundryUtil.moveItem(queried, myself, 1);

            if (currentMembers.size() == 0) {
                currentMembers.add(null);
                currentMembers.add(myself);
            } else if (currentMembers.size() == 1) {
                if (currentMembers.contains(myself)) {
                    currentMembers.add(0, null);
                } else {
                    currentMembers.add(myself);
                }
            } else {
                // moveItem adds myself when absent, so myself ends in slot 1 either way.
                SundryUtil.moveItem(currentMembers, myself, 1);
            }
        }


        // On a sub display, only the first hiding-controller member is removed. Breaking right
        // after remove() keeps the for-each loop from advancing on a modified list, which would
        // throw ConcurrentModificationException.
        if (MHAppRuntimeInfo.isSubDisplayed()) {
            for (IMHParticipant member : queried) {
                if (member.isHidingController()) {
                    queried.remove(member);
                    break;
                }
            }
        }

        // The queried list is truncated to the slot count, as a subList view.
        if (queried.size() > maxMainMemberNum) {
            queried = queried.subList(0, maxMainMemberNum);
        }
//        获得处理后的uid列表
        List<Long> queriedUids = ConfUtil.getParticipantsUid(queried);
        List<IMHParticipant> newMainMembers = new ArrayList<IMHParticipant>();
        // A big-screen uid, whether picked or automatic, counts only if it is among the queried
        // uids. Example: bigScreenUid 42 with queried uids [7, 9] becomes -1, so the first queried
        // member becomes the main member.
        long userSetToBig = getBigScreenUid();
        if (userSetToBig > 0 && !queriedUids.contains(userSetToBig)) {
            userSetToBig = -1;
        }
        IMHParticipant mainMember = null;
        if (userSetToBig > 0) {
            MxLog.debug("userSetToBig:", userSetToBig);
            mainMember = conference.getMemberByUserId(userSetToBig);
            if (mainMember == null) {
                MxLog.debug("invalid uid");
            }
        }
        if (mainMember == null && !queried.isEmpty()) {
            mainMember = queried.get(0);
        }
        // No main member means an empty main screen: the empty list is stored and returned.
        if (mainMember == null) {
            infoModel.setParticipantList(newMainMembers);
            return newMainMembers;
        }
//        对参与者展示列表位置进行数量管理输出
        int currentMaxCount = queried.size();

        newMainMembers.add(mainMember);
        queried.remove(mainMember);
        // Slot 0 is always filled by the main member, so the previous slot-0 occupant is nulled
        // out and cannot be kept a second time.
        if (currentMembers.size() > currentMaxCount) {
            currentMembers = currentMembers.subList(0, currentMaxCount);
        }

        if (!currentMembers.isEmpty()) {
            currentMembers.set(0, null);
        }

        // Newcomers are the queried members who held no slot before. They fill slots whose
        // previous occupant was not queried again.
        List<IMHParticipant> extra = new LinkedList<IMHParticipant>(queried);
        extra.removeAll(currentMembers);

        MxLog.debug("queried:", queried);
        MxLog.debug("current:", currentMembers);
        MxLog.debug("entrants:", extra);

        // Example: current [null, A, B], queried [M, A, C], main M, so 3 slots and newcomers [C].
        // Slot 1 keeps A and slot 2 gives B's place to C, giving [M, A, C]. When no newcomer is
        // left, the slot is skipped and the result is shorter.
        for (int i = 1; i < currentMaxCount; i++) {
            if (i < currentMembers.size()) {
                IMHParticipant m = currentMembers.get(i);
                if (queried.contains(m)) {
                    newMainMembers.add(m);
                    continue;
                }
            }
            if (!extra.isEmpty()) {
                newMainMembers.add(extra.remove(0));
            }
        }

        MxLog.debug("result:", newMainMembers);
        if (newMainMembers.size() > 0) {

            LinkedList<IMHParticipant> currentSpeakList = Lists.newLinkedList(infoModel.getSpeakerList());
            int size = currentSpeakList.size();
            // With isKeepMainmember and existing speakers, every in-conference participant is
            // pushed to the front with addFirst, so they appear in reverse iteration order. That
            // list is stored instead of newMainMembers, which is still returned.
            if (isKeepMainmember && size > 0) {
                for (IMHParticipant participant : infoModel.getInConfList()) {
                    currentSpeakList.addFirst(participant);
                }
                currentSpeakList.subList(0, size - 1);
                infoModel.setParticipantList(currentSpeakList);
            } else {
                infoModel.setParticipantList(newMainMembers);
            }
        }
        return newMainMembers;

    }

    private boolean shouldShowMyself(@NonNull IMHMyself myself) {


        if (!conference.imChairman() && !conference.isUserChangeLayout() && MHAppRuntimeInfo.isLocalOutput()) {
            return false;
        }

        // A lecture is detected by the op number containing "COURSE".
        boolean eduLecture = !StringUtil.isEmpty(conference.getOpNumber()) && conference.getOpNumber().contains("COURSE");
        //教学主堂授课主屏课程
        boolean lectureModeTV = conference.getGroup() != null && eduLecture && MHAppRuntimeInfo.isMainLecturerPptOutput() && conference.isLessonClass();
        if (lectureModeTV && !conference.isUserChangeLayout()) {
            // 显示自己的画面
            return true;
        }

        //        有总控的时候
        if (!conference.getLayoutControlMemberList().isEmpty()) {
            return false;
        }
//        Pip模式
        if (infoModel.isShowingPip() && !infoModel.isContactInConf(ContactUtil.getMyId())) {
            return false;
        }
//        身份不暴露
        if (!myself.isHidingController() && !myself.isObservedType()) {
            if (conference.isEGov() && !conference.imChairman()) {
                return false;
            }
            if (conference.getTakeAttendance() != null && !conference.getTakeAttendance().isMyself() && MHAppRuntimeInfo.isXinjiangFlavor()) {
                return false;
            }
            if (conference.getTakeAttendance() != null && SharePreferenceUtil.getProductType() == 1 && infoModel.getLayoutType() == IMHConference.LayoutType.PIP_2) {
                return false;
            }
            // 显示自己的画面
            return true;
        } else {
            // 不显示自己的画面
            return false;
        }
    }

    /**
     * A value of 0 or less defers to the automatic choice, which may itself be -1, meaning none.
     */
    private long getBigScreenUid() {
        if (bigScreenUid <= 0) {
            return computeAutoBigUid();
        }
        return bigScreenUid;
    }
    private long computeAutoBigUid() {

        if (SharePreferenceUtil.getProductType() != 1) {
            return -1;
        }

        if (conference.getTakeAttendance() != null) {
            return -1;
        }
        if (!conference.imMainClass()) {
            return -1;
        }

        IMHParticipant pptShower = conference.getPptShower();
        if (pptShower != null) {
            return pptShower.getContactId();
        }
        MHIGroup group = conference.getGroup();
        if (group == null) {
            return -1;
        }
        List<Long> priority = getPriorityUids();
        // Example: priority [0, -1] has a maximum of 0, so it yields -1, and an empty list also
        // yields -1.
        if (priority.isEmpty() || Collections.max(priority) <= 0) {
            return -1;
        }

        if (!priority.contains(group.getMainLecturerId())) {
            return -1;
        }
        for (IMHParticipant p : conference.getParticipants()) {
            long uid = p.getContactId();
            if (p.isMyself() || priority.contains(uid)
                    || !p.isInConf() || p.getRole() == 1
                    || p.isHidingController() || p.isObservedType()) {
                continue;
            }
            return uid;
        }
        return -1;
    }

    protected abstract List<Long> getPriorityUids();

    public void setBigScreenUid(long uid) {
        MxLog.debug(uid);

        this.bigScreenUid = uid;
    }

    /**
     * light selects one-by-one polling; otherwise no polling is used. The speaker, participant and
     * selected ids are taken from infoModel at call time.
     */
    public void syncScreenLayout(IMHConference.LayoutType layoutType, boolean light) {
        service.syncScreenLayout(conference, -1L, layoutType, null,
                light ? IMHConference.PollType.TYPE_1BY1 : IMHConference.PollType.TYPE_NO,
                infoModel.getSpeakerList(), infoModel.getParticipantIds(), infoModel.getSelectedIds(),
                true, false, false, false, false, null);
    }

    /**
     * Requests from offset 0. For product types other than 1, at least 6 members are requested, so
     * a max of 4 becomes 6, while type 1 keeps 4. Stale replies are routed through this callback's
     * own onFailure with code -2.
     */
    private void queryParticipants2(int maxMemberCount, final MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored> callback) {

        int count = maxMemberCount;
        if (SharePreferenceUtil.getProductType() != 1) {
            count = Math.max(maxMemberCount, 6);
        }
        final int seq = nextRequestSeq();

        MHCore.getInstance().getConferenceService().queryParticipants(conference, 0, count, infoModel.getSelectedIds(), infoModel.getParticipantIds(), null, true, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult result) {
                // 丢弃过期请求的结果
                if (seq < lastAppliedSeq) {
                    onFailure(-2, null);
                    return;
                }
                lastAppliedSeq = seq;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored failedResult) {
                MxLog.warn(errCode);

                if (callback != null) {
                    callback.onFailure(errCode, null);
                }
            }
        });
    }

    /**
     * The member set is infoModel's member ids plus the take-attendance contact under local
     * control, plus my own id when more than one slot is asked for. Floor ids take precedence over
     * selected ids whenever there are any. The final flag is true for every product type except 1.
     */
    private void queryPollParticipants2(int maxMemberCount, final MHOperationCallback<List<IMHParticipant>, Types.Ignored> callback) {

        Set<Long> uids = infoModel.getMemberIdSet();
        List<Long> memberUids = new ArrayList<Long>(uids);
        addTakeAttendanceContact(memberUids);

        if (maxMemberCount > 1) {
            long myselfContactId = MHCore.getInstance().getContactService().getSelfContactId();
            if (!memberUids.contains(myselfContactId)) {
                memberUids.add(myselfContactId);
            }
        }
        final int seq = nextRequestSeq();

        long[] selectedUids = infoModel.getFloorIds().length > 0 ? infoModel.getFloorIds() : infoModel.getSelectedIds();
        MHCore.getInstance().getConferenceService().queryPollParticipants(conference, maxMemberCount, selectedUids, SundryUtil.toLongArray(memberUids), SharePreferenceUtil.getProductType() != 1, new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<IMHParticipant> result) {
                // 丢弃过期请求的结果
                if (seq < lastAppliedSeq) {
                    onFailure(-2, null);
                    return;
                }
                lastAppliedSeq = seq;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored failedResult) {
                MxLog.warn(errCode);
                if (callback != null) {
                    callback.onFailure(errCode, null);
                }
            }
        });

    }

    /**
     * Because the counter starts at 1, the first request gets 2, which exceeds the initial
     * lastAppliedSeq of 0.
     */
    private int nextRequestSeq() {
        requestSeq++;
        return requestSeq;
    }

    /**
     * Does nothing unless local control is on. Adds the take-attendance participant only when it
     * is not already in the list.
     */
    private void addTakeAttendanceContact(List<Long> uids) {
        if (conference == null || infoModel == null || !infoModel.isLocalControlOn()) {
            return;
        }
        IMHParticipant takeAttendance = conference.getTakeAttendance();
        if (takeAttendance != null && uids != null) {
            long attendanceId = takeAttendance.getContactId();
            if (!uids.contains(attendanceId)) {
                uids.add(attendanceId);
            }
        }
    }


    /**
     * 开始联系人轮询：按顺序依次只保留当前联系人和自己的声音
     *
     * @param callback
     */
    public void startContactRoll(final MHOperationCallback.SimpleCallback callback) {

        MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();
        if (contact == null) {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return;
        }
        final List<MHIContact> contactList = loadContactList();
        contactIndex = 0;
        contactQueue.clear();
        contactQueue.addAll(contactList);
        contactQueue.remove(contact);
        contactQueue.add(0, contact);

        nextContact(new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onFailure(int errCode) {
                muteAllExceptMyself();
                if (callback != null) {
                    callback.onFailure(errCode, null);
                }
            }

            @Override
            protected void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * With no selection, up to 9999 group members are taken. Otherwise only the selected ids that
     * belong to the group are resolved. The result is sorted by cached sort keys when
     * isXinjiangFlavor() holds, and by sort name otherwise. A missing group gives an empty list.
     */
    @NonNull
    private List<MHIContact> loadContactList() {
        List<MHIContact> contactList = new LinkedList<MHIContact>();
        MHIGroup group = conference.getGroup();
        if (group == null) {
            return contactList;
        }
        long[] selectedIds = infoModel.getSelectedIds();
        if (selectedIds == null || selectedIds.length == 0) {
            contactList.addAll(group.getMembers(9999));
        } else {
            for (long userId : selectedIds) {
                if (group.containsMemberId(userId)) {
                    contactList.add(ContactUtil.getContactByPair(userId, 0));
                }
            }
        }
        if (MHAppRuntimeInfo.isXinjiangFlavor()) {
            return sortContacts(contactList);
        }

        Collections.sort(contactList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                MHIContact lC = (MHIContact) lhs;
                MHIContact rC = (MHIContact) rhs;
                // When either contact is null, ObjectUtil.compareNull decides the order, so
                // getSortName is never called on a null contact.
                Integer rollInput = ObjectUtil.compareNull(lC, rC);
                if (rollInput != null) return rollInput;
                return lC.getSortName().compareTo(rC.getSortName());
            }
        });
        return contactList;
    }

    /**
     * Orders contacts by sort key through a TreeMap. A contact without a cached key gets "[" plus
     * its id; '[' sorts after digits and 'A'–'Z' but before lowercase letters. Two contacts with
     * the same key keep only the later one, and null contacts are dropped.
     */
    private List<MHIContact> sortContacts(List<MHIContact> contactList) {
        cacheSortKeys(contactList);
        TreeMap<String, MHIContact> sortedResult = new TreeMap<String, MHIContact>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareKeys((String) lhs, (String) rhs);
            }

            public int compareKeys(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        for (int i = 0; i < contactList.size(); i++) {
            MHIContact contact = contactList.get(i);
            if (contact == null) {
                continue;
            }
            if (sortKeys.containsKey(contact.getId())) {
                sortedResult.put(sortKeys.get(contact.getId()), contact);
            } else {
                sortedResult.put("[" + contact.getId(), contact);
            }
        }
        List<MHIContact> sorted = new LinkedList<MHIContact>();
        for (Map.Entry<String, MHIContact> entry : sortedResult.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            sorted.add(entry.getValue());
        }

        return sorted;
    }

    /**
     * Only selected contacts with a non-empty key are cached. getSortKey must not return null
     * here, since isEmpty is called on its result.
     */
    private void cacheSortKeys(List<MHIContact> contactList) {
        sortKeys.clear();
        for (int i = 0; i < contactList.size(); i++) {
            MHIContact contact = contactList.get(i);
            if (contact == null) {
                continue;
            }

            if (!isContactSelected(contact.getId())) {
                continue;
            }
            String sortKey = getSortKey(contact);
            if (!sortKey.isEmpty()) {
                sortKeys.put(contact.getId(), sortKey);
            }
        }
    }

    protected abstract boolean isContactSelected(long contactId);

    public boolean hasContactQueue() {
        return contactQueue.size() > 0;
    }

    /**
     * Clearing the queue ends any running roll, so hasContactQueue turns false.
     */
    public void muteAllExceptMyself() {
        contactQueue.clear();
        List<IMHParticipant> denominate = new ArrayList<>();
        denominate.add(conference.getMyself());
        service.muteAllExceptConfMember(conference, denominate, new CallbackX<Types.Ignored, RequestMuteMember.FailureRsp>() {
            @Override
            protected void onFailure(int code, RequestMuteMember.FailureRsp failureRsp) {
                super.onFailure(code, failureRsp);
                if (failureRsp != null && !StringUtil.isEmpty(failureRsp.msg)) {
                    WidgetUtil.showToast(failureRsp.msg);
                }
            }
        });
    }


    /**
     * 轮询到队列中的下一个联系人
     *
     * @param callback
     */
    public void nextContact(MHOperationCallback.SimpleCallback callback) {
        MxLog.debug(contactIndex);
        if (contactIndex >= contactQueue.size() - 1) {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return;
        }
        contactIndex++;
        loadContactPage(callback);
    }

    /**
     * 轮询到队列中的上一个联系人
     *
     * @param callback
     */
    public void previousContact(MHOperationCallback.SimpleCallback callback) {
        MxLog.debug(contactIndex);

        if (contactIndex <= 1) {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return;
        }
        contactIndex--;

        loadContactPage(callback);
    }

    /**
     * The page covers the queue from contactIndex up to pageSize entries, with me inserted at
     * position 1. Example: queue [S, A, B, C, D], index 1, pageSize 3 gives [A, B, C], which
     * becomes [A, S, B, C]. The participants found for it are stored, and everyone but the first
     * and me is muted.
     */
    private void loadContactPage(final MHOperationCallback.SimpleCallback callback) {
        MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();
        if (contact == null) {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return;
        }
        int startIndex = contactIndex;
        int endIndex = Math.min(contactIndex + infoModel.getPageSize(), contactQueue.size());
        if (startIndex > endIndex) {
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return;
        }
        ArrayList<MHIContact> pageList = new ArrayList<MHIContact>();
        pageList.addAll(contactQueue.subList(startIndex, endIndex));

        // 自己放到第二位
        pageList.add(1, contact);
        MxLog.debug(startIndex, endIndex, pageList);
        service.queryParticipantsByUid(conference, pageList, false, new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<IMHParticipant> participants) {

                // An empty or null reply is reported as failure -3.
                if (participants == null || participants.isEmpty()) {
                    onFailure(-3, null);
                    return;
                }
//                除第一位联系人和自己外全部静音
                IMHParticipant n = participants.get(0);
                // When the first participant is me, no one is muted. The participant list is still
                // stored.
                if (n != null && !n.isMyself()) {
                    List<IMHParticipant> deaf = new ArrayList<IMHParticipant>();
                    deaf.add(n);
                    deaf.add(conference.getMyself());
                    service.muteAllExceptConfMember(conference, deaf, new CallbackX<Types.Ignored, RequestMuteMember.FailureRsp>() {
                        @Override
                        protected void onFailure(int code, RequestMuteMember.FailureRsp failureRsp) {
                            super.onFailure(code, failureRsp);
                            if (failureRsp != null && !StringUtil.isEmpty(failureRsp.msg)) {
                                WidgetUtil.showToast(failureRsp.msg);
                            }

                        }
                    });
                }
                infoModel.setParticipantList(participants);

                if (callback != null) {
                    callback.onSuccess(null);
                }

            }

            @Override
            public void onFailure(int errCode, @Nullable Types.Ignored failedResult) {
                if (callback != null) {
                    callback.onFailure(errCode, null);
                }
            }
        });
    }


    /**
     * The bar runs from 0 to the last queue index. It is hidden when input exceeds that value, and
     * its progress is clamped to it.
     */
    public void updateRollProgress(final ProgressBar rollProgress, int input) {
        // 更新进度条
        int max = contactQueue.size() - 1;
        if (input > max) {
            rollProgress.setVisibility(View.INVISIBLE);
        } else {
            rollProgress.setVisibility(View.VISIBLE);
            rollProgress.setMax(max);
            rollProgress.setProgress(Math.min(contactIndex, max));
        }

    }


    public void setSpeakerphone(boolean on) {
        MxLog.info(on);
        AudioManager audioManager = (AudioManager) MHAppRuntimeInfo.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Speaker on uses ringtone mode. Speaker off routes audio to the earpiece and switches to
        // in-call mode.
        if (on) {

            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Only a stored value of 1 means enabled, and any other value disables the sync.
     */
    private boolean isDeputySoundSynced(){
        return MHLinphonePreference.getInstance().DEPUTY_CONF_SOUND_SYN.get() == 1;
    }

    public boolean isDeputyStatusSynced() {
        return MHLinphonePreference.getInstance().DEPUTY_CONF_STATUS_SYN.get() == 1;
    }

    /**
     * state carries the raw value from getSourceFrameState, which is also kept in hdmiState.
     */
    public class EventHdmiChange {
        public int state;
    }

    public class MessageEventRefreshUI {

    }

    public class MessageEventPPTShared {

    }

    public class MessageEventReservationConfTimeOut {

    }

    public class MessageEventUnMuteParticipantFailure{
        long contactId;
        public MessageEventUnMuteParticipantFailure(long contactId){
            this.contactId = contactId;
        }

        public long getContactId() {
            return contactId;
        }
    }

    /**
     * conferenceId stays empty when the TV branch of TIMEOUT_WARNING builds the event.
     */
    public class MessageEventConfTimeOut {
        private String conferenceId = "";
        private final boolean timeoutWarning;

        MessageEventConfTimeOut(boolean isTimeoutWarning) {
            this.timeoutWarning = isTimeoutWarning;
        }
        MessageEventConfTimeOut(boolean isTimeoutWarning,String conferenceId) {
            this.timeoutWarning = isTimeoutWarning;
            this.conferenceId = conferenceId;
        }

        public boolean isTimeoutWarning() {
            return timeoutWarning;
        }

        public String getConferenceId() {
            return conferenceId;
        }
    }

    public static class MessageEventShowInMainScreen {
        IMHParticipant participant;

        public MessageEventShowInMainScreen(IMHParticipant participant) {
            this.participant = participant;
        }

        public IMHParticipant getParticipant() {
            return participant;
        }
    }

    public class MessageEventRefreshPoll {

    }

    public class MessageEventAutoLive {
    }

    public static class MessageEventConferenceEnd {

        private final String conferenceId;

        public MessageEventConferenceEnd(String id) {
            this.conferenceId = id;
        }

        public String getConferenceId() {
            return conferenceId;
        }
    }

    public class MessageEventModifyedChairControlState {

        public boolean chairControl;

    }

    /**
     * Carries the contact ids of non-self participants who were not in the conference when the
     * SESSION event fired.
     */
    public class MessageEventInviteFinish {
        private final Set<Long> contactIds;

        public MessageEventInviteFinish(Set<Long> ids) {
            this.contactIds = ids;
        }

        public Set<Long> getContactIds() {
            return contactIds;
        }
    }

    public class MessageEventRemoveMembersFinish {
    }

    public class MessageEventRefreshRecordState {
    }

    public class MessageEventRefreshLiveState {
    }

    public static class MessageEventInviteEnable {

    }

    public static class MessageEventIsVideoIng {
        private boolean videoing;

        public boolean isVideoing() {
            return videoing;
        }
    }

    public static class MessageEventVideoEnable {
        private final boolean enabled;

        MessageEventVideoEnable(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
    /**
     * Holds the sentence array from onVoiceAiSentenceEnd as it was received.
     */
    public class MessageEventVoiceAiSentence {
        String[] sentence;
        MessageEventVoiceAiSentence(String[] sentences) {
            this.sentence = sentences;
        }
    }
}
