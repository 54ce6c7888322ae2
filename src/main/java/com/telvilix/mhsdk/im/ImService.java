package com.telvilix.mhsdk.im;

import com.telvilix.mhsdk.persistence.MHPersistenceManager;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The instant messaging service singleton. The account is kept in the signed-in user's settings;
 * the ids of the last messages taken in are remembered in memory.
 */
class ImService implements IMHImService {

    /**
     * Holder class: the instance is built on the first getInstance, and class initialization makes
     * that happen once across threads.
     */
    private static class SingletonInstance {
        private static final ImService instance = new ImService();
    }

    static ImService getInstance() {
        return SingletonInstance.instance;
    }

    private static final String KEY_USER_ID = "im_user_id";
    private static final String KEY_PASSWORD = "im_password";
    /**
     * How many message ids are remembered; older ones are forgotten first.
     */
    private static final int MAX_MESSAGE_IDS = 1000;

    /**
     * Insertion order makes the first element the oldest id; adding an id already present keeps
     * its old place.
     */
    private final LinkedHashSet<Long> messageIds = new LinkedHashSet<>();

    private ImService() {
        // The content types register themselves when their classes load, before any stored
        // instant message is read back.
        ChatContentImText.preload();
        ChatContentImAudio.preload();
        ChatContentImImage.preload();
        ChatContentImAudio.createStorageDir();
    }

    @Override
    public String[] getImAccount() {
        MHPersistenceManager settings = MHPersistenceManager.getInstance();
        return new String[]{settings.getSetting(KEY_USER_ID), settings.getSetting(KEY_PASSWORD)};
    }

    @Override
    public void setImAccount(String userId, String password) {
        MHPersistenceManager settings = MHPersistenceManager.getInstance();
        settings.putSetting(KEY_USER_ID, userId);
        settings.putSetting(KEY_PASSWORD, password);
    }

    @Override
    public boolean isDuplicateMessage(long messageId) {
        synchronized (messageIds) {
            if (!messageIds.add(messageId)) {
                return true;
            }
            // At most MAX_MESSAGE_IDS ids are held: the 1001st new id drops the oldest one.
            if (messageIds.size() > MAX_MESSAGE_IDS) {
                Iterator<Long> oldest = messageIds.iterator();
                oldest.next();
                oldest.remove();
            }
            return false;
        }
    }
}
