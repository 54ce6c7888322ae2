/*
 * Static helpers around MHIContact. Most of them cast the contact to MHContact to set fields.
 * Others read device, phone and display data and fall back to fixed values when the contact or a
 * field is missing. Lookups go through MHContactFactory's cache or through the contact service
 * reached from MHCore. PinyinComparator orders contacts by up to three pinyin sort keys in turn.
 * getDnDifference compares two contacts' Dn strings from their ends and returns the old contact's
 * leading segments that differ.
 */
package com.telvilix.mhsdk.contact;

import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.pinyin.StringWithPinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import org.junit.Assert;

public class ContactUtil {

    /**
     * Raw Comparator: compare casts both arguments to MHIContact, so sorting a list that holds
     * anything else fails with a ClassCastException.
     */
    public static class PinyinComparator implements Comparator {
        public enum ComparingField {
            NICKNAME,
            REALNAME,
            REMARK;

            /**
             * Casts to MHContact, so only that implementation can be compared by field. Every
             * constant has a case, so the final null return only satisfies the compiler.
             */
            StringWithPinyin getSortKey(MHIContact contact) {
                MHContact mhContact = (MHContact) contact;
                switch (this) {
                    case NICKNAME:
                        return mhContact.getNicknamePinyin();

                    case REALNAME:
                        return mhContact.getNamePinyin();
                    case REMARK:
                        return mhContact.getRemarkPinyin();
                }
                return null;
            }

        }

        /**
         * These fields are consulted in order. A later field is reached only when every earlier
         * one ties or yields no result.
         */
        private ComparingField primaryField;
        private ComparingField secondaryField;
        private ComparingField tertiaryField;

        @Override
        public int compare(Object object1, Object object2) {
            return compareContacts((MHIContact) object1, (MHIContact) object2);
        }

        /**
         * Identical references tie, and a null contact sorts before any non-null one. With no
         * primary field, the contacts' getSortName values decide. Otherwise a null or zero result
         * from compareNullable passes on to the next field. A null still left at the end counts as
         * equal, so contacts whose keys all tie compare as 0.
         */
        public int compareContacts(MHIContact contact1, MHIContact contact2) {
            if (contact1 == contact2) return 0;
            if (contact1 == null) return -1;
            if (contact2 == null) return 1;
            if (primaryField == null) return contact1.getSortName().compareTo(contact2.getSortName());
            Integer result = ObjectUtil.compareNullable(primaryField.getSortKey(contact1), primaryField.getSortKey(contact2));
            if ((result == null) || result == 0) {
                if (secondaryField != null) {
                    result = ObjectUtil.compareNullable(secondaryField.getSortKey(contact1), secondaryField.getSortKey(contact2));
                    if ((result == null) || result == 0) {
                        if (tertiaryField != null) {
                            result = ObjectUtil.compareNullable(tertiaryField.getSortKey(contact1), tertiaryField.getSortKey(contact2));
                        }
                    }
                }
            }
            return result != null ? result : 0;
        }
    }

    public static MHIContactService getService() {
        return MHContactService.getInstance();
    }

    /**
     * An id is skipped only when the factory returns null. Per MHContactFactory.fetchContact, that
     * happens for ids of zero or below, or when no login persistence exists. An unknown id instead
     * gets a newly created cached contact that is queued for refresh. A null array gives an empty
     * list.
     */
    public static List<MHIContact> getContactsByIds(long[] userIds) {
        ArrayList<MHIContact> result = new ArrayList<>();
        if (userIds == null) return result;
        for (long userId:userIds){
            MHIContact mhiContact = MHContactFactory.getInstance().getContact(userId);
            if (mhiContact != null) {
                result.add(mhiContact);
            }
        }

        return result;
    }
    /**
     * The array length is taken from size() before iterating, so the collection must not change
     * during the call. Ids keep the iteration order, and a null collection gives an empty array.
     */
    public static long[] getContactIds(Collection<? extends MHIContact> contacts) {
        long[] ids = new long[0];
        if (contacts== null) return ids;
        int pos = 0;
        ids = new long[contacts.size()];
        for (MHIContact contact : contacts){
            ids[pos] = contact.getId();
            pos++;
        }
        return ids;
    }

    /**
     * Builds a GPS-provider Location that carries only the two coordinates and stores it on the
     * contact, which must be an MHContact.
     */
    public static void setLocation(MHIContact contact, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ((MHContact) contact).setLocation(location);
    }

    public static void setLocationFromList(MHIContact contact, List<Double> coordinate) {
        // The input order is [longitude, latitude], so [116.4, 39.9] sets latitude 39.9 and
        // longitude 116.4. Any size other than 2 fails the JUnit assertion with an AssertionError.
        Assert.assertEquals(2L, coordinate.size());
        setLocation(contact, coordinate.get(1), coordinate.get(0));    // [longitude, latitude]
    }

    public static void setFriendFlag(MHIContact contact, boolean isFriend) {
        ((MHContact) contact).setOnline(isFriend);
    }

    public static void setRemarkName(MHIContact contact, String remarkName) {
        ((MHContact) contact).setRemark(remarkName);
    }

    public static void setNickname(MHIContact contact, String nickname) {
        ((MHContact) contact).setNickname(nickname);
    }

    public static String getContactDbColumn() {
        return DbColumn4MHContact.idColumn.getName();
    }

    public static String getContactTableName() {
        return "TBL_CONTACT";
    }

    @Nullable
    public static MHIContact getMyContact() {
        return MHCore.getInstance().getContactService().getSelfContact();
    }

    public static long getMyId() {
        return MHCore.getInstance().getContactService().getSelfContactId();
    }

    @NonNull
    public static String getMyIdString() {
        return String.valueOf(getMyId());
    }

    @NonNull
    public static String getMyDisplayName() {
        MHIContact myContact = getMyContact();
        return myContact == null ? "" : myContact.getDisplayName();
    }

    /**
     * An unparsable string becomes -1, which is passed on to the service unchanged. The warning is
     * logged only when the id is absent from the factory cache, and the service lookup runs either
     * way.
     */
    public static MHIContact getContactByIdString(String idS) {
        long id = SundryUtil.parseLongOrDefault(idS, -1);
        if (MHContactFactory.getInstance().getCachedContact(id) == null) {
            MxLog.warn(id, "syncWait default 1000");
        }
        return MHCore.getInstance().getContactService().getContactById(id);
    }

    @Nullable
    public static MHIContact getContactById(long id) {
        if (MHContactFactory.getInstance().getCachedContact(id) == null) {
            MxLog.warn(id, "syncWait default 1000");
        }
        return MHCore.getInstance().getContactService().getContactById(id);
    }

    /**
     * 根据联系人id(long型数字的字符串形式)获取联系人实例
     */
    @Nullable
    public static MHIContact getContactByKey(String contactIdS, long timeout) {
        // Unparsable text becomes -1 before the timed lookup.
        long contactId = SundryUtil.parseLongOrDefault(contactIdS, -1);
        return MHCore.getInstance().getContactService().getContactByIdWithTimeout(contactId, timeout);
    }

    /**
     * 根据联系人id获取联系人实例
     */
    @Nullable
    public static MHIContact getContactByPair(long pairId, long timeout) {
        return MHCore.getInstance().getContactService().getContactByIdWithTimeout(pairId, timeout);
    }

    /**
     * Returns the real name only when the contact is a friend by isFriend(false, false) or is
     * flagged isAppend. A null contact, or any other contact, gives the empty string.
     */
    public static String getFriendName(MHIContact contact) {
        MHContact mhContact = (MHContact) contact;
        if (mhContact != null && (mhContact.isFriend(false, false) || mhContact.isAppend())) {
            return mhContact.getName();
        }
        return "";
    }

    /**
     * Strips the stored country code, which defaults to "86", only when the number begins with it.
     * With code 86, "86123" becomes "123" and "123" stays as it is.
     */
    public static String getPhoneNumber(MHIContact contact, boolean includingUnregistered) {
        String phoneWithoutCountry = getRawPhoneNumber((MHContact) contact, includingUnregistered);
        String myCountryCode = MHSDKPreference.getInstance().getCountryCode("86", false);
        if (phoneWithoutCountry.startsWith(myCountryCode)) phoneWithoutCountry = phoneWithoutCountry.substring(myCountryCode.length());

        return phoneWithoutCountry;
    }

    /**
     * A true includingUnregistered flag with a non-append contact gives "". A non-empty number is
     * returned as it is. A null or empty number ends as "" on every remaining branch, so the
     * result is never null.
     */
    public static String getRawPhoneNumber(MHIContact contact, boolean includingUnregistered) {
        MHContact mhContact = (MHContact) contact;
        if (includingUnregistered && !mhContact.isAppend()) return "";

        String mobile = mhContact.getPhoneNumber();
        if (mobile != null && mobile.length() > 0) return mobile;
        if (mhContact.isSelf()) return "";
        if (mobile != null) return mobile;

        return mobile == null ? "" : mobile;
    }

    /**
     * MOBILE contacts use the picture size from MHAppRuntimeInfo, and every other type uses
     * getPair. getDefaultIconSizeOf and the two bitmap helpers below follow the same split and
     * treat a null contact as MOBILE.
     */
    public static int getDefaultIconSize(MHIContact.ContactType contactType, boolean isGroup) {
        if (contactType == MHIContact.ContactType.MOBILE) {
            return MHAppRuntimeInfo.getPicSize(isGroup);
        } else {
            return MHAppRuntimeInfo.getPair(isGroup);
        }
    }

    public static int getDefaultIconSizeOf(@Nullable MHIContact contact, boolean isGroup) {
        return ContactUtil.getDefaultIconSize(
                contact == null ? MHIContact.ContactType.MOBILE : contact.getContactType(),
                isGroup
        );
    }

    public static Bitmap getDefaultBitmap(MHIContact.ContactType contactType, boolean isGroup) {
        if (contactType == MHIContact.ContactType.MOBILE) {
            return MHAppRuntimeInfo.getBitmap(isGroup);
        } else {
            return MHAppRuntimeInfo.getPairBitmap(isGroup);
        }
    }

    public static Bitmap getDefaultBitmapOf(@Nullable MHIContact contact, boolean isGroup) {
        return ContactUtil.getDefaultBitmap(
                contact == null ? MHIContact.ContactType.MOBILE : contact.getContactType(),
                isGroup
        );
    }

    /**
     * Returns getSn() of the contact's device info. Returns null when either the contact or its
     * device info is missing.
     */
    public static String getDeviceName(@Nullable MHIContact contact) {
        if (contact == null) {
            return null;
        }
        MHIDeviceInfo device = contact.getDeviceInfo();
        if (device == null) {
            return null;
        }
        return device.getSn();
    }

    /**
     * Unlike getDeviceName, this requires a non-null contact; only missing device info yields
     * null.
     */
    public static String getDeviceModel(MHIContact contact) {
        MHIDeviceInfo device = contact.getDeviceInfo();
        if (device == null) {
            return null;
        }
        return device.getModel();
    }


    /**
     * Returns the device's admin id. -1 marks a null contact or a contact without device info.
     */
    public static long getDeviceId(@Nullable MHIContact contact) {
        if (contact == null) {
            return -1;
        }
        MHIDeviceInfo device = contact.getDeviceInfo();
        if (device == null) {
            return -1;
        }

        return device.getAdminId();
    }
    /**
     * Returns a fresh set, so duplicate user ids collapse and callers may modify the result. The
     * set is empty when the contact or its device info is missing.
     */
    @NonNull
    public static Collection<Long> getDeviceIds(@Nullable MHIContact contact) {
        HashSet<Long> returnVal = new HashSet<>();
        if (contact == null) {
            return returnVal;
        }
        MHIDeviceInfo device = contact.getDeviceInfo();
        if (device == null) {
            return returnVal;
        }

        returnVal.addAll(device.getUserIds());
        return returnVal;
    }

    /**
     * True only when device info exists and reports isUnderControl; the contact itself must not be
     * null.
     */
    public static boolean isDeviceActive(MHIContact contact) {
        MHIDeviceInfo device = contact.getDeviceInfo();
        return device != null && device.isUnderControl();
    }

    /**
     * A null contact maps to "-1", the same sentinel getDeviceId uses for a missing contact.
     */
    @NonNull
    public static String getContactIdString(MHIContact contact) {
        if (contact == null) {
            return "-1";
        }
        return String.valueOf(contact.getId());
    }

    /**
     * Gender codes 1 and 2 select the two fixed labels. A null contact and every other code get
     * the undisclosed label.
     */
    public static String getGenderText(MHIContact contact) {
        if (contact == null) return "性别保密";
        switch (contact.getGender()) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "性别保密";
        }
    }

    /**
     * cDn comes from oldContact and pDn from contact. Each has every "ou=" removed, is split on
     * commas and pushed onto a stack. Matching tail segments are popped while they agree ignoring
     * case. What remains of the old contact's segments is joined with "-". Old
     * "ou=a,ou=d,ou=b,ou=c" against new "ou=x,ou=b,ou=c" pops c and b, stops at d against x, and
     * returns "a-d". A null oldContact, or an empty Dn on either side, returns "".
     */
    public static String getDnDifference(MHIContact contact, MHIContact oldContact) {

        if (oldContact == null) return "";

        String cDn = oldContact.getDn();
        MxLog.info("getDiffDn   cDn:", cDn);
        String pDn = contact.getDn();
        MxLog.info("getDiffDn   pDn:", pDn);
        if (StringUtil.isEmpty(pDn) || StringUtil.isEmpty(cDn)) {
            return "";
        }
        cDn = cDn.replace("ou=", "");
        String[] currentArray = cDn.split(",");
        Stack<String> current = new Stack<>();
        List<String> currentList = Arrays.asList(currentArray);
        current.addAll(currentList);
        pDn = pDn.replace("ou=", "");
        String[] previousArray = pDn.split(",");
        Stack<String> previous = new Stack<>();
        List<String> previousList = Arrays.asList(previousArray);
        previous.addAll(previousList);

        // Popping stops once either stack empties. Old "a,b" against new "b" therefore leaves "a",
        // and an old Dn that is a tail of the new one leaves "".
        while (current.size() > 0 && previous.size() > 0 && current.peek().equalsIgnoreCase(previous.peek())) {
            current.pop();
            previous.pop();
        }

        StringBuilder builder = new StringBuilder();
        // Stack iterates from bottom to top, so segments come out in their original left-to-right
        // order.
        for (String name : current) {
            if (builder.toString().length() > 0) {
                builder.append("-");
            }
            builder.append(name);
        }
        MxLog.info(" result  builder.toString()", builder.toString());
        return builder.toString();
    }
}
