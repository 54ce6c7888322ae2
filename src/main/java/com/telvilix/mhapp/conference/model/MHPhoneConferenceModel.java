/*
 * Conference model that overrides the MHConferenceModel hooks, mostly with empty bodies or fixed
 * null/false results, and adds actions built on the base class's service, conference and infoModel
 * fields. These actions open the remote-control screen, switch the live video device and invite
 * members. Its own conferenceId starts at 0 and changes only through setConferenceId.
 */
package com.telvilix.mhapp.conference.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.ui.activity.RemoteControlActivity;
import cn.com.dormetra.videosource.VideoSourceManager;

import com.telvilix.mhsdk.config.IMHVideoDevice;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.linphone.LinphoneManager;
import org.linphone.VideoDeviceIllegal;

/**
 * 独立版延伸出的多方通话Model
 */

public class MHPhoneConferenceModel extends MHConferenceModel {
    private long conferenceId = 0;


    public MHPhoneConferenceModel(String uri) {
        super(uri);
    }

    @Override
    public void openConfDetail(Context context, long conferenceId) {

    }

    @Override
    public void onConferenceChanged(String srvMsgStr) {

    }

    @Override
    protected void onConferenceReleased(String pname) {

    }

    @Override
    protected void registerWatchers() {
        // Keeps the base class's watcher registration and adds nothing on top of it.
        super.registerWatchers();

    }

    public boolean isMicMuted() {
        return service.isMicMuted();
    }

    // Opens the remote control screen for the given member id
    @Override
    public void setTotalCount(int totalCount) {
        // The intent is built from, and started by, whatever activity MHAppRuntimeInfo reports as
        // current, so the result comes back to that activity under request code 8.
        Intent mod = new Intent(MHAppRuntimeInfo.getCurrentActivity(), RemoteControlActivity.class);
        // Uses the id of the base class's conference object, not this class's conferenceId field.
        mod.putExtra("conferenceId", conference.getId());
        mod.putExtra("mid", totalCount);
        MHAppRuntimeInfo.getCurrentActivity().startActivityForResult(mod, 8);
    }

    @Override
    public long getCurrentUid() {

        // Returns the value stored by setConferenceId, which stays 0 until that is called, not an
        // id read from the conference.
        return conferenceId;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    @Override
    protected List<Long> getPriorityUids() {
        // A fixed null, not an empty list, so any caller of this hook receives no list at all.
        return null;
    }

    @Override
    protected boolean isContactSelected(long uid) {
        return false;
    }

    @Override
    public String getDisplayName(long uid) {
        return null;
    }

    @Override
    protected boolean isDeputyOf(long uid) {
        return false;
    }

    @Override
    protected String getSortKey(MHIContact contact) {
        return null;
    }

    @Override
    protected boolean isMainScreenEnabled() {
        return false;
    }

    public void setMicMuted(boolean muted) {
        infoModel.setVideoEnabled(muted);
    }

    @Override
    public void setCourseMode(boolean enable) {

    }


    // Switches to the first legal video device other than the current one,
    // otherwise falls back to the illegal placeholder device
    public IMHVideoDevice checkGroupMemberCount() {
        IMHVideoDevice defaultDevice = null;
        // Without a Linphone core nothing is searched, defaultDevice stays null and the
        // placeholder branch below runs.
        if (LinphoneManager.getLc() != null) {
            int videoDeviceId = LinphoneManager.getLc().getVideoDevice();
            IMHVideoDevice livevideoDevice = VideoSourceManager.getInstance().getDeviceById(videoDeviceId);
            for (IMHVideoDevice device : MHAppRuntimeInfo.getCurrentDevice().getVideoDevices()) {
                // The first legal device in getVideoDevices order that is not the live one wins;
                // with [A live and legal, B not legal, C legal] the pick is C.
                if (device.isLegal() && !device.equals(livevideoDevice)) {
                    defaultDevice = device;
                    break;
                }
            }
        }
        if (defaultDevice != null) {
            defaultDevice.apply();
        } else {
            VideoDeviceIllegal.getInstance().apply();
            // The returned device is the manager's entry for the placeholder's camera id.
            defaultDevice = VideoSourceManager.getInstance().getDeviceById(VideoDeviceIllegal.getInstance().getCameraId());
        }
        return defaultDevice;
    }

    public void inviteMembers(Set<Long> memberIds, MHOperationCallback.JsonCallback callback) {
        service.addMemberToConf(false, conference, memberIds, callback);
        // The invite-finish event is posted as soon as addMemberToConf returns, whatever the
        // callback later reports; P2P conferences post nothing.
        if(!conference.isTypeP2p()){
            EventBus.getDefault().post(new MHConferenceModel.MessageEventInviteFinish(memberIds));
        }
    }

    @Nullable
    public IMHConferenceInfoModel getChairMan() {
        return infoModel;
    }
}
