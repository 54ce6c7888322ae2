/*
 * Handles the main screen's conference actions through the SDK's group, conference and session
 * services. Joining or starting by group id goes through fetchGroupAndJoin, which joins the group
 * and, if the user is a member, stores it as currentGroup and invites its members through
 * CallUtil. A personal conference creates a one-member group named after the user and invites the
 * same way. The conference-connected watcher registered in the constructor compares each connected
 * conference with currentGroup and opens the session screen with the stored mic and video choices.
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
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MainActivityModelImpl implements MainActivityModel {
    private Activity activity;
    private ProgressHandler progressHandler;
    /**
     * Both default to on, and only startGroupConference changes them, so joinGroup and personal
     * conferences reuse whatever values were last set.
     */
    private boolean openMic = true;
    private boolean openVideo = true;
    /**
     * Set by the personal-group callback and by handleGroup, and read by the watchers to skip
     * events for other groups.
     */
    private MHIGroup currentGroup;


    public MainActivityModelImpl(@Nullable ProgressHandler progressHandler,
                                 @Nullable Activity activity) {
        this.progressHandler = progressHandler;
        this.activity = activity;
        MHCore.getInstance().getConferenceService().addConfWatcher(confWatcher);
    }

    @Override
    public void createPersonalConference() {
        createPersonalGroup();
    }

    @Override
    public void release() {
        confWatcher.removeAll();
    }

    @Override
    public void joinGroup(String groupid) {
        // Joins without touching openMic or openVideo, unlike startGroupConference.
        fetchGroupAndJoin(progressHandler,groupid);
    }

    @Override
    public void startGroupConference(String groupid, boolean isOpenMic, boolean isOpenVideo) {
        MxLog.debug(groupid,isOpenMic,isOpenVideo);
        // Stored before joining so the connected watcher can read them when the conference comes
        // up.
        openMic = isOpenMic;
        openVideo = isOpenVideo;
        fetchGroupAndJoin(progressHandler,groupid);
    }

    private void createPersonalGroup() {
        MHIContact mycontact = ContactUtil.getMyContact();
        if (mycontact == null) {
            WidgetUtil.showToast("获取个人信息失败，无法创建会议");
            return;
        }
        Set<MHIContact> mhiContactsSet = new HashSet<>();
        mhiContactsSet.add(mycontact);
        // Unlike the conference-creation model, the group name here is the user's name alone, with
        // no suffix.
        final String groupName = mycontact.getName();
        progressHandler.showProgressResource(R.string.group_creating_progress_message);
        createGroup(groupName,mhiContactsSet, new SundryUtil.IGenericCallback1<MHIGroup>() {
            @Override
            public void onResult(MHIGroup group) {
                // On success the new group becomes currentGroup and its members are invited at
                // once.
                currentGroup = group;
                CallUtil.inviteGroupMembers(activity, group, true,progressHandler);
            }
        });
    }

    /**
     * Same matching as in the conference-creation model: a connection for currentGroup's id with a
     * session opens the session screen. This version leaves the current activity open.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            progressHandler.clearProgress();
            MHIGroup group = conference.getGroup();
            if (group == null) {
                return;
            }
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
        }
    };
    /**
     * When a group conference starts for currentGroup's id and a session exists, opens the session
     * screen with no mic or video extras.
     */
    IMHConferenceService.Watcher serviceWatcher = new IMHConferenceService.SimpleWatcher() {

        @Override
        public void onGroupConferenceStart(String groupId, String confId) {
            if (currentGroup == null || !StringUtil.isEqual(groupId, currentGroup.getId())) {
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
            activity.startActivity(intent);
        }
    };

    /**
     * Same as the typed version in the conference-creation model but without a group type. The
     * callback runs before progress is cleared, and on failure only a failure message is shown.
     */
    void createGroup(String groupName, Collection<MHIContact> members, final SundryUtil.IGenericCallback1<MHIGroup> callback) {
        MHCore.getInstance().getGroupService().createGroup(groupName,false, MHAppPreference.getInstance().openConfAuthority.get(), members, new MHOperationCallback<MHIGroup, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable MHIGroup group) {
                if (callback != null) {
                    callback.onResult(group);
                }
                progressHandler.clearProgress();
            }

            @Override
            public void onFailure(int code, @Nullable Types.Ignored data) {
                progressHandler.clearProgressResource(R.string.group_creating_failed);
            }
        });
    }

    /**
     * A null group only clears progress. Otherwise the group becomes currentGroup and its members
     * are invited, and CallUtil receives the progress handler.
     */
    private void handleGroup(@Nullable MHIGroup group) {
        if (group == null) {
            progressHandler.clearProgress();
            return;
        }
        currentGroup = group;
        CallUtil.inviteGroupMembers(activity, group, true,progressHandler);
    }
    /**
     * Outcomes: success with a member group goes to handleGroup; success with a non-member group
     * only clears progress; success with null shows a toast. On failure, 409 with a group goes to
     * handleGroup and any other code shows an invalid-id toast. The progressHandler argument hides
     * the field inside this method, but handleGroup still uses the field.
     */
    public void fetchGroupAndJoin(final ProgressHandler progressHandler,final String groupId) {
        MHCore.getInstance().getGroupService().joinGroup(groupId,new MHOperationCallback<MHIGroup, MHIGroup>() {
            @Override
            public void onSuccess(@Nullable MHIGroup group) {
                if (group != null) {
                    SessionUtil.getSession(group).getId();
                    // Only a group that lists the user (isMember) proceeds to the invite;
                    // otherwise the progress indicator is cleared.
                    if (group.isMember()) {
                        handleGroup(group);
                    } else {
                        progressHandler.clearProgress();
                    }
                } else {
                    WidgetUtil.showToast("服务异常请稍后再试");
                    progressHandler.clearProgress();
                }
            }

            @Override
            public void onFailure(int i, @Nullable MHIGroup group) {
                // 409: already joined, the server still returns the group
                if (i == 409) {
                    if (group != null) {
                        handleGroup(group);
                    } else {
                        WidgetUtil.showToast("服务异常请稍后再试");
                    }
                } else {
                    // Every code other than 409 is shown as an invalid group id, using the SDK's
                    // group-id label.
                    WidgetUtil.showToast("无效的" + StringResourceUtil.getInstance().getString2(com.telvilix.mhapp.R.string.mx_group_id));
                }
                // Runs on every failure branch, including after handleGroup has run on a 409.
                progressHandler.clearProgress();
            }
        });
    }
}
