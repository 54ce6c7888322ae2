package com.telvilix.mhsdk.contact;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;
import com.telvilix.mhsdk.watch.MHWatchedInfo;

/**
 * Read-only view of a contact: a person or a device (box, terminal). Callers watch it for changes
 * through MHIContactWatchable; all changes go through the contact service.
 */
public interface MHIContact extends MHWatch4Contact.MHIContactWatchable {

    /**
     * The kind of account; the server names MOBILE "PERSON" and every other kind "TERMINAL".
     * The value is what TBL_CONTACT stores.
     */
    enum ContactType {
        /**
         * The ints are stored in TBL_CONTACT, so renumbering breaks rows already saved; the names
         * must match what the server sends.
         */
        MOBILE(0, "PERSON"),
        TERMINAL(1, "TERMINAL");

        private final int value;
        private final String serverName;

        ContactType(int value, String serverName) {
            this.value = value;
            this.serverName = serverName;
        }

        public int getValue() {
            return value;
        }

        public String getServerName() {
            return serverName;
        }

        /**
         * Unknown values read as MOBILE.
         */
        @NonNull
        public static ContactType fromValue(int value) {
            for (ContactType type : values()) {
                if (type.value == value) return type;
            }
            // Unlike fromServerName, this never returns null: a stored value other than 0 or 1,
            // e.g. 7, reads as a person.
            return MOBILE;
        }

        /**
         * "PERSON" (any case) is MOBILE; any other non-empty name is a TERMINAL; null stays null.
         */
        @Nullable
        public static ContactType fromServerName(@Nullable String name) {
            // An empty name counts as absent too, so callers must handle null for both.
            if (name == null || name.length() == 0) return null;
            // Any other name, e.g. "BOX", maps to TERMINAL; "person" is MOBILE as well, since case
            // is ignored.
            return MOBILE.serverName.equalsIgnoreCase(name) ? MOBILE : TERMINAL;
        }
    }

    /**
     * Friendship with the signed-in user. The value is what TBL_CONTACT stores; a contact with
     * no friendship at all has null.
     */
    enum MHFriendship {
        /**
         * Stored in TBL_CONTACT; keep these numbers when adding or reordering constants.
         */
        STRANGER(0),
        FRIEND(1),
        SEND_PENDING(2),
        REMOVED_BY_PEER(3);

        private final int value;

        MHFriendship(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Nullable
        public static MHFriendship fromValue(@Nullable Integer value) {
            // A null column means no friendship. An unknown number, e.g. 9, also gives null rather
            // than STRANGER.
            if (value == null) return null;
            for (MHFriendship friendship : values()) {
                // value is unboxed here; the null check above keeps this from throwing.
                if (friendship.value == value) return friendship;
            }
            return null;
        }
    }

    long getId();

    @NonNull
    String getIdString();

    String getName();

    String getNickname();

    String getRemark();

    /**
     * The remark, else the nickname, else the name, else the id.
     */
    @NonNull
    String getDisplayName();

    /**
     * The display name, or def when the contact has no remark, nickname or name yet.
     */
    String getDisplayNameOr(String def);

    /**
     * The display name with its pinyin, for sorting.
     */
    @NonNull
    StringWithPinyin getSortName();

    /**
     * Upper-case first letter of the sort name's pinyin; def (or '#' when def is null) for names
     * that do not start with a letter.
     */
    char getSortLetter(@Nullable Character def);

    String getPhoneNumber();

    @Nullable
    ContactType getContactType();

    @Nullable
    MHFriendship getFriendship();

    boolean isSelf();

    /**
     * True for every contact that is not a person (box, terminal).
     */
    boolean isDevice();

    /**
     * A friend. With includeMyDevices a device I administer or use counts too, with
     * includePeerRemoved a friend who removed me.
     */
    boolean isFriend(boolean includeMyDevices, boolean includePeerRemoved);

    /**
     * A device whose admin I am (when enableAdminForBox) or whose user I am (when
     * enableUserForBox).
     */
    boolean isMineOrMember(boolean enableAdminForBox, boolean enableUserForBox);

    /**
     * Calls and chats are allowed: a friend, or a device I administer or use.
     */
    boolean isCallable();

    /**
     * A device that is under control.
     */
    boolean isControllable();

    @Nullable
    MHIDeviceInfo getDeviceInfo();

    /**
     * 1 male, 2 female, 0 undisclosed.
     */
    int getGender();

    String getCity();

    /**
     * The distinguished name of the contact's department in the address book.
     */
    String getDn();

    String getOrganization();

    @Nullable
    Location getLocation();

    boolean isOnline();

    /**
     * The contact's account on the instant messaging service.
     */
    String getImId();

    boolean isSubAccount();

    boolean isInternalUser();

    /**
     * The contact has a photo of its own on the server.
     */
    boolean hasPhoto();

    /**
     * The detail of the contact has been fetched from the server.
     */
    boolean isInfoLoaded();

    void setInfoLoaded(boolean loaded);

    /**
     * Set by the group service while the contact is a member of a working group.
     */
    void setInWorkingGroup(boolean inWorkingGroup);

    /**
     * JSON key of the creation time in a location correction for this contact.
     */
    String getCreateTimeKey();

    /**
     * JSON key of the expiry time in a location correction for this contact.
     */
    String getExpireTimeKey();

    MHWatchedInfo getWatchInfo();
}
