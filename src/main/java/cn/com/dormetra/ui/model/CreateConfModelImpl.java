/*
 * Drives conference creation and start-up for a screen through the SDK's group, conference and
 * session services, and opens the session screen once a conference for the chosen group is
 * running. startConference stores the group and the mic and video choices in fields that the
 * conference-connected watcher reads later, so it must run before the connection event for
 * navigation to happen. Personal conferences are one-member groups of the current user that then
 * get share id enabled and group info updated before the group reaches the caller. The watcher is
 * registered in the constructor, and release calls removeAll on it.
 */
package cn.com.dormetra.ui.model;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CreateConfModelImpl implements CreateConfModel {
    private Activity activity;
    private ProgressHandler progressHandler;
    /**
     * Mic and video choices from the latest startConference, sent to the session screen as the
     * isOpenMic and isOpenVideo extras.
     */
    private boolean openMic;
    private boolean openVideo;
    /**
     * Group whose conference should open the session screen. Only startConference sets it, so
     * connection events for any other group are ignored.
     */
    private MHIGroup currentGroup;

    public CreateConfModelImpl(final @Nullable ProgressHandler progressHandler,
                               @Nullable Activity activity) {
        this.progressHandler = progressHandler;
        this.activity = activity;
        // Registering here means conference events can reach this instance from construction on,
        // before any conference is started.
        MHCore.getInstance().getConferenceService().addConfWatcher(confWatcher);
    }

    @Override
    public void release() {
        confWatcher.removeAll();
    }

    /**
     * When a conference connects and its group matches currentGroup by id and has a session, opens
     * the session screen with the stored mic and video choices and finishes the current activity.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            // Progress is cleared before the group checks, so the indicator is dismissed even when
            // the connected conference belongs to another group.
            progressHandler.clearProgress();
            MHIGroup group = conference.getGroup();
            if (group == null) {
                return;
            }
            // Example: if startConference stored group "g1" and the event's group has id "g2", the
            // method returns here without navigating.
            if (currentGroup == null || !StringUtil.isEqual(group.getId(), currentGroup.getId())) {
                MxLog.debug("currentGroup == null || is not equal groupid)");
                return;
            }

            MHISession session = MHCore.getInstance().getSessionService().getSession(currentGroup);
            if (session == null) {
                return;
            }
            Intent intent = new Intent(activity, SessionActivity.class);
            intent.putExtra("id", session.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isInConf", true);
            intent.putExtra("isOpenMic", openMic);
            intent.putExtra("isOpenVideo", openVideo);
            activity.startActivity(intent);
            // Unlike startSessionActivity, this path also closes the launching activity.
            activity.finish();
        }
    };

    @Override
    public void createGroupConference(String groupid,String topic, String venue, String dndTime, long starttime, List<String> memberlist,
                                      long duration, String extra, SundryUtil.IGenericCallback1<String> callback) {
        // Forwards every argument unchanged to the group service; the dndTime parameter fills the
        // position the interface calls date.
        MHCore.getInstance().getGroupService().createConference(groupid,topic, venue, dndTime, starttime, memberlist,duration,extra, callback);
    }

    @Override
    public void startConference(MHIGroup group, boolean joinAlone, boolean isOpenMic, boolean isOpenVideo,boolean withVideo) {
        // These are stored before dialing so that both startSessionActivity and the connected
        // watcher see this group and these choices.
        currentGroup = group;
        openMic = isOpenMic;
        openVideo = isOpenVideo;
        progressHandler.showProgressMessage("正在发起");
        // A true result opens the session screen at once without waiting for the connected event;
        // on false, only the watcher can open it later.
        if (CallUtil.checkAndCallGroup(activity, group, joinAlone,withVideo,progressHandler)) {
            startSessionActivity();
        }
    }


    @Override
    public void createPersonalConference(boolean isSchedule,final SundryUtil.IGenericCallback1<MHIGroup> callback) {
        MHIContact mycontact = ContactUtil.getMyContact();
        if (mycontact == null) {
            // With no contact for the current user, only a toast is shown and the callback is
            // never called.
            WidgetUtil.showToast("获取个人信息失败，无法创建会议");
            return;
        }
        Set<MHIContact> mhiContactsSet = new HashSet<>();
        mhiContactsSet.add(mycontact);
        // The group name is the user's name followed by a fixed suffix.
        final String groupName = mycontact.getName() + "的会议";
        progressHandler.showProgressResource(R.string.group_creating_progress_message);
        // The group type is "schedule" for a scheduled conference and "conf" otherwise. If
        // creation fails, createGroup only shows a failure message, so callback is not called.
        createGroup(isSchedule ? "schedule" : "conf" ,groupName, mhiContactsSet, new SundryUtil.IGenericCallback1<MHIGroup>() {
            @Override
            public void onResult(MHIGroup group) {
                // Sharing is always switched on for a personal conference; the caller gets the
                // group, or null if either sharing step fails.
                shareGroupAndNotify(callback, group);
            }
        });
    }

    /**
     * On successful sharing, requests a share id and then reports the group; a failed sharing or
     * share-id request reports null.
     */
    @Override
    public void shareGroup(final MHIGroup group, boolean shareToMember, final SundryUtil.IGenericCallback1<MHIGroup> callback) {
        // shareToMember is passed straight through as the share-id enabled flag.
        MHCore.getInstance().getGroupService().setShareIdEnabled(group, shareToMember, new MHOperationCallback.SimpleCallback() {

            @Override
            public void onSuccess() {
                // The group is reported only after updateGroupInfo finishes, so the callback fires
                // exactly once on this path, with the group or with null.
                MHCore.getInstance().getGroupService().updateGroupInfo(group, new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onResult(group);
                    }

                    @Override
                    public void onFailure(int code) {
                        MxLog.debug("失败分享ID");
                        callback.onResult(null);
                    }
                });
            }

            // A sharing failure reports null to the callback.
            @Override
            public void onFailure(int code) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Same chain as shareGroup with sharing forced on: enable the share id, update group info,
     * then report the group, with null reported on either failure.
     */
    private void shareGroupAndNotify(final SundryUtil.IGenericCallback1<MHIGroup> callback, final MHIGroup group) {
        MHCore.getInstance().getGroupService().setShareIdEnabled(group, true, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                MHCore.getInstance().getGroupService().updateGroupInfo(group, new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onResult(group);
                    }

                    @Override
                    public void onFailure(int code) {
                        MxLog.debug("失败分享ID");

                        callback.onResult(null);
                    }
                });
            }

            // A failure here reports null to the callback.
            @Override
            public void onFailure(int code) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Creates a group of the given type with the conference-authority setting read from app
     * preferences at call time. On success it hands the group, which may be null, to the optional
     * callback; on failure it clears progress with a failure message and never calls back.
     */
    void createGroup(String groupType,String groupName, Collection<MHIContact> members, final SundryUtil.IGenericCallback1<MHIGroup> callback) {
        MHCore.getInstance().getGroupService().createGroupWithType(groupType,groupName, false, MHAppPreference.getInstance().openConfAuthority.get(), members, new MHOperationCallback<MHIGroup, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable MHIGroup group) {
                if (callback != null) {
                    callback.onResult(group);
                }
                // Progress is cleared only after the callback returns.
                progressHandler.clearProgress();
            }

            @Override
            public void onFailure(int code, @Nullable Types.Ignored data) {
                progressHandler.clearProgressResource(R.string.group_creating_failed);
            }
        });
    }

    /**
     * Opens the session screen for currentGroup right after a direct call succeeds. Unlike the
     * watcher it checks no event group and does not finish the activity.
     */
    private void startSessionActivity() {
        progressHandler.clearProgress();
        if (currentGroup == null) {
            MxLog.debug("currentGroup == null || is not equal groupid)");
            return;
        }

        MHISession session = MHCore.getInstance().getSessionService().getSession(currentGroup);
        if (session == null) {
            return;
        }
        Intent intent = new Intent(activity, SessionActivity.class);
        intent.putExtra("id", session.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isInConf", true);
        intent.putExtra("isOpenMic", openMic);
        intent.putExtra("isOpenVideo", openVideo);
        activity.startActivity(intent);
    }
}
