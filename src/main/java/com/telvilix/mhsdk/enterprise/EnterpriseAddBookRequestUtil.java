package com.telvilix.mhsdk.enterprise;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;
import java.util.Set;

/**
 * Requests of the enterprise address book: the user's enterprises, the departments and members
 * under a department, searches and members by id. Every answer reaches the caller's callback as
 * JSON.
 */
public class EnterpriseAddBookRequestUtil {

    /**
     * The answer of setAddressLevel.
     */
    public interface AddressLevel {
        /**
         * @param b whether the user is at or below the signed-in user's department
         */
        void onAddressLevelResult(boolean b);
    }

    /**
     * Hands the JSON answer (or the failure) on to the callback.
     */
    private static HttpJsonObjectCallback toCallback(@Nullable final MHOperationCallback.JsonCallback callback) {
        return new HttpJsonObjectCallback(true) {
            @Override
            protected void onSuccess(@Nullable JsonObject object) {
                // A null callback drops the answer, but the request is still sent.
                if (callback != null) callback.onSuccess(object);
            }

            @Override
            protected void onFailure(int status, @Nullable JsonObject object) {
                if (callback != null) callback.onFailure(status, object);
            }
        };
    }

    /**
     * The enterprises the user belongs to.
     */
    public static void requestAddressBook(MHOperationCallback.JsonCallback callback) {
        // The signed-in user's contact id is sent as text: 1001 becomes "1001".
        String userId = String.valueOf(MHCore.getInstance().getContactService().getSelfContactId());
        MHRequestExecutor.execute(new RequestEnterpriseRoots(userId, toCallback(callback)));
    }

    /**
     * The entries under dn, in the scope ("ONELEVEL" or "SUBTREE"), with the attributes asked for.
     */
    public static void requestAddressBook(String dn, String scope, Collection<String> attributes,
                                          MHOperationCallback.JsonCallback callback) {
        // Null attributes send "". ["NAME", "MOBILE"] is sent as "NAME,MOBILE".
        String joined = attributes == null ? "" : join(attributes);
        // Key and filter are sent empty here.
        MHRequestExecutor.execute(new RequestDepartmentEntries(scope, dn, joined, "", "", toCallback(callback)));
    }

    /**
     * All fields are passed through as given, with no joining or defaults.
     */
    public static void requestAddressBookInfo(String scope, String dn, String attributes, String key, String filter,
                                              MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestDepartmentEntries(scope, dn, attributes, key, filter, toCallback(callback)));
    }

    /**
     * The organization of the key; an empty key stands for the signed-in user.
     */
    public static void requestAddressBookByKey(String key, MHOperationCallback.JsonCallback callback) {
        // A null key is sent as "", which the server reads as the signed-in user.
        MHRequestExecutor.execute(new RequestDepartmentOrg(StringUtil.nullToEmpty(key), toCallback(callback)));
    }

    /**
     * The members under dn whose fields hold the keyword.
     */
    public static void requestAddressBookWithFields(String keyword, String dn, String scope, String fields,
                                                    MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestAddressBookSearch(keyword, dn, scope, fields, toCallback(callback)));
    }

    /**
     * The set means ids arrive without duplicates. A null set throws when the request is built.
     */
    public static void fetchMembersByIds(Set<String> ids, MHOperationCallback.JsonCallback callback) {
        MHRequestExecutor.execute(new RequestDepartmentMembers(ids, toCallback(callback)));
    }

    /**
     * Tells whether the user's department lies at or below the signed-in user's department, as
     * the address book has them. An unknown department (of either) answers false.
     */
    public static void setAddressLevel(String userId, final AddressLevel level) {
        MHIContact self = MHCore.getInstance().getContactService().getSelfContact();
        final String myDn = self == null ? null : self.getDn();
        // Without a department of its own, the signed-in user cannot contain anyone, so the answer
        // is false and no request is sent.
        if (StringUtil.isEmpty(myDn)) {
            if (level != null) level.onAddressLevelResult(false);
            return;
        }
        // The answer arrives later through the callback, not before this method returns.
        requestAddressBookByKey(userId, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                // A null body counts as an unknown department and answers false.
                DepartmentOrgResp org = result == null ? null : MHConstants.gson.fromJson(result, DepartmentOrgResp.class);
                String dn = org == null || org.getData() == null ? null : org.getData().getPath();
                if (level != null) {
                    // This is a case-insensitive suffix test on distinguished paths.
                    // "ou=B,ou=A,o=E" ends with "ou=A,o=E", so a user in B lies below A, and the
                    // same department also answers true.
                    level.onAddressLevelResult(!StringUtil.isEmpty(dn)
                            && dn.toLowerCase().endsWith(myDn.toLowerCase()));
                }
            }

            @Override
            public void onFailure(int errCode, @Nullable JsonObject result) {
                // A failed request answers false, the same as an unknown department.
                if (level != null) level.onAddressLevelResult(false);
            }
        });
    }

    /**
     * This joins with commas and no leading separator. An empty collection gives "", and ["A"]
     * gives "A".
     */
    private static String join(Collection<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) sb.append(",");
            sb.append(value);
        }
        return sb.toString();
    }
}
