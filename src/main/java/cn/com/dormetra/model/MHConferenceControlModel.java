/*
 * Drives control actions for one conference: it resolves the conference from the SDK conference
 * service and its info model from MHConferenceModelFactory. It forwards mute, call, hang-up,
 * attendance, floor, video and layout requests to the service after local permission checks that
 * show toasts rather than throwing. The remoteControlling and screenLayoutActive flags, together
 * with layoutSuspended, decide where syncScreenLayout sends the current layout: to every member or
 * only to the controlling contact. startRemoteControl and stopRemoteControl set and clear that
 * contact along with the flag. Point-to-point control commands and poll lists are serialized with
 * Gson and sent to a single contact.
 */
package cn.com.dormetra.model;

import android.support.annotation.Nullable;

import cn.com.dormetra.msg.ConferenceMsg;
import cn.com.dormetra.phonecall.ConfControlLocal;
import cn.com.dormetra.phonecall.ConfControlPollList;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.RequestSetControlMode;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHConferenceControlModel {

    /**
     * Shared by all instances and seeded from the clock at class load; each control notification
     * takes the current value and then increments it, so notifications sent from this process
     * carry increasing versions.
     */
    private static long lastNotifyVersion = System.currentTimeMillis();
    private boolean remoteControlling = false;
    private boolean screenLayoutActive = false;
    /**
     * While true, syncScreenLayout broadcasts only when its caller asks to sync others.
     */
    private boolean layoutSuspended = false;
    /**
     * The contact currently controlling; replaced by startRemoteControl and cleared by
     * stopRemoteControl.
     */
    private MHIContact controlContact;
    private boolean localControlOn;
    /**
     * Set from local contact data in initChairmanControl and possibly overwritten later by the
     * asynchronous receiver check.
     */
    private boolean chairmanIsSelf = false;
    private boolean controlReleased;

    private IMHConferenceInfoModel infoModel;
    private IMHConference conference;
    private IMHConferenceService confService = MHCore.getInstance().getConferenceService();

    /**
     * The conference is looked up even for a null id, but the info model is only resolved for a
     * non-null id, so infoModel can stay null; the permission-checked actions below test for that.
     * Chairman detection runs last because it reads the conference.
     */
    MHConferenceControlModel(String confId) {
        conference = confService.getConference(confId);
        if (confId != null) {
            infoModel = MHConferenceModelFactory.getInstance().getInfoModel(conference);
        }
        initChairmanControl();
    }

    /**
     * Detaches the subscriber that handles MessageEventShowPipSmalls; after this the model stops
     * reacting to that event.
     */
    void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    public void setControlMode(boolean isOn) {
        // Only failure is overridden: it keeps the base handling and adds a toast asking the user
        // to retry.
        confService.setControlMode(conference, isOn, new CallbackX<Object, RequestSetControlMode.FailureRsp>() {
            @Override
            protected void onFailure(int code, RequestSetControlMode.FailureRsp failureRsp) {
                super.onFailure(code, failureRsp);
                WidgetUtil.showToast("操作失败，请重试");
            }
        });
    }

    public void requestMemberFilter() {
        // On TV builds nothing is posted.
        if (!MHConstants.isTv()) {
            EventBus.getDefault().post(new ConferenceMsg.MessageEventMemberFilter());
        }
    }

    public IMHConference getConference() {
        return conference;
    }

    public void setLocalVideo(boolean isLocalVideoEnabled) {
        if (!MHConstants.isTv()) {
            // The service is told first and the event posted after, with the same flag, so
            // listeners learn the new video state only once the request has been issued.
            confService.setLocalVideoStatus(conference, null, isLocalVideoEnabled, null, null);
            EventBus.getDefault().post(new MHConferenceModel.MessageEventVideoEnable(isLocalVideoEnabled));
        }
    }

    public void applyFloor(boolean shouldApply) {
        if (!MHConstants.isTv()) {
            confService.applyFloor(conference, shouldApply, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IMHConferenceInfoModel.MessageEventShowPipSmalls event) {
        syncScreenLayout(false);
    }

    public boolean isLayoutSuspended() {
        return layoutSuspended;
    }

    public void suspendLayout() {
        layoutSuspended = true;
    }

    public void resumeLayout() {
        layoutSuspended = false;
    }


    public boolean isRemoteControlling() {
        return remoteControlling;
    }

    public boolean isScreenLayoutActive() {
        return screenLayoutActive;
    }

    public boolean isControlActive() {
        return isRemoteControlling() || isScreenLayoutActive();
    }

    /**
     * Keeps only in-conference participants whose contact id matches a key in
     * BoxOrderInfo.boxOrderMap. A participant is added once per matching key, so two keys with the
     * same id add it twice.
     */
    public List<IMHParticipant> getInConfParticipants() {
        // For each in-conference participant every key of the order map is scanned, so the cost
        // grows with participants times keys.
        Set<IMHParticipant> participants = conference.getParticipants();
        List<IMHParticipant> participantCollection = new ArrayList<>();
        for (IMHParticipant imhParticipant : participants) {
            if (!imhParticipant.isInConf()) {
                continue;
            }
            for (MHIContact contact : BoxOrderInfo.boxOrderMap.keySet()) {
                if (contact.getId() == imhParticipant.getContactId()) {
                    participantCollection.add(imhParticipant);
                }
            }
        }
        return participantCollection;
    }

    public void startRemoteControl(MHIContact mhiContact) {
        MxLog.info("remotecontrol: start to control");
        // controlReleased is set to true both here and in stopRemoteControl; apart from its
        // initial value, only setControlReleased can make it false.
        remoteControlling = true;
        controlReleased = true;

        // The outgoing controller's id is posted before controlContact is overwritten; after the
        // assignment that id would no longer be reachable.
        if (controlContact != null) {
            EventBus.getDefault().post(new MessageEventStopAndContinueAction(controlContact.getId()));
        }
        controlContact = mhiContact;
        // On non-TV builds the layout is pushed at once; it reaches the new controller unless an
        // active, unsuspended screen layout sends it to everyone instead.
        if (!MHConstants.isTv()) {
            syncScreenLayout(false);
        }
    }

    public boolean isControlReleased() {
        return controlReleased;
    }

    public void setControlReleased(boolean controlReleased) {
        this.controlReleased = controlReleased;
    }

    public void stopRemoteControl() {
        // Clearing the flag and the contact together keeps syncScreenLayout from taking its
        // controller branch afterwards.
        remoteControlling = false;
        controlContact = null;
        controlReleased = true;
    }

    public MHIContact getControlContact() {
        return controlContact;
    }

    /**
     * False when there is no chairman or no controller; otherwise compares the chairman's contact
     * id with the controller's id.
     */
    public boolean isChairmanControlContact() {
        IMHParticipant chairmanParticipant = conference.getChairman();
        return chairmanParticipant != null && controlContact != null &&
                (chairmanParticipant.getContactId() == controlContact.getId());
    }

    /**
     * Sends the info model's current layout, speaker list, pip-smalls flag, poll type and
     * participant ids, so it needs an info model. Example: with screenLayoutActive and
     * layoutSuspended both true, passing false skips the broadcast and, if remote controlling,
     * sends to the controller only, while passing true broadcasts. With neither flag set, nothing
     * is sent.
     */
    public void syncScreenLayout(boolean needSyncOthers) {
        MHConferenceControlModel controlModel = this;
        IMHConference.LayoutType layoutType = controlModel.infoModel.getLayoutType();
        List<IMHParticipant> speakerList = controlModel.infoModel.getSpeakerList();
        boolean isChairControl = controlModel.infoModel.isPipSmallsShown();
        IMHConference.PollType pollType = controlModel.infoModel.getPollType();
        // Broadcast when the screen layout is active and either not suspended or the caller
        // explicitly asks to sync others.
        if (isScreenLayoutActive() && !isLayoutSuspended() ||
                (isScreenLayoutActive() && isLayoutSuspended() && needSyncOthers)) { //全体发
            // Differs from the controller branch only in the -1 target and in the first boolean
            // after the null argument, which is true here.
            controlModel.confService.syncScreenLayout(
                    controlModel.conference,
                    -1L,
                    layoutType,
                    isChairControl,
                    pollType,
                    speakerList,
                    controlModel.infoModel.getParticipantIds(),
                    null,
                    true,
                    false,
                    false,
                    false,
                    false,
                    null
            );
        } else if (isRemoteControlling()) { //向控制方发
            // Addressed to the controller's id, so it relies on controlContact being set whenever
            // remoteControlling is true.
            controlModel.confService.syncScreenLayout(
                    controlModel.conference,
                    controlContact.getId(),
                    layoutType,
                    isChairControl,
                    pollType,
                    speakerList,
                    controlModel.infoModel.getParticipantIds(),
                    null,
                    false,
                    false,
                    false,
                    false,
                    false,
                    null
            );
        }
    }

    public void startScreenLayout() {
        screenLayoutActive = true;
    }

    public void stopScreenLayout() {
        // The flag is cleared before the cancel, so later syncScreenLayout calls no longer take
        // the broadcast branch.
        screenLayoutActive = false;
        confService.cancelScreenLayout(conference);
    }

    public void sendControlCommand(ConfControlLocal.Command command, JsonObject extraParameters) {
        // Does nothing when no contact is controlling.
        if (controlContact != null) {
            sendControlCommandTo(controlContact.getId(), command, extraParameters);
        }
    }

    /**
     * Builds a local-control notification stamped with the next version and this conference's id,
     * converts it to a Gson JsonObject and hands it with a one-element receiver list to
     * checkLegalReceiver. Example: if lastNotifyVersion is 1000, this notification carries 1000
     * and the next call's carries 1001.
     */
    public void sendControlCommandTo(final long contactId, ConfControlLocal.Command command, JsonObject extraParameters) {
        ConfControlLocal.ControlNotify controlNotify = new ConfControlLocal.ControlNotify();
        controlNotify.version = lastNotifyVersion++;
        controlNotify.confid = conference.getId();
        controlNotify.command = command;
        controlNotify.name = IMHPushService.P2PMessage.MX_CONF_CONTROL_LOCAL.name;
        controlNotify.extraParams = extraParameters;
        MHCore.getInstance().getContactService().checkLegalReceiver(
                Collections.singletonList(contactId),
                (JsonObject) MHConstants.gson.toJsonTree(controlNotify),
                null);
    }

    /**
     * Unlike sendControlCommandTo, this sends straight through the push service with no version
     * stamp; the poll type goes into the notification's interval field.
     */
    public void sendPollList(final long contactId, IMHConference.LayoutType layoutType,
                             IMHConference.PollType pollType, List<Long> memberIds) {
        ConfControlPollList controlNotify = new ConfControlPollList();
        controlNotify.confid = conference.getId();
        controlNotify.layout = layoutType;
        controlNotify.interval = pollType;
        controlNotify.candidates = memberIds;
        MHCore.getInstance().getPushService().sendMessage(IMHPushService.P2PMessage.MX_CONF_CONTROL_POLL_LIST,
                contactId, (JsonObject) MHConstants.gson.toJsonTree(controlNotify));
    }

    /**
     * 麦克风打开、关闭操作是受会议中会议主的限制,
     * 且不是正式与会成员时，无法对会议成员进行
     * 打开/关闭 麦克风的操作。
     *
     * @param mute 所关闭或打开麦克风的与会成员
     */
    public void muteParticipant(IMHParticipant mute, boolean isMute) {
        // Does nothing when the info model or conference is null.
        if (infoModel != null && conference != null) {
            if (isNotFormalMember()) { //非正式成员发起会议，不可以操作静音
                return;
            }
            // Example: with chair control on, a chairman present in the conference and the local
            // user not chairman, a permission toast is shown and nothing is muted; if the chairman
            // has left, the mute goes through.
            IMHParticipant chairman = conference.getChairman();
            boolean isSet = chairman != null && chairman.isInConf();
            //如果设置了主席，只有主席可以操作麦克风
            if (conference.isChairControl() && !conference.imChairman() && isSet) {
                String tips = StringResourceUtil.getInstance()
                        .getGroupString(R.string.tips_not_permission_to_handle,
                                conference.getGroup());
                WidgetUtil.showToast(tips);
                return;
            }

            confMuteMember(mute, isMute);
        }
    }

    /**
     * 成员已离会时只提示，否则进行点名。
     */
    public void requestAttendance(IMHParticipant IMHParticipant) {
        // Only a participant known to have left is refused, with a toast; otherwise the request
        // goes to the service.
        if (IMHParticipant != null && !IMHParticipant.isInConf()) {
            WidgetUtil.showToast("用户已离会");
        } else {
            confTakeAttendance(IMHParticipant);
        }
    }

    /**
     * 锁定位操作
     *
     * @param participant 与会成员
     * @param checked     true = 锁定指定位； false = 解除指定位
     */
    public void lockFloorPosition(IMHParticipant participant, boolean checked) {
        if (infoModel != null && conference != null) {
            if (checked) {
                // Only a refused lock is reported, with a toast asking the user to unlock a member
                // first.
                boolean succeed = infoModel.tryLockParticipant(participant, true);
                if (!succeed) {
                    WidgetUtil.showToast("锁定位已满，请先解锁一位成员");
                }
            } else {
                // The unlock result is ignored.
                infoModel.tryLockParticipant(participant, false);
            }
        }
    }

    public void callParticipant(IMHParticipant mute) {

        // Checks run in order and the first match stops the call: not a formal member,
        // point-to-point conference, call already ringing. A point-to-point conference is refused
        // without a toast; the other two refusals show one.
        if (infoModel != null && conference != null) {
            if (isNotFormalMember()) { //非正式成员发起会议，不可以
                return;
            }
            if (conference.isTypeP2p()) { //点对点状态不可以
                return;
            }
            if (mute.getCallStatus() == IMHParticipant.CallStatus.INVITING) { //正在呼叫无响应
                WidgetUtil.showToast("正在呼叫...");
                return;
            }
            confCallMember(mute);
        }
    }

    /**
     * 主席在会时，只有主席可以挂断成员。
     *
     * @param mute
     */
    public void checkAndHangup(IMHParticipant mute) {
        // Unlike muteParticipant, this checks neither the formal-member rule nor the chair-control
        // setting, so anyone may hang up a member whenever no chairman is present in the
        // conference.
        if (infoModel != null && conference != null) {
            IMHParticipant chairman = conference.getChairman();
            boolean isSet = chairman != null && chairman.isInConf();
            if (!conference.imChairman() && isSet) {
                WidgetUtil.showToast(
                        StringResourceUtil.getInstance()
                                .getGroupString(
                                        R.string.tips_not_permission_end_conf,
                                        conference.getGroup())
                );
                return;
            }
            confHangupMember(mute);
        }
    }

    public void muteSelfMic(boolean isMuted) {
        if (infoModel != null && conference != null) {
            confMuteMic(isMuted);
        }
    }

    /**
     * Returns true, after showing a toast, when the conference group reports canModify; returns
     * false when the group, the conference or the info model is missing.
     */
    private boolean isNotFormalMember() {
        if (infoModel != null && conference != null) {
            MHIGroup group = conference.getGroup();
            if (group != null && group.canModify()) {
                WidgetUtil.showToast("您不是本会议的正式成员，无法进行此操作");

                return true;
            }
        }
        return false;
    }

    public void confMuteMember(IMHParticipant mute, boolean isMute) {
        confService.muteConfMember(conference, mute, isMute, null);
    }

    public void confTakeAttendance(IMHParticipant IMHParticipant) {
        confService.takeAttendance(conference, IMHParticipant, null);

    }

    public void confCallMember(IMHParticipant mute) {
        confService.callConfMember(conference, mute, null);
    }

    public void confHangupMember(IMHParticipant mute) {
        // The service takes a set, so the single member is wrapped in one.
        Set<IMHParticipant> mutes = new HashSet<>();
        mutes.add(mute);
        confService.hangupConfMember(conference, mutes, null);
    }

    public void confMuteMic(boolean isMuted) {
        // Passes the fixed reason BY_USER with every call.
        confService.muteMic(isMuted, "BY_USER");

    }

    public boolean isChairmanSelf() {
        return chairmanIsSelf;
    }

    /**
     * Sets chairmanIsSelf in up to two stages: a synchronous answer from isMyself or from the
     * local contact's isMineOrMember, then an asynchronous one from fetchLegalReceivers that
     * replaces it on success. A missing conference, chairman or local contact leaves it false and
     * skips the fetch. A chairman who is the local user returns early without a fetch, and on a
     * failed fetch the local answer stays.
     */
    private void initChairmanControl() {
        if (conference == null) {
            return;
        }
        IMHParticipant chairmanParticipant = conference.getChairman();
        if (chairmanParticipant == null) {
            return;
        }
        if (chairmanParticipant.isMyself()) {
            chairmanIsSelf = true;
            return;
        }
        MHIContact contact = ContactUtil.getContactById(chairmanParticipant.getContactId());
        if (contact == null) {
            return;
        }
        chairmanIsSelf = contact.isMineOrMember(true, true);
        MHCore.getInstance().getContactService().fetchLegalReceivers(chairmanParticipant.getContactId(),
                new MHOperationCallback<Boolean, Types.Ignored>() {
                    @Override
                    public void onSuccess(@Nullable Boolean aBoolean) {
                        // A null result counts as false.
                        chairmanIsSelf = aBoolean != null && aBoolean;
                    }

                    @Override
                    public void onFailure(int i, @Nullable Types.Ignored ignored) {

                    }
                }
        );

    }

    public static class MessageEventLocalControlStop {

    }

    public static class MessageEventLocalControl {
        private final boolean enabled;
        private final String message;

        public MessageEventLocalControl(boolean enabled, String message) {
            this.enabled = enabled;
            this.message = message;
        }

    }

    public boolean isLocalControlOn() {
        return localControlOn;
    }

    public void setLocalControlOn(boolean localControlOn) {
        this.localControlOn = localControlOn;
    }

    /**
     * Sends the given list as the layout to this user's own id, with polling off and the
     * pip-smalls flag false. Unlike syncScreenLayout it also passes the info model's selected ids,
     * and it needs an info model.
     */
    public void syncLayoutToAll(IMHConference.LayoutType layoutType, List<IMHParticipant> list) {
        confService.syncScreenLayout(
                conference,
                ContactUtil.getMyId(),
                layoutType,
                false,
                IMHConference.PollType.TYPE_NO,
                list,
                infoModel.getParticipantIds(),
                infoModel.getSelectedIds(),
                false,
                true,
                false,
                false,
                false,
                null
        );
    }

    /**
     * The outcome is reported only through toasts; the failure toast appends the numeric error
     * code.
     */
    public void callAll(boolean withId) {
        confService.callAll(conference, withId, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                WidgetUtil.showToast("呼叫全员成功");
            }

            @Override
            public void onFailure(int errorcode) {
                WidgetUtil.showToast("呼叫失败.." + errorcode);
            }
        });
    }

    /**
     * Posted by startRemoteControl with the id of the contact being replaced.
     */
    public static class MessageEventStopAndContinueAction {
        private final long contactId;

        public MessageEventStopAndContinueAction(long contactId) {
            this.contactId = contactId;
        }

        public long getContactId() {
            return contactId;
        }
    }
}
