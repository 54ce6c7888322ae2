package com.telvilix.mhsdk.session;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.watch.IMHWatcher;
import com.telvilix.mhsdk.watch.MHWatchedInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The session service singleton over the session factory; it drops the sessions on logout. It is
 * public because the event bus calls its subscriber method.
 */
public class MHSessionService implements MHISessionService {

    /**
     * Holder class: the service is built on the first getInstance call, once.
     */
    private static class SingletonInstance {
        private static final MHSessionService instance = new MHSessionService();
    }

    static MHSessionService getInstance() {
        return SingletonInstance.instance;
    }

    private final MHSessionFactory factory = MHSessionFactory.getInstance();

    private MHSessionService() {
        // Registered in the constructor, so login events reach the service from its first use on.
        MHCore.getInstance().getEventBus().register(this);
        // The chat log service resets its logs on logout too.
        MHChatLogService.getInstance();
    }

    /**
     * POSTING: reset runs on the thread that posts the login event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        // The event comes for any change of login status; only a logout drops the sessions.
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            factory.reset();
        }
    }

    @Override
    public MHISession getSession(MHIContact contact) {
        return factory.getSession(contact, true);
    }

    @Override
    public MHISession getSession(MHIGroup group) {
        return factory.getSession(group, true);
    }

    @Override
    public MHISession getSession(int sessionId) {
        return factory.getSession(sessionId);
    }

    @Override
    public MHISession findSession(MHIGroup group) {
        // Unlike getSession(group), this makes no session when none is stored.
        return factory.getSession(group, false);
    }

    @Override
    public List<MHISession> getSessions(int offset, int count) {
        return factory.getSessions(offset, count);
    }

    @Override
    public void deleteSession(MHISession session) {
        factory.deleteSession(session);
    }

    @Override
    public void addWatcher(MHWatch4SessionFactory.SessionFactoryWatcher watcher) {
        // Watchers are kept by the factory and see its Added, Removed and Cleared events.
        factory.addWatcher(watcher);
    }

    @Override
    public void addWatcher(MHWatch4SessionFactory.SessionFactoryWatcherCombined watcher) {
        factory.addWatcher(watcher);
    }

    @Override
    public MHWatchedInfo getWatchInfo() {
        return factory.getWatchInfo();
    }

    @Override
    public void removeWatcher(IMHWatcher watcher) {
        factory.removeWatcher(watcher);
    }
}
