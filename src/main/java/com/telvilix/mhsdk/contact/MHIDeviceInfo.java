package com.telvilix.mhsdk.contact;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Read-only view of a device contact's device data: its admin, its users (at most five), its
 * serial number and model, and whether it is under control.
 */
public interface MHIDeviceInfo extends MHWatch4DeviceInfo.MHIDeviceInfoWatchable {

    /**
     * -1 when no admin is set.
     */
    long getAdminId();

    String getAdminName();

    /**
     * Never null; per the interface contract it holds at most five ids.
     */
    @NonNull
    List<Long> getUserIds();

    List<MHIContact> getUsers();

    /**
     * The users' names joined with "、".
     */
    String getUserNames();

    /**
     * Serial number.
     */
    String getSn();

    String getModel();

    boolean isUnderControl();

    /**
     * Takes the same two flags as MHIContact.isMineOrMember.
     */
    boolean isMineOrMember(boolean enableAdminForBox, boolean enableUserForBox);
}
