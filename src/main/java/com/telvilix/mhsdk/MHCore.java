/*
 * Process-wide holder of the SDK service objects and of a private EventBus. The single instance is
 * created lazily on the first getInstance call. Every service field stays null until initServices
 * fetches it from its Util class, so initServices must run before any getter is used, since the
 * getters return those fields unchecked.
 */
package com.telvilix.mhsdk;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.boss.BossUtil;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.conf.ConfUtil;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroupService;
import com.telvilix.mhsdk.im.IMHImService;
import com.telvilix.mhsdk.im.ImUtil;
import com.telvilix.mhsdk.login.LoginUtil;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.PushUtil;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.session.MHISessionService;
import com.telvilix.mhsdk.session.SessionUtil;

import org.greenrobot.eventbus.EventBus;

//初始化所有服务,并持有
public class MHCore {
    /**
     * Built with the builder rather than taken from EventBus.getDefault(), so events posted here
     * reach only subscribers registered on this bus, and it is shared across the whole process.
     */
    private static EventBus eventBus = EventBus.builder().build();
    private MHILoginService loginService;
    private MHIContactService contactService;
    private MHIGroupService groupService;
    private MHISessionService sessionService;
    private IMHPushService pushService;
    private IMHImService imService;
    private IMHConferenceService conferenceService;

    private MHBossService bossService;

    private MHCore() {
    }

    /**
     * Java runs class initialization only once, so the instance is created on the first
     * getInstance call and the same one is returned afterwards.
     */
    private static class SingletonInstance {
        private static final MHCore instance = new MHCore();
    }

    public static MHCore getInstance() {
        return SingletonInstance.instance;
    }

    /**
     * Each call overwrites every field with whatever the matching Util getService returns at that
     * moment, so a later call replaces services already handed out.
     */
    public void initServices() {
        loginService = LoginUtil.getService();
        contactService = ContactUtil.getService();
        groupService = GroupUtil.getService();
        sessionService = SessionUtil.getService();
        conferenceService = ConfUtil.getService();
        pushService = PushUtil.getService();
        imService = ImUtil.getService();
        bossService = BossUtil.getService();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    @NonNull
    public MHILoginService getLoginService() {
        return loginService;
    }

    @NonNull
    public MHIContactService getContactService() {
        return contactService;
    }

    @NonNull
    public MHIGroupService getGroupService() {
        return groupService;
    }

    @NonNull
    public MHISessionService getSessionService() {
        return sessionService;
    }


    @NonNull
    public IMHConferenceService getConferenceService() {
        return conferenceService;
    }


    @NonNull
    public IMHPushService getPushService() {
        return pushService;
    }


    @NonNull
    public IMHImService getImService() {
        return imService;
    }

    @NonNull
    public MHBossService getBossService() {
        return bossService;
    }


    /**
     * Not cached here; each call asks MHPersistence afresh.
     */
    public String getPersistencePath() {
        return MHPersistence.getPersistencePath();
    }


}
