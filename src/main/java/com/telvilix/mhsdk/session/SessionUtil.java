package com.telvilix.mhsdk.session;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

/**
 * Static access to the session service.
 */
public class SessionUtil {

    public static MHISessionService getService() {
        return MHSessionService.getInstance();
    }

    /**
     * The session with the contact, made when there is none.
     */
    @Nullable
    public static MHISession getSession(MHIContact contact) {
        // These lookups go through MHCore's session service rather than through getService().
        return MHCore.getInstance().getSessionService().getSession(contact);
    }

    /**
     * The session of the group, made when there is none.
     */
    @Nullable
    public static MHISession getSession(MHIGroup group) {
        return MHCore.getInstance().getSessionService().getSession(group);
    }

    /**
     * The result may be null; callers must check it.
     */
    @Nullable
    public static MHISession getSession(int sessionId) {
        return MHCore.getInstance().getSessionService().getSession(sessionId);
    }
}
