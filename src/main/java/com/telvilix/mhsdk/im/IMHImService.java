package com.telvilix.mhsdk.im;

/**
 * Instant messaging support of the SDK: the user's account on the messaging service, kept for
 * the signed-in user, and the ids of the messages already taken in.
 */
public interface IMHImService {

    /**
     * {userId, password}; both null when none is kept.
     */
    String[] getImAccount();

    /**
     * Keeps the account; null for both forgets it.
     */
    void setImAccount(String userId, String password);

    /**
     * Whether a message of that id was taken in already; the id is remembered otherwise.
     */
    boolean isDuplicateMessage(long messageId);
}
