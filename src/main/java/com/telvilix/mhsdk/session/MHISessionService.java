package com.telvilix.mhsdk.session;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.List;

/**
 * Session service contract: the session with a contact or of a group, made on first use. Its
 * watchers see sessions join and leave the cache (see MHWatch4SessionFactory).
 */
public interface MHISessionService extends MHWatch4SessionFactory.MHISessionFactoryWatchable {

    /**
     * The session with the contact, made when there is none; null while nobody is signed in or
     * for an invalid contact.
     */
    @Nullable
    MHISession getSession(MHIContact contact);

    /**
     * The session of the group, made when there is none.
     */
    @Nullable
    MHISession getSession(MHIGroup group);

    /**
     * The session of that id, read from the store when it is not cached; none is made. Null when
     * no stored session has the id or while nobody is signed in.
     */
    @Nullable
    MHISession getSession(int sessionId);

    /**
     * The session of the group when there is one; none is made.
     */
    @Nullable
    MHISession findSession(MHIGroup group);

    /**
     * The user's sessions, the one with the latest log first, from offset on, count at most (the
     * message list reads them a page at a time).
     */
    List<MHISession> getSessions(int offset, int count);

    /**
     * Deletes the session and its chat logs.
     */
    void deleteSession(MHISession session);
}
