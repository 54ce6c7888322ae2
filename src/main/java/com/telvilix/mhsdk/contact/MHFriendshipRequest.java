package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.Types;

/**
 * A friendship request sent to a contact or received from one, as the friend manager records it.
 * It stays pending until it is fulfilled or answered.
 */
public class MHFriendshipRequest {
    @NonNull
    private final MHContact contact;
    private final Types.Direction direction;
    private String message;
    /**
     * Every request starts pending; only setPending clears it, and toString then drops the "
     * pending" suffix.
     */
    private boolean pending = true;

    MHFriendshipRequest(@NonNull MHContact contact, Types.Direction direction, String message) {
        this.contact = contact;
        this.direction = direction;
        this.message = message;
    }

    @NonNull
    public MHContact getContact() {
        return contact;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Package-private, so only code in this package can change the message after the request is
     * made.
     */
    void setMessage(String message) {
        this.message = message;
    }

    /**
     * Received from the contact, rather than sent to it.
     */
    public boolean isReceived() {
        return direction == Types.Direction.RECV;
    }

    Types.Direction getDirection() {
        return direction;
    }

    public boolean isPending() {
        return pending;
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public String toString() {
        // Shows the direction and the contact id, with "pending" only while the request is still
        // pending.
        return "[request " + direction + " " + contact.getId() + (pending ? " pending]" : "]");
    }
}
