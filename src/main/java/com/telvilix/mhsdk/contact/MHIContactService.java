package com.telvilix.mhsdk.contact;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contact service contract: the signed-in user's own contact, the friend list, contact details
 * from the server, friendship requests and the users of device contacts.
 */
public interface MHIContactService {

    /**
     * Hooks for getContactAsync. needRefresh decides whether a contact that is already known is
     * fetched again; by default it is not.
     */
    abstract class AsyncGetCallback {
        /**
         * Override to return true when a known contact may be stale; the default false keeps the
         * known one.
         */
        public boolean needRefresh(@NonNull MHIContact contact) {
            return false;
        }

        /**
         * Both result hooks do nothing by default, so a subclass overrides only the ones it needs.
         */
        public void onSuccess(@NonNull MHIContact contact) {
        }

        public void onFail(int errorCode) {
        }
    }

    /**
     * Posted when the signed-in account's id is not the one stored locally.
     */
    class MessageEventMyIdChanged {
        /**
         * newId is the account now signed in; oldId is the one stored locally before it.
         */
        public final long oldId;
        public final long newId;

        public MessageEventMyIdChanged(long oldId, long newId) {
            this.oldId = oldId;
            this.newId = newId;
        }
    }

    /**
     * Posted on TV builds with the three policies of the device's own address book entry.
     */
    class MessageEventMyselfPolicy {
        public final String primaryPolicy;
        public final String secondaryPolicy;
        public final String tertiaryPolicy;

        public MessageEventMyselfPolicy(String primaryPolicy, String secondaryPolicy, String tertiaryPolicy) {
            this.primaryPolicy = primaryPolicy;
            this.secondaryPolicy = secondaryPolicy;
            this.tertiaryPolicy = tertiaryPolicy;
        }
    }

    @NonNull
    MHFriendManager getFriendManager();

    /**
     * The contact, fetched from the server (waiting up to a second) when it is not known yet.
     */
    @Nullable
    MHIContact getContactById(long contactId);

    /**
     * As getContactById, waiting up to timeout milliseconds; 0 or less does not wait.
     */
    @Nullable
    MHIContact getContactByIdWithTimeout(long contactId, long timeout);

    @Nullable
    MHIContact getSelfContact();

    /**
     * -1 while nobody is signed in.
     */
    long getSelfContactId();

    /**
     * callback may be null when the caller needs no result.
     */
    void getContactAsync(long contactId, @Nullable AsyncGetCallback callback);

    /**
     * The result is never null, whatever ids are given.
     */
    @NonNull
    List<MHIContact> getContactsByIds(@NonNull List<Long> contactIds, long timeout);

    Set<MHIContact> getAllContacts();

    Set<MHIContact> getFriendContacts();

    /**
     * The starred friends.
     */
    Set<MHIContact> getFavoriteContacts();

    /**
     * The known device contacts.
     */
    List<MHIContact> getBoxContacts();

    void updateContactAlias(MHIContact contact, String newAlias, MHOperationCallback.SimpleCallback callback);

    void updateContactStar(MHIContact contact, boolean star, MHOperationCallback.SimpleCallback callback);

    /**
     * Searches the server for persons by account, or by name when a name is given.
     */
    void searchContacts(String account, String name, boolean fetchFromServerIfUnknown,
                        MHOperationCallback<MHIContact[], Types.Ignored> callback);

    /**
     * Both contact and callback may be null.
     */
    void refreshContact(@Nullable MHIContact contact, @Nullable MHOperationCallback.SimpleCallback callback);

    void refreshDevice(MHIContact contact, MHOperationCallback.SimpleCallback callback);

    void refreshContactNames(Collection<MHIContact> contacts, MHOperationCallback.SimpleCallback callback);

    /**
     * sex is an Integer, so unlike MHIContact.getGender it can be null.
     */
    void updatePersonInfo(String name, String nickName, Integer sex, String city, String province,
                          String area, String address, String discribe,
                          MHOperationCallback.ResultWithMessageCallback callback);

    void updateContactNickname(MHIContact contact, String alias, MHOperationCallback.SimpleCallback callback);

    void uploadContactPhoto(Bitmap bmp, MHOperationCallback.SimpleCallback callback);

    /**
     * contact may be null here, as in deleteFriend.
     */
    void addFriend(@Nullable MHIContact contact, boolean needVerify, String message,
                   MHOperationCallback.SimpleCallback callback);

    void acceptFriendRequest(MHFriendshipRequest request, MHOperationCallback.SimpleCallback callback);

    void deleteFriend(@Nullable MHIContact contact, MHOperationCallback.SimpleCallback callback);

    /**
     * Gives the admin rights of the devices to newOwner.
     */
    void transferAdmin(Collection<MHIContact> devices, MHIContact newOwner, MHOperationCallback.SimpleCallback callback);

    /**
     * Removes owner from the users of the device.
     */
    void bindDeviceOwner(MHIContact device, MHIContact owner, MHOperationCallback.SimpleCallback callback);

    /**
     * Applies for the signed-in user to become a user of a scanned device.
     */
    void becomeDeviceUser(MHIContact device, MHOperationCallback.SimpleCallback callback);

    /**
     * Invites contacts to become users of the device.
     */
    void shareDeviceContacts(MHIContact device, Collection<MHIContact> contacts, String message,
                             MHOperationCallback.SimpleCallback callback);

    /**
     * Accepts an invitation to become a user of the device.
     */
    void activateDeviceUser(MHIContact device, MHOperationCallback.SimpleCallback callback);

    void removeContactByKey(String uin, MHOperationCallback.SimpleCallback callback);

    /**
     * Switches devices under control (true) or out of it; the callback maps each device to its
     * failure code, or to null where it succeeded.
     */
    void setDeviceControls(Map<MHIContact, Boolean> switchStateMap,
                           MHOperationCallback<Map<MHIContact, String>, Types.Ignored> callback);

    void fetchImAccount(MHOperationCallback<RequestMyImAccount.SuccessRsp, Types.Ignored> callback);

    /**
     * Asks the server whether the signed-in user may send pushes to (control) the receiver.
     */
    void fetchLegalReceivers(long receiver, MHOperationCallback<Boolean, Types.Ignored> callback);

    /**
     * Sends pushBody to the receivers through the server, which answers with those allowed.
     */
    void checkLegalReceiver(Collection<Long> receivers, JsonObject pushBody,
                            MHOperationCallback<Collection<Long>, Types.Ignored> callback);
}
