/*
 * Applies a group location reply to the matching contacts and keeps a fence state for each in a
 * static map. requestGroup only forwards to the group service. applyLocations walks the reply
 * entries and finds each contact by its parsed id. It copies the coordinates, the location
 * description as remark name and lastReportedTime as nickname, then maps the cooperaction string
 * to a FenceState.
 */
package com.telvilix.mhsdk.service;

import android.text.TextUtils;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.RequestGroupLocation;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Correction {

    public enum FenceState {
        UNKNOWN("未知状态"),
        NORMAL("正常"),
        BREAK("越界"),
        LOST("失联");

        private String text;

        FenceState(String text) {
            this.text = text;
        }
    }

    /**
     * A plain static HashMap shared by all callers; a later state for the same contact replaces
     * the earlier one, and no shown code removes entries.
     */
    private static final Map<MHIContact, FenceState> contactFences = new HashMap<>();

    private static void putFence(MHIContact contact, FenceState state) {
        contactFences.put(contact, state);
    }


    public static void requestGroup(MHIGroup group, MHOperationCallback.SimpleCallback callback) {
        MHCore.getInstance().getGroupService().requestGroupLocation(group, callback);
    }


    /**
     * contacts must not be null; an entry whose id does not resolve to a known contact is skipped
     * without touching the map.
     */
    public static void applyLocations(final List<RequestGroupLocation.Response.ContactInfo> contacts) {


        for (final RequestGroupLocation.Response.ContactInfo contact : contacts) {
            // An id that cannot be parsed becomes -1, and the lookup result then decides whether
            // the entry is used.
            final long contactId = SundryUtil.parseLongOrDefault(contact.id, -1);
            final MHIContact mhiContact = MHCore.getInstance().getContactService().getContactById(contactId);
            if (mhiContact == null) {
                continue;
            }
            if (contact.locationInfo != null) {
                RequestGroupLocation.Response.ContactInfo.LocationInfo locationInfo = contact.locationInfo;
                if (locationInfo.locationData != null) {
                    List<Double> coordinates = locationInfo.locationData.coordinates;
                    // Fewer than two coordinates leave the location as it was, but the remark name
                    // below is still set.
                    if (null != coordinates && coordinates.size() >= 2) {
                        ContactUtil.setLocationFromList(mhiContact, coordinates);
                    }
                    ContactUtil.setRemarkName(mhiContact, contact.locationInfo.desc);
                }
            }
            if (!TextUtils.isEmpty(contact.lastReportedTime)) {
                ContactUtil.setNickname(mhiContact, contact.lastReportedTime);
            }
            // Mapping: break gives BREAK, off gives LOST, back gives NORMAL; any other value, null
            // included, gives UNKNOWN, since equals is called on the literal.
            if ("break".equals(contact.cooperaction)) {
                putFence(mhiContact, FenceState.BREAK);
            } else if ("off".equals(contact.cooperaction)) {
                putFence(mhiContact, FenceState.LOST);
            } else if ("back".equals(contact.cooperaction)) {
                putFence(mhiContact, FenceState.NORMAL);
            } else {
                putFence(mhiContact, FenceState.UNKNOWN);
            }

        }
    }
}
