/*
 * Starts, joins and guards audio and video conferences for contacts and groups on top of the
 * MHCore conference service. Public entry points first run gates (friendship, the Linphone call
 * count, group membership and dismissal), then usually ask the service for the group's conference
 * id: a successful query leads to a join and a failed one to a create. Join and create helpers
 * branch on TV versus non-TV builds, switch SDK logging on for 30 seconds in internal versions,
 * and post MessageEventConfCreated on the EventBus for a non-null conference, except in the TV
 * branches of session creation and mode-less or mode-based joining. Outcomes of the service
 * operation reach the caller's ProgressHandler as Message what codes sent by JoinConfCallback and
 * CreateConfCallback.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.annotation.Nullable;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.RequestCreateGroupConf;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;

/**
 * Has no fields of its own; the state it reads and changes lives in MHCore, MHLinphonePreference,
 * LinphoneManager and the default EventBus.
 */
public class CallUtil {

    /**
     * 呼叫联系人
     */
    public static IMHConference callContact(MHIContact contact, boolean withVideo, ProgressHandler handler) {
        // Uses the session path, which always passes withVideo true, so on non-TV builds
        // setVideoCall(true) runs first and is then overwritten here with withVideo.
        IMHConference conference = createSessionConference(SessionUtil.getSession(contact), "", handler, false, false);
        // The conference may be null here, so the log line can show null.
        MxLog.info(conference);
        // A null result also follows the app-flavor check in createSessionConferenceWithFlags,
        // which shows its own toast before returning null, so the user can see two toasts.
        if (conference == null) {
            WidgetUtil.showToast("发起呼叫失败");
        } else {
            WidgetUtil.showToast("正在发起呼叫...");
            // On TV builds the video flag is left as the service created it, with withVideo true
            // from the session path.
            if(!MHConstants.isTv()){
                conference.setVideoCall(withVideo);
            }
        }
        return conference;
    }

    /**
     * Works asynchronously: it returns at once and hands the joined or created conference,
     * possibly null, to callback from a main-thread runnable; withVideo and controlMode drive the
     * join branch, while config, the lesson strings, joinAlone, opNumber, defaultMainScreen and
     * callMembers drive the create branch.
     */
    public static void startGroupConference(MHIGroup group, RequestCreateGroupConf.ConfLessonConfig config, String title, String recordInfo, String participants, String hostId, String subVenues, boolean callMyDeputy, ProgressHandler handler, boolean withVideo, boolean controlMode, boolean joinAlone, Set<RequestCreateGroupConf.CallMember> callMembers, String className,
                                            String teacherName, String studentName, String opNumber, String defaultMainScreen, final SundryUtil.IGenericCallback1<IMHConference> callback) {
        MxLog.debug(group, withVideo, joinAlone, controlMode);
        // A null group returns without invoking callback, so callers waiting on the callback get
        // nothing.
        if (group == null) {
            return;
        }

        // Any failure of the id query, whatever its code, is treated as "no running conference"
        // and leads to creation.
        MHCore.getInstance().getConferenceService().queryConfIdByGroup(group.getId(), new MHOperationCallback.StringCallback() {
            @Override
            public void onSuccess(String confId) {
                super.onSuccess(confId);
                // Progress is shown before the join is queued, so the message is visible while the
                // runnable waits for the main thread.
                if (handler != null) {
                    handler.showProgressMessage("正在" + StringResourceUtil.getInstance().getGroupString(R.string.mx_conf_join_conf, group) + "...");
                    handler.showProgress();
                }
                // The join runs later through ThreadUtil.postMain rather than inside the query
                // callback.
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        IMHConference conf = joinGroupConference(group, handler, withVideo, controlMode);
                        if (callback != null) {
                            callback.onResult(conf);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, @Nullable String desc) {
                super.onFailure(code, desc);
                // On this branch the handler only gets a new message; showProgress is not called
                // here, unlike the success branch.
                if (handler != null) {
                    handler.showProgressMessage("正在创建" + StringResourceUtil.getInstance().getGroupString(R.string.mx_meeting_name, group) + "...");
                }
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        IMHConference conf;
                        // The lesson's title, record info, participants, host id and sub-venues
                        // fill the shared, confScenes, confTheme, schema and liveStyle slots.
                        conf = createLessonConference(group, config, handler, title, recordInfo, participants, hostId, subVenues, joinAlone, controlMode, opNumber, "", defaultMainScreen, callMembers);
                        // callMyDeputy is set on the returned object only when creation produced
                        // one; a null conference skips it and still reaches the callback.
                        if (conf != null)
                            conf.setCallMyDeputy(callMyDeputy);
                        if (callback != null) {
                            callback.onResult(conf);
                        }
                    }
                });
            }
        });
    }

    //加入群组会议
    public static IMHConference joinGroupConference(MHIGroup group, ProgressHandler handler, boolean withVideo, boolean controlMode) {
        // Joins the group's running conference with the given control-mode flag and returns the
        // SDK's conference object, which can be null; the join result itself arrives later through
        // JoinConfCallback.
        IMHConference conf = null;
        if (!MHConstants.isTv()) {
            // Each call builds a new Timer that resets SDK_LOG after 30000 ms; with joins at 0 s
            // and 20 s the first timer turns logging off at 30 s although the second one would
            // keep it until 50 s.
            if (SharePreferenceUtil.isInternalVersion()) {   //内部版本, 打开日志
                MxLog.info("joinConf open sdk_log");
                MHLinphonePreference.getInstance().SDK_LOG.set(true);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MHLinphonePreference.getInstance().SDK_LOG.set(false);
                        MxLog.info("joinConf group close sdk_log");
                    }
                }, 30000);
            }

            conf = MHCore.getInstance().getConferenceService().joinConference(group, controlMode, new JoinConfCallback(handler));
            if (conf != null) {
                conf.setVideoCall(withVideo);
                // Subscribers learn of the new conference object through this event; it is posted
                // right after the video flag is set, so they see the final flag.
                EventBus.getDefault().post(new MessageEventConfCreated(conf));
            }
        } else {
            // The TV branch skips logging, the video flag and the event, and returns whatever the
            // service gives.
            conf = MHCore.getInstance().getConferenceService().joinConference(group, controlMode, new JoinConfCallback(handler));
        }
        return conf;
    }


    /**
     * 呼叫群组
     *
     */
    static IMHConference createGroupConference(MHIGroup group, String defaultMainScreen, ProgressHandler handler, boolean joinAlone, boolean controlMode) {

        // Goes through createSessionConference, so the conference is always requested as video
        // regardless of the caller.
        IMHConference conf = createSessionConference(SessionUtil.getSession(group), defaultMainScreen, handler, joinAlone, controlMode);
        return conf;
    }

    /**
     * 呼叫群组
     *
     */
    private static IMHConference createGroupConferenceWithFlags(MHIGroup group, String defaultMainScreen, ProgressHandler handler, boolean joinAlone, boolean controlMode, boolean withVideo) {

        // Unlike createGroupConference, this keeps the caller's withVideo all the way to the
        // service call.
        IMHConference conf = createSessionConferenceWithFlags(SessionUtil.getSession(group), defaultMainScreen, handler, joinAlone, controlMode, withVideo);
        return conf;
    }

    private static IMHConference createLessonConference(MHIGroup group, RequestCreateGroupConf.ConfLessonConfig config, ProgressHandler handler, String shared, String confScenes, String confTheme, String schema, String liveStyle, boolean joinAlone, boolean controlMode, String opNumber, String confType, String defaultMainScreen, Set<RequestCreateGroupConf.CallMember> callMembers) {
        MHISession sessionId = SessionUtil.getSession(group);
        // The session looked up from the group is the only thing that differs from the contact
        // path; every other argument is forwarded unchanged.
        IMHConference iMHConference = createAdminConference2(sessionId, config, handler, shared, confScenes, confTheme, schema, liveStyle, joinAlone, controlMode, opNumber, confType, defaultMainScreen, callMembers);
        return iMHConference;
    }

    /**
     * 呼叫联系人
     */
    private static IMHConference createContactConference(@Nullable MHIContact contact, ProgressHandler handler, String schema, String liveStyle, boolean joinAlone, boolean controlMode, String opNumber, String confType, String defaultMainScreen, Set<RequestCreateGroupConf.CallMember> callMembers) {

        // The contact path sends no lesson config and empty shared, confScenes and confTheme
        // values, so only schema, liveStyle, opNumber, confType and the flags vary.
        return createAdminConference2(SessionUtil.getSession(contact), null, handler, "", "", "", schema, liveStyle, joinAlone, controlMode, opNumber, confType, defaultMainScreen, callMembers);
    }

    /**
     * 创建会话的会议
     *
     */
    private static IMHConference createSessionConference(MHISession sessionId, String defaultMainScreen, ProgressHandler handler, boolean joinAlone, boolean controlMode) {
        // Always passes true for withVideo, so this path sends no audio scene and marks the call
        // as video on non-TV builds.
        return createSessionConferenceWithFlags(sessionId, defaultMainScreen, handler, joinAlone, controlMode, true);
    }

    /**
     * 创建会话的会议
     *
     */
    private static IMHConference createSessionConferenceWithFlags(MHISession sessionId, String defaultMainScreen, ProgressHandler handler, boolean joinAlone, boolean controlMode, boolean withVideo) {
        // Returns null on the flavor check and otherwise whatever the service returns; completion
        // is reported separately through CreateConfCallback.
        IMHConference conf = null;
        if (!MHConstants.isTv()) {

            String teamId = MHAppRuntimeInfo.getAppFlavor();
            // This check runs only on non-TV builds and before any service call, so no callback
            // message reaches the handler in this case.
            if ("tianyu".equals(teamId)) {
                WidgetUtil.showToast("请通过管理平台发起教研活动");
                return null;
            }

            // Same 30-second logging window as the join helpers, each call with its own Timer.
            if (SharePreferenceUtil.isInternalVersion()) {   //内部版本, 打开日志
                MxLog.info("createConference group open sdk_log");
                MHLinphonePreference.getInstance().SDK_LOG.set(true);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MHLinphonePreference.getInstance().SDK_LOG.set(false);
                        MxLog.info("createConference group close sdk_log");
                    }
                }, 30000);
            }
            // On non-TV builds the defaultMainScreen argument is dropped and an empty one is sent;
            // only the TV branch forwards it.
            conf = MHCore.getInstance().getConferenceService().createConference(sessionId, "", withVideo, !joinAlone, controlMode, new CreateConfCallback(handler));
            if (conf != null) {
                // The video flag is set from withVideo, which createSessionConference always passes
                // as true, so every conference created through it is marked as a video call.
                conf.setVideoCall(withVideo);
                EventBus.getDefault().post(new MessageEventConfCreated(conf));
            }
        } else {
            // On TV builds the flag and event steps are skipped and only defaultMainScreen differs
            // from the non-TV call.
            conf = MHCore.getInstance().getConferenceService().createConference(sessionId, defaultMainScreen, withVideo, !joinAlone, controlMode, new CreateConfCallback(handler));
        }
        return conf;
    }

    /**
     * Creates a conference with the full lesson and admin parameter set; it is the shared end
     * point of the group lesson, group call and contact call paths.
     */
    private static IMHConference createAdminConference2(@Nullable MHISession sessionId, RequestCreateGroupConf.ConfLessonConfig config, ProgressHandler handler, String shared, String confScenes, String confTheme, String schema, String liveStyle, boolean joinAlone, boolean controlMode, String opNumber, String confType, String defaultMainScreen, Set<RequestCreateGroupConf.CallMember> callMembers) {
        IMHConference conf = null;
        // The flavor block here depends on isApp, not on isTv as in
        // createSessionConferenceWithFlags, so the two paths can apply it to different builds.
        if (MHConstants.isApp()) {
            String teamId = MHAppRuntimeInfo.getAppFlavor();
            if ("tianyu".equals(teamId)) {
                WidgetUtil.showToast("请通过管理平台发起教研活动");
                return null;
            }

            // In the app build, control mode is also forced whenever the app is in the
            // foreground, so a caller's false is overridden while the app is visible.
            controlMode = controlMode || MHAppRuntimeInfo.isForeground();
        }
        // joinAlone is inverted here as in the session path; e.g. callGroupInternal with
        // callAllMembers true gives joinAlone false and sends true.
        conf = MHCore.getInstance().getConferenceService().createAdminConference(sessionId, config, defaultMainScreen, shared, confScenes, confTheme, schema, liveStyle, !joinAlone, controlMode, callMembers, opNumber, confType, null, null, new CreateConfCallback(handler));
        // The event is posted on every build type when a conference comes back, unlike the session
        // and join helpers whose TV branches post nothing.
        if (conf != null) {
            EventBus.getDefault().post(new MessageEventConfCreated(conf));
        }
        return conf;
    }

    /**
     * Event posted on the default EventBus when a join or create returns a conference object; the
     * package-private constructor keeps creation inside this package.
     */
    public static class MessageEventConfCreated {
        public final IMHConference conference;

        MessageEventConfCreated(IMHConference conference) {
            this.conference = conference;
        }
    }

    /**
     * 判断是否自动接听来电
     *
     */
    public static boolean isAutoAnswerEnabled() {
        // Auto answer is on if the preference is set or if this is a recorder instance.
        boolean b = MHLinphonePreference.getInstance().AUTO_ANSWER.get() || MHAppRuntimeInfo.isMsRecorder();
        // Either source alone is enough: a recorder instance answers automatically even when the
        // AUTO_ANSWER preference is off.
        return b;
    }

    /**
     * Turns the service's join outcome into ProgressHandler messages; a null handler makes both
     * outcomes no-ops.
     */
    private static class JoinConfCallback extends MHOperationCallback.ErrorMessageCallback {
        ProgressHandler handler;

        JoinConfCallback(ProgressHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onFailure(int responseCode, String errorMessage) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = 20190105;
                // A response code of -10 replaces the default what value with a second one, so the
                // handler can tell that case apart; every other code keeps the default.
                if (-10 == responseCode) {
                    msg.what = 20190108;
                }
                // The error text travels in obj so the handler can show it.
                msg.obj = errorMessage;
                handler.sendMessage(msg);
                // Join failures also clear progress with the error text here, which
                // CreateConfCallback does not do.
                handler.clearProgressWithMessage(errorMessage);
            }
        }

        @Override
        public void onSuccess() {
            if (handler != null) {
                // Success sends only an empty message; clearing any progress is left to whoever
                // handles that code.
                handler.sendEmptyMessage(20190104);
            }
        }
    }

    /**
     * Same pattern as JoinConfCallback for create requests, with its own pair of what codes and no
     * special response code.
     */
    private static class CreateConfCallback extends MHOperationCallback.ErrorMessageCallback {

        ProgressHandler handler;

        CreateConfCallback(ProgressHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onFailure(int responseCode, String errorMessage) {
            if (handler != null) {
                Message msg = new Message();
                // Every failure code maps to the same what value, with the error text in obj.
                msg.what = 20190101;
                msg.obj = errorMessage;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSuccess() {
            if (handler != null) {
                handler.sendEmptyMessage(20190102);
            }
        }
    }

    /**
     * Returns true at once for a friend; otherwise it shows the dialog and returns false without
     * waiting, so the caller's flow stops and the user's answer is handled only through the event.
     */
    public static boolean confirmFriendForCall(Activity activity, final MHIContact contact, String description) {
        // contact must be non-null here because it is dereferenced before any other check.
        if (contact.isFriend(false, false)) {
            return true;
        }

        String msg = description;

        // Only null falls back to the default prompt; an empty description is shown as given.
        if (msg == null) {
            msg = "您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。是否现在发送验证？";
        }

        // The dialog cannot be dismissed by back or outside taps, so the user must pick yes or no;
        // no closes it without further action.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("注意").setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The event carries only the contact's id, read when the button is
                        // pressed.
                        EventBus.getDefault().post(new MessageEventConfValidateCall(contact.getId()));
                    }
                });
        builder.show();
        return false;
    }

    /**
     * Event carrying the id of the user for whom a friend request was confirmed in
     * confirmFriendForCall.
     */
    public static class MessageEventConfValidateCall {
        long userId;

        public MessageEventConfValidateCall(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }
    }

    /**
     * 判断群是否可以呼叫
     */
    public static boolean isGroupCallable(Activity activity, MHIGroup group) {
        // The checks run in order, so a null or dismissed group is rejected before membership is
        // read.
        if (group == null) {
            return false;
        }

        if (group.isDismissed()) {
            return false;
        }

        return (group.isMember());
    }


    /**
     * Returns true only when the Linphone core reports zero calls; with one or more calls it
     * always returns false, and shows a dialog only if the activity is not finishing.
     */
    public static boolean checkNoActiveCall(Activity activity, boolean cancelable, String terminalType) {
        // Null or empty terminalType falls back to the default wording used in the title and
        // message.
        if (StringUtil.isEmpty(terminalType)) {   //默认
            terminalType = "会议";
        }
        if (LinphoneManager.getLc2().getCallsNb() > 0) {
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("您已经在" + terminalType + "或呼叫中")
                        .setMessage("请结束当前呼叫或" + terminalType + "，再发起新呼叫");

                // With cancelable true the user gets a no-op button and a button that exits the
                // current conference; with false only an acknowledging button is offered.
                if (cancelable) {
                    builder.setPositiveButton("取消", null);
                    // A final copy is needed because terminalType is reassigned above and the
                    // listener captures the value.
                    final String typeName = terminalType;
                    builder.setNegativeButton("挂断该呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IMHConferenceService svr = MHCore.getInstance().getConferenceService();
                            // The reason string passed with the exit names the kind of call about
                            // to be started.
                            svr.exitConf(svr.getCurrentConference(), null, "发起" + typeName + "前挂断前次呼叫");
                        }
                    });
                } else {
                    builder.setPositiveButton("确定", null);
                }

                AlertDialog dialog = builder.create();
                dialog.show();
            }

            return false;
        }
        return true;
    }


    /**
     * The gates run in order null, friendship, active call, so a non-friend sees only the friend
     * dialog and never the active-call dialog.
     */
    public static IMHConference callContactChecked(Activity activity, MHIContact contact, boolean withVideo, ProgressHandler handler) {

        if (contact == null) {
            return null;
        }

        if (!confirmFriendForCall(activity, contact, null)) {
            return null;
        }

        if (!checkNoActiveCall(activity, true, "")) {
            return null;
        }
        return callContact(contact, withVideo, handler);
    }

    /**
     * Same gates as callContactChecked, but handler must be non-null here because it is
     * dereferenced before the call.
     */
    public static IMHConference callContactWithText(Activity activity, MHIContact contact, boolean withVideo, String opNumber, String confType, ProgressHandler handler) {
        if (contact == null) {
            return null;
        }

        if (!confirmFriendForCall(activity, contact, null)) {
            return null;
        }

        if (!checkNoActiveCall(activity, true, "")) {
            return null;
        }

        handler.showProgressMessage("正在为您呼叫");
        // The contact call goes through the admin-conference path rather than the session path
        // used by callContact.
        return callContactInternal(contact, withVideo, opNumber, confType, handler);
    }

    private static IMHConference callContactInternal(MHIContact contact, boolean withVideo, String opNumber, String confType, ProgressHandler handler) {
        // opNumber and confType are the consultation record's op number and type
        // (SessionActivity, RecordCallRunnable); for a contact session the op number also goes
        // out as the conference's topic.
        IMHConference conf = createContactConference(contact, handler, "", "", true, false, opNumber, confType, "", null);
        MxLog.info(conf);
        // Only failure is toasted; success feedback arrives through CreateConfCallback messages.
        if (conf == null) {
            WidgetUtil.showToast("发起呼叫失败");
        }
        return conf;
    }


    public static IMHConference callGroup(Activity activity, MHIGroup group, boolean withVideo,
                                          String opNumber, String confType, boolean callAllMembers, ProgressHandler handler, String confTheme) {
        // Only the active-call gate runs here; membership and dismissal are not checked, unlike
        // inviteGroupMembers and checkAndCallGroup.
        if (!checkNoActiveCall(activity, true, StringResourceUtil.getInstance().getGroupString(com.telvilix.mhsdk.R.string.mx_group_name, group))) {
            return null;
        }
        // handler must be non-null, as it is used directly.
        handler.showProgressMessage("正在为您呼叫");
        return callGroupInternal(group, withVideo, opNumber, confType, callAllMembers, handler, confTheme);
    }

    private static IMHConference callGroupInternal(MHIGroup group, boolean withVideo, String opNumber, String confType, boolean callAllMembers, ProgressHandler handler, String confTheme) {
        // The confScenes slot carries the audio scene value when withVideo is false and an empty
        // string otherwise; callAllMembers is inverted into the joinAlone slot.
        IMHConference conf = createLessonConference(group, null, handler, "", withVideo ? "" : IMHConference.ConfScenes.AUDIO_CONF.getValue(), confTheme, "", "", !callAllMembers, false, opNumber, confType, "", null);
        MxLog.info(conf);

        if (conf == null) {
            WidgetUtil.showToast("发起呼叫失败");
        }
        return conf;
    }

    /**
     * Runs the callable and active-call gates, then shows a progress dialog while asking whether
     * the group already has a conference; the answer picks a join prompt or a create prompt.
     */
    public static void inviteGroupMembers(final Activity activity, final MHIGroup group, final boolean withVideo, final ProgressHandler handler) {
        // This name comes from the generic string, not the group-specific one used by the other
        // group methods.
        final String groupName = StringResourceUtil.getInstance().getString2(com.telvilix.mhsdk.R.string.mx_group_name);
        if (group == null || !isGroupCallable(activity, group)) {
            return;
        }

        if (!checkNoActiveCall(activity, true, groupName)) {
            return;
        }

        // The dialog is dismissed in both query outcomes before any prompt is shown.
        final Dialog dialog = new Dialog(activity, R.style.alert_dialog);
        dialog.setContentView(R.layout.simple_progress_dialog);
        dialog.show();

        MHCore.getInstance().getConferenceService().queryConfIdByGroup(String.valueOf(group.getId()), new MHOperationCallback.StringCallback() {
            @Override
            public void onSuccess(String confId) {
                super.onSuccess(confId);
                dialog.dismiss();

                // App builds join straight away without asking; other builds ask for confirmation
                // first, with wording chosen by withVideo.
                if (MHConstants.isApp()) {
                    joinOrCreateGroupCall(group, withVideo, handler, true, false, true);
                } else {
                    String msg = withVideo ? groupName + "中，是否视频入会？" : groupName + "中，是否音频入会？";
                    DialogUtil.showConfirmDialog(activity, groupName, msg, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinOrCreateGroupCall(group, withVideo, handler, true, false, true);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, @Nullable String desc) {
                super.onFailure(code, desc);
                dialog.dismiss();

                String msg = withVideo ? "向所有成员发起" + groupName + "吗？" :
                        "向所有成员发起音频" + groupName + "吗";

                // Groups above six members get two choices, e.g. seven members show join-alone and
                // call-everyone buttons, while six or fewer get a single confirm that calls
                // everyone.
                if (group.getMemberCount() > 6) {
                    DialogUtil.showButtonsDialogAsync(activity, groupName, msg, "自己入会", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passing true in the joinAlone slot here means joining alone, and
                            // false means calling all members.
                            joinOrCreateGroupCall(group, withVideo, handler, true, false, false);
                        }
                    }, "呼叫全员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinOrCreateGroupCall(group, withVideo, handler, false, false, false);
                        }
                    });
                } else {
                    DialogUtil.showConfirmDialog(activity, groupName, msg, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The single confirm always creates a call to all members, with
                            // joinAlone false.
                            joinOrCreateGroupCall(group, withVideo, handler, false, false, false);
                        }
                    });
                }

            }
        });
    }


    /**
     * Returns true only when a current conference exists and its group id equals this group's id
     * as compared by StringUtil.isEqual.
     */
    public static boolean isInCurrentConference(MHIGroup group) {
        if (group == null) {
            return false;
        }
        //已经在当前会议中
        if (MHCore.getInstance().getConferenceService().getCurrentConference() == null) {
            return false;
        }
        if (StringUtil.isEqual(group.getId(), MHCore.getInstance().getConferenceService().getCurrentConference().getGroupId())) {
            return true;
        }

        return false;
    }


    /**
     * Returns true only when the user is already in this group's conference; a false result can
     * mean either a failed gate or that the async join or create has just been started.
     */
    public static boolean checkAndCallGroup(Activity activity, final MHIGroup group, final boolean joinAlone, final boolean withVideo, final ProgressHandler handler) {
        if (!isGroupCallable(activity, group)) {
            // Progress started by the caller is cleared on a failed gate so it does not stay on
            // screen.
            if (handler != null) {
                handler.clearProgress();
            }
            return false;
        }

        // Already being in the conference skips the active-call dialog, which would otherwise fire
        // for this very call.
        if (isInCurrentConference(group)) {
            return true;
        }

        if (!checkNoActiveCall(activity, true, StringResourceUtil.getInstance().getGroupString(com.telvilix.mhsdk.R.string.mx_group_name, group))) {
            if (handler != null) {
                handler.clearProgress();
            }
            return false;
        }

        MHCore.getInstance().getConferenceService().queryConfIdByGroup(String.valueOf(group.getId()), new MHOperationCallback.StringCallback() {
            @Override
            public void onSuccess(String confId) {
                super.onSuccess(confId);
                // Callers pass join-alone before the video choice
                // (CreateConfModelImpl.startConference); joinOrCreateGroupCall takes them the other
                // way round.
                joinOrCreateGroupCall(group, withVideo, handler, joinAlone, false, true);
            }

            @Override
            public void onFailure(int code, @Nullable String desc) {
                super.onFailure(code, desc);
                // Any failure of the query, regardless of code, creates a new conference with the
                // caller's joinAlone.
                joinOrCreateGroupCall(group, withVideo, handler, joinAlone, false, false);
            }
        });

        return false;
    }

    /**
     * Posts either a join or a create to the main thread and then updates the progress text; the
     * returned conference is discarded, so results reach the caller only through the handler's
     * callback messages and the EventBus.
     */
    private static void joinOrCreateGroupCall(final MHIGroup group, final boolean withVideo, final ProgressHandler handler, final boolean joinAlone, boolean controlMode, boolean join) {

        MxLog.debug(group, withVideo, joinAlone);
        final String groupName = StringResourceUtil.getInstance().getGroupString(com.telvilix.mhsdk.R.string.mx_group_name, group);

        if (group == null) {
            return;
        }

        // join true picks joinGroupConference, and false picks createGroupConferenceWithFlags.
        if (join) {
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    // controlMode is passed as the join's control-mode flag.
                    joinGroupConference(group, handler, withVideo, controlMode);
                    // The progress text is set after the request has been issued within the same
                    // runnable.
                    if (handler != null) {
                        handler.showProgressMessage("正在加入" + groupName + "...");
                    }
                }
            });
        } else {
            ThreadUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    // The flags are passed by position: joinAlone, controlMode, then withVideo.
                    createGroupConferenceWithFlags(group, "", handler, joinAlone, controlMode, withVideo);
                    if (handler != null) {
                        handler.showProgressMessage("正在创建" + groupName + "...");
                    }
                }
            });
        }
    }

    /**
     * Public pass-through that exposes the join-or-create choice, including controlMode, to
     * callers.
     */
    public static void startGroupCall(final MHIGroup group, final boolean withVideo, final ProgressHandler handler, final boolean joinAlone, boolean controlMode, boolean join) {
        joinOrCreateGroupCall(group, withVideo, handler, joinAlone, controlMode, join);
    }

    /**
     * Posts a join that uses an explicit ConfMode; handler must be non-null because the runnable
     * uses it directly.
     */
    public static void joinGroupAsync(final MHIGroup group, final boolean withVideo, final ProgressHandler handler, final boolean create, final IMHConference.ConfMode mode, boolean openDetail) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                String groupName = StringResourceUtil.getInstance().getGroupString(com.telvilix.mhsdk.R.string.mx_group_name, group);
                // The join is issued before the progress text is updated, both within the same
                // main-thread runnable.
                joinConferenceWithMode(group, handler, withVideo, mode);
                handler.showProgressMessage("正在加入" + groupName + "...");
            }
        });
    }


    /**
     * Runs the same mode-based join as joinGroupAsync, without updating the progress text.
     */
    public static void createGroupAsync(final MHIGroup group, final boolean withVideo, final ProgressHandler handler, final boolean create, final IMHConference.ConfMode mode, boolean openDetail) {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                joinConferenceWithMode(group, handler, withVideo, mode);
            }
        });
    }

    //加入会议: 指定模式
    private static IMHConference joinConferenceWithMode(MHIGroup group, ProgressHandler handler, boolean withVideo, IMHConference.ConfMode mode) {
        // Mirrors joinGroupConference, except that the service chooses behaviour from mode instead
        // of a control-mode flag.
        IMHConference conf = null;
        if (!MHConstants.isTv()) {
            // Same 30-second logging window, with a fresh Timer on each call.
            if (SharePreferenceUtil.isInternalVersion()) {   //内部版本, 打开日志
                MxLog.info("joinConf open sdk_log");
                MHLinphonePreference.getInstance().SDK_LOG.set(true);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MHLinphonePreference.getInstance().SDK_LOG.set(false);
                        MxLog.info("joinConf group close sdk_log");
                    }
                }, 30000);
            }
            // Join by explicit mode; video is then set from withVideo on non-TV builds only.
            conf = MHCore.getInstance().getConferenceService().joinConference(group, mode, new JoinConfCallback(handler));
            if (conf != null) {
                conf.setVideoCall(withVideo);
                EventBus.getDefault().post(new MessageEventConfCreated(conf));
            }
        } else {
            // TV builds get neither the video flag nor the event, as in joinGroupConference.
            conf = MHCore.getInstance().getConferenceService().joinConference(group, mode, new JoinConfCallback(handler));
        }
        return conf;
    }
}
